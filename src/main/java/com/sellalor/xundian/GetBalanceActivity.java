/*
 * Fetches the account balance as soon as the screen opens and shows the text the server returns.
 * onCreate hides the text view and the close button, then startNetworkGetBalanceThreed shows a
 * progress dialog and hands HttpGetBalanceVerify to the thread pool. The worker posts the stored
 * account number and the app version code as JSON, saves the reply text in replysString and sends
 * one Message. getBalanceActivityHandler reads that message code and either reveals the balance
 * with the close button or shows an error dialog. The destroyed flag, set in onDestroy, makes
 * results that arrive later be ignored.
 */
package com.sellalor.xundian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetBalanceActivity  extends Activity implements View.OnClickListener{
	
	/**
	 * Message codes passed from the worker to the handler in msg.what. A new Message starts with
	 * what 0, so a reply whose result is neither ok nor err is handled as MSG_TYPE_QUERY_ERR.
	 */
	private static final int MSG_TYPE_QUERY_OK=1;
    private static final int MSG_TYPE_QUERY_ERR=0;
    private static final int MSG_TYPE_NETWORK_ERR=404;
	private static final int MSG_TYPE_NETWORK_TIMEOUT = 10;
	
	private Handler handler;
	private ProgressDialog progressDialog = null;
	private boolean destroyed = false; // 界面已销毁
	/**
	 * Written by the worker thread before it sends its message and read by the handler afterwards.
	 * It holds the balance text on success or the server's error text on failure.
	 */
	private String replysString="";
	
	private TextView textView_GetBalance;
	private Button button_GetBalanceClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getbalance);
		
		textView_GetBalance = (TextView)findViewById(R.id.textView1_GetBalance);
		
		button_GetBalanceClose = (Button)findViewById(R.id.button1_GetBalance);
		button_GetBalanceClose.setOnClickListener(this);
		button_GetBalanceClose.setText("我知道了");
		
		// Both stay hidden until a successful reply, so only the progress dialog shows while
		// waiting; on any failure they stay hidden and only a dialog appears.
		textView_GetBalance.setVisibility(TextView.INVISIBLE);
		button_GetBalanceClose.setVisibility(Button.INVISIBLE);
		
		// Created here on the main thread, so handleMessage runs on the UI thread and may touch
		// views and dialogs.
		handler = new getBalanceActivityHandler();
		
		startNetworkGetBalanceThreed();
	}
	
	public void startNetworkGetBalanceThreed()
	{
		// A getAPNType result of 0 or less counts as no connection; then no request is made and
		// progressDialog stays null.
		if (NetworkCheck.getAPNType(this)>0)
		{
			progressDialog = ProgressDialog.show(
				GetBalanceActivity.this, "", "正在获取信息,请稍候...");
			xianchengchiguanli.execute(new HttpGetBalanceVerify());
		}else
		{
			DialogUtil.DialogInfoShow(GetBalanceActivity.this,"没有检测到网络");
		}
		
	}
	
	public void onClick(View v) {
		if(v == button_GetBalanceClose)
		{
			finish();
		}
	}
	
	private class HttpGetBalanceVerify implements Runnable{
		@Override
		public void run() {
			HttpPost();
		}

		public synchronized void HttpPost() {
			Message msg = new Message();
			
			try {
				// The request URL is the server string resource, then the path from NativeCall,
				// then the page name.
				String host = GetBalanceActivity.this.getText(R.string.app_network_server_port).toString().trim();
				String requestPathString = host+NativeCall.getHttpfullPath()+"GetBalance.jsp";
				HttpPost httpPost = new HttpPost(requestPathString);
	
				// 构造发送的json对象
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", "getbalance");
				jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(GetBalanceActivity.this));
				jsonObject.put("banbenhao", String.valueOf(SystemInfoParams.getAppVersionCode(GetBalanceActivity.this)));
				
				StringEntity se = new StringEntity(jsonObject.toString());
				httpPost.setEntity(se);
	
				HttpParams httpParameters = new BasicHttpParams();
				// Only the connection timeout of 30000 ms is set here; any exception from the
				// request, from reading the body or from JSON parsing ends in the catch below.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				httpPost.setParams(httpParameters);

				HttpResponse response = HttpClientUtil.getHttpClient().execute(httpPost);

				// A non-200 status aborts the request and reports a network error without reading
				// the body.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					httpPost.abort();
					msg.what=MSG_TYPE_NETWORK_ERR;
				}
				else
				{
					//接收JSON的对象
					String resultString = EntityUtils.toString(response.getEntity()).trim();
					 
					
					JSONObject resultJsonObject =   new JSONObject(resultString);
					String result = resultJsonObject.getString("result").trim();
					// getString throws if either key is missing, which lands in the catch and is
					// reported with the timeout code.
					replysString = resultJsonObject.getString("replystr").trim();
					
					if (result.equals("ok"))
					{
						msg.what=MSG_TYPE_QUERY_OK;
					}else if (result.equals("err"))
					{
						msg.what=MSG_TYPE_QUERY_ERR;
					}
				}
			} catch (Exception e) {
				msg.what=MSG_TYPE_NETWORK_TIMEOUT;
			}
			//将msg对象传递给handler进行处理
			handler.sendMessage(msg);
		}
	}
	@SuppressLint("HandlerLeak")
	private class getBalanceActivityHandler extends Handler {
		public void handleMessage(Message message) {
			if (destroyed) { // 窗口已随界面销毁，不再关闭或弹出对话框
				return;
			}

			switch (message.what) {
			case MSG_TYPE_QUERY_OK: // 显示余额
				// progressDialog is assigned before the task is submitted, so it is set by the
				// time any result message arrives.
				progressDialog.dismiss();
				textView_GetBalance.setText(replysString);
				textView_GetBalance.setVisibility(TextView.VISIBLE);
				button_GetBalanceClose.setVisibility(Button.VISIBLE);
				
				break;
			case MSG_TYPE_QUERY_ERR: // 查询失败
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetBalanceActivity.this,replysString);
				break;
			case MSG_TYPE_NETWORK_ERR:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetBalanceActivity.this,"网络连接错误");
				break;
			case MSG_TYPE_NETWORK_TIMEOUT: // 超时
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetBalanceActivity.this,"连接网络超时，请确定网络可用后重试");
				break;
			default:
				if(progressDialog!=null)
					{progressDialog.dismiss();}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 等待框随界面关闭，之后到达的联网结果不再显示
		destroyed = true;
		// Null when no request was started, for example when no network was detected.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
