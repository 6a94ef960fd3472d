/*
 * Computes when reminders fire next and schedules or cancels their alarms with the system
 * AlarmManager. Each alarm is a broadcast to ReminderReceiver whose data is the reminder's content
 * URI. The action tells advance, overdue, snooze and plain alarms apart, and the reminder id
 * doubles as the PendingIntent request code. getNextReminderTime sends a repeat type to one of the
 * private calculators, which step a Calendar forward until it passes the current time. The set
 * methods hand a time and intent to setAlarm, which schedules only future times; cancelling
 * rebuilds the same intent so the system can match the existing PendingIntent.
 */
package in.dalvidex.justremind.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import in.dalvidex.justremind.R;
import in.dalvidex.justremind.ReminderReceiver;
import in.dalvidex.justremind.provider.ReminderProvider;

import java.util.Calendar;

public class AlarmUtils {

    /**
     * The distinct action keeps the advance alarm's PendingIntent apart from the plain one, which
     * carries the same id and data URI. PendingIntent matching compares action, data and component
     * but not extras.
     */
    public static final String ACTION_ADV_REMIND = "siva.ADV_REMINDER";
    public static final String ACTION_OVERDUE_REMIND = "siva.OVERDUE_REMINDER";

    public static Intent getAdvRmdIntent(Context context, int rmdId) {
        Uri uri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(rmdId));
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(ACTION_ADV_REMIND);
        intent.setData(uri);
        return intent;
    }

    /**
     * Carries no action, so it matches any other intent for the same id that also has no action.
     */
    public static Intent getRmdIntent(Context context, int rmdId) {
        Uri uri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(rmdId));
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setData(uri);
        return intent;
    }

    /**
     * The snooze extra is added every time, but only a non-empty snzAction sets an action. With
     * none, the intent matches getRmdIntent's for the same id, and since extras are ignored in
     * matching, scheduling it replaces the plain alarm.
     */
    public static Intent getSnzRmdIntent(Context context, int rmdId, String snzAction) {
        Uri uri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(rmdId));
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setData(uri);
        intent.putExtra("extra_snooze_action", "siva.SNOOZE");
        if (!TextUtils.isEmpty(snzAction)) {
            intent.setAction(snzAction);
        }
        return intent;
    }

    public static Intent getOverdueRmdIntent(Context context, int rmdId) {
        Uri uri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(rmdId));
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction(ACTION_OVERDUE_REMIND);
        intent.setData(uri);
        return intent;
    }

    /**
     * FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same id and matching intent
     * and swaps in the new extras, so scheduling one reminder again replaces its alarm rather than
     * adding a second.
     */
    public static PendingIntent getAlarmPIntent(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A time equal to now counts as past. The Calendar round trip leaves the value as given, so
     * this is a plain comparison with the current clock.
     */
    public static final boolean isFutureTime(long rmdTime) {
        boolean futureTime = false;
        Calendar rmdCal = Calendar.getInstance();
        rmdCal.setTimeInMillis(rmdTime);
        long curTime = Calendar.getInstance().getTimeInMillis();
        long rmdTitme = rmdCal.getTimeInMillis();
        if (rmdTitme > curTime) {
            futureTime = true;
        }
        return futureTime;
    }

    /**
     * A past time keeps its clock time but moves onto today's date, then one day on if that has
     * also passed; a future time moves exactly one day on. Example: 08:00 three days ago, read at
     * 09:00, becomes today 08:00, which has passed, so the result is tomorrow 08:00.
     */
    private static long getNextRepeatDailyTime(long rmdTime) {
        Calendar today = Calendar.getInstance();
        Calendar rmdCal = Calendar.getInstance();
        rmdCal.setTimeInMillis(rmdTime);
        if (!isFutureTime(rmdCal.getTimeInMillis())) {
            rmdCal.set(Calendar.YEAR, today.get(Calendar.YEAR));
            rmdCal.set(Calendar.MONTH, today.get(Calendar.MONTH));
            rmdCal.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
            if (!isFutureTime(rmdCal.getTimeInMillis())) {
                rmdCal.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else {
            rmdCal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return rmdCal.getTimeInMillis();
    }

    /**
     * Same pattern by week: a past time keeps its weekday and clock time inside the current week,
     * then moves a week on if still past; a future time moves one week on.
     */
    private static long getNextRepeatWeeklyTime(long rmdTime) {
        Calendar today = Calendar.getInstance();
        Calendar rmdCal = Calendar.getInstance();
        rmdCal.setTimeInMillis(rmdTime);
        if (!isFutureTime(rmdCal.getTimeInMillis())) {
            rmdCal.set(Calendar.YEAR, today.get(Calendar.YEAR));
            rmdCal.set(Calendar.MONTH, today.get(Calendar.MONTH));
            rmdCal.set(Calendar.WEEK_OF_YEAR, today.get(Calendar.WEEK_OF_YEAR));
            if (!isFutureTime(rmdCal.getTimeInMillis())) {
                rmdCal.add(Calendar.WEEK_OF_YEAR, 1);
            }
        } else {
            rmdCal.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return rmdCal.getTimeInMillis();
    }

    /**
     * A past time keeps its day of month in the current month, or that month's last day when it is
     * shorter, then moves one month on if that has passed.
     */
    private static long getNextRepeatMonthlyTime(long rmdTime) {
        Calendar today = Calendar.getInstance();
        Calendar rmdCal = Calendar.getInstance();
        rmdCal.setTimeInMillis(rmdTime);
        if (!isFutureTime(rmdCal.getTimeInMillis())) {
            int dayOfMonth = rmdCal.get(Calendar.DAY_OF_MONTH);
            // Day 1 is set before the year and month change so the lenient Calendar can't roll a
            // day such as 31 into the following month, and getActualMaximum then reads the target
            // month. Example: January 31, read on April 10, becomes April 30, which is still
            // ahead.
            rmdCal.set(Calendar.DAY_OF_MONTH, 1);
            rmdCal.set(Calendar.YEAR, today.get(Calendar.YEAR));
            rmdCal.set(Calendar.MONTH, today.get(Calendar.MONTH));
            rmdCal.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, rmdCal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (!isFutureTime(rmdCal.getTimeInMillis())) {
                rmdCal.add(Calendar.MONTH, 1);
            }
        } else {
            rmdCal.add(Calendar.MONTH, 1);
        }
        return rmdCal.getTimeInMillis();
    }

    /**
     * Adds whole years until the time passes now, keeping month, day and clock time; a future time
     * moves one year on.
     */
    private static long getNextRepeatYearlyTime(long rmdTime) {
        Calendar rmdCal = Calendar.getInstance();
        rmdCal.setTimeInMillis(rmdTime);
        if (!isFutureTime(rmdCal.getTimeInMillis())) {
            do {
                rmdCal.add(Calendar.YEAR, 1);
            } while (!isFutureTime(rmdCal.getTimeInMillis()));
        } else {
            rmdCal.add(Calendar.YEAR, 1);
        }
        return rmdCal.getTimeInMillis();
    }

    /**
     * alarmCount is the step size in units of the chosen field, and zero returns the time
     * unchanged. getNextReminderTime passes only the six N types, each of which sets the field
     * below. A past time is stepped until it passes now; a future one moves one step. Example: N
     * days with alarmCount 3 and a time ten days ago at 08:00, read at 09:00, goes through -7, -4
     * and -1 days and lands two days ahead at 08:00.
     */
    private static long getNextRepeatNthMHDWMY(int repeatType, long rmdTime, int alarmCount) {
        long nxtRepeatTime = 0;
        Calendar today = Calendar.getInstance();
        Calendar rmdCal = Calendar.getInstance();
        rmdCal.setTimeInMillis(rmdTime);
        if (alarmCount == 0) {
            nxtRepeatTime = rmdCal.getTimeInMillis();
        } else {
            int repeatOffSet = -1;
            switch (repeatType) {
                case AppUtils.REPEAT_N_DAYS:
                    repeatOffSet = Calendar.DAY_OF_YEAR;
                    break;
                case AppUtils.REPEAT_N_WEEKS:
                    repeatOffSet = Calendar.WEEK_OF_YEAR;
                    break;
                case AppUtils.REPEAT_N_MONTHS:
                    repeatOffSet = Calendar.MONTH;
                    break;
                case AppUtils.REPEAT_N_YEARS:
                    repeatOffSet = Calendar.YEAR;
                    break;
                case AppUtils.REPEAT_N_HOURS:
                    repeatOffSet = Calendar.HOUR_OF_DAY;
                    break;
                case AppUtils.REPEAT_N_MINUTES:
                    // Moving a past minute-based time to today first keeps the loop below from
                    // stepping minute by minute through whole past days. A clock time still ahead
                    // today goes to yesterday, so the loop finds the first step after now.
                    if (!isFutureTime(rmdCal.getTimeInMillis())) {
                        rmdCal.set(Calendar.YEAR, today.get(Calendar.YEAR));
                        rmdCal.set(Calendar.MONTH, today.get(Calendar.MONTH));
                        rmdCal.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
                        if (isFutureTime(rmdCal.getTimeInMillis()))
                            rmdCal.add(Calendar.DAY_OF_YEAR, -1);
                    }
                    repeatOffSet = Calendar.MINUTE;
                    break;
            }
            if (!isFutureTime(rmdCal.getTimeInMillis())) {
                do {
                    rmdCal.add(repeatOffSet, alarmCount);
                } while (!isFutureTime(rmdCal.getTimeInMillis()));
            } else {
                rmdCal.add(repeatOffSet, alarmCount);
            }
            nxtRepeatTime = rmdCal.getTimeInMillis();
        }
        return nxtRepeatTime;
    }

    /**
     * A time equal to AppUtils.CALL_RMD_BY_CALL skips the calculation and is returned unchanged. A
     * repeat type not listed below leaves the result at zero. repeatValue is the step count for
     * the N types and the weekday digit mask for the weekday types.
     */
    public static long getNextReminderTime(int repeatType, long rmdTime, int repeatValue) {
        if (AppUtils.CALL_RMD_BY_CALL != rmdTime) {
            long nxtRepeatTime = 0;
            Calendar rmdCal = Calendar.getInstance();
            rmdCal.setTimeInMillis(rmdTime);
            switch (repeatType) {
                case AppUtils.REPEAT_DAILY:
                    nxtRepeatTime = getNextRepeatDailyTime(rmdTime);
                    break;
                case AppUtils.REPEAT_WEEKLY:
                    nxtRepeatTime = getNextRepeatWeeklyTime(rmdTime);
                    break;
                case AppUtils.REPEAT_MONTHLY:
                    nxtRepeatTime = getNextRepeatMonthlyTime(rmdTime);
                    break;
                // Steps of 100 days from the stored time until one passes now; a future time moves
                // 100 days on.
                case AppUtils.REPEAT_100_DAYS:
                    if (!isFutureTime(rmdCal.getTimeInMillis())) {
                        do {
                            rmdCal.add(Calendar.DAY_OF_YEAR, 100);
                        } while (!isFutureTime(rmdCal.getTimeInMillis()));
                    } else {
                        rmdCal.add(Calendar.DAY_OF_YEAR, 100);
                    }
                    nxtRepeatTime = rmdCal.getTimeInMillis();
                    break;
                case AppUtils.REPEAT_YEARLY:
                    nxtRepeatTime = getNextRepeatYearlyTime(rmdTime);
                    break;
                // Weekday types first pull a past time onto today's date with seconds cleared, so
                // the weekday search starts from today.
                case AppUtils.REPEAT_WEEK_DAYS:
                    nxtRepeatTime = getNxtWeekDayRmdTime(getCurDtRmdTime(rmdTime), repeatValue);
                    break;
                case AppUtils.REPEAT_N_DAYS:
                case AppUtils.REPEAT_N_WEEKS:
                case AppUtils.REPEAT_N_MONTHS:
                case AppUtils.REPEAT_N_YEARS:
                case AppUtils.REPEAT_N_HOURS:
                case AppUtils.REPEAT_N_MINUTES:
                    nxtRepeatTime = getNextRepeatNthMHDWMY(repeatType, rmdTime, repeatValue);
                    break;
                case AppUtils.REPEAT_1_WEEK_DAYS:
                    nxtRepeatTime = getNthWeekDayRmdTime(1, getCurDtRmdTime(rmdTime), repeatValue);
                    break;
                case AppUtils.REPEAT_2_WEEK_DAYS:
                    nxtRepeatTime = getNthWeekDayRmdTime(2, getCurDtRmdTime(rmdTime), repeatValue);
                    break;
                case AppUtils.REPEAT_3_WEEK_DAYS:
                    nxtRepeatTime = getNthWeekDayRmdTime(3, getCurDtRmdTime(rmdTime), repeatValue);
                    break;
                case AppUtils.REPEAT_4_WEEK_DAYS:
                    nxtRepeatTime = getNthWeekDayRmdTime(4, getCurDtRmdTime(rmdTime), repeatValue);
                    break;
                case AppUtils.REPEAT_LAST_WEEK_DAYS:
                    nxtRepeatTime = getLastWeekDayRmdTime(getCurDtRmdTime(rmdTime), repeatValue);
                    break;
            }
            rmdTime = nxtRepeatTime;
        }
        return rmdTime;
    }

    /**
     * Only a past time is moved to today's date, keeping its clock time. Seconds and milliseconds
     * are cleared in every case, and the result can still lie in the past when that clock time has
     * already gone by today.
     */
    private static long getCurDtRmdTime(long rmdTime) {
        Calendar curTime = Calendar.getInstance();
        Calendar rtnTime = Calendar.getInstance();
        rtnTime.setTimeInMillis(rmdTime);
        if (!isFutureTime(rmdTime)) {
            rtnTime.set(Calendar.YEAR, curTime.get(Calendar.YEAR));
            rtnTime.set(Calendar.MONTH, curTime.get(Calendar.MONTH));
            rtnTime.set(Calendar.DAY_OF_YEAR, curTime.get(Calendar.DAY_OF_YEAR));
        }
        rtnTime.set(Calendar.SECOND, 0);
        rtnTime.set(Calendar.MILLISECOND, 0);
        return rtnTime.getTimeInMillis();
    }

    /**
     * Each weekday is one decimal digit of repeatValue, read as in getNextOffsetDay. The day
     * before currTime is checked first: an offset of exactly 1 from it means currTime's own
     * weekday is flagged, and that time is kept if still ahead. Otherwise the next flagged day is
     * 1 to 7 days after currTime's weekday. Example: a flagged Wednesday at 18:00, read at 09:00
     * that Wednesday, returns the same 18:00.
     */
    private static long getNxtWeekDayRmdTime(long currTime, int repeatValue) {
        Calendar submitTime = Calendar.getInstance();
        submitTime.setTimeInMillis(currTime);
        // Calendar numbers Sunday 1 through Saturday 7, so the day before Sunday wraps to 7.
        int yesterDay = submitTime.get(Calendar.DAY_OF_WEEK);
        if (yesterDay != Calendar.SUNDAY) {
            yesterDay--;
        } else {
            yesterDay = 7;
        }
        int yesterdayOffsetdays = getNextOffsetDay(yesterDay, repeatValue);
        if (yesterdayOffsetdays == 1 && isFutureTime(submitTime.getTimeInMillis())) {
            return submitTime.getTimeInMillis();
        }
        int offsetDays = getNextOffsetDay(submitTime.get(Calendar.DAY_OF_WEEK), repeatValue);
        submitTime.add(Calendar.DAY_OF_YEAR, offsetDays);
        return submitTime.getTimeInMillis();
    }

    // Smallest day offset to a weekday flagged by a decimal digit of repeatValue; 7 if none is closer.
    private static int getNextOffsetDay(int curDay, int repeatValue) {
        int offsetDay = 7;
        int i = 0;
        while (repeatValue > 0) {
            int weekDay = repeatValue % 10;
            repeatValue = repeatValue / 10;
            if (weekDay == 1) {
                // Digit i from the right stands for Calendar weekday 7 - i, so the first digit is
                // Saturday and the seventh Sunday. temp is folded into 1..7, so the current day
                // itself scores 7, never 0. Example: curDay Monday (2) and repeatValue 10 flag
                // Friday: 7 - (2 + 1) = 4 days. A repeatValue of zero or less returns 7.
                int temp = 7 - (curDay + i);
                if (temp <= 0) {
                    temp = temp + 7;
                }
                if (temp < offsetDay) {
                    offsetDay = temp;
                }
            }
            i++;
        }
        return offsetDay;
    }

    /**
     * The nth week of a month is fixed as days (n-1)*7+1 through six days later, so week 2 is days
     * 8 to 14. A date inside that week searches only the days left in it. A date before it jumps
     * to the week's first day, and one after it to that day in the next month; each then searches
     * all seven days.
     */
    private static long getNthWeekDayRmdTime(int nWeek, long rmdTime, int repeatValue) {
        Calendar submitTime = Calendar.getInstance();
        submitTime.setTimeInMillis(rmdTime);
        int weekStartDate = (nWeek - 1) * 7 + 1;
        int weekEndDate = weekStartDate + 6;
        int curDate = submitTime.get(Calendar.DAY_OF_MONTH);
        if (curDate >= weekStartDate && curDate <= weekEndDate) {
            submitTime.set(Calendar.DAY_OF_MONTH, curDate);
            return getNextOffsetRmdTime(nWeek, submitTime, repeatValue, (weekEndDate - curDate));
        } else {
            if (curDate > weekEndDate) {
                // Setting the month one past December relies on the lenient Calendar to roll into
                // January of the next year.
                submitTime.set(Calendar.MONTH, submitTime.get(Calendar.MONTH) + 1);
            }
            submitTime.set(Calendar.DAY_OF_MONTH, weekStartDate);
            return getNextOffsetRmdTime(nWeek, submitTime, repeatValue, 6);
        }
    }

    /**
     * checkDayRange is how many days remain in the target week after submitTime. A flagged weekday
     * at submitTime that is still ahead is kept. Otherwise the next flagged day is used if it
     * falls within the range; if not, the search restarts at the same week of the next month.
     * nWeek 17 marks the last seven days of the month, as passed by getLastWeekDayRmdTime.
     */
    private static long getNextOffsetRmdTime(int nWeek, Calendar submitTime, int repeatValue, int checkDayRange) {
        int yesterDay = submitTime.get(Calendar.DAY_OF_WEEK);
        if (yesterDay != Calendar.SUNDAY) {
            yesterDay--;
        } else {
            yesterDay = 7;
        }
        int yesterdayOffsetdays = getNextOffsetDay(yesterDay, repeatValue);
        if (yesterdayOffsetdays == 1 && isFutureTime(submitTime.getTimeInMillis())) {
            return submitTime.getTimeInMillis();
        }
        int offsetDays = getNextOffsetDay(submitTime.get(Calendar.DAY_OF_WEEK), repeatValue);
        // Example: week 2 with submitTime on the 12th leaves a range of 2. A next flagged day 3
        // days away would be the 15th, outside the week, so the search moves to the 8th of the
        // next month.
        if (offsetDays > checkDayRange) {
            submitTime.add(Calendar.MONTH, 1);
            if (nWeek != 17) {
                int nextMWeekStartDate = (nWeek - 1) * 7 + 1;
                submitTime.set(Calendar.DAY_OF_MONTH, nextMWeekStartDate);
            } else {
                // The month was added first with the day clamped into it, so this month's own
                // length gives the start of its last seven days.
                int lastDate = submitTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                submitTime.set(Calendar.DAY_OF_MONTH, lastDate);
                int lastWeekStart = lastDate - 6;
                submitTime.set(Calendar.DAY_OF_MONTH, lastWeekStart);
            }
            // The recursive call moves this same Calendar object, so reading submitTime afterwards
            // gives the time it settled on even though its return value is not used.
            getNextOffsetRmdTime(nWeek, submitTime, repeatValue, 6);
        } else {
            submitTime.add(Calendar.DAY_OF_YEAR, offsetDays);
        }
        return submitTime.getTimeInMillis();
    }

    /**
     * The last week is the final seven days of the month, for example 24 to 30 in a 30-day month.
     * A date before it jumps to its first day with a full range; a date inside it searches only
     * the days left, lastDate minus curDate.
     */
    private static long getLastWeekDayRmdTime(long rmdTime, int repeatValue) {
        Calendar submitTime = Calendar.getInstance();
        submitTime.setTimeInMillis(rmdTime);
        int curDate = submitTime.get(Calendar.DAY_OF_MONTH);
        int lastDate = submitTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        submitTime.set(Calendar.DAY_OF_MONTH, lastDate);
        int lastWeekStart = lastDate - 6;
        if (curDate < lastWeekStart) {
            submitTime.set(Calendar.DAY_OF_MONTH, lastWeekStart);
            return getNextOffsetRmdTime(17, submitTime, repeatValue, 6);
        } else {
            submitTime.set(Calendar.DAY_OF_MONTH, curDate);
            return getNextOffsetRmdTime(17, submitTime, repeatValue, (lastDate - curDate));
        }
    }


    /**
     * remindAdv packs a count and a unit. The last decimal digit picks minutes, hours or days
     * through AppUtils' constants, and the digits before it give the count, so a value like 152
     * means 15 of the unit numbered 2. The named one-, three-, five- and seven-day options and the
     * literals 17, 37, 57 and 77 are caught first and subtract whole days. An unmatched unit
     * returns rmdTime unchanged.
     */
    public static long getNextAdvRmdTime(int remindAdv, long rmdTime) {
        Calendar advCal = Calendar.getInstance();
        advCal.setTimeInMillis(rmdTime);
        switch (remindAdv) {
            case AppUtils.REMIND_1DAY:
            case 17:
                advCal.add(Calendar.DAY_OF_YEAR, -1);
                return advCal.getTimeInMillis();
            case AppUtils.REMIND_3DAYS:
            case 37:
                advCal.add(Calendar.DAY_OF_YEAR, -3);
                return advCal.getTimeInMillis();
            case AppUtils.REMIND_5DAYS:
            case 57:
                advCal.add(Calendar.DAY_OF_YEAR, -5);
                return advCal.getTimeInMillis();
            case AppUtils.REMIND_7DAYS:
            case 77:
                advCal.add(Calendar.DAY_OF_YEAR, -7);
                return advCal.getTimeInMillis();
            default:
                int rmdAdvOption = remindAdv % 10;
                int rmdAdvValue = remindAdv / 10;
                switch (rmdAdvOption) {
                    case AppUtils.REMIND_ADV_MIN:
                        //Minutes before remind time
                        advCal.add(Calendar.MINUTE, (rmdAdvValue * -1));
                        return advCal.getTimeInMillis();
                    case AppUtils.REMIND_ADV_HRS:
                        //Hours before remind time
                        advCal.add(Calendar.HOUR_OF_DAY, (rmdAdvValue * -1));
                        return advCal.getTimeInMillis();
                    case AppUtils.REMIND_ADV_DAYS:
                        //Days before remind time
                        advCal.add(Calendar.DAY_OF_YEAR, (rmdAdvValue * -1));
                        return advCal.getTimeInMillis();
                    default:
                        return rmdTime;
                }
        }
    }

    /**
     * A time that is not in the future is ignored, without cancelling any alarm already set for
     * the intent. On newer levels setExactAndAllowWhileIdle lets the alarm fire while the device
     * idles, setExact keeps it exact where plain set may be batched, and the oldest levels use
     * set. Every branch uses RTC_WAKEUP, so the time is in wall-clock milliseconds and wakes the
     * device.
     */
    @TargetApi(19)
    public static void setAlarm(Context cxt, int id, long time, Intent intent) {
        if (isFutureTime(time)) {
            AlarmManager mgr = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmPIntent = getAlarmPIntent(cxt, id, intent);
            if (AppUtils.hasM_23()) {
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmPIntent);
            } else if (AppUtils.hasKK()) {
                mgr.setExact(AlarmManager.RTC_WAKEUP, time, alarmPIntent);
            } else {
                mgr.set(AlarmManager.RTC_WAKEUP, time, alarmPIntent);
            }
        }
    }

    /**
     * Cancellation works only if id and intent rebuild the scheduled one's request code, action,
     * data and component.
     */
    public static void cancelAlarm(Context cxt, int id, Intent intent) {
        AlarmManager mgr = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmPIntent = getAlarmPIntent(cxt, id, intent);
        mgr.cancel(alarmPIntent);
    }

    /**
     * Clears the advance, plain and overdue alarms of one reminder. A snooze alarm scheduled with
     * no action shares the plain one's PendingIntent and goes with it.
     */
    public static void cancelAllAlarms(Context cxt, int id) {
        cancelAlarm(cxt, id, getAdvRmdIntent(cxt, id));
        cancelAlarm(cxt, id, getRmdIntent(cxt, id));
        cancelAlarm(cxt, id, getOverdueRmdIntent(cxt, id));
    }

    public static void setActualAlarm(Context cxt, int id, long rmdTime) {
        Intent alarmIntent = getRmdIntent(cxt, id);
        setAlarm(cxt, id, rmdTime, alarmIntent);
    }

    /**
     * The reminder id is parsed from the URI's last path segment, so that segment must be a
     * number. Whole days are added to rmdTime until it is strictly after now, at least one even if
     * rmdTime is already ahead. Example: today 08:00, read at 10:00, becomes tomorrow 08:00.
     */
    public static void setOverdueRmdAlarm(Context cxt, Uri dueUri, long rmdTime) {
        int dueId = Integer.parseInt(dueUri.getLastPathSegment());
        Calendar rmdCal = Calendar.getInstance();
        long currentTime = rmdCal.getTimeInMillis();
        rmdCal.setTimeInMillis(rmdTime);
        do {
            rmdCal.add(Calendar.DAY_OF_YEAR, 1);
        } while (currentTime >= rmdCal.getTimeInMillis());
        rmdCal.set(Calendar.SECOND, 0);
        rmdCal.set(Calendar.MILLISECOND, 0);
        Intent overdueIntent = getOverdueRmdIntent(cxt, dueId);
        setAlarm(cxt, dueId, rmdCal.getTimeInMillis(), overdueIntent);
    }

    /**
     * When AppUtils.isEmpty reports no advance setting, any advance alarm for the id is cancelled.
     * Otherwise the advance time is derived from time and scheduled, and setAlarm skips a derived
     * time that has already passed.
     */
    public static void setAdvRmdAlarm(Context cxt, int id, long time, int remindAdv) {
        Intent advIntent = getAdvRmdIntent(cxt, id);
        if (AppUtils.isEmpty(remindAdv)) {
            cancelAlarm(cxt, id, advIntent);
        } else {
            long advRmdTime = getNextAdvRmdTime(remindAdv, time);
            setAlarm(cxt, id, advRmdTime, advIntent);
        }
    }

    /**
     * Returns false and does nothing when the context is null, AppUtils.isEmpty reports the id
     * empty, or rmdTime is not ahead of now. Otherwise it shows the snooze time in a short toast
     * and schedules the snooze broadcast under origAction. With isUpdate it also sets the reminder
     * row's status column to AppUtils.STATUS_OVERDUE through the content resolver.
     */
    public static boolean setSnzAlarm(Context cxt, int rmdId, String origAction, long rmdTime, boolean isUpdate) {
        if (cxt != null && !AppUtils.isEmpty(rmdId) && isFutureTime(rmdTime)) {
            Toast.makeText(cxt, (cxt.getResources().getString(R.string.remind_again_at) +  " " + PrefUtils.getFormattedTime(cxt, rmdTime)), Toast.LENGTH_SHORT).show();
            Intent snzIntent = getSnzRmdIntent(cxt, rmdId, origAction);
            setAlarm(cxt, rmdId, rmdTime, snzIntent);
            if (isUpdate) {
                Uri uri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(rmdId));
                ContentValues contentValues = new ContentValues();
                contentValues.put("status", AppUtils.STATUS_OVERDUE);
                cxt.getContentResolver().update(uri, contentValues, null, null);
            }
        } else {
            return false;
        }
        return true;
    }

}
