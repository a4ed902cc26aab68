/*
 * Calls the number passed in the "haoma" extra, using the method chosen by the stored
 * KeyHuJiaoFangShi value. With "0" it posts a call request to ClientCall.jsp on a
 * xianchengchiguanli thread, with "1" it dials directly with ACTION_CALL and exits the process,
 * and with "3" it asks the user to choose. The request thread reports back to
 * CallMethodActivityHandler with a message code. On MSG_CALL_SUCCESS with KeyZiDongJieTing set to
 * "1", the handler registers a call-state listener and a one-second timer. A ringing call is then
 * answered through reflection on ITelephony or through simulated headset broadcasts; otherwise the
 * timer path exits the process after TimeLeftSeconds ticks.
 */
package com.sellalor.xundian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.sellalor.common.InsertCallLog;
import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogCallBack;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;

import java.lang.reflect.Method;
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

//创建一个“语音回呼”Activity子类
public class CallMethodActivity extends Activity
{
	/**
	 * Dashes and spaces are stripped in onCreate; it is set to "" just before the direct-dial path
	 * exits.
	 */
	private String haomaString;
	/**
	 * HttpPost reads it once to build the URL and then sets it to an empty string.
	 */
	private String NetPageNameString;
	/**
	 * Request body built in onCreate; HttpPost adds "touchuan" and "banbenhao" to this same object
	 * just before sending.
	 */
	private JSONObject jsonObject;
	/**
	 * Written by the worker thread before it sends its message, then shown by the handler for
	 * MSG_CALL_ERR and MSG_CALL_SUCCESS.
	 */
	public String replyString;
	/**
	 * Created only when a network request starts; every handler case except MSG_TIMER_CANCEL
	 * dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Assigned only in the MSG_CALL_SUCCESS branch, so autoAnswerCall and update rely on that
	 * branch having run first.
	 */
	private TelephonyManager teleManager;
	
	callInPhoneStateListener callInListener = new callInPhoneStateListener();//第一次接受来电时监听状态
	//计数器变量
	Timer timer=null;
	volatile int t_seconds=0; // 计时线程递增，主线程读取
	TimerTask task=null;
	/**
	 * Public so the TimerTask and HttpLinkExe, both running off the main thread, can post to it.
	 */
	public Handler handler;
	//TextViews
	private TextView daojishiTextView;
	//对话框标题
	private String dialogTitleString;
	//联系人名
	private String contactNameString="";
	//变量定义
	public final int MSG_TYPE_NETWORK_ERR = 500;
	public final int MSG_TYPE_NETWORK_TIMEOUT = 10;
	/**
	 * Zero is also Message.what's default, so a reply whose result is neither "okcall" nor
	 * "errcall" is handled as a call error.
	 */
	public final int MSG_CALL_ERR = 0;
	public final int MSG_CALL_SUCCESS = 1;
	/**
	 * Sent once per timer tick to drive the countdown text and the expiry check.
	 */
	public final int MSG_TIMER_CANCEL = 20;
	private final int TimeLeftSeconds = 15;//自动接听延时
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置显示"语音回呼"主界面
		setContentView(R.layout.call_method_activity);
		//TextViews
		daojishiTextView = (TextView) findViewById(R.id.textView1_daojishi);
		
