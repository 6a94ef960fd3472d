/*
 * Checks the settings and security screens. Settings is opened from DashBoard's drawer; stored
 * preferences are then changed, and the summaries and list rows must follow. It also covers the
 * colour-scheme picker, the premium gate on the security row, the PIN flows of
 * LockManagerActivity, and the lock shown when the app returns after its timeout. Preferences go
 * through the default SharedPreferences that the screens read, and any screen started by a click
 * is rebuilt from the captured Intent with Robolectric.buildActivity. The pin helper types digits
 * on buttons looked up by name, and sleep waits on the real clock.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import in.dalvidex.justremind.lock.LockActivity;
import in.dalvidex.justremind.lock.LockManagerActivity;
import in.dalvidex.justremind.views.ColorPickerDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** From the start, drawer row 5 opens the settings. */
    private SettingsActivityCompat openSettings(DashBoard board) {
        // The drawer click only records the Intent; building the activity from that Intent gives
        // it the same extras the app sent.
        DashBoardTest.drawerRow(board, 5);
        Intent started = shadowOf(board).getNextStartedActivity();
        assertEquals(SettingsActivityCompat.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivityCompat.class, started).setup().get();
    }

    private static void pin(Activity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            // Buttons are found by resource name, so "1234" presses button_1, button_2, button_3
            // and button_4 in that order.
            int id = lock.getResources().getIdentifier("button_" + digit, "id", lock.getPackageName());
            lock.findViewById(id).performClick();
        }
        // Advances the main looper 200 ms so work posted after the last digit runs before the
        // caller checks the stored PIN or whether the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void sleep() {
        try {
            // 1.1 seconds is just over the one second of absence the lock test expects to trigger
            // the lock.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private String storedPin() {
        // An empty string means no PIN is stored.
        return prefs.getString("prefPassCodeValue", "");
    }

    @Test
    public void settingsChangeTheStoredValuesTheirSummariesAndTheListTexts() {
        long due = System.currentTimeMillis() + 3 * DashBoardTest.DAY;
        DashBoardTest.insert("Water", 4, 1, due, "12.5");
        DashBoard board = DashBoardTest.start();
        SettingsActivityCompat settings = openSettings(board);

        // The values are written while the settings screen is open, so the summaries checked next
        // must respond to the preference change itself.
        prefs.edit().putString("prefDateFormat", "103").putBoolean("pref24HourFormat", false)
                .putString("prefCurrency", "EUR").commit();
        // The expected date is formatted from the due time in the yyyy.MMM.dd pattern that code
        // 103 is expected to give, and is reused for the row check below.
        String date = new java.text.SimpleDateFormat("yyyy.MMM.dd").format(due);
        assertEquals(new java.text.SimpleDateFormat("yyyy.MMM.dd").format(System.currentTimeMillis()),
                settings.findPreference("prefDateFormat").getSummary().toString());
        assertEquals(settings.getString(R.string.use_24_hour_am_pm), settings.findPreference("pref24HourFormat").getSummary());
        assertEquals("EUR - €", settings.findPreference("prefCurrency").getSummary());

        // A newly started DashBoard picks up the euro currency and the 12-hour clock, so the
        // amount reads "€  12.5" and the row time has an am/pm form.
        DashBoard again = DashBoardTest.start();
        android.view.View row = DashBoardTest.list(again).getAdapter().getView(0, null, DashBoardTest.list(again));
        assertEquals("€  12.5", ((TextView) row.findViewById(R.id.st_reminder_amount)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.tv_rmd_item_time)).getText().toString();
        assertTrue(time, time.contains(date) && time.contains(new java.text.SimpleDateFormat("hh:mm aa").format(due)));

        // The buzz duration is stored as an int; its summary is that number followed by the secs
        // string.
        prefs.edit().putInt("prefAlarmBuzzDuration", 12).commit();
        assertEquals("12 " + settings.getString(R.string.secs), settings.findPreference("prefAlarmBuzzDuration").getSummary());
    }

    @Test
    public void theColourSchemeRowStoresThePickedSchemeAndTheScreensUseIt() {
        SettingsActivityCompat settings = openSettings(DashBoardTest.start());
        Preference scheme = settings.findPreference("prefkeyColorScheme");
        scheme.performClick(settings.getPreferenceScreen());
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Picking the third colour view stores 3. A newly started DashBoard then resolves
        // colorPrimary to cs_4, so stored index 3 pairs with the fourth colour resource.
        picker.findViewById(R.id.iv_color_3).performClick();
        assertEquals(3, prefs.getInt("prefkeyColorScheme", 0));

        DashBoard board = DashBoardTest.start();
        TypedValue primary = new TypedValue();
        board.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(board.getResources().getColor(R.color.cs_4), primary.data);
    }

    private static int titleColor(SettingsActivityCompat settings, Preference row) {
        // Builds the row's view outside the list to read its title colour, which tells the
        // disabled look from the enabled one.
        View view = row.getView(null, settings.getListView());
        return ((TextView) view.findViewById(android.R.id.title)).getCurrentTextColor();
    }

    @Test
    public void theSecurityRowIsForPremiumUsersOnly() {
        SettingsActivityCompat settings = openSettings(DashBoardTest.start());
        Preference security = settings.findPreference("prefSecurityScreen");
        // Without the premium flag the row is disabled, and a click on it starts no activity.
        assertFalse(security.isEnabled());
        int disabledColor = titleColor(settings, security);
        security.performClick(settings.getPreferenceScreen());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The flag is read when the screen is created, so settings is opened again after the flag
        // is written.
        prefs.edit().putInt("prefIsPremUser", 1).commit();
        settings = openSettings(DashBoardTest.start());
        security = settings.findPreference("prefSecurityScreen");
        assertTrue(security.isEnabled());
        assertNotEquals(disabledColor, titleColor(settings, security));
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), security);
        assertEquals(SecuritySettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPinIsSetChangedAndRemovedFromTheSecurityScreen() {
        SecuritySettingsActivity security = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();

        // With no PIN stored, the PIN option starts the manager with type 300, the set flow.
        security.findViewById(R.id.rb_security_pin).performClick();
        Intent set = shadowOf(security).getNextStartedActivity();
        assertEquals(300, set.getIntExtra("type", 0));
        LockManagerActivity manager = Robolectric.buildActivity(LockManagerActivity.class, set).setup().get();
        // A second entry that differs from the first stores nothing and keeps the manager open;
        // two equal entries store the PIN and finish the manager.
        pin(manager, "1234");
        pin(manager, "1235");
        assertEquals("", storedPin());
        assertFalse(manager.isFinishing());
        pin(manager, "1234");
        pin(manager, "1234");
        assertEquals("1234", storedPin());
        assertTrue(manager.isFinishing());

        // Once a PIN exists, the same option starts the change flow, type 302.
        security.findViewById(R.id.rb_security_pin).performClick();
        Intent change = shadowOf(security).getNextStartedActivity();
        assertEquals(302, change.getIntExtra("type", 0));
        manager = Robolectric.buildActivity(LockManagerActivity.class, change).setup().get();
        // The wrong current PIN 9999 is rejected, then 1234 is accepted and the new 5678 is
        // entered twice.
        pin(manager, "9999");
        pin(manager, "1234");
        pin(manager, "5678");
        pin(manager, "5678");
        assertEquals("5678", storedPin());

        // Choosing no security starts type 301, which clears the PIN only after the current one,
        // 5678, is entered.
        security.findViewById(R.id.rb_security_none).performClick();
        Intent remove = shadowOf(security).getNextStartedActivity();
        assertEquals(301, remove.getIntExtra("type", 0));
        manager = Robolectric.buildActivity(LockManagerActivity.class, remove).setup().get();
        pin(manager, "1234");
        assertEquals("5678", storedPin());
        pin(manager, "5678");
        assertEquals("", storedPin());
    }

    @Test
    public void withAPinTheAppLocksWhenItComesBackAfterTheTimeout() {
        // the PIN lock is a premium feature: for other users the start clears it
        prefs.edit().putInt("prefIsPremUser", 1).putString("prefPassCodeValue", "1234").commit();
        // setup runs the activity through resume. The lock screen is started on the application,
        // so it is read from the application's shadow rather than the activity's.
        ActivityController<DashBoard> controller = Robolectric.buildActivity(DashBoard.class).setup();
        // the first start locks at once
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        LockActivity unlock = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        // A wrong PIN leaves the lock open; the stored one finishes it, and nothing further is
        // started.
        pin(unlock, "1111");
        assertFalse(unlock.isFinishing());
        pin(unlock, "1234");
        assertTrue(unlock.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // another app shown for a result gets a one-time timeout; after it one second applies again
        BaseApplication.class.cast(app).setOneTimeTimeout(45);
        controller.pause().stop();
        sleep();
        controller.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.pause().stop();
        sleep();
        controller.restart().resume();
        assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
