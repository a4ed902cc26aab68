/*
 * Shows the recharge-method screen for the account phone number stored in preferences, with the
 * amount text passed in by the launching intent. A pooled worker posts a JSON request to the
 * server and turns the reply's result field into a message code for myHandler, which runs on the
 * main thread. For a successful Alipay signing, the handler starts a second thread that passes the
 * signed order string to AliPay.pay and returns its result as an RQF_PAY message. The screen,
 * worker and handler share state through handler, jsonObject, NetPageNameString, replyString and
 * progressDialog.
 */
package com.sellalor.xundian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RechargeMethodActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Button title_leftButton;
	private TextView titleTextview;
	private TextView infoTextView;
	private TextView valTextView;
	/**
	 * Filled from the "val" extra, defaulting to 0 when absent; tempText comes from "text" and, if
	 * missing, is null, so the label would show "null".
	 */
	private int tempVal=0;
	private String tempText="";
	
	private ListView listview_rechargemethod;
	private List<Map<String,Object>>SysRecordListData;
	/**
	 * Created in onCreate, so it must exist before any worker or payment thread posts to it.
	 */
	private Handler handler;//声明一个Handler
	
		String info = "";
	    private static final int PLUGIN_NOT_INSTALLED       = -1;    
	    private static final int PLUGIN_NEED_UPGRADE        = 2; 
	    /**
	     * Value 1 must stay distinct from the MSG_ codes below, because all of them are routed by
	     * the same handler switch.
	     */
	    private static final int RQF_PAY                    = 1;            // 支付请求code 
	    private ProgressDialog progressDialog;//网络等待时弹出框
	// 运行消息处理
		public final int MSG_TYPE_NETWORK_ERR=500;
		public final int MSG_TYPE_NETWORK_TIMEOUT=10;
		public final int MSG_IFCAN_PAY_ERR=1000;
		public final int MSG_IFCAN_PAY_SUCCESS=1001;
		public final int MSG_ALIPAY_SIGN_ERR=991000;
		public final int MSG_ALIPAY_SIGN_SUCCESS=991001;
		//网络调用方法定义
		private String NetPageNameString="";//页面地址
	    //网络请求接收
	    private String replyString="";
	/**
	 * Request body for the worker; it must be non-null before the thread runs, and each request
	 * overwrites its "banbenhao" key instead of adding a second one.
	 */
	private JSONObject jsonObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=RechargeMethodActivity.this;
		Intent in = getIntent();
		tempVal=in.getIntExtra("val", 0);
		tempText=in.getStringExtra("text");
		setContentView(R.layout.activity_rechargemethod);
		//handle消息处理
		handler = new myHandler();
		title_leftButton=(Button) findViewById(R.id.recharge_title_left_button);
		
		title_leftButton.setOnClickListener(this);
		titleTextview=(TextView) findViewById(R.id.textview_recharge_title);
		titleTextview.setText("请选择充值方式");
		
		infoTextView=(TextView) findViewById(R.id.textViewInfo_rechargemethod);
		infoTextView.setText("特别提示：\n请根据您的实际情况从上面的充值方式列表中选择某一种充值方式。");
		valTextView=(TextView) findViewById(R.id.textViewVal_rechargemethod);
		// String concatenation puts the stored phone number and the amount text on separate lines.
		valTextView.setText("您将为当前账户"+SharePreferenceXml.getLocalDBofPhonNo(RechargeMethodActivity.this)+"\n"+tempText+"：");
		listview_rechargemethod=(ListView) findViewById(R.id.listview_rechargemethod);
	    
	}
	//为按钮添加事件处理方法
		@Override
		public void onClick(View v) {
			// Only the title back button is handled; it closes the screen without sending a
			// result.
			if(v==title_leftButton)
			{
				finish();
			}
		}
	//开启线程验证订单号是否存在的方法启动方法
		private void startNetVeriOrderIdThreed()
		{
			// A positive APN type counts as network present; otherwise any progress dialog is
			// closed and an alert is shown instead of starting a request.
			if(NetworkCheck.getAPNType(RechargeMethodActivity.this)>0)
			{
			  // Runs the request on the shared thread pool, off the main thread.
			  xianchengchiguanli.execute(new httpVerifyOrderIdThread());
			}else{
				if(progressDialog!=null)
				{
				 progressDialog.dismiss();
				}
				DialogUtil.DialogInfoShow(RechargeMethodActivity.this, "没有检测到网络");
			}
		}
		private class httpVerifyOrderIdThread implements Runnable
		{

			@SuppressWarnings("deprecation")
			public synchronized void HttpPost() {
				Message msg = new Message();
		            try{
		            	// URL is the server base string resource plus the page name. The page name
		            	// is cleared as soon as it is read, so every request must set it again.
		            	String url=RechargeMethodActivity.this.getText(R.string.app_network_server_port).toString().trim()+NetPageNameString;
		            	NetPageNameString="";
		            	HttpPost httpPost = new HttpPost(url);
		            	// Adds the app version code to the body as a string under "banbenhao".
		            	jsonObject.put("banbenhao", SystemInfoParams.getAppVersionCode(RechargeMethodActivity.this)+"");
		        		StringEntity se = new StringEntity(jsonObject.toString(),"UTF-8");
		                    httpPost.setEntity(se);
		            	HttpParams httpParameters = new BasicHttpParams();
		    			// Only the connect timeout is set here: 10*1000 ms, which is 10 s.
		    			HttpConnectionParams.setConnectionTimeout(httpParameters,10*1000);
		    			httpPost.setParams(httpParameters);
		    			HttpClient httpClient =HttpClientUtil.getHttpClient(); 
		    			HttpResponse httpResp = httpClient.execute(httpPost);
		    			int httpCode=httpResp.getStatusLine().getStatusCode();
		    			// Any status other than 200 becomes a network error; abort releases the
		    			// connection without reading the body.
		    			if(httpCode!=200)
		    			{   
		    				httpPost.abort();
		    				msg.what =MSG_TYPE_NETWORK_ERR;
		    			}
		    			else
		    			{    
		    				String result = EntityUtils.toString(httpResp.getEntity(),"UTF-8").trim();
		    				JSONObject reply =new JSONObject(result);
		    				// A missing "result" or "replystr" key throws, and the catch below
		    				// reports that as a timeout.
		    				String result_value = reply.getString("result").trim();
		    				replyString = reply.getString("replystr").trim();
		    				// Four known values map to message codes. Any other value leaves
		    				// msg.what at 0, so the handler only closes the progress dialog in its
		    				// default branch.
		    				if(result_value.equals("okupaysign"))
		    				{
		    					msg.what =MSG_IFCAN_PAY_SUCCESS;
		    				}
		    				else if(result_value.equals("errupaysign"))
		    				{
		    					msg.what =MSG_IFCAN_PAY_ERR;
		    				}
		    				else if(result_value.equals("okalipaysign"))
		    				{
		    					msg.what =MSG_ALIPAY_SIGN_SUCCESS;
		    				}
		    				else if(result_value.equals("erralipaysign"))
		    				{
		    					msg.what =MSG_ALIPAY_SIGN_ERR;
		    				}
		    			}
		            }
		            catch(Exception e)
		            {
		            	// Every failure, including JSON parse errors, is reported with the timeout
		            	// code.
		            	msg.what=MSG_TYPE_NETWORK_TIMEOUT;	
		            }
		    			// Sent on every path from the worker thread; the handler delivers it on
		    			// the main thread, where the dialogs can be touched.
		    			handler.sendMessage(msg);
		            }
				@Override
				public void run() {
					HttpPost();
				}
		}
	//output handle message返回方法处理、输出处理方法
		private class myHandler extends Handler {
			
			@Override
	         public void handleMessage(Message message) {
				switch(message.what)
				{
				case RQF_PAY:
				{        
					String resultInfo = (String) message.obj;
		        	// Only a result containing this exact marker triggers the exit-activity
		        	// success dialog; any other result gives no feedback.
		        	if(resultInfo.contains("resultStatus={9000};"))
		        	{
		        		String resulString="充值操作成功，请在拨号界面右上角点击刷新余额";
		        		DialogUtil.DialogInfoShowExitActivity(RechargeMethodActivity.this, resulString);
		         	}
					break;
				}
				case MSG_TYPE_NETWORK_TIMEOUT:
				{
					if(progressDialog!=null)
					{
					 progressDialog.dismiss();
					}
					DialogUtil.DialogInfoShow(RechargeMethodActivity.this, "连接网络超时，请确定网络可用后重试");
					break;
				}
				
				
				case MSG_TYPE_NETWORK_ERR:
				{
					if(progressDialog!=null)
					{
					 progressDialog.dismiss();
					}
					DialogUtil.DialogInfoShow(RechargeMethodActivity.this, "网络连接错误");
					break;
				}
				case MSG_IFCAN_PAY_SUCCESS:
				{    
						if(progressDialog!=null)
						{
						progressDialog.dismiss();
						}
					    int retVal = 1;    
					    if( retVal == PLUGIN_NEED_UPGRADE || retVal == PLUGIN_NOT_INSTALLED ) 
					    {        
					    	  AlertDialog.Builder builder = new AlertDialog.Builder(RechargeMethodActivity.this);  
					    	  builder.setTitle("提示");  
					    	  builder.setMessage("完成充值操作需要安装银联支付控件，是否安装？");  
					    	  builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {                     
					    	         @Override                     
					    	         public void onClick(DialogInterface dialog, int which) {                         
					    	        	 installApk();                         
					    	        	 dialog.dismiss();                     
					    	         }  
					    	       });                 
					    	  builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {                     
					    	         @Override                     
					    	         public void onClick(DialogInterface dialog, int which) {                         
					    	        	 dialog.dismiss();
					    	         }
					    	       });                
					    	  AlertDialog alert = builder.create();  
					    	  alert.show();          
					    }  
					    replyString.replaceAll("\n", "").replaceAll(" ", "");
					    break;
				}
				case MSG_IFCAN_PAY_ERR:
				{   
					   if(progressDialog!=null)
					   {
					   progressDialog.dismiss();
					   }
					   break;
				}
				case MSG_ALIPAY_SIGN_SUCCESS:
				{
				    try {
						// replyString holds the signed order string the server returned in
						// "replystr".
						String orderInfo = replyString;    
			   	     	// Payment runs on its own thread; its result string returns to this
			   	     	// handler as an RQF_PAY message with the string in obj.
			   	     	new Thread() {
						public void run() {
	                     AliPay alipay = new AliPay(RechargeMethodActivity.this, handler);
						String result = alipay.pay(orderInfo);
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						handler.sendMessage(msg);}}.start();
						
						} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RechargeMethodActivity.this, "远程服务发生错误", Toast.LENGTH_SHORT).show();}
					    // The progress dialog is closed right after the payment thread starts, not
					    // when payment finishes.
					    if(progressDialog!=null)
					    {
						progressDialog.dismiss();
						}    
				          break;
				}
				case MSG_ALIPAY_SIGN_ERR:
				{   
					if(progressDialog!=null)
					{
					progressDialog.dismiss();
					}
					 // The server's replystr text is shown as the error message.
					 DialogUtil.DialogInfoShow(RechargeMethodActivity.this, replyString);
					break;
				}
				default:
				{
					// Reached for result code 0 and any other unlisted code.
					if(progressDialog!=null)
					{
					 progressDialog.dismiss();
					 }
				}
				}
		}
	 }
