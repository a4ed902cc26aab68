/*
 * Renders a two-line contact row, a name and a phone number, for each map in the backing list.
 * getView reuses rows through a holder kept in the view tag. The values under "ContactName" and
 * "ContactTel" are set as SpannableString, so any styling spans they carry are kept in the
 * TextViews.
 */
package com.sellalor.xundian.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalor.xundian.R;

import java.util.List;
import java.util.Map;

public class Tabpg0ListviewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Map<String,Object>> list;
	
	/**
	 * Does not call notifyDataSetChanged; the caller must do that after swapping lists.
	 */
	public void setList(List<Map<String,Object>> list){
		this.list=list;
	}

	public Tabpg0ListviewAdapter(Context context, List<Map<String,Object>> list) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContacctInfoBeanViews holder=null;
		if(convertView==null){
			holder=new ContacctInfoBeanViews();
			convertView=mInflater.inflate(R.layout.tabpg0_listviewitem, null);
			holder.tv_Name=(TextView)convertView.findViewById(R.id.Tel_Name);
			holder.tv_Tel=(TextView)convertView.findViewById(R.id.Tel_Num);
			convertView.setTag(holder);
		}
		else{
			holder=(ContacctInfoBeanViews)convertView.getTag();
		}
		
		// Both values must be SpannableString instances or null; a plain String here throws
		// ClassCastException.
		holder.tv_Name.setText((SpannableString)list.get(position).get("ContactName"));
		holder.tv_Tel.setText((SpannableString)list.get(position).get("ContactTel"));
	
		return convertView;
	}

	static class ContacctInfoBeanViews{
		public TextView  tv_Name;
		public TextView  tv_Tel;

	}

}
