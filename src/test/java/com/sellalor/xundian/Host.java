package com.sellalor.xundian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.sellalor.common.NativeCall;
import com.sellalor.common.SharePreferenceXml;
import com.sellalor.stubs.AccountServer;
import com.sellalor.stubs.StubProvider;

import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone around the app, as Android gives it: the stand-in account server, the stand-in
 * contacts and call-log providers, a SIM number, the install-time permissions; and the
 * launcher, which starts the app from its manifest and follows the activities it starts.
 */
public class Host {

	public static final String SIM_NUMBER = "13800138000";
	public static final String PASSWORD = "123456";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh phone: server back to its sample data, empty providers, the SIM, an SD card, the permissions. */
	public static void prepare() throws Exception {
		Application app = app();
		// Each test points the server at the resource's base address and the NativeCall path.
		AccountServer.start(app.getString(R.string.app_network_server_port), NativeCall.getHttpServerPath());
		// Resetting keeps one test's account changes out of the next test.
		AccountServer.reset();
		// New providers each time, so contacts and calls start empty.
		Robolectric.setupContentProvider(StubProvider.Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(StubProvider.CallLog.class, CallLog.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(SIM_NUMBER);
		// Every permission the manifest asks for is granted, as at install.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	public static void addContact(String name, String number, String sortKey) {
		ContentValues values = new ContentValues();
		// "data1" is the Phone number column. The sort keys decide the order in the contacts tab.
		values.put("display_name", name);
		values.put("data1", number);
		values.put("sort_key", sortKey);
		values.put("sort_key_alt", sortKey);
		app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	public static void addCall(String number, String name, int type, long date, int duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, duration);
		app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** A saved account, as an earlier login leaves it. */
	public static void saveAccount(String zhanghao, String mima, String autoLogin) {
		Context context = app();
		// Marks this as a later start. Keys "2" and "3" hold the password and the auto-login flag.
		SharePreferenceXml.setLocalDBParamById(context, "IfFirstStart", false);
		SharePreferenceXml.setLocalDBofPhonNo(context, zhanghao);
		SharePreferenceXml.setLocalDBParamById(context, "2", mima);
		SharePreferenceXml.setLocalDBParamById(context, "3", autoLogin);
	}

	/** A few contacts (Chinese and Latin names, numbers with dashes, spaces, +86) and calls. */
	public static void addSamples() {
		addContact("张三", "138-0013-9001", "zhang 张 san 三");
		addContact("李四", "+86 139 0000 1111", "li 李 si 四");
		addContact("Wang Wu", "020 8888 6666", "Wang Wu");
		long now = System.currentTimeMillis();
		// Times count back from now: 3600000 ms is one hour.
		addCall("13900001111", "李四", CallLog.Calls.INCOMING_TYPE, now - 3600000, 65);
		addCall("020-8888-6666", "", CallLog.Calls.MISSED_TYPE, now - 7200000, 0);
	}

	/** Starts the manifest's LAUNCHER activity. */
	public static Activity launch() throws Exception {
		Application app = app();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Lets pending (and short delayed) work run, then starts the activity the app asked for. */
	public static Activity next() throws Exception {
		// The looper's clock moves only 200 ms, so longer delays do not run. Each call takes one
		// started intent off the queue.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The intent must name its component, because implicit intents are not resolved here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds: replies come from the app's pool threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15 s real-time limit. Each round advances the looper, then sleeps for real so the pool
		// threads can move on. Failure throws AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Launcher, login screen, login with the sample account: the main screen. */
	public static MainActivity loginToMain() throws Exception {
		launch();
		final Activity login = next();
		((EditText) login.findViewById(R.id.editText_login_pswd)).setText(PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		// The login finishes only after the server's reply. next() then gives the main screen.
		waitFor(() -> login.isFinishing());
		return (MainActivity) next();
	}

	/**
	 * Sends a screen's request and destroys the screen before the stand-in server answers (it
	 * answers once the request and the destroy are done), then lets the reply arrive. Returns the
	 * wait dialog the request opened.
	 */
	public static Dialog requestThenDestroy(ActivityController<?> screen, Runnable request) throws Exception {
		Dialog wait;
		// The server's answer waits on this lock, so the destroy always comes before the reply.
		synchronized (AccountServer.class) {
			request.run();
			// Taken before the destroy, which may dismiss it.
			wait = ShadowDialog.getLatestDialog();
			screen.pause().stop().destroy();
		}
		// Gives the reply time once the lock is free. The one idle then runs whatever the reply
		// posted.
		Thread.sleep(300);
		waitFor(() -> true);
		return wait;
	}

	/** Waits for a message dialog (not a progress dialog) and returns its message. */
	public static String dialogMessage() throws Exception {
		waitFor(() -> dialog() != null);
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Taps the positive button of the newest message dialog. */
	public static void ok() throws Exception {
		dialogMessage();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest message dialog on screen, or null. */
	public static AlertDialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches newest first. ProgressDialog is an AlertDialog too, so it is skipped, and so
		// are dismissed dialogs.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	public static void noNetwork() {
		// A null active network is how the app sees "no network".
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The text with its coloured (matched) part in brackets. */
	public static String marked(CharSequence text) {
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			// Only the first coloured span is marked. Text with no spans comes back unchanged.
			for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
				int start = spanned.getSpanStart(span), end = spanned.getSpanEnd(span);
				return text.subSequence(0, start) + "[" + text.subSequence(start, end) + "]" + text.subSequence(end, text.length());
			}
		}
		return text.toString();
	}

	/** Paths that end in System.exit throw instead, so the test JVM lives on. */
	public static void forbidExit() {
		// Stays in force until allowExit resets it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	public static void allowExit() {
		System.setSecurityManager(null);
	}
}
