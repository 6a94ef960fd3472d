/*
 * Tests the dashboard's other drawer actions and prompts: the feedback mail, the store rating
 * link, the timed rate prompt, the purchase path, and ad display. State is set by writing shared
 * preference keys directly. Results are read from Robolectric shadows: started intents, toasts and
 * the latest dialog. The rate-prompt test reuses one activity controller, and each pause/resume
 * cycle there shows the prompt again once its conditions hold.
 */
package in.dalvidex.justremind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActionsTest {
    /**
     * One hour in milliseconds, used to push stored times into the past.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences the app itself reads, so values written here steer what the screens
     * do.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void feedbackSendsAMailOrSaysThereIsNoMailApp() {
        DashBoard board = DashBoardTest.start();
        // Drawer row 6 starts a chooser that wraps an rfc822 mail with the app name and version in
        // the subject.
        DashBoardTest.drawerRow(board, 6);
        Intent chooser = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("JustRemind - 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, a start that no activity can handle fails. The second tap
        // therefore takes the path that shows the "no mail app" toast.
        shadowOf(app).checkActivities(true);
        DashBoardTest.drawerRow(board, 6);
        assertEquals(board.getString(R.string.chooser_no_email_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStorePageOnlineAndSaysSoOffline() {
        DashBoard board = DashBoardTest.start();
        DashBoardTest.drawerRow(board, 7);
        assertEquals(Uri.parse("market://details?id=in.dalvidex.justremind"), shadowOf(board).getNextStartedActivity().getData());

        // no store app: the browser page
        shadowOf(app).checkActivities(true);
        // No store activity resolves, but a browser is registered for the web listing URL, so that
        // is the page that opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=in.dalvidex.justremind"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        DashBoardTest.drawerRow(board, 7);
        assertEquals(web.getData(), shadowOf(board).getNextStartedActivity().getData());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type is marked disconnected, after which the rate row only shows a toast
        // and starts nothing.
        for (android.net.NetworkInfo network : connectivity.getAllNetworkInfo())
            shadowOf(connectivity).setNetworkInfo(network.getType(), org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false,
                    android.net.NetworkInfo.State.DISCONNECTED));
        DashBoardTest.drawerRow(board, 7);
        assertEquals("No Network Connection!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void theRatePromptComesEveryEightHoursUntilAnswered() {
        // first start: the clock starts, no prompt
        DashBoardTest.start();
        assertNull(ShadowAlertDialog.getLatestDialog());

        // A last prompt time nine hours back passes the eight-hour gap, so building a new
        // dashboard shows the prompt.
        prefs.edit().putLong("last_req_rate_time", System.currentTimeMillis() - 9 * HOUR).commit();
        ActivityController<DashBoard> controller = Robolectric.buildActivity(DashBoard.class).setup();
        latestDialog().findViewById(R.id.btn_dialog_later).performClick();
        // "Later" keeps the prompt enabled, but shouldShowRate is false right afterwards.
        assertTrue(prefs.getBoolean("last_req_rate_show", true));
        assertFalse(BaseApplication.shouldShowRate());

        prefs.edit().putLong("last_req_rate_time", System.currentTimeMillis() - 9 * HOUR).commit();
        controller.pause().resume();
        // "Yes" opens the store page, and shouldShowRate stays false even with the stored time
        // pushed back again.
        latestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        assertEquals(Uri.parse("market://details?id=in.dalvidex.justremind"),
                shadowOf(controller.get()).getNextStartedActivity().getData());
        prefs.edit().putLong("last_req_rate_time", System.currentTimeMillis() - 9 * HOUR).commit();
        assertFalse(BaseApplication.shouldShowRate());

        prefs.edit().putBoolean("last_req_rate_show", true).commit();
        controller.pause().resume();
        // "No" turns the prompt off for good by clearing the show flag.
        latestDialog().findViewById(R.id.btn_dialog_no).performClick();
        assertFalse(prefs.getBoolean("last_req_rate_show", true));
    }

    @Test
    public void thePurchaseNeverCompletesAndPremiumStaysLocked() {
        DashBoard board = DashBoardTest.start();
        assertEquals(0, prefs.getInt("prefIsPremUser", -1));
        ListView rows = board.findViewById(R.id.drawer_list);
        // A user who has not paid sees 9 drawer rows, and row 8 is the purchase row.
        assertEquals(9, rows.getAdapter().getCount());

        DashBoardTest.drawerRow(board, 8);
        // The purchase ends in an error dialog and the premium value stays 0.
        assertEquals(board.getString(R.string.purchase_error), shadowOf(latestDialog()).getMessage());
        assertEquals(0, prefs.getInt("prefIsPremUser", -1));

        // the finished list's regenerate item: with no finished reminder only a note
        DashBoardTest.drawerRow(board, 2);
        // The regenerate item of the finished list is driven through onMenuItemSelected, since no
        // menu is inflated here.
        board.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.sim_add_ren));
        assertEquals(board.getString(R.string.no_regen_message), ShadowToast.getTextOfLatestToast());

        // A status 0 reminder one hour in the past gives the finished list one item.
        DashBoardTest.insert("done", 1, 0, System.currentTimeMillis() - HOUR, "");
        board.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.sim_add_ren));
        AlertDialog popup = latestDialog();
        assertEquals(board.getString(R.string.no_autorenewable_message),
                ((TextView) popup.findViewById(R.id.txv_premiumPopup)).getText().toString());
        popup.findViewById(R.id.btn_premiumPopupOK).performClick();
        // The premium popup's OK leads into the same failing purchase.
        assertEquals(board.getString(R.string.purchase_error), shadowOf(latestDialog()).getMessage());
        assertEquals(0, prefs.getInt("prefIsPremUser", -1));

        // premium set in test code: no purchase row
        prefs.edit().putInt("prefIsPremUser", 1).commit();
        DashBoard premium = DashBoardTest.start();
        // Premium users see 8 rows, because the purchase row is left out.
        assertEquals(8, ((ListView) premium.findViewById(R.id.drawer_list)).getAdapter().getCount());
    }

    @Test
    public void adsAreShownToUsersWhoHaveNotPaid() {
        // AdBuddiz.showCalls is read first so that only the calls made here are counted.
        int shown = AdBuddiz.showCalls;
        prefs.edit().putInt("prefIsPremUser", 0).putBoolean("last_req_rate_show", false)
                .putLong("last_ad_time", System.currentTimeMillis() - HOUR).commit();
        DashBoardTest.start();
        // A user who has not paid, with the rate prompt off and the last ad an hour ago, gets one
        // full-screen ad at start.
        assertEquals(shown + 1, AdBuddiz.showCalls);

        AddReminderAct form = Robolectric.buildActivity(AddReminderAct.class).setup().get();
        AdView banner = form.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The form's banner is shown and has loaded a request.
        assertNotNull(banner.loadedRequest);

        prefs.edit().putInt("prefIsPremUser", 1).putLong("last_ad_time", System.currentTimeMillis() - HOUR).commit();
        DashBoardTest.start();
        // With premium set, starting again adds no ad call, and the form loads no banner request.
        assertEquals(shown + 1, AdBuddiz.showCalls);
        AddReminderAct paid = Robolectric.buildActivity(AddReminderAct.class).setup().get();
        assertNull(((AdView) paid.findViewById(R.id.ad_view)).loadedRequest);
    }
}
