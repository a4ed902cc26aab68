/*
 * Renders call-log rows, each with an icon and five text fields, from a list of maps. getView
 * inflates a row the first time, caches one ImageView and five TextViews in a holder tag, and
 * refills them on every call. The icon comes from an Integer drawable resource id under
 * "ContactPhoto". The text values, including the "CallLogId" value shown in its own TextView, are
 * cast to String.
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

public class Tabpg1ListviewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Map<String,Object>> list;
	
	/**
	 * Reassigns the backing list only; the caller must call notifyDataSetChanged to refresh
	 * visible rows.
	 */
	public void setList(List<Map<String,Object>> list){
		this.list=list;
	}

	public Tabpg1ListviewAdapter(Context context, List<Map<String,Object>> list) {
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
			convertView=mInflater.inflate(R.layout.tabpg1_listviewitem, null);
			holder.tv_Photo=(ImageView)convertView.findViewById(R.id.CallLog_Image);
			holder.tv_Name=(TextView)convertView.findViewById(R.id.Person_Name);
			holder.tv_Tel=(TextView)convertView.findViewById(R.id.Person_Tel);
			holder.tv_Time=(TextView)convertView.findViewById(R.id.Call_Time);
			holder.tv_TimeLong=(TextView)convertView.findViewById(R.id.Call_TimeLong);
			holder.tv_CallLogId=(TextView)convertView.findViewById(R.id.CallLog_Id);
			convertView.setTag(holder);
		}
		else{
			holder=(ContacctInfoBeanViews)convertView.getTag();
		}
		
		// The value must be an Integer resource id; a missing "ContactPhoto" entry unboxes null
		// and throws NullPointerException.
		holder.tv_Photo.setBackgroundResource((Integer)list.get(position).get("ContactPhoto"));
		holder.tv_Name.setText((String)list.get(position).get("ContactName"));
		holder.tv_Tel.setText((String)list.get(position).get("ContactTel"));
		holder.tv_Time.setText((String)list.get(position).get("ContactTime"));
		holder.tv_TimeLong.setText((String)list.get(position).get("ContactTimeLong"));
		holder.tv_TimeLong.setText((String)list.get(position).get("ContactTimeLong"));
		holder.tv_CallLogId.setText((String)list.get(position).get("CallLogId"));				
		return convertView;
	}

	static class ContacctInfoBeanViews{
		public ImageView  tv_Photo;
		public TextView  tv_Name;
		public TextView  tv_Tel;
		public TextView  tv_Time;
		public TextView  tv_TimeLong;
		public TextView  tv_CallLogId;

	}

}
