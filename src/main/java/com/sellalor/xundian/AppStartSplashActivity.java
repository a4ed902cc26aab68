/*
 * Shows a splash layout, then 100 ms later decides where the user goes. It goes to LoginActivity
 * on first start, when the stored KeyAutoLogin value is "0", or when no network is found.
 * Otherwise it shows a progress dialog and hands an HttpLinkExe login request to
 * xianchengchiguanli. The FragmentHandler and ProgressDialog are created and stored on
 * MyApplication before the delayed step runs. Nothing in this activity dismisses that dialog or
 * finishes the splash on the auto-login path.
 */
package com.sellalor.xundian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.bean.FragmentHandler;
import com.sellalor.xundian.bean.HttpLinkExe;

import org.json.JSONObject;

public class AppStartSplashActivity extends Activity {

	/**
	 * Delay in milliseconds given to postDelayed; the routing below runs this long after onCreate.
	 */
	private final int SPLASH_DISPLAY_WAITING = 100;
	private MyApplication myApp = null;
	private FragmentHandler handler = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApp = (MyApplication) getApplication();
		// Handler and dialog are registered with MyApplication before any routing, and the dialog
		// shown later is this same instance.
		handler = new FragmentHandler(this);
		myApp.setHandler(handler);
		progressDialog=new ProgressDialog(this);
		myApp.setProgressDialog(progressDialog);
		
		
		// 设置layout
		setContentView(R.layout.activity_appstartsplash);
		
		// 设定延迟时间
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A missing key reads as true, so a fresh install always takes the login route.
				boolean IfFirstStart=SharePreferenceXml.getLocalDBParamById(AppStartSplashActivity.this, "IfFirstStart", true);
				if (IfFirstStart){
					//第一次执行程序
					Intent intent = new Intent(AppStartSplashActivity.this,LoginActivity.class);
					AppStartSplashActivity.this.startActivity(intent);
					AppStartSplashActivity.this.finish();
				}else {
					
					//从程序退出执行
					
					String ifSavePwd=SharePreferenceXml.getLocalDBParamById(AppStartSplashActivity.this, SharePreferenceXml.KeyAutoLogin);
					// Only the exact string "0" disables auto-login; any other stored value falls
					// through to the network check.
					if (ifSavePwd.equals("0")){
						Intent intent = new Intent(AppStartSplashActivity.this,LoginActivity.class);
						AppStartSplashActivity.this.startActivity(intent);
						AppStartSplashActivity.this.finish();
					}else {
						
						//判断当前网络类型并反馈
					    int apnType = NetworkCheck.getAPNType(AppStartSplashActivity.this);
					    // A positive APN type counts as connected; zero or below takes the
					    // toast-and-login branch.
					    if(apnType > 0){
					    	progressDialog.setTitle("");
							progressDialog.setMessage("自动登录检测,请稍候...");
							progressDialog.show();
					    	
					    	try
							{
								String NetPageNameString = "LoginCheck.jsp";// 定义服务器端页面名称
								JSONObject jsonObject = new JSONObject();// 定义JSON对象
								jsonObject.put("action", "login");// 定义一个Key/Value对
								// Stored values are trimmed before being sent, so stray spaces
								// saved with them do not reach the server.
								jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBParamById(AppStartSplashActivity.this, SharePreferenceXml.KeyBenJiHaoMa).trim());
								jsonObject.put("mima", SharePreferenceXml.getLocalDBParamById(AppStartSplashActivity.this, SharePreferenceXml.KeyDengLuMiMa).trim());
								// The version code is sent as a string, for example 12 becomes
								// "12".
								jsonObject.put("banbenhao", String.valueOf(SystemInfoParams.getAppVersionCode(AppStartSplashActivity.this)));
								// 利用线程来处理传递参数给服务器端，并接收服务器端返回的JSON对象
								xianchengchiguanli.execute(new HttpLinkExe(AppStartSplashActivity.this, NetPageNameString, jsonObject));
							}
							catch (Exception e)
							{
							}
					    }else {
					    	// Finishing after startActivity removes the splash from the back
					    	// stack, so Back from login does not return here.
					    	Toast.makeText(AppStartSplashActivity.this, "没有检测到网络，不能自动登录", Toast.LENGTH_LONG).show();
					    	Intent intent = new Intent(AppStartSplashActivity.this,LoginActivity.class);
							AppStartSplashActivity.this.startActivity(intent);
							AppStartSplashActivity.this.finish();
						}
					}
				}
			}
		}, SPLASH_DISPLAY_WAITING);
	}
	
}
