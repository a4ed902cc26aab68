/*
 * Adds one outgoing, zero-length call entry to the system call log for the given number and name,
 * then sends a broadcast with a custom action so that listeners can refresh.
 */
package com.sellalor.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;

/**
 * 向系统的通话记录写入一条通话记录
 * 
 * 
 */
public class InsertCallLog {

	public static void insertCallLog(Context context, String phoneNum,
			String Cname) {
		ContentValues values = new ContentValues();
		// Hyphens and spaces are removed before the number is stored, so "12-34 5" is saved as
		// "12345".
		values.put(CallLog.Calls.NUMBER, phoneNum.replaceAll("-", "").replaceAll(" ", "").trim());
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		// 通话时长
		values.put(CallLog.Calls.DURATION, "0");
		// 来电为1，去电为2，未接为3
		values.put(CallLog.Calls.TYPE, "2");
		// 姓名
		values.put(CallLog.Calls.CACHED_NAME, Cname);
		values.put(CallLog.Calls.NEW, "1");
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		// The broadcast is sent only after the insert call returns.
		Intent intent = new Intent();
		intent.setAction("update.calllog.instantmsg");
		context.sendBroadcast(intent);
	}
	

}
