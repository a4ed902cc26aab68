/*
 * Runs the sign-up screen: it checks the input fields, then posts JSON on a pool thread to request
 * a verification code or to register. Each worker stores the server's reply text in replysString
 * and sends a message code to a Handler on the UI thread, which dismisses the shared progress
 * dialog and shows the result. A successful code request starts a Timer countdown on the code
 * button, and when it ends the next request uses voice mode. A successful registration saves the
 * login details and opens the main screen.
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
import android.widget.Toast;

import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogCallBackRegBackToLogin;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener {

	EditText edt_PhoneNum,edt_VerCode,edt_Pswd,edt_Pswd2;
	Button button_Reg,button_BacktoLogin,button_GetVerCode;
	/**
	 * Message codes read by RegActivityHandler; a fresh Message has what 0, so it falls into the
	 * MSG_TYPE_REG_ERR branch unless a worker sets another code.
	 */
	private static final int MSG_TYPE_NETWORK_ERR = 404;
	private static final int MSG_TYPE_NETWORK_TIMEOUT = 10;
	private static final int MSG_TYPE_REG_OK = 1;
	private static final int MSG_TYPE_REG_ERR = 0;
	private static final int MSG_TYPE_GetSMS_OK = 100;
	private static final int MSG_TYPE_GetSMS_ERR = 105;
	private static final int MSG_TIMER_CANCEL = 60;
	
	private Handler handler;
	/**
	 * Request mode sent by HttpGetVerCode: it starts as SMS and is switched to the voice values
	 * when a countdown ends, so the worker reads whichever pair is current when it runs.
	 */
	private String jsonAction = "smsvercode",jsonFangshi="10";	
	/**
	 * Created and started only after a successful code request; onDestroy cancels it if it exists.
	 */
	Timer timer=null;
	volatile int t_seconds=0; // 计时线程递减，主线程读取
    TimerTask task=null;  
	
	private ProgressDialog progressDialog = null;
	private boolean destroyed = false; // 界面已销毁
	/**
	 * Set by a worker thread just before it sends its message, then shown by the handler as the
	 * server's reply text.
	 */
	private String replysString="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		edt_PhoneNum=(EditText)findViewById(R.id.editText_reg_username);
		edt_VerCode=(EditText)findViewById(R.id.editText_reg_vercode);
		edt_Pswd=(EditText)findViewById(R.id.editText_reg_pswd);
		edt_Pswd2=(EditText)findViewById(R.id.editText_reg_pswd2);
		//短信验证码
		button_GetVerCode=(Button)findViewById(R.id.button_get_vercode);
		button_GetVerCode.setText("短信验证码");
		button_GetVerCode.setOnClickListener(this); 
		button_BacktoLogin=(Button)findViewById(R.id.regbutton_backto_login);
		button_BacktoLogin.setOnClickListener(this);
		
		button_Reg=(Button)findViewById(R.id.button_reg_start);
		button_Reg.setOnClickListener(this);
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views
		// even though workers post to it.
		handler = new RegActivityHandler();
	}
	
	
	/**
	 * A positive network type is treated as connected; otherwise a dialog is shown and no request
	 * or progress dialog is started.
	 */
	public void startNetworkRegThreed() {
		int nwInfo=NetworkCheck.getAPNType(RegActivity.this);
		if (nwInfo > 0) {
			
			// Kept in a field because the handler and onDestroy dismiss it later.
			progressDialog = ProgressDialog.show(RegActivity.this, "",
					"正在联网注册,请稍候...");

			xianchengchiguanli.execute(new HttpRegVerify());
		} else {
			DialogUtil.DialogInfoShow(this, "没有检测到网络");
		}
	}
	
	public void startNetworkGetVerCodeThreed() {
		int nwInfo=NetworkCheck.getAPNType(RegActivity.this);
		if (nwInfo > 0) {
			
			progressDialog = ProgressDialog.show(RegActivity.this, "",
					"正在获取验证码...");

			xianchengchiguanli.execute(new HttpGetVerCode());
		} else {
			DialogUtil.DialogInfoShow(this, "没有检测到网络");
		}
	}

	@Override
	public void onClick(View view) {
		// Fields are checked in order and only the first failing check is reported; registration
		// requires a non-empty phone but does not check its length.
		if (view == button_Reg) {
			if(edt_PhoneNum.getText().toString().trim().equals("")){
				DialogUtil.DialogInfoShow(this, "请输入正确手机号");
				edt_PhoneNum.requestFocus(); 
			}else if(edt_VerCode.getText().toString().trim().equals("")){
					Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT)
					.show();
					 edt_VerCode.requestFocus();
			}else if(edt_Pswd.getText().toString().trim().equals("")){
						DialogUtil.DialogInfoShow(this, "请输入正确的密码");
						edt_Pswd.setText("");
						edt_Pswd2.setText("");
						edt_Pswd.requestFocus();
			}
			else if(edt_Pswd.getText().toString().trim().equals(edt_Pswd2.getText().toString().trim()) == false) {
				DialogUtil.DialogInfoShow(this, "两次输入密码不一致");
				edt_Pswd.setText("");
				edt_Pswd2.setText("");
				edt_Pswd.requestFocus();
			}
			else{
				startNetworkRegThreed();
			}
			
		} else if (view == button_BacktoLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();  //系统当前的Activity执行关闭命令
		}else if (view== button_GetVerCode) {
			//获取验证码
			if(edt_PhoneNum.getText().toString().trim().equals("") || 
					edt_PhoneNum.getText().toString().trim().length() != 11) {
				Toast.makeText(RegActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT)
				.show();
				edt_PhoneNum.requestFocus();
			}
			else {
			   startNetworkGetVerCodeThreed();	
			}
			
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private class RegActivityHandler extends Handler {
		public void handleMessage(Message msg) {
			if (destroyed) { // 窗口已随界面销毁，不再关闭或弹出对话框
				return;
			}
			switch (msg.what) {
			case MSG_TYPE_NETWORK_TIMEOUT:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RegActivity.this,
						"连接网络超时，请确定网络可用后重试");
				break;
			case MSG_TYPE_NETWORK_ERR:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RegActivity.this,
						"网络连接错误");
				break;

			// The dialog callback runs only when the user confirms the success dialog; it saves
			// the balance text, phone, password and auto-login flag before opening MainActivity.
			case MSG_TYPE_REG_OK:
				progressDialog.dismiss();
				DialogCallBackRegBackToLogin dialogCallBackRegBackToLogin=new DialogCallBackRegBackToLogin() { 
					public void dialogCallBackDo() { 
						Intent intent = new Intent(RegActivity.this, MainActivity.class);
						SharePreferenceXml.setLocalDBParamById(RegActivity.this,
								"myBalance", "余额:点击");
						SharePreferenceXml.setLocalDBofPhonNo(RegActivity.this,
								edt_PhoneNum.getText().toString().trim());
						SharePreferenceXml.setLocalDBParamById(RegActivity.this,
								SharePreferenceXml.KeyDengLuMiMa + "",
								edt_Pswd.getText().toString().trim());
						SharePreferenceXml.setLocalDBParamById(RegActivity.this,
								SharePreferenceXml.KeyAutoLogin + "",
								"1");
						startActivity(intent);
						finish();
					}
				}; 
				DialogUtil dUtil=new DialogUtil(RegActivity.this, dialogCallBackRegBackToLogin);
				dUtil.DialogInfoShowRegSuccess(replysString) ;
				break;
			case MSG_TYPE_REG_ERR:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RegActivity.this,
						replysString);
				break;
			case MSG_TYPE_GetSMS_OK:
				progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RegActivity.this,
						replysString);
				button_GetVerCode.setEnabled(false);
		    	// The task posts MSG_TIMER_CANCEL and then lowers t_seconds, first with no delay
		    	// and then every 1000 ms; starting at 60, the button counts down until a handled
		    	// message reads a value below zero.
		    	t_seconds=60; //倒计时（单位秒）设置
		    	timer =new Timer(); //new一个Timer对象
		        task =new TimerTask(){  
		            public void run() {   //当Timer对象执行schedule方法被启动后run方法开始执行
		            	Message message =new Message();  
		            	message.what = MSG_TIMER_CANCEL;  
		                handler.sendMessage(message);  
		                t_seconds--;   //秒--
		            }   
		        };
		        timer.schedule(task, 0, 1000);//启动timer 每隔一秒执行一次 
				break;
			case MSG_TYPE_GetSMS_ERR:
				progressDialog.dismiss();
				
				DialogUtil.DialogInfoShow(RegActivity.this,
						replysString);
				break; 
			case MSG_TIMER_CANCEL:  
                    // After about 61 ticks t_seconds reaches -1, so both the task and the timer
                    // are cancelled and the button is enabled again.
                    if(t_seconds<0){  
                    	task.cancel();   //任务中止  
                        timer.cancel();  //任务中止
                        button_GetVerCode.setEnabled(true); //按钮设置为可用
                        //倒计时结束后改用语音验证码
                        button_GetVerCode.setText("语音验证码");
                        // Later code requests send these values instead of the SMS pair, and they
                        // stay set for the rest of this screen's life.
                        jsonAction = "sdvercode";
                        jsonFangshi="19";
                    }else{  
                    	button_GetVerCode.setText(t_seconds+"秒");//更新按钮上的文字  
                }  
				break;
			// Any unlisted code only dismisses the progress dialog.
			default:
				progressDialog.dismiss();  //关闭网络状态的对话框
			}
		}
	}
	
	private class HttpGetVerCode implements Runnable {
		/**
		 * Builds the URL from the server string resource, the native path and the page name, then
		 * posts action, phone, mode and app version as a JSON body.
		 */
		public synchronized void HttpPost() {

			Message msg = new Message();
			try {

				String path = getText(R.string.app_network_server_port)
						.toString().trim()
						+ NativeCall.getHttpfullPath() + "GetSMSVerCode.jsp";
				HttpPost httpPost = new HttpPost(path);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", jsonAction);
				jsonObject.put("zhanghao", edt_PhoneNum.getText().toString()
						.trim());
				jsonObject.put("fangshi", jsonFangshi);
				jsonObject.put("banbenhao",
						SystemInfoParams.getAppVersionCode(RegActivity.this) + "");

				StringEntity entity = new StringEntity(jsonObject.toString());
				httpPost.setEntity(entity);

				HttpParams params = new BasicHttpParams();
				// Only the connection phase is limited to 30 seconds here.
				HttpConnectionParams.setConnectionTimeout(params, 30000);

				httpPost.setParams(params);
				HttpResponse response = HttpClientUtil.getHttpClient().execute(
						httpPost);
				// A non-200 status aborts the request and reports a network error without reading
				// the body.
				if (response.getStatusLine().getStatusCode() != 200) {
					httpPost.abort();
					msg.what = MSG_TYPE_NETWORK_ERR;
				} else {
					String retu = EntityUtils.toString(response.getEntity())
							.trim();
					// 取出回应字符串

					JSONObject jsonObject2 = new JSONObject(retu);

					retu = jsonObject2.getString("result").trim(); // 返回结果

					replysString = jsonObject2.getString("replystr").trim();
					// A result other than these two leaves what at 0, so the handler shows
					// replysString as a registration error even for a code request.
					if (retu.equals("oksmsvercode")) {
						msg.what = MSG_TYPE_GetSMS_OK;

					} else if (retu.equals("errsmsvercode")) {
						msg.what =MSG_TYPE_GetSMS_ERR;
					} 
				}
			} catch (Exception e) {
				// Any failure lands here, including a malformed body or a missing "result" or
				// "replystr" key, and is reported as a timeout.
				msg.what = MSG_TYPE_NETWORK_TIMEOUT;
			}
			handler.sendMessage(msg); // 发送消息
		}

		public void run() {
			HttpPost();
		}
	}
	
	private class HttpRegVerify implements Runnable {
		/**
		 * Same flow as the code request, but it also sends the verification code and password and
		 * posts to the registration page.
		 */
		public synchronized void HttpPost() {

			Message msg = new Message();
			try {

				String path = getText(R.string.app_network_server_port)
						.toString().trim()
						+ NativeCall.getHttpfullPath() + "Register.jsp";
				HttpPost httpPost = new HttpPost(path);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("action", "reg");
				jsonObject.put("yanzhengma", edt_VerCode.getText().toString()
						.trim());
				jsonObject.put("zhanghao", edt_PhoneNum.getText().toString()
						.trim());
				jsonObject.put("mima", edt_Pswd.getText().toString()
						.trim());
				jsonObject.put("banbenhao",
						SystemInfoParams.getAppVersionCode(RegActivity.this) + "");

				StringEntity entity = new StringEntity(jsonObject.toString());
				httpPost.setEntity(entity);

				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);

				httpPost.setParams(params);
				HttpResponse response = HttpClientUtil.getHttpClient().execute(
						httpPost);
				if (response.getStatusLine().getStatusCode() != 200) {
					httpPost.abort();
					msg.what = MSG_TYPE_NETWORK_ERR;
				} else {
					String retu = EntityUtils.toString(response.getEntity())
							.trim();
					// 取出回应字符串

					JSONObject jsonObject2 = new JSONObject(retu);

					retu = jsonObject2.getString("result").trim(); // 返回结果

					replysString = jsonObject2.getString("replystr").trim();
					// Unmatched results again leave what at 0, which is shown as a registration
					// error.
					if (retu.equals("ok")) {
						msg.what = MSG_TYPE_REG_OK;

					} else if (retu.equals("err")) {
						msg.what = MSG_TYPE_REG_ERR;
					} 
				}
			} catch (Exception e) {
				msg.what = MSG_TYPE_NETWORK_TIMEOUT;
			}
			handler.sendMessage(msg); // 发送消息
		}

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
		// 验证码倒计时随界面结束
		if (timer != null) {
			// Cancelling the timer stops further ticks; no task runs after this, so the handler
			// gets no new countdown messages.
			timer.cancel();
		}
		super.onDestroy();
	}
}
