/*
 * Checks AlarmUtils' scheduling arithmetic as plain JUnit against the real clock and the default
 * Calendar. getNextReminderTime takes a repeat code, a start time and a step or weekday mask and
 * returns the next time after now; getNextAdvRmdTime subtracts a remind-before interval. Expected
 * values are built with Calendar.add through shift, so they keep the clock time across month
 * lengths and clock changes. Weekday cases start from yesterday at 00:01, so the wanted day lies
 * ahead.
 */
package in.dalvidex.justremind.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class AlarmUtilsTest {
    private static final long MINUTE = 60 * 1000L;

    private static long shift(long time, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(field, amount);
        return c.getTimeInMillis();
    }

    /** Yesterday at 00:01, on the whole minute. */
    private static Calendar yesterdayEarly() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 1);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The mask digit of a weekday: Sunday is the seventh digit from the right, Saturday the first. */
    private static int mask(int dayOfWeek) {
        // Sunday (1) gives 10^6 = 1000000 and Saturday (7) gives 10^0 = 1; each test passes the
        // mask of a single day.
        return (int) Math.pow(10, 7 - dayOfWeek);
    }

    @Test
    public void presetRepeatsKeepTheClockTime() {
        long now = System.currentTimeMillis();
        // One hour either side of now tells the past case from the future one.
        long pastHour = now - 60 * MINUTE;
        long aheadHour = now + 60 * MINUTE;
        // a past daily time moves to the next day with that clock time; a future one a day on
        assertEquals(shift(pastHour, Calendar.DAY_OF_YEAR, 1),
                AlarmUtils.getNextReminderTime(1, shift(pastHour, Calendar.DAY_OF_YEAR, -3), 0));
        // A time already ahead still moves one full step.
        assertEquals(shift(aheadHour, Calendar.DAY_OF_YEAR, 1), AlarmUtils.getNextReminderTime(1, aheadHour, 0));
        assertEquals(shift(pastHour, Calendar.WEEK_OF_YEAR, 1),
                AlarmUtils.getNextReminderTime(2, shift(pastHour, Calendar.WEEK_OF_YEAR, -2), 0));
        assertEquals(shift(aheadHour, Calendar.MONTH, 1), AlarmUtils.getNextReminderTime(3, aheadHour, 0));
        // Code 4 steps by 100 days.
        assertEquals(shift(aheadHour, Calendar.DAY_OF_YEAR, 100), AlarmUtils.getNextReminderTime(4, aheadHour, 0));
        assertEquals(shift(pastHour, Calendar.YEAR, 1),
                AlarmUtils.getNextReminderTime(5, shift(pastHour, Calendar.YEAR, -30), 0));
        // call-triggered reminders have no time to move
        assertEquals(-9999L, AlarmUtils.getNextReminderTime(1, -9999L, 0));
    }

    @Test
    public void everyNStepsFromAPastTimeUntilAfterNow() {
        long now = System.currentTimeMillis();
        long start = now - MINUTE;
        // Stepping 3 days from ten days back passes -7, -4 and -1 days and stops at +2, the first
        // step after now.
        assertEquals(shift(start, Calendar.DAY_OF_YEAR, 2),
                AlarmUtils.getNextReminderTime(7, shift(start, Calendar.DAY_OF_YEAR, -10), 3));
        // Four-hour steps from eight hours back hit -4 hours and then start itself, still a minute
        // past, so the answer is start plus 4 hours.
        assertEquals(shift(start, Calendar.HOUR_OF_DAY, 4),
                AlarmUtils.getNextReminderTime(11, shift(start, Calendar.HOUR_OF_DAY, -8), 4));
        assertEquals(shift(start, Calendar.MINUTE, 15),
                AlarmUtils.getNextReminderTime(16, shift(start, Calendar.MINUTE, -15), 15));
        // A start already in the future still moves one 2-month step.
        assertEquals(shift(now + MINUTE, Calendar.MONTH, 2),
                AlarmUtils.getNextReminderTime(9, now + MINUTE, 2));
        // a step of 0 leaves the time as it is
        assertEquals(start, AlarmUtils.getNextReminderTime(8, start, 0));
        // started yesterday at a clock time still ahead today: the first step after now
        long yesterdayLater = shift(now + 5 * MINUTE, Calendar.DAY_OF_YEAR, -1);
        // The start's clock time is five minutes ahead today, so 2-minute steps from yesterday
        // must stop at the first step past now. That step is at most 2 minutes on and still on the
        // 2-minute grid from the start.
        long next = AlarmUtils.getNextReminderTime(16, yesterdayLater, 2);
        assertTrue(next > now && next <= System.currentTimeMillis() + 2 * MINUTE);
        assertEquals(0, (next - yesterdayLater) % (2 * MINUTE));
    }

    @Test
    public void weekDaysGoToTheNextFlaggedDay() {
        Calendar start = yesterdayEarly();
        Calendar tomorrow = yesterdayEarly();
        tomorrow.add(Calendar.DAY_OF_YEAR, 2);
        // Code 6 with tomorrow's weekday in the mask gives tomorrow at 00:01.
        assertEquals(tomorrow.getTimeInMillis(), AlarmUtils.getNextReminderTime(6,
                start.getTimeInMillis(), mask(tomorrow.get(Calendar.DAY_OF_WEEK))));
        // today's slot at 00:01 is past, so today's own weekday means a week on
        Calendar nextWeek = yesterdayEarly();
        // Eight days after yesterday is today's weekday one week on.
        nextWeek.add(Calendar.DAY_OF_YEAR, 8);
        assertEquals(nextWeek.getTimeInMillis(), AlarmUtils.getNextReminderTime(6,
                start.getTimeInMillis(), mask(nextWeek.get(Calendar.DAY_OF_WEEK))));
    }

    @Test
    public void nthWeekOfMonthFindsTheFlaggedDayInThatWeek() {
        // Codes 12 to 15 stand for weeks 1 to 4; the loops cover all 28 pairs of week and weekday.
        for (int nWeek = 1; nWeek <= 4; nWeek++) {
            for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
                Calendar expected = yesterdayEarly();
                // The expected day is the first day after now on that weekday whose day of month
                // falls in the wanted week, e.g. days 8 to 14 for week 2, since (8 - 1) / 7 = 1.
                do {
                    expected.add(Calendar.DAY_OF_YEAR, 1);
                } while (expected.getTimeInMillis() <= System.currentTimeMillis()
                        || expected.get(Calendar.DAY_OF_WEEK) != day
                        || (expected.get(Calendar.DAY_OF_MONTH) - 1) / 7 != nWeek - 1);
                assertEquals("week " + nWeek + " day " + day, expected.getTimeInMillis(),
                        AlarmUtils.getNextReminderTime(11 + nWeek, yesterdayEarly().getTimeInMillis(), mask(day)));
            }
        }
    }

    @Test
    public void remindBeforeCodes() {
        long time = System.currentTimeMillis();
        // Codes 1, 2 and 77 take off 1, 3 and 7 days; 105 takes ten minutes, 26 two hours and 47
        // four days; -1 leaves the time unchanged.
        assertEquals(shift(time, Calendar.DAY_OF_YEAR, -1), AlarmUtils.getNextAdvRmdTime(1, time));
        assertEquals(shift(time, Calendar.DAY_OF_YEAR, -3), AlarmUtils.getNextAdvRmdTime(2, time));
        assertEquals(shift(time, Calendar.DAY_OF_YEAR, -7), AlarmUtils.getNextAdvRmdTime(77, time));
        assertEquals(time - 10 * MINUTE, AlarmUtils.getNextAdvRmdTime(105, time));
        assertEquals(shift(time, Calendar.HOUR_OF_DAY, -2), AlarmUtils.getNextAdvRmdTime(26, time));
        assertEquals(shift(time, Calendar.DAY_OF_YEAR, -4), AlarmUtils.getNextAdvRmdTime(47, time));
        assertEquals(time, AlarmUtils.getNextAdvRmdTime(-1, time));
    }
}
