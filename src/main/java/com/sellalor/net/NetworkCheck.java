/*
 * Reports the active network as -1 for none, 1 for Wi-Fi and 2 for any other connected type, using
 * the ConnectivityManager's active network.
 */
package com.sellalor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/********************************************************************
 Module: 网络状态检测
 ********************************************************************/
public class NetworkCheck {

	/**
	 * 获取当前的网络类型：-1 没有网络，1 WIFI，2 移动网络
	 */
	public static int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as no network.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return netType;
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		} else {
			// Every connected type other than Wi-Fi is reported as 2, not only mobile data.
			netType = 2;
		}
		return netType;
	}
}
