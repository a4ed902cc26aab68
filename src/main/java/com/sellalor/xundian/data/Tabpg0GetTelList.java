/*
 * Builds contact rows in which ContactName and ContactTel are SpannableStrings whose matched part
 * is colored blue. Blank input reads every phone entry from the contacts provider, returns all of
 * them and refills the static listCache with each name, a normalized number and the
 * NumToChar.CharToNum encoding of the name's lowercase initials from toPinYin. Input containing 0
 * or 1 is matched against numbers by the provider. Other input is matched only against listCache,
 * by number or encoded initials, so a blank-input call must come first for that path to find
 * anything. The branches for SDK below 14 and 14 and up follow the same three paths.
 */
package com.sellalor.xundian.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.sellalor.common.SystemInfoParams;
import com.sellalor.xundian.bean.NumToChar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

// 通讯录的电话本数据提取
public class Tabpg0GetTelList {

	/**
	 * Used only to reach the ContentResolver for the contacts queries.
	 */
	Context activity;

	public Tabpg0GetTelList(Context activity) {
		this.activity = activity;
	}

	/**
	 * Static, so it is shared by every instance and rebuilt by any instance's blank-input call;
	 * each entry holds phoneName, phoneNum with '-', spaces and '+86' removed, and
	 * phoneNamePinyin, the encoded initials that the cache path searches.
	 */
	private static List<Map<String, Object>> listCache = new ArrayList<Map<String, Object>>();

