/*
 * Starts GetBalanceActivity directly, with an account saved the way a login leaves it, and checks
 * how it handles the AccountServer reply. With the SIM account the screen fills its text, reveals
 * its close button and finishes on a tap. With an unknown number it shows the server's error in a
 * dialog. It also covers a screen destroyed before the reply and a phone with no network.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** JOBS 14: the balance screen, opened by its intent. */
@RunWith(XundianTestRunner.class)
public class GetBalanceTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@Test
	public void showsBalanceAndCloses() throws Exception {
		Host.saveAccount(Host.SIM_NUMBER, Host.PASSWORD, "1");
		final Activity balance = Robolectric.setupActivity(GetBalanceActivity.class);
		final View button = balance.findViewById(R.id.button1_GetBalance);
		// The button stays hidden until the reply, so its visibility marks the end of the request.
		Host.waitFor(() -> button.getVisibility() == View.VISIBLE);
		assertEquals("您的账户余额为：50.00元", ((TextView) balance.findViewById(R.id.textView1_GetBalance)).getText().toString());
		assertEquals("我知道了", ((TextView) button).getText().toString());
		button.performClick();
		assertTrue(balance.isFinishing());
	}

	@Test
	public void unknownAccountOrNoNetworkShowsDialog() throws Exception {
		// This number is not registered, so the server answers with an error message.
		Host.saveAccount("13911112222", Host.PASSWORD, "1");
		Robolectric.setupActivity(GetBalanceActivity.class);
		assertEquals("账号不存在", Host.dialogMessage());
		Host.ok();

		// the screen closed before the reply: its wait dialog goes with it, the reply shows nothing
		ActivityController<GetBalanceActivity> closed = Robolectric.buildActivity(GetBalanceActivity.class);
		// The whole setup serves as the request, so the request sent during creation goes out and
		// the activity is destroyed before AccountServer answers; its wait dialog must be closed,
		// and no message dialog may follow.
		assertFalse(Host.requestThenDestroy(closed, closed::setup).isShowing());
		assertNull(Host.dialog());

		// With no active network info, the screen reports no network instead of showing a server
		// reply.
		Host.noNetwork();
		Robolectric.setupActivity(GetBalanceActivity.class);
		assertEquals("没有检测到网络", Host.dialogMessage());
	}
}
