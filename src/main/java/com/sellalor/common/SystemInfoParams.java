/*
 * Static helpers that read facts about the running app and the device: the installed package's
 * version code and name, the platform SDK level, the SIM line number, whether a service class is
 * among the running services, and whether a string is made only of digits. The methods share no
 * state; each takes what it needs as arguments, and the class otherwise holds only the public
 * download directory name.
 */
package com.sellalor.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.regex.Pattern;

/********************************************************************
 Module: 系统信息
 ********************************************************************/
public class SystemInfoParams {
	// 软件更新下载目录（外部存储根目录下的一级目录）
	public static String downLoadDir = "xundianDownload";

	/** 获取软件版本号 **/
	public static int getAppVersionCode(Context context) {
		// Stays 0 when the package lookup throws NameNotFoundException, so callers cannot tell a
		// failed lookup from a version code of 0.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/** 获取软件版本名称 **/
	public static String getAppVersionName(Context context) {
		// Stays "" when the package lookup throws.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/** 获取系统SDK版本号 **/
	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	/** 获取SIM卡电话号码，取不到时返回空字符串 **/
	public static String getSIMCardPhoneNo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null when the SIM does not expose its number, so null is
		// mapped to "".
		String phoneNo = tm.getLine1Number();
		return phoneNo == null ? "" : phoneNo;
	}

	/** 判断服务是否正在运行，className为服务的完整类名 **/
	public static boolean ifServiceIsStart(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are examined, so a match beyond them returns false.
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(100);
		for (int i = 0; i < serviceList.size(); i++) {
			// Compares the full class name exactly, so a short name such as ".MyService" never
			// matches.
			if (serviceList.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** 判断字符串是否全为数字 **/
	public static boolean isNumeric(String str) {
		// The "*" also accepts zero digits, so "" returns true, "0123" returns true and "12a"
		// returns false.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}
}
