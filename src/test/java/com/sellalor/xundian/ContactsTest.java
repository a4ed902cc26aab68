/*
 * Exercises the contacts tab of the main screen after a login, with the sample contacts plus one
 * more whose sort key also starts with L. setUp prepares the phone through Host, logs in, switches
 * to tab 2 and waits until four rows are laid out. Each test reads rows through row(), which
 * renders one adapter view and flattens it to "letter name number" text. The tests check the order
 * and group headers, search filtering with highlighted matches, the fast-scroll letter bar, and
 * that tapping a row places and logs a call.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** JOBS 8: the contacts (tab 2). */
@RunWith(XundianTestRunner.class)
public class ContactsTest {

	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.addSamples();
		// The sort key starts with "liu", so this contact joins 李四 ("li") in the L group and sorts
		// after it, which gives row 1 a hidden header.
		Host.addContact("刘备", "137-0000-2222", "liu 刘 bei 备");
		main = Host.loginToMain();
		main.findViewById(R.id.rb_tab2).performClick();
		list = (ListView) main.findViewById(R.id.listview_tabpg2);
		// Waiting on the child count, not the adapter count, means the rows exist as attached
		// views and not just as loaded data.
		Host.waitFor(() -> list.getChildCount() == 4);
	}

	/** Header letter (or -), name and number, the coloured part in brackets. */
	private String row(int position) {
		// A null convertView asks the adapter for a new row instead of one recycled from an
		// earlier call.
		View row = list.getAdapter().getView(position, null, list);
		TextView letter = (TextView) row.findViewById(R.id.tv_EnLetter3);
		// Any header visibility other than VISIBLE prints as "-", so a row that continues its
		// letter group reads like "- 刘备 ...".
		return (letter.getVisibility() == View.VISIBLE ? letter.getText() : "-") + " "
				+ Host.marked(((TextView) row.findViewById(R.id.AddressBook_Name3)).getText()) + " "
				+ Host.marked(((TextView) row.findViewById(R.id.AddressBook_Tel3)).getText());
	}

	@Test
	public void contactsSortedWithALetterOverEachGroup() throws Exception {
		// Numbers come out with dashes, spaces and +86 removed, so "+86 139 0000 1111" reads
		// 13900001111, and "Wang Wu" sorts under W, between L and Z.
		assertEquals("L 李四 13900001111", row(0));
		assertEquals("- 刘备 13700002222", row(1));
		assertEquals("W Wang Wu 02088886666", row(2));
		assertEquals("Z 张三 13800139001", row(3));
	}

	@Test
	public void searchFiltersByNameOrNumber() throws Exception {
		EditText search = (EditText) main.findViewById(R.id.editText_search);
		// The adapter is read right after setText, so the filter must apply without running the
		// looper.
		search.setText("张");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Z [张]三 13800139001", row(0));
		// "0000" matches on numbers only: both 13900001111 and 13700002222 contain it, and the
		// brackets show the coloured digits.
		search.setText("0000");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("L 李四 139[0000]1111", row(0));
		assertEquals("- 刘备 137[0000]2222", row(1));
	}

	@Test
	public void letterBarSelectsTheFirstContactOfTheLetter() throws Exception {
		View bar = main.findViewById(R.id.fast_scroller);
		TextView letter = (TextView) main.findViewById(R.id.fast_position);
		// The bar is split into 26 equal bands with A at index 0, so index 22 is W, and the extra
		// 0.5 aims at the middle of that band; a 260-pixel bar gives y = 260 * 22.5 / 26 = 225.
		float y = bar.getHeight() * (22 + 0.5f) / 26; // W
		long time = SystemClock.uptimeMillis();
		// The x of 5 only has to fall inside the bar; pressing shows the letter overlay at once.
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// Row 2 is Wang Wu, the first contact under W.
		Host.waitFor(() -> list.getSelectedItemPosition() == 2);
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.GONE, letter.getVisibility());
	}

	@Test
	public void tappingAContactCallsIt() throws Exception {
		// Position 2 is Wang Wu, whose stored "020 8888 6666" must be logged as 02088886666 under
		// the contact's name.
		shadowOf(list).performItemClick(2);
		Host.waitFor(() -> "回拨已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, main.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				"number = ? AND name = ?", new String[] { "02088886666", "Wang Wu" }, null).getCount());
	}
}
