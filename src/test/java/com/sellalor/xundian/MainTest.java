/*
 * Logs in through Host before each test, then checks MainActivity: its five tab buttons and
 * fragments, the balance button, the exit menu item and the back key. The balance test runs as one
 * flow in a fixed order: a good reply, a wrong stored password, a server that is down, then no
 * network. Each step leaves settings or server state that the next step relies on.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.stubs.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** JOBS 5: the main screen. */
@RunWith(XundianTestRunner.class)
public class MainTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		main = Host.loginToMain();
	}

	@Test
	public void eachTabButtonShowsExactlyItsFragment() throws Exception {
		int[] tabs = { R.id.rb_tab0, R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4 };
		int[] fragments = { R.id.fragment_0, R.id.fragment_1, R.id.fragment_2, R.id.fragment_3, R.id.fragment_4 };
		FragmentManager manager = main.getSupportFragmentManager();
		// Going from the last tab to the first makes even the first click move away from tab 0,
		// the tab shown after login.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			// A condition that is already true only idles the looper, so the fragment transactions
			// from the click get to run.
			Host.waitFor(() -> true);
			for (int j = 0; j < fragments.length; j++) {
				// Fragment j must be hidden exactly when it is not the clicked tab i.
				assertEquals(i != j, manager.findFragmentById(fragments[j]).isHidden());
			}
		}
	}

	@Test
	public void balanceButtonShowsServerBalanceOrItsError() throws Exception {
		final Button balance = (Button) main.findViewById(R.id.button_balance_reload);
		// Clearing the label first proves that the text checked below comes from this click and
		// not from the login.
		balance.setText("");
		balance.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar_balance_reload).getVisibility());
		Host.waitFor(() -> balance.getVisibility() == View.VISIBLE);
		assertEquals("余额:50.00 ", balance.getText().toString());
		// The same label is also saved under "myBalance".
		assertEquals("余额:50.00 ", SharePreferenceXml.getLocalDBParamById(main, "myBalance", ""));
		assertEquals(View.GONE, main.findViewById(R.id.progressbar_balance_reload).getVisibility());

		// A wrong stored password makes the next request fail; the button shows the failure text
		// itself, with no dialog.
		SharePreferenceXml.setLocalDBParamById(main, "2", "wrong");
		balance.performClick();
		Host.waitFor(() -> balance.getVisibility() == View.VISIBLE);
		assertEquals("查询失败", balance.getText().toString());

		// With the server down the error comes in a dialog, and the button and progress bar return
		// to their idle state.
		AccountServer.setDown(true);
		balance.performClick();
		assertEquals("网络连接错误", Host.dialogMessage());
		assertEquals(View.VISIBLE, balance.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.progressbar_balance_reload).getVisibility());
		Host.ok();

		// With no active network info, the screen reports no network instead of asking the server.
		Host.noNetwork();
		balance.performClick();
		assertEquals("没有检测到网络", Host.dialogMessage());
		assertEquals(View.VISIBLE, balance.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.progressbar_balance_reload).getVisibility());
	}

	@Test
	public void menuExitAsksThenFinishes() throws Exception {
		// action_settings1 is the exit item; OK in its confirmation finishes the activity.
		shadowOf(main).clickMenuItem(R.id.action_settings1);
		assertEquals("您确定要退出本系统么 ？", Host.dialogMessage());
		Host.ok();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backStartsTheHomeScreen() throws Exception {
		// A home activity is registered for the HOME intent, so the started intent can be checked
		// for that activity's class name.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "org.example.launcher";
		home.activityInfo.name = "org.example.launcher.Home";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("org.example.launcher.Home", started.getComponent().getClassName());
		// The intent for the home screen must also carry the LAUNCHER category.
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
	}
}
