/*
 * Shows a searchable contact list with an alphabetic fast-scroll bar and places calls through a
 * server request. Each edit of the search field calls refreshDataList, which rebuilds the list
 * data and adapter for the current filter. Tapping a row fills haomaString, contactNameString and
 * jsonObject, then calls startNetCallThreed, which reads those fields. It sends the request on the
 * xianchengchiguanli executor through HttpLinkExe, shows the application's shared progress dialog
 * and writes a local call log entry.
 */
package com.sellalor.xundian;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.InsertCallLog;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.adapters.Tabpg2ListviewAdapter;
import com.sellalor.xundian.bean.HttpLinkExe;
import com.sellalor.xundian.bean.Tabpg2QuickAlphabeticBar;
import com.sellalor.xundian.data.Tabpg2GetContactInfoGroup;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentTabPg2 extends Fragment {
	// 声明组件
	Tabpg2QuickAlphabeticBar alphabeticBar;
	/**
	 * Built by the row click handler and read by startNetCallThreed, so it always holds the most
	 * recently tapped row's request.
	 */
	private JSONObject jsonObject;

	private EditText editText_search;

	private ListView listview_tabpg2;

	// 声明数据
	private List<Map<String, Object>> SysRecordListData;// 系统数据存储变量

	private MyApplication myApp = null;
	private ProgressDialog progressDialog = null;

	public FragmentTabPg2() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabpg2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApp = ((MyApplication) getActivity().getApplication());
		// The dialog comes from the application object, so this tab shares it with other screens
		// that take it from MyApplication.
		progressDialog = myApp.getProgressDialog();

		editText_search = (EditText) getView().findViewById(R.id.editText_search);
		editText_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 按输入的姓名或号码刷新列表
				refreshDataList(editText_search.getText().toString()
						.trim());
			}
		});

		// Both views must be assigned before refreshDataList runs below, because it sets the
		// adapter on the list and passes the bar to the adapter.
		listview_tabpg2 = (ListView) getView().findViewById(R.id.listview_tabpg2);
		alphabeticBar = (Tabpg2QuickAlphabeticBar) getView().findViewById(
				R.id.fast_scroller);

		// An empty filter string loads the initial list before any text is typed.
		refreshDataList("");

		alphabeticBar.init(getActivity());
		alphabeticBar.setListView(listview_tabpg2);
		alphabeticBar.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	void refreshDataList(String nameOrNumString) {
		// Each call rebuilds the data, the adapter and the click listener, so every keystroke in
		// the search field replaces the whole list.
		SysRecordListData = new Tabpg2GetContactInfoGroup(getActivity()).getListData(nameOrNumString);
		Tabpg2ListviewAdapter adapter = new Tabpg2ListviewAdapter(getActivity(),SysRecordListData, alphabeticBar);
		listview_tabpg2.setAdapter(adapter);
		listview_tabpg2.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
				TextView view_Name = ((TextView) view
						.findViewById(R.id.AddressBook_Name3));
				TextView view_Num = ((TextView) view
						.findViewById(R.id.AddressBook_Tel3));
				try {
					// Strips dashes and spaces, e.g. "138-0000 1111" becomes "13800001111".
					haomaString = view_Num
							.getText().toString()
							.replaceAll("-", "")
							.replaceAll(" ", "").trim();
					// When the displayed name equals the displayed number, the number is used as
					// both title and contact name.
					if (view_Name
							.getText()
							.equals(view_Num
									.getText())) {
						dialogTitleString = haomaString;
						contactNameString = haomaString;
					} else {
						// For name "Ann" and number "13800001111" this gives "Ann(13800001111)".
						dialogTitleString = view_Name
								.getText()
								.toString()
								+ "("
								+ haomaString
								+ ")";
						contactNameString = view_Name
								.getText()
								.toString();
					}

					// The request carries action "call", the caller's own number from preferences
					// as zhanghao, and the cleaned tapped number as duifang.
					jsonObject = new JSONObject();
					jsonObject
							.put("action", "call");
					jsonObject.put(
							"zhanghao",
							SharePreferenceXml
									.getLocalDBofPhonNo(getActivity()));
					jsonObject.put("duifang",
							haomaString);

					// Must run after the fields above are set, since it reads jsonObject,
					// haomaString and contactNameString.
					startNetCallThreed();

				} catch (Exception e) {
				}
			}
		});
		alphabeticBar.setListView(listview_tabpg2);
	}


    // 定义需要的变量
    String haomaString = "";
    String dialogTitleString = "";
    String contactNameString = "";
    /**
     * Page name handed to HttpLinkExe together with the request body.
     */
    String NetPageNameString = "ClientCall.jsp";
    public void startNetCallThreed() {

        // A positive APN type counts as a connection; otherwise only an info dialog appears, and
        // no request is sent and no log is written.
        if (NetworkCheck.getAPNType(getActivity()) > 0) {
            progressDialog
                    .setMessage("正在连接中，请稍后接听来电……");
            progressDialog.setTitle("");

            progressDialog.show();
            xianchengchiguanli.execute(new HttpLinkExe(getActivity(), NetPageNameString,
                    jsonObject));
            // The call log entry is written as soon as the request is queued, without waiting for
            // the server's reply.
            InsertCallLog.insertCallLog(getActivity(), haomaString,
                    contactNameString);
        } else {
            DialogUtil.DialogInfoShow(getActivity(), "没有检测到网络");
        }

    }

}
