/*
 * Builds contact rows from maps keyed ContactSortKey, ContactPhoto, ContactName and ContactTel.
 * The constructor records, for each sort key, the lowest position where it occurs, and passes that
 * map to the A-Z bar so that touching a letter scrolls there. getView uses the same map to show
 * the letter header only on that row. The map is built once, so later changes to the list leave
 * the headers and jumps pointing at old positions.
 */
package com.sellalor.xundian.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalor.xundian.R;
import com.sellalor.xundian.bean.Tabpg2QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact rows: photo, name and number, with the index letter shown above the first row of each
 * letter; the letter positions are handed to the A-Z bar.
 */
public class Tabpg2ListviewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;
	private HashMap<String, Integer> alphaIndexer; // 字母 -> 该字母第一行的位置

	public Tabpg2ListviewAdapter(Context context, List<Map<String, Object>> list,
			Tabpg2QuickAlphabeticBar alpha) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.alphaIndexer = new HashMap<String, Integer>();
		// Walking from the end lets earlier positions overwrite later ones, so each key keeps its
		// first row: keys A, A, B give A→0 and B→2.
		for (int i = list.size() - 1; i >= 0; i--) {
			alphaIndexer.put((String) list.get(i).get("ContactSortKey"), i);
		}
		// The bar receives the same map object, so the headers and the jumps always agree.
		alpha.setAlphaIndexer(alphaIndexer);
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
		// Each row view is inflated only once; its child views are cached in the tag and reused
		// when the list recycles the row.
		if (convertView == null) {
			holder = new ContacctInfoBeanViews();
			convertView = mInflater.inflate(R.layout.tabpg2_listviewitem, null);
			holder.tv_Letter = (TextView) convertView.findViewById(R.id.tv_EnLetter3);
			holder.iv_Photo = (ImageView) convertView.findViewById(R.id.AddressBook_image3);
			holder.tv_Name = (TextView) convertView.findViewById(R.id.AddressBook_Name3);
			holder.tv_Tel = (TextView) convertView.findViewById(R.id.AddressBook_Tel3);
			convertView.setTag(holder);
		} else {
			holder = (ContacctInfoBeanViews) convertView.getTag();
		}

		// The header shows only when this row is the recorded first position for its key.
		String letter = (String) list.get(position).get("ContactSortKey");
		// 每个字母的第一行显示字母标题
		if (alphaIndexer.get(letter) == position) {
			holder.tv_Letter.setText(letter);
			holder.tv_Letter.setVisibility(View.VISIBLE);
		} else {
			// Must be set explicitly, because a recycled row may still have its header visible
			// from an earlier position.
			holder.tv_Letter.setVisibility(View.GONE);
		}
		// The casts require ContactPhoto to be an Integer resource id and the name and number to
		// be SpannableString values; any other type throws ClassCastException.
		holder.iv_Photo.setImageResource((Integer) list.get(position).get("ContactPhoto"));
		holder.tv_Name.setText((SpannableString) list.get(position).get("ContactName"));
		holder.tv_Tel.setText((SpannableString) list.get(position).get("ContactTel"));
		return convertView;
	}

	static class ContacctInfoBeanViews {
		public TextView tv_Letter;
		public ImageView iv_Photo;
		public TextView tv_Name;
		public TextView tv_Tel;
	}
}
