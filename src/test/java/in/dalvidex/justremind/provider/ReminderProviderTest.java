/*
 * Exercises ReminderProvider through the application's ContentResolver. Inserts return item URIs,
 * and queries, updates and deletes act on either the table URI or one item URI, with an optional
 * selection. Changes also reach observers registered on the table URI. The insert helper writes
 * only a title and a status, and count returns the number of rows a query yields and closes its
 * cursor.
 */
package in.dalvidex.justremind.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import in.dalvidex.justremind.provider.ReminderProvider.RmdTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insert(String title, int status) {
        ContentValues values = new ContentValues();
        values.put("reminder_title", title);
        values.put("status", status);
        return resolver.insert(RmdTable.CONTENT_URI, values);
    }

    private int count(Uri uri, String selection) {
        Cursor c = resolver.query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void insertReturnsTheItemUriAndTheItemUriSelectsOneRow() {
        Uri first = insert("one", 1);
        Uri second = insert("two", 0);

        assertEquals(RmdTable.CONTENT_URI, ContentUris.removeId(first));
        // In a fresh database, ids of consecutive inserts go up by one.
        assertEquals(ContentUris.parseId(first) + 1, ContentUris.parseId(second));
        Cursor c = resolver.query(second, new String[]{"_id", "reminder_title"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(Long.parseLong(second.getLastPathSegment()), c.getLong(0));
        assertEquals("two", c.getString(1));
        c.close();
        // a selection on an item URI narrows that row, it does not widen to others
        assertEquals(0, count(second, "status = 1"));
        assertEquals(2, count(RmdTable.CONTENT_URI, null));
    }

    @Test
    public void updateAndDeleteTakeASelection() {
        Uri active = insert("active", 1);
        insert("over", 0);
        insert("over too", 0);

        ContentValues values = new ContentValues();
        values.put("status", 0);
        // An update through the item URI touches only that row, leaving three rows with status 0.
        assertEquals(1, resolver.update(active, values, null, null));
        assertEquals(3, count(RmdTable.CONTENT_URI, "status = 0"));

        // The argument "over%" matches "over" and "over too", so 2 rows go and only "active"
        // remains.
        assertEquals(2, resolver.delete(RmdTable.CONTENT_URI, "reminder_title LIKE ?", new String[]{"over%"}));
        assertEquals(1, count(RmdTable.CONTENT_URI, null));
    }

    @Test
    public void aChangeNotifiesTheListObservers() {
        final int[] changes = {0};
        // notifyForDescendants is true, so changes notified on item URIs, such as the inserted
        // row's, reach this observer as well.
        resolver.registerContentObserver(RmdTable.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri row = insert("watched", 1);
        resolver.delete(row, null, null);
        // Idling the main looper delivers any notification posted to it. The insert and the delete
        // give at least two calls, and extra calls are allowed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes[0] >= 2);
    }
}
