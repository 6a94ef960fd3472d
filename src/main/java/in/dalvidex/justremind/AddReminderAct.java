/*
 * Runs the screen that creates a new reminder or edits an existing one, then writes it to the
 * reminder content provider and schedules its alarms. When the launching intent carries a row URI,
 * onCreate reads that row into the form; otherwise it starts from the current time and the
 * category passed as an extra. The category, repeat, call-trigger, no-time and talking-alarm
 * controls change the same fields: mSubmitTime, mReminderTime, mRepeatType, mRecurrenceValue and
 * mRingToneChoosed. Contact, photo, camera, ringtone, speech and permission flows come back
 * through onActivityResult, onRequestPermissionsResult and the dialog callbacks.
 * onSaveButtonClicked validates the form, derives the firing time, then stores the row and sets or
 * cancels its alarms.
 */
package in.dalvidex.justremind;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import in.dalvidex.justremind.core.BaseActivity;
import in.dalvidex.justremind.provider.ReminderProvider;
import in.dalvidex.justremind.utils.AlarmUtils;
import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.utils.PrefUtils;
import in.dalvidex.justremind.views.CenterLockHSV;
import at.markushi.ui.CircleButton;
import in.dalvidex.justremind.views.GenericDialog;
import in.dalvidex.justremind.views.ReccurrenceDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AddReminderAct extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
	TimePickerDialog.OnTimeSetListener, ReccurrenceDialog.OnReccurrenceListener {

	/**
	 * Request codes for the activities this screen starts. The contact, photo and capture codes
	 * also serve as item ids in the photo popup menu, so onMenuItemClick can switch on them
	 * directly.
	 */
	private static final int REQ_CODE_CONTACT_PICK = 1000, REQ_CODE_PHOTO_PICK = 1001, REQ_CODE_CAPTURE = 1002,
			REQ_CODE_VOICE_INPUT = 1004, REQ_CODE_CREATE_NEW = 1007;
	/**
	 * REQ_CODE_PHONE_BOOK_SYNC and REQ_CODE_FB_SYNC also serve as birthday popup item ids and as
	 * the value of the extra_bday_sync extra sent to BdaySyncActivity.
	 */
	public static final int REQ_CODE_RING_TONE_PICK = 1003, REQ_CODE_PHONE_BOOK_SYNC = 1005, REQ_CODE_FB_SYNC = 1006;

	private Toolbar mToolbar;
	private TextView mTitle;
	private CircleButton mSaveButton;
	
	//Category Choosing 
	private RelativeLayout rlCatChooserArea;
	private RoundedImageView ivReminderPhotoPick;
	private CenterLockHSV hsvChooser;
	private ImageView ivAddTodo, ivAddBDay, ivAddBill, ivAddCall, ivAddAnniv;
	private TextView tvAddTodo, tvAddBDay, tvAddBill, tvAddCall, tvAddAnniv;
	private View viewCatColorBar;
	
	//Details Adding Area
	private RelativeLayout rlTouchInterseptor;
	private EditText etTitle, etPhoneNumber, etNotes, etAmount;
	private LinearLayout llAddCall;
	private LinearLayout llBillAmountArea;
	private TextView stAmountType;
	private ImageView ivVoiceInput;
	private CheckBox cbNoTime;
	private CheckBox cbShowAge;
	
	//RingtonePick and Talking
	private LinearLayout llRingTalkPickArea;
	private TextView stTalkingTonePick;
	private TextView tvRingTonePick;
	private ImageView ivPlayRingTone;
	private CheckBox cbTalkSwitch;
	private CheckBox cbVibrate;
	
	//Call By
	private RelativeLayout rlAddCallRmdWay;
	private RelativeLayout rlRmdByCallArea;
	private TextView tvCallRmdByTime;
	private TextView tvCallRmdByCall;
	private CheckBox cbIncoming;
	private CheckBox cbOutgoing;
	
	//Schedule Areas
	private RelativeLayout rlRmdTimeArea, rlAddRepeatArea, rlAddRemindAdv;
	private LinearLayout llTimeArea;
	private TextView tvDate, tvTime;
	private FrameLayout flCustomRepeat;
	private LinearLayout llWeekDays;
	private TextView tvDaily, tvWeekly, tvMonthly, tvYearly,
		tvSun, tvMon, tvTue, tvWed, tvThu, tvFri, tvSat,
		tvMoreRepOpts, tvEwmRepeatHint;
	private EditText etRemindAdvValue;
	private Spinner spRmdAdvOpt;
	private AudioManager mAudioMgr;
	
	/**
	 * Category being edited. It is first taken from the intent extra, with 1 when the extra is
	 * absent, and then from the stored row. A tap on a category icon replaces it, and every call
	 * to setupViewForCategory reads it.
	 */
	private int mCategory;
	//date picker
	private final static String DATEPICKER_TAG = "datepicker";
	/**
	 * Created again on each tap of the date field, so it always opens on the current mSubmitTime.
	 */
	private DatePickerDialog mDatePickerDialog = null;
	
	//time picker
	private final static String TIMEPICKER_TAG = "timepicker";
	private TimePickerDialog mTimePickerDialog = null;
	
	/**
	 * mSubmitTime holds the date and time picked in the form. mReminderTime holds the value stored
	 * as the firing time. That is either a time derived on save or one of the AppUtils sentinels
	 * for no-time and call-triggered reminders.
	 */
	private long mReminderTime = 0, mSubmitTime = 0;
	/**
	 * Selected repeat constant, with 0 meaning no repeat. onRepeatChoosed uses it to toggle a
	 * simple repeat off when the same option is tapped a second time.
	 */
	private int mRepeatType = 0;
	/**
	 * Its meaning depends on mRepeatType. It holds the N for every-N repeats, a decimal digit mask
	 * of week days for the week-day repeats, and the incoming/outgoing code for call-triggered
	 * reminders.
	 */
	private int mRecurrenceValue = 0;
	/**
	 * Null while creating. It is set from the intent data when editing, and to the inserted row
	 * URI after the first save. Its null check separates a first insert from an update and decides
	 * whether the discard warning appears.
	 */
	private Uri mReminderUri = null;
	private MediaPlayer mMediaPlayer;
	
	/**
	 * File URI handed to the camera as EXTRA_OUTPUT. On a REQ_CODE_CAPTURE result it is copied
	 * into mPhotoUri, because the image is written to this file.
	 */
	private Uri mCaptureUri;
	/**
	 * String URI of the reminder picture. It may come from the gallery, the camera file or a
	 * contact photo. It is stored in the photo column and can be null.
	 */
	private String mPhotoUri;

	private Resources mRes;
	private PackageManager mPkgMgr;
	
	/**
	 * Holds one of three things: a ringtone URI string, the AppUtils.TALKING_ALARM marker, or an
	 * empty string after a silent pick. The talk switch listener overwrites it, so every code path
	 * that toggles the switch must restore the chosen tone afterwards.
	 */
	private String mRingToneChoosed; 

	//Talking Alarm
	private static final String UTTERANCE_ID = "VOICE_TEST";
	private TextToSpeech mTTSCheck;
	/**
	 * TTS parameters for API 21 and above, which take a Bundle. mHashAlarm carries the same two
	 * entries for older devices, and initVoiceEngine fills only the one that the device will use.
	 */
	private Bundle mTtsParamBundle = new Bundle();
	private HashMap<String, String> mHashAlarm = new HashMap<>();
	
	/**
	 * Set when the phone-state grant arrives but the overlay permission is still missing.
	 * onPostResume then shows the overlay dialog, so it does not appear inside the permission
	 * callback.
	 */
	private boolean mAskingDrawOverAppPermission = false;
	
	/**
	 * Views must exist before the intent is handled, so initUI runs first. In edit mode the row
	 * fills the fields and the repeat, remind-before and tone views. setupViewForCategory runs
	 * last because it depends on the loaded category, mReminderTime and mRecurrenceValue.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRes = getResources();
		mPkgMgr = getPackageManager();
		
		setContentView(R.layout.act_add_reminder);
		
		mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMediaPlayer = new MediaPlayer();
		
		AdView adView = (AdView) findViewById(R.id.ad_view);
		AppUtils.showBannerAd(this, adView);
		
		initVoiceEngine();
		initUI();

		Intent intent = getIntent();
		if (null != intent) {
			mCategory = intent.getIntExtra("category", 1);
			mReminderUri = intent.getData();
			if (mReminderUri != null) {
				Cursor c = getContentResolver().query(mReminderUri,
						new String[] { "_id", "reminder_title", "reminder_notes",
							"reminder_time", "category", "number",
							"submit_time", "vibrate",
							"repeat_count", "alert_tone", 
							"repeat", "reminder_time_before", 
							"photo", "latitude" }, 
						null, null, null);

				// An empty result leaves the form in its initial state and keeps mReminderUri, so
				// a later save updates that URI rather than inserting a new row.
				if (c != null && c.getCount() <= 0) {
					c.close();
				}
				else if (c != null) {
					c.moveToFirst();
					String title = c.getString(c.getColumnIndex("reminder_title"));
					String number = c.getString(c.getColumnIndex("number"));
					String notes = c.getString(c.getColumnIndex("reminder_notes"));
					int repeat = c.getInt(c.getColumnIndex("repeat"));
					int vibrate = c.getInt(c.getColumnIndex("vibrate"));
					// The latitude column holds the birthday show-age flag as the string form of
					// AppUtils.YES or AppUtils.NO. A null value is treated as YES.
					String ageShow = c.getString(c.getColumnIndex("latitude"));
					mReminderTime = c.getLong(c.getColumnIndex("reminder_time"));
					mSubmitTime = c.getLong(c.getColumnIndex("submit_time"));
					mCategory = c.getInt(c.getColumnIndex("category"));
					int remindAdv = c.getInt(c.getColumnIndex("reminder_time_before"));
					mRecurrenceValue = c.getInt(c.getColumnIndex("repeat_count"));
					mPhotoUri = c.getString(c.getColumnIndex("photo"));
					mRingToneChoosed = c.getString(c.getColumnIndex("alert_tone"));
					c.close();
					
					// Picasso loads the stored picture asynchronously and shows ic_no_image if the
					// URI cannot be read.
					if (mPhotoUri != null)
						Picasso.with(this).load(mPhotoUri).error(
								R.drawable.ic_no_image).into(ivReminderPhotoPick);
					
					etTitle.setText(title);
					// Bills keep their amount in the reminder_notes column, so the text goes to
					// the amount field rather than the notes field.
					if (mCategory == AppUtils.CATEGORY_BILLS) 
						etAmount.setText(notes);
					else 
						etNotes.setText(notes);					

					etPhoneNumber.setText(number);
					
					// Rows with no submit_time fall back to the firing time. The date and time
					// fields below format mSubmitTime.
					if (mSubmitTime == 0)
						mSubmitTime = mReminderTime;
					
					// -9998: reminder without time, -9999: reminder on a call
					if (mReminderTime == AppUtils.NO_RMD_TIME) {
						cbNoTime.setChecked(true);
						handleNoTimeClick(true);
					} else if (mReminderTime != AppUtils.CALL_RMD_BY_CALL) {
						// The date, time, repeat and remind-before views are filled only for timed
						// reminders. No-time rows instead collapse those rows through
						// handleNoTimeClick, and call-triggered rows are set up later by
						// setupViewForCategory.
						if (null == ageShow || String.valueOf(AppUtils.YES).equals(ageShow)) {
							cbShowAge.setChecked(true);
						} else if (String.valueOf(AppUtils.NO).equals(ageShow)) {
							cbShowAge.setChecked(false);
						}
						tvDate.setText(PrefUtils.getFormattedDate(this, mSubmitTime, false));
						tvTime.setText(PrefUtils.getFormattedTime(this, mSubmitTime));
						// mRepeatType is still 0 at this point, so onRepeatChoosed selects the
						// stored repeat rather than toggling it off.
						onRepeatChoosed(repeat);
						setupRmdAdvViews(remindAdv);			
					}
					
					// This runs again after initRingTalkArea has already applied the talking-alarm
					// preference, so the stored alert_tone wins over the preference.
					setupRingtoneTextView();
					
					cbVibrate.setChecked(vibrate == 1);
				}
			} else {
				// A new reminder defaults to the current time with the seconds field cleared, so
				// the later future-time check on save fails unless the user moves the time
				// forward.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.SECOND, 0);
				mSubmitTime =  c.getTimeInMillis();
				tvDate.setText(PrefUtils.getFormattedDate(this, mSubmitTime, false));
				tvTime.setText(PrefUtils.getFormattedTime(this, mSubmitTime));
			}
		}

		setupViewForCategory();
	}

	/**
	 * Both parameter sets send speech to the ring stream and tag it with UTTERANCE_ID. The engine
	 * starts asynchronously, and mTTSListener picks the language once it is ready.
	 */
	private void initVoiceEngine() {
		if (AppUtils.hasL_21()) {
			mTtsParamBundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
			mTtsParamBundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
		} else {
			mHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
			mHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
		}
		
		mTTSCheck = new TextToSpeech(getApplicationContext(), mTTSListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Adds bottom padding equal to the save button's current height, so the form can scroll
		// its last fields clear of the button.
		rlTouchInterseptor.setPadding(0, 0, 0, mSaveButton.getHeight());
	}
	
	/**
	 * Any tone preview started from the play button stops when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stop RingTone on Pause
		if (isRingTonePlaying())
			stopPlayingRingTone();
	}

	/**
	 * Frees the preview MediaPlayer created in onCreate and the TextToSpeech engine created in
	 * initVoiceEngine.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
		mTTSCheck.shutdown();
	}

	/**
	 * Returns true only for an unsaved new reminder that has text in the title, the phone number,
	 * or the category's notes field. For bills that last field is the amount field, and for other
	 * categories it is the notes field. Edits of existing reminders never trigger the warning.
	 */
	private boolean shouldShowWarningWhileGoingAway() {
		return mReminderUri == null && ((etTitle != null && !TextUtils.isEmpty(etTitle.getText().toString())) 
				|| (etPhoneNumber != null && !TextUtils.isEmpty(etPhoneNumber.getText().toString())) 
				|| (mCategory == AppUtils.CATEGORY_BILLS ? (etAmount != null && !TextUtils.isEmpty(etAmount.getText().toString())) 
				: (etNotes != null && !TextUtils.isEmpty(etNotes.getText().toString()))));
	}
	
	/**
	 * Shows a confirm dialog whose OK handler, mBackKeyListener, closes the screen without saving.
	 */
	private void showAwayWarningDialog() {
		GenericDialog dialog = GenericDialog.getInstance();
		dialog.setOnOkClickListener(mBackKeyListener, 0, false);
		Bundle args = new Bundle();
		args.putString("arg_message", getString(R.string.discard_reminder_creation));
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Back navigation asks for confirmation first whenever shouldShowWarningWhileGoingAway reports
	 * unsaved input.
	 */
	@Override
	public void onBackPressed() {
		if (shouldShowWarningWhileGoingAway())
			showAwayWarningDialog();
		else
			super.onBackPressed();
	}

	/**
	 * Runs once the TTS engine is ready. If the engine failed to start, the language is left
	 * unset. If the default locale has no data or no support, speech uses US English instead.
	 */
	private TextToSpeech.OnInitListener mTTSListener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(int status) {
			if (status != TextToSpeech.ERROR) {
				
				int langCheckResult = mTTSCheck.isLanguageAvailable(Locale.getDefault());
				if (langCheckResult == TextToSpeech.LANG_MISSING_DATA || langCheckResult == TextToSpeech.LANG_NOT_SUPPORTED) {
					mTTSCheck.setLanguage(Locale.US);
				} else {
					mTTSCheck.setLanguage(Locale.getDefault());
				}
			}
		}
	};
	
	/**
	 * Finishes without saving and plays the same exit animation as the toolbar up button.
	 */
	private final GenericDialog.OnOkClickListener mBackKeyListener = new GenericDialog.OnOkClickListener() {
		@Override
		public void onOkClicked(int requestCode, String arg) {
			AddReminderAct.this.finish();
			AddReminderAct.this.overridePendingTransition(R.anim.zoom_enter, R.anim.slide_in_left);
		}
	};
	
	/**
	 * Sets up the toolbar, the save button and the touch listener that hides the keyboard, then
	 * builds each form section. The call category icon is hidden unless PrefUtils.isPremiumUser
	 * returns 1.
	 */
	private void initUI() {
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME 
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mTitle = (TextView) mToolbar.findViewById(R.id.tv_ab_title);
		mTitle.setTypeface(BaseApplication.getTypeFLatoBla());
		mTitle.setText(R.string.add_reminder);
		mTitle.setSelected(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	
		mSaveButton = (CircleButton) findViewById(R.id.iv_save_rmd);
		mSaveButton.setOnClickListener(this);
		rlTouchInterseptor = (RelativeLayout) findViewById(R.id.rl_add_reminder_form);
		rlTouchInterseptor.setOnTouchListener(mInterseptorListener);
		
		initCatChooserView();
		initAddDetailsArea();
		initCallReminderView();
		initRingTalkArea();
		initRmdRepeatArea();
		
		if (1 != PrefUtils.isPremiumUser(this))
			llAddCall.setVisibility(View.GONE);
		else
			llAddCall.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Binds the scrolling category strip and the photo picker. Every category icon sends its
	 * clicks to onClick, which passes them to onCategoryChoosed.
	 */
	private void initCatChooserView() {
		rlCatChooserArea = (RelativeLayout) findViewById(R.id.rl_cat_chooser_area);
		if (PrefUtils.isDarkThemeEnabled(this)) 
			rlCatChooserArea.setBackgroundResource(R.color.colorCardBackgroundInverse);
		else
			rlCatChooserArea.setBackgroundResource(R.color.colorCardBackground);

		hsvChooser = (CenterLockHSV) findViewById(R.id.hsv_category_chooser);
		ivReminderPhotoPick = (RoundedImageView) findViewById(R.id.iv_reminder_photo_pick);
		ivReminderPhotoPick.setOnClickListener(this);
		
		LinearLayout llAddTodo = (LinearLayout) hsvChooser.findViewById(R.id.ll_add_todo_cat);
		ivAddTodo = (ImageView) llAddTodo.findViewById(R.id.iv_add_todo);
		tvAddTodo = (TextView) llAddTodo.findViewById(R.id.tv_add_todo);
		tvAddTodo.setTypeface(BaseApplication.getTypeFLatoBla());
		ivAddTodo.setOnClickListener(this);
		
		LinearLayout llAddBDay = (LinearLayout) hsvChooser.findViewById(R.id.ll_add_bday_cat);
		ivAddBDay = (ImageView) llAddBDay.findViewById(R.id.iv_add_bday);
		tvAddBDay = (TextView) llAddBDay.findViewById(R.id.tv_add_bday);
		tvAddBDay.setTypeface(BaseApplication.getTypeFLatoBla());
		ivAddBDay.setOnClickListener(this);
		
		llAddCall = (LinearLayout) hsvChooser.findViewById(R.id.ll_add_call_cat);
		ivAddCall = (ImageView) llAddCall.findViewById(R.id.iv_add_call);
		tvAddCall = (TextView) llAddCall.findViewById(R.id.tv_add_call);
		tvAddCall.setTypeface(BaseApplication.getTypeFLatoBla());
		ivAddCall.setOnClickListener(this);
		
		LinearLayout llAddBill = (LinearLayout) hsvChooser.findViewById(R.id.ll_add_bills_cat);
		ivAddBill = (ImageView) llAddBill.findViewById(R.id.iv_add_bills);
		tvAddBill = (TextView) llAddBill.findViewById(R.id.tv_add_bills);
		tvAddBill.setTypeface(BaseApplication.getTypeFLatoBla());
		ivAddBill.setOnClickListener(this);
		
		LinearLayout llAddAnniv = (LinearLayout) hsvChooser.findViewById(R.id.ll_add_anniv_cat);
		ivAddAnniv = (ImageView) llAddAnniv.findViewById(R.id.iv_add_anniv);
		tvAddAnniv = (TextView) llAddAnniv.findViewById(R.id.tv_add_anniv);
		tvAddAnniv.setTypeface(BaseApplication.getTypeFLatoBla());
		ivAddAnniv.setOnClickListener(this);
		
		viewCatColorBar = (View) findViewById(R.id.view_cat_color_bar);
	}
	
	/**
	 * Binds the text inputs and the no-time checkbox. Toggling the checkbox at any time, including
	 * programmatically from onCreate, shows or hides the schedule rows through handleNoTimeClick.
	 */
	private void initAddDetailsArea() {
		etTitle = (EditText) findViewById(R.id.et_add_title);
		etTitle.setTypeface(BaseApplication.getTypeFLatoBla());
		etNotes = (EditText) findViewById(R.id.et_add_notes);
		etNotes.setTypeface(BaseApplication.getTypeFLatoReg());
		etPhoneNumber = (EditText) findViewById(R.id.et_add_phone_number);
		etPhoneNumber.setTypeface(BaseApplication.getTypeFLatoBla());
		llBillAmountArea = (LinearLayout) findViewById(R.id.ll_add_bill_amount);
		stAmountType = (TextView) findViewById(R.id.st_bill_amount_type);
		stAmountType.setTypeface(BaseApplication.getTypeFLatoBla());
		stAmountType.setText(PrefUtils.getCurrencySymbol(this));
		etAmount = (EditText) findViewById(R.id.et_add_bill_amount);
		etAmount.setTypeface(BaseApplication.getTypeFLatoBla());
		
		ivVoiceInput = (ImageView) findViewById(R.id.iv_voice_input);
		ivVoiceInput.setOnClickListener(this);
		
		cbNoTime = (CheckBox) findViewById(R.id.cb_no_time);
		cbNoTime.setTypeface(BaseApplication.getTypeFLatoReg());
		cbNoTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				handleNoTimeClick(isChecked);
				
			}
		});
		
		cbShowAge = (CheckBox) findViewById(R.id.cb_show_age);
		cbShowAge.setTypeface(BaseApplication.getTypeFLatoReg());
	}

	/**
	 * Checking no-time hides the date/time, repeat, remind-before and show-age rows. Unchecking
	 * restores them, but show-age returns only for birthdays.
	 */
	private void handleNoTimeClick(boolean isChecked) {
		if (isChecked) {
			cbShowAge.setVisibility(View.GONE);
			llTimeArea.setVisibility(View.GONE);
			rlAddRepeatArea.setVisibility(View.GONE);
			rlAddRemindAdv.setVisibility(View.GONE);
		} else {
			if (mCategory == AppUtils.CATEGORY_BIRTHDAY)
				cbShowAge.setVisibility(View.VISIBLE);

			llTimeArea.setVisibility(View.VISIBLE);
			rlAddRepeatArea.setVisibility(View.VISIBLE);
			rlAddRemindAdv.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * The warning text under the by-call option is shown only on API 21 and above.
	 */
	private void initCallReminderView() {
		((TextView)findViewById(R.id.st_rmd_by)).setTypeface(BaseApplication.getTypeFLatoBla());
		((TextView)findViewById(R.id.st_rmd_by_call_area)).setTypeface(BaseApplication.getTypeFLatoBla());
		
		if (!AppUtils.hasL_21()) {
			findViewById(R.id.st_rmd_by_call_warning).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.st_rmd_by_call_warning)).setTypeface(BaseApplication.getTypeFLatoBla());
		}
		
		rlAddCallRmdWay = (RelativeLayout) findViewById(R.id.rl_add_call_rmd_way_area);
		rlRmdByCallArea = (RelativeLayout) findViewById(R.id.rl_rmd_by_call_area);
		tvCallRmdByTime = (TextView) findViewById(R.id.tv_add_rmd_by_time);
		tvCallRmdByTime.setTypeface(BaseApplication.getTypeFLatoBla());
		tvCallRmdByTime.setOnClickListener(this);
		tvCallRmdByCall = (TextView) findViewById(R.id.tv_add_rmd_by_call);
		tvCallRmdByCall.setTypeface(BaseApplication.getTypeFLatoBla());
		tvCallRmdByCall.setOnClickListener(this);
		
		cbIncoming = (CheckBox) findViewById(R.id.cb_incoming);
		cbIncoming.setTypeface(BaseApplication.getTypeFLatoReg());
		cbOutgoing = (CheckBox) findViewById(R.id.cb_outgoing);
		cbOutgoing.setTypeface(BaseApplication.getTypeFLatoReg());
	}

	/**
	 * Sets mRingToneChoosed to the preference tone before the switch is wired up. It then syncs
	 * the views with setupRingtoneTextView and finally applies the talking-alarm preference. That
	 * last step fires the switch listener, so a talking preference replaces the tone with the
	 * TALKING_ALARM marker.
	 */
	private void initRingTalkArea() {
		llRingTalkPickArea = (LinearLayout) findViewById(R.id.ll_ring_talk_pick);
		stTalkingTonePick = (TextView) findViewById(R.id.st_talking_tone_pick);
		stTalkingTonePick.setTypeface(BaseApplication.getTypeFLatoBla());
		mRingToneChoosed = PrefUtils.getAlertToneUri(this).toString();
		tvRingTonePick = (TextView) findViewById(R.id.tv_ring_tone_pick);
		tvRingTonePick.setTypeface(BaseApplication.getTypeFLatoReg());
		tvRingTonePick.setOnClickListener(this);
		ivPlayRingTone = (ImageView) findViewById(R.id.iv_play_ring_tone);
		ivPlayRingTone.setOnClickListener(this);
		cbTalkSwitch = (CheckBox) findViewById(R.id.cb_ring_talk);
		// Checking the switch stores the TALKING_ALARM marker. Unchecking it always resets the
		// choice to the preference tone. Callers that need to keep another tone must save it and
		// restore it around the setChecked call.
		cbTalkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mRingToneChoosed = AppUtils.TALKING_ALARM;
					stTalkingTonePick.setVisibility(View.VISIBLE);
					tvRingTonePick.setVisibility(View.GONE);
				} else {
					mRingToneChoosed = PrefUtils.getAlertToneUri(AddReminderAct.this).toString(); 
					stTalkingTonePick.setVisibility(View.GONE);
					tvRingTonePick.setVisibility(View.VISIBLE);		
				}
			}
		});
		setupRingtoneTextView();		
		applyTalkAlarmSetting();
		
		cbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
		cbVibrate.setTypeface(BaseApplication.getTypeFLatoReg());
	}

	/**
	 * Sets the switch from the talking-alarm preference and shows either the talking label or the
	 * tone picker. The switch listener then changes mRingToneChoosed to match.
	 */
	private void applyTalkAlarmSetting() {
		if (PrefUtils.isTalkingAlarmSelected(this)) {
			cbTalkSwitch.setChecked(true);
			stTalkingTonePick.setVisibility(View.VISIBLE);
			tvRingTonePick.setVisibility(View.GONE);
		} else {
			cbTalkSwitch.setChecked(false);
			stTalkingTonePick.setVisibility(View.GONE);
			tvRingTonePick.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Makes the views follow mRingToneChoosed. A null value becomes the preference tone. Any value
	 * other than the TALKING_ALARM marker shows the tone summary with the switch off, and the
	 * marker itself shows the talking label with the switch on.
	 */
	private void setupRingtoneTextView() {
		if (mRingToneChoosed == null || !AppUtils.TALKING_ALARM.equals(mRingToneChoosed)) {
			if (mRingToneChoosed == null)
				mRingToneChoosed = PrefUtils.getAlertToneUri(this).toString();
			
			// Unchecking sets the preference tone through the switch's listener; the chosen one stays.
			String ringTone = mRingToneChoosed;
			cbTalkSwitch.setChecked(false);
			mRingToneChoosed = ringTone;
			stTalkingTonePick.setVisibility(View.GONE);
			tvRingTonePick.setVisibility(View.VISIBLE);
			tvRingTonePick.setText(PrefUtils.getRingtoneSummary(this, mRingToneChoosed));
		} else if (AppUtils.TALKING_ALARM.equals(mRingToneChoosed)) {
			cbTalkSwitch.setChecked(true);
			stTalkingTonePick.setVisibility(View.VISIBLE);
			tvRingTonePick.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the date, time, repeat and remind-before controls. The date and time fields use their
	 * own listeners, and the repeat options go through onClick.
	 */
	private void initRmdRepeatArea() {
		((TextView)findViewById(R.id.st_reminder_time)).setTypeface(BaseApplication.getTypeFLatoBla());
		((TextView)findViewById(R.id.st_repeat)).setTypeface(BaseApplication.getTypeFLatoBla());
		((TextView)findViewById(R.id.st_remind_adv)).setTypeface(BaseApplication.getTypeFLatoBla());
		
		rlRmdTimeArea = (RelativeLayout) findViewById(R.id.rl_add_rmd_time_area); 
		rlAddRepeatArea = (RelativeLayout) findViewById(R.id.rl_add_repeat);
		rlAddRemindAdv = (RelativeLayout) findViewById(R.id.rl_add_remind_adv);
		llTimeArea = (LinearLayout) findViewById(R.id.ll_time);
		tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setTypeface(BaseApplication.getTypeFLatoReg());
		tvDate.setOnClickListener(dateListener);
		tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTypeface(BaseApplication.getTypeFLatoReg());
		tvTime.setOnClickListener(timeListener);
		tvDaily = (TextView) findViewById(R.id.tv_daily);
		tvDaily.setTypeface(BaseApplication.getTypeFLatoReg());
		tvDaily.setOnClickListener(this);
		tvWeekly = (TextView) findViewById(R.id.tv_weekly);
		tvWeekly.setTypeface(BaseApplication.getTypeFLatoReg());
		tvWeekly.setOnClickListener(this);
		tvMonthly = (TextView) findViewById(R.id.tv_monthly);
		tvMonthly.setTypeface(BaseApplication.getTypeFLatoReg());
		tvMonthly.setOnClickListener(this);
		tvYearly = (TextView) findViewById(R.id.tv_yearly);
		tvYearly.setTypeface(BaseApplication.getTypeFLatoReg());
		tvYearly.setOnClickListener(this);
		
		flCustomRepeat = (FrameLayout) findViewById(R.id.fl_custom_repeat);
		flCustomRepeat.setOnClickListener(this);
		llWeekDays = (LinearLayout) findViewById(R.id.ll_week_days);
		tvMoreRepOpts = (TextView) findViewById(R.id.tv_more_rep_options);
		tvMoreRepOpts.setTypeface(BaseApplication.getTypeFLatoReg());
		tvEwmRepeatHint = (TextView) findViewById(R.id.tv_ewm_repeat_hint);
		tvEwmRepeatHint.setTypeface(BaseApplication.getTypeFLatoBla());
		tvSun = (TextView) findViewById(R.id.tv_custom_sun);
		tvSun.setTypeface(BaseApplication.getTypeFLatoBla());
		tvMon = (TextView) findViewById(R.id.tv_custom_mon);
		tvMon.setTypeface(BaseApplication.getTypeFLatoBla());
		tvTue = (TextView) findViewById(R.id.tv_custom_tue);
		tvTue.setTypeface(BaseApplication.getTypeFLatoBla());
		tvWed = (TextView) findViewById(R.id.tv_custom_wed);
		tvWed.setTypeface(BaseApplication.getTypeFLatoBla());
		tvThu = (TextView) findViewById(R.id.tv_custom_thu);
		tvThu.setTypeface(BaseApplication.getTypeFLatoBla());
		tvFri = (TextView) findViewById(R.id.tv_custom_fri);
		tvFri.setTypeface(BaseApplication.getTypeFLatoBla());
		tvSat = (TextView) findViewById(R.id.tv_custom_sat);
		tvSat.setTypeface(BaseApplication.getTypeFLatoBla());
		
		etRemindAdvValue = (EditText) findViewById(R.id.et_remind_adv_value);
		etRemindAdvValue.setTypeface(BaseApplication.getTypeFLatoBla());
		
		// Spinner positions 0, 1 and 2 stand for minutes, hours and days. getChosenRmdAdvValue and
		// setupRmdAdvViews both rely on this order.
		String[] snoozeOptions = mRes.getStringArray(R.array.custom_snooze_options);
		spRmdAdvOpt = (Spinner) findViewById(R.id.sp_remind_adv_options);
		spRmdAdvOpt.setAdapter(new ArrayAdapter<>(this, R.layout.view_spinner_item,
				snoozeOptions));
	}

	/**
	 * The toolbar up button behaves like back: it may show the discard warning, and otherwise it
	 * finishes with the exit animation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			if (shouldShowWarningWhileGoingAway())
				showAwayWarningDialog();
			else {
				finish();
				overridePendingTransition(R.anim.zoom_enter, R.anim.slide_in_left);
			}
			result = true;
			break;

		default:
			result = false;
		}
		return result;
	}
	
	/**
	 * Maps a category icon id to its AppUtils category. Any other id falls back to CATEGORY_TODO.
	 */
	private int getCategoryFromViewId(int viewId) {
		int category = AppUtils.CATEGORY_TODO;
		switch (viewId) {
		case R.id.iv_add_todo:
			category = AppUtils.CATEGORY_TODO;
			break;
			
		case R.id.iv_add_bday:
			category = AppUtils.CATEGORY_BIRTHDAY;
			break;
			
		case R.id.iv_add_bills:
			category = AppUtils.CATEGORY_BILLS;
			break;
			
		case R.id.iv_add_anniv:
			category = AppUtils.CATEGORY_ANNIVERSARY;
			break;
			
		case R.id.iv_add_call:
			category = AppUtils.CATEGORY_CALL;
			break;

		default:
			break;
		}
		return category;
	}
	
	/**
	 * Maps the four quick repeat options to the raw codes 1, 2, 3 and 5, which onRepeatChoosed
	 * then matches against the AppUtils repeat constants. Any other view id yields -1.
	 */
	private int getDefaultRepeatFromViewId(int viewId) {
		int repeat = -1;
		switch (viewId) {
		case R.id.tv_daily:
			repeat = 1;
			break;
		
		case R.id.tv_weekly:
			repeat = 2;
			break;
			
		case R.id.tv_monthly:
			repeat = 3;
			break;
			
		case R.id.tv_yearly:
			repeat = 5;
			break;
		}
		return repeat;
	}
	
	/**
	 * Shared by the repeat options and the call-trigger options. The selected state uses white
	 * bold text on the pressed background, and the plain state uses the theme text colour on the
	 * selector background. Views that are not TextViews are ignored.
	 */
	private void changeRepeatViewState(View v, boolean pressed) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			if (pressed) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.bg_round_rect_pressed);
				tv.setTypeface(BaseApplication.getTypeFLatoBla());
			} else {
				int color = AppUtils.getTextColorForTheme(this);
				tv.setTextColor(color);
				tv.setBackgroundResource(R.drawable.bg_round_rect_selector);
				tv.setTypeface(BaseApplication.getTypeFLatoReg());
			}
		}
	}
	
	/**
	 * Returns every repeat control to its unselected look. The custom area goes back to showing
	 * the more-options label, with the week-day row and hint hidden.
	 */
	private void resetRepeatViews() {
		changeRepeatViewState(tvDaily, false);
		changeRepeatViewState(tvWeekly, false);
		changeRepeatViewState(tvMonthly, false);
		changeRepeatViewState(tvYearly, false);
		tvEwmRepeatHint.setVisibility(View.INVISIBLE);
		flCustomRepeat.setBackgroundResource(R.drawable.bg_round_rect_selector);
		llWeekDays.setVisibility(View.INVISIBLE);
		tvMoreRepOpts.setVisibility(View.VISIBLE);
		tvMoreRepOpts.setText(R.string.more_options);
		changeRepeatViewState(tvMoreRepOpts, false);
	}
	
	/**
	 * Clears all repeat highlights, then selects the given type and updates mRepeatType and
	 * mRecurrenceValue. Daily, weekly, monthly and yearly work as toggles: choosing the type
	 * already held resets mRepeatType to 0. For example, tapping Daily twice leaves no repeat.
	 */
	private void onRepeatChoosed(int repeatType) {
		
		resetRepeatViews();
		
		switch (repeatType) {
		case AppUtils.REPEAT_DAILY:
			mRecurrenceValue = 0;
			if (mRepeatType == AppUtils.REPEAT_DAILY) { // Clicked the selected Repeat
				mRepeatType = 0;
				changeRepeatViewState(tvDaily, false);
			}
			else {
				mRepeatType = AppUtils.REPEAT_DAILY;
				changeRepeatViewState(tvDaily, true);
			}
			break;
	
		case AppUtils.REPEAT_WEEKLY:
			mRecurrenceValue = 0;
			if (mRepeatType == AppUtils.REPEAT_WEEKLY) {
				mRepeatType = 0;
				changeRepeatViewState(tvWeekly, false);
			} 
			else {
				mRepeatType = AppUtils.REPEAT_WEEKLY;
				changeRepeatViewState(tvWeekly, true);
			}
			break;
	
		case AppUtils.REPEAT_MONTHLY:
			mRecurrenceValue = 0;
			if (mRepeatType == AppUtils.REPEAT_MONTHLY) {
				mRepeatType = 0;
				changeRepeatViewState(tvMonthly, false);
			} 
			else {
				mRepeatType = AppUtils.REPEAT_MONTHLY;
				changeRepeatViewState(tvMonthly, true);
			}
			break;

		// The 100-days option is stored as every-N-days with N set to 100. The recursive call
		// fails the shortcut checks in handleNthRepeat, so the label becomes the every string, the
		// number 100 and the day unit.
		case AppUtils.REPEAT_100_DAYS:
			mRecurrenceValue = 100;
			mRepeatType = AppUtils.REPEAT_N_DAYS;
			onRepeatChoosed(AppUtils.REPEAT_N_DAYS);
			break;
	
		case AppUtils.REPEAT_YEARLY:
			mRecurrenceValue = 0;
			if (mRepeatType == AppUtils.REPEAT_YEARLY) {
				mRepeatType = 0;
				changeRepeatViewState(tvYearly, false);
			} 
			else {
				mRepeatType = AppUtils.REPEAT_YEARLY;
				changeRepeatViewState(tvYearly, true);
			}
			break;

		// All week-day repeat types share the same week-day row. setupCustomDaysView fills in the
		// hint and lights the days in mRecurrenceValue.
		case AppUtils.REPEAT_WEEK_DAYS:
		case AppUtils.REPEAT_1_WEEK_DAYS:
		case AppUtils.REPEAT_2_WEEK_DAYS:
		case AppUtils.REPEAT_3_WEEK_DAYS:
		case AppUtils.REPEAT_4_WEEK_DAYS:
		case AppUtils.REPEAT_LAST_WEEK_DAYS:
			tvMoreRepOpts.setVisibility(View.INVISIBLE);
			tvEwmRepeatHint.setVisibility(View.VISIBLE);
			llWeekDays.setVisibility(View.VISIBLE);
			flCustomRepeat.setBackgroundResource(R.drawable.bg_round_rect_pressed);
			mRepeatType = repeatType;
			setupCustomDaysView(repeatType);
			break;
			
		// handleNthRepeat turns some every-N values into the equal simple repeat. Only when it
		// declines are the every-N type and label applied here.
		case AppUtils.REPEAT_N_DAYS:
		case AppUtils.REPEAT_N_WEEKS:
		case AppUtils.REPEAT_N_MONTHS:
		case AppUtils.REPEAT_N_YEARS:
		case AppUtils.REPEAT_N_HOURS:
		case AppUtils.REPEAT_N_MINUTES:
			if (!handleNthRepeat(repeatType)) {
				mRepeatType = repeatType;
				handleRepeatNthType(repeatType);
			}
			break;
		}
	}

	/**
	 * Returns true when the every-N choice equals a simple repeat and has been converted to it.
	 * These cases are 24 hours or 1 day to daily, 7 days to weekly, and 12 months to yearly. In
	 * each case mRecurrenceValue is set to 0 and the simple option is selected through
	 * onRepeatChoosed.
	 */
	private boolean handleNthRepeat(int repeatType) {
		boolean shouldSetUp = true;
		
		if (repeatType == AppUtils.REPEAT_N_HOURS && mRecurrenceValue == 24) {
			mRecurrenceValue = 0;
			changeRepeatViewState(tvMoreRepOpts, false);
			onRepeatChoosed(AppUtils.REPEAT_DAILY);
		} else if (repeatType == AppUtils.REPEAT_N_DAYS) {
			if (mRecurrenceValue == 1) {
				mRecurrenceValue = 0;
				changeRepeatViewState(tvMoreRepOpts, false);
				onRepeatChoosed(AppUtils.REPEAT_DAILY);
			} else if (mRecurrenceValue == 7) {
				mRecurrenceValue = 0;
				changeRepeatViewState(tvMoreRepOpts, false);
				onRepeatChoosed(AppUtils.REPEAT_WEEKLY);
			} else
				shouldSetUp = false;
		} else if (repeatType == AppUtils.REPEAT_N_MONTHS && mRecurrenceValue == 12) {
			mRecurrenceValue = 0;
			changeRepeatViewState(tvMoreRepOpts, false);
			onRepeatChoosed(AppUtils.REPEAT_YEARLY);
		} else
			shouldSetUp = false;
		
		return shouldSetUp;
	}
	
	/**
	 * Shows the custom area in its selected state with a label built from the every string,
	 * mRecurrenceValue and the unit name. For example, N 3 with REPEAT_N_WEEKS gives the every
	 * string, then 3, then the week string.
	 */
	private void handleRepeatNthType(int repeatType) {
		tvMoreRepOpts.setVisibility(View.VISIBLE);
		tvEwmRepeatHint.setVisibility(View.INVISIBLE);
		llWeekDays.setVisibility(View.INVISIBLE);
		
		changeRepeatViewState(tvMoreRepOpts, true);
		
		String titleSuffix = getReadableRptType(repeatType);
		tvMoreRepOpts.setText(mRes.getString(R.string.every) + " " + mRecurrenceValue + " " + titleSuffix);
	}

	/**
	 * Returns the unit name for an every-N type, or null for any other type.
	 */
	private String getReadableRptType(int repeatType) {
		String titleSuffix = null;
		
		switch (repeatType) {
		case AppUtils.REPEAT_N_DAYS:
			titleSuffix = mRes.getString(R.string.day);
			break;
			
		case AppUtils.REPEAT_N_WEEKS:
			titleSuffix = mRes.getString(R.string.week);
			break;
			
		case AppUtils.REPEAT_N_MONTHS:
			titleSuffix = mRes.getString(R.string.month);
			break;
			
		case AppUtils.REPEAT_N_YEARS:
			titleSuffix = mRes.getString(R.string.year);
			break;

		case AppUtils.REPEAT_N_HOURS:
			titleSuffix = mRes.getString(R.string.hour);
			break;
			
		case AppUtils.REPEAT_N_MINUTES:
			titleSuffix = mRes.getString(R.string.minute);
			break;
		}
		return titleSuffix;
	}

	/**
	 * Greys out all seven day labels so that only the days set in the current mask are lit
	 * afterwards.
	 */
	private void resetCustomDaysView() {
		tvSun.setTextColor(Color.GRAY);
		tvMon.setTextColor(Color.GRAY);
		tvTue.setTextColor(Color.GRAY);
		tvWed.setTextColor(Color.GRAY);
		tvThu.setTextColor(Color.GRAY);
		tvFri.setTextColor(Color.GRAY);
		tvSat.setTextColor(Color.GRAY);
	}

	/**
	 * Builds the hint from the every-week or every-month string plus the ordinal. It then walks
	 * the digits of mRecurrenceValue to light the chosen days.
	 */
	private void setupCustomDaysView(int repeatType) {
		resetCustomDaysView();
		
		String repHint = null;
		switch (repeatType) {
		case AppUtils.REPEAT_WEEK_DAYS:
			repHint = mRes.getString(R.string.every_week_on);
			break;
			
		case AppUtils.REPEAT_1_WEEK_DAYS:
			repHint = mRes.getString(R.string.every_month_on) + " " + mRes.getString(R.string.first);
			break;
			
		case AppUtils.REPEAT_2_WEEK_DAYS:
			repHint = mRes.getString(R.string.every_month_on) + " " + mRes.getString(R.string.second);
			break;
			
		case AppUtils.REPEAT_3_WEEK_DAYS:
			repHint = mRes.getString(R.string.every_month_on) + " " + mRes.getString(R.string.third);
			break;
			
		case AppUtils.REPEAT_4_WEEK_DAYS:
			repHint = mRes.getString(R.string.every_month_on) + " " + mRes.getString(R.string.fourth);
			break;
			
		case AppUtils.REPEAT_LAST_WEEK_DAYS:
			repHint = mRes.getString(R.string.every_month_on) + " " + mRes.getString(R.string.last);
			break;
			}
		tvEwmRepeatHint.setText(Html.fromHtml(repHint));
		
		// Each decimal digit flags a week day, the last digit being Saturday
		int customDays = mRecurrenceValue;
		int temp = 0;
		int i = 6;
		// Digits are read from the right, starting at Saturday (i = 6) and moving back towards
		// Sunday (i = 0). For example, 1000001 lights Sunday and Saturday, and 11 lights Friday
		// and Saturday. Digits other than 1 are skipped, and any digits beyond the seventh fall
		// into the default case.
		while (customDays >= 1) {
			temp = customDays / 10;
			int mod = customDays % 10;
			if (mod == 1) {
				switch (i) {
				case 0:
					tvSun.setTextColor(Color.WHITE);
					break;
				case 1:
					tvMon.setTextColor(Color.WHITE);
					break;
				case 2:
					tvTue.setTextColor(Color.WHITE);
					break;
				case 3:
					tvWed.setTextColor(Color.WHITE);
					break;
				case 4:
					tvThu.setTextColor(Color.WHITE);
					break;
				case 5:
					tvFri.setTextColor(Color.WHITE);
					break;
				case 6:
					tvSat.setTextColor(Color.WHITE);
					break;
				
				default:
					break;
				}
			}
			
			customDays = temp;
			i--;
		}
	}
	
	/**
	 * Fills the remind-before value and unit from the stored code. The four fixed day presets, and
	 * the literals 17, 37, 57 and 77, show as 1, 3, 5 or 7 days. Any other code is split into a
	 * unit digit and a count. An empty code, or an unknown unit digit, leaves the fields as they
	 * are.
	 */
	private void setupRmdAdvViews(int remindAdv) {
		if (!AppUtils.isEmpty(remindAdv)) {
			switch (remindAdv) {
			case AppUtils.REMIND_1DAY:
			case 17:
				etRemindAdvValue.setText("1");
				spRmdAdvOpt.setSelection(2, true);
				break;
	
			case AppUtils.REMIND_3DAYS:
			case 37:
				etRemindAdvValue.setText("3");
				spRmdAdvOpt.setSelection(2, true);
				break;
	
			case AppUtils.REMIND_5DAYS:
			case 57:
				etRemindAdvValue.setText("5");
				spRmdAdvOpt.setSelection(2, true);
				break;
	
			case AppUtils.REMIND_7DAYS:
			case 77:
				etRemindAdvValue.setText("7");
				spRmdAdvOpt.setSelection(2, true);
				break;
	
			default:
				// For example, the code 152 gives unit digit 2 and count 15. The unit digit
				// selects a spinner position only if it equals one of the REMIND_ADV constants,
				// and the count goes into the text field.
				int newRmdAdvType = getNewRmdAdvType(remindAdv);
				switch (newRmdAdvType) {
				case AppUtils.REMIND_ADV_MIN:
					spRmdAdvOpt.setSelection(0, true);
					break;
	
				case AppUtils.REMIND_ADV_HRS:
					spRmdAdvOpt.setSelection(1, true);
					break;
	
				case AppUtils.REMIND_ADV_DAYS:
					spRmdAdvOpt.setSelection(2, true);
					break;
	
				default:
					return;
				}
				etRemindAdvValue.setText(String.valueOf(getNewRmdAdvValue(remindAdv)));
				break;
			}
		}
	}
	
	/**
	 * Unit part of a remind-before code, taken as its last decimal digit. An empty code gives -1.
	 */
	private int getNewRmdAdvType(int rmdAdv) {
		return AppUtils.isEmpty(rmdAdv) ? -1 : rmdAdv % 10;
	}

	/**
	 * Count part of a remind-before code, taken as the code divided by ten. An empty code gives
	 * -1.
	 */
	private int getNewRmdAdvValue(int rmdAdv) {
		return AppUtils.isEmpty(rmdAdv) ? -1 : rmdAdv / 10;
	}
	
	/**
	 * Single click handler for every view registered with this activity. The date and time fields
	 * are the exception, since they use dateListener and timeListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_voice_input:
			promptSpeechInput();
			break;
		
		case R.id.tv_add_rmd_by_time:
			onCallByTypeChoosed(R.id.tv_add_rmd_by_time);
			break;

		case R.id.tv_add_rmd_by_call:
			// A call-triggered reminder needs both the phone-state permission and, on API 23 and
			// above, the overlay permission. Each missing one starts its own request, and
			// onRequestPermissionsResult and onActivityResult resume this step once it is granted.
			if (hasPermissionReadPhoneState()) {
				if (hasPermissionDrawOverApps())
					onCallByTypeChoosed(R.id.tv_add_rmd_by_call);
				else
					requestDrawOverAppsPermission();
			}
			else
				requestPermissionReadPhoneState();
			break;
		
		case R.id.iv_save_rmd:
			onSaveButtonClicked();
			break;

		case R.id.iv_reminder_photo_pick:
			onPhotoPickClick(v);
			break;
			
		case R.id.iv_add_todo:
		case R.id.iv_add_bday:
		case R.id.iv_add_bills:
		case R.id.iv_add_call:
		case R.id.iv_add_anniv:
			onCategoryChoosed(v);
			break;
		
		// Opens the recurrence dialog with the current type and count. The user's choice returns
		// through onReccurrence.
		case R.id.fl_custom_repeat:
			ReccurrenceDialog recDlg = new ReccurrenceDialog();
			Bundle args = new Bundle();
			args.putInt("repeat", mRepeatType);
			args.putInt("repeat_count", mRecurrenceValue);
			recDlg.setArguments(args);
			recDlg.show(getSupportFragmentManager(), "");
			break;
			
		case R.id.tv_daily:
		case R.id.tv_weekly:
		case R.id.tv_monthly:
		case R.id.tv_yearly:
			onRepeatChoosed(getDefaultRepeatFromViewId(v.getId()));
			break;
			
		case R.id.tv_ring_tone_pick:
			onAlertTonePickClicked();
			break;
		
		// The play button toggles the preview. isRingTonePlaying only checks the MediaPlayer, so
		// while speech is playing a second tap restarts it instead of stopping it.
		case R.id.iv_play_ring_tone:
			if (isRingTonePlaying())
				stopPlayingRingTone();
			else {
				if (mRingToneChoosed.equals(AppUtils.TALKING_ALARM))
					playTestVoice();
				else
					playRingTone();
			}
			break;
		}		
	}

	/**
	 * Speaks the current title, or a fixed fallback phrase when the title is empty, on the ring
	 * stream with QUEUE_FLUSH. Any speech already in progress is replaced.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void playTestVoice() {
		String title = etTitle.getText().toString();
		StringBuilder greatMsg;
		if (!TextUtils.isEmpty(title))
			greatMsg = new StringBuilder(title);
		else
			greatMsg = new StringBuilder("Just Reminder");
		
		if (AppUtils.hasL_21()) {
			mTTSCheck.speak(greatMsg, TextToSpeech.QUEUE_FLUSH, mTtsParamBundle, UTTERANCE_ID);
		} else {
			//noinspection deprecation
			mTTSCheck.speak(greatMsg.toString(), TextToSpeech.QUEUE_FLUSH, mHashAlarm);
		}
	}

	/**
	 * Calling reset after stop returns the player to its idle state so playRingTone can set a new
	 * source. Any speech in progress stops as well.
	 */
	private void stopPlayingRingTone() {
		if (isRingTonePlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
		
		if (mTTSCheck != null)
			mTTSCheck.stop();
	}

	/**
	 * Reports whether the MediaPlayer is playing. Speech from the TTS engine is not counted.
	 */
	private boolean isRingTonePlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * Previews the chosen tone once on the ring stream. When the ring volume is 0 it shows a toast
	 * instead. An empty choice, for example after a silent pick, plays the preference tone.
	 */
	private void playRingTone() {
		if (mAudioMgr.getStreamVolume(AudioManager.STREAM_RING) != 0) {
			Uri uri;
			if (TextUtils.isEmpty(mRingToneChoosed))
				uri = PrefUtils.getAlertToneUri(this);
			else
				uri = Uri.parse(mRingToneChoosed);
			
			try {
				// A preview that played to its end, or failed, has to be reset before a new source.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(getApplicationContext(), uri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				// Playback failures are ignored
			}
		} else
			Toast.makeText(this, R.string.ring_volume_0, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The prompt names the notes field when notes has focus and the title otherwise. When no
	 * speech recogniser is installed, a toast is shown instead.
	 */
	private void promptSpeechInput() {
		String promptTitle = getString(R.string.title);
		if (etNotes != null && etNotes.isFocused())
			promptTitle = getString(R.string.notes_alone);
		
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptTitle);

		try {
			startActivityForResult(intent, REQ_CODE_VOICE_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the system ringtone picker with silent and default entries. The default entry is the
	 * alarm tone, and the current choice is preselected.
	 */
	private void onAlertTonePickClicked() {
        Intent ringTonePickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringTonePickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        ringTonePickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        ringTonePickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        ringTonePickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (mRingToneChoosed != null)
            ringTonePickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRingToneChoosed));
        else
            ringTonePickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        
        mJRApp.setOneTimeTimeout(45);
        startActivityForResult(ringTonePickIntent, REQ_CODE_RING_TONE_PICK);
	}

	/**
	 * The overlay settings screen is started with request code 60. Its grant is checked outside
	 * the RESULT_OK branch, so the grant is picked up whatever result that screen returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 60 && hasPermissionDrawOverApps())
			onCallByTypeChoosed(R.id.tv_add_rmd_by_call);
		
		// Canceled or failed results are ignored. Only the camera result is handled without
		// returned data, because the camera writes to mCaptureUri.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Uri imgUri = data.getData();
				
				switch (requestCode) {
				case REQ_CODE_PHOTO_PICK:
					if (imgUri != null) {
						mPhotoUri = imgUri.toString();
						Picasso.with(this).load(mPhotoUri).error(R.drawable.ic_no_image).into(ivReminderPhotoPick);
					}
					break;
					
				case REQ_CODE_CONTACT_PICK:
					pickContact(imgUri);
					break;
					
				case REQ_CODE_VOICE_INPUT:
					ArrayList<String> result = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (result != null && result.size() > 0) {
						if (etNotes.isFocused())
							etNotes.setText(result.get(0));
						else 
							etTitle.setText(result.get(0));							
					}
					break;
				
				// A null picked URI means the silent entry was chosen, and it is stored as an
				// empty string.
				case REQ_CODE_RING_TONE_PICK:
					Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (ringtoneUri != null)
						mRingToneChoosed = ringtoneUri.toString();
					else
						mRingToneChoosed = "";
	
					tvRingTonePick.setText(PrefUtils.getRingtoneSummary(this, mRingToneChoosed));
					
					break;		
				}				
			} else if (requestCode == REQ_CODE_CAPTURE) {
				if (mCaptureUri != null)
					mPhotoUri = mCaptureUri.toString();
				Picasso.with(this).load(mPhotoUri).error(R.drawable.ic_no_image).into(ivReminderPhotoPick);
			}
		}
	}
	
	/**
	 * Reads the picked contact's name and photo into the title and picture. It then loads that
	 * contact's phone numbers: one number is filled in directly, and several numbers are offered
	 * in a choice dialog.
	 */
	private void pickContact(Uri imgUri) {
		if (imgUri != null) {
			// On API 11 and above the projection includes the photo thumbnail URI. On older
			// versions _ID is listed again, and the photo URI is built from the contact's photo
			// directory.
			String[] prjContacts = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					AppUtils.hasHC_11() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI 
							: ContactsContract.Contacts._ID };

			Cursor cContact = getContentResolver().query(imgUri, prjContacts, null, null, null);

			if (cContact != null && cContact.getCount() <= 0) {
				cContact.close();
			} else if (cContact != null) {
				if (cContact.moveToFirst()) {
					String nameExtract;
					if (AppUtils.hasHC_11()) {
						nameExtract = cContact.getString(cContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						mPhotoUri = cContact.getString(cContact.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
					} else {
						nameExtract = cContact.getString(cContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						mPhotoUri = Uri.withAppendedPath(Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_URI, cContact.getString(cContact
										.getColumnIndex(ContactsContract.Contacts._ID))),
								ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString();
					}
					Picasso.with(this).load(mPhotoUri).error(R.drawable.ic_no_image).into(ivReminderPhotoPick);
					etTitle.setText(nameExtract);
					
					// The picked URI ends in the contact id, which is the value matched against
					// Phone.CONTACT_ID.
					String contactId = imgUri.getLastPathSegment();
					Cursor cPhone = getContentResolver().query(Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
							new String[] { contactId }, null);

					if (cPhone != null && cPhone.getCount() <= 0) {
						cPhone.close();
					} else if (cPhone != null) {
						final int contactNumberColumnIndex = cPhone.getColumnIndex(Phone.NUMBER);
						int PNumberCount = cPhone.getCount();
						if (PNumberCount == 0) {
							etPhoneNumber.setText("");
						} else if (PNumberCount == 1) {
							cPhone.moveToFirst();
							etPhoneNumber.setText(cPhone
									.getString(contactNumberColumnIndex));
						} else {
							final String[] pNumbers = new String[PNumberCount];
							int i = 0;

							// Rewinds to before the first row so the moveToNext loop collects
							// every number, starting with row 0.
							cPhone.moveToPosition(-1);
							while (cPhone.moveToNext()) {
								pNumbers[i] = cPhone
										.getString(contactNumberColumnIndex);
								i++;
							}

							new AlertDialog.Builder(this).setTitle(mRes.getString(R.string.choose_number))
									.setSingleChoiceItems(pNumbers, -1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// pNumbers is captured by the listener, so the tapped
											// position can index it directly.
											int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
											etPhoneNumber.setText(pNumbers[pos]);
											dialog.dismiss();
										}
									}).show();
						}
						cPhone.close();
					}
				}
				cContact.close();
			}
		}
	}
	
	private boolean hasPermissionReadContacts() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;		
	}
	
	private boolean hasPermissionReadPhoneState() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Below API 23 the overlay permission counts as held. From API 23 onwards it depends on
	 * Settings.canDrawOverlays.
	 */
	private boolean hasPermissionDrawOverApps() {
		return !AppUtils.hasM_23() || Settings.canDrawOverlays(this);
	}
	
	/**
	 * Shown once a permission can no longer be requested through the system dialog. The message is
	 * built from the rationale start, the permission name and the rationale end. For request codes
	 * 10, 20 and 50 its OK button opens the app's details settings. Other codes get no OK action.
	 */
	private void handleNeverAskPermission(int requestCode) {
		
		GenericDialog alert = GenericDialog.getInstance();
		StringBuilder message = new StringBuilder();
		GenericDialog.OnOkClickListener okClick = null;
		
		message.append(getString(R.string.permission_rationale_start));
		
		// 10 is the contact pick and 20 the phone-book birthday sync, both for contacts. 50 is the
		// phone-state request for call-triggered reminders.
		switch (requestCode) {
		case 10:
		case 20:
			message.append(getString(R.string.permission_read_contacts));
			okClick = mSystemPermsListener;
			break;
			
		case 50:
			message.append(getString(R.string.permission_read_phone_state));
			okClick = mSystemPermsListener;
			break;
			
		default:
			break;
		}
		
		message.append(getString(R.string.permission_rationale_end));
		
		Bundle args = new Bundle();
		args.putString("arg_message", message.toString());
		alert.setArguments(args);
		if (okClick != null)
			alert.setOnOkClickListener(okClick, requestCode, false);
		alert.show(getSupportFragmentManager(), "");
    }

	@TargetApi(Build.VERSION_CODES.M)
	/** Requests the permission, or points to the app settings once it was denied for good **/
	private void requestPermissionReadContact(int requestCode) {
		if (AppUtils.hasM_23()) {
			mJRApp.setOneTimeTimeout(45);
			// With no rationale to show, the permission has either never been asked or was denied
			// permanently. The first-request flag, which onRequestPermissionsResult updates, tells
			// the two cases apart.
			if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
				if (PrefUtils.isFirstRequestReadContacts(this))
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_CONTACTS},
							requestCode);
				else
					handleNeverAskPermission(requestCode);
			} else
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_CONTACTS},
						requestCode);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	/** Requests the permission, or points to the app settings once it was denied for good **/
	private void requestPermissionReadPhoneState() {
		// Follows the same flow as the contact request, using request code 50 and the phone-state
		// first-request flag.
		if (AppUtils.hasM_23()) {
			mJRApp.setOneTimeTimeout(45);
			if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
				if (PrefUtils.isFirstRequestReadPhoneState(this))
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							50);
				else
					handleNeverAskPermission(50);
			} else
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						50);
		}
	}
	
	/** No way to request this permission inside M **/ 
	private void requestDrawOverAppsPermission() {
		// The overlay permission has no runtime prompt. The dialog's OK button goes through
		// mSystemAlertListener to the system overlay settings for this package, and the result
		// returns with request code 60.
		mJRApp.setOneTimeTimeout(45);
		
		GenericDialog alert = GenericDialog.getInstance();
		alert.setOnOkClickListener(mSystemAlertListener, 0, true);
		Bundle args = new Bundle();
		args.putString("arg_message", getString(R.string.permission_need_start) + getString(R.string.permission_draw_over_other_apps) + getString(R.string.permission_need_end));
		alert.setArguments(args);
		alert.show(getSupportFragmentManager(), "");
	}

	/**
	 * Opens the contacts picker. The result goes through onActivityResult to pickContact.
	 */
	private void startActivityToPickContact() {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		mJRApp.setOneTimeTimeout(45);
		startActivityForResult(contactPickerIntent, REQ_CODE_CONTACT_PICK);
	}
	
	/**
	 * Opens this app's details settings page with the request code the dialog was created with.
	 */
	private final GenericDialog.OnOkClickListener mSystemPermsListener = new GenericDialog.OnOkClickListener() {
		
		@Override
		public void onOkClicked(int requestCode, String arg) {
			
			Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			i.setData(uri);
			startActivityForResult(i, requestCode);
		}
	};
	
	/**
	 * Opens the overlay permission screen for this package with request code 60. onActivityResult
	 * rechecks the permission when that screen returns.
	 */
	private GenericDialog.OnOkClickListener mSystemAlertListener = new GenericDialog.OnOkClickListener() {
		@TargetApi(23)
		@Override
		public void onOkClicked(int requestCode, String arg) {
			Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			i.setData(Uri.parse("package:" + getPackageName())); 
			startActivityForResult(i, 60);
		}
	};
	
	/**
	 * The request codes match those passed to requestPermissionReadContact and
	 * requestPermissionReadPhoneState. A grant continues the action that was waiting for it. A
	 * denial with no rationale updates the first-request flag, so the next attempt shows the
	 * settings dialog.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 10:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivityToPickContact();
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
					PrefUtils.setFirstRequestReadContacts(this);
			}
			break;
		case 20:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityBDaySync(REQ_CODE_PHONE_BOOK_SYNC);
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
					PrefUtils.setFirstRequestReadContacts(this);
			}
			break;
		case 50:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// With phone state granted but the overlay permission missing, the overlay dialog
				// is not shown from this callback. The flag hands it to onPostResume, which runs
				// once the fragment manager can commit it.
				if (hasPermissionDrawOverApps())
					onCallByTypeChoosed(R.id.tv_add_rmd_by_call);
				else
					mAskingDrawOverAppPermission = true;
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
					PrefUtils.setFirstRequestReadPhoneState(this);
			}
			break;
		}
	}
	
	/**
	 * Shows the overlay dialog that onRequestPermissionsResult deferred, and clears the flag so it
	 * appears only once.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		if (mAskingDrawOverAppPermission) {
			mAskingDrawOverAppPermission = false;
			requestDrawOverAppsPermission();
		}
	}
	
	/**
	 * Pops up a menu of picture sources. Their item ids are the request codes that
	 * onActivityResult handles. The capture entry appears only on devices with a camera.
	 */
	private void onPhotoPickClick(View v) {
		PopupMenu menu = new PopupMenu(this, v);

		menu.getMenu().add(Menu.NONE, REQ_CODE_CONTACT_PICK, 1, R.string.pick_contact);
		menu.getMenu().add(Menu.NONE, REQ_CODE_PHOTO_PICK, 2, R.string.pick_photo);
		if (mPkgMgr.hasSystemFeature(PackageManager.FEATURE_CAMERA))
			menu.getMenu().add(Menu.NONE, REQ_CODE_CAPTURE, 3, R.string.capture_photo);
		
		menu.show();

		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean isConsumed = true;

				switch (item.getItemId()) {
				case REQ_CODE_CONTACT_PICK:
					if (hasPermissionReadContacts())
						startActivityToPickContact();
					else
						requestPermissionReadContact(10);
					break;

				case REQ_CODE_PHOTO_PICK:
					Intent photoPickIntent = new Intent(Intent.ACTION_PICK);
					photoPickIntent.setType("image/*");
					mJRApp.setOneTimeTimeout(45);
					startActivityForResult(Intent.createChooser(photoPickIntent,
							mRes.getString(R.string.select_picture)), REQ_CODE_PHOTO_PICK);
					break;

				case REQ_CODE_CAPTURE:
					Intent takePictureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera saves into mCaptureUri, so the field must be set before launch
					// and is read back on RESULT_OK. The launch is skipped when no camera app can
					// handle the intent.
					mCaptureUri = getOutputMediaFileUri();
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
					if (takePictureIntent.resolveActivity(mPkgMgr) != null) {
						mJRApp.setOneTimeTimeout(45);
						startActivityForResult(takePictureIntent, REQ_CODE_CAPTURE);
					}

					break;

				default:
					isConsumed = false;
					break;
				}
				return isConsumed;
			}
		});
	}
	
	/**
	 * Returns a file URI in a JustReminder folder under the public Pictures directory, named IMG_
	 * plus the current date and time. It returns null, after a toast, when the folder is missing
	 * and cannot be created.
	 */
	private Uri getOutputMediaFileUri() {
		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory
				(Environment.DIRECTORY_PICTURES), "JustReminder");
		
		Uri newUri = null;
		
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Toast.makeText(this, "No Sd Card!", Toast.LENGTH_SHORT).show();
		} else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_" + timeStamp + ".jpg");
			newUri = Uri.fromFile(mediaFile);
		}
		
		return newUri;
	}
	
	/**
	 * Opens the date picker on the day of mSubmitTime, or on today when that is 0. The picked date
	 * comes back through onDateSet.
	 */
	private View.OnClickListener dateListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			if (mSubmitTime != 0)
				c.setTimeInMillis(mSubmitTime);
			
			try {
				mDatePickerDialog = DatePickerDialog.newInstance(AddReminderAct.this,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
			} catch (IllegalArgumentException e) {
				// The picker takes the years 1902 to 2037 only; outside them it opens on today.
				Calendar now = Calendar.getInstance();
				mDatePickerDialog = DatePickerDialog.newInstance(AddReminderAct.this,
						now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), false);
			}
			// Below API 11 a single tap on a day confirms it and closes the picker.
			if (!AppUtils.hasHC_11())
				mDatePickerDialog.setCloseOnSingleTapDay(true);
			
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			
		}
	};
	
	/**
	 * Opens the time picker on the hour and minute of mSubmitTime, in 24-hour form when the
	 * preference asks for it. The result comes back through onTimeSet.
	 */
	private View.OnClickListener timeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			if (mSubmitTime != 0)
				c.setTimeInMillis(mSubmitTime);
			mTimePickerDialog = TimePickerDialog.newInstance(AddReminderAct.this,
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					PrefUtils.is24Hour(AddReminderAct.this), false);
			mTimePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			
		}
	};
	
	/**
	 * Choosing by-time copies the picked mSubmitTime into mReminderTime. Choosing by-call stores
	 * the CALL_RMD_BY_CALL sentinel. The views are then rebuilt from that value.
	 */
	private void onCallByTypeChoosed(int viewId) {
		switch (viewId) {
		case R.id.tv_add_rmd_by_time:
            mReminderTime = mSubmitTime;
			break;

		case R.id.tv_add_rmd_by_call:
            mReminderTime = AppUtils.CALL_RMD_BY_CALL;
			break;
		}

		setupCallByTypeView();
	}

    /**
     * For a call-triggered reminder, the repeat is cleared and the direction checkboxes are set
     * from mRecurrenceValue. The time, tone, repeat and remind-before sections are hidden and the
     * call area is shown. Otherwise the time sections come back, with repeat and remind-before
     * still obeying the no-time checkbox.
     */
    private void setupCallByTypeView() {
		if (mReminderTime == AppUtils.CALL_RMD_BY_CALL) {
			// A call-triggered reminder has no repeat, so the type is reset and the repeat views
			// are cleared.
			mRepeatType = 0;
			resetRepeatViews();

			// 1: outgoing, 10: incoming, 11: both
			switch (mRecurrenceValue) {
			case 1:
				cbIncoming.setChecked(false);
				cbOutgoing.setChecked(true);
				break;
				
			case 10:
				cbIncoming.setChecked(true);
				cbOutgoing.setChecked(false);
				break;
				
			case 11:
				cbIncoming.setChecked(true);
				cbOutgoing.setChecked(true);
				break;

			default:
				cbIncoming.setChecked(false);
				cbOutgoing.setChecked(false);
				break;
			}
			
			// The notes hint changes because, for a call-triggered reminder, onSaveButtonClicked
			// requires notes.
			etNotes.setHint(R.string.notes_alone);
			rlRmdTimeArea.setVisibility(View.GONE);
			llRingTalkPickArea.setVisibility(View.GONE);
			rlAddRepeatArea.setVisibility(View.GONE);
			rlAddRemindAdv.setVisibility(View.GONE);
			
			rlRmdByCallArea.setVisibility(View.VISIBLE);
			
			changeRepeatViewState(tvCallRmdByCall, true);
			changeRepeatViewState(tvCallRmdByTime, false);
			
		} else {
			etNotes.setHint(R.string.notes);
			rlRmdTimeArea.setVisibility(View.VISIBLE);
			llRingTalkPickArea.setVisibility(View.VISIBLE);
			if (cbNoTime.isChecked()) {
				rlAddRepeatArea.setVisibility(View.GONE);
				rlAddRemindAdv.setVisibility(View.GONE);
			} else {
				rlAddRepeatArea.setVisibility(View.VISIBLE);
				rlAddRemindAdv.setVisibility(View.VISIBLE);
			}
			
			rlRmdByCallArea.setVisibility(View.GONE);
			
			changeRepeatViewState(tvCallRmdByCall, false);
			changeRepeatViewState(tvCallRmdByTime, true);
		}
	}
	
	/**
	 * When a touch lands outside the focused text field, focus is cleared from all five fields and
	 * the keyboard is hidden. Every path returns false, so the touch is never consumed and normal
	 * handling continues.
	 */
	private View.OnTouchListener mInterseptorListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Rect outRect = new Rect();
			    if (etTitle.isFocused() || etPhoneNumber.isFocused() 
			    		|| etNotes.isFocused() || etAmount.isFocused()
			    		|| etRemindAdvValue.isFocused()) {
			        if (etTitle.isFocused())
			        	etTitle.getGlobalVisibleRect(outRect);
			        else if (etPhoneNumber.isFocused())
			        	etPhoneNumber.getGlobalVisibleRect(outRect);
			        else if (etNotes.isFocused())
			        	etNotes.getGlobalVisibleRect(outRect);
			        else if (etAmount.isFocused())
			        	etAmount.getGlobalVisibleRect(outRect);
			        else if (etRemindAdvValue.isFocused())
			        	etRemindAdvValue.getGlobalVisibleRect(outRect);

					// Raw coordinates are compared because the field's rectangle comes from
					// getGlobalVisibleRect, which is in screen coordinates.
					if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
						etTitle.clearFocus();
						etPhoneNumber.clearFocus();
						etNotes.clearFocus();
						etAmount.clearFocus();
						etRemindAdvValue.clearFocus();
						
						hideKeyboard();
						
						return false;
					}
			    }
			}
			return false;
		}

	};
	
	/**
	 * Switches the form to the tapped category. The birthday icon reacts even when birthday is
	 * already selected, because it also opens the sync popup.
	 */
	private void onCategoryChoosed(View v) {
		int category = getCategoryFromViewId(v.getId());
		
		if (category != mCategory || category == AppUtils.CATEGORY_BIRTHDAY) {
			if (category != -1) {
				mCategory = category;
				
				// The popup offers a phone-book sync or creating a new birthday. Creating new
				// needs no action, since mCategory was already switched above. The sync path
				// leaves this screen.
				if (category == AppUtils.CATEGORY_BIRTHDAY) {
					PopupMenu menu = new PopupMenu(this, v);

					menu.getMenu().add(Menu.NONE, REQ_CODE_PHONE_BOOK_SYNC, 1, R.string.phone_book_sync_bday);
					menu.getMenu().add(Menu.NONE, REQ_CODE_CREATE_NEW, 3, R.string.create_new_bday);
					
					menu.show();
					
					menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							boolean isConsumed = false;
							
							switch (item.getItemId()) {
							case REQ_CODE_PHONE_BOOK_SYNC:
								if (hasPermissionReadContacts())
									startActivityBDaySync(REQ_CODE_PHONE_BOOK_SYNC);
								else
									requestPermissionReadContact(20);
								break;
								
							case REQ_CODE_FB_SYNC:
								hideKeyboard();
								startActivityBDaySync(REQ_CODE_FB_SYNC);
								break;
							}

							return isConsumed;
						}
					});
				}
				
				setupViewForCategory();
			}
		}
	}
			
	/**
	 * Starts the birthday sync screen with the chosen sync type and finishes this screen, so
	 * nothing typed here is saved.
	 */
	private void startActivityBDaySync(int syncType) {
		Intent intent = new Intent(getApplicationContext(), BdaySyncActivity.class);
		intent.putExtra("extra_bday_sync", syncType);
		startActivity(intent);
		
		this.finish();
	}

	private void setupViewForCategory() {
		
		resetCategoryViews();
		
		// The time, tone, repeat and remind-before sections are shown for every category first.
		// The call case then hides them again through setupCallByTypeView when the reminder is
		// call-triggered.
		viewCatColorBar.setBackgroundResource(AppUtils.getCategoryColorId(mCategory));
		llRingTalkPickArea.setVisibility(View.VISIBLE);
		rlRmdTimeArea.setVisibility(View.VISIBLE);
		if (cbNoTime.isChecked()) {
			rlAddRepeatArea.setVisibility(View.GONE);
			rlAddRemindAdv.setVisibility(View.GONE);
		} else {
			rlAddRepeatArea.setVisibility(View.VISIBLE);
			rlAddRemindAdv.setVisibility(View.VISIBLE);
		}
		
		switch (mCategory) {
		case AppUtils.CATEGORY_TODO:
			hsvChooser.setCenter(0);
			ivAddTodo.setBackgroundResource(R.drawable.bg_category_icon_white_circle);
			tvAddTodo.setTextColor(mRes.getColor(android.R.color.white));
			etTitle.setHint(R.string.title);
			etNotes.setVisibility(View.VISIBLE);
			etNotes.setHint(R.string.notes);
			llBillAmountArea.setVisibility(View.GONE);
			etPhoneNumber.setHint(R.string.phone_number);
			cbShowAge.setVisibility(View.GONE);
			rlAddCallRmdWay.setVisibility(View.GONE);
			rlRmdByCallArea.setVisibility(View.GONE);
			break;
		
		case AppUtils.CATEGORY_BIRTHDAY:
			hsvChooser.setCenter(1);
			ivAddBDay.setBackgroundResource(R.drawable.bg_category_icon_white_circle);
			tvAddBDay.setTextColor(mRes.getColor(android.R.color.white));
			etTitle.setHint(R.string.birthday_title);
			etNotes.setVisibility(View.VISIBLE);
			etNotes.setHint(R.string.notes);
			llBillAmountArea.setVisibility(View.GONE);
			etPhoneNumber.setHint(R.string.phone_number);
			if (!cbNoTime.isChecked())
				cbShowAge.setVisibility(View.VISIBLE);
			rlAddCallRmdWay.setVisibility(View.GONE);
			rlRmdByCallArea.setVisibility(View.GONE);
			break;
		
		case AppUtils.CATEGORY_BILLS:
			hsvChooser.setCenter(2);
			ivAddBill.setBackgroundResource(R.drawable.bg_category_icon_white_circle);
			tvAddBill.setTextColor(mRes.getColor(android.R.color.white));
			etTitle.setHint(R.string.bills_title);
			etNotes.setVisibility(View.GONE);
			llBillAmountArea.setVisibility(View.VISIBLE);
			etPhoneNumber.setHint(R.string.phone_number);
			cbShowAge.setVisibility(View.GONE);
			rlAddCallRmdWay.setVisibility(View.GONE);
			rlRmdByCallArea.setVisibility(View.GONE);
			break;
		
		case AppUtils.CATEGORY_ANNIVERSARY:
			hsvChooser.setCenter(4);
			ivAddAnniv.setBackgroundResource(R.drawable.bg_category_icon_white_circle);
			tvAddAnniv.setTextColor(mRes.getColor(android.R.color.white));
			etTitle.setHint(R.string.anniv_title);
			etNotes.setVisibility(View.VISIBLE);
			etNotes.setHint(R.string.notes);
			llBillAmountArea.setVisibility(View.GONE);
			etPhoneNumber.setHint(R.string.phone_number);
			cbShowAge.setVisibility(View.GONE);
			rlAddCallRmdWay.setVisibility(View.GONE);
			rlRmdByCallArea.setVisibility(View.GONE);
			break;
		
		case AppUtils.CATEGORY_CALL:
			hsvChooser.setCenter(3);
			ivAddCall.setBackgroundResource(R.drawable.bg_category_icon_white_circle);
			tvAddCall.setTextColor(mRes.getColor(android.R.color.white));
			etTitle.setHint(R.string.birthday_title);
			etNotes.setVisibility(View.VISIBLE);
			etNotes.setHint(R.string.notes_alone);
			llBillAmountArea.setVisibility(View.GONE);
			etPhoneNumber.setHint(R.string.phone_number);
			cbShowAge.setVisibility(View.GONE);
			rlAddCallRmdWay.setVisibility(View.VISIBLE);
			// The call category rebuilds its sections from mReminderTime, so an edited
			// call-triggered reminder opens with its direction checkboxes set.
			setupCallByTypeView();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Clears the highlight circle and greys the label of every category, so only one is
	 * highlighted after setupViewForCategory.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void resetCategoryViews() {
		AppUtils.setBackGround(ivAddTodo, null);
		AppUtils.setBackGround(ivAddBDay, null);
		AppUtils.setBackGround(ivAddAnniv, null);
		AppUtils.setBackGround(ivAddBill, null);
		AppUtils.setBackGround(ivAddCall, null);
		
		int gray = mRes.getColor(R.color.android_gray);
		tvAddTodo.setTextColor(gray);
		tvAddBDay.setTextColor(gray);
		tvAddAnniv.setTextColor(gray);
		tvAddBill.setTextColor(gray);
		tvAddCall.setTextColor(gray);
	}
	
	/**
	 * Turns the remind-before text and spinner into one code: the count times ten plus the unit
	 * constant. An empty entry, a non-numeric entry or 0 gives -1. For example, 15 with the
	 * spinner at position 1 gives 150 plus REMIND_ADV_HRS.
	 */
	private int getChosenRmdAdvValue() {
		int rmdAdvValue = -1;
		String s = etRemindAdvValue.getText().toString();
		
		if (TextUtils.isEmpty(s))
			return rmdAdvValue;
		
		try {
			rmdAdvValue = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return rmdAdvValue;
		}
		
		// No Remind before
		if (rmdAdvValue == 0) {
			return -1;
		}
		
		// Last digit stores the unit chosen in the spinner
		switch (spRmdAdvOpt.getSelectedItemPosition()) {
		// The three positions are the minute, hour and day entries of the spinner. Any other
		// position returns the bare count.
		case 0:
			rmdAdvValue = rmdAdvValue *  10 + AppUtils.REMIND_ADV_MIN;
			break;
			
		case 1:
			rmdAdvValue = rmdAdvValue *  10 + AppUtils.REMIND_ADV_HRS;
			break;
			
		case 2:
			rmdAdvValue = rmdAdvValue *  10 + AppUtils.REMIND_ADV_DAYS;
			break;
		}

		return rmdAdvValue;
	}
	
	/**
	 * Hides the soft keyboard using the window token of the content root, whichever field had
	 * focus.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
	}
	
	/**
	 * Replaces the date of mSubmitTime with the picked one and keeps its time of day.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mSubmitTime);
		c.set(year, month, day);
		mSubmitTime = c.getTimeInMillis();
		tvDate.setText(PrefUtils.getFormattedDate(this, mSubmitTime, false));
	}

	/**
	 * Replaces the hour and minute of mSubmitTime and zeroes seconds and milliseconds, so saved
	 * times fall on a whole minute.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay,
			int minute) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mSubmitTime);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mSubmitTime = c.getTimeInMillis();
		tvTime.setText(PrefUtils.getFormattedTime(this, mSubmitTime));
	}
	
	/**
	 * Receives the recurrence dialog's choice. A count of 0 clears the repeat type.
	 * onRepeatChoosed then shows the result, and may turn every-N values into simple repeats.
	 */
	@Override
	public void onReccurrence(int repeatType, int recurrenceValue) {
		mRecurrenceValue = recurrenceValue;
		if (recurrenceValue == 0)
			mRepeatType = 0;
		else
			mRepeatType = repeatType;
		onRepeatChoosed(mRepeatType);
	}
	
	/**
	 * Checks the form, derives the firing time and writes the row. It then sets or cancels the
	 * alarms and closes the screen. Each failed check marks the field red or shows a toast, and
	 * the screen stays open.
	 */
	private void onSaveButtonClicked() {
		String title = etTitle.getText().toString();
		String number = etPhoneNumber.getText().toString();
		// An empty title stops the save and turns the title hint red.
		if (TextUtils.isEmpty(title)) {
			etTitle.setHintTextColor(Color.RED);
		} else {
			String notes;
			// For bills the amount is saved as the notes value, and an empty amount is stored as
			// 0.0.
			if (mCategory == AppUtils.CATEGORY_BILLS) {
				notes = etAmount.getText().toString();
				if (TextUtils.isEmpty(notes))
					notes = "0.0";
			} else
				notes = etNotes.getText().toString();
			
			// A call reminder cannot be saved without a number.
			if (mCategory == AppUtils.CATEGORY_CALL && TextUtils.isEmpty(number)){
				etPhoneNumber.setHintTextColor(Color.RED);
			}
			else {
				boolean ageShow = cbShowAge.isChecked();
				boolean vibrate = cbVibrate.isChecked();
		
				if (mCategory == AppUtils.CATEGORY_CALL
						&& mReminderTime == AppUtils.CALL_RMD_BY_CALL) {
					if (TextUtils.isEmpty(notes)) {
						etNotes.setHintTextColor(Color.RED);
						return;
					}

					// Rebuilds the direction code from the checkboxes: incoming sets 10 and
					// outgoing adds 1. With both checked the code becomes 11. With neither checked
					// it stays 0, which stops the save.
					mRecurrenceValue = 0;

					//Clear the Previous selection. set the new values only
					if (cbIncoming.isChecked())
						mRecurrenceValue = 10;
					if (cbOutgoing.isChecked())
						mRecurrenceValue++;

					if (mRecurrenceValue == 0) {
						Toast.makeText(this,
								getResources().getString(R.string.call_rmnd_call_error),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (!cbNoTime.isChecked()) {
					// With no repeat, the picked time must lie in the future. With a repeat, a
					// past time or any week-day type asks AlarmUtils for the next occurrence from
					// mSubmitTime and mRecurrenceValue. A future time with another repeat type is
					// used as it is.
					if (mRepeatType == 0) {
						if (AlarmUtils.isFutureTime(mSubmitTime))
							mReminderTime = mSubmitTime;
						else {
							Toast.makeText(this, getResources().getString(R.string.reminder_time_error), Toast.LENGTH_SHORT).show();
							return;
						}
					} else if (mSubmitTime <= Calendar.getInstance().getTimeInMillis() 
							|| mRepeatType == AppUtils.REPEAT_WEEK_DAYS
							|| mRepeatType == AppUtils.REPEAT_1_WEEK_DAYS
							|| mRepeatType == AppUtils.REPEAT_2_WEEK_DAYS
							|| mRepeatType == AppUtils.REPEAT_3_WEEK_DAYS
							|| mRepeatType == AppUtils.REPEAT_4_WEEK_DAYS
							|| mRepeatType == AppUtils.REPEAT_LAST_WEEK_DAYS)
						mReminderTime = AlarmUtils.getNextReminderTime(mRepeatType,
								mSubmitTime, mRecurrenceValue);
					else
						mReminderTime = mSubmitTime;
				}

				// The remind-before code is read even for no-time reminders. In that case it is
				// replaced by 0 in the stored row.
				int remAdvTime = getChosenRmdAdvValue();
				ContentValues initialValues = new ContentValues();
				initialValues.put("category", mCategory);
				initialValues.put("status", AppUtils.STATUS_ACTIVE);
				initialValues.put("reminder_title", title.trim());
				initialValues.put("reminder_notes", notes.trim());
				if (number != null)
					initialValues.put("number", number);
				initialValues.put("photo", mPhotoUri);
				
				// Timed reminders store the derived schedule. Call-triggered reminders also take
				// this branch, so their sentinel time and direction code are stored in
				// reminder_time and repeat_count.
				if (!cbNoTime.isChecked()) {
					initialValues.put("reminder_time", mReminderTime);
					initialValues.put("submit_time", mSubmitTime);
					initialValues.put("repeat", mRepeatType);
					initialValues.put("reminder_time_before", remAdvTime);
					initialValues.put("repeat_count", mRecurrenceValue);
				} else {
					// No-time reminders store the NO_RMD_TIME sentinel in both time columns, with
					// zero repeat and remind-before values.
					initialValues.put("reminder_time", AppUtils.NO_RMD_TIME);
					initialValues.put("submit_time", AppUtils.NO_RMD_TIME);
					initialValues.put("repeat", 0);
					initialValues.put("reminder_time_before", 0);
					initialValues.put("repeat_count", 0);
				}
				// The show-age flag is written only for birthdays, in the latitude column that
				// onCreate reads.
				if (mCategory == AppUtils.CATEGORY_BIRTHDAY)
					initialValues.put("latitude", ageShow ? String.valueOf(AppUtils.YES) : String.valueOf(AppUtils.NO));
				initialValues.put("alert_tone", mRingToneChoosed);
		        initialValues.put("vibrate", vibrate ? 1 : 0);

				// An existing row is updated in place. A new row is inserted, and its URI is kept
				// for the alarm step below.
				if (mReminderUri != null)
					getContentResolver().update(mReminderUri, initialValues, null, null);
				else
					mReminderUri = getContentResolver().insert(ReminderProvider.RmdTable.CONTENT_URI, initialValues);

				// Insert returns the new row URI. A null result skips the alarms but still closes
				// the screen. Call-triggered and no-time reminders get no alarm and lose any they
				// had. The row id is parsed from the numeric last path segment.
				if (mReminderUri != null) {
					int rId = Integer.parseInt(mReminderUri.getLastPathSegment());
					if (AppUtils.CALL_RMD_BY_CALL != mReminderTime && !cbNoTime.isChecked()) {
						AlarmUtils.setActualAlarm(this, rId, mReminderTime);
						AlarmUtils.setAdvRmdAlarm(this, rId, mReminderTime, remAdvTime);
					} else
						AlarmUtils.cancelAllAlarms(this, rId);
				}
				// The screen closes once a save is attempted, even if the insert gave no URI.
				finish();
			}
		}
	}
}
