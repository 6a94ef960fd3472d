/*
 * A snooze-delay picker dialog. The user picks one of four toggle options: three fixed delays,
 * plus a custom delay typed as digits on an on-screen keypad with a unit chosen in a spinner.
 * setupViews binds every field and listener. The toggle listener keeps at most one option checked
 * and shows the custom panel only for the fourth. onClick edits the typed digits or closes the
 * dialog. On OK, onOKClicked works out an absolute time, trims it to the whole minute and hands it
 * to the listener, so setOnOkClickListener must be called before OK is pressed.
 */
package in.dalvidex.justremind.views;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.adapters.CustomSpinAdapter;

import java.util.Calendar;

public class SnoozePickerDialog extends BaseDialog implements OnClickListener{
	/**
	 * Exactly four options; indexes 0 to 2 map to 5, 30 and 60 minutes in onOKClicked, and index 3
	 * is the custom option that reveals llCustomSnooze.
	 */
	private ToggleButton[] mDefaultSnoozeOptionButtons = new ToggleButton[4];
	private LinearLayout llCustomSnooze;
	private Button bt0, bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, btOK, btCancel;
	private ImageView ivBackspace;
	private EditText tvSnoozeValue;
	private Spinner spCustomSnooze;
	private OnSnoozeListener mListener;
	private Resources mRes;
    /**
     * Labels for the four toggles, loaded in setupViews; the resource array needs at least four
     * entries or the setup loop indexes past its end.
     */
    private String[] mDefaultSnoozeStrings;

	/**
	 * onOKClicked calls mListener without a null check, so this must be set before the user can
	 * press OK.
	 */
	public void setOnOkClickListener(OnSnoozeListener listener){
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_snooze_picker);

