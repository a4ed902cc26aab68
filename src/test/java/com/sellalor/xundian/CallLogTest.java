/*
 * Robolectric tests of the call-log tab, seeded with four calls before login. They check that rows
 * merge calls to the same number written with or without spaces and dashes, keep the newest call,
 * go newest first, and show the type icon, time and duration text. They also check that tapping a
 * row starts a callback and reloads the list, that a long press deletes only that one entry, and
 * that a fragment's receivers follow its view across detach and attach.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.common.InsertCallLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS 7: the call log (tab 1). */
@RunWith(XundianTestRunner.class)
public class CallLogTest {

	/**
	 * Fixed once, so the expected times match the seeded ones exactly.
	 */
	private final long now = System.currentTimeMillis();
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		// The offsets are 9,000,000 ms = 2.5 h, 3,600,000 = 1 h, 7,200,000 = 2 h and 60,000 = 1
		// min before now.
		Host.addCall("13900001111", "李四", CallLog.Calls.OUTGOING_TYPE, now - 9000000, 10);
		Host.addCall("139 0000-1111", "李四", CallLog.Calls.INCOMING_TYPE, now - 3600000, 65);
		Host.addCall("020-8888-6666", "", CallLog.Calls.MISSED_TYPE, now - 7200000, 0);
		Host.addCall("110", "", CallLog.Calls.OUTGOING_TYPE, now - 60000, 5);
		main = Host.loginToMain();
		main.findViewById(R.id.rb_tab1).performClick();
		list = (ListView) main.findViewById(R.id.listview_tabpg1);
		// Waits until every adapter row is a laid-out child, so row(i) can read children by
		// position.
		Host.waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
	}

	private String row(int position) {
		View row = list.getChildAt(position);
		// The icon is identified by the drawable resource its background came from, and compared
		// by entry name, such as callstype1.
		int icon = shadowOf(((ImageView) row.findViewById(R.id.CallLog_Image)).getBackground()).getCreatedFromResId();
		return text(row, R.id.Person_Name) + "|" + text(row, R.id.Person_Tel) + "|" + text(row, R.id.Call_Time)
				+ "|" + text(row, R.id.Call_TimeLong) + "|" + main.getResources().getResourceEntryName(icon);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String time(long date) {
		// Same pattern as the rows' time text: month and day with 月 and 日, two spaces, then hour
		// and minute.
		return new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(date));
	}

	@Test
	public void newestCallPerNumberWithTypeTimeAndDuration() throws Exception {
		// Four calls give two rows. The two spellings of 13900001111 merge and keep the 1-hour-old
		// incoming call over the 2.5-hour-old outgoing one, 110 gets no row, and the 1 h row comes
		// before the 2 h row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李四|13900001111|" + time(now - 3600000) + "|呼入65秒|callstype1", row(0));
		// Without a name, the digits-only number also fills the name column, and a missed call
		// shows 未接来电 instead of a duration.
		assertEquals("02088886666|02088886666|" + time(now - 7200000) + "|未接来电|callstype3", row(1));
	}

	@Test
	public void tappingARowCallsItAndTheListReloads() throws Exception {
		// Tapping the second row dials it by callback; after the reload, that number is on top as
		// an outgoing call of 0 s.
		shadowOf(list).performItemClick(1);
		Host.waitFor(() -> "回拨已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
		Host.waitFor(() -> list.getAdapter().getCount() == 2 && row(0).contains("呼出0秒"));
		assertTrue(row(0).startsWith("02088886666|02088886666|"));
	}

	@Test
	public void longPressDeletesThatEntry() throws Exception {
		list.getChildAt(0).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除该条通话记录", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		// Once the newest 13900001111 entry is gone, its older outgoing call becomes that number's
		// row. The provider then holds 4 − 1 = 3 calls, so only the pressed entry was deleted.
		Host.waitFor(() -> list.getChildCount() == 2
				&& row(1).equals("李四|13900001111|" + time(now - 9000000) + "|呼出10秒|callstype2"));
		assertEquals(3, main.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void aRecreatedViewListensOnceAndAGoneViewNotAtAll() throws Exception {
		// A standalone tab is added, detached while a call is inserted, then attached again;
		// exactly one more receiver must be registered, so the destroyed view left none behind and
		// the recreated view registered one.
		int before = listening();
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		FragmentTabPg1 tab = new FragmentTabPg1();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().detach(tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		InsertCallLog.insertCallLog(host, "13900002222", "");
		Host.waitFor(() -> true);
		host.getSupportFragmentManager().beginTransaction().attach(tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals(before + 1, listening());
	}

	/** The call-log tabs' receivers registered now. */
	private static int listening() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(Host.app()).getRegisteredReceivers()) {
			count += wrapper.broadcastReceiver instanceof FragmentTabPg1.BroadcastReceiverInstant ? 1 : 0;
		}
		return count;
	}
}
