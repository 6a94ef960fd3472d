/*
 * Reads and writes the app's settings in the default SharedPreferences and prepares the
 * preferences on the settings screen. Each init method reads a stored value, falls back to a
 * built-in default, and sets the matching preference's summary, checked state, entries or enabled
 * flag. The getters hand the same values to the rest of the app, such as the alarm length in
 * milliseconds and formatted dates and times. initDateFormatPreference, getFormattedDateSetting
 * and getFormattedDate all read a stored date-format code, "100" to "103", in the same way. Writes
 * use commit(), so each setter has written its value before it returns, and timestamps throttle
 * the rate and battery-optimization prompts.
 */
package in.dalvidex.justremind.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceManager;

import in.dalvidex.justremind.R;
import in.dalvidex.justremind.AlarmBuzzDurationPref;
import in.dalvidex.justremind.AutoSnoozeIntervalPref;
import in.dalvidex.justremind.preference.CheckBoxPreference;
import in.dalvidex.justremind.preference.ListPreference;
import in.dalvidex.justremind.preference.RingtonePreference;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * All members are static, and every call fetches the default SharedPreferences from the given
 * Context, so no cached state has to be kept in step between calls.
 */
public class PrefUtils {

    public static final String PREFKEY_APP_THEME = "prefkeyAppTheme";

    public static final String PREFKEY_ALERT_TONE = "prefAlertTone";
    public static final String PREFKEY_ENTIRE_SCREEN = "prefAllScreen";
    public static final String PREFKEY_WAKE_SCREEN = "prefWakeScreen";
    public static final String PREFKEY_ALARM_BUZZ_DURATION = "prefAlarmBuzzDuration";
    public static final String PREFKEY_AUTO_SNOOZE_INTERVAL = "prefAutoSnoozeInterval";
    /**
     * Private: the auto-snooze on/off flag is read only inside getAutoSnoozeInterval, where a
     * missing value counts as on.
     */
    private static final String PREFKEY_AUTO_SNOOZE = "prefAutoSnooze";
    public static final String PREFKEY_DATE_FORMAT = "prefDateFormat";
    public static final String PREFKEY_24_HOUR_FORMAT = "pref24HourFormat";
    public static final String PREFKEY_CURRENCY = "prefCurrency";
    public static final String PREFKEY_COLOR_SCHEME = "prefkeyColorScheme";
    public static final String PREFKEY_SCROLL_RMD_TITLE = "prefScrollTitle";
    public static final String PREFKEY_TALKING_ALARM = "prefTalkingAlarm";
    /**
     * Private: read through isPremiumUser and written through setPremiumUserStatus, which also
     * clears the PIN when the status is 0.
     */
    private static final String PREFKEY_PREMIUM_USER = "prefIsPremUser";
    public static final String PREFKEY_WDT_HEAD_BG_COLOR = "prefHeadBgColor";
    public static final String PREFKEY_WDT_LIST_BG_COLOR = "prefListBgColor";

    public static final String PREFKEY_SECURITY_SCREEN = "prefSecurityScreen";
    public static final String PREFKEY_SECURITY_NONE = "prefSecurityNone";
    public static final String PREFKEY_SECURITY_PIN = "prefSecurityPIN";

    /**
     * An empty string, which is also what getPinCode returns when the key is missing, means no PIN
     * is set; initSecurityPreference and setPremiumUserStatus both test for it.
     */
    private static final String PREFKEY_PASSCODE_VALUE = "prefPassCodeValue";

    /**
     * neverShowReqRate sets this flag to false; showReqRate treats a missing value as true.
     */
    private static final String PREF_REQ_RATE_SHOW = "last_req_rate_show";
    /**
     * Time in milliseconds when the rate prompt was last recorded; 0 means nothing has been
     * recorded yet.
     */
    private static final String PREF_REQ_RATE_TIME = "last_req_rate_time";

    /**
     * Holds the time in milliseconds of the last battery-optimization request, not a boolean; it
     * is read with 0 as the default.
     */
    private static final String PREF_BATTERY_OPTIMIZATION_IGNORED = "prefBattOptmIgnrd";

    /**
     * These three flags read as true when missing and are only ever set to false, so each one
     * tells whether that permission is being requested for the first time.
     */
    private static final String PREF_PERMISSION_READ_CONTACTS = "prefReadContacts";
    private static final String PREF_PERMISSION_READ_PHONE_STATE = "prefReadPhoneState";
    private static final String PREF_PERMISSION_WRITE_STORAGE = "prefWriteStorage";

