/*
 * Re-arms reminder alarms after the device boots (or on the hide-alarm action) by reading every
 * reminder row whose status is 1 or 2 from ReminderProvider. Rows with no real reminder time are
 * skipped. Rows matching AppUtils.STATUS_ACTIVE get their alarms set again: a repeating reminder
 * is first moved forward to its next time, and a one-off reminder whose time has passed is marked
 * AppUtils.STATUS_OVER with an overdue notification. Rows matching STATUS_OVERDUE keep an overdue
 * alarm only in the bills category and are otherwise marked over.
 */
package in.dalvidex.justremind;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import in.dalvidex.justremind.provider.ReminderProvider;

import in.dalvidex.justremind.utils.AlarmUtils;
import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.utils.NotifUtils;

public class BootService extends IntentService {
	public BootService() {
		super("BootService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// All three actions trigger the same full rescan; any other action does nothing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
				"android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction()) ||
				"jdoe.action.HIDE_ALARM".equals(intent.getAction())) {

			// The selection uses the literal status values 1 and 2, so this query is the only
			// filter applied before the per-row status checks below.
			Cursor reminderCur = getContentResolver().query(
					ReminderProvider.RmdTable.CONTENT_URI,
					new String[]{"_id",
							"reminder_title", "status",
							"repeat", "reminder_time",
							"reminder_time_before",
							"repeat_count",
							"category"}, "status = 1 OR status = 2",
					null, null);
			// A null cursor means no rows are processed and nothing is closed.
			if (reminderCur != null) {
				if (reminderCur.getCount() > 0) while (reminderCur.moveToNext()) {
					long remTime = reminderCur.getLong(reminderCur.getColumnIndex("reminder_time"));
					// skip reminders without a real date
					if (AppUtils.NO_RMD_TIME == remTime || AppUtils.CALL_RMD_BY_CALL == remTime)
						continue;

					int rowId = reminderCur.getInt(reminderCur.getColumnIndex("_id"));
					int category = reminderCur.getInt(reminderCur.getColumnIndex("category"));
					int status = reminderCur.getInt(reminderCur.getColumnIndex("status"));
					int repeat = reminderCur.getInt(reminderCur.getColumnIndex("repeat"));
					int repeatCount = reminderCur.getInt(reminderCur.getColumnIndex("repeat_count"));
					int timeBefore = reminderCur.getInt(reminderCur.getColumnIndex("reminder_time_before"));
					String title = reminderCur.getString(reminderCur.getColumnIndex("reminder_title"));
					Uri remUri = ContentUris.withAppendedId(ReminderProvider.RmdTable.CONTENT_URI, rowId);

					// A status-1 one-off reminder gets its alarms back only if it is in the future
					// Otherwise it is set to status 0 and shown as overdue.
					if (AppUtils.STATUS_ACTIVE == status) {
						// When AppUtils.isEmpty treats repeat as empty, the reminder is handled as
						// a one-off.
						if (AppUtils.isEmpty(repeat)) {
							if (AlarmUtils.isFutureTime(remTime)) {
								AlarmUtils.setActualAlarm(this, rowId, remTime);
								// The advance alarm gets the same base time plus the
								// reminder_time_before offset, so both alarms stay tied to one
								// stored time.
								AlarmUtils.setAdvRmdAlarm(this, rowId, remTime, timeBefore);
							} else {
								ContentValues cv = new ContentValues();
								cv.put("status", AppUtils.STATUS_OVER);
								getContentResolver().update(remUri, cv, null, null);

								// this is a overdue reminder. show notification with overdue message
								NotifUtils.createNotif(this, rowId, title, category, true, AlarmUtils.ACTION_OVERDUE_REMIND);
							}
						} else {
							// A repeating reminder whose time has passed is moved to the next
							// occurrence computed from repeat and repeat_count. The row is then
							// written back even when the time did not change.
							if (!AlarmUtils.isFutureTime(remTime))
								remTime = AlarmUtils.getNextReminderTime(repeat, (remTime),
										repeatCount);

							// update reminder time to database
							ContentValues cv = new ContentValues();
							cv.put("reminder_time", remTime);
							getContentResolver().update(remUri, cv, null, null);

							AlarmUtils.setActualAlarm(this, rowId, remTime);
							AlarmUtils.setAdvRmdAlarm(this, rowId, remTime, timeBefore);
						}
					} else if (AppUtils.STATUS_OVERDUE == status) {
						// Only bills-category reminders keep an overdue alarm. Other overdue
						// reminders are marked over here without any notification.
						if (AppUtils.CATEGORY_BILLS == category)
							AlarmUtils.setOverdueRmdAlarm(this, remUri, remTime);
						else {
							// reset status
							ContentValues cv = new ContentValues();
							cv.put("status", AppUtils.STATUS_OVER);
							getContentResolver().update(remUri, cv, null, null);
						}
					}
				}

				reminderCur.close();
			}
		}
	}
}
