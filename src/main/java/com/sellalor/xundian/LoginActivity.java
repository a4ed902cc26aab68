/*
 * Shows the login form, fills it from stored preferences, and submits the account and password to
 * the server. onCreate registers a FragmentHandler and a ProgressDialog with the application
 * object and then fills the fields. When both fields are filled, the login button calls
 * startVerifyThreed, which shows that dialog and queues an HttpLinkExe for LoginCheck.jsp on
 * xianchengchiguanli. The register and forgot-password buttons open their own screens and close
 * this one.
 */
package com.sellalor.xundian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.common.SystemInfoParams;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.bean.FragmentHandler;
import com.sellalor.xundian.bean.HttpLinkExe;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private MyApplication myApp = null;

	private Button button_forgetPswd;
	private Button button_Reg;
	private Button button_Login;
	
	private EditText edt_LoginUserName;
	private EditText edt_LoginUserPswd;
	private CheckBox checkBox_IfAutoLoginBox;
	

	private ProgressDialog progressDialog = null;
	private FragmentHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		myApp = (MyApplication) getApplication();
		
		// Both the handler and the progress dialog are registered with MyApplication;
		// startVerifyThreed later shows this same dialog instance.
		handler = new FragmentHandler(this);
		myApp.setHandler(handler);

		progressDialog = new ProgressDialog(this);
		myApp.setProgressDialog(progressDialog);
		
		initObj();
		
		// IfFirstStart defaults to true, so a fresh install takes this branch once; setting it to
		// false at the end sends later starts to the stored-values branch.
		boolean IfFirstStart=SharePreferenceXml.getLocalDBParamById(this, "IfFirstStart", true);
		if(IfFirstStart){ //第一次启动APP
			// The SIM phone number becomes both the stored account number and the prefilled user
			// name.
			String tempPhoneNum=SystemInfoParams.getSIMCardPhoneNo(this);
			SharePreferenceXml.setLocalDBofPhonNo(this, tempPhoneNum);
			edt_LoginUserName.setText(tempPhoneNum);
			checkBox_IfAutoLoginBox.setChecked(true);
			SharePreferenceXml.setLocalDBParamById(this, "IfFirstStart", false);
		} else{						// 非第一次启动APP
			String tempIfAutoLogin=SharePreferenceXml.getLocalDBParamById(this, SharePreferenceXml.KeyAutoLogin);
			String tempPhoneNum=SharePreferenceXml.getLocalDBofPhonNo(this).trim();
			String tempPswd = SharePreferenceXml.getLocalDBParamById(this, SharePreferenceXml.KeyDengLuMiMa).trim(); //密码
			// A KeyAutoLogin value of 0 means manual login and only the user name is filled; the
			// box is checked when no password is stored and unchecked when one is. Any other value
			// fills both fields and checks the box.
			if(tempIfAutoLogin.equals("0")){
				// 手动登陆，
				edt_LoginUserName.setText(tempPhoneNum);
				if(tempPswd.equals("")){
					checkBox_IfAutoLoginBox.setChecked(true);
				} else {
					checkBox_IfAutoLoginBox.setChecked(false);
				}
			} else { // 自动登陆
				edt_LoginUserName.setText(tempPhoneNum);
				edt_LoginUserPswd.setText(tempPswd);
				checkBox_IfAutoLoginBox.setChecked(true);
			}
		}
			
		
	}


	private void initObj(){
		edt_LoginUserName = (EditText) findViewById(R.id.editText_login_username);
		edt_LoginUserPswd = (EditText) findViewById(R.id.editText_login_pswd);
		checkBox_IfAutoLoginBox = (CheckBox)findViewById(R.id.checkBox_ifautologin);
		// Full-width spaces are removed from the checkbox label only on SDK versions above 16.
		if(SystemInfoParams.getSDKVersionNumber() > 16)
    	{
			// 去掉全角空格
			checkBox_IfAutoLoginBox.setText(checkBox_IfAutoLoginBox.getText().toString().replaceAll("\u3000", ""));
    	} 
		
        button_forgetPswd = (Button) findViewById(R.id.button_forgetpswd);	
        
        // Wraps the existing label in u tags so it renders underlined.
        button_forgetPswd.setText(Html.fromHtml("<u>"+button_forgetPswd.getText().toString()+"</u>"));
        button_forgetPswd.setOnClickListener(this);
        
        button_Reg = (Button) findViewById(R.id.button_newuser_reg);
        button_Reg.setOnClickListener(this);
        
        button_Login = (Button) findViewById(R.id.button_login);
        button_Login.setOnClickListener(this);
	}
	
	/**
	 * 开启服务启动线程,验证登录信息
	 */
	public void startVerifyThreed() {
		// Without a network nothing is queued and only a message is shown.
		if(NetworkCheck.getAPNType(this) >0){
			if (progressDialog != null) {
				progressDialog.setTitle("");
				progressDialog.setMessage("正在验证登录信息,请稍候...");
				progressDialog.show();
			}
			try{
				String NetPageNameString = "LoginCheck.jsp";
				
				JSONObject jsonObject = new JSONObject();
				// The trimmed user name and password are sent together with the app version code
				// as a string.
				jsonObject.put("action", "login");
				jsonObject.put("zhanghao", edt_LoginUserName.getText().toString().trim());
				jsonObject.put("mima", edt_LoginUserPswd.getText().toString().trim());
				jsonObject.put("banbenhao", SystemInfoParams.getAppVersionCode(this)+"");
				xianchengchiguanli.execute(new HttpLinkExe(this,NetPageNameString, jsonObject));
			} catch(Exception e){
				
			}
			
		} else {
			DialogUtil.DialogInfoShow(this, "没有检测到网络");
		}

	}

	
	@Override
	public void onClick(View v) {
		if (v == button_Login) {  // 登录	
			
			// The user name is checked before the password; the first empty field gets the message
			// and the focus.
			if(!edt_LoginUserName.getText().toString().trim().equals("")){
				if(!edt_LoginUserPswd.getText().toString().trim().equals("")){
					// 开始验证用户
					startVerifyThreed();
				} else {
					DialogUtil.DialogInfoShow(LoginActivity.this, "请输入登录密码");
					edt_LoginUserPswd.requestFocus();
				}
			} else {
				DialogUtil.DialogInfoShow(LoginActivity.this, "请输入用户名");
				edt_LoginUserName.requestFocus();
			}
		} else if (v == button_Reg) { // 注册
			Intent intent = new Intent(LoginActivity.this, RegActivity.class);
			startActivity(intent);
			// The login screen is closed once the registration screen has been started; the
			// forgot-password branch below does the same.
			finish();
		} else if (v == button_forgetPswd) { // 忘记密码
			Intent intent = new Intent(LoginActivity.this, GetPswdActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
}
