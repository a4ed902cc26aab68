/*
 * Runs on the main thread and turns result messages from the network worker into screen updates.
 * Each message.what code picks a branch that dismisses the application's shared progress dialog,
 * shows the reply text, updates balance or login views, writes preferences, or switches
 * activities. Views are looked up again for every message, and a null view marks a layout that
 * lacks it, which decides between returning to LoginActivity and showing a dialog. A successful
 * callback can also start the incoming-call service and a one-second timer whose ticks later stop
 * it through update().
 */
package com.sellalor.xundian.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.xundian.FragmentTabPg4;
import com.sellalor.xundian.LoginActivity;
import com.sellalor.xundian.MainActivity;
import com.sellalor.xundian.MyApplication;
import com.sellalor.xundian.R;
import com.sellalor.xundian.service.RecvCallService;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 接受发过来的消息，并判断消息类型做不同的处理
 */
@SuppressLint("HandlerLeak")
public class FragmentHandler extends Handler {
	public Context context;
	private MyApplication myApp = null;
	/**
	 * Taken from the application, and fetched again just before each timer is built; the timer
	 * task posts its ticks to it.
	 */
	private Handler handler; // 这两个handler完全不一样
	private ProgressDialog progressDialog; // 进度框
	/**
	 * These codes must equal the same-named constants in HttpLinkExe, which fills message.what
	 * from them; each class keeps its own copy, so a change must be made in both.
	 */
	private static final int MSG_TYPE_VERIFY_ERR = 9000;
	private static final int MSG_TYPE_VERIFY_OK = 9001;

	Timer timer = null;
	/**
	 * Reset to 0 whenever a new timer starts; update() compares it with TimeLeftSeconds.
	 */
	volatile int t_seconds = 0; // 计时线程递增，主线程读取
	TimerTask task = null;

	private final int TimeLeftSeconds = 15; // 设置来电监听服务启动的时间长度，单位为秒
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

	/**
	 * The context must be an Activity, since it is cast to reach the MyApplication instance; any
	 * other Context throws ClassCastException here.
	 */
	@SuppressWarnings("static-access")
	public FragmentHandler(Context context) {
		this.context = context;
		myApp = (MyApplication) ((Activity) context).getApplication();
		handler = myApp.getHandler();
	}

