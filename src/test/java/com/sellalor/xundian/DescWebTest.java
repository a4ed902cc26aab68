/*
 * Opens DescWebActivity directly with the extras the settings tab passes, a page path and a title,
 * and follows one flow through it. The page joins the app's server address string to the path. The
 * WebChromeClient's progress callbacks switch the screen between a loading state and a loaded
 * state. Reload must load the same address again, and the left title button finishes the activity.
 */
package com.sellalor.xundian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** JOBS 16: the notice page, as the settings tab opens it. */
@RunWith(XundianTestRunner.class)
public class DescWebTest {

	private Activity page;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Intent intent = new Intent(Host.app(), DescWebActivity.class).putExtra("page", "/m/announcement.jsp")
				.putExtra("title", "系统通知");
		page = Robolectric.buildActivity(DescWebActivity.class, intent).setup().get();
		web = (WebView) page.findViewById(R.id.wv_desc);
	}

	@Test
	public void loadsTheNoticeWithProgressReloadAndBack() throws Exception {
		assertEquals("系统通知", ((TextView) page.findViewById(R.id.textview_tabDesc_title)).getText().toString());
		// The expected URL is built from the same string resource the activity reads, so it holds
		// whatever server address the build uses.
		String url = page.getString(R.string.app_network_server_port) + "/m/announcement.jsp";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		View reload = page.findViewById(R.id.button_DescWebview_reload);
		View progress = page.findViewById(R.id.progressbar_DescWebview_reload);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// The client is called directly. At 40 the page counts as still loading: reload is hidden,
		// the progress bar shows, and the web view is gone.
		chrome.onProgressChanged(web, 40);
		assertEquals(View.INVISIBLE, reload.getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// Loading about:blank first means the next URL check proves the reload button loaded the
		// page again, rather than reading the first load.
		web.loadUrl("about:blank");
		reload.performClick();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.textView_waitDesc).getVisibility());
		// The left title button acts as back and finishes the page.
		page.findViewById(R.id.descWebView_title_left_button).performClick();
		assertTrue(page.isFinishing());
	}
}
