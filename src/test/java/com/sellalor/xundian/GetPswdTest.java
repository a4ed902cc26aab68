/*
 * Reaches GetPswdActivity the way a user does: launcher, login screen, then the forgot-password
 * button. retrieve() types a phone number and presses start. The tests cover a known number, an
 * empty number and an unregistered number. They also cover a second screen destroyed before its
 * reply, and the back button, which returns to the login screen.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** JOBS 4: retrieving the password, from the login screen. */
@RunWith(XundianTestRunner.class)
public class GetPswdTest {

	private Activity getPswd;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.launch();
		// Host.next() runs pending work and builds the activity the app asked for, first the login
		// screen, then the screen its button opens.
		Host.next().findViewById(R.id.button_forgetpswd).performClick();
		getPswd = Host.next();
	}

	private void retrieve(String phone) {
		((EditText) getPswd.findViewById(R.id.editText_getpswd_username)).setText(phone);
		getPswd.findViewById(R.id.button_getpswd_start).performClick();
	}

	@Test
	public void knownPhoneGetsPasswordAndGoesToLogin() throws Exception {
		retrieve(Host.SIM_NUMBER);
		assertEquals("密码已通过短信发送到您的手机", Host.dialogMessage());
		// After success the app starts the login screen by itself.
		assertTrue(Host.next() instanceof LoginActivity);
	}

	@Test
	public void emptyOrUnknownPhoneShowsDialogAndBackGoesToLogin() throws Exception {
		// An empty number is refused before any request is sent.
		retrieve("");
		assertEquals("请输入正确手机号", Host.dialogMessage());
		retrieve("13911112222");
		// The first message dialog is still open, so the wait is for the newest dialog to carry
		// the server's reply.
		Host.waitFor(() -> Host.dialogMessage().equals("该手机号未注册"));
		Host.ok();
		Host.ok(); // the first message too
		// A second GetPswdActivity, built directly so that requestThenDestroy can destroy it.
		ActivityController<GetPswdActivity> left = Robolectric.buildActivity(GetPswdActivity.class).setup();
		((EditText) left.get().findViewById(R.id.editText_getpswd_username)).setText("13911112222");
		// The click sends the request, and the screen is destroyed before the server answers; its
		// wait dialog must be closed, and no message dialog may appear.
		assertFalse(Host.requestThenDestroy(left,
				() -> left.get().findViewById(R.id.button_getpswd_start).performClick()).isShowing());
		assertNull(Host.dialog());
		// Back on the first screen, which is still alive.
		getPswd.findViewById(R.id.button_backto_login).performClick();
		assertTrue(Host.next() instanceof LoginActivity);
	}
}
