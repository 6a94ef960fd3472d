/*
 * Robolectric tests that drive the backup screen the way a user reaches it, from the dashboard's
 * drawer. Each test seeds reminders through the content provider and taps the backup button. It
 * then works a file row's options panel (restore, share or delete) and checks the files on disk,
 * the provider rows and the scheduled alarms. Setup reads the screen's static folder path by
 * reflection and empties that folder before every test, so each test's first backup is named
 * BackUp_1. The helpers lean on DashBoardTest's start, drawerRow, confirm and idle, which pump the
 * main looper after each step.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.AlarmUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private static final long DAY = DashBoardTest.DAY;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setup and shared by every helper and test. It points at the same directory the screen
     * lists.
     */
    private File folder;

    /** The backup screen's folder, fixed when its class is first loaded; emptied for each test. */
    @Before
    public void emptyFolderAndGrantStorage() throws Exception {
        // Both storage permissions are granted before any screen is built in a test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // BKP_FOLDER is private and static, so it is read through reflection, and get(null) needs
        // no instance.
        java.lang.reflect.Field home = BkpRstrFragment.class.getDeclaredField("BKP_FOLDER");
        home.setAccessible(true);
        folder = new File((String) home.get(null));
        // mkdirs comes first so that listFiles returns an array and not null on a run where the
        // folder does not yet exist.
        folder.mkdirs();
        for (File file : folder.listFiles())
            delete(file);
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children.
     */
    private static void delete(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                delete(child);
        file.delete();
    }

    /**
     * Category 1 and empty notes. The alarm is set through AlarmUtils here, so later alarm counts
     * include every reminder made by this helper.
     */
    private int insert(String title, int status, long time, int repeat) {
        int id = DashBoardTest.insert(title, 1, status, time, repeat, "");
        AlarmUtils.setActualAlarm(app, id, time);
        return id;
    }

    /** The program as the user meets it: started, then drawer row 3. */
    private DashBoard openBackups() {
        DashBoard board = DashBoardTest.start();
        DashBoardTest.drawerRow(board, 3);
        return board;
    }

    private static ListView files(DashBoard board) {
        return DashBoardTest.list(board);
    }

    /**
     * Joins the file-name column of every adapter row with commas, building a fresh view per
     * position. For example, an empty folder plus one "archive" directory gives "..,archive", with
     * the ".." row at position 0.
     */
    private static String names(DashBoard board) {
        ListView list = files(board);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tv_file_name)).getText());
        }
        return names.toString();
    }

    /** Taps the file at position and then one of its options. */
    private static void option(DashBoard board, int position, int optionId) {
        // The list gets a measure and layout pass at 1080x1920 so that it creates child views.
        // Without this, getChildAt has nothing to return. The options panel must be visible after
        // the tap and looper idle before an option inside it is clicked.
        ListView list = files(board);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_bkp_file_options).getVisibility());
        row.findViewById(optionId).performClick();
        DashBoardTest.idle();
    }

    /**
     * Reminder titles from the provider, sorted by title and joined with commas. The result is an
     * empty string when there are no rows.
     */
    private String titles() {
        Cursor c = app.getContentResolver().query(RmdTable.CONTENT_URI, new String[]{"reminder_title"},
                null, null, "reminder_title");
        StringBuilder titles = new StringBuilder();
        while (c.moveToNext())
            titles.append(titles.length() == 0 ? "" : ",").append(c.getString(0));
        c.close();
        return titles.toString();
    }

    @Test
    public void rowThreeBrowsesTheBackupFolderAndBacksUp() throws Exception {
        new File(folder, "archive").mkdir();
        DashBoard board = openBackups();
        // The toolbar subtitle must show the folder path. A missing action bar yields null, which
        // fails the check.
        assertEquals(folder.getPath(), board.getSupportActionBar() == null ? null
                : ((android.support.v7.widget.Toolbar) board.findViewById(R.id.toolbar)).getSubtitle().toString());
        assertEquals("..,archive", names(board));

        board.findViewById(R.id.bt_backup).performClick();
        assertTrue(new File(folder, "BackUp_1").isFile());
        // The new backup file is listed after the existing directory.
        assertEquals("..,archive,BackUp_1", names(board));

        // into a folder and back home
        ListView list = files(board);
        // Tapping position 1 (the "archive" directory) enters it, so only the ".." row remains.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("..", names(board));
        assertEquals(View.VISIBLE, board.findViewById(R.id.iv_path_home).getVisibility());
        board.findViewById(R.id.iv_path_home).performClick();
        // Back at home, the listing order puts BackUp_1 before archive, unlike the listing right
        // after the backup. The test fixes both orders.
        assertEquals("..,BackUp_1,archive", names(board));
    }

    @Test
    public void restoreBringsBackTheBackedUpRemindersAndTheirAlarms() {
        long now = System.currentTimeMillis();
        insert("first", 1, now + DAY, -1);
        int second = insert("second", 1, now + 2 * DAY, -1);
        DashBoard board = openBackups();
        board.findViewById(R.id.bt_backup).performClick();

        // The backup holds "first" and "second". After it is taken, "third" is added and "second"
        // removed, so a restore should undo both changes.
        int third = insert("third", 1, now + 3 * DAY, -1);
        app.getContentResolver().delete(ContentUris.withAppendedId(RmdTable.CONTENT_URI, second), null, null);
        assertEquals("first,third", titles());

        // Row 1 is the single backup file, because row 0 is "..".
        option(board, 1, R.id.ll_restore);
        DashBoardTest.confirm(board);
        assertEquals("first,second", titles());
        assertEquals(2, AddReminderActTest.alarms(app).size());
        // Each alarm's saved intent carries a reminder URI whose last segment is the id. None of
        // them may belong to the reminder added after the backup.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : AddReminderActTest.alarms(app))
            assertTrue(third != ContentUris.parseId(shadowOf(alarm.operation).getSavedIntent().getData()));

        board.onBackPressed();
        DashBoardTest.idle();
        // After going back, the dashboard lists the restored reminders by time: "first" is due in
        // one day and "second" in two.
        assertEquals("first", DashBoardTest.title(DashBoardTest.list(board), 0));
        assertEquals("second", DashBoardTest.title(DashBoardTest.list(board), 1));
    }

    @Test
    public void aRestoreGoesOnWhenTheScreenIsLeft() {
        long now = System.currentTimeMillis();
        insert("kept", 1, now + DAY, -1);
        DashBoard board = openBackups();
        board.findViewById(R.id.bt_backup).performClick();
        insert("added later", 1, now + 2 * DAY, -1);

        // AsyncTask work is collected instead of run. The restore therefore cannot finish until
        // after the back press, and the runnables are run by hand afterwards.
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        option(board, 1, R.id.ll_restore);
        DashBoardTest.confirm(board);
        board.onBackPressed();
        DashBoardTest.idle();
        for (Runnable task : background)
            task.run();
        DashBoardTest.idle();
        // The restore still completes after the screen is gone. The later reminder is dropped, and
        // only the backed-up one keeps an alarm.
        assertEquals("kept", titles());
        assertEquals(1, AddReminderActTest.alarms(app).size());
    }

    @Test
    public void restoreFromAnUnreadableFileSaysSo() throws Exception {
        DashBoard board = openBackups();
        board.findViewById(R.id.bt_backup).performClick();
        File backup = new File(folder, "BackUp_1");
        option(board, 1, R.id.ll_restore);
        // The file is removed after the options are opened but before confirming, so the restore
        // finds nothing to read.
        backup.delete();
        DashBoardTest.confirm(board);
        assertEquals(board.getString(R.string.restore_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFileAndDeleteRemovesIt() {
        DashBoard board = openBackups();
        board.findViewById(R.id.bt_backup).performClick();

        option(board, 1, R.id.ll_share);
        Intent chooser = shadowOf(board).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + folder.getPath() + "/BackUp_1"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        option(board, 1, R.id.ll_delete);
        DashBoardTest.confirm(board);
        // Delete removes the file from disk, and the list falls back to just "..".
        assertFalse(new File(folder, "BackUp_1").exists());
        assertEquals("..", names(board));
    }

    @Test
    public void onlyReminderDatabasesAreListedAndNumberingGoesOn() throws Exception {
        // Three decoys are created: a text file, a database without the reminder table, and one
        // whose just_remind table has only two columns. None of them may be listed.
        FileWriter text = new FileWriter(new File(folder, "notes.txt"));
        text.write("not a database");
        text.close();
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(new File(folder, "other.db"), null);
        other.execSQL("CREATE TABLE things (_id INTEGER PRIMARY KEY)");
        other.close();
        SQLiteDatabase partial = SQLiteDatabase.openOrCreateDatabase(new File(folder, "partial.db"), null);
        partial.execSQL("CREATE TABLE just_remind (_id INTEGER PRIMARY KEY, reminder_title TEXT)");
        partial.close();

        DashBoard board = openBackups();
        board.findViewById(R.id.bt_backup).performClick();
        File source = new File(folder, "BackUp_1");
        // Renaming the backup to BackUp_12 checks that numbering continues from the highest
        // existing number, so the next backup must be BackUp_13.
        assertTrue(source.renameTo(new File(folder, "BackUp_12")));
        // Opening read-only and closing confirms that the renamed file still opens as an SQLite
        // database.
        SQLiteDatabase.openDatabase(new File(folder, "BackUp_12").getPath(), null, SQLiteDatabase.OPEN_READONLY).close();

        DashBoard again = openBackups();
        assertEquals("..,BackUp_12", names(again));
        again.findViewById(R.id.bt_backup).performClick();
        assertTrue(new File(folder, "BackUp_13").isFile());
    }

    @Test
    public void restoreEndsPastOneTimeRemindersAndMovesRepeatingOnesOn() {
        // Three hours in the past serves both as an overdue one-time time and as the last time of
        // a daily reminder.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -3);
        long future = System.currentTimeMillis() + DAY;
        int ahead = insert("ahead", 1, future, -1);
        int over = insert("over", 1, past.getTimeInMillis(), -1);
        // Repeat 1 marks the daily reminder, while -1 marks the two one-time ones.
        int daily = insert("daily", 1, past.getTimeInMillis(), 1);
        DashBoard board = openBackups();
        board.findViewById(R.id.bt_backup).performClick();
        option(board, 1, R.id.ll_restore);
        DashBoardTest.confirm(board);

        Cursor c = app.getContentResolver().query(RmdTable.CONTENT_URI, new String[]{"_id", "status", "reminder_time"},
                null, null, "_id");
        c.moveToPosition(0);
        assertEquals(ahead, c.getInt(0));
        assertEquals(1, c.getInt(1));
        c.moveToPosition(1);
        assertEquals(over, c.getInt(0));
        // The one-time reminder whose time has passed comes back with status 0.
        assertEquals(0, c.getInt(1));
        c.moveToPosition(2);
        assertEquals(daily, c.getInt(0));
        assertEquals(1, c.getInt(1));
        // The daily reminder is moved on by a day. For example, three hours ago plus DAY lands
        // twenty-one hours ahead, which is checked within one hour.
        assertEquals(past.getTimeInMillis() + DAY, c.getLong(2), 60 * 60 * 1000L);
        c.close();
        // Alarms remain only for the future one-time reminder and the moved daily one.
        assertEquals(2, AddReminderActTest.alarms(app).size());
    }
}
