/*
 * Tests DialogUtil's dialogs, with a LoginActivity used only as a context. The static radio
 * dialogs read and write settings "4", "5" and "6" through SharePreferenceXml. The instance
 * methods pass the user's input to a callback, and the tests record it in handedOver. Each test
 * finds its dialog with Host.dialog(), the newest AlertDialog on screen that is not a progress
 * dialog.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.dialog.DialogCallBackAreaCodeSet;
import com.sellalor.dialog.DialogCallBackCallMethodSel;
import com.sellalor.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** JOBS 20: the dialogs DialogUtil offers its callers. */
@RunWith(XundianTestRunner.class)
public class DialogUtilTest {

	private Context screen;
	/**
	 * Holds the values the callbacks receive, in order, so each test reads its value at index 0;
	 * JUnit builds a new instance for each test, so the list starts empty.
	 */
	private final List<Object> handedOver = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		screen = Robolectric.setupActivity(LoginActivity.class);
	}

	@Test
	public void radioChoicesPreselectAndStoreTheirSetting() throws Exception {
		// Each key is paired with its own dialog method below. A stored "1" must preselect row 1,
		// and picking row 0 then OK must store "0".
		String[] keys = { "4", "5", "6" };
		for (String key : keys) {
			SharePreferenceXml.setLocalDBParamById(screen, key, "1");
			if (key.equals("4")) {
				DialogUtil.DialogSelectRadioButton3(screen, "默认呼叫方式");
			} else if (key.equals("5")) {
				DialogUtil.DialogSelectRadioButton4(screen, "显示本机号码");
			} else {
				DialogUtil.DialogSelectRadioButton5(screen, "自动接听");
			}
			AlertDialog dialog = Host.dialog();
			assertEquals(1, dialog.getListView().getCheckedItemPosition());
			shadowOf(dialog).clickOnItem(0);
			Host.ok();
			assertEquals("0", SharePreferenceXml.getLocalDBParamById(screen, key, ""));
		}
	}

	@Test
	public void areaCodeDialogIsPrefilledAndHandsOverTheTrimmedText() throws Exception {
		// Key "7" is the area code the dialog is prefilled with.
		SharePreferenceXml.setLocalDBParamById(screen, "7", "020");
		new DialogUtil(screen, new DialogCallBackAreaCodeSet() {
			@Override
			public void dialogCallBackDo(String areaCode) {
				handedOver.add(areaCode);
			}
		}).DialogAreaCodeSet("设置区号");
		EditText code = (EditText) Host.dialog().findViewById(R.id.dialog_areacode_editText);
		assertEquals("020", code.getText().toString());
		// The spaces must be trimmed before the callback, so " 0755 " arrives as "0755".
		code.setText(" 0755 ");
		Host.ok();
		assertEquals("0755", handedOver.get(0));
	}

	@Test
	public void callMethodDialogHandsOverThePickedRow() throws Exception {
		new DialogUtil(screen, new DialogCallBackCallMethodSel() {
			@Override
			public void dialogCallBackDo(int selPhone) {
				handedOver.add(selPhone);
			}
		}).DialogSelectCallMethod("呼叫02066668888");
		// Picking a row hands over its index with no OK press, so row 1 gives 1.
		shadowOf(Host.dialog()).clickOnItem(1);
		// handedOver holds a boxed Integer, so assertEquals compares it with 1 through equals.
		assertEquals(1, handedOver.get(0));
	}
}
