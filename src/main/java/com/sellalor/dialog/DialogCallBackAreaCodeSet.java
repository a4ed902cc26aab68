/*
 * Callback that receives the trimmed area code typed into the area-code dialog.
 */
package com.sellalor.dialog;

public interface DialogCallBackAreaCodeSet {
	public void dialogCallBackDo(String areaCode);
}
