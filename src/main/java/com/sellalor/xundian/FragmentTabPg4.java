/*
 * Runs the settings tab: an exit button, a version label and a settings list taken from
 * Tabpg4SetSysteItem. A row tap dispatches on the id shown in the row. Ids 0–3 flip the row's
 * checkbox and store "1" or "0" under a preference key; 4 opens the call list screen; 5 opens a
 * password dialog whose callback checks the input and sends a "modpswd" request through
 * HttpLinkExe. Id 6 clears the row's news marker, stores the application's news time and opens a
 * web page. After the listener is set, the list's height is fixed to the sum of its rows, as on
 * the recharge tab.
 */
package com.sellalor.xundian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogCallBackPswdSet;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.adapters.Tabpg4ListviewAdapter;
import com.sellalor.xundian.bean.HttpLinkExe;
import com.sellalor.xundian.data.Tabpg4SetSysteItem;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class FragmentTabPg4 extends Fragment {

	// 声明组件
	private TextView textView2_tabpg4;
	private Button buttonExit;// 退出系统按钮
	private ListView listview_tabpg4;

	// 声明数据
	private List<Map<String, Object>> SysRecordListData;// 系统数据存储变量

	private JSONObject jsonObject;

	/**
	 * The activity captured in onActivityCreated, used as the preferences context by the checkbox
	 * cases.
	 */
	private Context context;

	/**
	 * Set to the new password just before the change request is queued; being public static, it
	 * can be read from other classes.
	 */
	public static String tmpPswdString = "";
	private MyApplication myApp = null;
	private ProgressDialog progressDialog = null;

	public FragmentTabPg4() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabpg4, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApp = ((MyApplication) getActivity().getApplication());
		progressDialog = myApp.getProgressDialog();

		context = getActivity();
		// 退出系统设置
		buttonExit = (Button) getView().findViewById(R.id.buttonExit);
		buttonExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.DialogInfoShowExitSysem(getActivity());
			}
		});

		// 系统版本显示
		textView2_tabpg4 = (TextView) getView().findViewById(R.id.textView2_tabpg4);

		// Builds the label from the string resource, " v" and the app version name, e.g.
		// "<resource text> v1.2".
		textView2_tabpg4.setText(getActivity().getString(
				R.string.tab_4_fragmentVersion)
				+ " v"
				+ SystemInfoParams.getAppVersionName(getActivity()));

		// 显示ListView
		listview_tabpg4 = (ListView) getView().findViewById(R.id.listview_tabpg4);

		// 设置adapter 获取数据 返回list
		SysRecordListData = new Tabpg4SetSysteItem(getActivity())
				.getListData();

		Tabpg4ListviewAdapter adapter = new Tabpg4ListviewAdapter(getActivity(), SysRecordListData);
		listview_tabpg4.setAdapter(adapter);
		listview_tabpg4.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {

				TextView sysSetItem_Text = ((TextView) view
						.findViewById(R.id.SysSetItem_Text));
				TextView sysSetItem_Id = ((TextView) view
						.findViewById(R.id.SysSetItem_Id));
				ImageView setListitemNewsImg = ((ImageView) view
						.findViewById(R.id.news_tag));
				CheckBox cb_set = (CheckBox) view
						.findViewById(R.id.cb_set);

				// Ids parsed from the row's SysSetItem_Id text; text that is not a number makes
				// Integer.parseInt throw, and unknown numbers hit default.
				switch (Integer.parseInt(sysSetItem_Id.getText().toString()
						.trim())) {
				case 0:// 接听来电提示音开关

					// Toggling before reading isChecked means the stored value is the new state:
					// tapping an unchecked row checks it and stores "1".
					cb_set.toggle();

					if (cb_set.isChecked()) {
						// The stored flag is "1" or "0", as for the keys of the rows below.
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyBangDingJianPan + "", "1");

					} else {
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyBangDingJianPan + "", "0");
					}
					break;

				case 1:// 是否后台自动更新来电状态

					// Same toggle-then-store step, under KeyTouChuanHaoMa.
					cb_set.toggle();

					if (cb_set.isChecked()) {
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyTouChuanHaoMa + "", "1");
					} else {
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyTouChuanHaoMa + "", "0");
					}

					break;

				case 2:// 是否后台定时查询余额

					// Same toggle-then-store step, under KeyAutoLogin.
					cb_set.toggle();

					if (cb_set.isChecked()) {
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyAutoLogin + "", "1");
					} else {
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyAutoLogin + "", "0");
					}

					break;

				case 3:// 附加来电号码显示

					// Same toggle-then-store step, under KeyZiDongJieTing.
					cb_set.toggle();

					if (cb_set.isChecked()) {
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyZiDongJieTing + "", "1");
					} else {
						SharePreferenceXml.setLocalDBParamById(
								context, SharePreferenceXml.KeyZiDongJieTing + "", "0");
					}

					break;

				case 4:// 最近通话记录

					Intent intSet4_04 = new Intent(
							getActivity(),
							GetCallListActivity.class);
					startActivity(intSet4_04);

					break;

				case 5:// 修改密码

					// DialogUtil calls this back with the three entered strings in the order new,
					// confirm, old.
					DialogCallBackPswdSet dialogCallBackPswdSet = new DialogCallBackPswdSet() {

						@Override
						public void dialogCallBackDo(String newPswd,
								String confirmPswd, String oldPswd) {
							// Checks run in order: any empty field, then the old password against
							// the stored KeyDengLuMiMa value, then new against confirm. Each
							// failure only shows an info dialog and sends nothing.
							if (oldPswd.equals("") || newPswd.equals("")
									|| confirmPswd.equals("")) {
								DialogUtil
										.DialogInfoShow(
												getActivity(),
												"原密码、新密码及密码确认均不能为空");
							} else {
								if (oldPswd
										.equals(SharePreferenceXml
												.getLocalDBParamById(
														getActivity(), SharePreferenceXml.KeyDengLuMiMa))) {
									if (newPswd.equals(confirmPswd)) {

										String NetPageNameString = "ModifyPswd.jsp";
										try {
											// The request body holds action "modpswd", the account
											// number from preferences, the old password as jiumima
											// and the new one as xinmima.
											jsonObject = new JSONObject();
											jsonObject
													.put("action", "modpswd");
											jsonObject
													.put("zhanghao",
															SharePreferenceXml
																	.getLocalDBofPhonNo(getActivity()));
											jsonObject
													.put("jiumima", oldPswd);
											jsonObject
													.put("xinmima", newPswd);

											tmpPswdString = newPswd;
											// 打开进度条
											progressDialog.setTitle("");
											progressDialog.setMessage("正在修改并保存新密码...");

											// The shared progress dialog is shown before the
											// request is queued; nothing in this class dismisses
											// it.
											progressDialog.show();
											xianchengchiguanli.execute(
													new HttpLinkExe(
															getActivity(),
															NetPageNameString,
															jsonObject));
										} catch (Exception e) {
										}

									} else {
										DialogUtil.DialogInfoShow(
												getActivity(),
												"两次输入的新密码不一致");
									}

								} else {
									DialogUtil.DialogInfoShow(getActivity(),
											"原密码输入不正确");
								}
							}
						}
					};

					// The dialog is titled with the tapped row's text.
					DialogUtil dialogUtil5 = new DialogUtil(
							getActivity(), dialogCallBackPswdSet);

					dialogUtil5.DialogPswdSet(sysSetItem_Text
							.getText().toString());

					break;

				case 6:// 系统通知
					// Hides the row's news marker and stores myApp.getNewsUpdateTime() under
					// "newsLasetUpdateTime" before the announcement page opens.
					setListitemNewsImg
							.setBackgroundResource(R.drawable.trans);
					SharePreferenceXml.setLocalDBParamById(getActivity(),
							"newsLasetUpdateTime", myApp.getNewsUpdateTime());

					// Opens DescWebActivity with the page path "/m/announcement.jsp" and the title
					// as extras.
					Intent intentDescWeb6_05 = new Intent(getActivity(),
							DescWebActivity.class);
					intentDescWeb6_05
							.putExtra("page", "/m/announcement.jsp");
					intentDescWeb6_05.putExtra("title", "系统通知");
					startActivity(intentDescWeb6_05);
					break;

				default:
					break;
				}
			}

		});
		// 按全部条目的高度设置列表高度
		if (adapter != null) {
			// Same row-sum height calculation as the recharge tab: measured row heights plus one
			// divider between each pair of rows.
			int totalHeight = 0;
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View listItem = adapter.getView(i, null, listview_tabpg4);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listview_tabpg4.getLayoutParams();
			params.height = totalHeight
					+ (listview_tabpg4.getDividerHeight() * (adapter.getCount() - 1));
			listview_tabpg4.setLayoutParams(params);
		}

	}

}
