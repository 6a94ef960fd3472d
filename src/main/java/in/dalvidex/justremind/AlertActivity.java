/*
 * Shows a full-screen alert for one reminder, over the lock screen, and plays its tone, speaks its
 * title or vibrates until the user acts or a timer runs out. The intent's data URI names the
 * reminder: readIntent takes the id, action and launch mode, loadReminder fills the remaining
 * fields from the content provider, and populateViews and onResume read those fields. The buttons,
 * the timeout runnable and onPause share the dismissed and actionPerformed flags. onPause reposts
 * the notification unless an action was taken, and it auto-snoozes, completes or deletes the
 * reminder unless the alert was already handled.
 */
package in.dalvidex.justremind;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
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
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.dalvidex.justremind.provider.ReminderProvider;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import in.dalvidex.justremind.utils.AlarmUtils;
import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.utils.NotifUtils;
import in.dalvidex.justremind.utils.PrefUtils;
import in.dalvidex.justremind.utils.WakeLockUtils;
import in.dalvidex.justremind.views.BaseDialog;
import in.dalvidex.justremind.views.GenericDialog;
import in.dalvidex.justremind.views.SnoozePickerDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import unnamed.AlertUtteranceCompletedListener;
import unnamed.AlertUtteranceProgressListener;
import unnamed.BlurTransformation;

public class AlertActivity extends AppCompatActivity {

    /**
     * Passed to vibrate with repeat index 0: wait 200 ms, vibrate 500 ms, pause 300 ms, then loop
     * from the start until silenceAlert cancels it.
     */
    public static final long[] VIBRATION_PATTERN = {200, 500, 300};
    public Uri reminderUri;
    /**
     * readIntent sets reminderId, action and launchWay; loadReminder sets the rest, and extraId is
     * copied from reminderId.
     */
    public int reminderId, category, status, vibrate, repeat, extraId, launchWay;
    public long reminderTime, endTime;
    public String title, notes, photo, alertTone, phoneNumber, action;
    /**
     * dismissed stops onPause from auto-snoozing, completing or deleting the reminder a second
     * time; actionPerformed makes onPause cancel the notification instead of reposting it.
     */
    public boolean dismissed, actionPerformed;
    /**
     * Speech options in two forms: the Bundle is used by the API 21+ speak overload and the map by
     * the older one.
     */
    public Bundle ttsParams = new Bundle();
    public HashMap<String, String> ttsMap = new HashMap<>();
    public Handler handler;
    public Vibrator vibrator;
    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * Ring volume read at each onResume, before any change, so silenceAlert and the completion
     * listener can restore it when the app's own alert volume was applied.
     */
    public int originalVolume;
    public TextToSpeech tts;

    //<editor-fold desc="BindViews">
    @BindView(R.id.tvAdvDueInfo)
    public AppCompatTextView mTvAdvDueInfo;
    @BindView(R.id.tvTitleRmdAlert)
    public AppCompatTextView mTvTitle;
    @BindView(R.id.tvTimeRmdAlert)
    public AppCompatTextView mTvTime;
    @BindView(R.id.imgCategRmd)
    public AppCompatImageView mIvCategory;
    @BindView(R.id.ivRmdPhotoAlert)
    public AppCompatImageView mIvRmdPhoto;
    @BindView(R.id.tvPhoneNumberRmd)
    public AppCompatTextView mTvPhoneNumber;
    @BindView(R.id.tvNotesRmd)
    public AppCompatTextView mTvNotes;
    @BindView(R.id.tvAmountRmd)
    public AppCompatTextView mTvAmount;
    @BindView(R.id.ivSiletRmdList)
    public AppCompatImageView mIvSilence;
    @BindView(R.id.btPaidRmdAlert)
    public AppCompatButton mBtPaid;
    @BindView(R.id.btSnoozeRmdAlert)
    public AppCompatButton mBtSnooze;
    @BindView(R.id.btSmsRmdAlert)
    public AppCompatButton mBtSms;
    @BindView(R.id.btEditRmdAlert)
    public AppCompatButton mBtEdit;
    @BindView(R.id.ivBlurRmdAlert)
    public AppCompatImageView mIvBlur;
    //</editor-fold>