	@Override
	public void handleMessage(Message message) {
		// Each lookup runs against the current layout and returns null where that layout lacks the
		// view, so the branches below test these references to tell which screen is showing.
		Button tabpg1RefreshBalanceBtn = (Button) ((Activity) context)
				.findViewById(R.id.button_balance_reload); // 刷新余额按键
		ProgressBar tabpg1ReloadProBar = (ProgressBar) ((Activity) context)
				.findViewById(R.id.progressbar_balance_reload); // 刷新余额控件圆形进度条
		EditText edt_LoginUserName = (EditText) ((Activity) context)
				.findViewById(R.id.editText_login_username); // 登录用户名控件
		EditText edt_LoginUserPswd = (EditText) ((Activity) context)
				.findViewById(R.id.editText_login_pswd); // 登录密码控件
		CheckBox checkBox_IfAutoLoginBox = (CheckBox) ((Activity) context)
				.findViewById(R.id.checkBox_ifautologin); // 自动登录选择框
		TextView textView_AutoLoginTag = (TextView) ((Activity) context)
				.findViewById(R.id.textView_AutoLoginTag); // 自动登录提示

		Bundle b = message.getData();
		String replyString = b.getString("replyString");
		// The dialog is read from the application on every message and may be null, so each branch
		// checks it before dismissing.
		progressDialog = myApp.getProgressDialog();

		switch (message.what) {
		case MSG_TYPE_NETWORK_ERR: // 网络异常
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// When the layout has the auto-login tag view, the error is shown as a toast and this
			// activity is replaced by LoginActivity; otherwise only a dialog is shown.
			if (textView_AutoLoginTag != null) {
				Toast.makeText(context, "网络连接错误", Toast.LENGTH_LONG).show();
				Intent intent1 = new Intent(context, LoginActivity.class);
				context.startActivity(intent1);
				((Activity) context).finish();
			} else {
				DialogUtil.DialogInfoShow(context, "网络连接错误");
			}
			if (tabpg1RefreshBalanceBtn != null) { // 余额刷新失败时恢复刷新按键
				tabpg1RefreshBalanceBtn.setVisibility(View.VISIBLE);
				tabpg1ReloadProBar.setVisibility(View.GONE);
			}
			break;

		case MSG_REFRESH_BALANCE_SUCCESS: // 刷新或者首次已经获取余额成功
			// Both yen sign variants are stripped, so a reply of "￥12.50" is shown and stored as
			// "余额:12.50 ".
			tabpg1RefreshBalanceBtn.setText("余额:"
					+ replyString.replaceAll("￥", "").replaceAll("¥", "") + " ");

			SharePreferenceXml.setLocalDBParamById(
					context,
					"myBalance",
					"余额:" + replyString.replaceAll("￥", "").replaceAll("¥", "")
							+ " ");

			tabpg1RefreshBalanceBtn.setVisibility(View.VISIBLE); // 显示余额刷新按键
			tabpg1ReloadProBar.setVisibility(View.GONE); // 停止余额控件圆形进度条
			break;
		case MSG_REFRESH_BALANCE_ERR: // 余额刷新失败
			// On failure the reply text itself replaces the button label.
			tabpg1RefreshBalanceBtn.setText(replyString);
			tabpg1RefreshBalanceBtn.setVisibility(View.VISIBLE); // 显示余额刷新按键
			tabpg1ReloadProBar.setVisibility(View.GONE); // 停止余额控件圆形进度条
			break;
		case MSG_CALL_ERR: // 发起回拨失败
			if (progressDialog != null) { // 取消进度条
				progressDialog.dismiss();
			}
			DialogUtil.DialogInfoShow(context, replyString);
			break;
		case MSG_TYPE_NETWORK_TIMEOUT: // 网络超时
			if (progressDialog != null) { // 取消进度条
				progressDialog.dismiss();
			}
			if (textView_AutoLoginTag != null) { // 显示提示框
				Toast.makeText(context, "连接网络超时，请确定网络可用后重试", Toast.LENGTH_LONG)
						.show();
				Intent intent1 = new Intent(context, LoginActivity.class);
				context.startActivity(intent1);
				((Activity) context).finish();
			} else {
				DialogUtil.DialogInfoShow(context, "连接网络超时，请确定网络可用后重试");
			}
			if (tabpg1RefreshBalanceBtn != null) { // 余额刷新失败时恢复刷新按键
				tabpg1RefreshBalanceBtn.setVisibility(View.VISIBLE);
				tabpg1ReloadProBar.setVisibility(View.GONE);
			}

			break;

		case MSG_MOD_PSWD_ERR: // 修改密码失败
			if (progressDialog != null) { // 取消进度条
				progressDialog.dismiss();
			}
			// The pending password in FragmentTabPg4.tmpPswdString is reset to the stored one, so
			// after a rejected change the two agree again.
			FragmentTabPg4.tmpPswdString = SharePreferenceXml
					.getLocalDBParamById(context, SharePreferenceXml.KeyDengLuMiMa);
			DialogUtil.showToast(context, replyString);
			break;

		case MSG_MOD_PSWD_SUCCESS: // 修改密码成功
			// The pending password is written to preferences only after the server confirms it, so
			// a rejected password is never saved.
			SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyDengLuMiMa + "",
					FragmentTabPg4.tmpPswdString);
			if (progressDialog != null) { // 取消进度条
				progressDialog.dismiss();
			}
			DialogUtil.showToast(context, replyString);
			break;

		case MSG_CALL_SUCCESS: // 发起回拨成功

			if (progressDialog != null) { // 取消进度条
				progressDialog.dismiss();
			}
			DialogUtil.showToast(context, replyString);

			if (SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyZiDongJieTing).trim()
					.equals("1")) { // 成功发起回拨时，判断是否设置来电回拨，如果是1，要开启来电监听服务，并开启定时服务停止来电监听服务
				boolean flag = SystemInfoParams.ifServiceIsStart(context,
						"com.sellalor.xundian.service.RecvCallService");
				if (!flag) { // 当来电监听服务已经关闭时，开启来电监听服务
					System.out.println("-->开启监听来电服务");
					context.startService(new Intent(context,
							RecvCallService.class));
				} else { // 否则直接提示
					System.out.println("-->已经开启监听来电服务");
				}

				/*
				 * 经过上面部分，无论以前是否开启了来电监听服务，都将重新过TimeLeftSeconds秒后停止来电监听服务，通过定时实现
				 */
				if (timer != null) { // 上一次回拨的计时器停掉，只留一个计时
					timer.cancel();
				}
				// Counting restarts from zero on every successful call, so the listening window is
				// measured from the latest call.
				t_seconds = 0;
				timer = new Timer();
				// The task runs on the Timer's own thread and does not touch views; it only posts
				// a tick and increments the volatile counter.
				handler = myApp.getHandler();
				task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = MSG_TIMER_CANCEL;
						handler.sendMessage(message);
						t_seconds++;
					}
				};
				// The first tick fires at once and then every 1000 ms. The tick at k seconds is
				// posted before t_seconds becomes k+1, so the message from the 14 s tick may
				// already see 15 and stop the service about 14 to 15 seconds after the call.
				timer.schedule(task, 0, 1 * 1000);
			}
			break;

		case MSG_SEND_SMS_ERR: // 发送短信失败
			if (progressDialog != null) { // 取消进度条
				progressDialog.dismiss();
			}
			DialogUtil.DialogInfoShow(context, replyString);
			break;

		case MSG_SEND_SMS_SUCCESS: // 发送短信成功
			if (progressDialog != null) { // 取消进度条
				progressDialog.dismiss();
			}
			DialogUtil.DialogInfoShow(context, replyString);
			break;

		case MSG_TYPE_VERIFY_ERR: // 用户账号密码验证失败。
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A non-null checkbox is taken to mean the login form is shown, and there the password
			// field is cleared and refocused; the tag branch below is tested separately, so both
			// can run for one message.
			if (checkBox_IfAutoLoginBox != null) {
				DialogUtil.DialogInfoShow(context, replyString);
				edt_LoginUserPswd.setText("");
				edt_LoginUserPswd.requestFocus();
			}
			if (textView_AutoLoginTag != null) {
				Toast.makeText(context, replyString, Toast.LENGTH_LONG).show();
				Intent intent1 = new Intent(context, LoginActivity.class);
				context.startActivity(intent1);
				((Activity) context).finish();
			}
			break;

		case MSG_TYPE_VERIFY_OK: // 用户账号密码验证成功。

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The update time comes in the bundle, filled by HttpLinkExe from an "ok" reply, and
			// is stored on the application before the activity switch.
			String newsLastUpdateTime = b.getString("newsLastUpdateTime");
			myApp.setNewsUpdateTime(newsLastUpdateTime);

			SharePreferenceXml.setLocalDBParamById(
					context,
					"myBalance",
					"余额:" + replyString.replaceAll("￥", "").replaceAll("¥", "")
							+ " ");

			// Credentials are read from the form fields and saved only when the login form is
			// present; the auto-login flag is stored as the string "1" or "0".
			if (checkBox_IfAutoLoginBox != null) {
				SharePreferenceXml.setLocalDBofPhonNo(context, edt_LoginUserName
						.getText().toString().trim());
				SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyDengLuMiMa + "",
						edt_LoginUserPswd.getText().toString().trim());

				if (checkBox_IfAutoLoginBox.isChecked()) {
					SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyAutoLogin + "", "1");
				} else {
					SharePreferenceXml.setLocalDBParamById(context, SharePreferenceXml.KeyAutoLogin + "", "0");
				}
			}

			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			((Activity) context).finish(); // 该句一定要，否则退出直接掉到桌面，否则还可以退回登录页面
			break;
		case MSG_TIMER_CANCEL: // 取消来电监听服务
			// Ticks arrive about once a second while a timer runs; update() decides whether the
			// window has ended.
			update();
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the incoming-call service and cancels the task and timer once t_seconds reaches
	 * TimeLeftSeconds. It runs only for MSG_TIMER_CANCEL ticks, and the count can reach 15 only
	 * after a timer has run, so task and timer are set by then. Ticks still queued when the timer
	 * stops pass the check again and repeat the stop; Timer.cancel has no effect on later calls.
	 */
	void update() {
		if (t_seconds >= TimeLeftSeconds) { // 消息处理晚了计数可能已越过
			System.out.println("取消来电监听服务");
			context.stopService(new Intent(context, RecvCallService.class));
			task.cancel();
			timer.cancel();
		}
	}
}
