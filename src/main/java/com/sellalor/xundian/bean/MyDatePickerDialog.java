/*
 * Date picker dialog that can narrow the choosable range by passing Date bounds to its DatePicker
 * as epoch milliseconds.
 */
package com.sellalor.xundian.bean;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Date;

/**
 * 可限定可选日期范围的日期选择框
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public void setMinDate(Date minDate) {
		// Date.getTime gives milliseconds since the epoch, the unit DatePicker.setMinDate expects.
		getDatePicker().setMinDate(minDate.getTime());
	}

	public void setMaxDate(Date maxDate) {
		getDatePicker().setMaxDate(maxDate.getTime());
	}
}