		// Created before startNetCallThreed because the pool thread sends its result to it.
		handler = new CallMethodActivityHandler();
		try{
			// For example "12-34 56" becomes "123456"; a missing extra throws here, and the catch
			// leaves the screen with nothing started.
			haomaString = (this.getIntent().getExtras().getString("haoma")).replaceAll("-", "").replaceAll(" ", "").trim();// 获取传递参数
			dialogTitleString=haomaString;
			contactNameString=haomaString;
			NetPageNameString = "ClientCall.jsp";// 定义服务器端页面名称
			jsonObject = new JSONObject();// 定义JSON对象
			jsonObject.put("action", "call");
			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(CallMethodActivity.this));
			jsonObject.put("duifang", haomaString);
			//启动线程
			startNetCallThreed();

			}catch (Exception e){
		}
		
	}//onCreate()方法结束
	
	//设置程序标志
	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs each time the activity becomes visible, so "ifExitSys" is set to "1" again even
		// after it has been changed elsewhere.
		SharePreferenceXml.setLocalDBParamById(CallMethodActivity.this,"ifExitSys","1");//程序设置标志
	}//onStart()方法结束
	
	//启动网络呼叫线程
	public void startNetCallThreed(){
		String callMethod = SharePreferenceXml.getLocalDBParamById(CallMethodActivity.this, SharePreferenceXml.KeyHuJiaoFangShi).trim();
		// "3" defers the choice to a dialog whose item 0 is the network call and item 1 is the
		// direct dial.
		if (callMethod.equals("3")){
			//对话框点击事件接口实现
			DialogCallBack dialogCallBack = new DialogCallBack() {
				@Override
				public void dialogCallBackDo(int ItemSelWhich) {
					switch (ItemSelWhich) {
							case 0:
								 if(NetworkCheck.getAPNType(CallMethodActivity.this) > 0){
									progressDialog = ProgressDialog.show(CallMethodActivity.this, "", "正在呼叫,请稍候...");
									xianchengchiguanli.execute(new HttpLinkExe());
									// The call log entry is written as soon as the request is
									// queued, before the server has answered.
									InsertCallLog.insertCallLog(CallMethodActivity.this,haomaString,contactNameString);
								 }else{DialogUtil.DialogInfoShowExitSysem(CallMethodActivity.this,"没有检测到网络");}
								break;
							case 1:
								// The direct-dial flag is saved before dialing because the process
								// is ended right after.
								SharePreferenceXml.setLocalDBParamById(CallMethodActivity.this,"IfDirectCallOut",true);//直拨标志
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + haomaString));
								startActivity(intent);
								haomaString="";
								finish();
								// System.exit after finish ends the process at once, so nothing
								// after this point runs.
								System.exit(0);
						}//case语句结束
				}//DialogCallBack类的dialogCallBackDo抽象方法功能实现
			};//dialogCallBack接口实现结束
			//构造DialogUtil,并调用自定义弹出对话框
			DialogUtil dialogUtil = new DialogUtil(CallMethodActivity.this, dialogCallBack);
			dialogUtil.DialogSelectCallMethod2("呼叫"+dialogTitleString);
		}else{
			// A non-numeric value throws NumberFormatException into onCreate's catch; numbers
			// other than 0 and 1 match no case, and nothing happens.
			int intcallMethod = Integer.parseInt(callMethod);
			switch (intcallMethod) {
				case 0:
					 if(NetworkCheck.getAPNType(CallMethodActivity.this) > 0){
						progressDialog = ProgressDialog.show(CallMethodActivity.this, "", "正在呼叫,请稍候...");
						xianchengchiguanli.execute(new HttpLinkExe());
						InsertCallLog.insertCallLog(CallMethodActivity.this,haomaString,contactNameString);
					 }else{DialogUtil.DialogInfoShowExitSysem(CallMethodActivity.this,"没有检测到网络");}
					break;
				case 1:
					SharePreferenceXml.setLocalDBParamById(CallMethodActivity.this,"IfDirectCallOut",true);//直拨标志
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + haomaString));
					startActivity(intent);
					haomaString="";
					finish();
					System.exit(0);
			}//switch语句结束
		}//else结束
	}//startNetCallThreed()方法结束
	
	//自动接听来电
	public void autoAnswerCall() {
		try {
			// getITelephony is looked up by reflection on TelephonyManager's runtime class and
			// opened with setAccessible because it is not public API.
			Method m = Class.forName(teleManager.getClass().getName()).getDeclaredMethod("getITelephony");
			m.setAccessible(true); 
			ITelephony telephonyService = (ITelephony) m.invoke(teleManager);
			Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);   
			vibrator.vibrate(500); 
			// The ringer is silenced before the call is answered.
			telephonyService.silenceRinger();
			telephonyService.answerRingingCall();
			//停止来电监听
			teleManager.listen(callInListener, PhoneStateListener.LISTEN_NONE);
			finish();
			System.exit(0);
		} catch (Throwable e) { // 系统的ITelephony没有这两个方法时抛出NoSuchMethodError，同样改用耳机按键接听
			autoAnswerCall23();
		}
	}
	
    /**
     * Fallback that mimics plugging in a headset with a microphone (state 1), pressing and
     * releasing its hook key, then unplugging it (state 0). Each broadcast is ordered and limited
     * to receivers holding CALL_PRIVILEGED; the plug intents reach only dynamically registered
     * receivers.
     */
    public synchronized void autoAnswerCall23() {
        try{
            Intent headsetplug = new Intent(Intent.ACTION_HEADSET_PLUG);
            headsetplug.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headsetplug.putExtra("state", 1);
            headsetplug.putExtra("microphone", 1);
            headsetplug.putExtra("name", "Headset");
            sendOrderedBroadcast(headsetplug, "android.permission.CALL_PRIVILEGED");
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);  
            KeyEvent buttonDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN,  
            KeyEvent.KEYCODE_HEADSETHOOK); 
            buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, buttonDownEvent);  
            sendOrderedBroadcast(buttonDown,  
            "android.permission.CALL_PRIVILEGED"); 
            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);  
            KeyEvent buttonUpEvent = new KeyEvent(KeyEvent.ACTION_UP,  
            KeyEvent.KEYCODE_HEADSETHOOK);  
            buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, buttonUpEvent);  
            sendOrderedBroadcast(buttonUp,  
            "android.permission.CALL_PRIVILEGED"); 
            Intent headsetplug1 = new Intent(Intent.ACTION_HEADSET_PLUG);
            headsetplug1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headsetplug1.putExtra("state", 0);
            headsetplug1.putExtra("microphone", 1);
            headsetplug1.putExtra("name", "Headset");
            sendOrderedBroadcast(headsetplug1,  
            "android.permission.CALL_PRIVILEGED"); 
            finish();
        	System.exit(0);
        }catch(Exception e){
            e.printStackTrace();
            try {
                Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonDown.putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonDown,"android.permission.CALL_PRIVILEGED");
                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonUp,"android.permission.CALL_PRIVILEGED");
                finish();
                System.exit(0);
            } catch (Exception e1) {
            	// Every path out of this method finishes the activity and exits the process.
            	finish();
                System.exit(0);
            }
        }
    }//autoAnswerCall23()方法结束

	//PhoneStateListener子类，用于来电时自动接听
    class callInPhoneStateListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only CALL_STATE_RINGING acts; idle and off-hook states are ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				//当前无来电
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				//来电时自动接听
				try {
					autoAnswerCall();//最优接听方法
				} catch (Exception e){
					Toast.makeText(getApplicationContext(), "自动接听发生异常："+e.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			}
		}
	}

    @SuppressLint("HandlerLeak")
    private class CallMethodActivityHandler extends Handler {
  		@Override
  		public void handleMessage(Message msg) {
  			// Runs on the main thread, so the dialogs and TextView can be touched safely here.
  			switch (msg.what) {
  			case MSG_CALL_ERR: {
  				progressDialog.dismiss();
  				//调用对话框信息显示[并且系统退出跳转]
  				DialogUtil.DialogInfoShowExitSysem(CallMethodActivity.this, replyString);
  				break;
  			}
  			case MSG_CALL_SUCCESS: {
  				progressDialog.dismiss();
  				//判断系统配置是否允许自动接听电话
  				String CfgIfAutoAnswer=SharePreferenceXml.getLocalDBParamById(CallMethodActivity.this, SharePreferenceXml.KeyZiDongJieTing).trim();
  				if (CfgIfAutoAnswer.equals("1")){
  					//调用对话框信息显示[但是系统不退出跳转]
  					DialogUtil.DialogInfoShow(CallMethodActivity.this, replyString);
	  				//手机接听状态获取初始化
	  				teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	  				//监听接听状态
	  				teleManager.listen(callInListener, PhoneStateListener.LISTEN_CALL_STATE);
	  				//设置计时器
	  		        t_seconds=0;
	  		        // With delay 0 the first tick fires at once: it posts MSG_TIMER_CANCEL and
	  		        // then raises t_seconds to 1. update may therefore read either 0 or 1 on that
	  		        // first message.
	  		        timer=new Timer();
	  		        task=new TimerTask(){
	  		        	public void run()
	  		        	{
	  		        		Message msg = new Message();
	  		        		msg.what = MSG_TIMER_CANCEL;
	  		        		handler.sendMessage(msg);
	  		        		t_seconds++;
	  		        	}
	  		        };
	  		        // The period is 1000 ms, so with TimeLeftSeconds at 15 the wait ends about 15
	  		        // seconds after the success reply.
	  		        timer.schedule(task, 0, 1000);//启动计时器  ，每隔一秒跳一次
  				}else{
  					//调用对话框信息显示[并且系统退出跳转]
  					DialogUtil.DialogInfoShowExitSysem(CallMethodActivity.this, replyString);
  				}//CfgIfAutoHungUp的if语句结束
  				break;
  			}//case语句结束
  			// Any exception in HttpPost lands here, including a malformed or incomplete JSON
  			// reply, not only real timeouts.
  			case MSG_TYPE_NETWORK_TIMEOUT: {
  				progressDialog.dismiss();
  				//调用对话框信息显示[并且系统退出跳转]
  				DialogUtil.DialogInfoShowExitSysem(CallMethodActivity.this, "连接网络超时，请确定网络可用后重试");
  				break;
  			}
  			case MSG_TYPE_NETWORK_ERR: {
  				progressDialog.dismiss();
  				//调用对话框信息显示[并且系统退出跳转]
  				DialogUtil.DialogInfoShowExitSysem(CallMethodActivity.this, "网络连接错误");
  				break;
  			}
  			case MSG_TIMER_CANCEL:{
  				update();
  				break;
  			}
  			// Unknown codes still dismiss the dialog so the spinner does not stay up.
  			default:
  				progressDialog.dismiss();
  			}//case语句结束
  		}//结束handleMessage(Message msg)方法

  		/**
  		 * For example, t_seconds 4 shows 15-4 = 11 seconds left. At 15 or more it stops the
  		 * listener, cancels both task and timer, and exits.
  		 */
  		void update() {
  			if(t_seconds>=TimeLeftSeconds){//剩余TimeLeftSeconds秒（一秒钟误差），消息处理晚了计数可能已越过 
  				//停止监听
				teleManager.listen(callInListener, PhoneStateListener.LISTEN_NONE);
				//中止计时器任务
 		        task.cancel();
 		        //停止计时器
 		        timer.cancel();
 		        System.out.println("计数器到期，取消来电监听");
 		        System.exit(0);
  			}else {
  				daojishiTextView.setText("还有 "+(TimeLeftSeconds-t_seconds)+" 秒退出自动接听等待");
  			}
  		}	
  	}//CallMethodActivityHandler类结束

  	
  	//网络连接执行体进程类
  	private class HttpLinkExe implements Runnable{
  		public void run()
  		{
  			HttpPost();
  		}
  		
  		/**
  		 * Locks only this HttpLinkExe instance, and each call site creates a new one.
  		 */
  		public synchronized void HttpPost()
  		{
  			Message msg = new Message();
  			try
  			{
  				// URL is the trimmed server resource string, then NativeCall.getHttpfullPath(),
  				// then the page name.
  				String url=getText(R.string.app_network_server_port).toString().trim()+NativeCall.getHttpfullPath()+NetPageNameString;
  				NetPageNameString="";
  				HttpPost httpPost = new HttpPost(url);// 创建HttpPost对象
  				jsonObject.put("touchuan", SharePreferenceXml.getLocalDBParamById(CallMethodActivity.this, SharePreferenceXml.KeyTouChuanHaoMa));
  				jsonObject.put("banbenhao", String.valueOf(SystemInfoParams.getAppVersionCode(CallMethodActivity.this)));
  				StringEntity se = new StringEntity(jsonObject.toString());// 将请求参数添加到StringEntity中
  				httpPost.setEntity(se);// 把StringEntity给HttpPost
  		
  				//连接建立超时设置,10秒
  				HttpParams params=new BasicHttpParams();
  				// Only the connect timeout is set (10000 ms); no read timeout is configured on
  				// this request.
  				HttpConnectionParams.setConnectionTimeout(params, 10000);
  				httpPost.setParams(params);
  				
  				// 发送POST请求
  				HttpResponse response = HttpClientUtil.getHttpClient().execute(httpPost);
  				// Any status other than 200 aborts the request and reports MSG_TYPE_NETWORK_ERR
  				// without reading the body.
  				if (response.getStatusLine().getStatusCode() != 200)
  				{
  					httpPost.abort();
  					msg.what = MSG_TYPE_NETWORK_ERR;
  				}else { //网络连接成功
  					// 将结果转换成json对象
  					String entityString = EntityUtils.toString(response.getEntity()).trim();
  					JSONObject resultJsonObject = new JSONObject(entityString);
  					// getString throws when "result" or "replystr" is absent, which sends the
  					// timeout code instead.
  					String s = resultJsonObject.getString("result").trim();//获得返回结果
  					replyString=resultJsonObject.getString("replystr").trim();//获得返回字符串
  					if (s.equals("okcall"))// 呼叫成功
  						msg.what = MSG_CALL_SUCCESS;
  					else {
  						if (s.equals("errcall"))// 呼叫失败
  							msg.what = MSG_CALL_ERR;
  						}
  				}
  			} catch (Exception e)
  			{
  				msg.what = MSG_TYPE_NETWORK_TIMEOUT;
  				System.out.println("Error: "+e.getMessage());
  			}
  			// Exactly one message is sent per request, whichever branch set its code.
  			handler.sendMessage(msg);
  		}//HttpPost()方法结束
  	}//HttpLinkExe类结束
	
}//CallMethodActivity类结束
