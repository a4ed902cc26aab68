/*
 * Sends one JSON POST to the server and reports the outcome to the application's FragmentHandler
 * as a Message. The URL is built from a string resource, a native path and the page name, and two
 * fields are added to the caller's JSON before sending. The reply's "result" value is mapped to a
 * message code, while "replystr" and, for a successful login, the news update time travel in the
 * message bundle. A non-200 status maps to the network error code, and any exception maps to the
 * timeout code.
 */
package com.sellalor.xundian.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.xundian.MyApplication;
import com.sellalor.xundian.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * 通用网络连接线程
 */
public class HttpLinkExe implements Runnable {
	private MyApplication myApp = null; // 用一个实例的协调中心，保证子线程的handler和主线程handler的一致性
	/**
	 * Read from the application once, in the constructor; results go to the handler held at that
	 * time.
	 */
	private FragmentHandler handler; // handler，这是两个线程之间保证交互一致的变量
	private String NetPageNameString = ""; // 本次交互的页面名称
	private JSONObject jsonObject; // 发送的参数
	private String replyString = ""; // 返回的参数
	private String newsLastUpdateTime = ""; // 通知最后更新时间

	/**
	 * These codes must match the same-named values in FragmentHandler, which switches on them.
	 */
	private static final int MSG_TYPE_VERIFY_ERR = 9000; // 验证消息
	private static final int MSG_TYPE_VERIFY_OK = 9001; // 验证消息
	public final int MSG_TYPE_NETWORK_ERR = 500; // 网络异常
	public final int MSG_TYPE_NETWORK_TIMEOUT = 10; // 网络超时
	public final int MSG_REFRESH_BALANCE_SUCCESS = 100; // 刷新或者首次已经获取余额成功
	public final int MSG_REFRESH_BALANCE_ERR = 110; // 余额刷新失败
	public final int MSG_CALL_ERR = 0; // 发起回拨失败
	public final int MSG_CALL_SUCCESS = 1; // 发起回拨成功
	public final int MSG_MOD_PSWD_ERR = 119; // 修改密码失败
	public final int MSG_MOD_PSWD_SUCCESS = 108; // 修改密码成功
	public final int MSG_SEND_SMS_ERR = 918; // 发送失败
	public final int MSG_SEND_SMS_SUCCESS = 919; // 发送成功
	public final int MSG_TIMER_CANCEL = 20; // 取消来电监听服务
	private Context context; // 上下文环境

	/**
	 * The context must be an Activity; the cast throws ClassCastException otherwise.
	 */
	@SuppressWarnings("static-access")
	public HttpLinkExe(Context context, String NetPageNameString,
			JSONObject jsonObject) {
		this.context = context;
		this.NetPageNameString = NetPageNameString;
		this.jsonObject = jsonObject;
		myApp = (MyApplication) ((Activity) context).getApplication();
		handler = myApp.getHandler();
	}

	/**
	 * Does blocking network I/O, so it is meant to run on a background thread through run();
	 * synchronized keeps concurrent calls on one instance from interleaving.
	 */
	public synchronized void HttpPost() {
		Message msg = new Message();
		try {
			String url = context.getText(R.string.app_network_server_port)
					.toString().trim()
					+ NativeCall.getHttpfullPath()
					+ NetPageNameString;
			// The page name is cleared after use, so a second call on the same instance posts to
			// the base path without it.
			NetPageNameString = "";

			HttpPost httpPost = new HttpPost(url);

			// These puts change the caller's JSONObject in place.
			jsonObject.put("touchuan",
					SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyTouChuanHaoMa)); // 触传参数
			jsonObject.put("banbenhao",
					SystemInfoParams.getAppVersionCode(context));
			StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");

			httpPost.setEntity(se);

			// 设置连接超时
			HttpParams params = new BasicHttpParams();
			// Caps the connection attempt at 10000 ms; when it runs out, the exception reaches the
			// catch and is reported as a timeout.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			httpPost.setParams(params);

			HttpResponse response = HttpClientUtil.getHttpClient().execute(
					httpPost); // 通过HttpClientUtil获取的HttpClient执行请求

			// 若状态码为200 ok
			if (response.getStatusLine().getStatusCode() == 200) {
				// 取出回应字串
				String entityString = EntityUtils
						.toString(response.getEntity()).trim();

				// 解析字符串
				JSONObject resultJsonObject = new JSONObject(entityString);
				// getString throws if a key is missing, which lands in the catch and reports a
				// timeout even though the server answered.
				String s = resultJsonObject.getString("result").trim();
				replyString = resultJsonObject.getString("replystr").trim();

				/*
				 * 根据传回来的不同对象值作出反应
				 */
				if (s.equals("okbalance")) { // 刷新或者首次已经获取余额
					msg.what = MSG_REFRESH_BALANCE_SUCCESS;
				} else if (s.equals("errbalance")) { // 获取余额失败
					msg.what = MSG_REFRESH_BALANCE_ERR;
				} else if (s.equals("okcall")) { // 发起回拨成功
					msg.what = MSG_CALL_SUCCESS;
				} else if (s.equals("errcall")) { // 发起回拨失败
					msg.what = MSG_CALL_ERR;
				} else if (s.equals("okmodpswd")) { // 修改密码成功
					msg.what = MSG_MOD_PSWD_SUCCESS;
				} else if (s.equals("errmodpswd")) { // 修改密码失败
					msg.what = MSG_MOD_PSWD_ERR;
				} else if (s.equals("oksms")) { // 发送短信成功
					msg.what = MSG_SEND_SMS_SUCCESS;
				} else if (s.equals("errsms")) { // 发送短信失败
					msg.what = MSG_SEND_SMS_ERR;
				} else if (s.equals("ok")) {
					newsLastUpdateTime = resultJsonObject
							.getString("newsLastUpdateTime").trim();
					myApp.setTongzhiIfShow(resultJsonObject.getString(
							"tongzhiIfShow").trim());
					myApp.setTongzhiContent(resultJsonObject
							.getString("tongzhiContent"));
					msg.what = MSG_TYPE_VERIFY_OK;
				} else if (s.equals("err")) {
					msg.what = MSG_TYPE_VERIFY_ERR;
				}
			} else { // 否则执行错误消息，状态错误
				httpPost.abort();
				msg.what = MSG_TYPE_NETWORK_ERR;
			}
		} catch (Exception e) {
			// Any exception, JSON parsing errors included, is reported as a timeout; replyString
			// keeps whatever was set before the failure.
			msg.what = MSG_TYPE_NETWORK_TIMEOUT;
		}

		// 将msg参数发回去handler
		Bundle data = new Bundle();
		// Both keys are always sent, as empty strings when never set.
		data.putString("replyString", replyString);
		data.putString("newsLastUpdateTime", newsLastUpdateTime);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public void run() {
		HttpPost();
	}
}
