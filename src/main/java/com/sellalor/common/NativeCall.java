/*
 * Builds server paths from two strings returned by the native library "adrcommon", which the
 * static block loads once, when the class is first initialized.
 */
package com.sellalor.common;

public class NativeCall {
	public static  String getHttpfullPath(){
		String strFullPath = getHttpServerPath();
		// Adds a trailing slash, so a returned "x" becomes "x/".
		strFullPath +="/";
		return strFullPath;
	}
	public static  String getVosfullPath(){
		String strFullPath="";
		strFullPath += getVosServerPath();
		return strFullPath;
	}
	public static	native String  getHttpServerPath();
	public static 	native String  getVosServerPath();
	static{   
	    System.loadLibrary("adrcommon");
	}   
}
