package com.sellalor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's own contacts and call-log providers, which Robolectric lacks: one
 * in-memory SQLite table each, queried, written and deleted with the caller's own projection,
 * selection and sort order. The start and the tests register them with
 * Robolectric.setupContentProvider under the authorities com.android.contacts and call_log.
 */
public abstract class StubProvider extends ContentProvider {

	private SQLiteDatabase db;

	protected abstract String createTable();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL(createTable());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri is ignored, so every path under the authority reaches the one table.
		return db.query("t", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("t", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("t", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("t", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The real contacts and call-log providers give a MIME type here; this stub gives null.
		return null;
	}

	/** ContactsContract phone rows (content://com.android.contacts/data/phones). */
	public static class Contacts extends StubProvider {
		@Override
		protected String createTable() {
			return "CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
					+ " display_name TEXT, data1 TEXT, sort_key TEXT, sort_key_alt TEXT)";
		}
	}

	/** CallLog.Calls rows (content://call_log/calls). */
	public static class CallLog extends StubProvider {
		@Override
		protected String createTable() {
			return "CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
					+ " type INTEGER, date INTEGER, duration INTEGER, new INTEGER)";
		}
	}
}
