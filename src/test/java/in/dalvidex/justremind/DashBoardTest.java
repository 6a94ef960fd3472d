/*
 * Shared helpers for the dashboard tests, plus two tests of the dashboard's first screen. insert
 * writes reminder rows through the content provider. start builds the dashboard and idles.
 * drawerRow and confirm drive the drawer and confirm dialogs. list and title read the visible
 * reminder list. Other test classes call these helpers. Every step that triggers loaders ends with
 * idle, which pumps the main looper repeatedly so background query results reach the lists.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Shorthand for a reminder that does not repeat (repeat -1).
     */
    static int insert(String title, int category, int status, long time, String notes) {
        return insert(title, category, status, time, -1, notes);
    }

    /** A reminder row put in through the provider; returns its id. */
    static int insert(String title, int category, int status, long time, int repeat, String notes) {
        ContentValues values = new ContentValues();
        values.put("reminder_title", title);
        values.put("reminder_notes", notes);
        values.put("category", category);
        values.put("status", status);
        values.put("reminder_time", time);
        // submit_time is given the same value as reminder_time.
        values.put("submit_time", time);
        values.put("repeat", repeat);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(RmdTable.CONTENT_URI, values);
        // The new id is the last segment of the URI the provider returns, narrowed to int.
        return (int) ContentUris.parseId(row);
    }

    /** Taps a drawer row; the chosen action runs once the drawer has closed. */
    static void drawerRow(DashBoard board, int position) {
        DrawerLayout drawer = board.findViewById(R.id.drawer_layout);
        // Opened and closed without animation. The click lands while the drawer is open, and its
        // action runs after the close and idle.
        drawer.openDrawer(GravityCompat.START, false);
        ListView rows = board.findViewById(R.id.drawer_list);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    /** Presses OK in the confirm dialog that is showing. */
    static void confirm(FragmentActivity activity) {
        // The first idle lets the dialog fragment attach. Then the positive button is pressed in
        // every dialog fragment that currently has a dialog. Nothing is pressed when none is
        // showing.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                ((DialogFragment) f).getDialog().findViewById(R.id.bt_alert_pve).performClick();
        idle();
    }

    static DashBoard start() {
        DashBoard board = Robolectric.buildActivity(DashBoard.class).setup().get();
        idle();
        return board;
    }

    /** Runs the main looper until the loaders' background queries have come back. */
    static void idle() {
        // Fifty rounds of idle and a 20 ms sleep give background work about a second to post back.
        // An interrupt returns at once, skipping the last idle.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(DashBoard board) {
        // The reminder list is looked up inside the content frame, so the drawer's list is not
        // picked up.
        return (ListView) board.findViewById(R.id.dlcontent_frame).findViewById(android.R.id.list);
    }

    static String title(ListView list, int position) {
        // Builds a fresh row view for the position and reads its title text.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_rmd_item_title)).getText().toString();
    }

    @Test
    public void startShowsTheActiveRemindersInTimeOrder() {
        long now = System.currentTimeMillis();
        insert("pay rent", 4, 1, now + 2 * DAY, "12.50");
        insert("buy milk", 1, 1, now + DAY, "");
        // The status 0 reminder is past and finished, so it must not appear. The other two should
        // be ordered by due time, one day ahead before two days ahead.
        insert("old call", 1, 0, now - DAY, "");

        DashBoard board = start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertEquals("Reminders", ((TextView) board.findViewById(R.id.txv_DashTitle)).getText().toString());
        ListView list = list(board);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("buy milk", title(list, 0));
        assertEquals("pay rent", title(list, 1));

        DrawerLayout drawer = board.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // A user who has not paid sees 9 drawer rows.
        assertEquals(9, ((ListView) board.findViewById(R.id.drawer_list)).getAdapter().getCount());
    }

    @Test
    public void startWithNoRemindersShowsTheEmptyText() {
        DashBoard board = start();
        assertEquals(0, list(board).getAdapter().getCount());
        // With no reminders, the empty-text view is shown.
        assertEquals(View.VISIBLE, board.findViewById(R.id.tv_empty).getVisibility());
    }
}