	/**
	 * Synchronized on this instance, so calls made through the same object cannot interleave a
	 * cache rebuild with a cache scan; the returned list is new on each call and holds only
	 * display maps, never the cache entries themselves.
	 */
	public synchronized List<Map<String, Object>> getListData(String telNumPartString)
	{

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// phone number query before 4.0
		if (SystemInfoParams.getSDKVersionNumber() < 14) {

			// Trimming makes whitespace-only input count as blank, so it also rebuilds the cache;
			// that input is still non-empty when coloring, but a number with its spaces removed
			// never contains it, so nothing is colored.
			if (telNumPartString.trim().equals(""))
			{
				// full list, rebuilds the cache
				listCache.clear();

				Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, };
				// 排序
				// sort by name
				String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC";

				// With no selection every phone row is returned, so a contact with two numbers
				// gives two rows, sorted by the provider on DISPLAY_NAME with the device locale's
				// collation.
				String searchRularString = null;

				ContentResolver cr = activity.getContentResolver();

				Cursor cursor = cr.query(uri, projection, searchRularString, null, sortOrder);

				while (cursor.moveToNext()) {

					String phoneName = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					String phoneNum = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// note: the tel could have '\-' or ' ' which often appears
					// in telephone no. or is much likely wrong input, skip this
					// symbol
					phoneNum = phoneNum.replaceAll("-", "").replaceAll(" ", "").trim();

					// strip the country code
					phoneNum = phoneNum.replace("+86", "");

					// The cache entry keeps plain strings for later searching, while the separate
					// display map below carries the spans; for example '+86 138-0013-8000' becomes
					// '+86 13800138000', then '+8613800138000', and is cached as '13800138000'.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phoneName", phoneName);
					map.put("phoneNum", phoneNum);
					// toPinYin keeps one character per character of the trimmed name, e.g. '李明'
					// gives 'lm' and 'Tom' stays 'Tom' before lowercasing to 'tom'; the CharToNum
					// result is what input without 0 or 1 is later compared against.
					map.put("phoneNamePinyin", NumToChar.CharToNum(toPinYin(phoneName).toLowerCase()));
					listCache.add(map);

					Map<String, Object> map_for_listview = new HashMap<String, Object>();

					SpannableString newPhoneNameSpannableString = new SpannableString(phoneName);
					map_for_listview.put("ContactName", newPhoneNameSpannableString);

					SpannableString newPhoneNumSpannableString = new SpannableString(phoneNum);

					if (telNumPartString.length() > 0 && phoneNum.contains(telNumPartString)) { // 号码里没有原样的输入（如空格、通配符匹配）时不着色
						newPhoneNumSpannableString.setSpan(
								new ForegroundColorSpan(Color.rgb(0, 153, 255)),
								phoneNum.indexOf(telNumPartString),
								phoneNum.indexOf(telNumPartString) + telNumPartString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}

					map_for_listview.put("ContactTel", newPhoneNumSpannableString);
					list.add(map_for_listview);

				}
				// An exception from close is swallowed so that the list already built is still
				// returned.
				try {
					cursor.close();
				}
				catch (Exception ex)
				{

				}
			}

			//i.e. if the input number exist "1" or "0", just directly search
			else if (  ( telNumPartString.contains("0") || telNumPartString.contains("1") ||telNumPartString.length() == 0)) {

				// Reached for non-blank input containing 0 or 1; the provider does the filtering
				// here, and listCache is neither read nor changed.
				Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String[] projection = {
						ContactsContract.CommonDataKinds.Phone._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER, };
				// 排序
				// sort by name
				String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC";

				String searchRularString = null;
				String[] searchArgs = null;

				if (telNumPartString.length() > 0) {

					// data1 is the column behind Phone.NUMBER; the nested replace calls remove
					// '-', spaces and '+86' in SQL in the same way the full-list path does in
					// Java, so input '0013' matches a stored '+86 138-0013-8000'.
					searchRularString = "replace(replace(replace(data1,'-',''),' ',''),'+86','')"
							+ " LIKE ?";
					// The input is passed as a bound argument and wrapped in % so that it matches
					// anywhere in the normalized number.
					searchArgs = new String[] { "%" + telNumPartString + "%" };
				}

				ContentResolver cr = activity.getContentResolver();

				Cursor cursor = cr.query(uri, projection, searchRularString, searchArgs, sortOrder);

				while (cursor.moveToNext()) {

					String phoneName = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					String phoneNum = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// note: the tel could have '\-' or ' ' which often appears
					// in telephone no. or is much likely wrong input, skip this
					// symbol
					phoneNum = phoneNum.replaceAll("-", "").replaceAll(" ", "").trim();

					// Unlike the full-list path, '+86' is not removed from the number shown here,
					// so a result can display it; coloring still finds the input when it appears
					// contiguously in that text.
					Map<String, Object> map = new HashMap<String, Object>();

					SpannableString newPhoneNameSpannableString = new SpannableString(phoneName);
					map.put("ContactName", newPhoneNameSpannableString);

					SpannableString newPhoneNumSpannableString = new SpannableString(phoneNum);

					if (telNumPartString.length() > 0 && phoneNum.contains(telNumPartString)) { // 号码里没有原样的输入（如空格、通配符匹配）时不着色
						// Only the first occurrence is colored: the span starts where the input is
						// found and runs for its length, so input '0013' in '13800138000' colors
						// indices 3 up to 7.
						newPhoneNumSpannableString.setSpan(
								new ForegroundColorSpan(Color.rgb(0, 153, 255)),
								phoneNum.indexOf(telNumPartString),
								phoneNum.indexOf(telNumPartString) + telNumPartString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}

					map.put("ContactTel", newPhoneNumSpannableString);

					list.add(map);

				}

				try {
					cursor.close();
				}
				catch (Exception ex)
				{

				}

				// search using the cache
			} else {
				// search within internal memory cache
				for (int i = 0; i < listCache.size(); i++) {
					{
						// Reached for non-blank input without 0 or 1; only entries cached by the
						// last blank-input call are searched, in their cached name order.
						Map<?, ?> map = listCache.get(i);

						// Concatenating with "" turns a missing value into the text 'null' instead
						// of throwing.
						String phoneNamePinyin = map.get("phoneNamePinyin") + "";
						String phoneName = map.get("phoneName") + "";
						String phoneNum = map.get("phoneNum") + "";

						// A number match is a plain substring test on the normalized cached
						// number.
						boolean ifHaoma = phoneNum.contains(telNumPartString);
						// The initials test is skipped for names shorter than the input, but a
						// number match still lets the row through.
						if(phoneName.length() >= telNumPartString.length() || ifHaoma )
						{

							boolean ifPinyin = phoneNamePinyin.contains(telNumPartString);

							// A row is kept when the input occurs in its number, in its encoded
							// initials, or in both; each match colors only its own field.
							if (ifHaoma || ifPinyin) {

								Map<String, Object> map_for_listview = new HashMap<String, Object>();


								SpannableString newPhoneNumSpannableString = new SpannableString(phoneNum);

								if( ifHaoma )
								{
									if ( telNumPartString.length() > 0) {
										newPhoneNumSpannableString.setSpan(
												new ForegroundColorSpan(Color.rgb(0, 153, 255)),
												phoneNum.indexOf(telNumPartString),
												phoneNum.indexOf(telNumPartString) + telNumPartString.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									}

								}

								map_for_listview.put("ContactTel", newPhoneNumSpannableString);

								SpannableString newPhoneNameSpannableString = new SpannableString(phoneName);
								if( ifPinyin )
								{
									if ( phoneName.length() > 0) {
										// The span bounds come from the encoded initials but are
										// applied to the name, so the two strings are taken to
										// line up character for character; a match at index 1 of
										// length 2 in a three-character name colors its last two
										// characters.
										newPhoneNameSpannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 255)),
												phoneNamePinyin.indexOf(telNumPartString),
												phoneNamePinyin.indexOf(telNumPartString) + telNumPartString.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									}
								}

								map_for_listview.put("ContactName", newPhoneNameSpannableString);


								list.add(map_for_listview);
							}

						}
					}

				}

			}

		} // if ( SystemInfoParams.getSDKVersionNumber() < 14 )
		else {
			// 4.0 phone number query

			if (telNumPartString.trim().equals(""))
			{
				// full list, rebuilds the cache
				listCache.clear();

				// This is the same full-list rebuild as the older branch, except that the
				// projection adds CONTACT_ID and SORT_KEY_ALTERNATIVE.
				Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String[] projection = {
						ContactsContract.CommonDataKinds.Phone._ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE};
				// 排序
				// sort by name
				String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC";

				String searchRularString = null;

				ContentResolver cr = activity.getContentResolver();

				Cursor cursor = cr.query(uri, projection, searchRularString, null, sortOrder);

				while (cursor.moveToNext()) {

					String phoneName = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

					String phoneNum = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// note: the tel could have '\-' or ' ' which often appears
					// in telephone no. or is much likely wrong input, skip this
					// symbol
					phoneNum = phoneNum.replaceAll("-", "").replaceAll(" ", "").trim();

					// strip the country code
					phoneNum = phoneNum.replace("+86", "");

					// The sort key is only read and logged; phoneNamePinyin in the cache is still
					// built from toPinYin on the display name.
					String phoneNamePinyin = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE));
                    Log.e("phoneNamePinyin", phoneNamePinyin);

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phoneName", phoneName);
					map.put("phoneNum", phoneNum);
					map.put("phoneNamePinyin", NumToChar.CharToNum(toPinYin(phoneName).toLowerCase()));
					listCache.add(map);

					Map<String, Object> map_for_listview = new HashMap<String, Object>();

					SpannableString newPhoneNameSpannableString = new SpannableString(phoneName);
					map_for_listview.put("ContactName", newPhoneNameSpannableString);

					SpannableString newPhoneNumSpannableString = new SpannableString(phoneNum);

					if (telNumPartString.length() > 0 && phoneNum.contains(telNumPartString)) { // 号码里没有原样的输入（如空格、通配符匹配）时不着色
						newPhoneNumSpannableString.setSpan(
								new ForegroundColorSpan(Color.rgb(0, 153, 255)),
								phoneNum.indexOf(telNumPartString),
								phoneNum.indexOf(telNumPartString) + telNumPartString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}

					map_for_listview.put("ContactTel", newPhoneNumSpannableString);
					list.add(map_for_listview);

				}
				try {
					cursor.close();
				}
				catch (Exception ex)
				{

				}
			}

				//i.e. if the input number exist "1" or "0", just directly search
				else if (  ( telNumPartString.contains("0") || telNumPartString.contains("1") ||telNumPartString.length() == 0)) {

					// This is the same provider-side number search as the older branch, and the
					// number shown keeps any '+86' as it is stored.
					Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
					String[] projection = {
							ContactsContract.CommonDataKinds.Phone._ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER, };
					// 排序
					// sort by name
					String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC";

					String searchRularString = null;
					String[] searchArgs = null;

					if (telNumPartString.length() > 0) {

						// As in the older branch, data1 is normalized before LIKE, so '-', spaces
						// and '+86' in stored numbers do not stop a match.
						searchRularString = "replace(replace(replace(data1,'-',''),' ',''),'+86','')"
								+ " LIKE ?";
						searchArgs = new String[] { "%" + telNumPartString + "%" };
					}

					ContentResolver cr = activity.getContentResolver();

					Cursor cursor = cr.query(uri, projection, searchRularString, searchArgs, sortOrder);

					while (cursor.moveToNext()) {

						String phoneName = cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

						String phoneNum = cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// note: the tel could have '\-' or ' ' which often appears
						// in telephone no. or is much likely wrong input, skip this
						// symbol
						phoneNum = phoneNum.replaceAll("-", "").replaceAll(" ", "").trim();

						Map<String, Object> map = new HashMap<String, Object>();

						SpannableString newPhoneNameSpannableString = new SpannableString(phoneName);
						map.put("ContactName", newPhoneNameSpannableString);

						SpannableString newPhoneNumSpannableString = new SpannableString(phoneNum);

						if (telNumPartString.length() > 0 && phoneNum.contains(telNumPartString)) { // 号码里没有原样的输入（如空格、通配符匹配）时不着色
							newPhoneNumSpannableString.setSpan(
									new ForegroundColorSpan(Color.rgb(0, 153, 255)),
									phoneNum.indexOf(telNumPartString),
									phoneNum.indexOf(telNumPartString) + telNumPartString.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						}

						map.put("ContactTel", newPhoneNumSpannableString);

						list.add(map);

					}

					try {
						cursor.close();
					}
					catch (Exception ex)
					{

					}

					// search using the cache
				} else {
					// search within internal memory cache
					for (int i = 0; i < listCache.size(); i++) {
						{
							// This is the same cache scan as the older branch, over the listCache
							// filled by the latest blank-input call in either branch.
							Map<?, ?> map = listCache.get(i);

							String phoneNamePinyin = map.get("phoneNamePinyin") + "";
							String phoneName = map.get("phoneName") + "";
							String phoneNum = map.get("phoneNum") + "";

							boolean ifHaoma = phoneNum.contains(telNumPartString);
							if(phoneName.length() >= telNumPartString.length() || ifHaoma )
							{

								boolean ifPinyin = phoneNamePinyin.contains(telNumPartString);

								if (ifHaoma || ifPinyin) {

									Map<String, Object> map_for_listview = new HashMap<String, Object>();


									SpannableString newPhoneNumSpannableString = new SpannableString(phoneNum);

									if( ifHaoma )
									{
										if ( telNumPartString.length() > 0) {
											newPhoneNumSpannableString.setSpan(
													new ForegroundColorSpan(Color.rgb(0, 153, 255)),
													phoneNum.indexOf(telNumPartString),
													phoneNum.indexOf(telNumPartString) + telNumPartString.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

										}

									}

									map_for_listview.put("ContactTel", newPhoneNumSpannableString);

									SpannableString newPhoneNameSpannableString = new SpannableString(phoneName);
									if( ifPinyin )
									{
										if ( phoneName.length() > 0) {
											newPhoneNameSpannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 255)),
													phoneNamePinyin.indexOf(telNumPartString),
													phoneNamePinyin.indexOf(telNumPartString) + telNumPartString.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

										}
									}

									map_for_listview.put("ContactName", newPhoneNameSpannableString);


									list.add(map_for_listview);
								}

							}
						}

					}

				}
		} // 4.0+

		// An empty list comes back when nothing matches, and on the cache path when no blank-input
		// call has filled listCache.
		return list;
	}

	// 汉字转拼音首字母
	public String toPinYin(String hanzis)

	{
		// Returns one character per character of the trimmed input: each character from U+4E00 to
		// U+9FA5 becomes the first letter of its first Hanyu Pinyin reading, and any other
		// character is copied, e.g. '李明A' gives 'lmA'.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);// 去掉"U：”的符号

		char[] ch = hanzis.trim().toCharArray();
		StringBuffer buffer = new StringBuffer("");
		try {
			for (int i = 0; i < ch.length; i++) {
				// The test is made per character, so mixed names keep their Latin letters, digits
				// and inner spaces in place.
				if (Character.toString(ch[i]).matches("[\\u4E00-\\u9FA5]+"))
					buffer.append((PinyinHelper.toHanyuPinyinStringArray(ch[i], format))[0].charAt(0));// 多音字只取第一个读音的首字母
				else
					buffer.append(Character.toString(ch[i]));
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error the initials built so far are returned, shorter than the name.
			e.printStackTrace();
		}
		return buffer.toString();
	}

}
