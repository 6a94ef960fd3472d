/*
 * Loads the phone book's birthday events into a multi-choice list and, on save, turns the checked
 * rows into yearly birthday reminders. Each contact row's start date is parsed into epoch
 * milliseconds, and rows that fail to parse are never added, so list positions and adapter
 * positions stay the same. On save, each checked item gets its next occurrence computed, is
 * inserted into ReminderProvider, and gets an alarm keyed by the new row id.
 */
package in.dalvidex.justremind;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import in.dalvidex.justremind.adapters.BdayItem;
import in.dalvidex.justremind.adapters.BdaySyncAdapter;
import in.dalvidex.justremind.core.BaseActivity;
import in.dalvidex.justremind.provider.ReminderProvider;
import in.dalvidex.justremind.utils.AlarmUtils;
import in.dalvidex.justremind.utils.AppUtils;

/**
 * Lists the phone book's birthdays (extra "extra_bday_sync" 1005); the picked ones become yearly
 * birthday reminders with the age shown.
 */
public class BdaySyncActivity extends BaseActivity implements View.OnClickListener {
	private BdaySyncAdapter mAdapter;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bday_sync);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TextView title = (TextView) toolbar.findViewById(R.id.tv_ab_title);
		title.setTypeface(BaseApplication.getTypeFLatoBla());
		title.setText(R.string.phone_book_sync_bday);

		mAdapter = new BdaySyncAdapter(this);
		mList = (ListView) findViewById(android.R.id.list);
		// Multiple choice mode is what lets onClick read the checked positions through
		// getCheckedItemPositions.
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mList.setAdapter(mAdapter);
		findViewById(R.id.iv_save_rmd).setOnClickListener(this);
		loadBirthdays();
	}

	private void loadBirthdays() {
		// The projection order fixes the column indexes read below: 0 contact id, 1 name, 2 start
		// date, 3 thumbnail URI. Rows are sorted by display name.
		Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.Data.PHOTO_THUMBNAIL_URI},
				ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = ?",
				new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
						String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)},
				ContactsContract.Data.DISPLAY_NAME);
		// A null cursor leaves the list empty.
		if (c == null)
			return;
		while (c.moveToNext()) {
			long birthDate = parseBirthDate(c.getString(2));
			// -1 is parseBirthDate's failure value, so unparseable dates are skipped rather than
			// shown.
			if (birthDate != -1)
				mAdapter.addItem(new BdayItem(c.getString(0), c.getString(1), birthDate, c.getString(3)));
		}
		c.close();
		// Items are added without a refresh, so a single notify after the loop updates the list
		// once.
		mAdapter.notifyDataSetChanged();
	}

	/** The phone book writes "yyyy-MM-dd", or "--MM-dd" without a year (then this year). -1 if neither. */
	static long parseBirthDate(String date) {
		if (date == null)
			return -1;
		try {
			// A yearless date such as "--03-15" becomes the current year followed by "-03-15";
			// substring(1) drops only one of the two leading dashes.
			if (date.startsWith("--"))
				date = new SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis()) + date.substring(1);
			// The parsed time is midnight of that day in the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	@Override
	public void onClick(View v) {
		SparseBooleanArray checked = mList.getCheckedItemPositions();
		// The loop walks the adapter's own count, and positions never checked read as false.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (checked.get(i))
				insertBirthday((BdayItem) mAdapter.getItem(i));
		}
		// The screen closes even when nothing is checked, in which case nothing is inserted.
		finish();
	}

	private void insertBirthday(BdayItem item) {
		// A real birth date lies in the past, so the next yearly occurrence is computed from it. A
		// yearless date that falls later this year is already in the future and is used as is.
		long time = AlarmUtils.isFutureTime(item.getBirthDate()) ? item.getBirthDate()
				: AlarmUtils.getNextReminderTime(AppUtils.REPEAT_YEARLY, item.getBirthDate(), 0);
		ContentValues values = new ContentValues();
		values.put("category", AppUtils.CATEGORY_BIRTHDAY);
		values.put("status", AppUtils.STATUS_ACTIVE);
		values.put("reminder_title", item.getName());
		values.put("reminder_notes", "");
		values.put("photo", item.getPhotoUrl());
		values.put("reminder_time", time);
		// submit_time keeps the original birth date, while reminder_time holds the next alarm time
		// derived from it.
		values.put("submit_time", item.getBirthDate());
		values.put("repeat", AppUtils.REPEAT_YEARLY);
		values.put("reminder_time_before", 0);
		values.put("repeat_count", 0);
		values.put("latitude", "1");
		values.put("vibrate", 0);
		// ReminderProvider.insert returns null when the row could not be written, and then no
		// alarm is set.
		Uri uri = getContentResolver().insert(ReminderProvider.RmdTable.CONTENT_URI, values);
		if (uri != null) {
			// The last segment of the returned item URI is the new row id, which also serves as
			// the alarm id.
			int id = Integer.parseInt(uri.getLastPathSegment());
			AlarmUtils.setActualAlarm(this, id, time);
		}
	}
}
