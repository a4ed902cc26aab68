/*
 * Callback that receives the zero-based index of the item picked in a call-method list dialog.
 */
package com.sellalor.dialog;

public interface DialogCallBack {
	public void dialogCallBackDo(int selPhone);
}
