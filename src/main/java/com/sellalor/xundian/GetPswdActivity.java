/*
 * Asks the server to send the password for a phone number that the user enters, then returns to
 * the login screen on success. The get-password button checks only that the trimmed input is not
 * empty. startNetworkGetPswdThreed then shows a progress dialog and runs HttpLoginVerify on the
 * thread pool. The worker posts the number and the app version code as JSON, keeps the server's
 * reply text in replysString and sends one message code to LoginActivityHandler on the UI thread.
 * The handler shows that text or a network error. The back button and a successful reply both open
 * LoginActivity and finish this screen.
 */
package com.sellalor.xundian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sellalor.common.NativeCall;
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

public class GetPswdActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Codes carried in msg.what. A new Message starts with what 0, so a result other than ok or
	 * err is handled as MSG_TYPE_SEND_SMS_ERR.
	 */
	private static final int MSG_TYPE_SEND_SMS_OK=1;
    private static final int MSG_TYPE_SEND_SMS_ERR=0;
    private static final int MSG_TYPE_NETWORK_ERR=404;
	private static final int MSG_TYPE_NETWORK_TIMEOUT = 10;

	private Button button_getPswd;
	private Button button_BacktoLogin;
	private EditText edt_PhoneNum;
	private Handler handler;
	private ProgressDialog progressDialog = null;
	private boolean destroyed = false; // 界面已销毁
	/**
	 * The server's reply text, which the handler shows for both the ok and the err results.
	 */
	private String replysString="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpswd);
		
		edt_PhoneNum = (EditText)findViewById(R.id.editText_getpswd_username);
		
		button_BacktoLogin = (Button)findViewById(R.id.button_backto_login);
		button_BacktoLogin.setOnClickListener(this);
		
		button_getPswd = (Button)findViewById(R.id.button_getpswd_start);
		button_getPswd.setOnClickListener(this);
		
		// Created on the main thread, so its handleMessage runs on the UI thread.
		handler = new LoginActivityHandler();
	}
	
	public void startNetworkGetPswdThreed()
	{
		if (NetworkCheck.getAPNType(this)>0)
		{
			progressDialog = ProgressDialog.show(
					GetPswdActivity.this, "", "正在联网验证信息,请稍候...");
			xianchengchiguanli.execute(new HttpLoginVerify());
		}else
		{
			DialogUtil.DialogInfoShow(GetPswdActivity.this,"没有检测到网络");
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v==button_getPswd)
		{
			// Only emptiness after trimming is checked; the number's format is left to the server.
			if(!edt_PhoneNum.getText().toString().trim().equals(""))
			{
				startNetworkGetPswdThreed();
			}else
			{
				DialogUtil.DialogInfoShow(GetPswdActivity.this,"请输入正确手机号");
				edt_PhoneNum.requestFocus();
			}
		}else if(v==button_BacktoLogin)
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private class HttpLoginVerify implements Runnable{
		@Override
		public void run() {
			HttpPost();
		}

		public synchronized void HttpPost() {
			Message msg = new Message();
			try {
				String host = GetPswdActivity.this.getText(R.string.app_network_server_port).toString().trim();
			
				String requestPathString = host+NativeCall.getHttpfullPath()+"RetrievePSWD.jsp";
				
				HttpPost httpPost = new HttpPost(requestPathString);
	
				// 构造发送的json对象
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", "getpswd");
				// The number is read from the field when the task runs on the worker thread, not
				// when the button was pressed.
				jsonObject.put("zhanghao", edt_PhoneNum.getText().toString().trim());
				jsonObject.put("banbenhao", String.valueOf(SystemInfoParams.getAppVersionCode(GetPswdActivity.this)));
				
				StringEntity se = new StringEntity(jsonObject.toString());
				httpPost.setEntity(se);
	
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				// Only the connection timeout of 30000 ms is set; any exception below ends in the
				// catch.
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
					// A missing result or replystr key throws and is reported with the timeout
					// code.
					replysString = resultJsonObject.getString("replystr").trim();
					if (result.equals("ok"))
					{
						msg.what=MSG_TYPE_SEND_SMS_OK;
					}else if (result.equals("err"))
					{
						msg.what=MSG_TYPE_SEND_SMS_ERR;
					}
				}
			} catch (Exception e) {
				// Every exception, not only a timeout, is reported with this code.
				msg.what=MSG_TYPE_NETWORK_TIMEOUT;
			}
			//将msg对象传递给handler进行处理
			handler.sendMessage(msg);
		}
	}
	@SuppressLint("HandlerLeak")
	private class LoginActivityHandler extends Handler {
		public void handleMessage(Message message) {
			if (destroyed) { // 窗口已随界面销毁，不再关闭或弹出对话框
				return;
			}

			switch (message.what) {
			case MSG_TYPE_SEND_SMS_OK: // 找回成功，返回登录
				progressDialog.dismiss();
				// Shows the server's reply text, then opens LoginActivity and closes this screen.
				DialogUtil.DialogInfoShow(GetPswdActivity.this,replysString);
				Intent intent = new Intent(GetPswdActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case MSG_TYPE_SEND_SMS_ERR: // 发送失败
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetPswdActivity.this,replysString);
				break;
			case MSG_TYPE_NETWORK_ERR:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetPswdActivity.this,"网络连接错误");
				break;
			case MSG_TYPE_NETWORK_TIMEOUT: // 超时
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(GetPswdActivity.this,"连接网络超时，请确定网络可用后重试");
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
		// Null if no request was started, for example when the input was empty or no network was
		// found.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
