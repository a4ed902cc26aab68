/*
 * Converts text to phone-keypad digits by lowercasing it and replacing each letter group with its
 * key index, so "Hello" becomes "43556".
 */
package com.sellalor.xundian.bean;

public class NumToChar {
	final static String charStringsRegx[] = { "", "", "a|b|c", "d|e|f",
			"g|h|i", "j|k|l", "m|n|o", "p|q|r|s", "t|u|v", "w|x|y|z" };

	// 将输入字符串转换为对应的数字串，适应于通讯录上字串对应
	public static String CharToNum(String charsString) {
		String rtnVal = charsString.toLowerCase();
		for (int i = 2; i < charStringsRegx.length; i++) {
			rtnVal = rtnVal.replaceAll(charStringsRegx[i], i + "");
		}
		return rtnVal;
	}
}
