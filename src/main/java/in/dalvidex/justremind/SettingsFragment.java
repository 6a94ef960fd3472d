/*
 * Runs the main settings screen: it loads the preference list, routes clicks to dialogs or to
 * SubSettingsActivity pages, fills dynamic entries and summaries in onResume, and reacts to stored
 * changes in onSharedPreferenceChanged. The change listener is registered in onResume and removed
 * in onPause, so a change made from a dialog while the screen is showing reaches it. For example,
 * a scheme chosen through colorSchemeListener is written to preferences and then triggers
 * applyColorScheme. Several change cases set AppStateHolder's refresh-required flag.
 */
package in.dalvidex.justremind;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.JobIntentService;

import in.dalvidex.justremind.core.BaseActivity;
import in.dalvidex.justremind.preference.ColorPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import unnamed.AlarmHelper;
import unnamed.AppStateHolder;
import unnamed.ColorSchemeDialogFragment;
import unnamed.CurrencyInfo;
import unnamed.CurrencyUtils;
import unnamed.DeviceUtils;
import unnamed.DoNotDisturbDialogFragment;

public class SettingsFragment extends PreferenceFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Stores the scheme index from the dialog's data key, 0 if absent, and refreshes the color
   * preference. The write also fires onSharedPreferenceChanged, which applies the scheme and sets
   * the refresh flag.
   */
  public ColorSchemeDialogFragment.OnColorSchemeSelectedListener colorSchemeListener =
      new ColorSchemeDialogFragment.OnColorSchemeSelectedListener() {
        @Override
        public void onColorSchemeSelected(Bundle data) {
          if(data == null) {
            return;
          }
          int value = data.getInt("data", 0);
          AlarmHelper.putIntPreference(getActivity(), "prefkeyColorScheme", value);
          ColorPreference pref = (ColorPreference) findPreference("prefkeyColorScheme");
          pref.refresh();
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(2131886085);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(2131492943, container, false);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stop listening for preference changes while paused
    getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    String key = preference.getKey();
    switch (key) {
      case "prefDoNotDisturb":
        // A single static dialog instance is reused. The isAdded check keeps a second tap from
        // showing it twice, while the click is still reported as handled.
        if (DoNotDisturbDialogFragment.instance == null) {
          DoNotDisturbDialogFragment.instance = new DoNotDisturbDialogFragment();
        }
        DoNotDisturbDialogFragment dialog = DoNotDisturbDialogFragment.instance;
        if (!dialog.isAdded()) {
          dialog.show(((SettingsActivity) getActivity()).getSupportFragmentManager(), "");
        }
        return true;
      case "prefAlertsScreen": {
        // Both sub-screens open the same activity, and the extra selects the page: 2 from the
        // alerts entry, 1 from the security entry. The pending transition sets the enter and exit
        // animations.
        Intent i = new Intent(getActivity(), SubSettingsActivity.class);
        i.putExtra("extra_pref_screen", 2);
        startActivity(i);
        getActivity().overridePendingTransition(2130772001, 2130772003);
        return true;
      }
      case "prefSecurityScreen": {
        Intent i = new Intent(getActivity(), SubSettingsActivity.class);
        i.putExtra("extra_pref_screen", 1);
        startActivity(i);
        getActivity().overridePendingTransition(2130772001, 2130772003);
        return true;
      }
      case "prefkeyColorScheme": {
        // The current scheme, 0 if unset, goes into the dialog arguments under the same data key
        // that colorSchemeListener reads back.
        int oldScheme = AlarmHelper.getIntPreference(getActivity().getBaseContext(), "prefkeyColorScheme", 0);
        if (ColorSchemeDialogFragment.instance == null) {
          ColorSchemeDialogFragment.instance = new ColorSchemeDialogFragment();
        }
        ColorSchemeDialogFragment csDialog = ColorSchemeDialogFragment.instance;
        if (!csDialog.isAdded()) {
          Bundle args = new Bundle();
          args.putInt("data", oldScheme);
          csDialog.setArguments(args);
          csDialog.onColorSchemeSelectedListener = colorSchemeListener;
          // The analytics event is logged only when the dialog is actually shown.
          BaseActivity.analytics.logEvent(45);
          csDialog.show(((SettingsActivity) getActivity()).getSupportFragmentManager(), "");
        }
        return true;
      }
    }
    // Keys not handled above fall back to the default handling, such as toggling a checkbox.
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set up a listener whenever a key changes
    getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this);

    Preference dndPref = findPreference("prefDoNotDisturb");
    AlarmHelper.updateDndSummary(getActivity().getBaseContext(), dndPref);

    // The security entry is re-titled and enabled on each resume. Its summary depends only on
    // whether a passcode is stored: an empty or missing prefPassCodeValue picks one string, any
    // other value the other.
    Preference secPref = (in.dalvidex.lib.preference.Preference) findPreference("prefSecurityScreen");
    secPref.setTitle(2131689764);
    secPref.setEnabled(true);
    String securityValue = AlarmHelper.getStringPreference(getActivity().getBaseContext(),
        "prefPassCodeValue", "");
    secPref.setSummary(TextUtils.isEmpty(securityValue) ? 2131689677
        : 2131689713);
    Context context = getActivity();
    Preference datePreference = findPreference("prefDateFormat");
    // The cast assumes the platform returns a SimpleDateFormat for the locale's date format.
    java.text.DateFormat formatter = DateFormat.getDateFormat(context);
    String formatString = ((SimpleDateFormat) formatter).toLocalizedPattern();
    // The choices array must have at least four entries. The first keeps its label and gets the
    // current date appended in parentheses in the system pattern. Entries 1 to 3 are replaced by
    // the current time formatted with codes 101 to 103, and the entry values are left as loaded
    // from the preference resource.
    String[] choices = context.getResources().getStringArray(2130903042);
    SimpleDateFormat sdf = new SimpleDateFormat(formatString);
    choices[0] = choices[0] +
        " ("+sdf.format(System.currentTimeMillis())+")";
    choices[1] = AlarmHelper.formatTime(context, System.currentTimeMillis(), false,
        "101");
    choices[2] = AlarmHelper.formatTime(context, System.currentTimeMillis(), false,
        "102");
    choices[3] = AlarmHelper.formatTime(context, System.currentTimeMillis(), false,
        "103");
    ListPreference listPreference = (in.dalvidex.lib.preference.ListPreference) datePreference;
    listPreference.setEntries(choices);
    // A missing date format falls back to code 100 for the summary.
    String strDateFormat = AlarmHelper.getStringPreference(context, "prefDateFormat",
        "100");
    listPreference.setSummary(AlarmHelper.formatDatePattern(context, strDateFormat));

    context = getActivity();
    Preference format24Pref = findPreference("pref24HourFormat");
    // Default to the system 12/24 hour setting
    String strTimeFormat = android.provider.Settings.System.getString(
        context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
    CheckBoxPreference cp = (in.dalvidex.lib.preference.CheckBoxPreference) format24Pref;
    boolean checked = AlarmHelper.getBooleanPreference(context, "pref24HourFormat",
        !"12".equals(strTimeFormat));
    if (checked) {
      cp.setChecked(true);
      cp.setSummary(context.getString(2131689812));
    } else {
      cp.setChecked(false);
      cp.setSummary(context.getString(2131689813));
    }

    context = getActivity().getBaseContext();
    ListPreference currencyPreference = (in.dalvidex.lib.preference.ListPreference) findPreference("prefCurrency");
    // The labels read as code followed by name, and the values are the bare codes. Both arrays are
    // filled in the same loop, so index i in each refers to the same currency; an empty list gives
    // empty entry arrays.
    ArrayList<CurrencyInfo> currencies = CurrencyUtils.currencies;
    String[] currencyLabels = new String[currencies.size()];
    String[] currencyValues = new String[currencies.size()];
    for(int i=0; i<currencyLabels.length; i++) {
      currencyLabels[i] = currencies.get(i).code + " - " + currencies.get(i).getName();
      currencyValues[i] = currencies.get(i).getCode();
    }
    currencyPreference.setEntries(currencyLabels);
    currencyPreference.setEntryValues(currencyValues);
    // USD is the default both for the preference and for the summary when nothing is stored.
    currencyPreference.setDefaultValue("USD");
    String curCurrencyCode = AlarmHelper.getStringPreference(context, "prefCurrency", "USD");
    currencyPreference.setSummary(curCurrencyCode + " - " + CurrencyUtils.getCurrencyName(curCurrencyCode));

    // On devices that are not extended the hide-icon option is removed. The null checks matter
    // because after the first resume the preference is already gone.
    if(!DeviceUtils.isExtendedDevice()) {
      PreferenceCategory firstCategory = (in.dalvidex.lib.preference.PreferenceCategory) findPreference("firstPrefCategory");
      Preference hidePref = findPreference("prefHideAlarmIcon");
      if (firstCategory != null && hidePref != null) {
        firstCategory.removePreference(hidePref);
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    Preference pref = findPreference(key);
    switch (key) {
      case "prefScrollTitle":
        AppStateHolder.instance.setRefreshRequired(true);
        break;
      case "prefkeyAppTheme":
        // A theme change recreates the activity and marks the app state as needing a refresh.
        getActivity().recreate();
        AppStateHolder.instance.setRefreshRequired(true);
        break;
      case "prefkeyColorScheme":
        ((SettingsActivity) getActivity()).applyColorScheme();
        AppStateHolder.instance.setRefreshRequired(true);
        break;
      case "prefDateFormat": {
        String strDateFormat = sharedPreferences.getString("prefDateFormat",
            "100");
        String strDatePattern = AlarmHelper.formatDatePattern(getActivity(), strDateFormat);
        pref.setSummary(strDatePattern);
        break;
      }
      case "pref24HourFormat": {
        String summary;
        String strTimeFormat = android.provider.Settings.System.getString(
            getActivity().getContentResolver(), android.provider.Settings.System.TIME_12_24);
        // Uses the same default rule as onResume, so the checkbox and this summary agree when
        // nothing is stored.
        boolean checked = sharedPreferences.getBoolean("pref24HourFormat", !"12".equals(strTimeFormat));
        if (checked) {
          summary = getActivity().getResources().getString(2131689812);
        } else {
          summary = getActivity().getResources().getString(2131689813);
        }
        pref.setSummary(summary);
        break;
      }
      // All three do-not-disturb keys feed one combined summary on prefDoNotDisturb, so a change
      // to any of them rebuilds it.
      case "prefDoNotDisturb":
      case "prefDndStart":
      case "prefDndEnd":
        AlarmHelper.updateDndSummary(getActivity().getBaseContext(),
            findPreference("prefDoNotDisturb"));
        break;
      case "prefHideAlarmIcon":
        // The change is handed to BootJobService as work with this action. JobIntentService
        // requires the same job id, here 123, for all work enqueued to one service class.
        Intent hideAlarmIntent = new Intent("siva.action.HIDE_ALARM");
        JobIntentService.enqueueWork(getActivity(), BootJobService.class,
            123, hideAlarmIntent);
        break;
      case "prefCurrency": {
        // The summary shows the code and currency name, defaulting to USD.
        String currencyCode = sharedPreferences.getString("prefCurrency", "USD");
        String labelCurrency = currencyCode + " - " + CurrencyUtils.getCurrencyName(currencyCode);
        pref.setSummary(labelCurrency);
        break;
      }
    }
  }
}
