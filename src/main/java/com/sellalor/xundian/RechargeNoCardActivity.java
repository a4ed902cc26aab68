/*
 * Shows a recharge screen for the payment type chosen by the caller and lets the user pick an
 * amount from a spinner. On confirm it builds a JSON request and posts it to the server on a
 * pooled worker thread. The worker turns the reply's result code into a message for myHandler on
 * the main thread. That handler dismisses the progress dialog and then does one of three things:
 * shows the server's reply text, starts the UnionPay plugin with the returned trade number, or
 * runs the Alipay SDK on another thread. The Alipay result returns to myHandler as RQF_PAY, while
 * the UnionPay result arrives through onActivityResult. The fields jsonObject, NetPageNameString
 * and replyString are shared between the click handler, the worker and the handler.
 */
package com.sellalor.xundian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler.Callback method below returns false and is never registered, so every message is
 * handled by the myHandler instance instead.
 */
public class RechargeNoCardActivity extends Activity implements View.OnClickListener,Handler.Callback{

	private Handler handler;
    
	private Button  button1_rechargeNoCard,rechargenocard_title_left_button;
	private ProgressDialog progressDialog;
	/**
	 * Set in onDestroy and checked first by myHandler, so network or payment results that arrive
	 * after the screen is gone are dropped.
	 */
	private boolean destroyed = false; // 界面已销毁
	Spinner spinner_rechargeValList;
	private TextView textview_rechargenocard_title,textViewVaTag,
	textViewInfo_rechargenocard;
	//充值卡种类名字
	private String cardName="";
	//充值卡种类标志
	private int cardTypeId=0;
	ImageView imageView_Icon;
	ArrayAdapter<?> arrayAdapter;
	private JSONObject jsonObject;
	/**
	 * Holds the amount sent to the server; it stays "10" until the spinner listener reports a
	 * selection.
	 */
	String selAmtString="10";
	String info="";
	/**
	 * Codes the worker puts in msg.what. They share one switch with RQF_PAY (1), so they must not
	 * equal 1 or each other.
	 */
	public  final int MSG_TYPE_NETWORK_ERR            			     =  500; 
	public  final int MSG_TYPE_NETWORK_TIMEOUT            			 =  10; 
	public  final int MSG_IFCAN_PAY_ERR                				 = 1000;
	public  final int MSG_IFCAN_PAY_SUCCESS            				 = 1001;
	public  final int MSG_ALIPAY_SIGN_ERR            				 = 991000;
	public  final int MSG_ALIPAY_SIGN_SUCCESS            			 = 991001;
	private static final int RQF_PAY = 1;
	/**
	 * Path appended to the server base URL. The worker clears it once the URL is built.
	 */
	private String NetPageNameString="";
	// 银联支付控件检测返回
    private static final int      PLUGIN_NOT_INSTALLED 					 = -1;
    /**
     * Return values of UPPayAssistEx.startPay that lead to the install prompt.
     */
    private static final int	  PLUGIN_NEED_UPGRADE 					 = 2;
	/**
	 * Written by the worker, read by myHandler. After a successful sign it holds the UnionPay
	 * trade number or the Alipay order info; after a server error it holds the text to show.
	 */
	private String replyString="";
	Context context=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargenocard);
		
		context=this;
		Intent intent = getIntent();
	    cardName=intent.getStringExtra("cardName");
	    // Defaults to 0 when the extra is missing. In onClick, 1 is Alipay, 2 is UnionPay and 3 is
	    // WeChat; any other value keeps the layout's icon and makes the confirm button do nothing.
	    cardTypeId=intent.getIntExtra("cardTypeId",0);
	    
	    imageView_Icon=(ImageView)findViewById(R.id.imageView_Icon);
	    if(cardTypeId==3)
	    {
	    	imageView_Icon.setImageDrawable(getResources().getDrawable(R.drawable.recharge_icon3));
	    }else if(cardTypeId==2)
	    {
	    	imageView_Icon.setImageDrawable(getResources().getDrawable(R.drawable.recharge_icon2));
	    }else if(cardTypeId==1)
	    {
	    	imageView_Icon.setImageDrawable(getResources().getDrawable(R.drawable.recharge_icon1));
	    }
	    
	    handler = new myHandler();
	    
	    rechargenocard_title_left_button=(Button)findViewById(R.id.rechargenocard_title_left_button);
	    rechargenocard_title_left_button.setOnClickListener(this);
	    
	    button1_rechargeNoCard=(Button)findViewById(R.id.button1_rechargeNoCard);
	    button1_rechargeNoCard.setOnClickListener(this);
	    
	    textview_rechargenocard_title=(TextView)findViewById(R.id.textview_rechargenocard_title);
	    textview_rechargenocard_title.setText(cardName);
	    
	    textViewVaTag=(TextView)findViewById(R.id.textViewVaTag);
	    // The account being recharged is the phone number stored in shared preferences, which is
	    // also sent in both requests.
	    textViewVaTag.setText("您将为当前账户"+SharePreferenceXml.getLocalDBofPhonNo(this)+"充值");
	    
	    textViewInfo_rechargenocard=(TextView)findViewById(R.id.textViewInfo_rechargenocard);
	    textViewInfo_rechargenocard.setText("特别提示："+"\n"+
	    "1.使用VOS充值卡充值时，请选择最上面的“讯点充值卡充值”后填写卡号密码即可；"+"\n"+
	    "2.使用其他方式：支付宝、银行卡、微信手机支付时请选择充值方式后选择充值金额即可；"
	    );
	    
	    spinner_rechargeValList=(Spinner)findViewById(R.id.spinner_rechargeValList);
	    // The spinner shows labels from rechargeSelAmt, while the listener reads the amount at the
	    // same position in rechargeSelAmtValue. The two arrays must match in length and order.
	    arrayAdapter = ArrayAdapter.createFromResource(this,R.array.rechargeSelAmt, android.R.layout.simple_spinner_item);
	    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spinner_rechargeValList.setAdapter(arrayAdapter);
		spinner_rechargeValList.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
	}

	@Override
	public void onClick(View v) {
		if(v==rechargenocard_title_left_button)
		{
			finish();
		}else if(v==button1_rechargeNoCard)
		{
			switch (cardTypeId) {
			case 1://支付宝
				// This dialog is dismissed either by myHandler when the reply arrives or by
				// startNetVeriOrderIdThreed when no network is found.
				progressDialog = android.app.ProgressDialog.show(context, "", "请稍候...");
				
				NetPageNameString="msp/sign";
				jsonObject = new JSONObject();
				try {
					jsonObject.put("action", "getsign");
					jsonObject.put("benji",SharePreferenceXml.getLocalDBofPhonNo(context));
					// The Alipay request sends the amount string exactly as picked, e.g. "10".
					jsonObject.put("jine",selAmtString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startNetVeriOrderIdThreed();
			
				break;
			case 2://银联
				progressDialog = android.app.ProgressDialog.show(context, "", "正在启动银联支付界面...");
		
				NetPageNameString="upmp/gettn";
				jsonObject = new JSONObject();
				try {
					jsonObject.put("action", "chongzhi");
					jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(context));
					// UnionPay takes the amount in fen as an integer string: "10" becomes 10.0 ×
					// 100 = 1000, sent as "1000". The cast truncates any fractional remainder.
					jsonObject.put("chongzhijine",""+(int)((Double.parseDouble(selAmtString)*100)));
				} catch (JSONException e) {
				}
				startNetVeriOrderIdThreed();
				break;
			case 3://微信
				// No request is made and no progress dialog is shown for this type.
				Toast.makeText(this, "微信手机支付暂未开放", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
				
		}
	}
	
	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener{  
		//使用数组形式操作  
	    ArrayAdapter<?> arrayAdapterVal = ArrayAdapter.createFromResource(context, R.array.rechargeSelAmtValue, android.R.layout.simple_spinner_item);          
	    
		public void onItemSelected(AdapterView<?> parent, View view, int position,  
				long id) {  
			
			// The position indexes the value array, not the label adapter attached to the spinner.
			selAmtString=	arrayAdapterVal.getItem(position).toString();
		}  
		
		public void onNothingSelected(AdapterView<?> parent) {  
			  
		}
	}
	
	private void startNetVeriOrderIdThreed()
	{
		// A result of 0 or less counts as no network. In that case no request is made and the open
		// progress dialog is closed here.
		if (NetworkCheck.getAPNType(RechargeNoCardActivity.this)>0) {//判断是否有网络			
		  xianchengchiguanli.execute(new httpVerifyOrderIdThread());
		}
		else
		{
			if(progressDialog != null)
		    progressDialog.dismiss();
			DialogUtil.DialogInfoShow(RechargeNoCardActivity.this, "没有检测到网络");		
		}
	}
	
	private class httpVerifyOrderIdThread implements Runnable 
	{
		@Override
		public void run() {			
			HttpPost();
		}
			
		/**
		 * The lock is held on this Runnable instance, and each click creates a new instance.
		 */
		public synchronized void HttpPost(){
			Message msg=new Message();		
				try {
					// The URL is the trimmed base string resource plus the path, e.g. base +
					// "upmp/gettn".
					String url =RechargeNoCardActivity.this.getText(R.string.app_network_server_port).toString().trim()+NetPageNameString;
					NetPageNameString="";
					HttpPost httpPost = new HttpPost(url);
					
					// Adds the app version code to the shared request object from the worker
					// thread, just before it is serialized.
					jsonObject.put("banbenhao",""+SystemInfoParams.getAppVersionCode(RechargeNoCardActivity.this));
					StringEntity se = new StringEntity(jsonObject.toString(),"UTF-8");
					httpPost.setEntity(se);
					HttpParams httpParameters = new BasicHttpParams();
					// Only the connection timeout (10 s) is set here. A failed connect throws and
					// is reported as MSG_TYPE_NETWORK_TIMEOUT.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
					httpPost.setParams(httpParameters);
					HttpResponse response = HttpClientUtil.getHttpClient().execute(httpPost);
					// Any status other than 200 aborts the request and is reported as a general
					// network error.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						httpPost.abort();
						msg.what = MSG_TYPE_NETWORK_ERR;
					}else 
					{
						 String entityString=EntityUtils.toString(response.getEntity(), "UTF-8").trim();
						 System.out.println("entityString="+entityString);
						 JSONObject resultJsonObject = new JSONObject(entityString);
						 // getString throws if "result" or "replystr" is missing. The catch below
						 // then reports a timeout. A result string that matches none of the four
						 // cases leaves msg.what at 0.
						 String s=resultJsonObject.getString("result").trim();
						 replyString=resultJsonObject.getString("replystr").trim();
						//可以进行支付
							if(s.equals("okupaysign"))
							{
								msg.what = MSG_IFCAN_PAY_SUCCESS;
							}
							else if(s.equals("errupaysign"))
							{
								msg.what = MSG_IFCAN_PAY_ERR;
							}
							else if(s.equals("okalipaysign")) //支付宝签名返回成功
							{
								msg.what = MSG_ALIPAY_SIGN_SUCCESS;
							}
						    else if(s.equals("erralipaysign")) //支付宝签名服务器返回错误
							{
								msg.what = MSG_ALIPAY_SIGN_ERR;
							}
					}
				} catch (Exception e) {
					// Every failure lands here, including malformed JSON, not only timeouts.
					msg.what = MSG_TYPE_NETWORK_TIMEOUT;
				}
				// The handler was created on the main thread in onCreate, so the reply is
				// processed there.
				handler.sendMessage(msg);
				return ;					
			}
	}

	
    //接收返回的数据
	private class myHandler extends android.os.Handler
	{
		public void handleMessage(Message msg) 
		{		
			if (destroyed) { // 窗口已随界面销毁，不再关闭或弹出对话框
				return;
			}
			switch(msg.what)
			{		
			case RQF_PAY:
				// The Alipay SDK's raw result string. Only one containing "resultStatus={9000};"
				// shows the success dialog and closes the screen; other outcomes show nothing.
				String str = (String) msg.obj; 
				
				if(str.contains("resultStatus={9000};"))
				{
					String resulString="充值操作成功，请在主界面左上角点击刷新余额";
					DialogUtil.DialogInfoShowExitActivity(RechargeNoCardActivity.this, resulString);
				}
				break;
			case MSG_TYPE_NETWORK_TIMEOUT:
				if(progressDialog != null)
				    progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RechargeNoCardActivity.this, "连接网络超时，请确定网络可用后重试");
				break;
			case MSG_TYPE_NETWORK_ERR:
				if(progressDialog != null)
				    progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RechargeNoCardActivity.this, "网络连接错误");
				break;
			case MSG_IFCAN_PAY_ERR:
				if(progressDialog != null)
				    progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RechargeNoCardActivity.this, replyString);
				break;
			case MSG_IFCAN_PAY_SUCCESS:   //银联支付信息
				if(progressDialog != null)
				    progressDialog.dismiss();				
				// Strips newlines and spaces from the server text so it can be passed as the trade
				// number.
				String tn  = replyString.replaceAll("\n", "").replaceAll(" ", "");
			    //银联支付
				//  00 正式 ,01 测试
					int ret = UPPayAssistEx.startPay(RechargeNoCardActivity.this, null, null, tn, "00");
					// When the plugin is missing or outdated, a prompt is shown instead of
					// payment. The button labelled 确定 calls installUPPayPlugin; 取消 only closes the
					// prompt.
					if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
						Log.e("yinlian", " plugin not found or need upgrade!!!");
						AlertDialog.Builder builder = new AlertDialog.Builder(RechargeNoCardActivity.this);
						builder.setTitle("提示");
						builder.setMessage("完成支付需要安装银联支付控件，是否安装？");
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UPPayAssistEx.installUPPayPlugin(RechargeNoCardActivity.this);
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
					Log.e("检测银联控件返回值：", ""+ret);
				break;
			case MSG_ALIPAY_SIGN_ERR:
				if(progressDialog != null)
				    progressDialog.dismiss();
				DialogUtil.DialogInfoShow(RechargeNoCardActivity.this, replyString);
				break;
			case	MSG_ALIPAY_SIGN_SUCCESS:    //支付宝支付信息
				try
				{
					// 订单
			        final String orderInfo = replyString;						 
					// AliPay.pay blocks until the user finishes, so it runs off the main thread
					// and posts its result back as an RQF_PAY message.
					Thread payThread = new Thread()
					{
						public void run()
						{
							String result = new AliPay(RechargeNoCardActivity.this,handler).pay(orderInfo);					
							Log.i("支付宝返回结果：","result = " + result);					
							Message msg = new Message();
							msg.what = RQF_PAY;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};
					payThread.start();
			    	
				}catch(Exception e){
					e.printStackTrace();	
					Toast.makeText(RechargeNoCardActivity.this, "远程服务发生错误", Toast.LENGTH_SHORT).show();
				}
				
			    // The dialog closes as soon as the payment thread starts, not when payment ends.
			    if(progressDialog != null)
				    progressDialog.dismiss();
				break;	
			default:
				// Reached when the server's result code matched no known case (msg.what 0): the
				// dialog closes and nothing is shown.
				if(progressDialog != null)
				    progressDialog.dismiss();
				break;
			}
		}

	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Always reports the message as unhandled.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		  // The UnionPay plugin returns its outcome in the "pay_result" extra. A null intent shows
		  // nothing, and a value other than success, fail or cancel shows an empty message.
		  if (data != null) {
              Bundle bundle = data.getExtras();
              String result = bundle.getString("pay_result");
              String str="";
              if (result.equalsIgnoreCase("success")) {
            	  str="支付成功，请稍后刷新查询您的余额！";
              } 
              else if (result.equalsIgnoreCase("fail")) {
                  str="支付失败！";
              }
              else if (result.equalsIgnoreCase("cancel")) {
                  str="取消了支付";
              }
              
              AlertDialog.Builder builder = new AlertDialog.Builder(RechargeNoCardActivity.this);
			  builder.setTitle("支付结果通知");
			  builder.setMessage(str);
			  builder.setInverseBackgroundForced(true);					
			  builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog=builder.create();
			dialog.show();					
          }
	}

	@Override
	protected void onDestroy() {
		// 等待框随界面关闭，之后到达的联网结果不再显示
		destroyed = true;
		// Closes the progress dialog together with the screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
