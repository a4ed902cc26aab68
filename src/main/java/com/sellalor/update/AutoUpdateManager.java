/*
 * Checks a version file on the app's server for a newer build and, if one exists, offers to
 * download and install it, with no wait dialog and no message when nothing newer is found.
 * checkUpdate passes HttpCheckUpdate to xianchengchiguanli.execute; that task fetches and parses
 * the XML through ParseXmlService, compares version codes and posts one code to mHandler. The
 * handler turns codes into toasts or dialogs; accepting the notice starts DownloadApkThread, which
 * streams the APK to external storage and posts progress until the install prompt appears.
 * mHashMap, mSavePath, progress and cancelUpdate are written on background threads and read on the
 * handler's thread.
 */
package com.sellalor.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sellalor.common.SystemInfoParams;
import com.sellalor.net.HttpClientUtil;
import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class AutoUpdateManager {

	/**
	 * Codes 1 to 3 report download state from DownloadApkThread; codes 10 to 13 report the outcome
	 * of HttpCheckUpdate.
	 */
	private static final int DOWNLOAD_ING = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERR = 3;
	private static final int CHECK_UPDATE_CANCEL = 0;
	private static final int CHECK_UPDATE_ERR = 10;
	private static final int CHECK_UPDATE_TIMEOUT = 11;
	private static final int CHECK_UPDATE_OK = 12;
	private static final int CHECK_UPDATE_NO_NEW = 13;

	/**
	 * Keys version, name, url and desc as filled by ParseXmlService, or null after a failed parse;
	 * the check thread assigns it before posting its result.
	 */
	HashMap<String, String> mHashMap;
	/**
	 * Set only by DownloadApkThread, so installApk and resolveApkFile depend on a download having
	 * started.
	 */
	private String mSavePath;
	/**
	 * Percent written per chunk by the download thread and read by the handler when a DOWNLOAD_ING
	 * message runs; negative when the server sent no length.
	 */
	private int progress;
	/**
	 * Set by the download dialog's cancel button on the UI thread and polled by the download loop,
	 * hence volatile.
	 */
	private volatile boolean cancelUpdate = false;

	// 进度条
	private ProgressDialog mProgressDialog;
	
	//----- Others -----//
	private Context mContext;
	
	/**
	 * Must run on a thread with a Looper, normally the UI thread, because mHandler is created with
	 * the object and binds to that thread's Looper.
	 */
	public AutoUpdateManager(Context context) {
		this.mContext = context;
	
		mProgressDialog = new ProgressDialog(mContext);
	}

	/**
	 * Turns message codes into UI on the constructing thread. CHECK_UPDATE_NO_NEW has no case and
	 * falls to default, so a check that finds nothing newer shows nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_UPDATE_ERR:
				Toast.makeText(mContext, "联网发生错误", Toast.LENGTH_LONG).show(); 
				break;
			case CHECK_UPDATE_TIMEOUT:
				Toast.makeText(mContext, "联网超时，请保证网络畅通情况下重试", Toast.LENGTH_LONG).show(); 
				break;
			case DOWNLOAD_ING:
				mProgressDialog.setMessage("正在下载...");
				// 文件长度未知时进度为负，进度条改为不定状态
				mProgressDialog.setIndeterminate(progress < 0);
				mProgressDialog.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mProgressDialog.dismiss();
				showInstallDialog();
				break;
			case DOWNLOAD_ERR:
				mProgressDialog.setMessage("发生错误，请重试");
				mProgressDialog.dismiss();
				break;
			case CHECK_UPDATE_OK:
				showNoticeDialog();	
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns at once; HttpCheckUpdate is handed to xianchengchiguanli.execute and its result
	 * comes back only through mHandler.
	 */
	public void checkUpdate() {
		xianchengchiguanli.execute(new HttpCheckUpdate());
	}
	
	/**
	 * Reached only on CHECK_UPDATE_OK, which is sent only when mHashMap is non-null, so desc is
	 * present.
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新提示");
		// Line breaks and spaces are stripped from the XML before parsing, so desc marks breaks
		// with #n or #N, which become newlines here.
		builder.setMessage("检测到有新的版本，是否立即更新？\n" + 
		                   mHashMap.get("desc").trim().replace("#n", "\n").replace("#N", "\n") );
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * A new dialog replaces the one from the constructor, so each download gets a fresh progress
	 * bar and cancel button.
	 */
	private void showDownloadDialog(){
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle("更新提示");
		mProgressDialog.setMessage("正在下载...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {     
		     public void onClick(DialogInterface dialog, int i) {                   
		           dialog.cancel();                               		        
		           cancelUpdate = true;
		     }                                                          
		});
		
		mProgressDialog.show();
		// Cleared before the thread starts; a true left by an earlier cancel would otherwise stop
		// the new loop at its first chunk.
		cancelUpdate = false;
		new DownloadApkThread().start();
	}
	
	private void showInstallDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("安装提示");
		builder.setMessage("下载完成，是否立即安装？");
		
		builder.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				installApk();
			}
		});
		
		builder.setNegativeButton("暂不安装", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Rebuilds the path from mSavePath and the name key, the file the download wrote, and opens
	 * the package installer view only if it exists.
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, mHashMap.get("name"));
		if(apkfile.exists()){
			Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
		              "application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}


	/**
	 * Both paths are made canonical, and a name whose canonical parent is not the download
	 * directory, such as ../a.apk or sub/a.apk, throws IOException, which run reports as
	 * DOWNLOAD_ERR.
	 */
	private File resolveApkFile() throws IOException {
		File dir = new File(mSavePath).getCanonicalFile();
		File file = new File(dir, mHashMap.get("name")).getCanonicalFile();
		if (!dir.equals(file.getParentFile())) {
			throw new IOException("Invalid apk file name");
		}
		return file;
	}

	/**
	 * Downloads from the url key into the download directory, posting DOWNLOAD_ING per chunk, then
	 * DOWNLOAD_FINISH, or DOWNLOAD_ERR on failure; a cancel posts nothing and deletes the partial
	 * file.
	 */
	private class DownloadApkThread extends Thread {

		@Override
		public void run() {
			try{
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					
					File  SDCardRoot = Environment.getExternalStorageDirectory();
					mSavePath = SDCardRoot + "/" + SystemInfoParams.downLoadDir;
					File fileDir = new File(mSavePath);
					if (!fileDir.exists()) {
						// mkdir creates only the last level; if a parent is missing, opening the
						// output file later fails with an IOException.
						fileDir.mkdir();
					}					
					
					URL url = new URL(mHashMap.get("url"));					
					HttpURLConnection urlConnection= (HttpURLConnection)url.openConnection();
					urlConnection.setRequestMethod("GET");
					if(SystemInfoParams.getSDKVersionNumber() < 14){
						urlConnection.setDoOutput(true);
					}
					urlConnection.connect(); 

					File file = resolveApkFile();
					FileOutputStream fileOutput = new FileOutputStream(file);
					try {
						InputStream inputStream = urlConnection.getInputStream();  
						// -1 when the server sends no Content-Length.
						int totalSize = urlConnection.getContentLength();  
						int downloadedSize = 0; 
						byte[] buffer = new byte[8192];  
						int bufferLength = 0;
						while( (bufferLength = inputStream.read(buffer)) > 0){
							// Checked after each read, so the chunk read when cancel is seen is
							// dropped unwritten.
							if(cancelUpdate)
								break;
							 fileOutput.write(buffer, 0, bufferLength);
							 downloadedSize += bufferLength;
							 // Example: 50,000 of 200,000 bytes gives 25; with length -1, 8,192
							 // bytes gives -819,200, which the handler shows as indeterminate.
							 progress = (int) (((float) downloadedSize / totalSize) * 100);
							 Message msg = new Message();
							 msg.what = DOWNLOAD_ING;
							 // The message carries no value; the handler reads progress when it
							 // runs, possibly a later chunk's figure.
							 mHandler.sendMessage(msg);
							 try {  
					                sleep(1);  
							 } catch (InterruptedException e) {  
					                e.printStackTrace();  
							 } 
						}
						inputStream.close();
					}
					finally {
						// 出错时也关闭文件和连接
						fileOutput.close();
						urlConnection.disconnect();
					}
					// On cancel the button already closed the dialog, so only the file is removed.
					if (!cancelUpdate) {
						Message msg = new Message();
						msg.what = DOWNLOAD_FINISH;
						mHandler.sendMessage(msg);
					}
					else {
						// cancel, delete unfinished file
						file.delete();
					}
					
				}
				else {
					// 存储卡不可用，结束下载进度框
					Message msg = new Message();
					msg.what = DOWNLOAD_ERR;
					mHandler.sendMessage(msg);
				}
			}
			catch(MalformedURLException e) {
				// MalformedURLException is also an IOException; both post DOWNLOAD_ERR, closing
				// the progress dialog without an install prompt.
				e.printStackTrace(); 
				Message msg = new Message();
				msg.what = DOWNLOAD_ERR;
				mHandler.sendMessage(msg);

			}
			catch(IOException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = DOWNLOAD_ERR;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	//Http get
	private class HttpCheckUpdate implements Runnable {
		
		/**
		 * The URL is the trimmed app_network_server_port string with apk_version.xml appended
		 * directly, so that string must end with the path separator. One Message is filled along
		 * whichever path runs and sent once at the end.
		 */
		public synchronized void HttpGet() {
			Message msg = new Message();
			try{
				int versionCode = SystemInfoParams.getAppVersionCode(mContext);

				String httpVersionXmlPath =  mContext.getText(R.string.app_network_server_port).toString().trim() + "apk_version.xml";
				HttpUriRequest req = new HttpGet(httpVersionXmlPath);
				HttpResponse resp = HttpClientUtil.getHttpClient().execute(req);
				HttpEntity ent = resp.getEntity();		
				
				if( resp.getStatusLine().getStatusCode() == 200 ){
					String result = EntityUtils.toString(ent, "UTF-8");
					String xmlString = new String(result.getBytes(),"UTF-8");
					// Removing line breaks, tabs and carriage returns means multi-line desc text
					// must use #n markers.
					xmlString = xmlString.replaceAll("\n|\t|\r","");
					
					mHashMap = ParseXmlService.getFindNodeValue(xmlString);
					if(mHashMap != null) {
						// Example: installed code 5 and served version 6 gives CHECK_UPDATE_OK; a
						// served 5 or lower gives CHECK_UPDATE_NO_NEW; non-numeric text throws
						// NumberFormatException, caught below as CHECK_UPDATE_ERR.
						int serviceCode = Integer.valueOf(mHashMap.get("version").trim());
						// 版本判断
						if( serviceCode > versionCode ) {
							msg.what = CHECK_UPDATE_OK;
						}
						else {
							msg.what = CHECK_UPDATE_NO_NEW;
						}
						
					}
					else {
						msg.what = CHECK_UPDATE_ERR;
					}
				}
				else {
					// 读完错误应答，连接才回到连接池
					if(ent != null){
						ent.consumeContent();
					}
					msg.what = CHECK_UPDATE_ERR;
				}
			}
			catch(IOException e){
				// Any IOException, whether from connecting, reading or a timeout, gets the timeout
				// toast.
				msg.what = CHECK_UPDATE_TIMEOUT;
				e.printStackTrace();
			}
			catch(NumberFormatException e){
				msg.what = CHECK_UPDATE_ERR;
			}
			mHandler.sendMessage(msg);
		}	
		@Override
		public void run() {
			HttpGet();
		}
	}

}
