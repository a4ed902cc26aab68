/*
 * Stores app settings as strings or booleans in one private SharedPreferences file, with every key
 * prefixed by "canshu_". The int ids below become key suffixes through String.valueOf, and the
 * id-based getter picks a default for each id. When a read returns a value equal to its default,
 * the getter writes that value back, so the first read of a missing key saves its default. Every
 * method first reopens the file into the shared static field.
 */
package com.sellalor.common;

import android.content.Context;
import android.content.SharedPreferences;

/********************************************************************
 Module: 全局变量
 ********************************************************************/
public class SharePreferenceXml {
	/**
	 * Each id is also a key suffix: id 1 is stored as "canshu_1".
	 */
	public static final int KeyBenJiHaoMa = 1;//本机电话号码
	public static final int KeyDengLuMiMa = 2;//登录密码
	public static final int KeyAutoLogin = 3;//自动登录
	public static final int KeyHuJiaoFangShi = 4;//默认呼叫方式
	public static final int KeyTouChuanHaoMa = 5;//透传号码
	public static final int KeyZiDongJieTing = 6;//自动接听
	public static final int KeyBenDiQuHao = 7;//默认本地区号前缀
	public static final int KeyBangDingJianPan = 8;// 绑定键盘
	/**
	 * Reassigned on every call, so it holds only the most recently opened handle.
	 */
	private static SharedPreferences sPreferences;
	private static String systemXmlNameString = "97call_set";
	private static String keyValPrefixString = "canshu_";

	/**
	 * 设置参数
	 * 
	 * @param context
	 * @param key
	 *            参数名
	 * @param val
	 *            值
	 * @return
	 */
	public static boolean setLocalDBParamById(Context context, String key,
			String val) {
		sPreferences = context.getSharedPreferences(systemXmlNameString,
				Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return sPreferences
				.edit()
				.putString(keyValPrefixString + key, val).commit();
	}

	/**
	 * 设置参数
	 * 
	 * @param context
	 * @param key
	 *            参数名
	 * @param val
	 *            值
	 * @return
	 */
	public static boolean setLocalDBParamById(Context context, String key,
			boolean val) {
		sPreferences = context.getSharedPreferences(systemXmlNameString,
				Context.MODE_PRIVATE);
		return sPreferences
				.edit()
				.putBoolean(keyValPrefixString + key, val).commit();
	}

	/**
	 * 获取配置文本
	 * 
	 * @param context
	 * @param key
	 *            参数名
	 * @param defalutVal
	 *            默认值
	 * @return 配置文本
	 */
	public static String getLocalDBParamById(Context context, String key,
			String defalutVal) {
		String rtnValue = defalutVal;
		sPreferences = context.getSharedPreferences(systemXmlNameString,
				Context.MODE_PRIVATE);
		rtnValue = sPreferences.getString(keyValPrefixString + key, rtnValue);
		// defalutVal must be non-null, because equals is called on the result, which is the
		// default when the key is absent. A stored value that differs from the default is left
		// untouched.
		if (rtnValue.equals(defalutVal)) {
			setLocalDBParamById(context, key, rtnValue);
		}
		return rtnValue;
	}

	/**
	 * 获取配置文本
	 * 
	 * @param context
	 * @param key
	 *            参数名
	 * @param defalutVal
	 *            默认值
	 * @return 配置文本
	 */
	public static boolean getLocalDBParamById(Context context, String key,
			boolean defalutVal) {
		boolean rtnValue = defalutVal;
		sPreferences = context.getSharedPreferences(systemXmlNameString,
				Context.MODE_PRIVATE);
		rtnValue = sPreferences.getBoolean(keyValPrefixString + key, rtnValue);
		// Works like the String version: a missing key, or a stored value equal to the default,
		// causes that value to be written back.
		if (rtnValue == defalutVal) {
			setLocalDBParamById(context, key, rtnValue);
		}
		return rtnValue;
	}

	/**
	 * 获取配置文本
	 * 
	 * @param context
	 * @param id
	 * 
	 * @return 配置文本
	 */
	public static String getLocalDBParamById(Context context, int id) {
		// Any id outside 1 to 8 matches no case, so null is returned and the preferences are never
		// opened.
		String rtnValue = null;
		
		switch (id) {
		case KeyBenJiHaoMa:// 本机电话号码
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "");
			break;
		case KeyDengLuMiMa:// 登录密码
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "");
			break;
		case KeyAutoLogin:
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "0");
			break;
		case KeyHuJiaoFangShi:
			// Id 4 reads "canshu_4"; on first access the default "3" is stored and returned.
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "3");
			break;
		case KeyTouChuanHaoMa:
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "1");
			break;
		case KeyZiDongJieTing:
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "1");
			break;
		case KeyBenDiQuHao:
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "");
			break;
		case KeyBangDingJianPan:// 绑定键盘
			rtnValue = getLocalDBParamById(context,
					String.valueOf(id), "0");
			break;
		}
		return rtnValue;
	}

	/** 获取本机电话号码 **/
	public static String getLocalDBofPhonNo(Context context) {
		return getLocalDBParamById(context, KeyBenJiHaoMa);
	}

	/** 设置本机电话号码 **/
	public static boolean setLocalDBofPhonNo(Context context, String phoneNum) {
		// KeyBenJiHaoMa + "" gives the key "1", which matches the id-based read in
		// getLocalDBofPhonNo; trim removes surrounding spaces before the value is stored.
		return setLocalDBParamById(context, KeyBenJiHaoMa + "", phoneNum
				.trim());
	}
}