    public Runnable stopRunnable = new Runnable() {
        // Runs after the buzz duration if nothing stopped the alert first. It posts the
        // notification and tries the auto-snooze, completing the reminder if that fails. It then
        // sets dismissed so the onPause that follows finish() does not snooze or complete the
        // reminder again.
        public void run() {
            WakeLockUtils.release();
            NotifUtils.createNotif(AlertActivity.this, reminderId, title, category, false, action);
            if (!trySnooze()) {
                AppUtils.completeReminder(AlertActivity.this, reminderId, false);
            }
            stopAlert();
            dismissed = true;
            finish();
        }
    };

    /**
     * dismissReminder stops the alert and settles the reminder; onPause then finds both flags set
     * and only cancels the notification.
     */
    @OnClick(R.id.btDismissRmdAlert)
    public void onDismissClick() {
        dismissReminder();
        finish();
    }

    @OnClick(R.id.btSilentRmdAlert)
    public void onSilenceClick() {
        silenceAlert();
    }

    @OnClick(R.id.btPhoneRmdAlert)
    public void onPhoneClick() {
        performAction(R.id.btPhoneRmdAlert);
    }

    @OnClick(R.id.btEditRmdAlert)
    public void onEditClick() {
        performAction(R.id.btEditRmdAlert);
    }

