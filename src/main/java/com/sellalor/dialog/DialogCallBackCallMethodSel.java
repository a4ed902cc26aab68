/*
 * Callback that receives the zero-based index of the item picked in the cancelable call-method
 * dialog.
 */
package com.sellalor.dialog;

public interface DialogCallBackCallMethodSel {
	public void dialogCallBackDo(int selPhone);
}
