/*
 * Lets the user choose how a reminder repeats and reports the choice to the host activity as a
 * type code plus a value. The starting type and value come from the fragment arguments;
 * onCreateDialog maps the type to a spinner position, and the spinner's selection listener shows
 * either the count field or the weekday buttons. For weekday types the value is not a count: each
 * of seven decimal digits marks one weekday as on or off. The week/month label and the nth-week
 * popup change the type between weekly weekdays and one of the five nth-week-of-month types, and
 * Done builds the value and calls the listener.
 */
package in.dalvidex.justremind.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.adapters.CustomSpinAdapter;
import in.dalvidex.justremind.utils.AppUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class ReccurrenceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Item ids for the nth-week popup menu; onMenuItemClick maps each one back to a
     * REPEAT_*_WEEK_DAYS type.
     */
    private static final int RC_FIRST_WEEK = 2001;
    private static final int RC_SECOND_WEEK = 2002;
    private static final int RC_THIRD_WEEK = 2003;
    private static final int RC_FOURTH_WEEK = 2004;
    private static final int RC_LAST_WEEK = 2005;
    /**
     * Holds either a plain count (minutes, hours, days, weeks, months, years) or, for weekday
     * types, the seven-digit weekday code; which one depends on mRepeatType.
     */
    private int mRepeatValue;
    private EditText etRepValue;
    private TextView tvRepType, tvEwm, tvNthWeek;
    private Spinner spRepType;
    /**
     * One of the AppUtils.REPEAT_* codes; it is read from the arguments, changed by the spinner,
     * the week/month label and the popup, and finally passed to the listener.
     */
    private int mRepeatType;
    private LinearLayout llCRepValue, llIncWeekDays, llWeekGroup1, llWeekGroup2;
    /**
     * True while the weekday section means "the nth week of every month" rather than "every week";
     * it decides which type the spinner's weekday position keeps.
     */
    private boolean isNthDayMonthly = false;
    private Resources mRes;
    /**
     * Index 0 is Sunday through index 6 Saturday, which is also the digit order of the weekday
     * code, most significant digit first.
     */
    private ToggleButton[] mWeekByDayButtons = new ToggleButton[7];
    private String[] dayOfWeekString;
    /**
     * Maps button index to the Calendar day constant, which is the index into the
     * DateFormatSymbols short weekday array, whose slot 0 is unused.
     */
    private final int[] TIME_DAY_TO_CALENDAR_DAY = { Calendar.SUNDAY, Calendar.MONDAY,
            Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
            Calendar.SATURDAY };

    private Button btCancel, btDone;

    private OnReccurrenceListener mListener;

    /**
     * Implemented by the host activity; it receives the final type code and value when Done is
     * pressed.
     */
    public interface OnReccurrenceListener {

        void onReccurrence(int reccurrenceType, int reccurrenceValue);
    }

    /**
     * Stores the host activity as the result listener; a host that does not implement the
     * interface makes attachment fail with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnReccurrenceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnCustomDaysListener");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Weekday names must be loaded before setupViews, which uses them to label the toggle
        // buttons.
        dayOfWeekString = new DateFormatSymbols().getShortWeekdays();

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_repeat);
        // The views must exist before the argument switch below, because it selects a spinner
        // position and may set the nth-week label.
        setupViews(dialog);

        // Argument keys are "repeat" for the type and "repeat_count" for the value; with no
        // arguments both fields stay 0, and type 0 falls into the default case unless it matches
        // one of the REPEAT_* constants.
        Bundle repeatBndl = getArguments();
        if (repeatBndl != null) {
            mRepeatType = repeatBndl.getInt("repeat");
            mRepeatValue = repeatBndl.getInt("repeat_count");
        }

        // Spinner positions are 0 minutes, 1 hours, 2 days, 3 weekdays, 4 weeks, 5 months, 6
        // years. Weekly and nth-week-of-month types both use position 3, told apart by
        // isNthDayMonthly.
        switch (mRepeatType) {
            case AppUtils.REPEAT_N_MINUTES:
                // every n minutes
                spRepType.setSelection(0, true);
                break;
            case AppUtils.REPEAT_N_HOURS:
                // every n hours
                spRepType.setSelection(1, true);
                break;
            case AppUtils.REPEAT_N_DAYS:
                // every n days
                spRepType.setSelection(2, true);
                break;
            case AppUtils.REPEAT_N_WEEKS:
                // every n weeks
                spRepType.setSelection(4, true);
                break;
            case AppUtils.REPEAT_N_MONTHS:
                // every n months
                spRepType.setSelection(5, true);
                break;
            case AppUtils.REPEAT_N_YEARS:
                // every n years
                spRepType.setSelection(6, true);
                break;
            case AppUtils.REPEAT_WEEK_DAYS:
                // specific days of every week
                spRepType.setSelection(3, true);
                isNthDayMonthly = false;
                break;
            case AppUtils.REPEAT_1_WEEK_DAYS:
            case AppUtils.REPEAT_2_WEEK_DAYS:
            case AppUtils.REPEAT_3_WEEK_DAYS:
            case AppUtils.REPEAT_4_WEEK_DAYS:
            case AppUtils.REPEAT_LAST_WEEK_DAYS:
                // specific days of the nth week of every month
                isNthDayMonthly = true;
                spRepType.setSelection(3, true);
                // Shows the nth-week label with the matching ordinal text, for example "first" for
                // REPEAT_1_WEEK_DAYS.
                initNthWeek(mRepeatType);
                break;
            // Any other type, including 0 when no arguments were given, opens as weekly weekdays
            // with position 3 selected.
            default:
                isNthDayMonthly = false;
                spRepType.setSelection(3, true);
                mRepeatType = AppUtils.REPEAT_WEEK_DAYS;
                break;
        }

        return dialog;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        super.setupViews(dialog);
        // Cached here because initNthWeek, the spinner listener and the popup all read strings
        // through mRes after this method has run.
        mRes = getResources();

        String[] repeatType = getActivity().getResources().getStringArray(
                R.array.custom_repeat_types);

        spRepType = (Spinner) dialog.findViewById(R.id.sp_custom_rep_type);
        spRepType.setAdapter(new CustomSpinAdapter(getActivity(),
                R.layout.view_spinner_item, repeatType));
        // The listener is attached before onCreateDialog makes its selection, so that selection
        // goes through rptTypeListener and fills in the views for the chosen type.
        spRepType.setOnItemSelectedListener(rptTypeListener);

        View titleLine = dialog.findViewById(R.id.seperator_horizontal);
        titleLine.setBackgroundColor(mRes
                .getColor(AppUtils.getColorSchemeColorId(getActivity())));

        TextView tvTitle = (TextView) dialog.findViewById(R.id.st_custom_repeat);
        tvTitle.setTypeface(BaseApplication.getTypeFLatoReg());
        TextView tvType = (TextView) dialog.findViewById(R.id.st_custom_every);
        tvType.setTypeface(BaseApplication.getTypeFLatoReg());
        TextView tvTitleConn = (TextView) dialog.findViewById(R.id.st_ewm_on);
        tvTitleConn.setTypeface(BaseApplication.getTypeFLatoReg());

        etRepValue = (EditText) dialog.findViewById(R.id.et_custom_rep_value);
        etRepValue.setTypeface(BaseApplication.getTypeFLatoBla());
        etRepValue.setTextColor(AppUtils.getTextColorForTheme(getActivity()));

        tvRepType = (TextView) dialog.findViewById(R.id.st_custom_type);
        tvRepType.setTypeface(BaseApplication.getTypeFLatoReg());
        llCRepValue = (LinearLayout) dialog.findViewById(R.id.ll_custom_rep_value);

        llIncWeekDays = (LinearLayout) dialog.findViewById(R.id.ll_inc_week_days);
        llWeekGroup1 = (LinearLayout) dialog.findViewById(R.id.weekGroup_1);
        llWeekGroup2 = (LinearLayout) dialog.findViewById(R.id.weekGroup_2);
        // The weekday buttons come from the layout: the first four children of weekGroup_1 become
        // indexes 0 to 3, and the first three children of weekGroup_2 become indexes 4 to 6.
        for (int i = 0; i < 7; i++) {
            if (i < 4) {
                mWeekByDayButtons[i] = (ToggleButton) llWeekGroup1.getChildAt(i);
            } else {
                mWeekByDayButtons[i] = (ToggleButton) llWeekGroup2.getChildAt(i - 4);
            }
            mWeekByDayButtons[i].setTypeface(BaseApplication.getTypeFLatoReg());
            // The same short weekday name is used for the normal, off and on text, so the label
            // stays the same whichever state the toggle is in.
            mWeekByDayButtons[i].setText(dayOfWeekString[TIME_DAY_TO_CALENDAR_DAY[i]]);
            mWeekByDayButtons[i].setTextOff(dayOfWeekString[TIME_DAY_TO_CALENDAR_DAY[i]]);
            mWeekByDayButtons[i].setTextOn(dayOfWeekString[TIME_DAY_TO_CALENDAR_DAY[i]]);
            // No change listener is needed: the checked states are read only when Done is pressed.
            mWeekByDayButtons[i].setOnCheckedChangeListener(null);
        }

        tvEwm = (TextView) dialog.findViewById(R.id.tv_ewm_week_month);
        tvEwm.setTypeface(BaseApplication.getTypeFLatoReg());
        tvEwm.setOnClickListener(this);

        tvNthWeek = (TextView) dialog.findViewById(R.id.tv_ewm_nth_week);
        tvNthWeek.setTypeface(BaseApplication.getTypeFLatoReg());
        tvNthWeek.setOnClickListener(this);

        btCancel = (Button) dialog.findViewById(R.id.bt_alert_nve);
        btCancel.setTypeface(BaseApplication.getTypeFLatoReg());
        btCancel.setTransformationMethod(null);
        btCancel.setOnClickListener(this);

        btDone = (Button) dialog.findViewById(R.id.bt_alert_pve);
        btDone.setTypeface(BaseApplication.getTypeFLatoReg());
        btDone.setTransformationMethod(null);
        btDone.setOnClickListener(this);

    }

    /**
     * For each spinner position this shows the matching section, sets mRepeatType, and fills the
     * count field or the weekday buttons from mRepeatValue.
     */
    private AdapterView.OnItemSelectedListener rptTypeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {

            switch (position) {
                case 0:
                    llCRepValue.setVisibility(View.VISIBLE);
                    llIncWeekDays.setVisibility(View.GONE);
                    mRepeatType = AppUtils.REPEAT_N_MINUTES;
                    // A zero value leaves the field empty with "0" as a hint, and Done then reads
                    // the empty text as 0.
                    if (mRepeatValue == 0) {
                        etRepValue.setHint(String.valueOf(0));
                    } else {
                        etRepValue.setText(String.valueOf(mRepeatValue));
                    }
                    tvRepType.setText(getActivity().getResources().getString(
                            R.string.minute));
                    break;
                case 1:
                    llCRepValue.setVisibility(View.VISIBLE);
                    llIncWeekDays.setVisibility(View.GONE);
                    mRepeatType = AppUtils.REPEAT_N_HOURS;
                    if (mRepeatValue == 0) {
                        etRepValue.setHint(String.valueOf(0));
                    } else {
                        etRepValue.setText(String.valueOf(mRepeatValue));
                    }
                    tvRepType.setText(getActivity().getResources().getString(
                            R.string.hour));
                    break;
                case 2:
                    llCRepValue.setVisibility(View.VISIBLE);
                    llIncWeekDays.setVisibility(View.GONE);
                    mRepeatType = AppUtils.REPEAT_N_DAYS;
                    if (mRepeatValue == 0) {
                        etRepValue.setHint(String.valueOf(0));
                    } else {
                        etRepValue.setText(String.valueOf(mRepeatValue));
                    }
                    tvRepType.setText(getActivity().getResources().getString(
                            R.string.day));
                    break;
                // Weekday position: the count row is hidden and the weekday buttons are shown.
                case 3:
                    llCRepValue.setVisibility(View.GONE);
                    llIncWeekDays.setVisibility(View.VISIBLE);

                    // In weekly mode the type is forced to REPEAT_WEEK_DAYS. In monthly mode the
                    // current nth-week type is kept and only its label is refreshed.
                    if (!isNthDayMonthly) {
                        mRepeatType = AppUtils.REPEAT_WEEK_DAYS;
                        tvNthWeek.setVisibility(View.GONE);
                    } else {
                        tvEwm.setText(R.string.monthly);

                        switch (mRepeatType) {
                            case AppUtils.REPEAT_1_WEEK_DAYS:
                                tvNthWeek.setText(Html.fromHtml(mRes
                                        .getString(R.string.first)));
                                break;
                            case AppUtils.REPEAT_2_WEEK_DAYS:
                                tvNthWeek.setText(Html.fromHtml(mRes
                                        .getString(R.string.second)));
                                break;
                            case AppUtils.REPEAT_3_WEEK_DAYS:
                                tvNthWeek.setText(Html.fromHtml(mRes
                                        .getString(R.string.third)));
                                break;
                            case AppUtils.REPEAT_4_WEEK_DAYS:
                                tvNthWeek.setText(Html.fromHtml(mRes
                                        .getString(R.string.fourth)));
                                break;
                            case AppUtils.REPEAT_LAST_WEEK_DAYS:
                                tvNthWeek.setText(mRes.getString(R.string.last));
                                break;
                            default:
                                break;
                        }
                    }

                    // Each decimal digit of the repeat value flags one weekday, the last digit being the last day
                    if (mRepeatValue != 0) {
                        // Reads the digits from least significant upwards, starting at the last
                        // button. For example, 101010 gives digits 0,1,0,1,0,1 for indexes 6 down
                        // to 1, which checks Monday, Wednesday and Friday; a leading Sunday zero
                        // simply has no digit.
                        int i = 6;
                        int v = mRepeatValue;
                        while (v >= 1) {
                            int d = v / 10;
                            int r = v - (d * 10);
                            if (r == 1) {
                                mWeekByDayButtons[i].setChecked(true);
                            }
                            v = d;
                            i--;
                        }
                    }
                    break;
                case 4:
                    llCRepValue.setVisibility(View.VISIBLE);
                    llIncWeekDays.setVisibility(View.GONE);
                    mRepeatType = AppUtils.REPEAT_N_WEEKS;
                    if (mRepeatValue == 0) {
                        etRepValue.setHint(String.valueOf(0));
                    } else {
                        etRepValue.setText(String.valueOf(mRepeatValue));
                    }
                    tvRepType.setText(getActivity().getResources().getString(
                            R.string.week));
                    break;
                case 5:
                    llCRepValue.setVisibility(View.VISIBLE);
                    llIncWeekDays.setVisibility(View.GONE);
                    mRepeatType = AppUtils.REPEAT_N_MONTHS;
                    if (mRepeatValue == 0) {
                        etRepValue.setHint(String.valueOf(0));
                    } else {
                        etRepValue.setText(String.valueOf(mRepeatValue));
                    }
                    tvRepType.setText(getActivity().getResources().getString(
                            R.string.month));
                    break;
                case 6:
                    llCRepValue.setVisibility(View.VISIBLE);
                    llIncWeekDays.setVisibility(View.GONE);
                    mRepeatType = AppUtils.REPEAT_N_YEARS;
                    if (mRepeatValue == 0) {
                        etRepValue.setHint(String.valueOf(0));
                    } else {
                        etRepValue.setText(String.valueOf(mRepeatValue));
                    }
                    tvRepType.setText(getActivity().getResources().getString(
                            R.string.year));
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Handles Cancel, Done, the week/month toggle label and the nth-week label.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_alert_nve:
                dismissWithAnimation(btCancel);
                break;

            case R.id.bt_alert_pve:
                // For any weekday type, the value is rebuilt from the toggle buttons and the count
                // field is ignored.
                if (mRepeatType == AppUtils.REPEAT_WEEK_DAYS
                        || mRepeatType == AppUtils.REPEAT_1_WEEK_DAYS
                        || mRepeatType == AppUtils.REPEAT_2_WEEK_DAYS
                        || mRepeatType == AppUtils.REPEAT_3_WEEK_DAYS
                        || mRepeatType == AppUtils.REPEAT_4_WEEK_DAYS
                        || mRepeatType == AppUtils.REPEAT_LAST_WEEK_DAYS) {
                    // Encode the checked weekdays as one decimal digit each
                    mRepeatValue = 0;
                    // Each button adds one decimal digit from Sunday to Saturday. For example,
                    // only Sunday and Saturday checked gives 1000001, and no buttons checked gives
                    // 0.
                    for (int i = 0; i < 7; i++) {
                        if (mWeekByDayButtons[i].isChecked()) {
                            mRepeatValue = mRepeatValue * 10 + 1;
                        } else {
                            mRepeatValue = mRepeatValue * 10;
                        }
                    }
                } else {
                    // For count types an empty field yields 0; otherwise the field text is parsed
                    // as a decimal integer.
                    String repValue = etRepValue.getText().toString();
                    if (!repValue.equals("")) {
                        mRepeatValue = Integer.parseInt(repValue);
                    } else {
                        mRepeatValue = 0;
                    }
                }

                // The listener is called before the dialog is dismissed, so the host receives the
                // final type and value.
                mListener.onReccurrence(mRepeatType, mRepeatValue);
                dismissWithAnimation(btDone);
                break;
            // Switches between weekly and nth-week-of-month modes. Entering monthly mode always
            // starts at the first week, and leaving it hides the nth-week label.
            case R.id.tv_ewm_week_month:

                if (isNthDayMonthly) {
                    isNthDayMonthly = false;
                    mRepeatType = AppUtils.REPEAT_WEEK_DAYS;
                    tvNthWeek.setVisibility(View.GONE);
                    tvEwm.setText(R.string.weekly);
                } else {
                    isNthDayMonthly = true;
                    mRepeatType = AppUtils.REPEAT_1_WEEK_DAYS;
                    tvNthWeek.setVisibility(View.VISIBLE);
                    tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.first)));
                    tvEwm.setText(R.string.monthly);
                }

                break;

            case R.id.tv_ewm_nth_week:
                selectNthWeek(v);
                break;
        }

    }

    /**
     * Sets the nth-week label text and makes it visible for the five nth-week types; for any other
     * type the label is hidden.
     */
    private void initNthWeek(int repeatType) {
        switch (repeatType) {
            case AppUtils.REPEAT_1_WEEK_DAYS:
                tvNthWeek.setVisibility(View.VISIBLE);
                tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.first)));
                break;
            case AppUtils.REPEAT_2_WEEK_DAYS:
                tvNthWeek.setVisibility(View.VISIBLE);
                tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.second)));
                break;
            case AppUtils.REPEAT_3_WEEK_DAYS:
                tvNthWeek.setVisibility(View.VISIBLE);
                tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.third)));
                break;
            case AppUtils.REPEAT_4_WEEK_DAYS:
                tvNthWeek.setVisibility(View.VISIBLE);
                tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.fourth)));
                break;
            case AppUtils.REPEAT_LAST_WEEK_DAYS:
                tvNthWeek.setVisibility(View.VISIBLE);
                tvNthWeek.setText(mRes.getString(R.string.last));
                break;
            default:
                tvNthWeek.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens a five-item popup anchored to the nth-week label; picking an item updates both the
     * label and mRepeatType.
     */
    private void selectNthWeek(View view) {
        PopupMenu pMenu = new PopupMenu(getActivity(), view);
        pMenu.getMenu().add(0, RC_FIRST_WEEK, 1,
                Html.fromHtml(mRes.getString(R.string.first)));
        pMenu.getMenu().add(0, RC_SECOND_WEEK, 2,
                Html.fromHtml(mRes.getString(R.string.second)));
        pMenu.getMenu().add(0, RC_THIRD_WEEK, 3,
                Html.fromHtml(mRes.getString(R.string.third)));
        pMenu.getMenu().add(0, RC_FOURTH_WEEK, 4,
                Html.fromHtml(mRes.getString(R.string.fourth)));
        pMenu.getMenu().add(0, RC_LAST_WEEK, 5,
                mRes.getString(R.string.last));

        pMenu.show();
        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns false only for an id that is not one of the five RC_* values, so that
                // click is reported as not handled.
                boolean result = true;
                switch (item.getItemId()) {
                    case RC_FIRST_WEEK:
                        tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.first)));
                        mRepeatType = AppUtils.REPEAT_1_WEEK_DAYS;
                        break;
                    case RC_SECOND_WEEK:
                        tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.second)));
                        mRepeatType = AppUtils.REPEAT_2_WEEK_DAYS;
                        break;
                    case RC_THIRD_WEEK:
                        tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.third)));
                        mRepeatType = AppUtils.REPEAT_3_WEEK_DAYS;
                        break;
                    case RC_FOURTH_WEEK:
                        tvNthWeek.setText(Html.fromHtml(mRes.getString(R.string.fourth)));
                        mRepeatType = AppUtils.REPEAT_4_WEEK_DAYS;
                        break;
                    case RC_LAST_WEEK:
                        tvNthWeek.setText(mRes.getString(R.string.last));
                        mRepeatType = AppUtils.REPEAT_LAST_WEEK_DAYS;
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
    }

}
