package in.dalvidex.justremind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import in.dalvidex.justremind.utils.NotifUtils;
import in.dalvidex.justremind.utils.PrefUtils;

/**
 * Receives the reminders' alarms (data: the reminder's row URI, action: none, advance, overdue or
 * snooze) and shows the alert: the alert screen when wake screen is on, else a notification that
 * opens it. Hands BOOT_COMPLETED on to BootService, which sets the alarms again.
 */
public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, BootService.class).setAction(intent.getAction()));
			return;
		}
		Uri uri = intent.getData();
		if (uri == null)
			return;
		Cursor c = context.getContentResolver().query(uri, new String[]{"reminder_title", "category"}, null, null, null);
		if (c == null)
			return;
		if (c.moveToFirst()) {
			if (PrefUtils.isWakeScreenEnabled(context)) {
				Intent alert = new Intent(context, AlertActivity.class);
				alert.setData(uri);
				alert.setAction(intent.getAction());
				alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(alert);
			} else {
				NotifUtils.createNotif(context, Integer.parseInt(uri.getLastPathSegment()), c.getString(0), c.getInt(1),
						true, intent.getAction());
			}
		}
		c.close();
	}
}
