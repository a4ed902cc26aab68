/*
 * Lazily builds one HttpClient shared by every caller. Its pooling connection manager lets several
 * pool threads send requests on it at the same time.
 */
package com.sellalor.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/********************************************************************
 Module: 全局共用的HttpClient，线程池中的各个线程同时使用
 ********************************************************************/
public class HttpClientUtil {
	private static HttpClient httpClient = null;

	/**
	 * Synchronized, so two threads making the first call at once still create only one client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// Allows 10 s to connect and 30 s of socket inactivity while reading before timing
			// out.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			// 多线程共用连接池
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		}
		return httpClient;
	}
}
