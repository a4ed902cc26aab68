/*
 * Robolectric tests of taking over calls placed in the phone's own dialer and of answering the
 * callback automatically. setUp saves an account and sets parameters "8" and "6" to "1". dial
 * sends the ordered NEW_OUTGOING_CALL broadcast and records the result data left for the final
 * receiver: null means the app took the call over, and the number means the call was let through.
 * ring puts the phone in the ringing state through the listening component's TelephonyManager. The
 * tests cover the callback choice with auto-answer, a direct call let through once, calls left
 * alone, and the answering service's 15-second run.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sellalor.common.SharePreferenceXml;
import com.sellalor.xundian.bean.FragmentHandler;
import com.sellalor.xundian.service.RecvCallService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** JOBS 18 and 19: calls dialled in the phone's own dialer, and answering the callback. */
@RunWith(XundianTestRunner.class)
public class CallTakeoverTest {

	/**
	 * The result data seen by the final receiver, one entry per dial in order.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.saveAccount(Host.SIM_NUMBER, Host.PASSWORD, "1");
		SharePreferenceXml.setLocalDBParamById(Host.app(), "8", "1");
		SharePreferenceXml.setLocalDBParamById(Host.app(), "6", "1");
	}

	@After
	public void tearDown() {
		// Restores normal System.exit handling for tests that called forbidExit.
		Host.allowExit();
	}

	/** The phone's dialer places a call: the ordered NEW_OUTGOING_CALL broadcast. */
	private void dial(String number) {
		// The initial result data is the number; the app's receivers may change it before the
		// final receiver reads it.
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		Host.app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(getResultData());
			}
		}, null, Activity.RESULT_OK, number, null);
		// Idling the main looper delivers the broadcast to every receiver before dial returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The callback rings: the call state as the listening component's TelephonyManager reports it. */
	private void ring(Context listening) {
		TelephonyManager telephony = (TelephonyManager) listening.getSystemService(Context.TELEPHONY_SERVICE);
		// The state change reaches listeners registered through that manager, and idling runs
		// their callbacks.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "02066668888");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean headsetHookSent() {
		// Checks every broadcast the app sent; either the key-down or the key-up event is enough
		// to match.
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
				return true;
			}
		}
		return false;
	}

	private Activity takenOver(String number) throws Exception {
		dial(number);
		// Null result data means the app cleared the number, cancelling the dialer's own call.
		assertEquals(null, results.get(0));
		// The call-method screen is started asynchronously, so the test waits for it.
		Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		Activity callMethod = Host.next();
		assertTrue(callMethod instanceof CallMethodActivity);
		return callMethod;
	}

	@Test
	public void callbackChosenWaitsForTheCallAndAnswersIt() throws Exception {
		final Activity callMethod = takenOver("020-6666-8888");
		// Item 0 picks the callback; the direct-call test uses item 1.
		shadowOf((AlertDialog) Host.dialog()).clickOnItem(0);
		assertEquals("回拨已发起，请注意接听来电", Host.dialogMessage());
		final TextView countdown = (TextView) callMethod.findViewById(R.id.textView1_daojishi);
		// The countdown text shows that the screen is waiting to answer the callback.
		Host.waitFor(() -> countdown.getText().toString().matches("还有 \\d+ 秒退出自动接听等待"));
		// Answering ends in System.exit, so exits must throw instead before the phone rings.
		Host.forbidExit();
		ring(callMethod);
		assertTrue(headsetHookSent());
		assertTrue(callMethod.isFinishing());
		// the listener catches what System.exit threw here and shows it
		assertEquals("自动接听发生异常：System.exit(0)", ShadowToast.getTextOfLatestToast());
		// its 15 s wait would otherwise end in System.exit during a later test
		Field timer = CallMethodActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(callMethod)).cancel();
	}

	@Test
	public void directCallGoesThroughOnce() throws Exception {
		takenOver("02066668888");
		Host.forbidExit();
		// The direct choice ends in System.exit(0), which now throws SecurityException with that
		// message; reaching the next line means no exit happened.
		try {
			shadowOf((AlertDialog) Host.dialog()).clickOnItem(1);
			throw new AssertionError("no exit");
		} catch (SecurityException exit) {
			assertEquals("System.exit(0)", exit.getMessage());
		}
		// Before exiting, it started ACTION_CALL for the dialled number.
		Intent call = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02066668888", call.getDataString());

		// Dialling the same number again is let through unchanged and the IfDirectCallOut flag is
		// back to false, so a direct call passes only once.
		results.clear();
		dial("02066668888");
		assertEquals("02066668888", results.get(0));
		assertFalse(SharePreferenceXml.getLocalDBParamById(Host.app(), "IfDirectCallOut", false));
	}

	@Test
	public void callsAreLeftAloneWithoutTheSettingOrAnAccount() throws Exception {
		// First with "8" at "0", then with an empty stored phone number; both dials must keep
		// their number and start nothing.
		SharePreferenceXml.setLocalDBParamById(Host.app(), "8", "0");
		dial("02066668888");
		SharePreferenceXml.setLocalDBParamById(Host.app(), "8", "1");
		SharePreferenceXml.setLocalDBofPhonNo(Host.app(), "");
		dial("02066668888");
		// Gives background work time to start an activity, so the null check below proves that
		// none was started.
		Thread.sleep(400);
		assertEquals("02066668888", results.get(0));
		assertEquals("02066668888", results.get(1));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void successfulCallbackRunsTheAnsweringServiceFor15Seconds() throws Exception {
		final Activity splash = Host.launch();
		Host.waitFor(() -> splash.isFinishing());
		MainActivity main = (MainActivity) Host.next();
		SharePreferenceXml.setLocalDBParamById(main, "6", "1");
		((TextView) main.findViewById(R.id.et_haoma)).setText("02066668888");
		main.findViewById(R.id.key_call).performClick();
		Host.waitFor(() -> "回拨已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
		// A successful callback starts RecvCallService.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(RecvCallService.class.getName(), started.getComponent().getClassName());
		// Built directly from the started intent, so its listener sits on the service's own
		// TelephonyManager, which ring drives.
		Service service = Robolectric.buildService(RecvCallService.class, started).create().get();
		ring(service);
		assertTrue(headsetHookSent());

		FragmentHandler handler = ((MyApplication) main.getApplication()).getHandler();
		// The handler's private counter is read and set through reflection to skip the wait.
		Field seconds = FragmentHandler.class.getDeclaredField("t_seconds");
		seconds.setAccessible(true);
		seconds.setInt(handler, 13); // 13 of the 15 seconds have passed
		final Intent[] stopped = new Intent[1];
		// The lambda stores each stopped-service intent it finds, so the assertion can check that
		// intent's class.
		Host.waitFor(() -> (stopped[0] = shadowOf(main).getNextStoppedService()) != null);
		assertEquals(RecvCallService.class.getName(), stopped[0].getComponent().getClassName());

		// two callbacks within the 15 s: one timer, from the second, and the wait ends even when
		// the count has passed 15 before its message is handled
		for (int call = 0; call < 2; call++) {
			ShadowToast.reset();
			main.findViewById(R.id.key_call).performClick();
			Host.waitFor(() -> "回拨已发起，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
		}
		seconds.setInt(handler, 16);
		Host.waitFor(() -> shadowOf(main).getNextStoppedService() != null);
		// The count read after the stop must be unchanged 1.5 s later, showing no timer is still
		// counting.
		int counted = seconds.getInt(handler);
		Thread.sleep(1500);
		assertEquals(counted, seconds.getInt(handler));
		// Called directly to unregister the service's listener, so it cannot answer calls in later
		// tests.
		service.onDestroy();
	}
}
