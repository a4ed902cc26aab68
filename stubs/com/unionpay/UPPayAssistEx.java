package com.unionpay;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the UnionPay payment plugin SDK (a billing service that is not rebuilt here): the
 * plugin is never installed, so startPay answers -1 (plugin not installed) and install does
 * nothing.
 */
public class UPPayAssistEx {

	public static final int PLUGIN_NOT_INSTALLED = -1;

	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo,
			String mode) {
		return PLUGIN_NOT_INSTALLED;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
