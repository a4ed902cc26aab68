/*
 * Shows a server page in a WebView, using the "title" extra as the header text and the "page"
 * extra as the path after the server base resource. A WebChromeClient switches the screen between
 * two states. Below 100% progress the bar and the waiting text are shown, the WebView is hidden,
 * and the reload button is invisible; at 100% this is reversed. The reload button installs an
 * identical client and loads the same URL again, while the left title button closes the activity.
 */
package com.sellalor.xundian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DescWebActivity extends Activity implements View.OnClickListener {
	//页面顶部左按键
	private Button descWebView_title_left_button;
	//本页面标题
	private TextView textview_tabDesc_title;
	//刷新按键
	private Button button_DescWebview_reload;
	//进度条
	private ProgressBar progressbar_DescWebview_reload;
	//webview刷新等待时显示Itext
	private TextView textView_waitDesc;
	//变量声明
	private String tempTitle="";
	/**
	 * Path taken from the "page" extra and joined to the server base string when urlString is
	 * built.
	 */
	private String tempPage="";
	/**
	 * Built once in onCreate and reused by every reload.
	 */
	private String urlString="";
	//WebView对象
	private WebView wv_descView;
	
	//定义Desc onCreate 事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		tempTitle=  intent.getStringExtra("title");
		tempPage=  intent.getStringExtra("page");
		// Plain concatenation, so the trimmed base resource must already end where the page path
		// begins.
		urlString=getText(R.string.app_network_server_port).toString().trim()+tempPage;	
		setContentView(R.layout.activity_descwebview);
		descWebView_title_left_button=(Button)findViewById(R.id.descWebView_title_left_button);
		descWebView_title_left_button.setOnClickListener(this);	
		textview_tabDesc_title=(TextView)findViewById(R.id.textview_tabDesc_title);
		textview_tabDesc_title.setText(tempTitle);
		button_DescWebview_reload=(Button)findViewById(R.id.button_DescWebview_reload);
		button_DescWebview_reload.setOnClickListener(this);
		textView_waitDesc=(TextView) findViewById(R.id.textView_waitDesc);
		//进度条
		progressbar_DescWebview_reload = (ProgressBar) findViewById(R.id.progressbar_DescWebview_reload);
		//初始化webview1
		wv_descView = (WebView) findViewById(R.id.wv_desc);
		// The client is set before loadUrl so that even the first progress callbacks update the
		// bar and visibility.
		wv_descView.setWebChromeClient(new WebChromeClient() {
	            public void onProgressChanged(WebView view,int progress) { 
	            	//将进度值传给ProgressBar当前的位置
	            	progressbar_DescWebview_reload.setProgress(progress);
	            	// Only exactly 100 counts as loaded; any later lower value puts the loading
	            	// state back.
	            	if (progress==100){
	        			//当进度条达到100时让刷新按钮可见,进度条不可见,并使等待刷新text消失
	        			button_DescWebview_reload.setVisibility(View.VISIBLE);
	        			progressbar_DescWebview_reload.setVisibility(View.GONE);
	        			wv_descView.setVisibility(View.VISIBLE);
	        			textView_waitDesc.setVisibility(View.GONE);
	        		}else{
	        			// INVISIBLE keeps the button's layout space while loading, unlike the GONE
	        			// used in onClick.
	        			button_DescWebview_reload.setVisibility(View.INVISIBLE);
	        			progressbar_DescWebview_reload.setVisibility(View.VISIBLE);
	        			textView_waitDesc.setVisibility(View.VISIBLE);
	        			wv_descView.setVisibility(View.GONE);
	        		}
	            	super.onProgressChanged(view,progress); 
	                }
	            }
	        ); 
		wv_descView.loadUrl(urlString);     //联网加载
		}
	
	//此函数为本页面所有组件OnClick方法的总调函数入口
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the stored fields; clicks from any other view are
		// ignored.
		if (v == descWebView_title_left_button) {
			finish();
		}else if (v == button_DescWebview_reload) {
			//刷新按钮不可见,进度条可见
			button_DescWebview_reload.setVisibility(View.GONE);
			progressbar_DescWebview_reload.setVisibility(View.VISIBLE);
			//进度条可见时将等待刷新text显示
			wv_descView.setVisibility(View.GONE);
			textView_waitDesc.setVisibility(View.VISIBLE);
			//刷新页面
			wv_descView.setWebChromeClient(new WebChromeClient() {
	            public void onProgressChanged(WebView view,int progress) { 
	            	//将进度值传给ProgressBar当前的位置
	            	progressbar_DescWebview_reload.setProgress(progress);
	            	if (progress==100){
	        			//当进度条达到100时让刷新按钮可见,进度条不可见,并使等待刷新text消失
	        			button_DescWebview_reload.setVisibility(View.VISIBLE);
	        			progressbar_DescWebview_reload.setVisibility(View.GONE);
	        			wv_descView.setVisibility(View.VISIBLE);
	        			textView_waitDesc.setVisibility(View.GONE);
	        		}else{
	        			button_DescWebview_reload.setVisibility(View.INVISIBLE);
	        			progressbar_DescWebview_reload.setVisibility(View.VISIBLE);
	        			textView_waitDesc.setVisibility(View.VISIBLE);
	        			wv_descView.setVisibility(View.GONE);
	        		}
	            	super.onProgressChanged(view,progress); 
	                }
	            }
	        );
			//重载指定页面
			wv_descView.loadUrl(urlString);
		}
	}
}//DescWebActivity类结束
