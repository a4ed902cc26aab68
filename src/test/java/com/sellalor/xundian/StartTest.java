/*
 * Runs the launcher start under several saved-account states and checks which screen follows the
 * splash. With no saved account, or with auto-login off, the login screen shows the number: the
 * SIM number or the saved one. With auto-login on, a good password leads to the main screen
 * showing the balance. A refused password or no network leads back to login with a toast.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** JOBS 1: the start from the launcher. */
@RunWith(XundianTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@Test
	public void firstStartShowsLoginWithSimNumberAndAutoLogin() throws Exception {
		Host.launch();
		Activity login = Host.next();
		assertTrue(login instanceof LoginActivity);
		assertEquals(Host.SIM_NUMBER, ((EditText) login.findViewById(R.id.editText_login_username)).getText().toString());
		// On a first start the auto-login box starts checked.
		assertTrue(((CheckBox) login.findViewById(R.id.checkBox_ifautologin)).isChecked());
	}

	@Test
	public void savedAccountWithAutoLoginOpensMainScreen() throws Exception {
		Host.saveAccount(Host.SIM_NUMBER, Host.PASSWORD, "1");
		final Activity splash = Host.launch();
		Host.waitFor(() -> splash.isFinishing());
		Activity main = Host.next();
		assertTrue(main instanceof MainActivity);
		// The balance is the 50 that AccountServer holds for the account, formatted to two
		// decimals with a trailing space.
		assertEquals("余额:50.00 ", ((Button) main.findViewById(R.id.button_balance_reload)).getText().toString());
	}

	@Test
	public void refusedPasswordOrNoNetworkGivesToastAndLoginScreen() throws Exception {
		// A saved password that the server refuses sends the app back to login instead of the main
		// screen.
		Host.saveAccount(Host.SIM_NUMBER, "654321", "1");
		final Activity splash = Host.launch();
		Host.waitFor(() -> splash.isFinishing());
		assertTrue(Host.next() instanceof LoginActivity);
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());

		Host.noNetwork();
		// With no network the launch goes straight to login, so there is no wait for the splash to
		// finish.
		Host.launch();
		assertTrue(Host.next() instanceof LoginActivity);
		assertEquals("没有检测到网络，不能自动登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginOffShowsLoginScreenWithSavedAccount() throws Exception {
		Host.saveAccount(Host.SIM_NUMBER, Host.PASSWORD, "0");
		Host.launch();
		Activity login = Host.next();
		assertTrue(login instanceof LoginActivity);
		assertEquals(Host.SIM_NUMBER, ((EditText) login.findViewById(R.id.editText_login_username)).getText().toString());
		// With auto-login off the number is filled in but the password is not.
		assertEquals("", ((EditText) login.findViewById(R.id.editText_login_pswd)).getText().toString());
	}
}
