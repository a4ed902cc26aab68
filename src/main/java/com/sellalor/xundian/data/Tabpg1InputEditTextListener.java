/*
 * Static helpers for the dialpad number field: insert at the cursor, delete the character before
 * it, and move the cursor to the end.
 */
package com.sellalor.xundian.data;

import android.text.Editable;
import android.widget.EditText;

// 拨号盘号码输入框的光标处输入、退格
public class Tabpg1InputEditTextListener {

	// 在光标处插入文字
	public static void insertText(EditText editText, String text) {
		Editable editable = editText.getText();
		int index = editText.getSelectionStart();
		// With no selection (-1) or the cursor at the end, the text is appended; with "123" and
		// the cursor at 1, inserting "9" gives "1923".
		if (index < 0 || index >= editable.length()) {
			editable.append(text);
		} else {
			editable.insert(index, text);
		}
	}

	// 删除光标前的一个字符
	public static void deleteText(EditText editText) {
		Editable editable = editText.getText();
		int index = editText.getSelectionStart();
		// A cursor at 0 has nothing before it, so nothing is deleted.
		if (index > 0) {
			editable.delete(index - 1, index);
		}
	}

	// 光标移到最后
	public static void setEditTextCursorIndexLast(EditText editText) {
		editText.setSelection(editText.getText().length());
	}
}
