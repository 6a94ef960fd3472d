package in.dalvidex.justremind.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import in.dalvidex.justremind.AlertActivity;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.provider.ReminderProvider;

/**
 * This is the Util class for Notification.<br>
 * The business logic for any notification related operation is handled here.
 * 
 */
public class NotifUtils {
	private static final String CHANNEL_ID = "SoundJustReminder";

	/**
	 * Helper method to have alert activity intent and provides pending intent
	 * 
	 * @param context
	 *            - context used to build the intent
	 * @param rmdId
	 *            - reminder id, also used as the request code
	 * @param action
	 *            - optional intent action, ignored when empty
	 * @return pending intent that opens the alert activity
	 */
	private static PendingIntent getNotifAlertPIntent(Context context,
			int rmdId, String action) {
		// The per-reminder content URI also tells AlertActivity which reminder to load.
		Uri rmdUri = Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI,
				String.valueOf(rmdId));
		Intent alertAc = new Intent(context, AlertActivity.class);
		alertAc.setData(rmdUri);
		// NEW_TASK is required because the context may not be an activity.
		alertAc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		if (!TextUtils.isEmpty(action)) {
			alertAc.setAction(action);
		}
		alertAc.putExtra("extra_snooze_action", "jdoe.SNOOZE");
		// launched from the notification
		alertAc.putExtra("LAUNCH_WAY", 1);

		// The reminder id as request code keeps each reminder's PendingIntent separate, and
		// FLAG_UPDATE_CURRENT makes a repeat call for the same id replace the extras of the
		// existing one.
		PendingIntent alertPIntent = PendingIntent.getActivity(context, rmdId,
				alertAc, PendingIntent.FLAG_UPDATE_CURRENT);

		return alertPIntent;
	}

	/**
	 * Method to create notification bar for alerts
	 * 
	 * @param ctx
	 *            - context
	 * @param id
	 *            - reminder id, also used as the notification id
	 * @param title
	 *            - notification title
	 * @param catId
	 *            - reminder category, selects the icon
	 * @param isTrigger
	 *            - plays the default notification sound when true
	 * @param action
	 *            - optional action for the alert intent
	 */
	public static void createNotif(Context ctx, int id, String title,
			int catId, boolean isTrigger, String action) {

		// Nothing is posted without a context or title, or when AppUtils rejects the id.
		if (ctx == null || AppUtils.isEmpty(id)
				|| title == null) {
			return;
		}

		NotificationManager mngr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A null sound keeps non-trigger updates silent.
		Uri ringUri = null;
		if (isTrigger) {
			ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		PendingIntent alertPIntent = getNotifAlertPIntent(ctx, id, action);

		// Lights blink green, 500 ms on and 300 ms off.
		// From Android 8 a notification shows only on a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mngr.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setContentTitle(title)
				.setTicker(title)
				.setContentText(
						ctx.getResources().getString(R.string.alert_notif_content))
				.setAutoCancel(true).setContentIntent(alertPIntent)
				.setSound(ringUri).setLights(Color.GREEN, 500, 300);

		// Categories 1 to 5 have their own icon; any other value falls back to the launcher icon.
		int smallIcon = 0;
		if (catId == AppUtils.CATEGORY_TODO) {
			smallIcon = R.drawable.ic_todo_wish;
		} else if (catId == AppUtils.CATEGORY_BIRTHDAY) {
			smallIcon = R.drawable.ic_bday_wish;
		} else if (catId == AppUtils.CATEGORY_ANNIVERSARY) {
			smallIcon = R.drawable.ic_anniv_wish;
		} else if (catId == AppUtils.CATEGORY_BILLS) {
			smallIcon = R.drawable.ic_bills_wish;
		} else if (catId == AppUtils.CATEGORY_CALL) {
			smallIcon = R.drawable.ic_call_wish;
		} else {
			smallIcon = R.drawable.ic_launcher;
		}
		b.setSmallIcon(smallIcon);
		Bitmap largeIcon = BitmapFactory.decodeResource(
				ctx.getResources(), smallIcon);
		b.setLargeIcon(largeIcon);
		Notification n = b.build();
		// Posting with the reminder id replaces that reminder's earlier notification; cancelNotif
		// must be given the same id.
		mngr.notify(id, n);
	}

	/**
	 * Cancels Notification if it is still viewed in notification tray.
	 * 
	 * @param ctx
	 *            - context
	 * @param id
	 *            - notification id
	 */
	public static void cancelNotif(Context ctx, int id) {
		NotificationManager mngr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mngr.cancel(id);
	}
}
