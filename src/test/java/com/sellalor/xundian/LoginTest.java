/*
 * Starts at the launcher and moves to the login screen in setUp; login() fills both fields and
 * taps the button. A good login finishes the login screen and opens MainActivity, with the balance
 * on its button and the account saved under SharePreferenceXml's phone entry and ids 2 and 3.
 * Empty fields are refused on the spot, and a wrong password comes back as a server message. A
 * notice set on AccountServer appears as a titled dialog on the main screen. The register and
 * forgot-password buttons each start their own screen.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.stubs.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** JOBS 2: the login screen. */
@RunWith(XundianTestRunner.class)
public class LoginTest {

	private Activity login;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.launch();
		login = Host.next();
	}

	private void login(String name, String password) {
		((EditText) login.findViewById(R.id.editText_login_username)).setText(name);
		((EditText) login.findViewById(R.id.editText_login_pswd)).setText(password);
		login.findViewById(R.id.button_login).performClick();
	}

	@Test
	public void goodAccountOpensMainScreenWithBalanceAndIsSaved() throws Exception {
		login(Host.SIM_NUMBER, Host.PASSWORD);
		// The login screen finishes once the reply arrives, and only then is MainActivity queued
		// for Host.next() to build.
		Host.waitFor(() -> login.isFinishing());
		Activity main = Host.next();
		assertTrue(main instanceof MainActivity);
		// The trailing space is part of the label the app writes.
		assertEquals("余额:50.00 ", ((Button) main.findViewById(R.id.button_balance_reload)).getText().toString());
		assertEquals(Host.SIM_NUMBER, SharePreferenceXml.getLocalDBofPhonNo(main));
		// Id 2 holds the password and id 3 the auto-login flag, here "1".
		assertEquals(Host.PASSWORD, SharePreferenceXml.getLocalDBParamById(main, 2));
		assertEquals("1", SharePreferenceXml.getLocalDBParamById(main, 3));
	}

	@Test
	public void emptyNameOrPasswordShowsDialogAndSendsNothing() throws Exception {
		login("", Host.PASSWORD);
		// Both checks happen before any request, so the shared progress dialog from MyApplication
		// must never have been shown.
		assertEquals("请输入用户名", Host.dialogMessage());
		login(Host.SIM_NUMBER, "");
		assertEquals("请输入登录密码", Host.dialogMessage());
		assertFalse(((MyApplication) login.getApplication()).getProgressDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerErrorAndClearsPassword() throws Exception {
		// A wrong password brings the server's message, and the password field is emptied for
		// retyping.
		login(Host.SIM_NUMBER, "654321");
		assertEquals("密码错误，请重新输入", Host.dialogMessage());
		assertEquals("", ((EditText) login.findViewById(R.id.editText_login_pswd)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void noticeFromServerIsShownOnMainScreen() throws Exception {
		// The notice is set before the login, and it must appear on the main screen in a dialog
		// under the title checked below.
		AccountServer.setNotice("元旦期间话费八折");
		login(Host.SIM_NUMBER, Host.PASSWORD);
		Host.waitFor(() -> login.isFinishing());
		Host.next();
		assertEquals("元旦期间话费八折", Host.dialogMessage());
		assertEquals("系统公告", shadowOf(Host.dialog()).getTitle().toString());
	}

	@Test
	public void registerAndForgotPasswordOpenTheirScreens() throws Exception {
		login.findViewById(R.id.button_newuser_reg).performClick();
		assertTrue(Host.next() instanceof RegActivity);
		// The register screen was opened from the first login screen; launching again gives a
		// fresh login screen for the second button.
		Host.launch();
		Activity again = Host.next();
		again.findViewById(R.id.button_forgetpswd).performClick();
		assertTrue(Host.next() instanceof GetPswdActivity);
	}
}
