/*
 * While running, listens for call-state changes and, each time the phone starts ringing, sends a
 * headset-hook key press as ordered MEDIA_BUTTON broadcasts so that the call is answered. The
 * listener is registered in onCreate and removed in onDestroy; binding is not supported.
 */
package com.sellalor.xundian.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

/**
 * 来电监听服务：回拨请求成功后由FragmentHandler启动，回拨来电响铃时自动接听，15秒后停止
 */
public class RecvCallService extends Service {
	/**
	 * Kept in fields so onDestroy can unregister the same listener object on the same manager.
	 */
	private TelephonyManager teleManager;
	private callInPhoneStateListener callInListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		callInListener = new callInPhoneStateListener();
		teleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 监听来电状态
		teleManager.listen(callInListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * LISTEN_NONE with the listener from onCreate stops the callbacks; without it, incoming calls
	 * would keep being answered after the service stops.
	 */
	@Override
	public void onDestroy() {
		// 停止来电监听
		teleManager.listen(callInListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	// 模拟耳机按键接听来电
	private void autoAnswerCall() {
		// A key down followed by a key up forms one full press; each ordered broadcast reaches
		// only receivers that hold CALL_PRIVILEGED.
		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
		Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
	}

	// 来电响铃时自动接听
	class callInPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Every transition to ringing triggers a press, whatever the incoming number.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				autoAnswerCall();
			}
		}
	}
}
