/*
 * Shows the settings screen from R.xml.settings and keeps each preference's summary in step with
 * its stored value. onResume registers this activity as a shared-preference listener and then has
 * PrefUtils set up every preference. onPause unregisters the listener, so changes made while the
 * screen is paused are picked up by the next onResume. The change handler either rewrites the
 * summary for the changed key or tells Notifier that settings changed, and a theme change also
 * recreates the screen. Clicking the security entry opens a separate activity instead of taking
 * the default click handling.
 */
package in.dalvidex.justremind;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import in.dalvidex.justremind.core.BaseActivity;
import in.dalvidex.justremind.preference.RingtonePreference;
import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.utils.Currency;
import in.dalvidex.justremind.utils.PrefUtils;

/**
 * Settings screen of the Application built on {@link PreferenceActivity}.
 */
public class SettingsActivityCompat extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registering here pairs with the unregister in onPause; initPreferences runs afterwards
		// so summaries are rebuilt from the current stored values each time the screen returns.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        initPreferences();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		BaseActivity.mJRApp.markActive();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Applies a custom transition after the default back handling has finished the activity.
		overridePendingTransition(R.anim.zoom_enter, R.anim.slide_in_left);
	}

	/**
	 * Looks up each preference by key and hands it to its PrefUtils initializer; findPreference
	 * returns null for a key not declared in R.xml.settings, so these keys must match that
	 * resource.
	 */
	private void initPreferences()
	{
		final Preference alertTone = findPreference("prefAlertTone");
		final Preference securityScreen = findPreference("prefSecurityScreen");
		final Preference wakeScreen = findPreference("prefWakeScreen");
		final Preference alarmBuzz = findPreference("prefAlarmBuzzDuration");
		final Preference autoSnooze = findPreference("prefAutoSnoozeInterval");
		final Preference dateFormat = findPreference("prefDateFormat");
		final Preference pref24HourFormat = findPreference("pref24HourFormat");
		Preference currency= findPreference("prefCurrency");

        PrefUtils.initRingtonePreference(this, alertTone);
        PrefUtils.initSecurityPreference(this, securityScreen);
		PrefUtils.initWakeScreenPreference(this, wakeScreen);
		PrefUtils.initAlarmBuzzPreference(this, alarmBuzz);
		PrefUtils.initAlarmSnoozePreference(this.getBaseContext(), autoSnooze);
		PrefUtils.initDateFormatPreference(this, dateFormat);
		PrefUtils.initTimeFormatPreference(this, pref24HourFormat);
        PrefUtils.initCurrencyPreference(this,currency);
	}

	@Override
	@Deprecated
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		boolean handled = true;

		// The security entry starts its own activity and returns true to mark the click as
		// consumed; every other key falls through to the PreferenceActivity default.
		if (preference.getKey().equals("prefSecurityScreen"))
		{
			Intent myIntent = new Intent(this, SecuritySettingsActivity.class);
			myIntent.putExtra("extra_pref_screen", 1);
			BaseActivity.mJRApp.setOneTimeTimeout(5);
			startActivity(myIntent);
		}
		else
		{
			handled = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return handled;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Looked up once before the branches, for the branches that set a summary; a key that
		// matches no branch changes nothing on screen.
		Preference pref = findPreference(key);

		if (key.equals("prefTalkingAlarm"))
		{
			RingtonePreference alertTone = (RingtonePreference)findPreference("prefAlertTone");
			PrefUtils.handleTalkingAlarmChange(this,alertTone);
		}
		else if(key.equals("prefScrollTitle"))
		{
			Notifier.getInstance().notifySettings(true);
		}
        else if(key.equals("prefkeyAppTheme"))
        {
            // Recreates the screen so the new theme applies, then notifies listeners as the
            // scroll-title and color-scheme branches do.
            recreateActivity();
            Notifier.getInstance().notifySettings(true);
        }
        else if(key.equals("prefkeyColorScheme"))
        {
            Notifier.getInstance().notifySettings(true);
        }
		else if (key.equals("prefAlarmBuzzDuration"))
		{
			int value = sharedPreferences.getInt("prefAlarmBuzzDuration", 20);
			// Example: a stored 30 gives the summary "30 " followed by the R.string.secs text.
			pref.setSummary(value + " " + getResources().getString(R.string.secs));
		}
		else if(key.equals("prefAutoSnoozeInterval"))
		{
			int interval = sharedPreferences.getInt("prefAutoSnoozeInterval", 5);
			// The plural form is chosen by interval, so 1 and 5 can get different unit words.
			pref.setSummary(interval + " " + getResources().getQuantityString(R.plurals.number_of_mins, interval));
		}
		else if(key.equals("prefDateFormat"))
		{
			String dateFormat = sharedPreferences.getString("prefDateFormat", "100");
			String date = PrefUtils.getFormattedDateSetting(this,dateFormat);
			pref.setSummary(date);
		}
		else if(key.equals("pref24HourFormat"))
		{
			// The system 12/24-hour setting only supplies the default: when the app value was
			// never stored, anything other than "12", including a null system value, means
			// 24-hour.
			String time12hOr24h = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);

			boolean hourFormat =
					sharedPreferences.getBoolean(
							"pref24HourFormat", !("12".equals(time12hOr24h)));

			if (hourFormat)
			{
				pref.setSummary(getResources().getString(R.string.use_24_hour));
			}
			else
			{
				pref.setSummary(getResources().getString(R.string.use_24_hour_am_pm));
			}
		}
		else if(key.equals("prefCurrency"))
		{
			String code = sharedPreferences.getString("prefCurrency", "USD");
			// For code USD the summary is "USD - " followed by whatever symbol
			// Currency.getSymbol4Code returns for it.
			String entry = code +" - "+ Currency.getSymbol4Code(code);
			pref.setSummary(entry);
		}
		else if (key.equals("prefWakeScreen"))
		{
			boolean wake = sharedPreferences.getBoolean("prefWakeScreen",true);
			if(wake)
			{
				pref.setSummary(R.string.wake_on_pref_sum);
			}
			else
			{
				pref.setSummary(R.string.wake_off_pref_sum);
			}
		}

	}

    /**
     * Recreates the screen so that a theme change takes effect.
     */
    private void recreateActivity() {
        // recreate() is used when AppUtils.hasHC_11() is true; otherwise the activity finishes and
        // relaunches itself with its own intent.
        if (AppUtils.hasHC_11()) {
            recreate();
        } else {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }
}
