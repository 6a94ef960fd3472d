/*
 * A ContentProvider over a single SQLite table, opened lazily through the helper on first use. A
 * URI with more than one path segment is an item URI: selection and selectionArgs rewrite the
 * caller's clause so that the item's id is matched first, with the id's argument placed ahead of
 * the caller's arguments. Query cursors watch the list URI. Only the close method is acted on in
 * call.
 */
package in.dalvidex.justremind.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;

/**
 * The reminders, one row each, in table just_remind of just_remind.db. The list URI selects by
 * the given selection; an item URI (list URI + "/" + id) adds its id to it. Every write notifies
 * the list URI, so the lists' loaders reload.
 */
public class ReminderProvider extends ContentProvider {
	public static final String AUTHORITY = "in.dalvidex.justremind.provider";
	public static final String DATABASE_NAME = "just_remind.db";
	public static final String TABLE_NAME = "just_remind";
	/** ContentResolver.call method that closes the database, so its file can be replaced. */
	public static final String METHOD_CLOSE = "close";

	public static final class RmdTable {
		/**
		 * Item URIs are this URI with "/" and the row id appended, as insert returns them.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/** A backup file is valid only when its table holds each of these columns. */
		public static final String[] ALL_COLUMN_KEYS = {"_id", "reminder_title", "reminder_notes",
				"reminder_time", "submit_time", "category", "status", "repeat", "repeat_count",
				"reminder_time_before", "photo", "latitude", "vibrate", "alert_tone", "number"};
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Schema version 1; the table is created on the first open of a new file.
		mHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " reminder_title TEXT, reminder_notes TEXT, reminder_time INTEGER,"
						+ " submit_time INTEGER, category INTEGER DEFAULT 1, status INTEGER DEFAULT 1,"
						+ " repeat INTEGER DEFAULT -1, repeat_count INTEGER DEFAULT 0,"
						+ " reminder_time_before INTEGER DEFAULT 0, photo TEXT, latitude TEXT,"
						+ " vibrate INTEGER DEFAULT 0, alert_tone TEXT, number TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * "just_remind" has one path segment and is a list URI; "just_remind/5" has two and is an item
	 * URI.
	 */
	private static boolean isItem(Uri uri) {
		return uri.getPathSegments().size() > 1;
	}

	private static String selection(Uri uri, String selection) {
		if (!isItem(uri))
			return selection;
		// For item 5 with "status = ?", the clause becomes "_id = ? AND (status = ?)"; the
		// parentheses keep an OR in the caller's clause from bypassing the id.
		return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
		if (!isItem(uri))
			return selectionArgs;
		// Args {"1"} are copied to {"1", null}, shifted to {"1", "1"}, and slot 0 becomes "5",
		// giving {"5", "1"}. Null args give just {"5"}.
		String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
		System.arraycopy(args, 0, args, 1, args.length - 1);
		args[0] = uri.getLastPathSegment();
		return args;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(RmdTable.CONTENT_URI, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE_NAME, projection, selection(uri, selection),
				selectionArgs(uri, selectionArgs), null, null, sortOrder);
		// Every cursor watches the list URI, so a write to any row triggers a reload.
		c.setNotificationUri(getContext().getContentResolver(), RmdTable.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is not consulted, so every insert goes into the one table. SQLite returns -1 on
		// failure.
		long id = mHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		if (id < 0)
			return null;
		notifyChange();
		return ContentUris.withAppendedId(RmdTable.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE_NAME, values, selection(uri, selection),
				selectionArgs(uri, selectionArgs));
		// Notifies even when no row matched.
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE_NAME, selection(uri, selection),
				selectionArgs(uri, selectionArgs));
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Item URIs report a single-row type and list URIs a directory type.
		return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + TABLE_NAME;
	}

	/** METHOD_CLOSE closes the database; the next call opens it again. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Other method names are ignored, and null is returned in every case.
		if (METHOD_CLOSE.equals(method))
			mHelper.close();
		return null;
	}
}
