/*
 * Submits a recharge card number and password to the server, using a value, card type and card
 * name taken from the launching intent. A click on confirm checks for a network and for two
 * non-blank fields, shows a progress dialog and runs httpRechargeCardThread on the pool. That
 * worker posts JSON, maps the reply to one message code and sends it to myHandler on the UI
 * thread. The handler closes the dialog and shows replyString or an error text. The destroyed flag
 * stops replies that arrive after the screen is gone.
 */
package com.sellalor.xundian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RechargeCardActivity extends Activity  implements View.OnClickListener {

	/**
	 * 界面图元
	 */
	private Button title_leftButton;
	private TextView titleTextview;
	private TextView infoTextView;
	private TextView valTextView;
	private Button sureButton;
	
	private EditText kahaoEditText;
	private EditText mimaEditText;
	
	private Handler handler;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Set in onDestroy and checked first in handleMessage.
	 */
	private boolean destroyed = false; // 界面已销毁
	
	private int rechargeVal = 0;
	private int rechargeTypeId = 0;
	
	/**
	 * The worker writes this before sendMessage and the handler reads it afterward, so the message
	 * queue orders the write before the read.
	 */
	private String replyString = "";
	private String titleString="";
	
	
	 /**
	  * Message codes; code 10 is sent for any exception in the request, such as a reply that is
	  * not JSON, not only for timeouts.
	  */
	 public final int MSG_TYPE_NETWORK_ERR = 500;
	 public final int MSG_TYPE_NETWORK_TIMEOUT = 10;
	 
	 public final int MSG_RECHARGE_ERR = 1000;
	 public final int MSG_RECHARGE_SUCCESS = 1001;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = RechargeCardActivity.this;
		Intent intent = this.getIntent();
		// A missing "val" extra gives 0 and a missing "cardTypeId" gives 1; both go into the
		// request as decimal strings.
		rechargeVal = intent.getIntExtra("val", 0);
		rechargeTypeId = intent.getIntExtra("cardTypeId", 1);
		
		titleString = intent.getStringExtra("cardName");
		this.setContentView(R.layout.activity_rechargecard);
		// Built on the main thread, so handleMessage runs on the UI thread even though the
		// messages come from the pool.
		handler = new myHandler();
		
		this.title_leftButton = (Button) findViewById(R.id.rechargecard_title_left_button);
		this.title_leftButton.setOnClickListener(this);
		
		this.titleTextview = (TextView) findViewById(R.id.textview_rechargecard_title);
		//显示充值卡类型名称
		this.titleTextview.setText(titleString);
		
		this.infoTextView = (TextView) findViewById(R.id.textViewInfo_rechargecard);
		this.infoTextView.setText("系统提示：\n请在上面对应的文本框中填写VOS充值卡对应的卡号和密码点击确定按钮即可。");
		
		this.valTextView = (TextView) findViewById(R.id.textViewVal_rechargecard);
		this.valTextView.setText("您将为当前账户"+SharePreferenceXml.getLocalDBofPhonNo(this)+"充值");
		
		this.sureButton = (Button) findViewById(R.id.button1_rechargeCard);
		this.sureButton.setOnClickListener(this);
		
		this.kahaoEditText = (EditText) findViewById(R.id.editText1_rechargecardNo);
		this.mimaEditText = (EditText) findViewById(R.id.editText2_rechargecardPswd);
		
	}

	@Override
	public void onClick(View view) {
		if (view == this.title_leftButton) {
			
			this.finish();
			
		} else if (view == sureButton) {
			startRechargeCardThreed();
		}
	}
	
	/**
	 * 多线程提交充值申请
	 */
	public void startRechargeCardThreed() {
		if (NetworkCheck.getAPNType(this) > 0) {
			// Trimmed input means a field of only spaces counts as empty; the card number is
			// checked first, and focus moves to the first empty field.
			if (this.kahaoEditText.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入正确的充值卡号", Toast.LENGTH_SHORT).show();
				this.kahaoEditText.requestFocus();
				return;
			} else if (this.mimaEditText.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入正确的充值卡密码", Toast.LENGTH_SHORT).show();
				this.mimaEditText.requestFocus();
				return;
			} else {
				
				// A new dialog is made for each submit, and the handler closes whichever one was
				// made last.
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("");
				progressDialog.setMessage("正在提交充值信息，请稍候…");
				progressDialog.show();
				
				xianchengchiguanli.execute(new httpRechargeCardThread());
			}	
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
			
			DialogUtil.DialogInfoShow(this, "没有检测到网络");
			
			return;
		}	
		
	}
	
	/**
	 * 提交充值卡信息线程
	 * 
	 */
	private class httpRechargeCardThread implements Runnable {

		/**
		 * The lock is on this runnable, and each submit creates a new one, so separate submits are
		 * not serialized.
		 */
		public synchronized void HttpPost() {
			String result = "";
			// what starts at 0; a 200 reply whose result is neither known string keeps 0 and
			// reaches the default branch, which only closes the dialog.
			Message msg = new Message();

			try{
				String NetPageNameString = "kq/AndroidClientRechargeCard";

				// The trimmed server base from the string resource and the path are joined with no
				// separator added.
				String url = getText(R.string.app_network_server_port).toString().trim()+ NetPageNameString;

				HttpPost httpPost = new HttpPost(url);
				
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.put("action", "mchongzhi");
				jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(RechargeCardActivity.this));
				jsonObject.put("mianzhi", rechargeVal+"");
				
				jsonObject.put("kahao", kahaoEditText.getText().toString().trim());
				jsonObject.put("mima", mimaEditText.getText().toString().trim());
				jsonObject.put("kaleixing", rechargeTypeId+"");
				 
				jsonObject.put("banbenhao", SystemInfoParams.getAppVersionCode(RechargeCardActivity.this)+"");
				jsonObject.put("havatest", "中文");
				
				// Encoded as UTF-8 so non-ASCII field values reach the server intact.
				StringEntity stringEntity = new StringEntity(jsonObject.toString(),"UTF-8");
				
				httpPost.setEntity(stringEntity);
				
				HttpParams params = new BasicHttpParams();
				// Only the connection timeout is set here, at 10000 ms, that is 10 seconds.
				HttpConnectionParams.setConnectionTimeout(params, 10000);

				httpPost.setParams(params);
				
				HttpResponse httpResponse = HttpClientUtil.getHttpClient().execute(httpPost);
				
				// Any status other than 200 aborts the request and reports a network error.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					result = EntityUtils.toString(httpResponse.getEntity()).trim();
					JSONObject resultJsonObject = new JSONObject(result);
					
					String replyResultString = resultJsonObject.getString("result").trim();
					// A missing "result" or "replystr" key throws JSONException, which the catch
					// turns into code 10.
					replyString = resultJsonObject.getString("replystr").trim();
					
					if (replyResultString.equals("okrechargecardsubmit")) {
						msg.what = MSG_RECHARGE_SUCCESS;
					} else if (replyResultString.equals("errrechargecardsubmit")) {
						msg.what = MSG_RECHARGE_ERR;
					}
				} else {
					httpPost.abort();
					msg.what = MSG_TYPE_NETWORK_ERR;
				}

			} catch (Exception e) {
				msg.what = MSG_TYPE_NETWORK_TIMEOUT;
			}
			// Exactly one message goes out per attempt, whichever path was taken.
			handler.sendMessage(msg);
		}

		@Override
		public void run() {
			HttpPost();
		}
	}
	
	
	private class myHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the handler makes no dialog calls at all.
			if (destroyed) { // 窗口已随界面销毁，不再关闭或弹出对话框
				return;
			}
			
			switch (msg.what) {
			// Every branch, the default included, closes the progress dialog before anything else
			// is shown.
			case MSG_TYPE_NETWORK_ERR:
				
				if (progressDialog != null)
					progressDialog.dismiss();
				DialogUtil.DialogInfoShow(context, "网络连接错误");
				
				break;
			case MSG_TYPE_NETWORK_TIMEOUT:
				
				if (progressDialog != null)
					progressDialog.dismiss();
				
				DialogUtil.DialogInfoShow(context, "连接网络超时，请确定网络可用后重试");
				
				break;
				
			case MSG_RECHARGE_ERR:
				if (progressDialog != null)
					progressDialog.dismiss();
				
				DialogUtil.DialogInfoShow(context, replyString);
				
				break;
				
			case MSG_RECHARGE_SUCCESS:
				
				if (progressDialog != null)
					progressDialog.dismiss();
				
				// Success and error both show the server's replystr text, through different
				// DialogUtil helpers.
				DialogUtil.DialogInfoShowExitRecharegeCardActivity(context, replyString);
				
				break;
				
			default:
				if (progressDialog != null)
					progressDialog.dismiss();
				
				break;
			}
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