		setupViews(dialog);
		return dialog;
	}

	/**
	 * Assigns every field used by the click handlers, so it has to run before the dialog is shown;
	 * onCreateDialog calls it right after setContentView so findViewById can resolve the ids.
	 */
	protected void setupViews(Dialog dialog) {
		super.setupViews(dialog);
		mRes = getResources();
		mDefaultSnoozeStrings = mRes.getStringArray(R.array.default_snooze_options);

		((TextView) dialog.findViewById(R.id.st_snooze_picker_title)).setTypeface(BaseApplication.getTypeFLatoReg());
		((TextView) dialog.findViewById(R.id.st_snooze_picker_quick_options)).setTypeface(BaseApplication.getTypeFLatoBla());
		((TextView) dialog.findViewById(R.id.st_custom_snooze_options)).setTypeface(BaseApplication.getTypeFLatoBla());

		llCustomSnooze = (LinearLayout) dialog.findViewById(R.id.ll_custom_snooze_interval);

		LinearLayout llDefaultSnooze = (LinearLayout) dialog.findViewById(R.id.tb_quick_snooze_options);
		// The first four children of the container are cast to ToggleButton in display order, so
		// their order decides which index means which delay.
		for (int i = 0; i < 4; i++) {
			mDefaultSnoozeOptionButtons[i] = (ToggleButton) llDefaultSnooze.getChildAt(i);
			mDefaultSnoozeOptionButtons[i].setTypeface(BaseApplication.getTypeFLatoReg());
            // Setting the same label for on and off keeps the caption unchanged when the toggle
            // flips.
            mDefaultSnoozeOptionButtons[i].setText(mDefaultSnoozeStrings[i]);
            mDefaultSnoozeOptionButtons[i].setTextOff(mDefaultSnoozeStrings[i]);
            mDefaultSnoozeOptionButtons[i].setTextOn(mDefaultSnoozeStrings[i]);
			mDefaultSnoozeOptionButtons[i].setOnCheckedChangeListener(mSnoozeChangeListener);
		}
		
		tvSnoozeValue = (EditText) dialog.findViewById(R.id.tv_custom_snooze_interval);
		tvSnoozeValue.setTextColor(Color.BLACK);
		tvSnoozeValue.setTypeface(BaseApplication.getTypeFLatoBla());

		bt0 = (Button) dialog.findViewById(R.id.bt_0);	
		bt0.setTypeface(BaseApplication.getTypeFLatoReg());
		bt0.setOnClickListener(this);

		bt1 = (Button) dialog.findViewById(R.id.bt_1);
		bt1.setOnClickListener(this);
		bt1.setTypeface(BaseApplication.getTypeFLatoReg());

		bt2 = (Button) dialog.findViewById(R.id.bt_2);
		bt2.setOnClickListener(this);
		bt2.setTypeface(BaseApplication.getTypeFLatoReg());

		bt3 = (Button) dialog.findViewById(R.id.bt_3);
		bt3.setOnClickListener(this);
		bt3.setTypeface(BaseApplication.getTypeFLatoReg());

		bt4 = (Button) dialog.findViewById(R.id.bt_4);
		bt4.setOnClickListener(this);
		bt4.setTypeface(BaseApplication.getTypeFLatoReg());

		bt5 = (Button) dialog.findViewById(R.id.bt_5);
		bt5.setOnClickListener(this);
		bt5.setTypeface(BaseApplication.getTypeFLatoReg());

		bt6 = (Button) dialog.findViewById(R.id.bt_6);
		bt6.setOnClickListener(this);
		bt6.setTypeface(BaseApplication.getTypeFLatoReg());

		bt7 = (Button) dialog.findViewById(R.id.bt_7);
		bt7.setOnClickListener(this);
		bt7.setTypeface(BaseApplication.getTypeFLatoReg());

		bt8 = (Button) dialog.findViewById(R.id.bt_8);
		bt8.setOnClickListener(this);
		bt8.setTypeface(BaseApplication.getTypeFLatoReg());

		bt9 = (Button) dialog.findViewById(R.id.bt_9);
		bt9.setOnClickListener(this);
		bt9.setTypeface(BaseApplication.getTypeFLatoReg());

		ivBackspace = (ImageView) dialog.findViewById(R.id.iv_backspace);
		ivBackspace.setOnClickListener(this);

		String[] snoozeOptions = mRes.getStringArray(R.array.custom_snooze_options);
		spCustomSnooze = (Spinner) dialog.findViewById(R.id.sp_custom_snooze_options);
		spCustomSnooze.setAdapter(new CustomSpinAdapter(getActivity(), R.layout.view_simple_text_item, snoozeOptions));
		// No selection callback is needed: the spinner position is read only when OK is pressed.
		spCustomSnooze.setOnItemSelectedListener(null);
		   
		btOK = (Button) dialog.findViewById(R.id.bt_alert_pve);
		btOK.setTypeface(BaseApplication.getTypeFLatoReg());
		// A null transformation method removes any text transformation, such as a theme's all-caps
		// style, from the caption.
		btOK.setTransformationMethod(null);
		btOK.setOnClickListener(this);
		btCancel = (Button) dialog.findViewById(R.id.bt_alert_nve);
		btCancel.setTypeface(BaseApplication.getTypeFLatoReg());
		btCancel.setTransformationMethod(null);
		
		
		btCancel.setOnClickListener(this);

	}
	
	/**
	 * Makes the toggles act as a radio group. resetAllButtons fires nested callbacks for each
	 * button it unchecks. The outer call then re-applies the tapped state last, so the end result
	 * is only the tapped button checked, or none if it was tapped off.
	 */
	private OnCheckedChangeListener mSnoozeChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			resetAllButtons();
			buttonView.setChecked(isChecked);
			reactToChange();
		}
	};
	
	
	private void resetAllButtons() {
		for (int i = 0; i < mDefaultSnoozeOptionButtons.length; i++) {
			mDefaultSnoozeOptionButtons[i].setChecked(false);
		}
	}
	
	/**
	 * Finds the first checked index, or -1 when none is checked, in which case the custom panel is
	 * hidden.
	 */
	private void reactToChange() {
		int checkedPosition = -1;
		for (int i = 0; i < mDefaultSnoozeOptionButtons.length; i++) {
			if (mDefaultSnoozeOptionButtons[i].isChecked()) {
				checkedPosition = i;
				break;
			}
		}
		if (checkedPosition == 3) { //Custom
			llCustomSnooze.setVisibility(View.VISIBLE);
			// Focus moves to the value field so the custom entry is visible as the active input.
			tvSnoozeValue.requestFocus();
		} else {
			llCustomSnooze.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The current text is read once before the switch, and each digit case appends to this
		// snapshot.
		String s =tvSnoozeValue.getText().toString();

		switch (v.getId()) {
		case R.id.iv_backspace:
			if (!TextUtils.isEmpty(s)) {
				s = s.substring(0, s.length() - 1);
				tvSnoozeValue.setText(s); 
			} 
			break;
		case R.id.bt_1:
			// Both branches give the same text, since appending to an empty string yields just the
			// digit.
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("1");
			else
				tvSnoozeValue.setText(s+"1"); 
		break;
		case R.id.bt_2:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("2");
			else
				tvSnoozeValue.setText(s+"2"); 
			break;
		case R.id.bt_3:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("3");
			else
				tvSnoozeValue.setText(s+"3"); 
			break; 
		case R.id.bt_4:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("4");
			else
				tvSnoozeValue.setText(s+"4"); 
			break;
		case R.id.bt_5:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("5");
			else
				tvSnoozeValue.setText(s+"5"); 
			break;
		case R.id.bt_6:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("6");
			else
				tvSnoozeValue.setText(s+"6"); 
			break;
		case R.id.bt_0:
			// Zero is ignored while the field is empty, so no leading zero appears: 0 then 5 gives
			// "5", while 5 then 0 gives "50".
			if (!TextUtils.isEmpty(s))
				tvSnoozeValue.setText(s+"0");
			break;
		case R.id.bt_7:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("7");
			else
				tvSnoozeValue.setText(s+"7"); 
			break;
		case R.id.bt_8:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("8");
			else
				tvSnoozeValue.setText(s+"8"); 
			break;
		case R.id.bt_9:
			if (TextUtils.isEmpty(s))
				tvSnoozeValue.setText("9");
			else
				tvSnoozeValue.setText(s+"9"); 
			break;
		case R.id.bt_alert_nve:
			dismissWithAnimation(btCancel);
			break;
		// The result is delivered before dismissal; Cancel only dismisses, so the listener is
		// never told.
		case R.id.bt_alert_pve:
			onOKClicked();
			dismissWithAnimation(btOK);
			break;
		}
		}
	
	
	/**
	 * If no option is checked, the listener is not called, yet onClick still dismisses the dialog.
	 */
	private void onOKClicked(){
		
		int checkedPosition = -1;
		for (int i = 0; i < mDefaultSnoozeOptionButtons.length; i++) {
			if (mDefaultSnoozeOptionButtons[i].isChecked()) {
				checkedPosition = i;
				break;
			}
		}
		
		
		if (checkedPosition != -1) {
			// The -1 sentinel survives the switch when the custom value is empty or zero, or when
			// the spinner position is not 0, 1 or 2, and then no callback is made.
			long snoozedTime = -1;
			Calendar curCalendar = Calendar.getInstance();
			switch (checkedPosition) {
			case 0:
				snoozedTime = curCalendar.getTimeInMillis() + (5 * DateUtils.MINUTE_IN_MILLIS);
				break;
			case 1:
				snoozedTime = curCalendar.getTimeInMillis() + (30 * DateUtils.MINUTE_IN_MILLIS);
				break;
			case 2:
				snoozedTime = curCalendar.getTimeInMillis() + (60 * DateUtils.MINUTE_IN_MILLIS);
				break;
			case 3:
				int spItem = spCustomSnooze.getSelectedItemPosition();
				
				String enteredValue = tvSnoozeValue.getText().toString();
				int enteredInt = 0;
				if (!TextUtils.isEmpty(enteredValue))
					enteredInt = Integer.valueOf(enteredValue);
				
				// By the multipliers, spinner position 0 means minutes, 1 hours and 2 days. The
				// long literals keep the product in long: for example, 30 days is 30 * 86400000 =
				// 2,592,000,000, which exceeds the int range.
				if (enteredInt != 0 && spItem==0 ){
					snoozedTime = curCalendar.getTimeInMillis() + (enteredInt * 60L * 1000);
				} else if (enteredInt != 0 &&  spItem==1 ){
					snoozedTime = curCalendar.getTimeInMillis() + (enteredInt * 60L * 60 * 1000);
				} else if (enteredInt != 0 &&  spItem==2 ){
					snoozedTime = curCalendar.getTimeInMillis() + (enteredInt * 24L * 60 * 60  * 1000);
				} 
					
				
				
				break;
			 
			
			}
			if (snoozedTime != -1) {
				Calendar snoozeCal = Calendar.getInstance();
				snoozeCal.setTimeInMillis(snoozedTime);
				// Drops seconds and milliseconds: 10:07:42.500 plus 5 minutes becomes
				// 10:12:00.000.
				snoozeCal.set(Calendar.SECOND, 0);
				snoozeCal.set(Calendar.MILLISECOND, 0);
				mListener.onSnooze(snoozeCal.getTimeInMillis());
			}
		}
	
	}
	
	public interface OnSnoozeListener {
		void onSnooze(long snoozedTime);
	}

}
