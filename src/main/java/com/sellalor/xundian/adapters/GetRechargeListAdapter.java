/*
 * Renders recharge records in a ListView, one row per map in the backing list. getCount reads the
 * list size. getView inflates a row the first time, caches its four TextViews in a NewsBeanViews
 * tag for later reuse, and then writes the map values under "riqi", "shijian", "jinE" and "qudao".
 * Each value is cast to String, so any other type throws ClassCastException.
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

public class GetRechargeListAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;

	/**
	 * Only swaps the reference; the adapter does not notify the ListView, so callers must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public GetRechargeListAdapter(Context context,
			List<Map<String, Object>> list) {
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
		NewsBeanViews holder = null;
		// The holder is built only on first inflation, so every view handed back through
		// convertView must be one inflated here with its tag set.
		if (convertView == null) {
			holder = new NewsBeanViews();
			convertView = mInflater.inflate(
					R.layout.activity_getrechargelist_listviewitem, null);
			holder.tv_Date = (TextView) convertView
					.findViewById(R.id.tv_r_date);
			holder.tv_Time = (TextView) convertView
					.findViewById(R.id.tv_r_time);
			holder.tv_Money = (TextView) convertView
					.findViewById(R.id.tv_r_money);
			holder.tv_From = (TextView) convertView
					.findViewById(R.id.tv_r_from);
			convertView.setTag(holder);
		} else {
			holder = (NewsBeanViews) convertView.getTag();
		}

		// The list must hold a map at this position; each field is read with get, so a missing key
		// simply shows as empty text.
		holder.tv_Date.setText((String) list.get(position).get("riqi"));
		holder.tv_Time.setText((String) list.get(position).get("shijian"));
		holder.tv_Money.setText((String) list.get(position).get("jinE"));
		holder.tv_From.setText((String) list.get(position).get("qudao"));
		return convertView;
	}

	static class NewsBeanViews {
		public TextView tv_Date;
		public TextView tv_Time;
		public TextView tv_Money;
		public TextView tv_From;

	}

}
