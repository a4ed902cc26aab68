/*
 * Builds the seven settings entries for a list view from string resources tab_5_item0 to
 * tab_5_item6, pairing each label with its position as a string id.
 */
package com.sellalor.xundian.data;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.sellalor.xundian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统设置项列表
 */

public class Tabpg4SetSysteItem {
	/**
	 * Used only to resolve the string resources and must be non-null.
	 */
	Activity activity;

	public Tabpg4SetSysteItem(Activity act) {
		activity = act;
	}

	/**
	 * 生成设置项列表的显示数据
	 * 
	 * @return 每项包含名称和序号
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		//============准备数据====================
		String mingcheng="";
		// i runs from 0 to 6 inclusive, and each value has a case, so default is never taken and
		// mingcheng never keeps a previous label.
		for(int i=0;i<=6;i++)
		{
			switch(i)
			{
			// getText returns a CharSequence, so the cast to String holds only while these
			// resources are plain text without styling.
			case 0:mingcheng=(String) activity.getText(R.string.tab_5_item0); break;
			case 1:mingcheng=(String) activity.getText(R.string.tab_5_item1);break;
			case 2:mingcheng=(String) activity.getText(R.string.tab_5_item2);break;
			case 3:mingcheng=(String) activity.getText(R.string.tab_5_item3);break;
			case 4:mingcheng=(String) activity.getText(R.string.tab_5_item4);break;
			case 5:mingcheng=(String) activity.getText(R.string.tab_5_item5);break;			
			case 6:mingcheng=(String) activity.getText(R.string.tab_5_item6);break;
			default:break;
			}
			//===================显示======================
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mingcheng", mingcheng);
			// The id is the loop index as a string, "0" to "6", in display order.
			map.put("id", i+"");
			data.add(map);
		}
		
		return data;
	}
}
