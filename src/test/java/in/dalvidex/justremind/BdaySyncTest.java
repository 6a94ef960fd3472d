/*
 * Tests the birthday import from contacts. A fake provider is registered under the contacts
 * authority and seeded with two birthday rows and one phone row. The tests then go from the
 * add-reminder form's birthday menu into BdaySyncActivity, check a row, save, and inspect the
 * stored reminder and its alarm. PhoneBook keeps rows in an in-memory SQLite table whose columns
 * carry the contacts Data column names that are read. Its queries pass straight to that table
 * whatever the URI.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;
import in.dalvidex.justremind.utils.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BdaySyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone book: contact data rows in an in-memory table, queried as the contacts provider is. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Created in onCreate and held only in memory. Setup registers the provider again for
         * every test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // data1 holds the event date or phone number, and data2 holds the event type.
            db.execSQL("CREATE TABLE data (contact_id TEXT, display_name TEXT, mimetype TEXT, data1 TEXT,"
                    + " data2 INTEGER, photo_thumb_uri TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so every query reads the one table.
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI it was given, not one with a row id.
            db.insert("data", null, values);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates do nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes do nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Depth-first search for the first ListView in a view tree. It returns null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    /**
     * Formats a date as yyyy-MM-dd with a US locale, the form the seeded birthday rows use.
     */
    private static String iso(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * data2 is always TYPE_BIRTHDAY, even for the phone row, so only the mimetype sets the phone
     * row apart.
     */
    private void contact(String id, String name, String mimetype, String date) {
        ContentValues values = new ContentValues();
        values.put("contact_id", id);
        values.put("display_name", name);
        values.put("mimetype", mimetype);
        values.put("data1", date);
        values.put("data2", Event.TYPE_BIRTHDAY);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Kept as a field so a test can compare the saved birth date with it.
     */
    private Calendar annaBorn;

    @Before
    public void phoneBookWithThreeContacts() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        annaBorn = Calendar.getInstance();
        annaBorn.add(Calendar.YEAR, -30);
        annaBorn.add(Calendar.DAY_OF_YEAR, 10);
        Calendar benBorn = Calendar.getInstance();
        benBorn.add(Calendar.YEAR, -40);
        benBorn.add(Calendar.DAY_OF_YEAR, 20);
        contact("1", "Anna", Event.CONTENT_ITEM_TYPE, iso(annaBorn));
        contact("2", "Ben", Event.CONTENT_ITEM_TYPE, iso(benBorn));
        contact("3", "Carl", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "555 0100");
    }

    @Test
    public void thePhoneBookMenuListsBirthdaysAndSavesThePickedOne() {
        DashBoard board = DashBoardTest.start();
        board.findViewById(R.id.iv_add_rmd).performClick();
        AddReminderAct form = Robolectric.buildActivity(AddReminderAct.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.iv_add_bday).performClick();
        DashBoardTest.idle();
        // the birthday menu's first row: from the phone book
        ListView menu = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(BdaySyncActivity.class.getName(), started.getComponent().getClassName());
        // The form passes 1005 in the extra and finishes once the sync screen has been started.
        assertEquals(1005, started.getIntExtra("extra_bday_sync", 0));
        assertTrue(form.isFinishing());

        BdaySyncActivity sync = Robolectric.buildActivity(BdaySyncActivity.class, started).setup().get();
        ListView list = sync.findViewById(android.R.id.list);
        // Only the two birthday rows appear, and the phone row is left out.
        assertEquals(2, list.getAdapter().getCount());
        list.setItemChecked(0, true);
        sync.findViewById(R.id.iv_save_rmd).performClick();
        assertTrue(sync.isFinishing());

        Cursor c = app.getContentResolver().query(RmdTable.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        // Idling lets the dashboard's list catch up with the new row before it is read.
        DashBoardTest.idle();
        assertEquals("Anna", DashBoardTest.title(DashBoardTest.list(board), 0));
        assertEquals(1, AddReminderActTest.alarms(app).size());
    }

    @Test
    public void theBirthdayRowIsAYearlyBirthdayWithTheAgeShown() {
        // Built straight from an intent with the same extra, skipping the form.
        BdaySyncActivity sync = Robolectric.buildActivity(BdaySyncActivity.class,
                new Intent(app, BdaySyncActivity.class).putExtra("extra_bday_sync", 1005)).setup().get();
        ListView list = sync.findViewById(android.R.id.list);
        list.setItemChecked(0, true);
        sync.findViewById(R.id.iv_save_rmd).performClick();

        Cursor c = app.getContentResolver().query(RmdTable.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        assertEquals("Anna", c.getString(c.getColumnIndex("reminder_title")));
        // Category 2 with repeat 5. The latitude column holds "1", the same value as Anna's
        // contact_id.
        assertEquals(2, c.getInt(c.getColumnIndex("category")));
        assertEquals(5, c.getInt(c.getColumnIndex("repeat")));
        assertEquals("1", c.getString(c.getColumnIndex("latitude")));
        // submit_time keeps the birth date itself, while reminder_time is the next occurrence
        // computed from it, which must lie within the coming year.
        long born = c.getLong(c.getColumnIndex("submit_time"));
        assertEquals(iso(annaBorn), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(born));
        long next = c.getLong(c.getColumnIndex("reminder_time"));
        assertEquals(AlarmUtils.getNextReminderTime(5, born, 0), next);
        assertTrue(next > System.currentTimeMillis() && next < System.currentTimeMillis() + 366 * DashBoardTest.DAY);
        c.close();
        // The scheduled alarm fires at the stored reminder time.
        assertEquals(next, AddReminderActTest.alarms(app).get(0).getTriggerAtMs());
    }
}
