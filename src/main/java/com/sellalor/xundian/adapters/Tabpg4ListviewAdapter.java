/*
 * Renders settings rows from maps keyed by "mingcheng" and "id", and uses the id string to choose
 * each row's widgets. Rows with id "4", "5" or "6" show the SysSetItem_tag image. Row "6" also
 * shows a news badge when the stored last-seen news time differs from the one held by
 * MyApplication. All other rows show a CheckBox that is ticked only when a stored preference for
 * that id equals "1". Each row map must hold a non-null "id", or the equals calls throw
 * NullPointerException.
 */
package com.sellalor.xundian.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.xundian.MyApplication;
import com.sellalor.xundian.R;

import java.util.List;
import java.util.Map;

public class Tabpg4ListviewAdapter extends BaseAdapter {

	/**
	 * Must be an Activity whose Application is a MyApplication, because getView casts it both ways
	 * for row "6".
	 */
	private Context context;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;

	/**
	 * Replaces the list only; callers must call notifyDataSetChanged for the new rows to show.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public Tabpg4ListviewAdapter(Context context,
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
		ContacctInfoBeanViews holder = null;
		if (convertView == null) {
			holder = new ContacctInfoBeanViews();
			convertView = mInflater.inflate(R.layout.tabpg4_listviewitem, null);
			holder.tv_textTextView = (TextView) convertView
					.findViewById(R.id.SysSetItem_Text);
			holder.tv_IdTextView = (TextView) convertView
					.findViewById(R.id.SysSetItem_Id);
			holder.iv_news = (ImageView) convertView
					.findViewById(R.id.news_tag);
			holder.cb_set = (CheckBox) convertView.findViewById(R.id.cb_set);
			holder.SysSetItem_tag = (ImageView) convertView
					.findViewById(R.id.SysSetItem_tag);
			convertView.setTag(holder);
		} else {
			holder = (ContacctInfoBeanViews) convertView.getTag();
		}

		holder.tv_textTextView.setText((String) list.get(position).get(
				"mingcheng"));
		holder.tv_IdTextView.setText((String) list.get(position).get("id"));
		// 复用的行先清掉上一行留下的通知标记
		holder.iv_news.setBackgroundResource(0);
		// The badge appears when the stored time and the application's current news time differ as
		// strings. If nothing is stored yet, a fixed default string is compared instead, so the
		// badge shows unless the application reports that same string.
		if (list.get(position).get("id").equals("6")) {
			String oldTime = SharePreferenceXml.getLocalDBParamById(context,
					"newsLasetUpdateTime", "2013-10-01 01:01:01");
			String newTime = ((MyApplication) ((Activity) context)
					.getApplication()).getNewsUpdateTime();
			if (!oldTime.equals(newTime)) {
				holder.iv_news.setBackgroundResource(R.drawable.news_tag);
			}
		}
		// These three ids are navigation rows, so their CheckBox is set to GONE and the tag image
		// is shown. Reused views need both visibilities set each time.
		if (list.get(position).get("id").equals("4")
				|| list.get(position).get("id").equals("5")
				|| list.get(position).get("id").equals("6")) {
			holder.SysSetItem_tag.setVisibility(View.VISIBLE);
			holder.cb_set.setVisibility(View.GONE);
		} else {
			holder.cb_set.setVisibility(View.VISIBLE);
			holder.SysSetItem_tag.setVisibility(View.GONE);
			// 判断复选框选中状态，存储值不是1时不选中（复用的行可能带着上一行的选中状态）
			holder.cb_set.setChecked(false);
			// Ids "0" to "3" each map to one SharePreferenceXml key, and "+ """ turns the key
			// constant into its string form. For example, id "2" whose stored KeyAutoLogin value
			// is "1" is shown ticked. Any other id keeps the unchecked state set above.
			if (list.get(position).get("id").equals("0")) {
				String setParam = SharePreferenceXml.getLocalDBParamById(
						context, SharePreferenceXml.KeyBangDingJianPan + "", "0");
				if (setParam.equals("1")) {
					holder.cb_set.setChecked(true);
				}
			} else if (list.get(position).get("id").equals("1")) {
				String setParam = SharePreferenceXml.getLocalDBParamById(
						context, SharePreferenceXml.KeyTouChuanHaoMa + "", "0");
				if (setParam.equals("1")) {
					holder.cb_set.setChecked(true);
				}
			} else if (list.get(position).get("id").equals("2")) {
				String setParam = SharePreferenceXml.getLocalDBParamById(
						context, SharePreferenceXml.KeyAutoLogin + "", "0");
				if (setParam.equals("1")) {
					holder.cb_set.setChecked(true);
				}
			} else if (list.get(position).get("id").equals("3")) {
				String setParam = SharePreferenceXml.getLocalDBParamById(
						context, SharePreferenceXml.KeyZiDongJieTing + "", "0");
				if (setParam.equals("1")) {
					holder.cb_set.setChecked(true);
				}
			}
		}
		return convertView;
	}

	static class ContacctInfoBeanViews {
		public TextView tv_textTextView;
		public TextView tv_IdTextView;
		public ImageView SysSetItem_tag, iv_news;
		public CheckBox cb_set;
	}
}
