/*
 * Reads the phone's call log newest first and turns each call into a row holding the name, or the
 * number when no cached name exists, along with the number, a call-type icon, a duration text, a
 * formatted time and the log row's _id. Below SDK 14 the provider query itself keeps one row per
 * number and at most 18 rows. From SDK 14 every row is read, and checkPhoneNumIfExist drops
 * numbers already added, so each number appears once at its newest call. In both branches, numbers
 * that are null, blank or shorter than four characters are skipped.
 */
package com.sellalor.xundian.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.sellalor.common.SystemInfoParams;
import com.sellalor.xundian.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 最近通话的历史通话列表提取
public class Tabpg1GetCallRecord {

	Activity activity;

	public Tabpg1GetCallRecord(Activity activity) {
		this.activity = activity;
	}

	public List<Map<String, Object>> getListData(String telNumPartString)
	{

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		ContentResolver cr = activity.getContentResolver();

		// These are reused across rows; name is replaced by the number whenever the cached name is
		// blank.
		String number = "";
		String name = "";

		// before 4.0: at most 18 records, one per number
		if (SystemInfoParams.getSDKVersionNumber() < 14) {

			// the selection closes early to inject a GROUP BY on the number
			Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
					CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
					CallLog.Calls.TYPE, CallLog.Calls.DATE,
					CallLog.Calls.DURATION, CallLog.Calls._ID }, "1=1) GROUP BY (number", null, CallLog.Calls.DATE + " DESC limit 0,18");

			// Rows are read by position, and column indexes 0 to 5 follow the projection order
			// above.
			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);

				number = cursor.getString(0) == null ? null : cursor.getString(0).replaceAll(" ", "").replaceAll("-", ""); // 隐藏号码的来电没有号码
				name = cursor.getString(1);
				String typeString = cursor.getString(2);

				// DATE holds a millisecond timestamp, shown in the device's default time zone as
				// month, day and 24-hour time.
				SimpleDateFormat sfd = new SimpleDateFormat("MM月dd日  HH:mm");

				Date date = new Date(Long.parseLong(cursor.getString(3)));
				String calltime = sfd.format(date);
				String shichang = cursor.getString(4);
				String _id = cursor.getString(5);

				Map<String, Object> map = new HashMap<String, Object>();

				// skip empty or short numbers
				if (number != null && !number.equals("") && number.length() >= 4 ) {

					// for numbers without a name
					if (name == null || name.trim().equals("")) {
						name = number;
					}

					map.put("ContactName", name);
					map.put("ContactTel", number);

					// Type codes 1, 2 and 3 are CallLog's incoming, outgoing and missed calls, and
					// DURATION is in seconds, so a 65-second incoming call reads '呼入65秒'; any
					// other type gets the outgoing icon and no duration.
					if (typeString.equals("1")) {
						map.put("ContactPhoto", R.drawable.callstype1);
						map.put("ContactTimeLong", "呼入" + shichang + "秒");

					} else if (typeString.equals("2")) {
						map.put("ContactPhoto", R.drawable.callstype2);
						map.put("ContactTimeLong", "呼出" + shichang + "秒");

					}

					else if (typeString.equals("3")) {
						map.put("ContactPhoto", R.drawable.callstype3);
						map.put("ContactTimeLong", "未接来电");
					}

					else {
						map.put("ContactPhoto", R.drawable.callstype2);
						map.put("ContactTimeLong", "呼出");
					}

					map.put("ContactTime", calltime);
					map.put("CallLogId", _id);

					list.add(map);
				}

			}

			cursor.close();
		}

		else {
			// all records, newest first; repeated numbers are skipped below
			Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
					CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
					CallLog.Calls.TYPE, CallLog.Calls.DATE,
					CallLog.Calls.DURATION, CallLog.Calls._ID }, "", null, CallLog.Calls.DATE + " DESC");

			// Because rows arrive newest first, the first row kept for a number is its latest
			// call.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				number = cursor.getString(0) == null ? null : cursor.getString(0).replaceAll(" ", "").replaceAll("-", ""); // 隐藏号码的来电没有号码
				name = cursor.getString(1);
				String typeString = cursor.getString(2);

				SimpleDateFormat sfd = new SimpleDateFormat("MM月dd日  HH:mm");

				Date date = new Date(Long.parseLong(cursor.getString(3)));
				String calltime = sfd.format(date);
				String shichang = cursor.getString(4);
				String _id = cursor.getString(5);

				Map<String, Object> map = new HashMap<String, Object>();

				// skip repeated, empty or short numbers
				if (!checkPhoneNumIfExist(list, number) && number != null && !number.equals("") && number.length() >= 4 ) {

					if (name == null || name.trim().equals("")) {
						name = number;
					}

					map.put("ContactName", name);
					map.put("ContactTel", number);

					if (typeString.equals("1")) {
						map.put("ContactPhoto", R.drawable.callstype1);
						map.put("ContactTimeLong", "呼入" + shichang + "秒");

					} else if (typeString.equals("2")) {
						map.put("ContactPhoto", R.drawable.callstype2);
						map.put("ContactTimeLong", "呼出" + shichang + "秒");

					}

					else if (typeString.equals("3")) {
						map.put("ContactPhoto", R.drawable.callstype3);
						map.put("ContactTimeLong", "未接来电");
					}

					else {
						map.put("ContactPhoto", R.drawable.callstype2);
						map.put("ContactTimeLong", "呼出");
					}

					map.put("ContactTime", calltime);
					map.put("CallLogId", _id);

					list.add(map);
				}

			}

			try {
				cursor.close();
			}
			catch (Exception ex)
			{

			}
		}

		return list;

	}

	/**
	 * Returns true when phoneNum should count as already listed: with a non-empty list, a null,
	 * blank or '-1' number counts as present, and any other number is compared with equals against
	 * each row's ContactTel. On an empty list it returns false even for null, so the caller's own
	 * null and length checks must still follow it.
	 */
	private boolean checkPhoneNumIfExist(
			List<Map<String, Object>> list,String phoneNum)
	{
		boolean rtnVal = false;
		if (list == null || list.size() <= 0)
		{
			rtnVal = false;
		}
		else if (phoneNum == null || phoneNum.trim().equals("-1") ||
				phoneNum.trim().equals(""))
		{
			rtnVal = true;
		}
		else {
			for (int i = 0; i < list.size(); i++)
			{
				// Stored ContactTel values already have spaces and '-' removed, as does the
				// caller's number, so '138 0013' and '138-0013' count as the same number.
				Object tmpPhoneInList = list.get(i).get("ContactTel");
				if (tmpPhoneInList.equals(phoneNum))
				{
					rtnVal = true;
					break;
				}
			}
		}

		return rtnVal;
	}

}
