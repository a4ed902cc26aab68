/*
 * Renders a list of entries, each made of an icon, a title and an id, from maps in the backing
 * list. getView reuses rows through a holder tag holding the two TextViews and the ImageView. It
 * then sets the icon from the Integer resource id under "tubiao", the title from "mingcheng", and
 * the id text from "id".
 */
package com.sellalor.xundian.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalor.xundian.R;

import java.util.List;
import java.util.Map;

public class Tabpg3TopListviewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;

	/**
	 * Swaps the list without notifying the ListView, so notifyDataSetChanged must follow.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public Tabpg3TopListviewAdapter(Context context,
			List<Map<String, Object>> list) {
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
		ContacctInfoBeanViews holder = null;
		if (convertView == null) {
			holder = new ContacctInfoBeanViews();
			convertView = mInflater.inflate(R.layout.tabpg3_toplistviewitem,
					null);
			holder.tv_textTextView = (TextView) convertView
					.findViewById(R.id.Item3_Text);
			holder.tv_IdTextView = (TextView) convertView
					.findViewById(R.id.Item3_Id);
			holder.iv_TagImageView = (ImageView) convertView
					.findViewById(R.id.Item3_Icon);
			convertView.setTag(holder);
		} else {
			holder = (ContacctInfoBeanViews) convertView.getTag();
		}

		// The "tubiao" value must be a non-null Integer drawable id, since unboxing null throws
		// NullPointerException.
		holder.iv_TagImageView.setBackgroundResource((Integer) list.get(
				position).get("tubiao"));
		holder.tv_textTextView.setText((String) list.get(position).get(
				"mingcheng"));
		holder.tv_IdTextView.setText((String) list.get(position).get("id"));

		return convertView;
	}

	static class ContacctInfoBeanViews {
		public TextView tv_textTextView;
		public TextView tv_IdTextView;
		public ImageView iv_TagImageView;

	}

}
