/*
 * Shows a full-screen alert for one stored reminder, named by the intent's data URI. onCreate
 * reads that row and fills the views. onResume starts a looping tone, vibration and an
 * auto-dismiss timer, but only when LAUNCH_WAY is 0, meaning the alarm raised the alert. Each
 * button stops sound and vibration, cancels the notification and the timer, then calls, texts,
 * snoozes, marks done or dismisses. If the user leaves without acting, onPause posts a
 * notification that reopens this activity with LAUNCH_WAY 1, which stays silent and lets Back
 * close it. Snoozes are alarms to ReminderReceiver that carry the first intended time.
 */
package in.dalvidex.justremind;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import unnamed.ImageLoader;
import unnamed.AlarmStopper;
import unnamed.AutoDismissTask;
import unnamed.SpeechProgressListener;
import unnamed.SpeechCompletedListener;
import unnamed.TtsInitListener;
import unnamed.CallConfirmListener;
import unnamed.CallDismissListener;
import unnamed.SmsConfirmListener;
import unnamed.SmsDismissListener;
import unnamed.SnoozeClickListener;
import unnamed.SnoozeDialog;
import unnamed.SnoozeListener;
import unnamed.NotificationBuilder;

public class RmdrAlertAct extends ActionBarActivity implements SnoozeListener, View.OnClickListener {
	/**
	 * Vibrator patterns start with an off period: wait 200 ms, vibrate 500 ms, pause 300 ms.
	 * onResume repeats from index 0 until the vibrator is cancelled.
	 */
	private static final long[] VIBRATE_PATTERN = {200, 500, 300};

	private LinearLayout numberLayout;
	private RelativeLayout rootLayout;
	private TextView titleView, numberText;
	private TextView notesView, timeText;
	private TextView extraNotesView, daysText;
	private ImageView snoozeIcon, categoryIcon, photoView, headerIcon, callIcon;
	private Button snoozeButton, dismissButton, doneButton, smsButton;
	/**
	 * Filled from the reminder row and intent in onCreate, then copied into the notification
	 * intent so a reopened alert can show the same content.
	 */
	private String action, photoUri, title, notes, number, alertTone;
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;
	/**
	 * launchWay is 0 when the alarm raised the alert (also the default if the extra is absent) and
	 * 1 when reopened from the notification. notificationId is the URI's last path segment and
	 * serves as both notification id and PendingIntent request code.
	 */
	private int category, vibrateMode, launchWay, notificationId, status;
	private long reminderTime;
	/**
	 * actionTaken stops onPause from re-posting the notification after a button was used.
	 * launchingExternal stops onUserLeaveHint from auto-snoozing while the dialer or SMS app comes
	 * forward.
	 */
	private boolean actionTaken = false, launchingExternal = false;
	/**
	 * Created only for alarm launches; the button handlers and onPause null-check it for the
	 * reopened case.
	 */
	private Handler handler;
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;
	private View colorBar;
	private Uri dataUri;
	private TextToSpeech tts;
	/**
	 * Only one of these two holds the speech parameters, chosen by API level in initTts.
	 */
	private HashMap ttsParams = new HashMap();
	private Bundle ttsBundle = new Bundle();
	private Runnable autoDismiss;

	public RmdrAlertAct() {
		// One Runnable instance is kept so removeCallbacks, which matches by identity, can cancel
		// the same task that onResume posted.
		autoDismiss = new AutoDismissTask(this);
	}

