/*
 * Draws a vertical A-Z strip in 26 equal bands and maps each touch's Y position to one band. While
 * the finger is down or moving, it shows that letter in a TextView and scrolls the list to the
 * letter's first row, using the map the adapter supplies; lifting the finger hides the letter.
 * init must run before any touch, and setListView before a touch on a letter that the map
 * contains.
 */
package com.sellalor.xundian.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalor.xundian.R;

import java.util.HashMap;

/**
 * 联系人页右侧的A-Z字母条：按下某个字母的高度，列表跳到该字母的第一个联系人，并在中间显示该字母
 */
public class Tabpg2QuickAlphabeticBar extends View {
	private static final String[] letters = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };
	private TextView mDialogText; // 中间显示字母的提示框
	private ListView list;
	private HashMap<String, Integer> alphaIndexer; // 字母 -> 列表中第一行的位置
	private Paint paint = new Paint();

	public Tabpg2QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.GONE);
	}

	public void setListView(ListView mList) {
		list = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The band index comes from the Y position's share of the height: with height 520 and y
		// 130, 130/520×26 = 6.5, which truncates to 6, giving "G". An index outside 0..25 is
		// ignored.
		int idx = (int) (event.getY() / getHeight() * letters.length);
		if (idx >= 0 && idx < letters.length) {
			String letter = letters[idx];
			// ACTION_UP hides the letter; every other action shows it and jumps.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mDialogText.setVisibility(View.GONE);
			} else {
				mDialogText.setText(letter);
				mDialogText.setVisibility(View.VISIBLE);
				// A letter that has no contacts still shows the letter but leaves the list where
				// it is.
				if (alphaIndexer != null && alphaIndexer.containsKey(letter)) {
					list.setSelection(alphaIndexer.get(letter));
				}
			}
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each band is height/26 tall, and the text is 80% of a band, with its baseline 0.8 of a
		// band below the band's top: with height 520, bands are 20 tall, the text size is 16, "A"
		// sits at 16 and "B" at 36.
		float singleHeight = (float) getHeight() / letters.length;
		paint.setTextSize(singleHeight * 0.8f);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, singleHeight * (i + 0.8f), paint);
		}
	}
}
