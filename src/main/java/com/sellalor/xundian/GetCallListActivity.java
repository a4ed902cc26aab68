/*
 * Lets the user pick a start date and an end date within the last 32 days, then fetches the call
 * list for that range from the server. A shared Calendar and a yyyy-MM-dd formatter feed the date
 * pickers. The OnDateSetListener writes the chosen date to the matching button and stores the
 * strings sent in the request. The query button starts HttpGetNetDataVerify on the thread pool
 * only when both strings are set. The worker posts them with the account number and version code
 * and reports the outcome to getNetDataActivityHandler by message code. On success the handler
 * turns the reply into list rows through GetCallList and GetCallListAdapter and shows the header.
 */
package com.sellalor.xundian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.adapters.GetCallListAdapter;
import com.sellalor.xundian.bean.MyDatePickerDialog;
import com.sellalor.xundian.data.GetCallList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetCallListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Message codes carried in msg.what. A new Message starts with what 0, so a result other than
	 * ok or err is handled as MSG_TYPE_QUERY_ERR.
	 */
	private static final int MSG_TYPE_QUERY_OK = 1;
	private static final int MSG_TYPE_QUERY_ERR = 0;
	private static final int MSG_TYPE_NETWORK_ERR = 404;
	private static final int MSG_TYPE_NETWORK_TIMEOUT = 10;

	private Handler handler;
	private ProgressDialog progressDialog = null;
	private boolean destroyed = false; // 界面已销毁
	/**
	 * On success it holds the raw reply that GetCallList.getListData turns into rows; on failure
	 * it holds the server's error text.
	 */
	private String replysString = "";

	/**
	 * Reused by onCreate and by both date buttons. Each click first resets it to today or to that
	 * button's date before the picker opens, and the date listener then overwrites its day fields.
	 */
	private Calendar calendar;
	private SimpleDateFormat sdf;
	/**
	 * The earliest date the pickers allow, at midnight 32 days before the screen was created; it
	 * stays null if parsing fails.
	 */
	private Date dateMin;

	MyDatePickerDialog picker;

	/**
	 * Both stay empty until the user picks a date, and the query button checks them for emptiness.
	 */
	private String startDateString, endDateString;

	private Button title_right_close_button;

	private LinearLayout linearLayout_Header;
	private Button button_dateStart;
	private Button button_dateEnd;
	private Button button_QueryCallList;
	private List<Map<String, Object>> json_ListData;
	private GetCallListAdapter adapter1;
	private ListView listView1;
	/**
	 * Selects which button the date listener updates, 0 for the start button and 1 for the end
	 * button; onClick sets it just before each picker opens.
	 */
	private int ButtonId = 0;
	private DatePickerDialog.OnDateSetListener datePickerButtonListener = new DatePickerDialog.OnDateSetListener() {
		// onDateSet方法
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// 在按钮上显示日期
			if (ButtonId == 0) {
				button_dateStart.setText(sdf.format(calendar.getTime()));
				// 获取日期字符串
				startDateString = sdf.format(calendar.getTime());
			} else {
				// The button shows the chosen day, but setAdd moves the shared calendar one day
				// ahead before formatting. Picking the 15th therefore shows the 15th and sends the
				// 16th, and the calendar stays moved.
				button_dateEnd.setText(sdf.format(calendar.getTime()));
				// 截止日期按后一天发送
				endDateString = sdf.format(setAdd(calendar).getTime());
			}
		}
	};
	/**
	 * Adds one day in place and returns the same object, so the caller's calendar changes too;
	 * month and year ends roll over, so the 31st becomes the 1st of the next month.
	 */
	private Calendar setAdd(Calendar cal) {
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcalllist);

		startDateString = "";
		endDateString = "";

		// 可选的最早日期为32天前
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		calendar = Calendar.getInstance(Locale.CHINA);
		calendar.add(Calendar.DAY_OF_MONTH, -32);

		// Formatting and then parsing drops the time of day, so dateMin is midnight of that day
		// rather than the current time 32 days ago.
		String dateMinStr = sdf.format(calendar.getTime());

		try {
			dateMin = sdf.parse(dateMinStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		linearLayout_Header = (LinearLayout) findViewById(R.id.title_CallListHeader);
		listView1 = (ListView) findViewById(R.id.listview_callList);
		
		button_dateStart = (Button) findViewById(R.id.button_dateStart_callList);
		button_dateStart.setOnClickListener(this);
		
		button_dateEnd = (Button) findViewById(R.id.button_dateEnd_callList);
		button_dateEnd.setOnClickListener(this);	
		
		button_QueryCallList = (Button) findViewById(R.id.button_QueryCallList);
		button_QueryCallList.setOnClickListener(this);
		
		title_right_close_button=(Button) findViewById(R.id.title_right_close_button);
		title_right_close_button.setOnClickListener(this);
		
		handler = new getNetDataActivityHandler();
	}

	public void startNetworkGetCallListThreed() {
		// Without a detected network no request is made and no progress dialog is created.
		if (NetworkCheck.getAPNType(this) > 0) {
			progressDialog = ProgressDialog.show(GetCallListActivity.this, "",
					"正在获取信息,请稍候...");
			xianchengchiguanli.execute(new HttpGetNetDataVerify());
		} else {
			DialogUtil.DialogInfoShow(GetCallListActivity.this,
					"没有检测到网络");
		}

	}

	public void onClick(View v) {
		if (v == button_dateStart) {
			ButtonId = 0;
			// While the button still shows this prompt text the picker opens on today. Otherwise
			// the button's own date is parsed back, and a parse failure leaves the calendar as it
			// was.
			if (button_dateStart.getText().toString().trim()
					.equals("选择起始时间》")) {
				calendar = Calendar.getInstance(Locale.CHINA);
			} else {
				try {
					calendar.setTime(sdf.parse(button_dateStart.getText()
							.toString().trim()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			picker = new MyDatePickerDialog(
					GetCallListActivity.this, datePickerButtonListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// The allowed range runs from dateMin up to the moment the picker opens.
			picker.setMinDate(dateMin);
			picker.setMaxDate(new Date());
			picker.setTitle("请选择起始日期");
			picker.show();
		} else if (v == button_dateEnd) {
			// Same steps as the start button, but ButtonId 1 makes the listener fill the end
			// button and endDateString.
			ButtonId = 1;
			if (button_dateEnd.getText().toString().trim()
					.equals("选择截止时间》")) {
				calendar = Calendar.getInstance(Locale.CHINA);
			} else {
				try {
					calendar.setTime(sdf.parse(button_dateEnd.getText()
							.toString().trim()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			picker = new MyDatePickerDialog(
					GetCallListActivity.this, datePickerButtonListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			picker.setMinDate(dateMin);
			picker.setMaxDate(new Date());
			picker.setTitle("请选截止始日期");
			picker.show();

		} else if (v == button_QueryCallList) {

			// Only the date listener fills these strings, so a query needs both dates picked
			// first.
			if (startDateString.equals("")) {
				Toast.makeText(this, "请选择起始日期", Toast.LENGTH_SHORT)
						.show();
			} else if (endDateString.equals("")) {
				Toast.makeText(this, "请选择截止日期", Toast.LENGTH_SHORT)
						.show();
			} else {
				startNetworkGetCallListThreed();
			}
		}else if(v == title_right_close_button)
		{
			finish();
		}
	}

	private class HttpGetNetDataVerify implements Runnable {
		@Override
		public void run() {
			HttpPost();
		}

		public synchronized void HttpPost() {
			Message msg = new Message();

			try {
				String host = GetCallListActivity.this.getText(
						R.string.app_network_server_port).toString().trim();
				String requestPathString = host + NativeCall.getHttpfullPath()
						+ "GetCallList.jsp";
				HttpPost httpPost = new HttpPost(requestPathString);

				// 构造发送的json对象
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", "getcalllist");
				jsonObject.put("zhanghao",
						SharePreferenceXml
								.getLocalDBofPhonNo(GetCallListActivity.this));
				// qishi and jiezhi carry yyyy-MM-dd strings; jiezhi is one day past the date shown
				// on the end button.
				jsonObject.put("qishi", startDateString);
				jsonObject.put("jiezhi", endDateString);
				jsonObject
						.put("banbenhao",
								String.valueOf(SystemInfoParams
										.getAppVersionCode(GetCallListActivity.this)));

				StringEntity se = new StringEntity(jsonObject.toString());
				httpPost.setEntity(se);

				HttpParams httpParameters = new BasicHttpParams();
				// Only the connection timeout of 30000 ms is set; any exception below ends in the
				// catch.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				httpPost.setParams(httpParameters);

				HttpResponse response = HttpClientUtil.getHttpClient().execute(
						httpPost);

				// A non-200 status aborts the request and reports a network error without reading
				// the body.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					httpPost.abort();
					msg.what = MSG_TYPE_NETWORK_ERR;
				} else {
					// 接收JSON的对象
					String resultString = EntityUtils
							.toString(response.getEntity()).trim();

					JSONObject resultJsonObject = new JSONObject(resultString);
					String result = resultJsonObject.getString("result").trim();
					// A missing result or replystr key throws and ends in the catch.
					replysString = resultJsonObject.getString("replystr").trim();

					if (result.equals("ok")) {
						msg.what = MSG_TYPE_QUERY_OK;
					} else if (result.equals("err")) {
						msg.what = MSG_TYPE_QUERY_ERR;
					}
				}
			} catch (Exception e) {
				// Any exception, including malformed JSON, is reported with the timeout code.
				msg.what = MSG_TYPE_NETWORK_TIMEOUT;
			}
			// 将msg对象传递给handler进行处理
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private class getNetDataActivityHandler extends Handler {
		public void handleMessage(Message message) {
			if (destroyed) { // 窗口已随界面销毁，不再关闭或弹出对话框
				return;
			}
			switch (message.what) {
			case MSG_TYPE_QUERY_OK: // 显示通话列表
				// progressDialog was assigned before the task was submitted, so it exists when a
				// result arrives.
				progressDialog.dismiss();
				GetCallList jsonCallList = new GetCallList(GetCallListActivity.this);
				// Each successful query builds a new adapter from the reply, so it replaces the
				// previous list instead of adding to it.
				json_ListData = jsonCallList.getListData(replysString);
				adapter1 = new GetCallListAdapter(GetCallListActivity.this, json_ListData);
				listView1.setAdapter(adapter1);
				linearLayout_Header.setVisibility(LinearLayout.VISIBLE);
				break;
			case MSG_TYPE_QUERY_ERR: // 查询失败
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetCallListActivity.this,replysString);
				break;
			case MSG_TYPE_NETWORK_ERR:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetCallListActivity.this,"网络连接错误");
				break;
			case MSG_TYPE_NETWORK_TIMEOUT: // 超时
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetCallListActivity.this,"连接网络超时，请确定网络可用后重试");
				break;
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 等待框随界面关闭，之后到达的联网结果不再显示
		destroyed = true;
		// Null if no query was ever started.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
