/*
 * Drives the alert settings screen: it inflates the preference hierarchy, opens a shared number
 * picker for buzz duration and auto-snooze interval, and keeps summaries in step with stored
 * values. Picker results come back through the two listener fields, which write the preference and
 * refresh its summary. Those writes also reach onSharedPreferenceChanged while the fragment is
 * resumed, because onResume registers it and onPause unregisters it. onResume also refreshes the
 * volume, tone, wake-screen, buzz and snooze summaries, so values changed elsewhere show on
 * return.
 */
package in.dalvidex.justremind;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.dalvidex.lib.preference.RingtonePreference;

import unnamed.AlarmHelper;
import unnamed.DeviceUtils;
import unnamed.NumberPickerDialogFragment;
import unnamed.RingtoneChangeListener;

public class AlertSettingsFragment extends PreferenceFragment implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Called by the number picker with its result Bundle; a null Bundle leaves the stored setting
   * unchanged.
   */
  public NumberPickerDialogFragment.OnValueSetListener buzzDurationListener = new NumberPickerDialogFragment.OnValueSetListener() {
    @Override
    public void onValueSet(Bundle data) {
      if(data == null) {
        return;
      }
      // Falls back to the stored duration when "currentValue" is absent, so a missing key rewrites
      // the current setting. Both are in seconds; getBuzzDuration gives milliseconds.
      int value = data.getInt("currentValue", AlarmHelper.getBuzzDuration(
          getActivity().getBaseContext()) / 1000);
      AlarmHelper.putIntPreference(getActivity().getBaseContext(),"prefAlarmBuzzDuration", value);
      Preference pref = findPreference("prefAlarmBuzzDuration");
      AlarmHelper.updateSummary(getActivity().getBaseContext(), pref);
    }
  };
  /**
   * Same flow as buzzDurationListener, except that the interval is read and stored with no
   * division by 1000 and its summary is refreshed by updateAutoSnoozeSummary.
   */
  public NumberPickerDialogFragment.OnValueSetListener autoSnoozeListener = new NumberPickerDialogFragment.OnValueSetListener() {
    @Override
    public void onValueSet(Bundle data) {
      if(data == null) {
        return;
      }
      int value = data.getInt("currentValue", AlarmHelper.getAutoSnoozeInterval(
          getActivity().getBaseContext()));
      AlarmHelper.putIntPreference(getActivity().getBaseContext(),"prefAutoSnoozeInterval", value);
      Preference pref = findPreference("prefAutoSnoozeInterval");
      AlarmHelper.updateAutoSnoozeSummary(getActivity().getBaseContext(), pref);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(2131886080);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(2131492943, container, false);
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

    String key = preference.getKey();

    if(key.equals("prefAlarmBuzzDuration")) {
      // The picker is opened on the current value under the same currentValue key the listener
      // reads back. For example, a buzz of 20000 ms opens at 20 within the range 2 to 120.
      Bundle arguments = new Bundle();
      arguments.putString("title", getString(2131689514));
      arguments.putInt("minValue", 2);
      arguments.putInt("maxValue", 120);
      arguments.putInt("currentValue",
          AlarmHelper.getBuzzDuration(getActivity().getBaseContext()) / 1000);
      arguments.putInt("valueType", 2131623942);

      // One static picker instance serves both settings. The listener is reassigned on each show,
      // so the result goes to the listener of the preference that was clicked. If the picker is
      // already showing, the click is still reported as handled but nothing reopens.
      if (NumberPickerDialogFragment.instance == null) {
        NumberPickerDialogFragment.instance = new NumberPickerDialogFragment();
      }
      NumberPickerDialogFragment dialog = NumberPickerDialogFragment.instance;
      if (!dialog.isAdded()) {
        dialog.setArguments(arguments);
        dialog.onValueSetListener = buzzDurationListener;
        // The cast requires the host activity to be SubSettingsActivity, which supplies the
        // support FragmentManager the picker is shown with.
        dialog.show(((SubSettingsActivity) getActivity()).getSupportFragmentManager(), "");
      }
      return true;
    }
    if(key.equals("prefAutoSnoozeInterval")) {
      Bundle arguments = new Bundle();
      arguments.putString("title", getString(2131689530));
      // The interval range is 1 to 60 and is passed as stored, with no unit conversion.
      arguments.putInt("minValue", 1);
      arguments.putInt("maxValue", 60);
      arguments.putInt("currentValue",
          AlarmHelper.getAutoSnoozeInterval(getActivity().getBaseContext()));
      arguments.putInt("valueType", 2131623941);

      if (NumberPickerDialogFragment.instance == null) {
        NumberPickerDialogFragment.instance = new NumberPickerDialogFragment();
      }
      NumberPickerDialogFragment dialog = NumberPickerDialogFragment.instance;
      if (!dialog.isAdded()) {
        dialog.setArguments(arguments);
        dialog.onValueSetListener = autoSnoozeListener;
        dialog.show(((SubSettingsActivity) getActivity()).getSupportFragmentManager(), "");
      }
      return true;
    }
    // Refreshes the volume summary and then falls through to super, so the default click handling
    // still runs.
    if (key.equals("prefUseRingtoneVolume")) {
      Preference pref = findPreference("prefAlertVolume");
      AlarmHelper.updateVolumeSummary(getActivity().getBaseContext(), pref);
    }
    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set up a listener whenever a key changes
    getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this);
    Preference pref = findPreference("prefAlertVolume");
    AlarmHelper.updateVolumeSummary(getActivity().getBaseContext(), pref);

    Context context = getActivity().getBaseContext();
    RingtonePreference rp = (RingtonePreference) findPreference("prefAlertTone");
    Uri defaultRingToneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
    // With no system default alarm tone the fallback is an empty string; a stored prefAlertTone
    // value takes precedence over it.
    String strRingtoneUri = defaultRingToneUri != null ? defaultRingToneUri.toString() : "";
    String strDefaultRingtoneUri = AlarmHelper.getStringPreference(context, "prefAlertTone", strRingtoneUri);
    String defaultAlarmTitle = AlarmHelper.getRingtoneTitle(context, strDefaultRingtoneUri);
    if (rp != null) {
      // A new RingtoneChangeListener is attached on each resume to handle tone changes on
      // prefAlertTone.
      rp.setOnPreferenceChangeListener(new RingtoneChangeListener(context));
      rp.setSummary(defaultAlarmTitle);
      AlarmHelper.updateSummary(context, rp);
    }

    context = getActivity().getBaseContext();
    CheckBoxPreference scrPref = (in.dalvidex.lib.preference.CheckBoxPreference) findPreference("prefWakeScreen");
    // The wake-screen flag defaults to on when nothing is stored.
    boolean prefWakeScreen = AlarmHelper.getBooleanPreference(context, "prefWakeScreen", true);
    if (scrPref != null) {
      scrPref.setSummary(prefWakeScreen ?
          2131689780 : 2131689817);
    }

    AlarmHelper.updateSummary(getActivity().getBaseContext(), findPreference("prefAlarmBuzzDuration"));
    AlarmHelper.updateAutoSnoozeSummary(getActivity().getBaseContext(), findPreference("prefAutoSnoozeInterval"));
  }

  @Override
  public void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    Preference pref = findPreference(key);
    switch (key) {
      case "prefAlarmBuzzDuration":
        // Each case checks isAdded because getResources and findPreference need the fragment
        // attached to its activity.
        if (!isAdded()) {
          return;
        }
        // The stored value is shown directly with the unit string appended; it defaults to 20 when
        // absent.
        int buzzDruation = sharedPreferences.getInt("prefAlarmBuzzDuration", 20);
        pref.setSummary(buzzDruation + " "
            + getResources().getString(2131689763));
        break;
      case "prefAutoSnoozeInterval":
        if (!isAdded()) {
          return;
        }
        // The default interval is 10 on extended devices and 5 otherwise. The quantity string is
        // chosen by the interval, so 1 and 5 can get different plural forms.
        int interval = sharedPreferences.getInt("prefAutoSnoozeInterval",
            DeviceUtils.isExtendedDevice()? 10 : 5);
        pref.setSummary(interval + " "
            + getResources().getQuantityString(2131623941, interval));
        break;
      case "prefWakeScreen":
        if (!isAdded()) {
          return;
        }
        boolean prefWakeScreen = sharedPreferences.getBoolean("prefWakeScreen", true);
        pref.setSummary(prefWakeScreen ? 2131689780 : 2131689779);
        break;
      case "prefTalkingAlarm":
        if (!isAdded()) {
          return;
        }
        RingtonePreference ringtonePref = (RingtonePreference) findPreference("prefAlertTone");
        // Reads the flag through AlarmHelper rather than the passed-in preferences. The tone
        // preference is disabled while talking alarm is on and enabled again when it is off.
        boolean preferTalkingAlarm = AlarmHelper.getBooleanPreference(getActivity()
            , "prefTalkingAlarm", false);
        if(preferTalkingAlarm) {
          ringtonePref.setEnabled(false);
        }
        else {
          ringtonePref.setEnabled(true);
        }
        break;
    }
  }
}
