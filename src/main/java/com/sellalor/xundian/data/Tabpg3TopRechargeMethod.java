/*
 * Builds the fixed list of four recharge methods for a list view, where each entry maps an icon
 * resource, a display label and its position as a string.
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
 * 充值方式列表
 */

public class Tabpg3TopRechargeMethod {
	Activity activity;

	public Tabpg3TopRechargeMethod(Activity act) {
		activity = act;
	}

	/**
	 * 生成充值方式列表的显示数据
	 * 
	 * @return 每项包含图标、名称和序号
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		//============准备数据====================
		String[] strArray = new String[] {"讯点充值卡充值","支付宝安全支付","中国银联支付","微信手机支付"};
		// Icons pair with strArray by index, and the loop runs over tubiao.length, so both arrays
		// must keep the same length and order.
		int[] tubiao = new int[] {R.drawable.recharge_icon4,R.drawable.recharge_icon1,R.drawable.recharge_icon2,R.drawable.recharge_icon3};
		
		//===================显示======================
		for(int i=0;i<tubiao.length;i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tubiao", tubiao[i]);
			map.put("mingcheng", ""+strArray[i]);
			// The position becomes a string id from "0" to "3" that matches the order above.
			map.put("id", i+"");
			data.add(map);
		}
		
		return data;
	}
}
