/*
 * Callback run when the confirm button of the registration-success message is pressed.
 */
package com.sellalor.dialog;

public interface DialogCallBackRegBackToLogin {
	public void dialogCallBackDo();
}
