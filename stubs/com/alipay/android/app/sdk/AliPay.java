package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay payment SDK (a billing service that is not rebuilt here): no payment
 * is ever made, so pay() always answers unpaid (the user left the payment). Only a test's own
 * call to answerPaidForTest makes it answer paid (resultStatus 9000).
 */
public class AliPay {

	private static boolean answerPaid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Answers at once without the payment screen the real SDK opens.
	 */
	public String pay(String orderInfo) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** For tests only: the app never calls this. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}
}
