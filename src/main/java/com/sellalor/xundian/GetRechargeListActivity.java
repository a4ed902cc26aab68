/*
 * Lets the user pick a start and an end day from the last few weeks, fetches the recharge records
 * in that range from the server, and shows them in a list. Picking a date fills startDateString or
 * endDateString, and the query button needs both. A network check then shows a progress dialog and
 * runs an HttpGetNetDataVerify on xianchengchiguanli. That worker posts JSON, stores the server's
 * replystr in replysString and sends a result code to the handler. On the UI thread the handler
 * dismisses the dialog and either fills the list or shows an error, and after onDestroy it ignores
 * late results.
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
import com.sellalor.xundian.adapters.GetRechargeListAdapter;
import com.sellalor.xundian.bean.MyDatePickerDialog;
import com.sellalor.xundian.data.GetRechargeList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetRechargeListActivity extends Activity implements View.OnClickListener {

	/**
	 * Result codes the worker puts in Message.what; a fresh Message has what 0, so a reply whose
	 * result is neither ok nor err lands on MSG_TYPE_QUERY_ERR.
	 */
	private static final int MSG_TYPE_QUERY_OK = 1;
	private static final int MSG_TYPE_QUERY_ERR = 0;
	private static final int MSG_TYPE_NETWORK_ERR = 404;
	private static final int MSG_TYPE_NETWORK_TIMEOUT = 10;
	

	private Handler handler;
	private ProgressDialog progressDialog = null;
	private boolean destroyed = false; // 界面已销毁
	/**
	 * Written by the worker thread before it sends its message and read by the handler after it
	 * arrives: error text on failure, list JSON on success.
	 */
	private String replysString = "";

	private Button button_dateStart;
	private Button button_dateEnd;
	private Button button_QueryRechargeList;
	private Button title_right_close_button;
	
	private String startDateString; // 选择起始日期
	private String endDateString; // 选择截止日期
	/**
	 * Day-only format used both for button text and for parsing that text back into calendar.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Shared by the picker listener and onClick; onClick reloads it from the button text before
	 * each picker, so the day added by setAdd does not carry over.
	 */
	private Calendar calendar;
	private int ButtonId = 0; // 0:开始日期。1：截止日期
	MyDatePickerDialog picker;

	/**
	 * Midnight of the day 32 days before the activity was created; the earliest day either picker
	 * allows.
	 */
	private Date dateMin;
	
	private LinearLayout linearLayout_Header;
	private ListView listView1;
	private GetRechargeListAdapter adapter1;
	private List<Map<String, Object>> json_ListData;

	private DatePickerDialog.OnDateSetListener datePickerButtonListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only the date fields change and the time of day stays whatever calendar held, which
			// does not matter because df prints a fixed 00:00:00.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// 起止时间都从所选日期的零点算起
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd 00:00:00"); 
			// For the end button a chosen day D shows D on the button but sends D+1 00:00:00, so
			// every record from D falls before the limit.
			if (ButtonId == 0) {
				button_dateStart.setText(sdf.format(calendar.getTime()));
				startDateString = df.format(calendar.getTime());
			} else {
				button_dateEnd.setText(sdf.format(calendar.getTime()));
				// 截止时间取所选日期的下一天
				endDateString = df.format(setAdd(calendar).getTime());
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getrechargelist);

		startDateString = "";
		endDateString = "";
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		calendar = Calendar.getInstance(Locale.CHINA);
		// Goes back 32 days, then formats and parses with the day-only sdf to drop the time of
		// day, leaving midnight in dateMin.
		calendar.add(Calendar.DAY_OF_MONTH, -32);
		String dateMinStr = sdf.format(calendar.getTime());
		try {
			dateMin = sdf.parse(dateMinStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		linearLayout_Header = (LinearLayout) findViewById(R.id.title_RechargeListHeader);
		listView1 = (ListView) findViewById(R.id.listview_rechargeList);
		
		button_dateStart = (Button) findViewById(R.id.button_dateStart);
		button_dateStart.setOnClickListener(this); 
		button_dateEnd = (Button) findViewById(R.id.button_dateEnd);
		button_dateEnd.setOnClickListener(this);
		button_QueryRechargeList = (Button) findViewById(R.id.button_QueryRechargeList);
		button_QueryRechargeList.setOnClickListener(this);
		
		title_right_close_button = (Button) findViewById(R.id.title_right_close_button);
		title_right_close_button.setOnClickListener(this);
		
		handler = new getNetDataActivityHandler();
	}
	
	/**
	 * 启动查询
	 */
	public void startNetworkGetRechargeListThreed(){
		// getAPNType above 0 means a connection was found; otherwise no request starts and no
		// progress dialog is shown.
		if(NetworkCheck.getAPNType(this) >0){
			progressDialog = ProgressDialog.show(this, "", "正在获取信息,请稍候...");
			xianchengchiguanli.execute(new HttpGetNetDataVerify());
		} else {
			DialogUtil.DialogInfoShow(this, "没有检测到网络");
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == button_dateStart) {
			ButtonId = 0;
			// While the button still shows its placeholder the picker opens on today; otherwise it
			// opens on the day already chosen, and a parse failure leaves calendar as it was.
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
			picker = new MyDatePickerDialog(this, datePickerButtonListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// Both pickers limit the choice to the range from dateMin up to now.
			picker.setMinDate(dateMin);
			picker.setMaxDate(new Date());
			picker.setTitle("请选择起始日期");
			picker.show();
		} else if (v == button_dateEnd) {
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
			picker = new MyDatePickerDialog(this, datePickerButtonListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			picker.setMinDate(dateMin);
			picker.setMaxDate(new Date());
			picker.setTitle("请选截止始日期");
			picker.show();
		} else if(v == button_QueryRechargeList){
			// Empty strings mean a date was never picked; both must be set before a query starts.
			if(startDateString.equals("")){
				Toast.makeText(this, "请选择起始日期", Toast.LENGTH_SHORT).show();
			} else if(endDateString.equals("")){
				Toast.makeText(this, "请选择截止日期", Toast.LENGTH_SHORT).show();
			} else{
				startNetworkGetRechargeListThreed();
			}
		} else if(v == title_right_close_button){
			finish();
		}

	}
	
	/**
	 * Moves cal forward one day in place and returns the same object, so the caller's calendar
	 * changes too; month and year roll over, so a month's last day becomes the next month's first.
	 */
	private Calendar setAdd(Calendar cal) {
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	 @SuppressLint("HandlerLeak") private class getNetDataActivityHandler extends
	 Handler {
	
	 @Override
	 public void handleMessage(Message message) {
		 if (destroyed) { // 窗口已随界面销毁，不再关闭或弹出对话框
			 return;
		 }
		 // Each case dismisses the progress dialog shown by startNetworkGetRechargeListThreed
		 // before reporting the outcome.
		 switch (message.what) {
		case MSG_TYPE_QUERY_ERR:
			progressDialog.dismiss();
			DialogUtil.DialogInfoShow(GetRechargeListActivity.this, replysString);
			break;
		case MSG_TYPE_QUERY_OK:
			progressDialog.dismiss();
			// On success replysString holds the list data, which GetRechargeList turns into rows;
			// the header row becomes visible only once data has loaded.
			GetRechargeList getrechargeList = new GetRechargeList(GetRechargeListActivity.this);
			json_ListData = getrechargeList.getListData(replysString);
			adapter1 = new GetRechargeListAdapter(GetRechargeListActivity.this, json_ListData);
			listView1.setAdapter(adapter1);
			linearLayout_Header.setVisibility(View.VISIBLE);
			break;
		case MSG_TYPE_NETWORK_ERR:
			progressDialog.dismiss();
			DialogUtil.DialogInfoShow(GetRechargeListActivity.this, "网络连接错误");
			break;
		case MSG_TYPE_NETWORK_TIMEOUT:
			progressDialog.dismiss();
			DialogUtil.DialogInfoShow(GetRechargeListActivity.this,"连接网络超时，请确定网络可用后重试");
			break;
		default:
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			break;
		}
	   }
	  }
	
	 private class HttpGetNetDataVerify implements Runnable {
		 /**
		  * Runs on the pool thread and reads startDateString and endDateString as they are when
		  * the request is built.
		  */
		 public synchronized void HttpPost() {
			 Message msg = new Message();
			 try {
				 // Server address from resources, then the path from NativeCall, then the page
				 // name.
				 String urlString = GetRechargeListActivity.this.getText(R.string.app_network_server_port).toString()
							.trim() + NativeCall.getHttpfullPath() + "GetRechargeList.jsp";
				 HttpPost httpPost = new HttpPost(urlString);

				 JSONObject jsonObject = new JSONObject();
				 jsonObject.put("action", "getrechargelist");
				 jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(GetRechargeListActivity.this));
				 jsonObject.put("qishi", startDateString);
				 jsonObject.put("jiezhi", endDateString);
				 jsonObject.put("banbenhao", SystemInfoParams
				 .getAppVersionCode(GetRechargeListActivity.this) + "");
				 StringEntity stringEntity = new StringEntity(
				 jsonObject.toString());

				 httpPost.setEntity(stringEntity);
				 HttpParams params = new BasicHttpParams();
				 // Only the connection timeout is set here, at 30 seconds.
				 HttpConnectionParams.setConnectionTimeout(params, 30000);
				 httpPost.setParams(params);

				 HttpResponse httpResponse = HttpClientUtil.getHttpClient()
				 .execute(httpPost);

				 // Any status other than 200 aborts the request and reports a network error
				 // without reading the body.
				 if (httpResponse.getStatusLine().getStatusCode() != 200) {
					 httpPost.abort();
					 msg.what = MSG_TYPE_NETWORK_ERR;
				 } else {
					 String replyString = EntityUtils.toString(
					 httpResponse.getEntity()).trim();

					 JSONObject resultJsonObject = new JSONObject(replyString); 
					 // getString throws if result or replystr is missing, and the catch below
					 // turns that into the timeout code.
					 String resultString = resultJsonObject.getString("result").trim();
					 replysString = resultJsonObject.getString("replystr").trim();
					 if (resultString.equals("ok")) { // 验证通过
						 msg.what = MSG_TYPE_QUERY_OK;
					 } else if (resultString.equals("err")) { // 验证错误
						 msg.what = MSG_TYPE_QUERY_ERR;
					 }
				 }
			 } catch (Exception e) {
				 // Every exception ends here, including URL, sending and JSON parsing errors, and
				 // each is reported as a timeout.
				 msg.what = MSG_TYPE_NETWORK_TIMEOUT;
			 }
			 // Sent on every path, so the handler always gets a chance to dismiss the progress
			 // dialog.
			 handler.sendMessage(msg);
		 }
		 @Override
		 public void run() {
			 HttpPost();
			
		 }
	 }

	@Override
	protected void onDestroy() {
		// 等待框随界面关闭，之后到达的联网结果不再显示
		destroyed = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
