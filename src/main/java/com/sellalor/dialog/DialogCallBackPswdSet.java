/*
 * Callback that receives the three trimmed entries of the password dialog: new, confirm and old.
 */
package com.sellalor.dialog;

public interface DialogCallBackPswdSet {
	public void dialogCallBackDo(String newPassword,String confirmPassword,String oldPassword);
}
