/*
 * Shows the recharge tab: a fixed help text and a list of recharge methods taken from
 * Tabpg3TopRechargeMethod. A row tap reads the id shown in that row and opens one of two recharge
 * screens, passing a card name and a card type id as extras. After the listener is set, the list's
 * height is fixed to the total height of its rows.
 */
package com.sellalor.xundian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.xundian.adapters.Tabpg3TopListviewAdapter;
import com.sellalor.xundian.data.Tabpg3TopRechargeMethod;

import java.util.List;
import java.util.Map;

public class FragmentTabPg3 extends Fragment {

	// 声明控件
	private TextView textViewInfo_fg3;
	private ListView listview_tabpg3_top;

	// 声明数据
	private List<Map<String, Object>> SysRecordListData_top;// 系统数据存储变量

	public FragmentTabPg3() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabpg3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		textViewInfo_fg3 = (TextView) getView().findViewById(
				R.id.textViewInfo_fg3);
		textViewInfo_fg3.setText("系统提示：\n"
				+ "1.使用VOS充值卡充值时，请选择最上面的“讯点充值卡充值”后填写卡号密码即可；\n"
				+ "2.使用其他方式：支付宝、银行卡、微信手机支付时请选择充值方式后选择充值金额即可；");

		listview_tabpg3_top = (ListView) getView().findViewById(
				R.id.listview_tabpg3_top);

		SysRecordListData_top = new Tabpg3TopRechargeMethod(getActivity())
				.getListData();

		Tabpg3TopListviewAdapter adapterTop = new Tabpg3TopListviewAdapter(getActivity(), SysRecordListData_top);
		listview_tabpg3_top.setAdapter(adapterTop);

		listview_tabpg3_top.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
				TextView tv_item3_id = ((TextView) view
						.findViewById(R.id.Item3_Id));
				// The id is parsed from the row's Item3_Id text; Integer.parseInt throws on
				// non-numeric text, and numbers without a case fall to default and do nothing.
				switch (Integer.parseInt(tv_item3_id.getText().toString()
						.trim())) {
				// Only id 0 opens RechargeCardActivity, and its cardTypeId is 4 rather than its
				// row id; ids 1 to 3 open RechargeNoCardActivity with cardTypeId 1 to 3.
				case 0:// 讯点VOS充值卡充值
					Intent intentRecharge3_01 = new Intent(getActivity(),
							RechargeCardActivity.class);
					intentRecharge3_01.putExtra("cardName", "讯点VOS充值卡");
					intentRecharge3_01.putExtra("cardTypeId", 4);
					startActivity(intentRecharge3_01);
					break;
				case 1:// 支付宝充值
					Intent intentRecharge3_02 = new Intent(getActivity(),
							RechargeNoCardActivity.class);
					intentRecharge3_02.putExtra("cardName", "支付宝安全支付");
					intentRecharge3_02.putExtra("cardTypeId", 1);
					startActivity(intentRecharge3_02);
					break;
				case 2:// 中国银联充值
					Intent intentRecharge3_03 = new Intent(getActivity(),
							RechargeNoCardActivity.class);
					intentRecharge3_03.putExtra("cardName", "中国银联支付");
					intentRecharge3_03.putExtra("cardTypeId", 2);
					startActivity(intentRecharge3_03);
					break;
				case 3:// 微信充值
					Intent intentRecharge3_04 = new Intent(getActivity(),
							RechargeNoCardActivity.class);
					intentRecharge3_04.putExtra("cardName", "微信手机支付");
					intentRecharge3_04.putExtra("cardTypeId", 3);
					startActivity(intentRecharge3_04);
					break;

				default:
					break;
				}
			}

		});
		// 按全部条目的高度设置列表高度
		if (adapterTop != null) {
			// Each row is built and measured with unspecified size (measure(0, 0)), its heights
			// are summed, and one divider is added between each pair of rows. For example, 4 rows
			// of 100 px with a 2 px divider give 400 + 2 × 3 = 406 px. Setting this height lets
			// the list show every row at full size instead of scrolling within itself.
			int totalHeight = 0;
			for (int i = 0, len = adapterTop.getCount(); i < len; i++) {
				View listItem = adapterTop.getView(i, null, listview_tabpg3_top);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listview_tabpg3_top.getLayoutParams();
			params.height = totalHeight
					+ (listview_tabpg3_top.getDividerHeight() * (adapterTop.getCount() - 1));
			listview_tabpg3_top.setLayoutParams(params);
		}

	}

}
