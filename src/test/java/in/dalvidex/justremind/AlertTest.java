/*
 * Robolectric tests for what happens when a reminder's alarm goes off: the broadcast, the alert
 * screen and its buttons, notifications, snoozing, bills and the re-arming of alarms after a boot.
 * Each test inserts rows through DashBoardTest.insert and sets their alarms with AlarmUtils as the
 * form does. It then sends the scheduled PendingIntent, idles the looper and builds AlertActivity
 * from the intent the receiver started. Outcomes are read from the provider's status and
 * reminder_time columns and from the shadow alarm manager. Alarms are matched to a reminder by the
 * id at the end of the intent's data URI and by the intent's action.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.AlarmUtils;
import in.dalvidex.justremind.utils.PrefUtils;

import java.io.IOException;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    /**
     * Shares the content resolver, alarm manager and notification manager with the receiver, the
     * service and the activities under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A reminder due in an hour (or at the given time), with its alarms set as the form sets them. */
    private int reminder(String title, int category, int repeat, long time, int remindBefore, String notes) {
        // Inserts the row, writes its remind-before value, and then sets both the main alarm and
        // the advance alarm for it.
        int id = DashBoardTest.insert(title, category, 1, time, repeat, notes);
        ContentValues before = new ContentValues();
        before.put("reminder_time_before", remindBefore);
        app.getContentResolver().update(ContentUris.withAppendedId(RmdTable.CONTENT_URI, id), before, null, null);
        AlarmUtils.setActualAlarm(app, id, time);
        AlarmUtils.setAdvRmdAlarm(app, id, time, remindBefore);
        return id;
    }

    /**
     * One hour from now with seconds and milliseconds cleared; at 14:37:52 it gives 15:37:00.000.
     */
    private static long inOneHour() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A null action selects the main alarm, while ACTION_ADV_REMIND or ACTION_OVERDUE_REMIND
     * selects the others; the null return lets tests assert that an alarm was cancelled.
     */
    private ScheduledAlarm alarm(int id, String action) {
        for (ScheduledAlarm alarm : AddReminderActTest.alarms(app)) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (ContentUris.parseId(intent.getData()) == id
                    && (action == null ? intent.getAction() == null : action.equals(intent.getAction())))
                return alarm;
        }
        return null;
    }

    /** The alarm goes off: its broadcast reaches the receiver, which opens the alert screen. */
    private AlertActivity fire(ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent delivers the broadcast, and idling lets the receiver run and
        // start the alert screen.
        alarm.operation.send();
        DashBoardTest.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AlertActivity.class, started).setup().get();
    }

    /**
     * Fails the test when the row is missing; callers close the returned cursor.
     */
    private Cursor row(int id) {
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(RmdTable.CONTENT_URI, id), null, null, null, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    private int status(int id) {
        Cursor c = row(id);
        int status = c.getInt(c.getColumnIndex("status"));
        c.close();
        return status;
    }

    private long time(int id) {
        Cursor c = row(id);
        long time = c.getLong(c.getColumnIndex("reminder_time"));
        c.close();
        return time;
    }

    /** A tap; the buttons ignore taps until the main looper has run once after the last one. */
    private static void click(View view) {
        // Idling after each tap lets the next tap through, since the buttons ignore taps until the
        // looper has run.
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(AlertActivity alert, int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    @Test
    public void anAlarmOpensTheAlertScreenWithTheReminder() throws Exception {
        long due = inOneHour();
        // A bill in category 4 with no repeat and no advance alarm; its notes value 1234.5 is the
        // amount the screen formats.
        int id = reminder("Electricity", 4, -1, due, -1, "1234.5");
        AlertActivity alert = fire(alarm(id, null));
        assertEquals("Electricity", text(alert, R.id.tvTitle));
        assertEquals("$  1,234.50", text(alert, R.id.tvAmount));
        assertEquals(View.VISIBLE, alert.findViewById(R.id.btPaid).getVisibility());
        // Only the end of the time text is compared, because the screen puts other text before the
        // formatted time.
        assertTrue(text(alert, R.id.tvTime).endsWith(
                in.dalvidex.justremind.utils.PrefUtils.getFormattedTime(app, due)));
    }

    @Test
    public void withWakeScreenOffTheAlarmPostsANotificationThatOpensTheAlert() throws Exception {
        // With prefWakeScreen off, the receiver starts no activity and instead posts a
        // notification under the reminder's id, which opens the alert with LAUNCH_WAY 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefWakeScreen", false).commit();
        int id = reminder("Quiet one", 1, -1, inOneHour(), -1, "");
        alarm(id, null).operation.send();
        DashBoardTest.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull(notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlertActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("LAUNCH_WAY", 0));
    }

    @Test
    public void dismissEndsAOneTimeReminderMovesARepeatingOneOnAndKeepsABillDue() throws Exception {
        int once = reminder("Once", 1, -1, inOneHour(), -1, "");
        int daily = reminder("Daily", 1, 1, inOneHour(), -1, "");

        click(fire(alarm(once, null)).findViewById(R.id.btDismiss));
        // Dismissing a one-time reminder sets its status to 0.
        assertEquals(0, status(once));

        AlertActivity alert = fire(alarm(daily, null));
        click(alert.findViewById(R.id.btDismiss));
        assertTrue(alert.isFinishing());
        assertEquals(1, status(daily));
        long next = inOneHour() + 24 * 60 * 60 * 1000L;
        // The daily reminder moves on by a day; the one-hour tolerance covers the time between
        // inserting the row and computing inOneHour again here.
        assertEquals(next, time(daily), 60 * 60 * 1000L);
        // The main alarm is re-armed at exactly the newly stored time.
        assertEquals(time(daily), alarm(daily, null).getTriggerAtMs());

        // an unpaid bill stays due and is asked about again a day later
        int bill = reminder("Gas", 4, -1, inOneHour(), -1, "30");
        // Dismissing an unpaid bill leaves its status at 1 and sets an overdue alarm about a day
        // later.
        click(fire(alarm(bill, null)).findViewById(R.id.btDismiss));
        assertEquals(1, status(bill));
        assertEquals(inOneHour() + 24 * 60 * 60 * 1000L,
                alarm(bill, AlarmUtils.ACTION_OVERDUE_REMIND).getTriggerAtMs(), 60 * 60 * 1000L);
    }

    @Test
    public void snoozeSetsTheSnoozeAlarmAndMarksTheReminder() throws Exception {
        int id = reminder("Snooze me", 1, -1, inOneHour(), -1, "");
        AlertActivity alert = fire(alarm(id, null));
        click(alert.findViewById(R.id.btSnooze));
        DashBoardTest.idle();
        // The snooze dialog is the alert's first fragment; child 1 of its quick options is the
        // 30-minute choice.
        View dialog = ((android.support.v4.app.DialogFragment) alert.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.tb_quick_snooze_options);
        click(((ViewGroup) dialog).getChildAt(1));
        long pressed = System.currentTimeMillis();
        click(dialog.getRootView().findViewById(R.id.bt_alert_pve));
        assertEquals(2, status(id));
        // 30 minutes from the press, on the whole minute
        long snoozed = alarm(id, null).getTriggerAtMs();
        // The snooze time falls on a whole minute, later than the press plus 29 minutes and no
        // later than now plus 30 minutes, which allows for the rounding.
        assertEquals(0, snoozed % (60 * 1000L));
        assertTrue(snoozed > pressed + 29 * 60 * 1000L && snoozed <= System.currentTimeMillis() + 30 * 60 * 1000L);
    }

    @Test
    public void paidEndsAOneTimeBillAndARepeatingBillKeepsAPaidCopy() throws Exception {
        int bill = reminder("Rent", 4, -1, inOneHour(), -1, "500");
        int monthly = reminder("Phone", 4, 3, inOneHour(), -1, "20");

        click(fire(alarm(bill, null)).findViewById(R.id.btPaid));
        // Paying a one-time bill sets its status to 0.
        assertEquals(0, status(bill));

        click(fire(alarm(monthly, null)).findViewById(R.id.btPaid));
        assertEquals(1, status(monthly));
        // A repeating bill (repeat 3) that is paid stays active at a due time more than 27 days
        // later, and a copy with status 0 records the paid instance.
        assertTrue(time(monthly) > inOneHour() + 27 * 24 * 60 * 60 * 1000L);
        Cursor copy = app.getContentResolver().query(RmdTable.CONTENT_URI, null,
                "reminder_title = ? AND status = 0", new String[]{"Phone"}, null);
        assertEquals(1, copy.getCount());
        copy.close();
    }

    @Test
    public void theAdvanceAlarmSaysBeforeDueDateAndDismissKeepsTheReminder() throws Exception {
        // The reminder is due two days and an hour from now, with remind-before value 17, so the
        // advance alarm is the one fired.
        int id = reminder("Exam", 1, -1, inOneHour() + 2 * 24 * 60 * 60 * 1000L, 17, "");
        AlertActivity alert = fire(alarm(id, AlarmUtils.ACTION_ADV_REMIND));
        assertEquals(View.VISIBLE, alert.findViewById(R.id.tvAdvDueInfo).getVisibility());
        assertEquals(alert.getString(R.string.action_before_due_date), text(alert, R.id.tvAdvDueInfo));
        click(alert.findViewById(R.id.btDismiss));
        // Dismissing the advance alert keeps the reminder active, and its main alarm is still set.
        assertEquals(1, status(id));
        assertNotNull(alarm(id, null));
    }

    /**
     * Writes one text column of a row straight through the content resolver.
     */
    private void set(int id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        app.getContentResolver().update(ContentUris.withAppendedId(RmdTable.CONTENT_URI, id), values, null, null);
    }

    @Test
    public void aNewAlarmOnTheOpenAlertScreenIsHandledAfresh() throws Exception {
        int seen = reminder("Seen", 1, -1, inOneHour(), -1, "");
        int next = reminder("Next", 1, -1, inOneHour(), -1, "");
        // the first was opened from its notification, which only shows it
        ActivityController<AlertActivity> screen = Robolectric.buildActivity(AlertActivity.class, new Intent(app,
                AlertActivity.class).setData(ContentUris.withAppendedId(RmdTable.CONTENT_URI, seen)).putExtra("LAUNCH_WAY", 1)).setup();
        alarm(next, null).operation.send();
        DashBoardTest.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        screen.pause().newIntent(started).resume();
        assertEquals("Next", text(screen.get(), R.id.tvTitle));
        // left unanswered, it comes again after the auto-snooze interval of 5 minutes
        screen.pause();
        assertTrue(alarm(next, null).getTriggerAtMs() <= System.currentTimeMillis() + 5 * 60 * 1000L);

        // an alarm of a reminder that is gone closes the screen
        app.getContentResolver().delete(ContentUris.withAppendedId(RmdTable.CONTENT_URI, next), null, null);
        // Once the row is deleted, delivering its alarm's intent again makes the screen finish.
        screen.newIntent(started);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void smsWithoutAMessagingAppSaysSoAndEndsTheAlert() throws Exception {
        int id = reminder("Text Ann", 1, -1, inOneHour(), -1, "running late");
        set(id, "number", "5550100");
        AlertActivity alert = fire(alarm(id, null));
        // With activity checking on, startActivity fails when nothing resolves the intent, so the
        // SMS button shows its toast, ends the reminder and closes the screen.
        shadowOf(app).checkActivities(true);
        click(alert.findViewById(R.id.btSms));
        assertEquals(app.getString(R.string.could_not_find_sms_app_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(alert.isFinishing());
        assertEquals(0, status(id));
    }

    @Test
    public void aToneThatCannotBePlayedGivesWayToTheDefaultTone() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Uri deleted = Uri.parse("content://media/internal/audio/media/99");
        // The shadow player throws an IOException for the deleted tone and can play the default
        // tone for 60 seconds, so the alert must fall back to the default tone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, deleted), new IOException("no such file"));
        DataSource standard = DataSource.toDataSource(app, PrefUtils.getAlertToneUri(app));
        ShadowMediaPlayer.addMediaInfo(standard, new ShadowMediaPlayer.MediaInfo(60000, 0));
        int id = reminder("Wake up", 1, -1, inOneHour(), -1, "");
        set(id, "alert_tone", deleted.toString());
        AlertActivity alert = fire(alarm(id, null));
        assertTrue(alert.mediaPlayer.isPlaying());
        assertEquals(standard, shadowOf(alert.mediaPlayer).getDataSource());
    }

    @Test
    public void afterARebootActiveRemindersAreArmedAgain() throws Exception {
        Calendar past = Calendar.getInstance();
        // Two hours ago, so the one-time reminder has already passed and the daily one must be
        // moved on by a day.
        past.add(Calendar.HOUR_OF_DAY, -2);
        long due = inOneHour();
        int future = reminder("Future", 1, -1, due, -1, "");
        int gone = reminder("Gone", 1, -1, past.getTimeInMillis(), -1, "");
        int daily = reminder("Every day", 1, 1, past.getTimeInMillis(), -1, "");
        // Clears every alarm to reproduce what a reboot leaves behind.
        AlarmManagerReset.clear(app);

        // The boot broadcast reaches the app's receiver, which only starts BootService;
        // Robolectric records the start, so the service is then built and run by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        DashBoardTest.idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());
        ServiceController<BootService> boot = Robolectric.buildService(BootService.class, service);
        boot.create().startCommand(0, 1);
        DashBoardTest.idle();

        // The future reminder is re-armed at its own time, the past one-time reminder ends with no
        // alarm, and the daily one moves a day past its old time with a matching alarm.
        assertEquals(due, alarm(future, null).getTriggerAtMs());
        assertEquals(0, status(gone));
        assertNull(alarm(gone, null));
        assertEquals(past.getTimeInMillis() + 24 * 60 * 60 * 1000L, time(daily), 60 * 60 * 1000L);
        assertEquals(time(daily), alarm(daily, null).getTriggerAtMs());
    }

    /** Forgets every scheduled alarm, as a reboot does. */
    static class AlarmManagerReset {
        /**
         * Cancels each recorded PendingIntent, which removes its alarm from the shadow alarm
         * manager.
         */
        static void clear(Context context) {
            List<ScheduledAlarm> alarms = AddReminderActTest.alarms(context);
            android.app.AlarmManager manager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (ScheduledAlarm alarm : alarms)
                manager.cancel(alarm.operation);
        }
    }
}
