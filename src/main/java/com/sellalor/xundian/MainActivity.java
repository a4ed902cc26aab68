/*
 * Runs the app's main screen: five fragments from the layout, switched by five tab buttons, plus a
 * balance button that sends a balance query in the background. On start it publishes a handler and
 * a progress dialog through MyApplication so other code can reach this screen. It shows a notice
 * dialog when the application's flag is "1" and checks for updates when a network is present. The
 * current tab index is the only state kept across instance-state save and restore. The back key
 * sends the user to the home screen instead of closing the activity.
 */
package com.sellalor.xundian;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.dialog.DialogUtil;
import com.sellalor.net.NetworkCheck;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.update.AutoUpdateManager;
import com.sellalor.update.UpdateManager;
import com.sellalor.xundian.bean.FragmentHandler;
import com.sellalor.xundian.bean.HttpLinkExe;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity  implements View.OnClickListener {

    

	/**
	 * Position of the fragment now shown, 0 to 4; it is set by tab clicks and restored from the
	 * saved-state key "index".
	 */
	private int index = 0;
	/**
	 * Filled by id from activity_main, not created here; slot i goes with button rb_tabi.
	 */
	private Fragment mFragments[];
	private FragmentManager fragmentManager;
	
	private RadioButton rb_tab0 = null;
	private RadioButton rb_tab1 = null;
	private RadioButton rb_tab2 = null;
	private RadioButton rb_tab3 = null;
	private RadioButton rb_tab4 = null;
	
	/**
	 * Created in onCreate and stored on MyApplication, so code that holds the application can post
	 * to this screen.
	 */
	private FragmentHandler handler;
	private Context context;
	private MyApplication myApp = null;
	
	 private ProgressDialog progressDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		// The cast holds only while the app's application class is MyApplication; otherwise it
		// throws ClassCastException.
		myApp = (MyApplication) getApplication();
		//设置 主界面handler
		handler = new FragmentHandler(this);
		myApp.setHandler(handler);
		
		//设置 主界面progressDialog
		progressDialog = new ProgressDialog(this);
		myApp.setProgressDialog(progressDialog);
		// Set before findViewById() runs, because that method reads stored preferences through
		// context.
		context = MainActivity.this;
		//加载fragment
		findViewById();
		
        String tongzhiShow = "0";
	 	if (myApp != null) {
	 		// A null flag counts as "0", so the dialog appears only when the flag is exactly "1".
	 		tongzhiShow = myApp.getTongzhiIfShow() == null ? "0" : myApp.getTongzhiIfShow();
	 		
	 		if (tongzhiShow.equals("1")) {
	 			DialogUtil.DialogInfoShow(MainActivity.this, "系统公告", myApp.getTongzhiContent());
	 		}
	 	} 
		
		
	}
	
	Button button_balance_reload = null;
	ProgressBar progressbar_balance_reload;
	
	
	/**
	 * 根据id查找组件
	 */
	private void findViewById() {
		
		button_balance_reload = (Button) findViewById(R.id.button_balance_reload);
  		// The label starts with the last stored "myBalance" value, or "0" if none is stored, until
  		// a fresh query answers.
  		button_balance_reload.setText(SharePreferenceXml.getLocalDBParamById(context, "myBalance", "0"));
  		button_balance_reload.setOnClickListener(this);
  		progressbar_balance_reload = (ProgressBar) findViewById(R.id.progressbar_balance_reload);

		
        mFragments = new Fragment[5];
        fragmentManager = getSupportFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.fragment_0);
        mFragments[1] = fragmentManager.findFragmentById(R.id.fragment_1);
        mFragments[2] = fragmentManager.findFragmentById(R.id.fragment_2);
        mFragments[3] = fragmentManager.findFragmentById(R.id.fragment_3);
        mFragments[4] = fragmentManager.findFragmentById(R.id.fragment_4);
        // All five fragments are hidden and slot 0 is shown in one committed transaction, so the
        // screen opens on the first tab whatever the layout's default visibility.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(mFragments[0]);
        fragmentTransaction.hide(mFragments[1]);
        fragmentTransaction.hide(mFragments[2]);
        fragmentTransaction.hide(mFragments[3]);
        fragmentTransaction.hide(mFragments[4]);
        fragmentTransaction.show(mFragments[0]).commit();
        index = 0;
        
        rb_tab0 = (RadioButton) findViewById(R.id.rb_tab0);
        rb_tab0.setOnClickListener(this);
        
        rb_tab1 = (RadioButton) findViewById(R.id.rb_tab1);
        rb_tab1.setOnClickListener(this);
        
        rb_tab2 = (RadioButton) findViewById(R.id.rb_tab2);
        rb_tab2.setOnClickListener(this);
        
        rb_tab3 = (RadioButton) findViewById(R.id.rb_tab3);
        rb_tab3.setOnClickListener(this);
        
        rb_tab4 = (RadioButton) findViewById(R.id.rb_tab4);
        rb_tab4.setOnClickListener(this);
        
        // Checks tab 0 to match the fragment just shown.
        rb_tab0.setFocusable(true);
        rb_tab0.setChecked(true);
        
    	// The automatic update check runs only when getAPNType reports a connection type above 0.
    	if (NetworkCheck.getAPNType(MainActivity.this) > 0) {
    		AutoUpdateManager autoUpdateManager = new AutoUpdateManager(MainActivity.this);
        	autoUpdateManager.checkUpdate();
		}
    	
	}
	
	
	@Override
	public void onClick(View view) {
		// Any click that is not on the balance button is handled as a tab click.
		if (view.getId() == R.id.button_balance_reload) {
			// The balance button is swapped for the progress bar here; the reply swaps them back,
			// and so do the no-network and exception paths below, where no request goes out.
			button_balance_reload.setVisibility(View.GONE);
	 		progressbar_balance_reload.setVisibility(View.VISIBLE);
			
			
			//执行更新余额请求
			if (NetworkCheck.getAPNType(context) > 0) {
		    	try {
  	
		    		String NetPageNameString = "BalanceQuery.jsp";
		    		
		    		// The request body carries action "query", the stored phone number as account
		    		// and the stored login password; HttpLinkExe runs on the pool, off the UI
		    		// thread.
		    		JSONObject jsonObject = new JSONObject();
		    		jsonObject.put("action", "query");
		    		
	    			jsonObject.put("zhanghao", SharePreferenceXml.getLocalDBofPhonNo(context));
	    			jsonObject.put("mima",SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyDengLuMiMa));
	    			
	    			
		    		xianchengchiguanli.execute(new HttpLinkExe(context, NetPageNameString, jsonObject));
		    	} catch (Exception e) {
		    		Log.e("刷新余额发生错误", e.toString());
		    		button_balance_reload.setVisibility(View.VISIBLE);
		    		progressbar_balance_reload.setVisibility(View.GONE);
		    	} 	
			} else {
				DialogUtil.DialogInfoShow(context, "97call系统提示", "没有检测到网络");
				button_balance_reload.setVisibility(View.VISIBLE);
				progressbar_balance_reload.setVisibility(View.GONE);
			}		
		} else {
			
	        // Every tab click first hides all five fragments; for an unknown id the default case
	        // leaves index unchanged, so the previous fragment is shown again.
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]);
	        
	        switch (view.getId()) {
	            case R.id.rb_tab0:
	            	// Each case unchecks the other four buttons by hand, so only the clicked tab
	            	// stays checked.
	            	rb_tab1.setChecked(false);
	                rb_tab2.setChecked(false);
	                rb_tab3.setChecked(false);
	                rb_tab4.setChecked(false);
	                
	                index = 0;
	                
	                break;
	            case R.id.rb_tab1:
	            	rb_tab0.setChecked(false);
	                rb_tab2.setChecked(false);
	                rb_tab3.setChecked(false);
	                rb_tab4.setChecked(false);
	                index = 1;
	                break;
	            case R.id.rb_tab2:
	            	rb_tab0.setChecked(false);
	                rb_tab1.setChecked(false);
	                rb_tab3.setChecked(false);
	                rb_tab4.setChecked(false);
	                
	                index = 2;
	                break;
	            case R.id.rb_tab3:
	            	rb_tab0.setChecked(false);
	                rb_tab1.setChecked(false);
	                rb_tab2.setChecked(false);
	                rb_tab4.setChecked(false);
	                
	                index = 3;
	                break;
	            case R.id.rb_tab4:
	            	rb_tab0.setChecked(false);
	                rb_tab1.setChecked(false);
	                rb_tab2.setChecked(false);
	                rb_tab3.setChecked(false);
	                
	                index = 4;
	                break;    
	            default:
	                break;
	        }
	        
	        // For example, a click on rb_tab3 sets index 3, and only mFragments[3] stays visible
	        // after this commit.
	        fragmentTransaction.show(mFragments[index]).commit();
        
		}
	}

	 /*
     * ActionBar上按键点击响应
     */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Icons are set by position, so menu main must list the update item first and the exit
        // item second.
        menu.getItem(0).setIcon(R.drawable.ic_menu_0);
        menu.getItem(1).setIcon(R.drawable.ic_menu_1);
        
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
		// The first item runs a manual update check when a network exists; the second opens the
		// exit dialog; both cases still return the superclass result.
		if(item.getItemId() == R.id.action_settings0){
			if (NetworkCheck.getAPNType(MainActivity.this) > 0) {
				UpdateManager updateManager =new UpdateManager(MainActivity.this);
	        	updateManager.checkUpdate();
			} else {
				DialogUtil.DialogInfoShow(MainActivity.this,"没有检测到网络");
			}
			
		}else if(item.getItemId() == R.id.action_settings1){
			DialogUtil.DialogInfoShowExitSysem(MainActivity.this);
		}
		
		return super.onOptionsItemSelected(item);
    }
	/*
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The home activity is resolved on every key press, including keys that are not back.
        PackageManager pm = getPackageManager();
        ResolveInfo homeInfo =
                pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME), 0);

        /*
         * 按返回键时直接回到桌面
         */
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent
                    .setComponent(new ComponentName(ai.packageName, ai.name));
            startActivitySafely(startIntent);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    

    /**
     * 启动桌面,启动失败时给出提示
     */
    private void startActivitySafely(Intent intent) {
        // NEW_TASK lets the home activity start in its own task, outside this app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Either launch failure shows a short toast instead of crashing.
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
        	Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses mFragments filled in onCreate, which runs before this callback; with saved index 3,
		// all five are hidden and fragment 3 is shown.
		index = savedInstanceState.getInt("index");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]);
        fragmentTransaction.show(mFragments[index]).commit();
         
        super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written here and read in onRestoreInstanceState, so the tab survives re-creation such as
		// rotation.
		outState.putInt("index",index);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
