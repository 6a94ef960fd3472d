/*
 * Robolectric tests that drive the add and edit reminder form through its own views and picker
 * dialogs, then check what reached the reminder content provider and the shadow alarm manager. The
 * helpers open the form the way the dashboard's add button does, pick a date and time through the
 * two picker fragments, and read rows back through the content resolver. The at and alarms helpers
 * are static and package-visible so AlertTest can reuse them. Tests address the first saved row as
 * id 1. Preference values such as prefIsPremUser are written before a form is built, because each
 * check relies on the form created after the write.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.PrefUtils;
import in.dalvidex.justremind.views.GenericDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddReminderActTest {
    /**
     * The application context shares one content resolver and one alarm manager with every
     * activity built in a test, so rows and alarms written by the form can be seen here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the form as the list's add button does. */
    private AddReminderAct openFromList() {
        // Starts the dashboard through DashBoardTest and taps its add button, so the form is built
        // from the intent the dashboard really fired, carrying whatever extras it adds.
        DashBoard board = DashBoardTest.start();
        board.findViewById(R.id.iv_add_rmd).performClick();
        Intent started = shadowOf(board).getNextStartedActivity();
        assertEquals(AddReminderAct.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AddReminderAct.class, started).setup().get();
    }

    /**
     * Returns now shifted by daysAhead, at hour:minute with seconds and milliseconds cleared, so
     * stored times compare exactly; for example, at(1, 9, 30) is tomorrow at 09:30:00.000, and a
     * negative day count gives a past time.
     */
    static Calendar at(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Picks the date and the time through the two picker dialogs. */
    private void pick(AddReminderAct act, Calendar when) {
        act.findViewById(R.id.tv_date).performClick();
        // Idling lets the date picker fragment's transaction commit, so findFragmentByTag can find
        // it.
        DashBoardTest.idle();
        DatePickerDialog date = (DatePickerDialog) act.getSupportFragmentManager().findFragmentByTag("datepicker");
        assertNotNull(date);
        // Calls the form's date callback directly instead of working the picker's views; the month
        // is passed as Calendar's zero-based value.
        act.onDateSet(date, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        act.findViewById(R.id.tv_time).performClick();
        DashBoardTest.idle();
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag("timepicker"));
        // The time callback is given a null picker, so the form must take the time only from the
        // hour and minute arguments.
        act.onTimeSet(null, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * Fails the test when the URI matches no row; the caller closes the returned cursor.
     */
    private Cursor row(Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    private int rows() {
        Cursor c = context.getContentResolver().query(RmdTable.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Lists every alarm the shadow alarm manager holds, advance alarms included, for this test and
     * for AlertTest.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void newWeeklyReminderWithRemindBeforeIsSavedWithBothAlarms() {
        AddReminderAct act = openFromList();
        type(act, R.id.et_add_title, "Team meeting");
        type(act, R.id.et_add_notes, "room 4");
        // Tomorrow at 09:30, so both the reminder and its ten-minute advance alarm fall in the
        // future.
        Calendar when = at(1, 9, 30);
        pick(act, when);
        act.findViewById(R.id.tv_weekly).performClick();
        type(act, R.id.et_remind_adv_value, "10");
        act.findViewById(R.id.iv_save_rmd).performClick();

        assertTrue(act.isFinishing());
        Cursor c = context.getContentResolver().query(RmdTable.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Team meeting", c.getString(c.getColumnIndex("reminder_title")));
        assertEquals("room 4", c.getString(c.getColumnIndex("reminder_notes")));
        // A form opened from the list saves the reminder in category 1.
        assertEquals(1, c.getInt(c.getColumnIndex("category")));
        assertEquals(when.getTimeInMillis(), c.getLong(c.getColumnIndex("reminder_time")));
        assertEquals(2, c.getInt(c.getColumnIndex("repeat")));
        assertEquals(105, c.getInt(c.getColumnIndex("reminder_time_before")));
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(context);
        assertEquals(2, alarms.size());
        // The order of the scheduled alarms is not fixed, so the trigger times are sorted:
        // tomorrow at 09:30 gives 09:20 for the advance alarm and 09:30 for the main one.
        long[] times = {alarms.get(0).getTriggerAtMs(), alarms.get(1).getTriggerAtMs()};
        java.util.Arrays.sort(times);
        assertEquals(when.getTimeInMillis() - 10 * 60 * 1000L, times[0]);
        assertEquals(when.getTimeInMillis(), times[1]);
        // The alarm's PendingIntent targets ReminderReceiver, and its data URI ends in the new
        // row's id, which is how the receiver finds the reminder.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(id, ContentUris.parseId(fired.getData()));
    }

    @Test
    public void aCustomRepeatComesFromTheRecurrenceDialog() {
        AddReminderAct act = openFromList();
        type(act, R.id.et_add_title, "Water the plants");
        pick(act, at(1, 8, 0));
        act.findViewById(R.id.fl_custom_repeat).performClick();
        DashBoardTest.idle();
        android.app.Dialog dialog = null;
        // The recurrence dialog is located by type among the form's fragments, and its dialog's
        // views are then used directly.
        for (android.support.v4.app.Fragment f : act.getSupportFragmentManager().getFragments())
            if (f instanceof in.dalvidex.justremind.views.ReccurrenceDialog)
                dialog = ((in.dalvidex.justremind.views.ReccurrenceDialog) f).getDialog();
        ((android.widget.Spinner) dialog.findViewById(R.id.sp_custom_rep_type)).setSelection(2);
        // Spinner selection callbacks are posted to the looper, so idling here lets the type
        // change take effect before the value is typed.
        DashBoardTest.idle();
        ((EditText) dialog.findViewById(R.id.et_custom_rep_value)).setText("3");
        // The positive button confirms the recurrence, and the form must keep it until the save.
        dialog.findViewById(R.id.bt_alert_pve).performClick();
        act.findViewById(R.id.iv_save_rmd).performClick();

        Cursor c = row(ContentUris.withAppendedId(RmdTable.CONTENT_URI, 1));
        // The expected repeat code 7 and count 3 are what the form stores for the spinner's third
        // entry with the value 3.
        assertEquals(7, c.getInt(c.getColumnIndex("repeat")));
        assertEquals(3, c.getInt(c.getColumnIndex("repeat_count")));
        c.close();
    }

    @Test
    public void aBillKeepsItsAmountAndEditingChangesTheStoredReminder() {
        // The bill form is built directly with category extra 4 rather than opened from the list.
        AddReminderAct act = Robolectric.buildActivity(AddReminderAct.class,
                new Intent(context, AddReminderAct.class).putExtra("category", 4)).setup().get();
        type(act, R.id.et_add_title, "Water bill");
        type(act, R.id.et_add_bill_amount, "12.50");
        pick(act, at(3, 8, 0));
        act.findViewById(R.id.iv_save_rmd).performClick();
        Uri uri = ContentUris.withAppendedId(RmdTable.CONTENT_URI, 1);
        Cursor c = row(uri);
        assertEquals(4, c.getInt(c.getColumnIndex("category")));
        // The bill amount is stored in reminder_notes as the exact text typed, so 12.50 keeps its
        // trailing zero.
        assertEquals("12.50", c.getString(c.getColumnIndex("reminder_notes")));
        c.close();

        // An intent whose data is the row's URI opens the form in edit mode and loads the stored
        // values into the views.
        AddReminderAct edit = Robolectric.buildActivity(AddReminderAct.class,
                new Intent(context, AddReminderAct.class).setData(uri)).setup().get();
        assertEquals("Water bill", ((TextView) edit.findViewById(R.id.et_add_title)).getText().toString());
        assertEquals("12.50", ((TextView) edit.findViewById(R.id.et_add_bill_amount)).getText().toString());
        type(edit, R.id.et_add_title, "Water and gas bill");
        edit.findViewById(R.id.iv_save_rmd).performClick();
        c = row(uri);
        assertEquals("Water and gas bill", c.getString(c.getColumnIndex("reminder_title")));
        c.close();
        // Saving an edit updates the existing row instead of adding one, and the alarm stays at
        // the unchanged due time three days ahead.
        assertEquals(1, rows());
        assertEquals(at(3, 8, 0).getTimeInMillis(), alarms(context).get(0).getTriggerAtMs());
    }

    @Test
    public void saveRefusesAnEmptyTitleAPastOneTimeReminderAndACallWithoutNumber() {
        AddReminderAct act = openFromList();
        pick(act, at(1, 10, 0));
        // With no title typed, the save is refused and the form stays open.
        act.findViewById(R.id.iv_save_rmd).performClick();
        assertFalse(act.isFinishing());

        type(act, R.id.et_add_title, "Too late");
        // A one-time reminder set for yesterday is refused with the reminder_time_error toast.
        pick(act, at(-1, 10, 0));
        act.findViewById(R.id.iv_save_rmd).performClick();
        assertEquals(act.getString(R.string.reminder_time_error), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        // The call category is only offered to premium users, so the flag is written before the
        // call form is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("prefIsPremUser", 1).commit();
        AddReminderAct call = Robolectric.buildActivity(AddReminderAct.class,
                new Intent(context, AddReminderAct.class).putExtra("category", 5)).setup().get();
        type(call, R.id.et_add_title, "Call the bank");
        pick(call, at(1, 10, 0));
        // Category 5 is the call form here, and without a phone number the save is refused.
        call.findViewById(R.id.iv_save_rmd).performClick();
        assertFalse(call.isFinishing());
        // None of the three refused saves stored a row or set an alarm.
        assertEquals(0, rows());
        assertEquals(0, alarms(context).size());
    }

    @Test
    public void noTimeSavesMinus9998AndLeavesNoAlarm() {
        AddReminderAct act = openFromList();
        type(act, R.id.et_add_title, "Some day");
        pick(act, at(1, 10, 0));
        act.findViewById(R.id.iv_save_rmd).performClick();
        // A plain reminder without remind-before gets exactly one alarm.
        assertEquals(1, alarms(context).size());

        Uri uri = ContentUris.withAppendedId(RmdTable.CONTENT_URI, 1);
        AddReminderAct edit = Robolectric.buildActivity(AddReminderAct.class,
                new Intent(context, AddReminderAct.class).setData(uri)).setup().get();
        // Ticking the no-time box on edit makes the save write -9998 as the time and cancel the
        // existing alarm.
        edit.findViewById(R.id.cb_no_time).performClick();
        edit.findViewById(R.id.iv_save_rmd).performClick();
        Cursor c = row(uri);
        assertEquals(-9998L, c.getLong(c.getColumnIndex("reminder_time")));
        c.close();
        assertEquals(0, alarms(context).size());
    }

    @Test
    public void resultsOfOtherAppsFillTheFormAndLeavingAsksToDiscard() {
        AddReminderAct act = openFromList();
        // The result for request code 1001 carries an image URI, which the form keeps as the
        // photo; the result for 1004 carries speech results, whose first entry becomes the title.
        act.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ArrayList<String> spoken = new ArrayList<String>();
        spoken.add("Water the plants");
        act.onActivityResult(1004, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        assertEquals("Water the plants", ((TextView) act.findViewById(R.id.et_add_title)).getText().toString());

        pick(act, at(1, 7, 0));
        // Going back with unsaved input shows GenericDialog instead of finishing, and the form can
        // still be saved afterwards.
        act.onBackPressed();
        DashBoardTest.idle();
        assertFalse(act.isFinishing());
        assertTrue(GenericDialog.getInstance().isAdded());
        act.findViewById(R.id.iv_save_rmd).performClick();
        Cursor c = row(ContentUris.withAppendedId(RmdTable.CONTENT_URI, 1));
        // The photo column holds the URI string as it was received.
        assertEquals("content://media/external/images/media/7", c.getString(c.getColumnIndex("photo")));
        c.close();
    }

    @Test
    public void callRemindersAreOfferedToPremiumUsersOnly() {
        AddReminderAct free = openFromList();
        assertEquals(View.GONE, free.findViewById(R.id.ll_add_call_cat).getVisibility());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("prefIsPremUser", 1).commit();
        // Built with no intent extras after the premium flag is set, the form shows the call
        // category.
        AddReminderAct paid = Robolectric.buildActivity(AddReminderAct.class).setup().get();
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ll_add_call_cat).getVisibility());
    }

    @Test
    public void theTonePreviewPlaysAgainAfterItEndsAndClosingTheFormLetsGoOfThePlayers() throws Exception {
        // The shadow player is told the default tone lasts 1000 ms, so the preview ends on its own
        // during the two-second idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, PrefUtils.getAlertToneUri(context)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
        ActivityController<AddReminderAct> form = Robolectric.buildActivity(AddReminderAct.class).setup();
        // Reads the form's private mMediaPlayer through reflection, so its state can be checked
        // through its shadow.
        java.lang.reflect.Field field = AddReminderAct.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(form.get());
        // as on a device, a call in the wrong state throws
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View play = form.get().findViewById(R.id.iv_play_ring_tone);
        play.performClick();
        assertTrue(player.isPlaying());
        // Running the looper two seconds ahead passes the one-second tone, so the completion
        // callback fires and playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        // In EMULATE mode, a call made in the wrong state throws, so this second play passes only
        // if the form returns the player to a playable state.
        play.performClick();
        assertTrue(player.isPlaying());

        // Taking the form through pause, stop and destroy must release the player, leaving it in
        // END, and shut down its text-to-speech engine.
        form.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void editingKeepsTheStoredToneWhenTheTalkingAlarmIsTheDefault() {
        // The talking alarm is made the default, then the row is given a specific tone, which a
        // plain edit and save must keep.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefTalkingAlarm", true).commit();
        Uri uri = ContentUris.withAppendedId(RmdTable.CONTENT_URI,
                DashBoardTest.insert("Dentist", 1, 1, at(1, 9, 0).getTimeInMillis(), ""));
        ContentValues tone = new ContentValues();
        tone.put("alert_tone", "content://media/internal/audio/media/12");
        context.getContentResolver().update(uri, tone, null, null);

        AddReminderAct edit = Robolectric.buildActivity(AddReminderAct.class,
                new Intent(context, AddReminderAct.class).setData(uri)).setup().get();
        edit.findViewById(R.id.iv_save_rmd).performClick();
        Cursor c = row(uri);
        assertEquals("content://media/internal/audio/media/12", c.getString(c.getColumnIndex("alert_tone")));
        c.close();
    }
}
