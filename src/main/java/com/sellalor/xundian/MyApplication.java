/*
 * Holds state for the whole process: a static application context set in onCreate, the main
 * screen's handler and progress dialog, the notice flag and text, and a news update time. Its
 * fields are plain fields with no synchronization, set and read through getters and setters.
 */
package com.sellalor.xundian;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.sellalor.xundian.bean.FragmentHandler;

public class MyApplication extends Application {

	 /**
	  * Static so getContextObject() works without an instance; it stays null until onCreate has
	  * run.
	  */
	 private static Context mContext;
	 private FragmentHandler handler = null;
	 private ProgressDialog progressDialog = null;
	 
	 private String NewsUpdateTime = "";
	 /**
	  * MainActivity reads this flag and shows the notice only when it equals "1".
	  */
	 private String tongzhiIfShow;
	 private String tongzhiContent;
	 
	 @Override
	 public void onCreate() {
	 
		 super.onCreate();
	 
		 mContext = getApplicationContext();
	 }
	 
	 public static Context getContextObject(){
		 
	  return mContext;
	 }

	public void setHandler(FragmentHandler handler) {
		this.handler = handler;
	}

	public FragmentHandler getHandler() {
		return handler;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public String getNewsUpdateTime() {
		return NewsUpdateTime;
	}

	public void setNewsUpdateTime(String newsUpdateTime) {
		NewsUpdateTime = newsUpdateTime;
	}

	public String getTongzhiIfShow() {
		return tongzhiIfShow;
	}

	public void setTongzhiIfShow(String tongzhiIfShow) {
		this.tongzhiIfShow = tongzhiIfShow;
	}

	public String getTongzhiContent() {
		return tongzhiContent;
	}

	public void setTongzhiContent(String tongzhiContent) {
		this.tongzhiContent = tongzhiContent;
	}

}