//******************************银联支付相关方法******************************************
	private void installApk(){	        
		// The file name is used both for the asset path and for the copy in the app's files
		// directory.
		String upApkNameString="UPPayPluginEx.apk";
		Intent intent = new Intent();	       
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	        
		intent.setAction(Intent.ACTION_VIEW);		
		String type = "application/vnd.android.package-archive";	        
		try {		           
			// Reads the APK from the classpath "/assets/" folder and copies it in 1024-byte
			// chunks.
			InputStream is = getClass().getResourceAsStream("/assets/"+ upApkNameString);			
			FileOutputStream fos = openFileOutput(upApkNameString,MODE_WORLD_READABLE);	          
			byte[] buffer = new byte[1024];	            
			int len = 0;	            
			while ((len = is.read(buffer)) != -1) 
			{	                
				fos.write(buffer,0,len);	            
			}            
			fos.flush();	            
			is.close();	            
			fos.close();	        
			} catch (Exception e) {		            
				e.printStackTrace();	        }
		// Same location openFileOutput writes to. If the copy threw, the intent still starts,
		// pointing at a file that may be missing or partly written.
		File f = new File(getFilesDir().getPath()+ "/" + upApkNameString);		        
		// The package-archive MIME type directs the view intent to the system package installer.
		intent.setDataAndType(Uri.fromFile(f), type);		        
		startActivity(intent);	    }
}
