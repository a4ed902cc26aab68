/*
 * Tests the main screen's settings tab, which setUp opens after logging in. Its seven rows are
 * four check rows stored under keys 8, 5, 3 and 6, then the call details, password and notice
 * rows. The list field is reassigned by each call to settings, so box always reads from the most
 * recently opened tab. changePassword fills row 5's dialog and presses OK, and the password tests
 * check the local checks, the server's refusal, and what is stored afterwards.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.stubs.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** JOBS 11: the settings tab, change of password included. */
@RunWith(XundianTestRunner.class)
public class SettingsTest {

	private MainActivity main;
	/**
	 * Set by settings and read by box; after settings runs on a second MainActivity it points at
	 * that activity's list.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		main = settings(Host.loginToMain());
	}

	private MainActivity settings(MainActivity activity) throws Exception {
		activity.findViewById(R.id.rb_tab4).performClick();
		list = (ListView) activity.findViewById(R.id.listview_tabpg4);
		// Seven rows must be inflated before getChildAt can reach them all.
		Host.waitFor(() -> list.getChildCount() == 7);
		return activity;
	}

	private CheckBox box(int row) {
		return (CheckBox) list.getChildAt(row).findViewById(R.id.cb_set);
	}

	@Test
	public void rowsToggleAndStoreTheirSettings() throws Exception {
		assertEquals("当前版本 v1.0", ((TextView) main.findViewById(R.id.textView2_tabpg4)).getText().toString());
		// Stored key for each of the first four rows, in row order; checked is stored as "1" and
		// unchecked as "0".
		String[] keys = { "8", "5", "3", "6" };
		boolean[] was = new boolean[4];
		for (int row = 0; row < 4; row++) {
			was[row] = box(row).isChecked();
			shadowOf(list).performItemClick(row);
			assertEquals(!was[row], box(row).isChecked());
			assertEquals(was[row] ? "0" : "1", SharePreferenceXml.getLocalDBParamById(main, keys[row], ""));
		}
		for (int row = 4; row < 7; row++) {
			assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.SysSetItem_tag).getVisibility());
			assertEquals(View.GONE, box(row).getVisibility());
		}

		// A fresh MainActivity reads the stored values back, so each box keeps its toggled state.
		settings(Robolectric.setupActivity(MainActivity.class));
		for (int row = 0; row < 4; row++) {
			assertEquals(!was[row], box(row).isChecked());
		}

		// a row view used again for another row shows only that row's state
		SharePreferenceXml.setLocalDBParamById(main, "8", "1");
		// Row 0 is stored as checked and row 1 as unchecked, so a view reused from row 0 for row 1
		// must drop row 0's tick.
		SharePreferenceXml.setLocalDBParamById(main, "5", "0");
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list);
		assertFalse(((CheckBox) row.findViewById(R.id.cb_set)).isChecked());
		// Reusing the view for row 4 hides the checkbox, and reusing it for row 1 again hides the
		// tag, so each kind of row resets what the other shows.
		list.getAdapter().getView(4, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.cb_set).getVisibility());
		list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.SysSetItem_tag).getVisibility());
	}

	@Test
	public void exitButtonAsksThenFinishes() throws Exception {
		main.findViewById(R.id.buttonExit).performClick();
		assertEquals("您确定要退出本系统么 ？", Host.dialogMessage());
		Host.ok();
		assertTrue(main.isFinishing());
	}

	/** Row 5: new, confirm, old, as the dialog's labels say. */
	private void changePassword(String newPswd, String confirm, String old) throws Exception {
		// Row 5 opens the password dialog; its fields hold the new password, the confirmation and
		// the old password, in that order.
		shadowOf(list).performItemClick(5);
		AlertDialog dialog = Host.dialog();
		((EditText) dialog.findViewById(R.id.dialog_set_password_editText1)).setText(newPswd);
		((EditText) dialog.findViewById(R.id.dialog_set_password_editText2)).setText(confirm);
		((EditText) dialog.findViewById(R.id.dialog_set_password_editText3)).setText(old);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
	}

	@Test
	public void changePasswordOnTheServerAndStoresIt() throws Exception {
		changePassword("abc999", "abc999", Host.PASSWORD);
		Host.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc999", SharePreferenceXml.getLocalDBParamById(main, 2));
		assertEquals("abc999", AccountServer.password(Host.SIM_NUMBER));
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheServer() throws Exception {
		// Local checks come first: an empty field, a confirmation that differs, then an old
		// password that does not match the saved one.
		changePassword("abc999", "", Host.PASSWORD);
		assertEquals("原密码、新密码及密码确认均不能为空", Host.dialogMessage());
		Host.ok();
		changePassword("abc999", "abc998", Host.PASSWORD);
		assertEquals("两次输入的新密码不一致", Host.dialogMessage());
		Host.ok();
		changePassword("abc999", "abc999", "111111");
		assertEquals("原密码输入不正确", Host.dialogMessage());
		Host.ok();

		// The server's password no longer matches the saved one, so the local check passes and the
		// server refuses; the saved password is left unchanged.
		AccountServer.addAccount(Host.SIM_NUMBER, "changed", 50);
		changePassword("abc999", "abc999", Host.PASSWORD);
		Host.waitFor(() -> "原密码不正确，修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Host.PASSWORD, SharePreferenceXml.getLocalDBParamById(main, 2));
	}

	@Test
	public void callDetailsAndNoticeRowsOpenTheirScreens() throws Exception {
		// Row 4 opens the call details screen.
		shadowOf(list).performItemClick(4);
		assertTrue(Host.next() instanceof GetCallListActivity);

		ImageView news = (ImageView) list.getChildAt(6).findViewById(R.id.news_tag);
		assertEquals(R.drawable.news_tag, shadowOf(news.getBackground()).getCreatedFromResId());
		// Tapping the notice row swaps the badge for a transparent drawable and stores the notice
		// time under newsLasetUpdateTime.
		shadowOf(list).performItemClick(6);
		assertEquals(R.drawable.trans, shadowOf(news.getBackground()).getCreatedFromResId());
		assertEquals("2026-12-01 09:00:00", SharePreferenceXml.getLocalDBParamById(main, "newsLasetUpdateTime", ""));
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(DescWebActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("/m/announcement.jsp", notice.getStringExtra("page"));
		assertEquals("系统通知", notice.getStringExtra("title"));
	}
}