    /**
     * Evaluated in int arithmetic: 1000 * 60 * 60 * 14 = 50,400,000, well within int range, and
     * then widened to long.
     */
    private static final long RATE_REQ_TIME_GAP_MILLIS = 1000 * 60 * 60 * 14; // 14 hours
    /**
     * 1000 * 60 * 5 = 300,000 milliseconds between battery-optimization requests.
     */
    private static final long REQ_BATT_OPT_TIME_GAP_MILLIS = 1000 * 60 * 5; // 5 minutes
    private static final String PREF_WIDGET_THEME = "prefWidgetTheme";
    /**
     * In minutes; used as the default for the stored interval and as the plural count in the
     * snooze summary.
     */
    private static final int DEFAULT_AUTO_SNOOZE_INTERVAL_MIN = 5;
    /**
     * In seconds; getAlarmBuzzDuration multiplies it by 1000, so the default gives 20,000
     * milliseconds.
     */
    private static final int DEFAULT_ALERT_DISPLAY_IN_SECS = 20;

    public static final int PREF_WIDGET_LIGHT_THEME = 0;
    public static final int PREF_WIDGET_DARK_THEME = 1;
    /**
     * Returned by getWdtTheme when no widget theme has been saved.
     */
    private static final int PREF_WIDGET_DEFAULT_THEME = PREF_WIDGET_LIGHT_THEME;

    public static final int PREF_SCREEN_SECURITY = 1;
    public static final String DEFAULT_CURRENCY_VALUE = "USD";
    public static final String EXTRA_PREFERENCE_SCREEN = "extra_pref_screen";

    /**
     * Falls back to "USD" when no currency has been chosen, then turns the code into a symbol
     * through Currency.getSymbol4Code.
     */
    public static String getCurrencySymbol(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String currencyCode = sharedPref.getString(PREFKEY_CURRENCY, DEFAULT_CURRENCY_VALUE);
        return Currency.getSymbol4Code(currencyCode);
    }

