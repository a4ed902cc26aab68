/*
 * Handles the outgoing-call broadcast. When a local phone number is stored and the saved key
 * setting is "1", it cancels the dialled call unless the IfDirectCallOut flag is true, then opens
 * CallMethodActivity with the number after a short delay. The flag is reset on each check, so a
 * true value lets only the next call through.
 */
package com.sellalor.xundian.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.xundian.CallMethodActivity;

// android.intent.action.NEW_OUTGOING_CALL
public class NewCallOutReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
		{
			// Nothing happens unless a local phone number has been saved.
			String Phone=SharePreferenceXml.getLocalDBofPhonNo(context);
			if(!Phone.trim().equals(""))
			{
				String Method=SharePreferenceXml.getLocalDBParamById(context, SharePreferenceXml.KeyBangDingJianPan);
				// Interception happens only when this stored value is "1".
				if (Method.trim().equals("1"))
				{
					String action = intent.getAction();
					String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
					
					// When true, the call goes through unchanged.
					boolean IsAllowed = SharePreferenceXml.getLocalDBParamById(context, "IfDirectCallOut",false);
					if (!IsAllowed)
					{
						// Null result data cancels the outgoing call.
						setResultData(null);//不允许打电话
						final String outgoingNumber = phoneNumber;
						new Thread() {
							public void run() {
								try {
									// Waits 200 ms on a separate thread before opening the chooser
									// screen.
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
								Intent intent = new Intent(context, CallMethodActivity.class);
								// A receiver context is not an Activity, so starting one needs
								// FLAG_ACTIVITY_NEW_TASK.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	//1.这句很关键！否则没法build一个新的activity 
								intent.putExtra("haoma", outgoingNumber);
								context.startActivity(intent);
								abortBroadcast();//终止广播
							};
						}.start();
					}
				}
				// Runs even when the setting is not "1", so the direct-call permission always
				// lasts for one call at most.
				SharePreferenceXml.setLocalDBParamById(context,"IfDirectCallOut",false);//不允许打电话还原
				// Clears any abort flag so the ordered broadcast carries on to later receivers.
				clearAbortBroadcast(); 
			}
		}
	}
}
