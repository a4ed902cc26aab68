/*
 * Drives the dial pad on tab 0 of the main screen by clicking key views looked up by id, with the
 * three sample contacts loaded. type() turns a string into key presses, using *, # and < for star,
 * pound and delete. shown() flattens the list under the pad into "name number" strings with the
 * matched part in brackets. The tests cover the 16-character limit, the stored area code, T9
 * matching on pinyin and digits, the call key's checks and its call log row, and calls from a
 * tapped contact, including the server's balance error.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.stubs.AccountServer;
import com.sellalor.xundian.data.Tabpg0GetTelList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** JOBS 6: the dial pad (tab 0). */
@RunWith(XundianTestRunner.class)
public class DialPadTest {

	private MainActivity main;
	private EditText number;
	private ListView contacts;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.addSamples();
		main = Host.loginToMain();
		number = (EditText) main.findViewById(R.id.et_haoma);
		contacts = (ListView) main.findViewById(R.id.listview_tabpg0);
		// With nothing typed the list holds all three sample contacts; the wait keeps tests from
		// reading an adapter that is still loading.
		Host.waitFor(() -> contacts.getAdapter().getCount() == 3);
	}

	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			// Digits resolve to ids named key_0 to key_9 through getIdentifier; any other
			// character gets id 0, which finds no view.
			int id = c == '*' ? R.id.key_star : c == '#' ? R.id.key_pound : c == '<' ? R.id.key_del
					: main.getResources().getIdentifier("key_" + c, "id", main.getPackageName());
			main.findViewById(id).performClick();
		}
	}

	/** Names shown under the pad, with the coloured part of each row in brackets. */
	private List<String> shown() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			View row = contacts.getAdapter().getView(i, null, contacts);
			rows.add(Host.marked(((TextView) row.findViewById(R.id.Tel_Name)).getText())
					+ " " + Host.marked(((TextView) row.findViewById(R.id.Tel_Num)).getText()));
		}
		return rows;
	}

	@Test
	public void keysTypeDeleteAndClearAtMostSixteen() throws Exception {
		// The closing "<" deletes the 3, leaving "12*#".
		type("12*#3<");
		assertEquals("12*#", number.getText().toString());
		// 4 characters plus 13 typed would make 17, so only "456789012345" fits and the final 6 is
		// dropped.
		type("4567890123456");
		assertEquals("12*#456789012345", number.getText().toString());
		type("*");
		assertEquals(16, number.getText().length());
		// A long press on delete clears the whole number, and the tv_haoma view shows again.
		main.findViewById(R.id.key_del).performLongClick();
		assertEquals("", number.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_haoma).getVisibility());
	}

	@Test
	public void areaCodeGoesBeforeAFirstDigitOtherThanZeroOneNine() throws Exception {
		// Key "7" holds the area code: a first 8 gets it in front, giving 0208, while a first 9
		// stays as typed.
		SharePreferenceXml.setLocalDBParamById(main, "7", "020");
		type("8");
		assertEquals("0208", number.getText().toString());
		main.findViewById(R.id.key_del).performLongClick();
		type("9");
		assertEquals("9", number.getText().toString());
	}

	@Test
	public void contactListFollowsT9OnPinyinAndNumbers() throws Exception {
		// "97" matches the initials of the sort key "zhang 张 san 三" (z on 9, s on 7), so the whole
		// name is coloured and only 张三 remains.
		type("97");
		assertEquals("[张三] 13800139001", shown().get(0));
		assertEquals(1, shown().size());
		main.findViewById(R.id.key_del).performLongClick();
		type("8888");
		assertEquals("Wang Wu 020[8888]6666", shown().get(0));
		main.findViewById(R.id.key_del).performLongClick();
		// This list keeps the +86 prefix but not the spaces, unlike the contacts tab, and only
		// 李四's number holds "0000".
		type("0000");
		assertEquals("李四 +86139[0000]1111", shown().get(0));
		assertEquals(1, shown().size());
		// Four deletes empty the input, and all three contacts come back.
		type("<<<<");
		assertEquals(3, shown().size());

		// input the numbers do not hold as typed (blank, or a LIKE wildcard) lists them uncoloured
		assertEquals(3, new Tabpg0GetTelList(main).getListData("  ").size());
		assertEquals(3, new Tabpg0GetTelList(main).getListData("0_").size());
	}

	@Test
	public void callKeyChecksNumberThenCallsAndLogsTheCall() throws Exception {
		// With nothing typed, the call key only shows a toast.
		main.findViewById(R.id.key_call).performClick();
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		// Seven digits are refused; adding 3333 makes the 11-digit 13900003333, which is accepted.
		type("1390000");
		main.findViewById(R.id.key_call).performClick();
		assertEquals("请输入正确位数的电话号码", ShadowToast.getTextOfLatestToast());
		type("3333");
		main.findViewById(R.id.key_call).performClick();
		Host.waitFor(() -> "回拨已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
		// Type 2 is CallLog.Calls.OUTGOING_TYPE, so the call must be logged as outgoing.
		Cursor calls = main.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				"number = ? AND type = 2", new String[] { "13900003333" }, null);
		assertEquals(1, calls.getCount());
	}

	@Test
	public void tappingAContactCallsItOrShowsTheServerError() throws Exception {
		// At least two row views must exist before performItemClick can reach position 1, which is
		// 张三 in this list.
		Host.waitFor(() -> contacts.getChildCount() >= 2);
		shadowOf(contacts).performItemClick(1);
		Host.waitFor(() -> "回拨已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, main.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				"number = ? AND name = ?", new String[] { "13800139001", "张三" }, null).getCount());

		// Adding the SIM account again with 0 as its third argument makes the next callback
		// request fail with the balance message.
		AccountServer.addAccount(Host.SIM_NUMBER, Host.PASSWORD, 0);
		shadowOf(contacts).performItemClick(0);
		assertEquals("余额不足，请充值", Host.dialogMessage());

		// a number typed next is logged without the tapped contact's name
		Host.ok();
		type("13900003333");
		// The log is checked without waiting, so the pad writes the row on the click itself,
		// before the server's refusal arrives.
		main.findViewById(R.id.key_call).performClick();
		assertEquals(1, main.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				"number = ? AND name = ''", new String[] { "13900003333" }, null).getCount());
		assertEquals("余额不足，请充值", Host.dialogMessage());
	}
}
