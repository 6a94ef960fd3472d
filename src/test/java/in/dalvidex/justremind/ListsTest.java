/*
 * Drives DashBoard's reminder list under Robolectric. Each test seeds rows through
 * DashBoardTest.insert or the content resolver, starts the activity, then acts through the drawer,
 * the options menu, a row's expanded option strip or the search view. It then checks what the list
 * shows and what the provider stores. The helpers read the list back as a comma-joined title
 * string, pick menu items, and tap rows after forcing a layout, while status reads one row's
 * status column straight from the provider. Each test builds its own data and activity, so none
 * depends on another having run first.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.AlarmUtils;
import in.dalvidex.justremind.views.ShowRemindPictureDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The day length is shared with DashBoardTest, so due times here are offsets from the current
     * clock, e.g. now + 2 * DAY for a row two days ahead.
     */
    private static final long DAY = DashBoardTest.DAY;
    private final Application app = RuntimeEnvironment.getApplication();

    private static ListView list(DashBoard board) {
        return DashBoardTest.list(board);
    }

    private static String titles(DashBoard board) {
        ListView list = list(board);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.append(i == 0 ? "" : ",").append(DashBoardTest.title(list, i));
        return titles.toString();
    }

    private static String title(DashBoard board) {
        return ((TextView) board.findViewById(R.id.txv_DashTitle)).getText().toString();
    }

    /**
     * Sends the id as if it were picked from the options panel, then idles so the fragment switch
     * and list reload finish before the caller asserts.
     */
    private static void menu(DashBoard board, int id) {
        board.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        DashBoardTest.idle();
    }

    /**
     * Rows exist as ListView children only after measure and layout, so the list first gets a 1080
     * by 1920 frame; without it getChildAt returns null. The adapter position becomes a child
     * index by subtracting the first visible position. The looper idle after the click lets the
     * row's option strip appear before the caller uses the returned row.
     */
    private static View tapRow(DashBoard board, int position) {
        ListView list = list(board);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /**
     * Queries the item URI of one reminder and returns -1 when no row comes back, which the delete
     * check below relies on.
     */
    private int status(int id) {
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(RmdTable.CONTENT_URI, id), null, null, null, null);
        int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -1;
        c.close();
        return status;
    }

    @Test
    public void theDrawerAndTheMenuSwitchScreensAndBackReturnsHome() {
        long now = System.currentTimeMillis();
        DashBoardTest.insert("todo", 1, 1, now + DAY, -1, "");
        DashBoardTest.insert("bday", 2, 1, now + 2 * DAY, 5, "");
        DashBoardTest.insert("bill", 4, 1, now + 3 * DAY, -1, "5");
        DashBoardTest.insert("done", 1, 0, now - DAY, -1, "");
        DashBoard board = DashBoardTest.start();
        // At start only these three are listed, in due-time order; the status-0 row "done", due a
        // day ago, stays out.
        assertEquals("todo,bday,bill", titles(board));

        // Drawer row 2 opens History, which lists only the status-0 row and reports type code 101.
        DashBoardTest.drawerRow(board, 2);
        assertEquals("History", title(board));
        assertEquals("done", titles(board));
        assertEquals(101, DashBoard.getFragmentType(board));

        // Each category menu item narrows the list to one category's rows and sets its own type
        // code: 103, 105 and 102 here.
        menu(board, R.id.sim_bday);
        assertEquals("bday", titles(board));
        assertEquals(103, DashBoard.getFragmentType(board));
        menu(board, R.id.sim_bills);
        assertEquals("bill", titles(board));
        assertEquals(105, DashBoard.getFragmentType(board));
        menu(board, R.id.sim_todos);
        assertEquals(102, DashBoard.getFragmentType(board));

        // call reminders are for premium users only
        menu(board, R.id.sim_anncalls);
        // Without the premium preference the call screen is refused: the type stays at the home
        // code 100 and an alert dialog appears instead.
        assertEquals(100, DashBoard.getFragmentType(board));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // After another screen is opened, the first back press returns home with all active rows
        // rather than closing the activity.
        menu(board, R.id.sim_anniv);
        board.onBackPressed();
        DashBoardTest.idle();
        assertEquals(100, DashBoard.getFragmentType(board));
        assertEquals("todo,bday,bill", titles(board));
        assertFalse(board.isFinishing());
        // Only a second back press, made from home, finishes the activity.
        board.onBackPressed();
        assertTrue(board.isFinishing());
    }

    @Test
    public void premiumUsersSeeTheirCallReminders() {
        // The premium flag is committed before the activity starts, so DashBoard sees it from
        // creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefIsPremUser", 1).commit();
        // The time -9999 is the value AlarmUtilsTest treats as a call-triggered reminder with no
        // time to move.
        DashBoardTest.insert("call back", 5, 1, -9999L, -1, "");
        DashBoardTest.insert("todo", 1, 1, System.currentTimeMillis() + DAY, -1, "");
        DashBoard board = DashBoardTest.start();
        menu(board, R.id.sim_anncalls);
        assertEquals(106, DashBoard.getFragmentType(board));
        assertEquals("call back", titles(board));
    }

    @Test
    public void aRowsOptionStripEditsCompletesAndDeletes() {
        long now = System.currentTimeMillis();
        // "once" has repeat -1 and "daily" repeat 1. Daily is due in two days and two hours, so
        // one daily step puts it at now + 3 days + 2 hours, behind "gone".
        int once = DashBoardTest.insert("once", 1, 1, now + DAY, -1, "");
        int daily = DashBoardTest.insert("daily", 1, 1, now + 2 * DAY + 2 * 60 * 60 * 1000L, 1, "");
        int gone = DashBoardTest.insert("gone", 1, 1, now + 3 * DAY, -1, "");
        // Sets a real alarm for "gone" so the delete step can show the alarm is cancelled.
        AlarmUtils.setActualAlarm(app, gone, now + 3 * DAY);
        DashBoard board = DashBoardTest.start();

        // Tapping a row shows its option strip; the edit action starts AddReminderAct with the
        // reminder's item URI as its data.
        View row = tapRow(board, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_rmd_options).getVisibility());
        row.findViewById(R.id.ll_rmd_edit).performClick();
        Intent edit = shadowOf(board).getNextStartedActivity();
        assertEquals(AddReminderAct.class.getName(), edit.getComponent().getClassName());
        assertEquals(once, ContentUris.parseId(edit.getData()));

        // Completing the one-off reminder, confirmed in a dialog, sets its status to 0 and drops
        // it from the active list.
        tapRow(board, 0).findViewById(R.id.ll_rmd_mid_option).performClick();
        DashBoardTest.confirm(board);
        assertEquals(0, status(once));
        assertEquals("daily,gone", titles(board));

        // Completing the repeating "daily" keeps that row active with status 1 and adds a separate
        // status-0 row with its title, counted by the query below.
        tapRow(board, 0).findViewById(R.id.ll_rmd_mid_option).performClick();
        DashBoardTest.confirm(board);
        assertEquals(1, status(daily));
        Cursor c = app.getContentResolver().query(RmdTable.CONTENT_URI, null, "reminder_title = 'daily' AND status = 0", null, null);
        assertEquals(1, c.getCount());
        c.close();

        // The new order follows from the step: daily moved from now + 2 days + 2 hours to now + 3
        // days + 2 hours, after gone's now + 3 days.
        assertEquals("gone,daily", titles(board));
        // Deleting removes the row, so status returns -1, and no alarm left in the alarm manager
        // carries gone's id.
        tapRow(board, 0).findViewById(R.id.ll_rmd_delete).performClick();
        DashBoardTest.confirm(board);
        assertEquals(-1, status(gone));
        assertEquals("daily", titles(board));
        // Each scheduled alarm's PendingIntent is unwrapped to its saved Intent, whose data URI
        // ends in the reminder id.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : AddReminderActTest.alarms(app))
            assertTrue(gone != ContentUris.parseId(shadowOf(alarm.operation).getSavedIntent().getData()));
    }

    @Test
    public void clearRemovesTheFinishedRemindersOfTheCategoryShown() {
        long now = System.currentTimeMillis();
        DashBoardTest.insert("old todo", 1, 0, now - DAY, -1, "");
        DashBoardTest.insert("old bill", 4, 0, now - DAY, -1, "1");
        DashBoardTest.insert("old bill 2", 4, 0, now - 2 * DAY, -1, "2");
        DashBoard board = DashBoardTest.start();
        DashBoardTest.drawerRow(board, 2);
        menu(board, R.id.action_clear);
        DashBoardTest.confirm(board);
        assertEquals("Removed 3 items!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(board).getAdapter().getCount());
    }

    @Test
    public void tappingARowsPictureShowsIt() {
        // This five-argument insert has no repeat argument; the photo column is filled afterwards
        // by an update on the item URI.
        int id = DashBoardTest.insert("with photo", 1, 1, System.currentTimeMillis() + DAY, "");
        ContentValues photo = new ContentValues();
        photo.put("photo", "content://media/external/images/media/7");
        app.getContentResolver().update(ContentUris.withAppendedId(RmdTable.CONTENT_URI, id), photo, null, null);
        DashBoard board = DashBoardTest.start();
        // The category icon inside the expanded row opens the picture dialog, whose title field
        // repeats the reminder's title.
        tapRow(board, 0).findViewById(R.id.iv_rmd_item_cat_icon).performClick();
        DashBoardTest.idle();
        ShowRemindPictureDialog dialog = ShowRemindPictureDialog.getInstance();
        assertTrue(dialog.isAdded());
        assertEquals("with photo", ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void searchListsTheMatchingTitlesAndNotes() {
        long now = System.currentTimeMillis();
        // "bread" is in the title of one row and only in the last text argument of the other, so
        // both kinds of match are needed for the expected result.
        DashBoardTest.insert("Buy bread", 1, 1, now + DAY, -1, "");
        DashBoardTest.insert("Dentist", 1, 1, now + 2 * DAY, -1, "bring bread money");
        DashBoardTest.insert("Gym", 1, 0, now - DAY, -1, "");
        DashBoard board = DashBoardTest.start();
        Menu menu = shadowOf(board).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which filters the list; the idle lets the filtered load
        // finish.
        search.setQuery("bread", true);
        DashBoardTest.idle();
        assertEquals("Buy bread,Dentist", titles(board));
    }

    @Test
    public void rowsShowAmountRepeatDaysLeftAndAge() {
        // The date is thirty years back plus three days, so the yearly repeat lands three days
        // from now and the person turns 30, as the row asserts.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_YEAR, 3);
        ContentValues values = new ContentValues();
        values.put("reminder_title", "Anna");
        values.put("category", 2);
        values.put("status", 1);
        values.put("submit_time", birth.getTimeInMillis());
        // Uses the same AlarmUtils call with repeat code 5, so the stored time is the next yearly
        // date after now.
        values.put("reminder_time", AlarmUtils.getNextReminderTime(5, birth.getTimeInMillis(), 0));
        values.put("repeat", 5);
        values.put("latitude", "1");
        app.getContentResolver().insert(RmdTable.CONTENT_URI, values);
        // Due in five days and one minute with repeat 3; as a category-4 row its "500" is shown as
        // an amount after the currency sign.
        DashBoardTest.insert("Rent", 4, 1, System.currentTimeMillis() + 5 * DAY + 60000, 3, "500");
        DashBoard board = DashBoardTest.start();
        ListView list = list(board);

        // getView with a null convert view inflates a fresh row, so its fields can be read without
        // a tap or layout.
        View anna = list.getAdapter().getView(0, null, list);
        assertEquals("Turns 30 years old", ((TextView) anna.findViewById(R.id.tv_rmd_item_bday_age)).getText().toString());
        assertEquals("Yearly", ((TextView) anna.findViewById(R.id.tv_rmd_item_repeat)).getText().toString());
        assertEquals("3", ((TextView) anna.findViewById(R.id.tv_rmd_item_days_left)).getText().toString());

        View rent = list.getAdapter().getView(1, null, list);
        assertEquals("$  500", ((TextView) rent.findViewById(R.id.st_reminder_amount)).getText().toString());
        assertEquals("Monthly", ((TextView) rent.findViewById(R.id.tv_rmd_item_repeat)).getText().toString());
        assertEquals("5", ((TextView) rent.findViewById(R.id.tv_rmd_item_days_left)).getText().toString());
    }

    @Test
    public void rowsCountDaysAcrossAClockChangeAndShowNoStaleStatusIcon() {
        // of these two zones, one moves its clocks forward next
        ZoneId zone = ZoneId.of("America/New_York");
        // isGap is true for a change that moves clocks forward and skips a local hour.
        ZoneOffsetTransition change = zone.getRules().nextTransition(Instant.now());
        if (!change.isGap()) {
            zone = ZoneId.of("Australia/Sydney");
            change = zone.getRules().nextTransition(Instant.now());
        }
        // Swaps the default zone so the app counts and formats days in the chosen zone; the
        // finally block restores the original so later tests keep theirs.
        TimeZone original = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            // Takes the day after the change date, so the span from today to the due date contains
            // the shortened day.
            LocalDate after = change.getDateTimeAfter().toLocalDate().plusDays(1);
            // Both rows have status 2; the bill at noon sorts before the birthday at 13:00, so the
            // bill is row 0.
            DashBoardTest.insert("Bill after the change", 4, 2, after.atTime(12, 0).atZone(zone).toInstant().toEpochMilli(), "40");
            DashBoardTest.insert("Ben", 2, 2, after.atTime(13, 0).atZone(zone).toInstant().toEpochMilli(), "");
            DashBoard board = DashBoardTest.start();
            ListView list = list(board);
            View row = list.getAdapter().getView(0, null, list);
            // The expected count is calendar days in that zone; with the change three days away,
            // after is four days ahead and the row must read 4.
            assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(zone), after)),
                    ((TextView) row.findViewById(R.id.tv_rmd_item_days_left)).getText().toString());
            // The overdue bill's own row shows its status icon.
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_rmd_item_status).getVisibility());
            // the overdue bill's row, reused for a postponed birthday, shows no status icon
            row = list.getAdapter().getView(1, row, list);
            assertEquals(View.GONE, row.findViewById(R.id.iv_rmd_item_status).getVisibility());
        } finally {
            TimeZone.setDefault(original);
        }
    }
}
