package com.sellalor.xundian;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host fix: as Android does for this app's target SDK, a text toast gets a LinearLayout view
 * holding its text (Robolectric's has none), which DialogUtil.showToast adds its icon to.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// The toast is still made by the base shadow, so the toast assertions can still read its
		// text.
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		layout.addView(textView);
		// The view is a LinearLayout, so an icon can be added next to the text.
		toast.setView(layout);
		return toast;
	}
}
