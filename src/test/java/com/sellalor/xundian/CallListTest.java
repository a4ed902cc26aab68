/*
 * Robolectric tests of the call-detail screen, opened from the fifth row of the settings tab. One
 * test places a callback and checks that a query between two picked dates lists that call with its
 * number, time, duration and charge. The other checks the order of date validation, the server
 * error dialog, a screen destroyed while its request is pending, and the close button. Date
 * picking and the range check come from RechargeListTest's helpers.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** JOBS 12: the call details, from the settings tab. */
@RunWith(XundianTestRunner.class)
public class CallListTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		main = Host.loginToMain();
	}

	/**
	 * Waits until the settings list has laid out its seven rows before clicking position 4, the
	 * fifth row.
	 */
	private Activity openCallList() throws Exception {
		main.findViewById(R.id.rb_tab4).performClick();
		final ListView settings = (ListView) main.findViewById(R.id.listview_tabpg4);
		Host.waitFor(() -> settings.getChildCount() == 7);
		shadowOf(settings).performItemClick(4);
		return Host.next();
	}

	@Test
	public void listsTheCallsPlacedInTheChosenDays() throws Exception {
		((TextView) main.findViewById(R.id.et_haoma)).setText("02066668888");
		main.findViewById(R.id.key_call).performClick();
		// The toast marks the callback request as done, so the call exists before the list is
		// queried.
		Host.waitFor(() -> "回拨已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));

		Activity calls = openCallList();
		RechargeListTest.assertLast32Days(RechargeListTest.pick(calls, R.id.button_dateStart_callList, 1));
		RechargeListTest.pick(calls, R.id.button_dateEnd_callList, 0);
		calls.findViewById(R.id.button_QueryCallList).performClick();
		final ListView list = (ListView) calls.findViewById(R.id.listview_callList);
		// Exactly one row is expected: the callback placed above.
		Host.waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("02066668888", ((TextView) row.findViewById(R.id.tv_c_callees)).getText().toString());
		// The time must be a four-digit year, then two-digit month, day, hour, minute and second
		// fields.
		assertTrue(((TextView) row.findViewById(R.id.tv_c_datetime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("0秒", ((TextView) row.findViewById(R.id.tv_c_timelong)).getText().toString());
		assertEquals("0.00", ((TextView) row.findViewById(R.id.tv_c_money)).getText().toString());
		// The column header must show once rows are listed.
		assertEquals(View.VISIBLE, calls.findViewById(R.id.title_CallListHeader).getVisibility());
	}

	@Test
	public void queryWantsDatesShowsServerErrorsAndCloses() throws Exception {
		Activity calls = openCallList();
		calls.findViewById(R.id.button_QueryCallList).performClick();
		// The start date is checked before the end date, so its message comes first.
		assertEquals("请选择起始日期", ShadowToast.getTextOfLatestToast());
		RechargeListTest.pick(calls, R.id.button_dateStart_callList, 2);
		calls.findViewById(R.id.button_QueryCallList).performClick();
		assertEquals("请选择截止日期", ShadowToast.getTextOfLatestToast());
		RechargeListTest.pick(calls, R.id.button_dateEnd_callList, 1);
		// Storing a phone number the server has no account for makes the query reply with an
		// error, shown in a dialog.
		SharePreferenceXml.setLocalDBofPhonNo(calls, "13911112222");
		calls.findViewById(R.id.button_QueryCallList).performClick();
		assertEquals("账号不存在", Host.dialogMessage());
		Host.ok();

		// the screen closed before the reply: its wait dialog goes with it, the reply shows nothing
		ActivityController<GetCallListActivity> closed = Robolectric.buildActivity(GetCallListActivity.class).setup();
		// Built directly, so it can be destroyed apart from the screen opened through settings.
		RechargeListTest.pick(closed.get(), R.id.button_dateStart_callList, 2);
		RechargeListTest.pick(closed.get(), R.id.button_dateEnd_callList, 1);
		assertFalse(Host.requestThenDestroy(closed,
				() -> closed.get().findViewById(R.id.button_QueryCallList).performClick()).isShowing());
		assertNull(Host.dialog());

		calls.findViewById(R.id.title_right_close_button).performClick();
		// The close button in the title bar finishes the screen.
		assertTrue(calls.isFinishing());
	}
}