    /**
     * Returns an empty string when no PIN is stored; callers compare against the empty string to
     * tell whether a PIN is set.
     */
    public static String getPinCode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String stPinCode = sharedPref.getString(PREFKEY_PASSCODE_VALUE, "");
        return stPinCode;
    }

    /**
     * Removes the key instead of storing a value; getPinCode then reports an empty string, as it
     * does for a PIN that was never set.
     */
    public static void clearPinCode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().remove(PREFKEY_PASSCODE_VALUE).commit();
    }

    public static void setPinCode(Context context, String pinCode) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(PREFKEY_PASSCODE_VALUE, pinCode).commit();
    }

    public static boolean isScrollTitleEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREFKEY_SCROLL_RMD_TITLE, true);
    }

    /**
     * Falls back to RingtoneManager's generic default alarm URI, while initRingtonePreference
     * falls back to the resolved actual default tone.
     */
    public static Uri getAlertToneUri(Context context) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String ringToneDefaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        String ringToneUriString = sharedPref.getString(PREFKEY_ALERT_TONE, ringToneDefaultUri);
        return Uri.parse(ringToneUriString);
    }

    /**
     * Builds a summary for a tone URI in four cases: null shows the actual default alarm URI as
     * text, an empty string shows AppUtils.SILENT_TONE, a URI that RingtoneManager resolves shows
     * the tone's title, and anything else shows the actual default URI, or "ERROR" when that is
     * null too.
     */
    public static String getRingtoneSummary(Context context, String stringUri) {
        String summary;
        if (stringUri == null) {
            summary = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM).toString();
        } else if (stringUri.equals("")) {
            summary = AppUtils.SILENT_TONE;
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(stringUri));
            if (ringtone != null) {
                summary = ringtone.getTitle(context);
            } else {
                // Fallback for a stored URI that no longer resolves to a ringtone.
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
                summary = uri != null ? uri.toString() : "ERROR";
            }
        }
        return summary;
    }

    /**
     * Enables the alert-tone preference only while talking alarm is off; the state is set once per
     * call, so it tracks the talking-alarm setting only if this runs again after that setting
     * changes.
     */
    public static void handleTalkingAlarmChange(Context context, RingtonePreference rpAlertTone) {
        if (isTalkingAlarmSelected(context)) {
            rpAlertTone.setEnabled(false);
        } else {
            rpAlertTone.setEnabled(true);
        }
    }

    public static boolean isTalkingAlarmSelected(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PrefUtils.PREFKEY_TALKING_ALARM, false);
    }

    /**
     * The caller must pass a RingtonePreference, or the cast below throws ClassCastException.
     */
    public static void initRingtonePreference(final Context context, Preference alertSound) {

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final RingtonePreference rpAlertTone = (RingtonePreference) alertSound;
        // The summary's default is the actual default alarm tone; when the device has none, the
        // default becomes an empty string, which getRingtoneSummary shows as the silent tone.
        Uri ringToneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        String ringToneDefaultUri = "";
        if (ringToneUri != null) ringToneDefaultUri = ringToneUri.toString();
        String rpSummary = sharedPref.getString(PREFKEY_ALERT_TONE, ringToneDefaultUri);

        // The listener keeps the summary in step with each new pick; returning true lets the
        // preference store the new value.
        rpAlertTone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String summary = getRingtoneSummary(context, (String) newValue);
                preference.setSummary(summary);
                return true;
            }
        });
        String summary = getRingtoneSummary(context, rpSummary);
        rpAlertTone.setSummary(summary);
        // Runs last so that the preference's enabled state matches the talking-alarm setting when
        // the screen opens.
        handleTalkingAlarmChange(context, rpAlertTone);
    }

    /**
     * Sets only the summary and leaves the checked state alone; a missing value counts as
     * wake-screen on, the same default that isWakeScreenEnabled uses.
     */
    public static void initWakeScreenPreference(Context context, Preference preference) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        CheckBoxPreference cbWakeOnOff = (CheckBoxPreference) preference;
        boolean isWakeScreen = sharedPref.getBoolean(PREFKEY_WAKE_SCREEN, true);
        if (isWakeScreen) {
            cbWakeOnOff.setSummary(R.string.wake_on_pref_sum);
        } else {
            cbWakeOnOff.setSummary(R.string.wake_off_pref_sum);
        }
    }

    public static boolean isWakeScreenEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREFKEY_WAKE_SCREEN, true);
    }

    /**
     * Shows the stored duration in seconds, so the default 20 becomes "20 " followed by the
     * localized secs string.
     */
    public static void initAlarmBuzzPreference(Context context, Preference preference) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmBuzzDurationPref dpBuzzDuration = (AlarmBuzzDurationPref) preference;
        int duration = sharedPref.getInt(PREFKEY_ALARM_BUZZ_DURATION, DEFAULT_ALERT_DISPLAY_IN_SECS);
        dpBuzzDuration.setSummary(duration + " " + context.getString(R.string.secs));
    }

    /**
     * Converts the stored seconds to milliseconds: a stored 30 returns 30,000.
     */
    public static int getAlarmBuzzDuration(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PREFKEY_ALARM_BUZZ_DURATION, DEFAULT_ALERT_DISPLAY_IN_SECS) * 1000;
    }

    /**
     * The stored interval is also the count passed to getQuantityString, so 1 and 5 each get the
     * matching plural form of the minutes label.
     */
    public static void initAlarmSnoozePreference(Context context, Preference preference) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        AutoSnoozeIntervalPref dpAutoSnooze = (AutoSnoozeIntervalPref) preference;
        int interval = sharedPref.getInt(PREFKEY_AUTO_SNOOZE_INTERVAL, DEFAULT_AUTO_SNOOZE_INTERVAL_MIN);
        dpAutoSnooze.setSummary(interval + " " + context.getResources().getQuantityString(R.plurals.number_of_mins, interval));
    }

    /**
     * Returns the interval in minutes, or 0 when auto-snooze is switched off; a missing on/off
     * flag counts as on, so with nothing stored this returns 5.
     */
    public static int getAutoSnoozeInterval(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        int autoSnoozeInterval =  0;
        if (sharedPref.getBoolean(PREFKEY_AUTO_SNOOZE, true)) {
            autoSnoozeInterval = sharedPref.getInt(PREFKEY_AUTO_SNOOZE_INTERVAL, DEFAULT_AUTO_SNOOZE_INTERVAL_MIN);
        }

        return autoSnoozeInterval;
    }

    /**
     * Replaces the first four labels of the date_format_type array with today's date in each
     * format so the list shows live examples, which needs the array to hold at least four entries.
     * Entry 0 keeps its label and adds the system short-date example in parentheses, while entries
     * 1 to 3 are replaced outright by dates in codes 101 to 103.
     */
    public static void initDateFormatPreference(Context context, Preference preference) {
        // The cast on the next line needs the system date format to be a SimpleDateFormat.
        Format df = android.text.format.DateFormat.getDateFormat(context);
        String pattern = ((SimpleDateFormat) df).toLocalizedPattern();
        String dateArray[] = context.getResources().getStringArray(R.array.date_format_type);
        String first = dateArray[0] + " (" + (new SimpleDateFormat(pattern).format(System.currentTimeMillis())) + ")";
        dateArray[0] = first;

        String second = getFormattedDate(context, System.currentTimeMillis(), false, "101");
        dateArray[1] = second;

        String third = getFormattedDate(context, System.currentTimeMillis(), false, "102");
        dateArray[2] = third;

        String fourth = getFormattedDate(context, System.currentTimeMillis(), false, "103");
        dateArray[3] = fourth;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ListPreference lpDateFormat = (ListPreference) preference;
        lpDateFormat.setEntries(dateArray);
        // The summary shows today's date in the stored format; with nothing stored it uses code
        // 100, the system format.
        String dateFormatCode = sharedPref.getString(PREFKEY_DATE_FORMAT, "100");
        String dateFormat = getFormattedDateSetting(context, dateFormatCode);
        lpDateFormat.setSummary(dateFormat);
    }

    /**
     * Defaults to 24-hour unless the system TIME_12_24 setting is exactly "12"; a missing system
     * setting reads as null and so also means 24-hour. The checked state and the summary both come
     * from this one value.
     */
    public static void initTimeFormatPreference(Context context, Preference preference) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String timeFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        CheckBoxPreference cb24Hour = (CheckBoxPreference) preference;
        boolean is24Hour = sharedPref.getBoolean(PrefUtils.PREFKEY_24_HOUR_FORMAT, !"12".equals(timeFormat));
        if (is24Hour) {
            cb24Hour.setChecked(true);
            cb24Hour.setSummary(context.getString(R.string.use_24_hour));
        } else {
            cb24Hour.setChecked(false);
            cb24Hour.setSummary(context.getString(R.string.use_24_hour_am_pm));
        }
    }

    public static void initSecurityPreference(Context context, Preference preference) {
        in.dalvidex.justremind.preference.Preference securityPreference = (in.dalvidex.justremind.preference.Preference) preference;
        // Security lock is available only to premium users (status 1)
        if (1 != PrefUtils.isPremiumUser(context)) {
            securityPreference.setTitle(R.string.security_lock_premium);
            securityPreference.setEnabled(false);
        } else {
            securityPreference.setTitle(R.string.security_lock);
            securityPreference.setEnabled(true);
        }
        // The summary depends only on whether a PIN is stored and is checked separately from the
        // premium status.
        if ("".equals(PrefUtils.getPinCode(context))) {
            securityPreference.setSummary(R.string.none);
        } else {
            securityPreference.setSummary(R.string.pin);
        }
    }

    /**
     * Fills the list from Currency.getCurrencyData. Entries and values are parallel arrays, so the
     * label "name - format" at index i pairs with the code at index i.
     */
    public static void initCurrencyPreference(Context context, Preference preference) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        ListPreference lpCurrency = (ListPreference) preference;
        final ArrayList<CurrencyItem> rawCurrencyItems = Currency.getCurrencyData();
        String[] currencyEntries = new String[rawCurrencyItems.size()];
        String[] currencyValues = new String[rawCurrencyItems.size()];
        for (int i = 0; i < currencyEntries.length; i++) {
            currencyEntries[i] = rawCurrencyItems.get(i).getName() + "" + " - " + rawCurrencyItems.get(i).getFormat();
            currencyValues[i] = rawCurrencyItems.get(i).getCode();
        }
        lpCurrency.setEntries(currencyEntries);
        lpCurrency.setEntryValues(currencyValues);
        lpCurrency.setDefaultValue(PrefUtils.DEFAULT_CURRENCY_VALUE);
        String currencySummary = sharedPref.getString(PrefUtils.PREFKEY_CURRENCY, PrefUtils.DEFAULT_CURRENCY_VALUE);
        // The summary becomes the stored code followed by " - " and its symbol, for example "USD -
        // " plus whatever getSymbol4Code returns for USD.
        currencySummary += " - " + Currency.getSymbol4Code(currencySummary);
        lpCurrency.setSummary(currencySummary);
    }

    /**
     * Passing null as the format makes the four-argument overload read the stored date-format
     * code.
     */
    public static String getFormattedDate(Context context, long date, boolean showDay) {
        return getFormattedDate(context, date, showDay, null);
    }

    /**
     * Formats the current date in the given code; code 100 uses the localized pattern of the
     * system short-date format, and any unknown code yields an empty string.
     */
    public static String getFormattedDateSetting(Context context, String dateFormatCode) {
        Calendar current = Calendar.getInstance();
        String s = "";
        if ("100".equals(dateFormatCode)) {
            Format df = android.text.format.DateFormat.getDateFormat(context);
            String format = ((SimpleDateFormat) df).toLocalizedPattern();
            s = new SimpleDateFormat(format, Locale.getDefault()).format(current.getTimeInMillis());
        } else if ("101".equals(dateFormatCode)) {
            s = getFormattedDate(context, current.getTimeInMillis(), false, "101");
        } else if ("102".equals(dateFormatCode)) {
            s = getFormattedDate(context, current.getTimeInMillis(), false, "102");
        } else if ("103".equals(dateFormatCode)) {
            s = getFormattedDate(context, current.getTimeInMillis(), false, "103");
        }
        return s;
    }

    /**
     * Picks a pattern by code, reading the stored code, default "100", when format is null. With
     * showDay true the abbreviated weekday goes in front in parentheses, so code 101 uses "(EEE)
     * dd.MMM.yyyy". Any other code returns an empty string.
     */
    public static String getFormattedDate(Context context, long date, boolean showDay, String format) {
        SharedPreferences sharefPref = PreferenceManager.getDefaultSharedPreferences(context);
        String s = "";
        if (format == null) {
            format = sharefPref.getString(PrefUtils.PREFKEY_DATE_FORMAT, "100");
        }
        if ("100".equals(format)) {
            Format df = android.text.format.DateFormat.getDateFormat(context);
            String pattern = ((SimpleDateFormat) df).toPattern();
            if (showDay) {
                s = new SimpleDateFormat("(EEE) " + pattern, Locale.getDefault()).format(date);
            } else {
                s = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
            }
        } else if ("101".equals(format)) {
            if (showDay) {
                s = new SimpleDateFormat("(EEE) dd.MMM.yyyy", Locale.getDefault()).format(date);
            } else {
                s = new SimpleDateFormat("dd.MMM.yyyy", Locale.getDefault()).format(date);
            }
        } else if ("102".equals(format)) {
            if (showDay) {
                s = new SimpleDateFormat("(EEE) MMM.dd.yyyy", Locale.getDefault()).format(date);
            } else {
                s = new SimpleDateFormat("MMM.dd.yyyy", Locale.getDefault()).format(date);
            }
        } else if ("103".equals(format)) {
            if (showDay) {
                s = new SimpleDateFormat("(EEE) yyyy.MMM.dd", Locale.getDefault()).format(date);
            } else {
                s = new SimpleDateFormat("yyyy.MMM.dd", Locale.getDefault()).format(date);
            }
        }
        return s;
    }

    /**
     * Uses the same default rule as initTimeFormatPreference and getFormattedTime, so all three
     * agree when nothing is stored.
     */
    public static boolean is24Hour(Context context) {
        String timeFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFKEY_24_HOUR_FORMAT, !"12".equals(timeFormat));
    }

    /**
     * A 24-hour setting formats as HH:mm, otherwise as hh:mm aa; for example 13:05 becomes "01:05
     * PM" in an English locale.
     */
    public static String getFormattedTime(Context context, long time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String timeFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        if (sharedPref.getBoolean(PrefUtils.PREFKEY_24_HOUR_FORMAT, !"12".equals(timeFormat))) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
        } else {
            return new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(time);
        }
    }

    /**
     * Dark theme is off when nothing has been stored.
     */
    public static boolean isDarkThemeEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PrefUtils.PREFKEY_APP_THEME, false);
    }

    public static int getColorSchemePreference(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PrefUtils.PREFKEY_COLOR_SCHEME, 0);
    }

    /**
     * Turns the rate prompt off for good: showReqRate then returns false on every call.
     */
    public static void neverShowReqRate(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean(PREF_REQ_RATE_SHOW, false).commit();
    }

    /**
     * Returns true at most once per 50,400,000 ms gap. While the prompt is enabled, the first call
     * only stores the current time and returns false, so the prompt never shows on first use. A
     * later call returns true once the gap has passed and stores the new time, so the next gap
     * starts from there. Example: stored 1,000,000 and now 51,400,000 differ by exactly the gap,
     * so the call returns true.
     */
    public static boolean showReqRate(Context context) {
        boolean requestRate = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enableRequest = sharedPref.getBoolean(PREF_REQ_RATE_SHOW, true);
        if (enableRequest) {
            long curTime = System.currentTimeMillis();
            long lastReqRateShown = sharedPref.getLong(PREF_REQ_RATE_TIME, 0);
            if (lastReqRateShown == 0) {
                sharedPref.edit().putLong(PREF_REQ_RATE_TIME, curTime).commit();
            } else if (curTime - lastReqRateShown >= RATE_REQ_TIME_GAP_MILLIS) {
                sharedPref.edit().putLong(PREF_REQ_RATE_TIME, curTime).commit();
                requestRate = true;
            }
        }
        return requestRate;
    }

    public static int getWdtTheme(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PREF_WIDGET_THEME, PREF_WIDGET_DEFAULT_THEME);
    }

    public static void setWdtTheme(Context context, int wdtTheme) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt(PREF_WIDGET_THEME, wdtTheme).commit();
    }

    /**
     * Returns the stored status, or -1 when none has been saved; initSecurityPreference treats
     * only 1 as premium.
     */
    public static int isPremiumUser(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PREFKEY_PREMIUM_USER, -1);
    }

    /**
     * The status is saved first; only a status of 0 also removes a stored PIN, and other values
     * such as -1 leave it in place.
     */
    public static void setPremiumUserStatus(Context context, int status) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt(PREFKEY_PREMIUM_USER, status).commit();
        if(status == 0){
            if(!"".equals(getPinCode(context))){
                clearPinCode(context);
            }
        }
    }

    /**
     * Both widget colour positions read as 0 when unset.
     */
    public static int getWdtHeadBgColorPos(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PREFKEY_WDT_HEAD_BG_COLOR, 0);
    }

    public static void setWdtHeadBgColorPos(Context context, int position) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt(PREFKEY_WDT_HEAD_BG_COLOR, position).commit();
    }

    public static int getWdtListBgColorPos(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(PREFKEY_WDT_LIST_BG_COLOR, 0);
    }

    public static void setWdtListBgColorPos(Context context, int position) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putInt(PREFKEY_WDT_LIST_BG_COLOR, position).commit();
    }

    /**
     * Returns true until the matching setter runs; the setters only ever write false, so nothing
     * here sets the flag back to true.
     */
    public static boolean isFirstRequestReadContacts(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_PERMISSION_READ_CONTACTS, true);
    }

    public static void setFirstRequestReadContacts(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean(PREF_PERMISSION_READ_CONTACTS, false).commit();
    }

    public static boolean isFirstRequestReadPhoneState(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_PERMISSION_READ_PHONE_STATE, true);
    }

    public static void setFirstRequestReadPhoneState(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean(PREF_PERMISSION_READ_PHONE_STATE, false).commit();
    }

    public static boolean isFirstRequestWriteStorage(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(PREF_PERMISSION_WRITE_STORAGE, true);
    }

    public static void setFirstRequestWriteStorage(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean(PREF_PERMISSION_WRITE_STORAGE, false).commit();
    }

    /**
     * Returns true when the caller should ask the user to exempt the app from battery
     * optimization. Below API 23, or when the app is already exempt, it returns false and leaves
     * stored state alone. Otherwise it returns true and records the time once at least 300,000 ms
     * have passed since the last request; a missing timestamp reads as 0, so the first check
     * always passes.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean showBattOptimIgnoreReq(Context context) {
        boolean requestedBattOptm = false;
        // The guard keeps the API 23 call on the following lines from running on older releases.
        if (AppUtils.hasM_23()) {
            PowerManager pwrMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pwrMgr.isIgnoringBatteryOptimizations(context.getPackageName())) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                long curTime = System.currentTimeMillis();
                long lastReqTime = sharedPref.getLong(PREF_BATTERY_OPTIMIZATION_IGNORED, 0);
                //Enable battery optimization ignore request for every 5 mins interval
                if (curTime - lastReqTime >= REQ_BATT_OPT_TIME_GAP_MILLIS) {
                    sharedPref.edit().putLong(PREF_BATTERY_OPTIMIZATION_IGNORED, curTime).commit();
                    requestedBattOptm = true;
                }
            }
        }
        return requestedBattOptm;
    }

}
