/*
 * Robolectric walkthrough that starts the test host with sample data, launches the app, logs in
 * and clicks each of the five main tabs. For each screen it reaches, show prints the visible texts
 * from the window and any showing dialog, then lays out the window at display size, draws it into
 * a bitmap and saves it as a numbered PNG.
 */
package com.sellalor.xundian;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the stand-in server and providers with sample rows, then the app from
 * its launcher as Android starts it; each screen it reaches is printed (activity and visible
 * texts) and saved as a PNG under target/screens/. After the login screen it logs in with the
 * sample account and visits the main screen's five tabs.
 */
@RunWith(XundianTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Increases on each show, so the file names sort in visit order, such as 03_MainActivity.png.
	 */
	private int screen = 0;

	@Test
	public void start() throws Exception {
		Host.prepare();
		Host.addSamples();
		show(Host.launch());
		final Activity login = Host.next();
		show(login);

		((EditText) login.findViewById(R.id.editText_login_pswd)).setText(Host.PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		// The login screen finishing marks a successful login before the main screen is taken.
		Host.waitFor(() -> login.isFinishing());
		Activity main = Host.next();
		int[] tabs = { R.id.rb_tab0, R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4 };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			Host.waitFor(() -> true);
			show(main);
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is included, and only while it is still showing, after a
		// "dialog:" marker.
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts.append("\n  dialog:"));
		}
		screen++;
		// %02d pads the counter to two digits: 01, 02 and so on.
		File file = new File("target/screens", String.format("%02d_%s.png", screen, activity.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out at exact display size gives the window its full size, so the
		// bitmap covers the whole screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + activity.getClass().getName() + "  (" + file + ")\n " + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown is false when this view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field falls back to its hint, so empty inputs still show their prompt.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) {
				texts.append(" [").append(text).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
