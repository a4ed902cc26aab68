/*
 * Drives the top-up history screen against AccountServer. setUp saves an auto-login account and
 * opens GetRechargeListActivity, and each test picks its start and end dates through the real
 * DatePickerDialog before it presses query. pick and assertLast32Days are shared: pick hands back
 * the picker's min and max dates so the allowed range can be checked. One test first tops up with
 * a card so the history holds exactly one row dated today. The other walks through the query's
 * input checks, a server refusal, a reply that lands after its screen is destroyed, and the close
 * button.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS 13: the top-up history, opened by its intent. */
@RunWith(XundianTestRunner.class)
public class RechargeListTest {

	/**
	 * Built fresh in setUp for each test; the second test builds a separate screen for the
	 * destroyed-before-reply case.
	 */
	private Activity history;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.saveAccount(Host.SIM_NUMBER, Host.PASSWORD, "1");
		// setupActivity takes the activity through create, start and resume, so its views and
		// click listeners exist before any click.
		history = Robolectric.setupActivity(GetRechargeListActivity.class);
	}

	/** Taps a date button and picks the date daysAgo days back; returns the picker's limits. */
	static long[] pick(Activity activity, int button, int daysAgo) {
		// Precondition: the button must open a DatePickerDialog as the latest dialog, or the cast
		// on the next line throws ClassCastException.
		activity.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Calendar.add rolls the month and year as needed, so daysAgo of 3 taken on the 2nd of a
		// month lands three days earlier in the previous month.
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted date-set callback, so the button text has changed
		// before the assertion reads it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()),
				((Button) activity.findViewById(button)).getText().toString());
		// The limits are read after OK, so they are whatever the screen set on the picker when it
		// opened it.
		return new long[] { picker.getDatePicker().getMinDate(), picker.getDatePicker().getMaxDate() };
	}

	/** The date limits: from the start of the day 32 days ago up to now. */
	static void assertLast32Days(long[] limits) {
		// The expected minimum is the date 32 days back with a fixed 00:00, so limits[0] must be
		// that day's midnight to the minute, not the same time of day as now.
		Calendar min = Calendar.getInstance();
		min.add(Calendar.DAY_OF_MONTH, -32);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd 00:00").format(min.getTime()),
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(limits[0]));
		// The maximum must lie within 60000 ms of the current clock, so the upper limit is the
		// current moment rather than the end of today.
		assertTrue(Math.abs(System.currentTimeMillis() - limits[1]) < 60000);
	}

	@Test
	public void listsTheTopUpsInTheChosenDays() throws Exception {
		// cardTypeId 4 selects the card path. Card 880002 with password 222222 is the pair that
		// AccountServer also accepts in RechargeTest, where it adds 100 to the balance.
		Intent intent = new Intent(Host.app(), RechargeCardActivity.class).putExtra("cardTypeId", 4);
		Activity card = Robolectric.buildActivity(RechargeCardActivity.class, intent).setup().get();
		((EditText) card.findViewById(R.id.editText1_rechargecardNo)).setText("880002");
		((EditText) card.findViewById(R.id.editText2_rechargecardPswd)).setText("222222");
		card.findViewById(R.id.button1_rechargeCard).performClick();
		Host.ok();

		// the first pick of a day starts at its midnight, not at the time of day it is picked
		Thread.sleep(1100);
		// Day 0 makes today the start day, and the limits returned by its picker are checked
		// against the 32-day window.
		assertLast32Days(pick(history, R.id.button_dateStart, 0));
		pick(history, R.id.button_dateEnd, 0);
		history.findViewById(R.id.button_QueryRechargeList).performClick();
		final ListView list = (ListView) history.findViewById(R.id.listview_rechargeList);
		// The single expected row is the card top-up made above; the rows are read only once the
		// list has inflated it.
		Host.waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
				((TextView) row.findViewById(R.id.tv_r_date)).getText().toString());
		// The amount carries the 元 suffix and matches the 100 added by card 880002.
		assertEquals("100元", ((TextView) row.findViewById(R.id.tv_r_money)).getText().toString());
		assertEquals("充值卡", ((TextView) row.findViewById(R.id.tv_r_from)).getText().toString());
		// The header is expected to be visible once results are listed.
		assertEquals(View.VISIBLE, history.findViewById(R.id.title_RechargeListHeader).getVisibility());
	}

	@Test
	public void queryWantsBothDatesAndShowsServerErrors() throws Exception {
		// With no dates chosen, the start date is checked first; the end date is only asked for
		// once a start exists.
		history.findViewById(R.id.button_QueryRechargeList).performClick();
		assertEquals("请选择起始日期", ShadowToast.getTextOfLatestToast());
		pick(history, R.id.button_dateStart, 3);
		history.findViewById(R.id.button_QueryRechargeList).performClick();
		assertEquals("请选择截止日期", ShadowToast.getTextOfLatestToast());
		pick(history, R.id.button_dateEnd, 1);
		// Switching the saved account to a number AccountServer does not know lets the query pass
		// the local checks and come back with the account-does-not-exist message.
		Host.saveAccount("13911112222", Host.PASSWORD, "1");
		history.findViewById(R.id.button_QueryRechargeList).performClick();
		assertEquals("账号不存在", Host.dialogMessage());
		Host.ok();
		// A second history screen, destroyed while its request is outstanding: the dialog handed
		// back must not be showing and no new dialog may appear, so a late reply leaves the UI
		// untouched.
		ActivityController<GetRechargeListActivity> closed = Robolectric.buildActivity(GetRechargeListActivity.class).setup();
		pick(closed.get(), R.id.button_dateStart, 3);
		pick(closed.get(), R.id.button_dateEnd, 1);
		assertFalse(Host.requestThenDestroy(closed,
				() -> closed.get().findViewById(R.id.button_QueryRechargeList).performClick()).isShowing());
		assertNull(Host.dialog());
		// The title bar's close button finishes the activity.
		history.findViewById(R.id.title_right_close_button).performClick();
		assertTrue(history.isFinishing());
	}
}
