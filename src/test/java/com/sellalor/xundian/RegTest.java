/*
 * Exercises RegActivity, which setUp reaches from the login screen's register button. The tests
 * cover a code request followed by registration, the code button's countdown and its switch to a
 * voice code, client-side input checks, and server refusals. After a successful registration the
 * test checks that the phone and password are stored locally under id 2, and that AccountServer
 * holds the same password. The last test also checks that a reply arriving after its screen is
 * destroyed shows nothing.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.stubs.AccountServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** JOBS 3: registration, from the login screen's register button. */
@RunWith(XundianTestRunner.class)
public class RegTest {

	/**
	 * Not registered on AccountServer at the start, unlike Host.SIM_NUMBER, which the server
	 * refuses as already registered.
	 */
	private static final String PHONE = "13900002222";
	private Activity reg;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.launch();
		// With no saved account the launch leads to the login screen, whose register button opens
		// the screen under test.
		Host.next().findViewById(R.id.button_newuser_reg).performClick();
		reg = Host.next();
	}

	private void fill(String phone, String code, String pswd, String pswd2) {
		((EditText) reg.findViewById(R.id.editText_reg_username)).setText(phone);
		((EditText) reg.findViewById(R.id.editText_reg_vercode)).setText(code);
		((EditText) reg.findViewById(R.id.editText_reg_pswd)).setText(pswd);
		((EditText) reg.findViewById(R.id.editText_reg_pswd2)).setText(pswd2);
	}

	@Test
	public void codeThenRegisterOpensMainScreenWithAccountSaved() throws Exception {
		fill(PHONE, "", "", "");
		reg.findViewById(R.id.button_get_vercode).performClick();
		assertEquals("验证码已发送到您的手机", Host.dialogMessage());
		Host.ok();
		// AccountServer.smsCode returns the code sent for PHONE, so registration uses the real
		// code.
		fill(PHONE, AccountServer.smsCode(PHONE), "abc123", "abc123");
		reg.findViewById(R.id.button_reg_start).performClick();
		assertEquals("注册成功，欢迎使用", Host.dialogMessage());
		Host.ok();
		assertTrue(Host.next() instanceof MainActivity);
		assertEquals(PHONE, SharePreferenceXml.getLocalDBofPhonNo(reg));
		assertEquals("abc123", SharePreferenceXml.getLocalDBParamById(reg, 2));
		assertEquals("abc123", AccountServer.password(PHONE));
	}

	@Test
	public void codeButtonCountsDownThenAsksForVoiceCode() throws Exception {
		final Button button = (Button) reg.findViewById(R.id.button_get_vercode);
		// A ten-digit number is refused with a toast before any request is made.
		fill("1390000222", "", "", "");
		button.performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

		fill(PHONE, "", "", "");
		button.performClick();
		Host.ok();
		Host.waitFor(() -> button.getText().toString().endsWith("秒"));
		assertFalse(button.isEnabled());
		// Reflection sets the remaining seconds to 0 to skip the real countdown; if the field in
		// RegActivity is renamed, getDeclaredField throws NoSuchFieldException.
		Field seconds = RegActivity.class.getDeclaredField("t_seconds");
		seconds.setAccessible(true);
		seconds.setInt(reg, 0); // the 60 s have passed
		Host.waitFor(() -> button.getText().toString().equals("语音验证码"));
		assertTrue(button.isEnabled());
		button.performClick();
		assertEquals("语音验证码将以电话方式告知，请注意接听", Host.dialogMessage());
	}

	@Test
	public void registerChecksInputBeforeSending() throws Exception {
		Button register = (Button) reg.findViewById(R.id.button_reg_start);
		// Checks run in order phone, code, password, match, and each fill clears the earlier
		// fault. Only a missing code gives a toast; the other faults show dialogs.
		fill("", "123456", "abc", "abc");
		register.performClick();
		assertEquals("请输入正确手机号", Host.dialogMessage());
		fill(PHONE, "", "abc", "abc");
		register.performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		fill(PHONE, "123456", "", "");
		register.performClick();
		assertEquals("请输入正确的密码", Host.dialogMessage());
		fill(PHONE, "123456", "abc", "abd");
		register.performClick();
		assertEquals("两次输入密码不一致", Host.dialogMessage());
		// A mismatch empties the password field.
		assertEquals("", ((EditText) reg.findViewById(R.id.editText_reg_pswd)).getText().toString());
	}

	@Test
	public void serverRefusesWrongCodeAndRegisteredPhone() throws Exception {
		// A well-formed but wrong code passes the local checks and is refused by the server.
		fill(PHONE, "000000", "abc", "abc");
		reg.findViewById(R.id.button_reg_start).performClick();
		assertEquals("验证码不正确", Host.dialogMessage());
		fill(Host.SIM_NUMBER, "", "", "");
		reg.findViewById(R.id.button_get_vercode).performClick();
		Host.waitFor(() -> Host.dialogMessage().equals("该手机号已注册"));
		// After the refusal the code button is enabled again, with no countdown.
		assertTrue(reg.findViewById(R.id.button_get_vercode).isEnabled());
		Host.ok();
		Host.ok(); // the first message too
		// A code request whose screen is destroyed before the reply: no dialog must appear
		// afterwards.
		ActivityController<RegActivity> left = Robolectric.buildActivity(RegActivity.class).setup();
		((EditText) left.get().findViewById(R.id.editText_reg_username)).setText(Host.SIM_NUMBER);
		assertFalse(Host.requestThenDestroy(left,
				() -> left.get().findViewById(R.id.button_get_vercode).performClick()).isShowing());
		assertNull(Host.dialog());
	}
}