    /**
     * The alert stops before the picker opens, and both flags are set so that a pause while the
     * picker is up neither reposts the notification nor auto-snoozes.
     */
    @OnClick(R.id.btSnoozeRmdAlert)
    public void onSnoozeClick() {
        stopAlert();
        dismissed = true;
        actionPerformed = true;
        SnoozePickerDialog snoozeDialog = new SnoozePickerDialog();
        snoozeDialog.setOnOkClickListener(snoozeListener);
        snoozeDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Schedules a snooze alarm at the time picked in the dialog, removes this reminder's
     * notification and closes the alert.
     */
    public SnoozePickerDialog.OnSnoozeListener snoozeListener = new SnoozePickerDialog.OnSnoozeListener() {
        @Override
        public void onSnooze(long snoozedTime) {
            AlarmUtils.setSnzAlarm(AlertActivity.this, reminderId, action, snoozedTime, true);
            NotifUtils.cancelNotif(AlertActivity.this, reminderId);
            finish();
        }
    };

    @OnClick(R.id.btSmsRmdAlert)
    public void onSmsClick() {
        performAction(R.id.btSmsRmdAlert);
    }

    /**
     * Shown only for bills; it marks the reminder complete with the flag true rather than the
     * false used elsewhere.
     */
    @OnClick(R.id.btPaidRmdAlert)
    public void onPaidClick() {
        stopAlert();
        dismissed = true;
        actionPerformed = true;
        AppUtils.completeReminder(this, reminderId, true);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mask and value are the same, so all four bits are set: the window shows over the lock
        // screen, dismisses a keyguard that needs no credentials, turns the screen on and keeps it
        // on while the alert is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alert);
        ButterKnife.bind(this);
        BaseApplication.styleView(findViewById(android.R.id.content));

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // On API 21+ the status bar is painted black; on KitKat the translucent-status flag is
        // cleared so the bar is not drawn over the content.
        if (AppUtils.hasL_21()) {
            getWindow().setStatusBarColor(Color.BLACK);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags &= ~bits;
            window.setAttributes(winParams);
        }
        // readIntent must succeed first because cancelNotif and every later step use reminderId
        // and action. Calling finish() inside onCreate skips onResume and onPause, so no sound
        // starts and no notification is reposted.
        if (!readIntent()) {
            finish();
            return;
        }
        NotifUtils.cancelNotif(this, reminderId);
        // An intent with this action completes the reminder and closes without loading or showing
        // it.
        if ("remindapp.DISMISS".equals(action)) {
            AppUtils.completeReminder(AlertActivity.this, reminderId, false);
            finish();
            return;
        }
        if (!loadReminder()) {
            finish();
            return;
        }
        populateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved on every resume, before any volume change, as the value to restore.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        // LAUNCH_WAY defaults to 0 when the extra is missing, and 0 means a real alert with wake
        // lock, timeout, sound and vibration. Any other value only displays the details.
        if (launchWay == 0) {
            WakeLockUtils.acquire(this);
            handler = new Handler();
            // postDelayed takes milliseconds, so the buzz duration preference is read as
            // milliseconds here.
            handler.postDelayed(stopRunnable, PrefUtils.getAlarmBuzzDuration(this));

            boolean useRingtoneVolume = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefUseRingtoneVolume", true);
            int alertVolume = PreferenceManager.getDefaultSharedPreferences(this).getInt("prefAlertVolume", 0);

            // An empty tone string means no sound. When the ringtone volume is used, a muted ring
            // stream also means no sound. With useRingtoneVolume false and alertVolume 0, this
            // test passes but the next one fails, so only vibration can run.
            if (!"".equals(alertTone) && (!useRingtoneVolume || audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0)) {
                if ((useRingtoneVolume || alertVolume != 0)) {
                    // The talking alarm speaks the title instead of playing a file. Both parameter
                    // forms route speech to the ring stream and tag the utterance "GREET_OVER",
                    // the same id passed to speak.
                    if (AppUtils.TALKING_ALARM.equals(alertTone)) {
                        if (AppUtils.hasL_21()) {
                            ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
                            ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "GREET_OVER");
                        } else {
                            ttsMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
                            ttsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "GREET_OVER");
                        }
                        // Speaking waits for initListener, which runs once the engine has
                        // initialised and reads tts, title and the parameters set above.
                        tts = new TextToSpeech(getApplicationContext(), initListener);

                        if (AppUtils.hasL_21()) {
                            // The progress listener needs API 21; older versions get the
                            // completion listener.
                            tts.setOnUtteranceProgressListener(new AlertUtteranceProgressListener(this));
                        } else {
                            tts.setOnUtteranceCompletedListener(new AlertUtteranceCompletedListener(this));
                        }
                        // The silence icon is shown only where a sound was started; silenceAlert
                        // hides it again.
                        mIvSilence.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer = new MediaPlayer();

                        Uri alert;
                        // "NULL" is what loadReminder stores for a missing tone, and here it
                        // selects the default tone from the preferences.
                        if (alertTone != null && !alertTone.equals("NULL")) {
                            alert = Uri.parse(alertTone);
                        } else {
                            alert = PrefUtils.getAlertToneUri(this);
                        }

                        try {
                            mediaPlayer.setDataSource(getApplicationContext(), alert);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

                            // With the app's own volume, the ring stream is set to prefAlertVolume
                            // before playback; flags 0 show no volume UI.
                            if (!useRingtoneVolume)
                                audioManager.setStreamVolume(AudioManager.STREAM_RING, alertVolume, 0);

                            boolean isLooping = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefAlertToneLooping", true);
                            mediaPlayer.setLooping(isLooping);

                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            // MediaPlayer reports completion only when playback ends, so with
                            // looping on this listener does not fire and silenceAlert restores the
                            // volume instead.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (!useRingtoneVolume)
                                        audioManager.setStreamVolume(AudioManager.STREAM_RING, originalVolume, 0);
                                }
                            });
                            mIvSilence.setVisibility(View.VISIBLE);
                        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                            // A tone that cannot be played, such as a deleted file, gives way to the
                            // default tone.
                            try {
                                // reset returns the failed player to the idle state, which
                                // setDataSource requires before the default tone can be tried.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(getApplicationContext(), PrefUtils.getAlertToneUri(this));
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                                mediaPlayer.setLooping(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefAlertToneLooping", true));
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                mIvSilence.setVisibility(View.VISIBLE);
                            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ignored) {
                                // Nor the default tone: the alert only shows and vibrates.
                            }
                        }
                    }
                }
            }

            // Vibration runs when the reminder's vibrate column is 1, or when the ringtone volume
            // is used and the phone is in vibrate mode. Repeat index 0 keeps it going until it is
            // cancelled.
            if (vibrate == 1 || (useRingtoneVolume && AudioManager.RINGER_MODE_VIBRATE == audioManager.getRingerMode())) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(VIBRATION_PATTERN, 0);
                }
            }
        } else {
            // A details-only launch counts as already handled, so onPause will not snooze or
            // complete the reminder.
            dismissed = true;
            mIvSilence.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the device locale if the engine supports it, and otherwise falls back to US English. An
     * exception from either check is treated as unsupported. It then speaks the title, or a fixed
     * phrase if the title is empty. QUEUE_FLUSH drops anything already queued. An ERROR status
     * skips speech entirely.
     */
    public TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if(status != TextToSpeech.ERROR) {
                boolean languageIsSet = false;
                StringBuilder speak;
                int language;

                try {
                    language = tts.isLanguageAvailable(Locale.getDefault());
                } catch (Exception e) {
                    language = TextToSpeech.LANG_NOT_SUPPORTED;
                }

                if (language != TextToSpeech.LANG_MISSING_DATA
                        && language != TextToSpeech.LANG_NOT_SUPPORTED) {
                    try {
                        tts.setLanguage(Locale.getDefault());
                        languageIsSet = true;
                    } catch (Exception e) {
                        languageIsSet = false;
                    }
                }

                if (!languageIsSet) {
                    try {
                        tts.setLanguage(Locale.US);
                    } catch (Exception e) {
                    }
                }

                if (!TextUtils.isEmpty(title)) {
                    speak = new StringBuilder(title);
                } else {
                    speak = new StringBuilder("Just Reminder");
                }

                if (AppUtils.hasL_21()) {
                    tts.speak(speak, TextToSpeech.QUEUE_FLUSH, ttsParams, "GREET_OVER");
                } else {
                    tts.speak(speak.toString(), TextToSpeech.QUEUE_FLUSH, ttsMap);
                }
            }
        }
    };

    /**
     * Back is ignored, so the alert closes only through its buttons, the timeout or leaving the
     * screen, such as with Home.
     */
    @Override
    public void onBackPressed() {
        // Do nothing...
    }

    /**
     * Runs each time the activity leaves the foreground, including after every finish(). Sound,
     * vibration, the timer and the wake lock stop here. A reminder left without an action is
     * reposted as a notification.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopAlert();

        WakeLockUtils.release();

        if (actionPerformed)
            NotifUtils.cancelNotif(this, reminderId);
        else {
            NotifUtils.createNotif(this, reminderId, title, category, false, action);
        }

        // Only unhandled alerts reach this point: the auto-snooze is tried first; if it fails,
        // repeat value -9997 deletes the reminder and any other value completes it.
        if (!dismissed && !trySnooze()) {
            if (repeat == -9997)
                AppUtils.deleteReminder(this, reminderId);
            else
                AppUtils.completeReminder(this, reminderId, false);
        }
    }

    /**
     * Stops sound, speech and vibration but leaves the timeout and wake lock in place; the volume
     * keys and the silence button use it on its own. The player is released and nulled, so a
     * second call skips it.
     */
    public final void silenceAlert() {
        if (vibrator != null)
            vibrator.cancel();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        // onResume makes a new player for every alert.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        boolean useRingtoneVolume = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefUseRingtoneVolume", true);

        // The volume is restored only where onResume may have changed it, that is when the app's
        // own volume is used.
        if (!useRingtoneVolume && audioManager != null) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, originalVolume, 0);
            } catch (Exception e) {
            }
        }

        mIvSilence.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds wake lock release and removal of the pending timeout to silenceAlert, so stopRunnable
     * cannot fire after the alert was handled another way.
     */
    public final void stopAlert() {
        // Release the wake lock
        WakeLockUtils.release();

        // Stop ringtone, vibration and TTS
        silenceAlert();

        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
        }
    }

    /**
     * Seconds and milliseconds are cleared before the interval is added. With an interval of 5 and
     * a current time of 10:32:47.123, the alarm goes to 10:32:00.000 plus 300000 ms, which is
     * 10:37:00. The method returns false when the interval is 0 or less, or when setSnzAlarm
     * reports failure.
     */
    public final boolean trySnooze() {
        int minutes = PrefUtils.getAutoSnoozeInterval(this);

        if (minutes > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long currTime = calendar.getTimeInMillis();
            currTime += minutes * 60 * 1000;

            if (AlarmUtils.setSnzAlarm(this, reminderId, action, currTime, false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The three volume keys silence the alert and are consumed, so the volume does not change;
        // other keys take the default path.
        switch (keyCode) {
            case (KeyEvent.KEYCODE_VOLUME_UP):
                //fall through
            case (KeyEvent.KEYCODE_VOLUME_DOWN):
                //fall through
            case (KeyEvent.KEYCODE_VOLUME_MUTE):
                silenceAlert();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The system pauses the activity before delivering a new intent, so onPause has already
     * settled the earlier reminder, and the onResume that follows starts the alert for this one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // readIntent reads getIntent(), so the new intent must replace the old one first.
        setIntent(intent);
        // The earlier alert's flags go; the new reminder is handled afresh.
        dismissed = false;
        actionPerformed = false;
        if (!readIntent()) {
            finish();
            return;
        }
        if (!loadReminder()) {
            finish();
            return;
        }
        populateViews();
    }

    /**
     * The id is the numeric last path segment of the data URI, so a URI ending in /42 gives 42. A
     * missing intent or URI, or a non-numeric segment, returns false.
     */
    public final boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        reminderUri = intent.getData();
        if (reminderUri == null) {
            return false;
        }
        try {
            reminderId = Integer.parseInt(reminderUri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return false;
        }
        if (AppUtils.isEmpty(reminderId))
            return false;

        action = intent.getAction();
        // A missing extra gives 0, which onResume treats as a full alert.
        launchWay = intent.getIntExtra("LAUNCH_WAY", 0);

        return true;
    }

    /**
     * Reads the first row of the reminder URI into the fields. A null cursor or an empty result
     * returns false, and the cursor is closed on both row-count branches.
     */
    public final boolean loadReminder() {
        if (reminderUri == null) {
            return false;
        }
        Cursor c = getContentResolver().query(reminderUri,
                new String[]{"_id", "category", "photo", "reminder_title", "reminder_notes", "reminder_time", "number",
                        "vibrate", "alert_tone", "status", "repeat"}, null, null, null);
        if (c == null) {
            return false;
        }
        if (c.getCount() > 0) {
            c.moveToFirst();
            int titleColumn = c.getColumnIndex("reminder_title");
            title = c.getString(titleColumn);
            int notesColumn = c.getColumnIndex("reminder_notes");
            notes = c.getString(notesColumn);
            int timeColumn = c.getColumnIndex("reminder_time");
            reminderTime = c.getLong(timeColumn);
            int categoryColumn = c.getColumnIndex("category");
            category = c.getInt(categoryColumn);
            int statusColumn = c.getColumnIndex("status");
            status = c.getInt(statusColumn);
            int vibrateColumn = c.getColumnIndex("vibrate");
            vibrate = c.getInt(vibrateColumn);
            int photoColumn = c.getColumnIndex("photo");
            photo = c.getString(photoColumn);
            int toneColumn = c.getColumnIndex("alert_tone");
            alertTone = c.getString(toneColumn);
            int numberColumn = c.getColumnIndex("number");
            phoneNumber = c.getString(numberColumn);
            int repeatColumn = c.getColumnIndex("repeat");
            repeat = c.getInt(repeatColumn);
            c.close();

            // The reminder itself is the one to edit.
            extraId = reminderId;

            // A null tone becomes "NULL", which onResume takes to mean the default tone.
            if (alertTone == null) {
                alertTone = "NULL";
            }
        } else {
            c.close();
            return false;
        }
        return true;
    }

    /**
     * The alert stops and is marked dismissed before anything else. While the keyguard restricts
     * input, the action waits in a confirmation dialog that carries the button id; otherwise it
     * runs at once and the activity finishes. An unknown id returns without finishing.
     */
    public final void performAction(int action) {
        stopAlert();
        dismissed = true;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            GenericDialog confirmDialog = GenericDialog.getInstance();
            confirmDialog.setOnOkClickListener(dialogListener, action, false);
            String title, message;
            Bundle bundle = new Bundle();
            bundle.putInt("data", action);
            switch (action) {
                case R.id.btPhoneRmdAlert:
                    title = getString(R.string.dialog_call_positive);
                    message = getString(R.string.action_permission_phone);
                    break;
                case R.id.btSmsRmdAlert:
                    title = getString(R.string.send_message_item);
                    message = getString(R.string.action_permission_sms);
                    break;
                case R.id.btEditRmdAlert:
                    title = getString(R.string.menu_edit);
                    message = getString(R.string.action_permission_edit);
                    break;
                default:
                    return;
            }
            // The dialog message is a markup string with the title in bold, a line break, and then
            // the explanation.
            bundle.putString(BaseDialog.ARG_MESSAGE, "<b>" + title + "</b><br>" + message);
            confirmDialog.setArguments(bundle);
            confirmDialog.show(getSupportFragmentManager(), "");
        } else {
            switch (action) {
                case R.id.btPhoneRmdAlert:
                    dialPhone();
                    break;
                case R.id.btSmsRmdAlert:
                    sendSms();
                    break;
                case R.id.btEditRmdAlert:
                    openEditor();
                    break;
                default:
                    return;
            }
            finish();
        }
    }

    /**
     * Runs the action confirmed on the lock screen, just as performAction does when unlocked, then
     * finishes.
     */
    public GenericDialog.OnOkClickListener dialogListener = new GenericDialog.OnOkClickListener() {
        @Override
        public void onOkClicked(int action, String number) {
            if (AppUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case R.id.btPhoneRmdAlert:
                    dialPhone();
                    break;
                case R.id.btSmsRmdAlert:
                    sendSms();
                    break;
                case R.id.btEditRmdAlert:
                    openEditor();
                    break;
                default:
                    return;
            }
            finish();
        }
    };

    public final void populateViews() {
        if (!TextUtils.isEmpty(action)) {
            // An advance reminder shows the before-due note. An overdue reminder shows how many
            // days have passed since the due date.
            if (AlarmUtils.ACTION_ADV_REMIND.equals(action)) {
                mTvAdvDueInfo.setVisibility(View.VISIBLE);
                mTvAdvDueInfo.setText(R.string.action_before_due_date);
            } else if (AlarmUtils.ACTION_OVERDUE_REMIND.equals(action)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(reminderTime);
                // The difference is first taken within the year. For a reminder due on day 364 of
                // a 365-day year, viewed on day 2 of the next year: 2 − 364 = −362, and the loop
                // adds 365 for a total of 3.
                int daysAfterDue = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
                // A due date in an earlier year adds the days of each year up to this one.
                for (; calendar.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR); calendar.add(Calendar.YEAR, 1))
                    daysAfterDue += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                // A count of 0 or less, meaning due today or later, leaves the view as the layout
                // set it.
                if (daysAfterDue > 0) {
                    mTvAdvDueInfo.setVisibility(View.VISIBLE);
                    String pastDays = daysAfterDue + " " + getResources().getQuantityString(R.plurals.view_days, daysAfterDue, daysAfterDue);
                    String firstRemind = pastDays + " " + getResources().getString(R.string.action_past_due_date);
                    mTvAdvDueInfo.setText(firstRemind);
                }
            }
        }
        mIvCategory.setImageResource(AppUtils.getCatWishImage(category));
        String date = PrefUtils.getFormattedDate(this, reminderTime, false) + "  |  " + PrefUtils.getFormattedTime(this, reminderTime);
        mTvTime.setText(date);
        mTvTitle.setText(title);

        // Empty notes hide both the notes and amount views. For bills, the notes hold an amount:
        // "1234.5" becomes "1,234.50", and text that does not parse is shown as it is. The
        // currency symbol and two spaces go in front.
        if (TextUtils.isEmpty(notes)){
            mTvNotes.setVisibility(View.GONE);
            mTvAmount.setVisibility(View.GONE);
        } else if (category == AppUtils.CATEGORY_BILLS) {
            mTvNotes.setVisibility(View.GONE);
            mTvAmount.setVisibility(View.VISIBLE);
            String balance = notes;
            try {
                double amount = Double.valueOf(balance);
                DecimalFormat precision = new DecimalFormat("#,##0.00");
                balance = precision.format(amount);
            } catch (NumberFormatException e) {
                //no need to handle
            }
            String customCurrency = PrefUtils.getCurrencySymbol(this);
            mTvAmount.setText(customCurrency + "  " + balance);
        } else {
            mTvAmount.setVisibility(View.GONE);
            mTvNotes.setVisibility(View.VISIBLE);
            mTvNotes.setText(notes);
        }

        // SMS needs a number, so its button is enabled only when the reminder has one.
        if (TextUtils.isEmpty(phoneNumber)) {
            mBtSms.setEnabled(false);
            mTvPhoneNumber.setVisibility(View.GONE);
        } else {
            mTvPhoneNumber.setVisibility(View.VISIBLE);
            mTvPhoneNumber.setText(phoneNumber);
            mBtSms.setEnabled(true);
        }

        // Enable/disable snooze button based on active/inactive status
        if (status == AppUtils.STATUS_OVER) {
            mBtSnooze.setEnabled(false);
        } else {
            mBtSnooze.setEnabled(true);
        }

        // The Paid button is shown only for bills, matching onPaidClick, which completes with the
        // paid flag.
        if (AppUtils.CATEGORY_BILLS == this.category) {
            mBtPaid.setVisibility(View.VISIBLE);
        } else {
            mBtPaid.setVisibility(View.GONE);
        }

        // Disable editing when the linked id is invalid
        if (AppUtils.isEmpty(extraId)) {
            mBtEdit.setEnabled(false);
        } else {
            mBtEdit.setEnabled(true);
        }

        // With a photo, a copy blurred at radius 25 fills the backdrop at 0.8 alpha, and the photo
        // itself goes in the main view with the category icon as placeholder. Without a photo, the
        // category icon is loaded with a grey placeholder and the backdrop is left untouched.
        RequestCreator builder;
        int placeholderId;
        if (!TextUtils.isEmpty(photo)) {
            if (mIvBlur != null) {
                mIvBlur.setAlpha(.8f);
            }

            RequestCreator backgroundBuilder = Picasso.with(this).load(photo);
            backgroundBuilder.placeholder(AppUtils.getCatDefaultIcon(category));
            backgroundBuilder.fit();
            backgroundBuilder.transform(new BlurTransformation(this, 25));
            backgroundBuilder.into(mIvBlur, null);

            builder = Picasso.with(this).load(photo);
            placeholderId = AppUtils.getCatDefaultIcon(category);
        } else {
            builder = Picasso.with(this).load(AppUtils.getCatDefaultIcon(category));
            placeholderId = R.color.grey_400;
        }
        builder.placeholder(placeholderId);
        builder.into(mIvRmdPhoto, null);
    }

    /**
     * Stops the alert and cancels the reminder's pending alarm before opening the editor.
     * actionPerformed makes onPause clear the notification. NEW_TASK is set on the editor intent,
     * whose data URI is the provider's content URI with this reminder's id.
     */
    public final void openEditor() {
        stopAlert();
        cancelAlarm();
        actionPerformed = true;
        Intent edit = new Intent(this, AddReminderAct.class);
        edit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        edit.setData(Uri.withAppendedPath(ReminderProvider.RmdTable.CONTENT_URI, String.valueOf(reminderId)));
        startActivity(edit);
    }

    /**
     * Advance reminders need nothing more. Bills get an overdue alarm based on reminderTime.
     * Birthdays and anniversaries are left as they are. All other reminders are deleted when
     * repeat is -9997 and completed otherwise.
     */
    public final void dismissReminder() {
        // Stop alarm sound/vibrate etc.
        stopAlert();
        dismissed = true;
        actionPerformed = true;

        // Cancel the pending alarm
        cancelAlarm();

        if (!AlarmUtils.ACTION_ADV_REMIND.equals(action)) {
            if (category == AppUtils.CATEGORY_BILLS) {
                AlarmUtils.setOverdueRmdAlarm(this, reminderUri, reminderTime);
            } else if (category != AppUtils.CATEGORY_BIRTHDAY && category != AppUtils.CATEGORY_ANNIVERSARY) {
                if (repeat == -9997) {
                    AppUtils.deleteReminder(this, reminderId);
                } else {
                    AppUtils.completeReminder(this, reminderId, false);
                }
            }
        }
    }

    /**
     * Builds the snooze intent for this reminder id and action and passes it to
     * AlarmUtils.cancelAlarm together with the id.
     */
    public final void cancelAlarm() {
        Intent intent = AlarmUtils.getSnzRmdIntent(this, reminderId, action);
        AlarmUtils.cancelAlarm(this, reminderId, intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. If no
     * dialer exists, a toast appears instead. dismissReminder runs in both cases.
     */
    public final void dialPhone() {
        stopAlert();
        cancelAlarm();
        actionPerformed = true;
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        try {
            startActivity(call);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.could_not_find_phone_dialer_toast, Toast.LENGTH_LONG).show();
        }
        dismissReminder();
    }

    /**
     * Opens a messaging app on an sms: URI for the number, with the notes as the message body. If
     * no app handles it, a toast appears. dismissReminder runs in both cases.
     */
    public final void sendSms() {
        stopAlert();
        cancelAlarm();
        actionPerformed = true;
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
        sms.putExtra("sms_body", notes);
        try {
            startActivity(sms);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.could_not_find_sms_app_toast, Toast.LENGTH_LONG).show();
        }
        dismissReminder();
    }
}