	@SuppressLint("NewApi")
	private void scheduleSnooze(long actualTime, long snoozeTime) {
		Intent reminderIntent = new Intent(this, ReminderReceiver.class);

		reminderIntent.setAction("siva.SNOOZE");
		reminderIntent.setData(dataUri);
		// Read back in onCreate when the action is siva.SNOOZE, so a snoozed alert shows the
		// intended date rather than the snooze time.
		reminderIntent.putExtra("snooze_actual_time", actualTime);

		// Same action, data and request code each time, so FLAG_UPDATE_CURRENT reuses one
		// PendingIntent per reminder, and setting an alarm with it replaces an earlier snooze for
		// that reminder.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, notificationId, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// When Commons.isFuture rejects the time, no alarm is set, yet onSnooze still shows its
		// toast and finishes.
		if(Commons.isFuture(snoozeTime)) {
			// On API 19 and later plain set may be delivered late, so setExact keeps the snooze on
			// time.
			if(Build.VERSION.SDK_INT >= 19) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, snoozeTime, alarmIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, snoozeTime, alarmIntent);
			}
		}
	}

    /**
     * Puts the ring stream and the utterance id GREET_OVER into the Bundle on API 21+ or the
     * HashMap below it. It builds the engine on the application context; onCreate attaches the
     * progress listener afterwards.
     */
    private void initTts() {
        if(Commons.supportsApi21()) {
            ttsBundle.putString("streamType", String.valueOf(AudioManager.STREAM_RING));
            ttsBundle.putString("utteranceId", "GREET_OVER");
        } else {
            ttsParams.put("streamType", String.valueOf(AudioManager.STREAM_RING));
            ttsParams.put("utteranceId", "GREET_OVER");
        }
        tts = new TextToSpeech(getApplicationContext(), new TtsInitListener(this));
    }
	
	// Method to call the person.
	private void callNumber() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		// Check whether the device is locked.
		if(keyguardManager.inKeyguardRestrictedInputMode()) {
			// Device is locked.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_confirm, null);

			dialog.setView(layout);

			TextView messageView = (TextView) layout.findViewById(R.id.message);
			messageView.setTypeface(Commons.getRegularTypeface());
			messageView.setText(R.string.sure_to_make_call);

			Button yesButton = (Button) layout.findViewById(R.id.yes);
			yesButton.setTypeface(Commons.getRegularTypeface());

			Button noButton = (Button) layout.findViewById(R.id.no);
			noButton.setTypeface(Commons.getRegularTypeface());

			// Not cancelable, so only Yes or No can close the dialog.
			dialog.setCancelable(false);

			yesButton.setOnClickListener(new CallConfirmListener(this, dialog));
			noButton.setOnClickListener(new CallDismissListener(this, dialog));

			dialog.show();
		} else {
			// Set before startActivity because the dialer coming forward triggers onUserLeaveHint,
			// which would otherwise auto-snooze.
			launchingExternal = true;
			try {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.could_not_find_phone_dialer_toast, Toast.LENGTH_LONG).show();
			}
			// Finishes even when no dialer was found, after the toast.
			finish();
		}
	}

	/**
	 * Same flow as callNumber, but it opens an SMS composer addressed to the number with the notes
	 * as the message body.
	 */
	private void sendSms() {
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

		// Check whether the device is locked.
		if(keyguardManager.inKeyguardRestrictedInputMode()) {
			// Device is locked.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_confirm, null);

			dialog.setView(layout);

			TextView messageView = (TextView)layout.findViewById(R.id.message);
			messageView.setTypeface(Commons.getRegularTypeface());
			messageView.setText(R.string.sure_to_send_sms);

			Button yesButton = (Button)layout.findViewById(R.id.yes);
			yesButton.setTypeface(Commons.getRegularTypeface());

			Button noButton = (Button)layout.findViewById(R.id.no);
			noButton.setTypeface(Commons.getRegularTypeface());

			dialog.setCancelable(false);

			yesButton.setOnClickListener(new SmsConfirmListener(this, dialog));
			noButton.setOnClickListener(new SmsDismissListener(this, dialog));

			dialog.show();
		} else {
			launchingExternal = true;
			Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
			// sms_body pre-fills the composer text with the reminder notes.
			smsIntent.putExtra("sms_body", notes);
			try {
				startActivity(smsIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.could_not_find_sms_app_toast, Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	/**
	 * Runs from onPause when no button was used. It silences the alert and posts a notification
	 * whose tap reopens this activity with the same reminder data. Its id is notificationId, so
	 * the button handlers can cancel it.
	 */
	private void postReminderNotification() {
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}

		vibrator.cancel();
		AlarmStopper.stop();

		Intent notificationIntent = new Intent(this, RmdrAlertAct.class);

		notificationIntent.setData(dataUri);
		// Needed because the notification starts the activity from outside any task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The action is copied as well. For siva.SNOOZE the reopened alert finds no
		// snooze_actual_time extra and falls back to reminder_time, which already holds the
		// intended time.
		notificationIntent.setAction(action);
		// 1 makes the reopened alert silent, without a handler or auto-dismiss, and lets Back
		// work.
		notificationIntent.putExtra("LAUNCH_WAY", 1);
		notificationIntent.putExtra("reminder_title", title);
		notificationIntent.putExtra("reminder_notes", notes);
		notificationIntent.putExtra("category", category);
		notificationIntent.putExtra("reminder_time", reminderTime);
		notificationIntent.putExtra("vibrate", vibrateMode);
		notificationIntent.putExtra("status", status);
		notificationIntent.putExtra("photo", photoUri);
		notificationIntent.putExtra("number", number);

		// Request code notificationId with FLAG_UPDATE_CURRENT keeps one content intent per
		// reminder and refreshes its extras on each post.
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationBuilder builder = new NotificationBuilder(this)
			.setContentTitle(title)
			.setTicker(title)
			.setContentText(getResources().getString(R.string.alert_settings)).setAutoCancel(true)
			.setContentIntent(notificationPendingIntent).setLights(Color.GREEN, 500, 300);

		// Every value other than 2, 3 and 4, including 5, gets the reminder icon here.
		switch(category) {
			case 1:
			default: {
				builder.setSmallIcon(R.drawable.ic_notification_reminder);
				break;
			}

			case 2: {
				builder.setSmallIcon(R.drawable.ic_notification_birthday);
				break;
			}

			case 3: {
				builder.setSmallIcon(R.drawable.ic_notification_anniversary);
				break;
			}

			case 4: {
				builder.setSmallIcon(R.drawable.ic_notification_due);
				break;
			}
		}

		Notification notification = builder.build();

		notificationManager.notify(notificationId, notification);
	}

	// Opens a snooze dialog.
	private void openSnoozeDialog() {
		// Shown with an empty tag; SnoozeDialog is created with no arguments.
		new SnoozeDialog().show(getSupportFragmentManager(), "");
	}

	/**
	 * Must run after setContentView, since it looks up the views. It also caches the three system
	 * services that the other methods use without null checks.
	 */
	private void bindViews() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		colorBar = findViewById(R.id.color_bar);

		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

		numberLayout = (LinearLayout) findViewById(R.id.number_layout);
		numberText = (TextView)findViewById(R.id.number);
		numberText.setTypeface(Commons.getBlackTypeface());

		callIcon = (ImageView) findViewById(R.id.call);
		callIcon.setOnClickListener(this);

		daysText = (TextView) findViewById(R.id.days_text);
		daysText.setTypeface(Commons.getRegularTypeface());

		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setTypeface(Commons.getBlackTypeface());
		// A marquee scrolls only when the TextView is selected and single-line, so a long title
		// scrolls instead of being cut off.
		titleView.setSelected(true);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setSingleLine(true);

		notesView = (TextView) findViewById(R.id.notes_view);
		notesView.setTypeface(Commons.getRegularTypeface());
		notesView.setSelected(true);
		notesView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		notesView.setSingleLine(true);

		extraNotesView = (TextView) findViewById(R.id.extra_notes);
		extraNotesView.setTypeface(Commons.getBlackTypeface());

		timeText = (TextView) findViewById(R.id.time_text);
		timeText.setTypeface(Commons.getBlackTypeface());

		headerIcon = (ImageView) findViewById(R.id.header_icon);

		categoryIcon = (ImageView)findViewById(R.id.icon);
		photoView = (ImageView)findViewById(R.id.photo);

		snoozeIcon = (ImageView)findViewById(R.id.snooze_icon);
		snoozeIcon.setOnClickListener(new SnoozeClickListener(this));

		dismissButton = (Button)findViewById(R.id.dismiss);
		dismissButton.setTypeface(Commons.getRegularTypeface());
		// Clearing the transformation method shows the label text as written instead of the
		// theme's all-caps form.
		dismissButton.setTransformationMethod(null);
		dismissButton.setOnClickListener(this);

		snoozeButton = (Button)findViewById(R.id.snooze);
		snoozeButton.setTypeface(Commons.getRegularTypeface());
		snoozeButton.setTransformationMethod(null);
		snoozeButton.setOnClickListener(this);

		doneButton = (Button)findViewById(R.id.done);
		doneButton.setTypeface(Commons.getRegularTypeface());
		doneButton.setTransformationMethod(null);
		doneButton.setOnClickListener(this);

		smsButton = (Button)findViewById(R.id.sms);
		smsButton.setTypeface(Commons.getRegularTypeface());
		smsButton.setTransformationMethod(null);
		smsButton.setOnClickListener(this);
	}

	@Override
	public void onSnooze(long snoozeTime) {
		// Show toast
		Toast snoozeToast = Toast.makeText(this, getResources().getString(R.string.snoozed_for) + " " + Commons.formatTime(snoozeTime), Toast.LENGTH_SHORT);
		snoozeToast.show();

		// reminderTime already holds the first intended time for an alert that was itself a
		// snooze, so repeated snoozes keep the original date.
		scheduleSnooze(reminderTime, snoozeTime);

		finish();
	}

	@Override
	public void onBackPressed() {
		// An alarm-raised alert (0) ignores Back so it can't be closed without a choice; any value
		// other than 1 is ignored too.
		switch(launchWay) {
			case 0: {
				break;
			}

			case 1: {
				super.onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Each case cancels the notification and sets actionTaken before anything that can finish
		// the activity, so the onPause that follows won't re-post it. Each then stops tone,
		// vibration, AlarmStopper and the auto-dismiss task.
		switch(view.getId()) {
			case R.id.call: {
				notificationManager.cancel(notificationId);
				actionTaken = true;

				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				vibrator.cancel();
				AlarmStopper.stop();

				if(handler != null) {
					handler.removeCallbacks(autoDismiss);
				}

				// Clears any pending snooze alarm for this reminder so it won't ring again after
				// the call.
				Commons.cancelSnooze(notificationId);

				// User calls the person.
				callNumber();
				break;
			}

			case R.id.snooze: {
				notificationManager.cancel(notificationId);
				// Set before the dialog opens, so leaving while it is shown does not post a
				// notification.
				actionTaken = true;

				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				vibrator.cancel();
				AlarmStopper.stop();

				if(handler != null) {
					handler.removeCallbacks(autoDismiss);
				}

				// The old snooze is cleared first; choosing a time in the dialog schedules a new
				// one through onSnooze.
				Commons.cancelSnooze(notificationId);

				openSnoozeDialog();
				break;
			}

			case R.id.done: {
				notificationManager.cancel(notificationId);
				actionTaken = true;

				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				vibrator.cancel();
				AlarmStopper.stop();

				if(handler != null) {
					handler.removeCallbacks(autoDismiss);
				}

				// Done calls scheduleReminder with the status extra (-1 if absent) instead of
				// cancelSnooze.
				Commons.scheduleReminder(notificationId, status);

				// Close the alert.
				finish();
				break;
			}

			case R.id.sms: {
				notificationManager.cancel(notificationId);
				actionTaken = true;

				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				vibrator.cancel();
				AlarmStopper.stop();

				if(handler != null) {
					handler.removeCallbacks(autoDismiss);
				}

				Commons.cancelSnooze(notificationId);

				sendSms();
				break;
			}

			case R.id.dismiss: {
				notificationManager.cancel(notificationId);
				actionTaken = true;

				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				vibrator.cancel();
				AlarmStopper.stop();

				if(handler != null) {
					handler.removeCallbacks(autoDismiss);
				}

				// Dismiss only stops this alert and its pending snooze; the reminder row is not
				// touched here.
				Commons.cancelSnooze(notificationId);

				// Close the alert.
				finish();
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show activity over the lock screen, dismiss the keyguard, turn the screen on and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_reminder_alert);
		// Runs before the null-URI check, so views and services are bound even when the activity
		// finishes at once.
		bindViews();

        initTts();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Only exists from Honeycomb on; it keeps a touch outside a dialog-style window from
			// closing the alert.
			setFinishOnTouchOutside(false);
		}

		Intent reminderIntent = getIntent();

		dataUri = reminderIntent.getData();

		// Without a data URI there is no row to read, so the alert closes before querying.
		if(dataUri == null) {
			finish();
			return;
		}

		Cursor cursor = getContentResolver().query(dataUri, new String[] {
			"_id",
			"alert_tone",
			"photo",
			"number",
			"reminder_title",
			"reminder_notes",
			"category",
			"vibrate",
		}, null, null, null);

		// The URI must end in a numeric id; a non-numeric segment makes parseInt throw
		// NumberFormatException.
		notificationId = Integer.parseInt(dataUri.getLastPathSegment());

		action = reminderIntent.getAction();
		// Defaults when extras are absent: launch way 0 (ringing), time 0, status -1.
		launchWay = reminderIntent.getIntExtra("LAUNCH_WAY", 0);
		reminderTime = reminderIntent.getLongExtra("reminder_time", 0l);
		status = reminderIntent.getIntExtra("status", -1);

		// No row for the URI: there is nothing to show or ring for.
		if(cursor == null || !cursor.moveToFirst()) {
			if(cursor != null) {
				cursor.close();
			}
			finish();
			return;
		}

		// Columns are found by name, so the projection order above doesn't matter.
		alertTone = cursor.getString(cursor.getColumnIndex("alert_tone"));
		photoUri = cursor.getString(cursor.getColumnIndex("photo"));
		number = cursor.getString(cursor.getColumnIndex("number"));
		title = cursor.getString(cursor.getColumnIndex("reminder_title"));
		notes = cursor.getString(cursor.getColumnIndex("reminder_notes"));
		category = cursor.getInt(cursor.getColumnIndex("category"));
		vibrateMode = cursor.getInt(cursor.getColumnIndex("vibrate"));
		cursor.close();

		// If is a call reminder.
		if(number != null && !"".equals(number.trim())) {
			numberLayout.setVisibility(View.VISIBLE);
			numberText.setText(number);
		} else {
			numberLayout.setVisibility(View.GONE);
		}

		// With no action the days line is hidden and reminderTime stays as passed in the intent.
		if(action == null) {
			daysText.setVisibility(View.GONE);
		} else {
			if(action.equals("siva.SNOOZE")) {
				// Retrieve intended time of reminder in the case of snoozed reminders.
				reminderTime = reminderIntent.getLongExtra("snooze_actual_time", reminderTime);
			}
			
			Calendar reminderTimeObj = Calendar.getInstance();
			reminderTimeObj.setTimeInMillis(reminderTime);

			Calendar currentTimeObj = Calendar.getInstance();

			int reminderDayOfYear = reminderTimeObj.get(Calendar.DAY_OF_YEAR);
			int currentDayOfYear = currentTimeObj.get(Calendar.DAY_OF_YEAR);
			// The days of the year are compared. For example, a reminder on day 120 seen on day 117
			// gives 3 and shows "3 days left". Each year in between adds its days, so 2 January seen
			// on 31 December gives 2.
			int daysDifference = reminderDayOfYear - currentDayOfYear;
			// Only one loop runs. It adds whole years while the reminder lies in a later year, or
			// subtracts them while it lies in an earlier one.
			for(; currentTimeObj.get(Calendar.YEAR) < reminderTimeObj.get(Calendar.YEAR); currentTimeObj.add(Calendar.YEAR, 1))
				daysDifference += currentTimeObj.getActualMaximum(Calendar.DAY_OF_YEAR);
			// Example: a reminder on 31 December (day 365) seen on 2 January of the next, non-leap
			// year gives 365 - 2 = 363, minus 365 = -2, shown as 2 days overdue for category 4.
			for(; reminderTimeObj.get(Calendar.YEAR) < currentTimeObj.get(Calendar.YEAR); reminderTimeObj.add(Calendar.YEAR, 1))
				daysDifference -= reminderTimeObj.getActualMaximum(Calendar.DAY_OF_YEAR);

			daysText.setVisibility(View.VISIBLE);

			if(daysDifference > 0) {
				// getQuantityString picks the singular or plural word for the count, e.g. "1 day
				// left" versus "3 days left".
				String daysLeftStr = daysDifference + " " + getResources().getQuantityString(R.plurals.days, daysDifference, daysDifference) + " " + getResources().getString(R.string.left);
				daysText.setText(daysLeftStr);
			} else if(daysDifference < 0) {
				// Negative counts are shown only for category 4. Categories 2 and 3 hide the line,
				// and other categories leave it visible with no text set here.
				if(category == 4) {
					String daysOverStr = (daysDifference * -1) + " " + getResources().getQuantityString(R.plurals.days, (daysDifference * -1), (daysDifference * -1)) + " " + getResources().getString(R.string.overdue);
					daysText.setText(daysOverStr);
				} else if(category == 2 || category == 3) {
					daysText.setVisibility(View.GONE);
				}
			} else if(daysDifference == 0) {
				daysText.setVisibility(View.GONE);
			}
		}

		titleView.setText(title);

		// Empty notes hide the notes line. Category 4 shows its notes in the extra view, prefixed
		// by the currency code and two spaces.
		if(notes.equals("")) {
			notesView.setVisibility(View.GONE);
		} else {
			if(category == 4) {
				extraNotesView.setVisibility(View.VISIBLE);
				extraNotesView.setText(Commons.getCurrencyCode() + "  " + notes);
			} else {
				notesView.setVisibility(View.VISIBLE);
				notesView.setText(notes);
			}
		}

		timeText.setText(Commons.formatDate(reminderTime, true) + "  |  " + Commons.formatTime(reminderTime));

		// The layout's bottom padding is applied to all four sides after each background change,
		// because setBackgroundResource can replace padding with the drawable's own.
		int useToActionBar = rootLayout.getPaddingBottom();

		int iconId = 0;

		// The category picks the bar colour, background and icons. Categories 2 and 3 also show
		// the SMS button, and 4 shows Done. Any other value leaves iconId at 0.
		switch(category) {
			case 1: {
				int greenColor = getResources().getColor(R.color.green);
				colorBar.setBackgroundColor(greenColor);
				rootLayout.setBackgroundResource(R.drawable.bg_reminder);
				rootLayout.setPadding(useToActionBar, useToActionBar, useToActionBar, useToActionBar);
				iconId = R.drawable.reminder_category_icon;
				headerIcon.setImageResource(R.drawable.ic_notification_reminder);
				break;
			}

			case 2: {
				int greenColor = getResources().getColor(R.color.magenta);
				colorBar.setBackgroundColor(greenColor);
				rootLayout.setBackgroundResource(R.drawable.bg_birthday);
				rootLayout.setPadding(useToActionBar, useToActionBar, useToActionBar, useToActionBar);
				iconId = R.drawable.entry_category_icon;
				headerIcon.setImageResource(R.drawable.ic_notification_birthday);
				smsButton.setVisibility(View.VISIBLE);
				break;
			}

			case 3: {
				int greenColor = getResources().getColor(R.color.orange);
				colorBar.setBackgroundColor(greenColor);
				rootLayout.setBackgroundResource(R.drawable.bg_anniversary);
				rootLayout.setPadding(useToActionBar, useToActionBar, useToActionBar, useToActionBar);
				smsButton.setVisibility(View.VISIBLE);
				iconId = R.drawable.anniversary_category_icon;
				headerIcon.setImageResource(R.drawable.ic_notification_anniversary);
				break;
			}

			case 4: {
				int greenColor = getResources().getColor(R.color.yellow);
				colorBar.setBackgroundColor(greenColor);
				rootLayout.setBackgroundResource(R.drawable.bg_entry);
				rootLayout.setPadding(useToActionBar, useToActionBar, useToActionBar, useToActionBar);
				iconId = R.drawable.due_category_icon;
				headerIcon.setImageResource(R.drawable.ic_notification_due);
				doneButton.setVisibility(View.VISIBLE);
				break;
			}

			case 5: {
				int greenColor = getResources().getColor(R.color.blue);
				colorBar.setBackgroundColor(greenColor);
				rootLayout.setBackgroundResource(R.drawable.bg_task);
				rootLayout.setPadding(useToActionBar, useToActionBar, useToActionBar, useToActionBar);
				iconId = R.drawable.task_category_icon;
				headerIcon.setImageResource(R.drawable.ic_notification_task);
				break;
			}
		}

		// If photo is null.
		if(photoUri == null) {
			photoView.setVisibility(View.GONE);
			categoryIcon.setVisibility(View.VISIBLE);
			categoryIcon.setImageResource(iconId);
		} else {
			photoView.setVisibility(View.VISIBLE);
			categoryIcon.setVisibility(View.GONE);
			final int size = getResources().getDimensionPixelSize(R.dimen.photo_size);
			ImageLoader.with(this).load(photoUri).placeholder(R.drawable.ic_dummy_photo).resize(size, size).centerCrop().into(photoView);
		}

        // If the alert was raised by the alarm itself (not reopened from the notification), then set handler.
        if(launchWay == 0) {
            // onResume posts the auto-dismiss task only for launch way 0, the same case in which
            // this handler exists.
            handler = new Handler();
        }

        // Do when the voice ends.
        if(Commons.supportsApi21()) {
            tts.setOnUtteranceProgressListener(new SpeechProgressListener(this));
        } else {
            tts.setOnUtteranceCompletedListener(new SpeechCompletedListener(this));
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys silence the tone, speech and vibration and consume the key so the volume
		// doesn't change. The alert stays open, actionTaken stays false, and AlarmStopper and
		// auto-dismiss keep running.
		boolean handled = false;

		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if(mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				if(tts != null) {
					tts.stop();
					// After shutdown the engine can't speak again in this activity instance.
					tts.shutdown();
				}

				vibrator.cancel();
				handled = true;
				break;
			}

			default: {
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// Speech is stopped and released first, on every pause, whether or not a button was used.
		if(tts != null) {
			tts.stop();
			tts.shutdown();
		}

		super.onPause();

		// Check whether user has made some action on the alert (call/snooze/dismiss/done/sms).
		if(!actionTaken) {
			// User has not made any action on the alert.
			postReminderNotification();
		}

		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// onResume makes a new player for the next alert.
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Run even after an action; calling cancel and AlarmStopper.stop a second time just
		// repeats the stop.
		vibrator.cancel();
		AlarmStopper.stop();

		if(handler != null) {
			handler.removeCallbacks(autoDismiss);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only an alarm-raised alert rings. It shows the active icon, schedules auto-dismiss after
		// Commons.getSnoozeInterval() and builds a fresh player, since onPause released the last
		// one.
		if(launchWay == 0) {
			snoozeIcon.setImageResource(R.drawable.ic_active_alarm);
			handler.postDelayed(autoDismiss, Commons.getSnoozeInterval());
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

			mediaPlayer = new MediaPlayer();

			try {
                // Tone choice: null uses the app's default tone, "" uses an empty URI for silence,
                // "Talking Alarm" sets no source here, and any other value is parsed as a tone
                // URI.
                if(alertTone == null) {
                    // Default tone.
                    mediaPlayer.setDataSource(getApplicationContext(), Commons.getAlertTone());
                } else {
                    if("".equals(alertTone)) {
                        // Silent tone.
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(""));
                    } else if(!"Talking Alarm".equals(alertTone)) {
                        // Specific tone.
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(alertTone));
                    }
                }

                // If ringer volume is not silent.
                if(audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                }
			} catch(IllegalStateException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
				// A tone that cannot be read gives way to the default tone; "" stays silent.
				if(!"".equals(alertTone)) {
					try {
						// reset returns the player to its idle state so a new data source can be
						// set after the failed one.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(getApplicationContext(), Commons.getAlertTone());
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
						mediaPlayer.setLooping(true);
						mediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			mediaPlayer.start();

			// Vibrate if enabled for the reminder or the ringer is in vibrate mode.
			int ringerMode = audioManager.getRingerMode();

			// Vibrates when the reminder asks for it (1) or the ringer is in vibrate mode; repeat
			// index 0 loops the pattern until cancel.
			if(vibrateMode == 1 || AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
				vibrator.vibrate(VIBRATE_PATTERN, 0);
			}
		} else {
			// A reopened alert shows the inactive icon and plays nothing.
			snoozeIcon.setImageResource(R.drawable.ic_deactive_alarm);
		}
	}

	/* Method to auto-snooze when the user leaves the alert (e.g. presses the home button).
	 * For this activity to be snoozed, the following conditions must be fulfilled:
	 *     1. No call or SMS is being launched from the alert.
	 *     2. Launch way must be 0. (i.e. raised by the alarm, not reopened from the notification)
	 * */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		if(!launchingExternal && launchWay == 0) {
			// Minutes come from settings; zero or less turns auto-snooze off.
			int snoozeMinutes = Commons.getAutoSnoozeMinutes();

			// If it has to snooze now.
			if(snoozeMinutes > 0) {
				// Absolute time.
				Calendar snoozeTimeObj = Calendar.getInstance();

                // Reset second and millisecond components to 0.
                snoozeTimeObj.set(Calendar.SECOND, 0);
                snoozeTimeObj.set(Calendar.MILLISECOND, 0);

                // Seconds are cleared first, so leaving at 10:42:37.250 with 5 minutes gives a
                // snooze at 10:47:00.000.
                long snoozeTime = snoozeTimeObj.getTimeInMillis() + snoozeMinutes * 60 * 1000;

                // Show toast.
                Toast toast = Toast.makeText(this, getResources().getString(R.string.snoozed_for) + " " + Commons.formatTime(snoozeTime), Toast.LENGTH_SHORT);
                toast.show();

                // The activity is not finished or marked as acted on, so the onPause that follows
                // still posts the notification.
                scheduleSnooze(reminderTime, snoozeTime);
            }
		}
	}
}
