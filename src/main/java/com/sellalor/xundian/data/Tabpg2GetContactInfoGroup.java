/*
 * Reads phone-number rows from the device contacts provider and turns each into a map for a
 * contact list, keyed ContactSortKey, ContactName, ContactTel and ContactPhoto. On newer SDK
 * versions the query is filtered in SQL by name or by the stripped number, and the matched text is
 * coloured; rows come back already sorted by the provider's sort_key. On older versions every
 * phone row is read, a key of pinyin initials is built through toPinYin, and the list is sorted in
 * Java by that key. getListData queries through the content resolver of the Activity passed to the
 * constructor.
 */
package com.sellalor.xundian.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.sellalor.common.SystemInfoParams;
import com.sellalor.xundian.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 本地联系人信息
 */

public class Tabpg2GetContactInfoGroup {
	/**
	 * Supplies the ContentResolver for getListData and must be non-null before that call.
	 */
	Activity activity;

	public Tabpg2GetContactInfoGroup(Activity act) {
		activity = act;
	}

	/**
	 * 从手机本地通讯录读出联系人的信息用于显示
	 * 
	 * @param nameOrNum
	 *            过滤条件：姓名或者是电话号码
	 * @return 联系人列表
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	public List<Map<String, Object>> getListData(String nameOrNum) {
		Uri uri;
		String[] projection;
		String searchRularString = null;
		String[] selectionArgs = null;
		String sortOrder;
		// Picks the path: the newer one relies on the provider's sort_key column, and the older
		// one computes its own key.
		final int theSDKversion = SystemInfoParams.getSDKVersionNumber();

		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (theSDKversion > 7) {
			sortOrder = " sort_key  COLLATE LOCALIZED  ASC";
			uri = Phone.CONTENT_URI;
			projection = new String[] { "sort_key", "display_name", "data1" };
			ContentResolver cr = activity.getContentResolver();

			// A null or empty filter leaves selection and arguments null, so every phone row is
			// returned.
			if (nameOrNum != null && !nameOrNum.equals("")) {
				// A numeric filter is compared against the number with '-', spaces and '+86'
				// removed, so filter "1234" matches a stored "+86 12-34".
				if (!SystemInfoParams.isNumeric(nameOrNum))
					searchRularString = "display_name LIKE ?";
				else
					searchRularString = "replace(replace(replace(data1,'-',''),' ',''),'+86','') LIKE ?";
				// The surrounding % signs make LIKE match the filter anywhere in the column.
				selectionArgs = new String[] { "%" + nameOrNum + "%" };
			}

			Cursor cursor = cr.query(uri, projection, searchRularString, selectionArgs,
					sortOrder);

			while (cursor.moveToNext()) {
				// Index 0 is sort_key because of the projection order.
				String sortKeyString = cursor.getString(0);// ContactSortKey
				String name = cursor.getString(cursor
						.getColumnIndex("display_name"));// 取得联系人姓名
				String phoneNum = cursor.getString(cursor
						.getColumnIndex("data1"));// 取得联系人电话
				// Strips the number the same way as the SQL filter, so offsets found in phoneNum
				// line up with what matched.
				phoneNum = phoneNum.replaceAll("-", "").replaceAll(" ", "")
						.trim().replace("+86", "");// 去掉分隔符和国家代码

				SpannableString newPhoneNameSpannableString = new SpannableString(
						name);
				SpannableString newPhoneNumSpannableString = new SpannableString(
						phoneNum);

				Map<String, Object> map = new HashMap<String, Object>();
				// The first character, upper-cased, is the group letter; substring(0, 1) needs a
				// non-empty sort key.
				map.put("ContactSortKey", (sortKeyString.substring(0, 1))
						.toUpperCase());
				// 姓名是否高亮显示
				if (nameOrNum != null && nameOrNum.length() > 0 && !SystemInfoParams.isNumeric(nameOrNum)
						&& name.indexOf(nameOrNum) >= 0) {
					// Colours only the first occurrence, from indexOf to indexOf plus the filter
					// length; for name "ABCB" and filter "B" that is index 1 to 2.
					newPhoneNameSpannableString.setSpan(
							new ForegroundColorSpan(Color.rgb(0, 153, 255)),
							name.indexOf(nameOrNum), name.indexOf(nameOrNum)
									+ nameOrNum.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				map.put("ContactName", newPhoneNameSpannableString);
				// 电话是否高亮显示
				if (nameOrNum != null && nameOrNum.length() > 0 && SystemInfoParams.isNumeric(nameOrNum)
						&& phoneNum.indexOf(nameOrNum) >= 0) {
					// Same first-occurrence highlighting, applied to the stripped number for
					// numeric filters.
					newPhoneNumSpannableString.setSpan(
							new ForegroundColorSpan(Color.rgb(0, 153, 255)),
							phoneNum.indexOf(nameOrNum), phoneNum
									.indexOf(nameOrNum) + nameOrNum.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				map.put("ContactTel", newPhoneNumSpannableString);
				// Every contact gets the same drawable.
				map.put("ContactPhoto", R.drawable.adrlook);

				data.add(map);
			}
			// If closing fails, the rows collected so far are still returned.
			try {
				cursor.close();
			} catch (Exception e) {
				return data;
			}
		} else {
			  // This path ignores nameOrNum, so it neither filters nor highlights, and name and
			  // number stay plain Strings.
			  uri = Phone.CONTENT_URI;
			  projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
			                                    Phone.DISPLAY_NAME,
			              ContactsContract.CommonDataKinds.Phone.NUMBER };
			  sortOrder= "display_name"+" COLLATE LOCALIZED ASC";
			  searchRularString=null;
			  ContentResolver cr = activity.getContentResolver();
				Cursor cursor = cr.query(uri, projection, searchRularString, null,
						sortOrder);
			while (cursor.moveToNext()) 
			{
				//取得联系人名字
				String sortKeyString=toPinYin(cursor.getString(1));//Phone.DISPLAY_NAME
				int nameFieldColumnIndex=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				String name=cursor.getString(nameFieldColumnIndex);
				
				//取得联系人电话
				int numberFieldColumnIndex=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String number=cursor.getString(numberFieldColumnIndex);
				
				Map<String,Object> map = new HashMap<String,Object>();
				// Holds the full initials string, which is used only by the sort below.
				map.put("pinyin", sortKeyString);
				map.put("ContactSortKey", (sortKeyString.substring(0, 1))
						.toUpperCase());
				map.put("ContactName", name);
				map.put("ContactTel", number);
				map.put("ContactPhoto", R.drawable.adrlook);
				data.add(map);
			}
			cursor.close();
			// 对集合中的元素进行排序
			if (!data.isEmpty()) {
				// Sorts by pinyin key with String.compareTo, i.e. by char code, so "ls" comes
				// before "zs" and uppercase letters come before lowercase.
				Collections.sort(data, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> object1,
							Map<String, Object> object2) {
						return ((String) object1.get("pinyin"))
								.compareTo((String) object2.get("pinyin"));//升序排列
					}
				});
			}
		}
		return data;
	}

	// 获取汉字拼音首字母缩写
	public String toPinYin(String hanzis) {
		// Builds one lowercase pinyin initial for each character in U+4E00 to U+9FA5 and copies
		// other characters unchanged, e.g. "张三abc" gives "zsabc".
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

		/* 设置大小写格式 */
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);// LOWERCASE小写
		/* 设置 "V" 的显示 */
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		/* 去掉字符串左右空格 */
		char[] ch = hanzis.trim().toCharArray();
		StringBuffer buffer = new StringBuffer("");

		try {
			for (int i = 0; i < ch.length; i++) {

				// Tests one character at a time against the ideograph range.
				if (Character.toString(ch[i]).matches("[\\u4E00-\\u9FA5]+")) {// 判断为汉字
					// Index [0] takes the first listed reading of a character that has several.
					buffer.append(PinyinHelper.toHanyuPinyinStringArray(ch[i],
							format)[0].charAt(0));
				} else {
					buffer.append(Character.toString(ch[i]));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The format exception is only logged, and the initials built so far are returned.
			e.printStackTrace();
		}
		return buffer.toString();
	}
}
