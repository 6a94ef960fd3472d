/*
 * Holds app-wide state in static fields: the application context, the default SharedPreferences
 * and two typefaces loaded from assets. onCreate fills these fields, so it must run before any
 * static helper is called. As lifecycle callbacks it runs a passcode lock: stopping a non-excluded
 * activity records lastActiveTime, and resuming one starts LockActivity when shouldLock finds a
 * passcode and enough elapsed time. Alarm helpers build ReminderReceiver broadcasts for a reminder
 * row URI and set or cancel them with AlarmManager, while computeNextRepeat and the weekday
 * helpers work out a repeating reminder's next fire time. The remaining helpers format dates and
 * times, apply fonts, and read or write preferences.
 */
package in.dalvidex.justremind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.dalvidex.justremind.lock.LockActivity;
import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.utils.Currency;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate and returned by getInstance.
     */
    private static BaseApplication instance = null;
    /**
     * Application context used by every static helper. It is null until onCreate has run, so
     * helpers called earlier fail.
     */
    private static Context context = null;
    private static Typeface regularTypeface = null;
    private static Typeface blackTypeface = null;
    private static SharedPreferences preferences = null;
    /**
     * Time the user was last seen in the app. Null means nothing is recorded since the last lock,
     * and shouldLock then locks at once whenever a passcode is set.
     */
    private Date lastActiveTime;
    /**
     * Seconds of absence tolerated before locking. shouldLock puts it back to 1 after every check,
     * so any larger value lasts for one check only.
     */
    public int lockTimeoutSeconds = 1;
    /**
     * Compared with getClass().getName(), so entries must be fully qualified class names. With the
     * empty default only LockActivity is skipped.
     */
    protected String[] excludedActivities = new String[] {};

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * enteredPasscode must not be null, since equals is called on it. A match restarts the
     * inactivity clock, so the resume that follows the lock screen does not lock again.
     */
    public boolean checkPassCode(String enteredPasscode) {
        if (enteredPasscode.equals(getPassCode())) {
            lastActiveTime = new Date();
            return true;
        }

        return false;
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        // The lock screen itself and activities listed by fully qualified class name are skipped,
        // so showing LockActivity cannot trigger another lock.
        if (activity.getClass() != LockActivity.class &&
                ((excludedActivities == null) || !Arrays.asList(excludedActivities).contains(activity.getClass().getName()))) {
            // shouldLock also uses up any one-time timeout, whether or not it locks.
            if (shouldLock()) {
                final Intent intent = new Intent(context, LockActivity.class);
                // The activity is started from the Application rather than from an Activity, and
                // Android needs NEW_TASK for that.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unlocking returns to the screen the user was on.
                intent.putExtra("extra_launch_home", false);
                startActivity(intent);
            }
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    /**
     * The time recorded here, when a watched activity leaves the screen, is what shouldLock
     * measures against on the next resume. For example, a stop at 10:00:00 and a resume at
     * 10:00:03 with the default 1-second timeout gives 3 ≥ 1, so the app locks.
     */
    public void onActivityStopped(Activity activity) {
        if (activity.getClass() != LockActivity.class &&
                ((excludedActivities == null) || !Arrays.asList(excludedActivities).contains(activity.getClass().getName()))) {
            lastActiveTime = new Date();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Restarts the inactivity clock without checking a passcode.
     */
    public void markActive() {
        lastActiveTime = new Date();
    }

    /** The next lock check tolerates this many seconds away, once (another app shown for a result). */
    public void setOneTimeTimeout(int seconds) {
        // Only the field is written here. shouldLock reads it at the next resume and then restores
        // it to 1.
        lockTimeoutSeconds = seconds;
    }

    /** Sets Lato on every TextView of a view tree. */
    public static void styleView(View view) {
        // Every TextView subclass, such as Button or EditText, also gets the regular typeface.
        // ViewGroups are walked recursively, and other views are left as they are.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(regularTypeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                styleView(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Always false while no passcode is stored, so the lock stays off until setPassCode stores a
     * non-empty value.
     */
    private boolean shouldLock() {
        if (!"".equals(getPassCode())) {
            if (lastActiveTime == null) {
                return true;
            } else {
                // The timeout applies once, then falls back to one second
                int lockTimeoutSeconds = this.lockTimeoutSeconds;
                // The field is reset before the comparison, so the extended timeout is spent even
                // when this check does not lock.
                this.lockTimeoutSeconds = 1;
                final Date now = new Date();
                // Elapsed milliseconds are converted to whole seconds by integer division. For
                // example, 45,500 ms gives 45: with a one-time timeout of 60 the app stays
                // unlocked, and with the default 1 it locks.
                int differences = Math.abs((int)(now.getTime() - lastActiveTime.getTime()) / 1000);
                if (differences >= lockTimeoutSeconds) {
                    // Clearing the time keeps the app locked: any resume after this locks at once
                    // until checkPassCode succeeds or a new time is recorded.
                    lastActiveTime = null;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registering here makes the lock watch every activity in the process.
        registerActivityLifecycleCallbacks(this);
        // The context and preferences are set before anything else can call a static helper that
        // reads them.
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Reg.ttf");
        blackTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bla.ttf");
    }

    /**
     * Returns the object stored by onCreate, and creates one only when none has been stored.
     */
    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public static String formatTime(long timeInMilis) {
        String strTimeFormat = android.provider.Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // An explicit user preference wins. When it is unset, any system TIME_12_24 value other
        // than "12", including a missing setting, means the 24-hour format.
        if (preferences.getBoolean("pref24HourFormat", !("12".equals(strTimeFormat)))) {
            // "kk" counts hours 1 to 24, so 13:05 prints "13:05" and half past midnight prints
            // "24:30".
            SimpleDateFormat dateFormatTime = new SimpleDateFormat("kk:mm", Locale.getDefault());
            return dateFormatTime.format(timeInMilis);
        } else {
            // Twelve-hour clock with an AM/PM marker, so 13:05 prints "01:05 PM".
            SimpleDateFormat dateFormatTime = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            return dateFormatTime.format(timeInMilis);
        }
    }

    public static String formatDate(long timeInMilis, boolean showDayName) {
        return BaseApplication.formatDateWithPattern(timeInMilis, showDayName, null);
    }

    /**
     * strDatePattern is one of the codes "100" to "103". A null code reads the "prefDateFormat"
     * preference, with "100" as its default, and any other code returns an empty string.
     */
    public static String formatDateWithPattern(long timeInMilis, boolean showDayName, String strDatePattern) {
        if (strDatePattern == null) {
            strDatePattern = preferences.getString("prefDateFormat", "100");
        }
        if ("100".equals(strDatePattern)) {
            // System Default format
            String strSystemDateFormat = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toPattern();

            if (showDayName) {
                // Puts the abbreviated day name in parentheses in front of the system pattern.
                SimpleDateFormat dateFormatDate = new SimpleDateFormat("(EEE) " + strSystemDateFormat, Locale.getDefault());
                return dateFormatDate.format(timeInMilis);
            } else {
                SimpleDateFormat dateFormatDate = new SimpleDateFormat(strSystemDateFormat, Locale.getDefault());
                return dateFormatDate.format(timeInMilis);
            }
        } else if ("101".equals(strDatePattern)) {
            // dd.MMM.yyyy
            if (showDayName) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("(EEE) dd.MMM.yyyy", Locale.getDefault());
                return dateFormat.format(timeInMilis);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MMM.yyyy", Locale.getDefault());
                return dateFormat.format(timeInMilis);
            }
        } else if ("102".equals(strDatePattern)) {
            // MMM.dd.yyyy
            if (showDayName) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("(EEE) MMM.dd.yyyy", Locale.getDefault());
                return dateFormat.format(timeInMilis);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM.dd.yyyy", Locale.getDefault());
                return dateFormat.format(timeInMilis);
            }
        } else if ("103".equals(strDatePattern)) {
            // yyyy.MMM.dd
            if (showDayName) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("(EEE) yyyy.MMM.dd", Locale.getDefault());
                return dateFormat.format(timeInMilis);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MMM.dd", Locale.getDefault());
                return dateFormat.format(timeInMilis);
            }
        } else {
            return "";
        }
    }

    @SuppressLint("NewApi")
    public static void scheduleReminder(int itemId, int alarmType) {
        Uri uri = Uri.withAppendedPath(RmdTable.CONTENT_URI, String.valueOf(itemId));
        ContentValues values = new ContentValues();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Any pending snooze for this reminder is cancelled first, whatever branch follows.
        BaseApplication.cancelSnooze(itemId);
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setData(uri);
        intent.setAction("siva.ADV_REMINDER");
        // The three PendingIntents share the request code and data URI and differ only in action
        // (ADV_REMINDER, none, OVERDUE_REMINDER). Intent matching compares actions, so each one
        // names a separate alarm. They must be built exactly like the ones in scheduleAlarm,
        // scheduleNextAlarm and scheduleOverdueReminder, or cancel() will not find those alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent(context, ReminderReceiver.class);
        intent.setData(uri);
        PendingIntent actualPending = PendingIntent.getBroadcast(context, itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        intent = new Intent(context, ReminderReceiver.class);
        intent.setData(uri);
        intent.setAction("siva.OVERDUE_REMINDER");
        PendingIntent pendingOverdue = PendingIntent.getBroadcast(context, itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This path touches only the overdue alarm; the advance and main alarms stay as they are.
        if (alarmType == 2) {
            alarmManager.cancel(pendingOverdue);
            values.put("status", 0);
            context.getContentResolver().update(uri, values, null, null);
        } else {

            String title = null, notes = null;
            long reminderTime = -1;
            // These -1 values remain when the row is not found. repeatType -1 then selects the
            // one-time branch, which does not read title or notes.
            int remindBefore = -1, repeatType = -1, repeatCount = -1;

            // Create new Cursor to get reminder info
            StringBuilder projection = new StringBuilder();
            projection.append("_id");
            projection.append(", ");
            projection.append("reminder_title");
            projection.append(", ");
            projection.append("reminder_notes");
            projection.append(", ");
            projection.append("reminder_time");
            projection.append(", ");
            projection.append("repeat");
            projection.append(", ");
            projection.append("repeat_count");
            projection.append(", ");
            projection.append("reminder_time_before");

            // The projection is built as one comma-separated string and split back into the column
            // array that query expects.
            String[] fields = projection.toString().split(", ");
            // The selection repeats the id that is already in the URI.
            Cursor c = context.getContentResolver().query(uri, fields, "_id = " + itemId, null, null);
            // Values are read only when exactly one row matches.
            if (c.getCount() == 1) {
                c.moveToFirst();
                int index = c.getColumnIndex("reminder_title");
                title = c.getString(index);
                index = c.getColumnIndex("reminder_notes");
                notes = c.getString(index);
                index = c.getColumnIndex("reminder_time");
                reminderTime = c.getLong(index);
                index = c.getColumnIndex("reminder_time_before");
                remindBefore = c.getInt(index);
                index = c.getColumnIndex("repeat");
                repeatType = c.getInt(index);
                index = c.getColumnIndex("repeat_count");
                repeatCount = c.getInt(index);
            }
            c.close();

            // Same values that isUnset treats as "no repeat".
            if ((repeatType == -1) || (repeatType == 0)) {
                // One Time Reminder
                alarmManager.cancel(pendingIntent);
                alarmManager.cancel(actualPending);

                values.put("status", 0);
                context.getContentResolver().update(uri, values, null, null);
            } else {
                // Keep a copy of the fired occurrence, then move the reminder to its next time
                values.put("reminder_title", title.trim());
                values.put("reminder_notes", notes.trim());
                // The copy is stamped with the current time, not with the scheduled time of the
                // occurrence.
                values.put("reminder_time", System.currentTimeMillis());
                // The copy gets category 4, no vibration, status 0 and repeat -1, so it is never
                // rescheduled by this method.
                values.put("category", 4);
                values.put("vibrate", 0);
                values.put("status", 0);
                values.put("repeat", -1);

                // Inserting into the base table creates a new row; the original row keeps its id
                // and its alarms.
                context.getContentResolver().insert(RmdTable.CONTENT_URI, values);

                // repeatCount goes in as the gap, or for weekday repeats as the weekday digits.
                long newTimeMilis = computeNextRepeat(repeatType, reminderTime, repeatCount);

                // A fresh ContentValues, so the update changes only reminder_time and none of the
                // fields set for the copy.
                values = new ContentValues();
                values.put("reminder_time", newTimeMilis);

                context.getContentResolver().update(uri, values, null, null);

                long advanceMilis;
                // The main alarm is set only when the next time is still ahead. For example,
                // computeNextRepeat returns 0 for an unlisted repeat code, which is never in the
                // future.
                if (isFuture(newTimeMilis)) {
                    // From KitKat, set() may be deferred or batched by the system, so setExact is
                    // used to fire on time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, newTimeMilis, actualPending);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, newTimeMilis, actualPending);
                    }
                }

                // Codes other than 1 to 4 give 0 from getDaysAgoMillis, which is never in the future.
                advanceMilis = BaseApplication.getDaysAgoMillis(remindBefore, newTimeMilis);
                // For example, with REMIND_3DAYS and a next time of Friday 09:00, the advance
                // alarm goes to Tuesday 09:00, and only if that is still ahead of now.
                if (isFuture(advanceMilis)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, advanceMilis, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, advanceMilis, pendingIntent);
                    }
                }
            }
        }
    }

    /**
     * Sets only the advance (ADV_REMINDER) alarm. A time that is not in the future is silently
     * skipped, and 0 from getDaysAgoMillis is always skipped.
     */
    private static void scheduleAlarm(Uri theUri, int itemId, long exactTimeMillis) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setData(theUri);
        intent.setAction("siva.ADV_REMINDER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        if (isFuture(exactTimeMillis)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, exactTimeMillis, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, exactTimeMillis, pendingIntent);
            }
        }
    }

    // Schedule an Alarm for Overdue Reminder
    @SuppressLint("NewApi")
    public static void scheduleOverdueReminder(Uri theUri, long exactTimeMillis) {
        // The URI's last segment must be a numeric id, otherwise parseInt throws
        // NumberFormatException.
        int itemId = Integer.parseInt(theUri.getLastPathSegment());
        Calendar cal = Calendar.getInstance();
        long currentTimeMillis = cal.getTimeInMillis();
        cal.setTimeInMillis(exactTimeMillis);

        // Adds whole days until the time is after now, which keeps the reminder's time of day. The
        // do-while always adds at least one day. For example, 08:00 three days ago, with now at
        // 10:00, steps to today 08:00 (still past) and then to tomorrow 08:00.
        do {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        } while (currentTimeMillis >= cal.getTimeInMillis());
        // Zeroing seconds can pull the time back by up to a minute, which is why the future check
        // is repeated below.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction("siva.OVERDUE_REMINDER");
        intent.setData(theUri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        if (isFuture(cal.getTimeInMillis())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * daysAgo -1 or 0 cancels any advance alarm. Any other value sets it through getDaysAgoMillis,
     * whose default of 0 leaves it unset. The main alarm is then set in every case.
     */
    public static void scheduleNextAlarm(Uri theUri, long exactTimeMillis, int daysAgo) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        int itemId = Integer.parseInt(theUri.getLastPathSegment());

        if ((daysAgo == -1) || (daysAgo == 0)) {
            Intent intent = new Intent(context, ReminderReceiver.class);
            intent.setAction("siva.ADV_REMINDER");
            intent.setData(theUri);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        } else {
            long advanceMilis = BaseApplication.getDaysAgoMillis(daysAgo, exactTimeMillis);
            BaseApplication.scheduleAlarm(theUri, itemId, advanceMilis);
        }

        // No action is set, which matches the main alarm built in scheduleReminder.
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setData(theUri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Unlike the other helpers, this one has no future check here. AlarmManager fires a past
        // trigger time at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, exactTimeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, exactTimeMillis, pendingIntent);
        }
    }

    /**
     * A null preference is ignored. Title and summary are converted to plain strings, which drops
     * any spans already on them, and then get one span covering their whole length.
     */
    public static void applyTypefaceToPreference(Preference preference) {
        if (preference != null) {
            final CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", BaseApplication.getTypeFLatoReg());
            if (preference.getTitle() != null) {
                final SpannableStringBuilder sb = new SpannableStringBuilder(preference.getTitle().toString());
                // EXCLUSIVE_INCLUSIVE also extends the font to text later appended at the end.
                sb.setSpan(typefaceSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                preference.setTitle(sb);
            }
            if (preference.getSummary() != null) {
                final SpannableStringBuilder sb = new SpannableStringBuilder(preference.getSummary().toString());
                sb.setSpan(typefaceSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                preference.setSummary(sb);
            }
        }
    }

    /**
     * Calendar day arithmetic keeps the wall-clock time even when a daylight-saving change falls
     * in between. The default of 0 is the epoch, which every isFuture check treats as past.
     */
    public static long getDaysAgoMillis(int daysAgo, long exactTimeMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(exactTimeMillis);

        switch (daysAgo) {
            case AppUtils.REMIND_1DAY:
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                return calendar.getTimeInMillis();
            case AppUtils.REMIND_3DAYS:
                calendar.add(Calendar.DAY_OF_YEAR, -3);
                return calendar.getTimeInMillis();
            case AppUtils.REMIND_5DAYS:
                calendar.add(Calendar.DAY_OF_YEAR, -5);
                return calendar.getTimeInMillis();
            case AppUtils.REMIND_7DAYS:
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                return calendar.getTimeInMillis();
            default:
                return 0;
        }
    }

    /**
     * In most cases, a fire time at or before now is carried forward until it passes now, while a
     * future fire time moves by exactly one period. Weekday-based codes go through the helpers
     * below. An unlisted repFreq returns 0.
     */
    public static long computeNextRepeat(int repFreq, long exactDate, int repGap) {
        // A reminder by call has no time: it is passed back untouched and never advanced.
        if (AppUtils.CALL_RMD_BY_CALL == exactDate) return exactDate;

        Calendar calToday = Calendar.getInstance();
        Calendar calFire = Calendar.getInstance();
        calFire.setTimeInMillis(exactDate);

        switch (repFreq) {
            case AppUtils.REPEAT_DAILY:
                // Daily Repeat
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    calFire.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
                    calFire.set(Calendar.MONTH, calToday.get(Calendar.MONTH));
                    calFire.set(Calendar.DAY_OF_YEAR, calToday.get(Calendar.DAY_OF_YEAR));
                    if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                        calFire.add(Calendar.DAY_OF_YEAR, 1);
                    }
                } else {
                    calFire.add(Calendar.DAY_OF_YEAR, 1);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_WEEKLY:
                // Weekly Repeat
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    calFire.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
                    calFire.set(Calendar.MONTH, calToday.get(Calendar.MONTH));
                    // Keeps the weekday and time of day and moves to the current week. If that
                    // moment has already passed, it moves on one more week.
                    calFire.set(Calendar.WEEK_OF_YEAR, calToday.get(Calendar.WEEK_OF_YEAR));
                    if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                        calFire.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                } else {
                    calFire.add(Calendar.WEEK_OF_YEAR, 1);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_MONTHLY:
                // Monthly Repeat
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    // Keeps the day of month and time of day in the current month, or the next
                    // month if that moment has passed.
                    calFire.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
                    calFire.set(Calendar.MONTH, calToday.get(Calendar.MONTH));
                    if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                        calFire.add(Calendar.MONTH, 1);
                    }
                } else {
                    calFire.add(Calendar.MONTH, 1);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_100_DAYS:
                // Repeat Every 100 Days
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    // For example, a fire 250 days ago becomes 150 days ago, then 50 days ago,
                    // then 50 days ahead, which is returned.
                    do {
                        calFire.add(Calendar.DAY_OF_YEAR, 100);
                    } while (calFire.getTimeInMillis() <= calToday.getTimeInMillis());
                } else {
                    calFire.add(Calendar.DAY_OF_YEAR, 100);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_YEARLY:
                // Repeat Every Year
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    do {
                        calFire.add(Calendar.YEAR, 1);
                    } while (calFire.getTimeInMillis() <= calToday.getTimeInMillis());
                } else {
                    calFire.add(Calendar.YEAR, 1);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_N_HOURS:
                // Repeat Every Few Hours
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    // repGap is the number of hours. For example, a fire at 10:15 with now at
                    // 13:00 and a gap of 2 steps to 12:15 and then 14:15.
                    do {
                        calFire.add(Calendar.HOUR_OF_DAY, repGap);
                    } while (calFire.getTimeInMillis() <= calToday.getTimeInMillis());
                } else {
                    calFire.add(Calendar.HOUR_OF_DAY, repGap);
                }
            return calFire.getTimeInMillis();
            case AppUtils.REPEAT_WEEK_DAYS:
                // Repeat on the selected weekdays
                return getPreviousWeekdayMillis(truncateToMinute(exactDate), repGap);
            case AppUtils.REPEAT_N_DAYS:
                // Repeat Every X days N later
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    do {
                        // Steps repGap days at a time from the original date until the time passes
                        // now.
                        calFire.add(Calendar.DAY_OF_YEAR, repGap);
                    } while (calFire.getTimeInMillis() <= calToday.getTimeInMillis());
                } else {
                    calFire.add(Calendar.DAY_OF_YEAR, repGap);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_N_WEEKS:
            // Repeat Every X weeks N later
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    do {
                        // Steps repGap weeks at a time, keeping the weekday.
                        calFire.add(Calendar.WEEK_OF_YEAR, repGap);
                    } while (calFire.getTimeInMillis() <= calToday.getTimeInMillis());
                } else {
                    calFire.add(Calendar.WEEK_OF_YEAR, repGap);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_N_MONTHS:
                // Repeat Every X Months N later
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    do {
                        // Steps repGap months at a time, keeping the day of month.
                        calFire.add(Calendar.MONTH, repGap);
                    } while (calFire.getTimeInMillis() <= calToday.getTimeInMillis());
                } else {
                    calFire.add(Calendar.MONTH, repGap);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_N_YEARS:
                // Repeat Every X Years N later
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    do {
                        // Steps repGap years at a time.
                        calFire.add(Calendar.YEAR, repGap);
                    } while (calFire.getTimeInMillis() <= calToday.getTimeInMillis());
                } else {
                    calFire.add(Calendar.YEAR, repGap);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_1_WEEK_DAYS:
                // Repeat on selected weekdays of the first week of the month
                return getWeekOfMonthTime(1, truncateToMinute(exactDate), repGap);
            case AppUtils.REPEAT_2_WEEK_DAYS:
                // Repeat on selected weekdays of the second week of the month
                return getWeekOfMonthTime(2, truncateToMinute(exactDate), repGap);
            case AppUtils.REPEAT_3_WEEK_DAYS:
                // Repeat on selected weekdays of the third week of the month
                return getWeekOfMonthTime(3, truncateToMinute(exactDate), repGap);
            case AppUtils.REPEAT_4_WEEK_DAYS:
                // Repeat on selected weekdays of the fourth week of the month
                return getWeekOfMonthTime(4, truncateToMinute(exactDate), repGap);
            case AppUtils.REPEAT_N_MINUTES:
                // Repeat Every few Minutes
                if (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                    // The date is moved to today before stepping, so the loop only walks minutes
                    // across today. For example, 09:00 with a 15-minute gap and now at 09:40 goes
                    // 09:15, 09:30, 09:45.
                    calFire.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
                    calFire.set(Calendar.MONTH, calToday.get(Calendar.MONTH));
                    calFire.set(Calendar.DAY_OF_YEAR, calToday.get(Calendar.DAY_OF_YEAR));
                    while (calFire.getTimeInMillis() <= calToday.getTimeInMillis()) {
                        calFire.add(Calendar.MINUTE, repGap);
                    }
                } else {
                    calFire.add(Calendar.MINUTE, repGap);
                }
                return calFire.getTimeInMillis();
            case AppUtils.REPEAT_LAST_WEEK_DAYS:
                // Repeat on selected weekdays of the last week of the month
                return getLastWeekTime(truncateToMinute(exactDate), repGap);
        }
        // Reached only for unlisted repeat codes. Callers treat the 0 as a past time.
        return 0;
    }

    private static void clearWakeScreen() {
        // With the key removed, isWakeScreenEnabled returns to its default of true.
        preferences.edit().remove("prefWakeScreen").commit();
    }

    /**
     * A past time is moved onto today's date at the same time of day, while a future time keeps
     * its date. Seconds and milliseconds are zeroed either way. The result can still lie earlier
     * today, and the weekday helpers handle that with their own future checks.
     */
    private static long truncateToMinute(long exactTime) {
        Calendar calToday = Calendar.getInstance();
        Calendar calFire = Calendar.getInstance();
        calFire.setTimeInMillis(exactTime);
        if (exactTime < calToday.getTimeInMillis()) {
            calFire.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
            calFire.set(Calendar.MONTH, calToday.get(Calendar.MONTH));
            calFire.set(Calendar.DAY_OF_YEAR, calToday.get(Calendar.DAY_OF_YEAR));
        }
        calFire.set(Calendar.SECOND, 0);
        calFire.set(Calendar.MILLISECOND, 0);
        return calFire.getTimeInMillis();
    }

    /**
     * Formats the current date with the given code. An unknown code gives an empty string.
     */
    public static String getLocalizedDatePattern(String datePattern) {
        Calendar calendar = Calendar.getInstance();
        if ("100".equals(datePattern)) {
            String strSystemDate = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern();
            return new SimpleDateFormat(strSystemDate, Locale.getDefault()).format(calendar.getTimeInMillis());
        } else if ("101".equals(datePattern)) {
            return BaseApplication.formatDateWithPattern(calendar.getTimeInMillis(), false, "101");
        } else if ("102".equals(datePattern)) {
            return BaseApplication.formatDateWithPattern(calendar.getTimeInMillis(), false, "102");
        } else if ("103".equals(datePattern)) {
            return BaseApplication.formatDateWithPattern(calendar.getTimeInMillis(), false, "103");
        } else {
            return "";
        }
    }

    /**
     * Rebuilds the SNOOZE PendingIntent with the same action, URI and request code the snooze
     * alarm needs to match, then cancels it. If no such alarm exists, this does nothing.
     */
    public static void cancelSnooze(int reminderId) {
        Uri theUri = Uri.withAppendedPath(RmdTable.CONTENT_URI, String.valueOf(reminderId));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction("siva.SNOOZE");
        intent.setData(theUri);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    // dayCheck holds one decimal digit per weekday; a digit of 1 marks that day as selected
    private static int getWeekdayOffset(int weekday, int dayCheck) {
        int offset = 7;
        int bitIndex = 0;
        while (dayCheck > 0) {
            int remainder = dayCheck / 10;
            if ((dayCheck % 10) == 1) {
                // A result of 0 or less means the day is this weekday or an earlier one, so it
                // wraps into the next week.
                int days = 7 - (weekday + bitIndex);
                if (days <= 0) {
                    days += 7;
                }
                if (days < offset) {
                    offset = days;
                }
            }
            dayCheck = remainder;
            bitIndex++;
        }
        return offset;
    }

    /**
     * Moves calFire in place to the next selected weekday no more than maxOffset days ahead. When
     * the nearest one is further away, it jumps to the target week of the next month and searches
     * it with the full 6-day window. repeatOption is a week number from 1 to 4, or
     * REPEAT_LAST_WEEK_DAYS.
     */
    private static long advanceToWeekday(int repeatOption, Calendar calFire, int dayBits, int maxOffset) {
        int weekday = calFire.get(Calendar.DAY_OF_WEEK);
        // The converted value equals the DAY_OF_WEEK number of the day before, with Sunday's
        // previous day becoming 7 (Saturday). An offset of 1 from it therefore means calFire's own
        // day is selected.
        if (weekday == Calendar.SUNDAY) {
            weekday = 7;
        } else {
            weekday -= 1;
        }

        // Target weekday?
        if (getWeekdayOffset(weekday, dayBits) == 1 && (isFuture(calFire.getTimeInMillis())))
            return calFire.getTimeInMillis();

        int offset = getWeekdayOffset(calFire.get(Calendar.DAY_OF_WEEK), dayBits);
        // An offset past maxOffset means the next selected day falls beyond the end of the target
        // week.
        if (offset > maxOffset) {
            calFire.add(Calendar.MONTH, 1);
            if (repeatOption != AppUtils.REPEAT_LAST_WEEK_DAYS) {
                // The target week starts on date (N - 1) * 7 + 1, so week 3 starts on the 15th.
                calFire.set(Calendar.DATE, ((repeatOption - 1) * 7) + 1);
            } else {
                int day = calFire.getActualMaximum(Calendar.DAY_OF_MONTH);
                calFire.set(Calendar.DATE, day);
                // The last week starts six days before the month's final date, so in a 30-day
                // month it starts on the 24th.
                calFire.set(Calendar.DATE, day - 6);
            }
            // The recursive call moves the same calFire object, which is then returned below.
            advanceToWeekday(repeatOption, calFire, dayBits, 6);
        } else {
            calFire.add(Calendar.DAY_OF_YEAR, offset);
        }
        return calFire.getTimeInMillis();
    }

    /**
     * Returns exactDate unchanged when its own day is selected and it is still ahead. Otherwise it
     * moves forward to the next selected weekday, or one week if no weekday is selected.
     */
    private static long getPreviousWeekdayMillis(long exactDate, int dayBits) {
        Calendar calFire = Calendar.getInstance();
        calFire.setTimeInMillis(exactDate);

        int yesterdayInt = calFire.get(Calendar.DAY_OF_WEEK);
        int yesterday = (yesterdayInt == Calendar.SUNDAY ? 7 : yesterdayInt - 1);
        Log.v("Robin", "Robin: Yesterday : " + yesterday);
        int yesterdayOffsetdays = getWeekdayOffset(yesterday, dayBits);
        Log.v("Robin", "Robin: yesterdayOffsetdays : " + yesterdayOffsetdays);
        if ((yesterdayOffsetdays == 1) && (isFuture(calFire.getTimeInMillis()))) {
            return calFire.getTimeInMillis();
        } else {
            calFire.add(Calendar.DAY_OF_YEAR, getWeekdayOffset(calFire.get(Calendar.DAY_OF_WEEK), dayBits));
            Log.v("Robin", "Robin: final: " + new Date(calFire.getTimeInMillis()));
            return calFire.getTimeInMillis();
        }
    }

    /**
     * Dates inside the target week search only up to the week's end. Dates after it restart from
     * the week's first date in the next month. Dates before it start from the week's first date in
     * the current month. For example, week 2 covers dates 8 to 14.
     */
    private static long getWeekOfMonthTime(int weekOfMonth, long exactTime, int weekdays) {
        Calendar calFire = Calendar.getInstance();
        calFire.setTimeInMillis(exactTime);
        int startDate = ((weekOfMonth - 1) * 7) + 1;
        int endDate = startDate + 6;

        int today = calFire.get(Calendar.DATE);
        if (today >= startDate && today <= endDate) {
            // Reach the end of this week
            calFire.set(Calendar.DATE, today);
            return advanceToWeekday(weekOfMonth, calFire, weekdays, endDate - today);
        } else {
            if (today > endDate) {
                // Lenient Calendar rolls month 12 over into January of the following year.
                calFire.set(Calendar.MONTH, calFire.get(Calendar.MONTH) + 1);
            }
            calFire.set(Calendar.DATE, startDate);
            return advanceToWeekday(weekOfMonth, calFire, weekdays, 6);
        }
    }

    /**
     * The last week is the final seven dates of the month, so a 31-day month gives dates 25 to 31.
     * Before that week, the search starts on its first date. Inside it, the search runs from today
     * to the month's end.
     */
    private static long getLastWeekTime(long exactTime, int weekdays) {
        Calendar calFire = Calendar.getInstance();
        calFire.setTimeInMillis(exactTime);
        int today = calFire.get(Calendar.DATE);
        int totalDays = calFire.getActualMaximum(Calendar.DATE);
        calFire.set(Calendar.DATE, totalDays);
        int startDate = totalDays - 6;
        if (today < startDate) {
            // First day of the month's last week
            calFire.set(Calendar.DATE, startDate);
            return advanceToWeekday(AppUtils.REPEAT_LAST_WEEK_DAYS, calFire, weekdays, 6);
        } else {
            // Reach the end of this week
            calFire.set(Calendar.DATE, today);
            return advanceToWeekday(AppUtils.REPEAT_LAST_WEEK_DAYS, calFire, weekdays, totalDays - today);
        }
    }

    /**
     * Stays false once clearRateShown has run. The first call only records the current time. After
     * that it returns true at most once every 8 hours, and each true result restarts the interval.
     */
    public static boolean shouldShowRate() {
        if (preferences.getBoolean("last_req_rate_show", true)) {
            long timeNow = System.currentTimeMillis();
            long previousTime = preferences.getLong("last_req_rate_time", 0);
            if (previousTime == 0) {
                preferences.edit().putLong("last_req_rate_time", timeNow).commit();
                previousTime = timeNow;
            }

            if ((timeNow - previousTime) >= AlarmManager.INTERVAL_HOUR * 8) {
                preferences.edit().putLong("last_req_rate_time", timeNow).commit();
                return true;
            }
        }
        return false;
    }

    public static void clearRateShown() {
        preferences.edit().putBoolean("last_req_rate_show", false).commit();
    }

    /**
     * -1 and 0 both mean "not set", the same pair that scheduleReminder and scheduleNextAlarm
     * check.
     */
    public static boolean isUnset(int repeat) {
        switch(repeat) {
            case -1:
            case 0:
                return true;
            default:
                return false;
        }
    }

    /**
     * Setting 0 also removes a stored passcode together with the wake-screen preference. Other
     * values only store the flag.
     */
    public static void setPremiumUser(int value) {
        preferences.edit().putInt("prefIsPremUser", value).commit();
        if (value == 0) {
            if (!"".equals(getPassCode())) {
                clearPassCode();
                clearWakeScreen();
            }
        }
    }

    public static void setPassCode(String strPasscode) {
        preferences.edit().putString("prefPassCodeValue", strPasscode).commit();
    }

    /**
     * Strictly later than now; a time equal to the current millisecond counts as past.
     */
    public static final boolean isFuture(long exactTime) {
        Calendar calFire = Calendar.getInstance();
        calFire.setTimeInMillis(exactTime);

        return (calFire.getTimeInMillis() > Calendar.getInstance().getTimeInMillis());
    }

    /**
     * A null URI gives the default alarm tone's URI string, not a title. An empty string gives
     * "Silent". An unresolvable tone falls back to the default URI string, or to "ERROR" when
     * there is none.
     */
    public static String getRingtoneTitle(String uriString) {
        if (uriString == null) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM).toString();
        } else if(uriString.equals("")) {
            return "Silent";
        }
        Ringtone tone = RingtoneManager.getRingtone(context, Uri.parse(uriString));
        if (tone != null) {
            return tone.getTitle(context);
        } else {
            Uri newToneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
            if (newToneUri != null) {
                return newToneUri.toString();
            } else {
                return "ERROR";
            }
        }
    }

    /**
     * Same throttle as shouldShowRate but with no on/off flag and a 10-minute interval
     * (INTERVAL_HOUR / 6 = 600,000 ms).
     */
    public static boolean shouldShowAd() {
        long timeNow = System.currentTimeMillis();
        long previousTime = preferences.getLong("last_ad_time", 0);
        if (previousTime == 0) {
            preferences.edit().putLong("last_ad_time", timeNow).commit();
            previousTime = timeNow;
        }

        if ((timeNow - previousTime) >= (AlarmManager.INTERVAL_HOUR / 6)) {
            preferences.edit().putLong("last_ad_time", timeNow).commit();
            return true;
        }
        return false;
    }

    public static int getPremiumUser() {
        // -1 when the value has never been stored.
        return preferences.getInt("prefIsPremUser", -1);
    }

    public static boolean isSplashEnabled() {
        return preferences.getBoolean("prefSplashON", true);
    }

    public static boolean supportsApi14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean supportsApi11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsApi16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean supportsApi21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Typeface getTypeFLatoReg() {
        return regularTypeface;
    }

    public static Typeface getTypeFLatoBla() {
        return blackTypeface;
    }

    public static String getCurrencyCode() {
        return Currency.getSymbol4Code(preferences.getString("prefCurrency", "USD"));
    }

    public static boolean isWakeScreenEnabled() {
        return preferences.getBoolean("prefWakeScreen", true);
    }

    public static String getPassCode() {
        return preferences.getString("prefPassCodeValue", "");
    }

    public static void clearPassCode() {
        preferences.edit().remove("prefPassCodeValue").commit();
    }

    public static boolean is24HourFormat() {
        String strTimeFormat = android.provider.Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // Same rule as formatTime: the user preference, otherwise anything but a system value of
        // "12".
        return preferences.getBoolean("pref24HourFormat", !("12".equals(strTimeFormat)));
    }

    public static Uri getAlertTone() {
        // Falls back to the system default alarm tone URI when no tone is stored.
        return Uri.parse(preferences.getString("prefAlertTone", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()));
    }

    public static int getBuzzDuration() {
        // The stored value is in seconds and is returned in milliseconds, so the default of 20
        // gives 20,000.
        return preferences.getInt("prefAlarmBuzzDuration", 20) * 1000;
    }

    public static int getSnoozeInterval() {
        // 0 when auto-snooze is off, otherwise the stored interval, which defaults to 5.
        return preferences.getBoolean("prefAutoSnooze", true) ? preferences.getInt("prefAutoSnoozeInterval", 5) : 0;
    }

}
