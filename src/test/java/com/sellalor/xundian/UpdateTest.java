/*
 * Checks the software update against AccountServer's version info. A higher version code makes the
 * login to the main screen offer the update, download the file and start an install intent for it.
 * From the menu, a check with nothing newer gives a toast. A withdrawn file, a missing version or
 * a non-numeric version each give an error toast and close the wait dialog.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.sellalor.common.SystemInfoParams;
import com.sellalor.stubs.AccountServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS 17: the software update, automatic and from the menu. */
@RunWith(XundianTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// Version code 2 is newer than the app's own, so the offer appears right after login.
		AccountServer.setLatestVersionCode(2);
		MainActivity main = Host.loginToMain();
		assertEquals("检测到有新的版本，是否立即更新？\n新版本2\n修复已知问题", Host.dialogMessage());
		Host.ok();
		assertEquals("下载完成，是否立即安装？", Host.dialogMessage());
		// The file name is built from the version code inside the download directory on external
		// storage; AccountServer serves 20000 bytes for it.
		File apk = new File(Environment.getExternalStorageDirectory(), SystemInfoParams.downLoadDir + "/xundian_2.apk");
		assertEquals(20000, apk.length());
		Host.ok();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the downloaded file through a file URI, with the
		// package-archive MIME type.
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void menuCheckSaysNoUpdateOrServerError() throws Exception {
		MainActivity main = Host.loginToMain();
		Host.waitFor(() -> true);
		// With no newer version, login shows no dialog.
		assertNull(Host.dialog());
		shadowOf(main).clickMenuItem(R.id.action_settings0);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在联网检测是否有新版本...", shadowOf((AlertDialog) wait).getMessage().toString());
		Host.waitFor(() -> "无软件更新信息".equals(ShadowToast.getTextOfLatestToast()));
		// The wait dialog is closed once the no-update toast appears.
		assertTrue(!wait.isShowing());

		// the file withdrawn: an error each time, and the connection goes back to the pool
		AccountServer.setLatestVersionCode(0);
		// The toast is reset on each pass, so each pass must produce its own error toast.
		for (int i = 0; i < 3; i++) {
			ShadowToast.reset();
			shadowOf(main).clickMenuItem(R.id.action_settings0);
			Host.waitFor(() -> "联网发生错误".equals(ShadowToast.getTextOfLatestToast()));
		}

		// a file without a version, or with one that is no number: an error too, the wait ends
		AccountServer.setLatestVersionCode(2);
		// One file lacks a version element, and the other has "v2", which is not a number.
		for (String file : new String[] { "<info><name>x.apk</name></info>",
				"<info><version>v2</version><name>x.apk</name><url>u</url><desc>d</desc></info>" }) {
			AccountServer.setVersionFile(file);
			ShadowToast.reset();
			shadowOf(main).clickMenuItem(R.id.action_settings0);
			ProgressDialog check = (ProgressDialog) ShadowDialog.getLatestDialog();
			Host.waitFor(() -> "联网发生错误".equals(ShadowToast.getTextOfLatestToast()));
			// The wait dialog closes even when the version cannot be read.
			assertTrue(!check.isShowing());
		}
	}
}
