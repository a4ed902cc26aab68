/*
 * Holds one shared contact search list for the dialpad. startLoadContacts creates the contact
 * source and fetches every contact on a pool thread; a main-looper handler then copies the result
 * into the list and notifies the registered listener. Later T9 queries fetch matching rows from
 * the same source synchronously and replace the list's contents in place, so an adapter that holds
 * the list from getSearchContacts sees each new result. startLoadContacts must run before
 * parseT9InputSearchContacts, because the query uses the source it creates.
 */
package com.sellalor.common.t9;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellalor.net.xianchengchiguanli;
import com.sellalor.xundian.MyApplication;
import com.sellalor.xundian.data.Tabpg0GetTelList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拨号盘联系人：后台加载联系人，按T9输入搜索；搜索结果放在同一个列表中供适配器显示
 */
public class ContactsHelper {

	/**
	 * Values carried in Message.what from the loading thread to the handler.
	 */
	private static final int MSG_LOAD_SUCCESS = 1;
	private static final int MSG_LOAD_FAILED = 0;

	private static ContactsHelper mInstance = null;
	private OnContactsLoad mOnContactsLoad = null;
	private Tabpg0GetTelList mTelList = null;
	// 适配器显示的列表，只改内容不换对象
	private List<Map<String, Object>> mSearchContacts = new ArrayList<Map<String, Object>>();
	private Handler handler = new ContactsHelperHandler();

	public interface OnContactsLoad {
		void onContactsLoadSuccess();

		void onContactsLoadFailed();
	}

	/**
	 * Created on the first call and returned on every later call, so all screens share one list
	 * and one listener slot.
	 */
	public static ContactsHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ContactsHelper();
		}
		return mInstance;
	}

	public void setOnContactsLoad(OnContactsLoad onContactsLoad) {
		mOnContactsLoad = onContactsLoad;
	}

	public List<Map<String, Object>> getSearchContacts() {
		return mSearchContacts;
	}

	/**
	 * 后台线程加载全部联系人（同时建立拼音缓存），完成后在主线程回调
	 */
	public void startLoadContacts() {
		// Each call replaces the source that later T9 queries read.
		mTelList = new Tabpg0GetTelList(MyApplication.getContextObject());
		xianchengchiguanli.execute(new Runnable() {
			@Override
			public void run() {
				// Any exception from getListData becomes MSG_LOAD_FAILED, and the shown list then
				// keeps its previous contents.
				Message msg = new Message();
				try {
					msg.obj = mTelList.getListData("");
					msg.what = MSG_LOAD_SUCCESS;
				} catch (Exception e) {
					msg.what = MSG_LOAD_FAILED;
				}
				// The result is handed to the main-looper handler, so the list changes and the
				// callbacks always run on the main thread.
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 按输入的T9号码搜索联系人，null为全部联系人
	 */
	public void parseT9InputSearchContacts(String search) {
		// Runs on the caller's thread. A null search becomes "", which returns every contact.
		setSearchContacts(mTelList.getListData(search == null ? "" : search));
	}

	private void setSearchContacts(List<Map<String, Object>> list) {
		// Clearing and refilling keeps the same list object; assigning a new list would leave
		// adapters showing the old one.
		mSearchContacts.clear();
		mSearchContacts.addAll(list);
	}

	@SuppressLint("HandlerLeak")
	private class ContactsHelperHandler extends Handler {
		ContactsHelperHandler() {
			// Bound to the main looper, so messages sent from pool threads are handled on the UI
			// thread.
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_SUCCESS) {
				setSearchContacts((List<Map<String, Object>>) msg.obj);
				if (mOnContactsLoad != null) {
					mOnContactsLoad.onContactsLoadSuccess();
				}
			} else if (mOnContactsLoad != null) {
				mOnContactsLoad.onContactsLoadFailed();
			}
		}
	}
}
