/*
 * Renders call records in a ListView, one row per map in the backing list. The constructor keeps
 * the list and a LayoutInflater. getCount sizes the ListView from the list. getView fills four
 * TextViews from the row map's keys "beijiao", "riqishijian", "shichang" and "koufei", and each
 * value must be a String or null because it is cast before display.
 */
package com.sellalor.xundian.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalor.xundian.R;

import java.util.List;
import java.util.Map;

public class GetCallListAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater mInflater;
	private List<Map<String,Object>> list;
	
	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must trigger
	 * that for the rows to redraw.
	 */
	public void setList(List<Map<String,Object>> list){
		this.list=list;
	}

	public GetCallListAdapter(Context context, List<Map<String,Object>> list) {
		super();
		this.context = context;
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
		NewsBeanViews holder=null;
		// A fresh view gets its TextViews looked up once and stored as the tag, so a recycled
		// convertView skips findViewById and reads them back from the tag.
		if(convertView==null){
			holder=new NewsBeanViews();
			convertView=mInflater.inflate(R.layout.activity_getcalllist_listviewitem, null);
			holder.tv_Callees=(TextView)convertView.findViewById(R.id.tv_c_callees);
			holder.tv_DateTime=(TextView)convertView.findViewById(R.id.tv_c_datetime);
			holder.tv_TimeLong=(TextView)convertView.findViewById(R.id.tv_c_timelong);
			holder.tv_Money=(TextView)convertView.findViewById(R.id.tv_c_money);
			convertView.setTag(holder);
		}
		else{
			holder=(NewsBeanViews)convertView.getTag();
		}
		
		holder.tv_Callees.setText((String)list.get(position).get("beijiao"));
		holder.tv_DateTime.setText((String)list.get(position).get("riqishijian"));
		holder.tv_TimeLong.setText((String)list.get(position).get("shichang"));
		holder.tv_Money.setText((String)list.get(position).get("koufei"));
		return convertView;
	}

	static class NewsBeanViews{
		public TextView  tv_Callees;
		public TextView  tv_DateTime;
		public TextView  tv_TimeLong;
		public TextView  tv_Money;

	}

}
