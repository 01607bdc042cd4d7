/*
 * Hosts the app's settings screen: onCreate inflates a layout, sets the toolbar with a back arrow,
 * and places a PreferenceFragment that loads its preferences from XML. The fragment attaches
 * handlers through bindPreference. The 24-hour clock switch gets a change listener that copies its
 * value into the app's own preference store. The restore purchase, upgrade and default location
 * entries share one click listener, which picks a helper by key, and each helper starts the
 * matching activity from the preference's context. The listeners and helpers are static and keep
 * no state beyond the preference passed in.
 */
package com.cyritro.meetingplanner.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.preferences.AppPreferences;
import com.cyritro.meetingplanner.utils.AppLogger;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Preference screen shown inside the activity's content frame. Every key looked up below must
     * exist in the preferences XML; otherwise findPreference returns null and bindPreference fails
     * when it reads the key.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);

            // Passing true picks the key-based branch in bindPreference: the clock switch gets the
            // change listener and the other three get the click listener.
            bindPreference(findPreference("use_24_hour_clock"), true);
            bindPreference(findPreference("restore_in_app_billing"), true);
            bindPreference(findPreference("in_app_billing"), true);
            bindPreference(findPreference("default_location"), true);

            // Both purchase entries are enabled here whatever enabled state the XML gives them.
            findPreference("restore_in_app_billing").setEnabled(true);
            findPreference("in_app_billing").setEnabled(true);
        }
    }

    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            CharSequence summary = stringValue;

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    summary = listPreference.getEntries()[prefIndex];
                } else {
                    summary = null;
                }
            }

            preference.setSummary(summary);

            return true;
        }
    };

    /**
     * Chooses a handler by preference key. Returning true tells the framework the click was
     * handled; an unknown key is logged and returns false, so default handling still runs.
     */
    private static Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String preferenceKey = preference.getKey();
            if ("restore_in_app_billing".equals(preferenceKey)) {
                return openRestorePurchase(preference);
            } else if ("in_app_billing".equals(preferenceKey)) {
                return openUpgrade(preference);
            } else if ("default_location".equals(preferenceKey)) {
                return openDefaultLocation(preference);
            } else {
                AppLogger.debug(SettingsActivity.class, String.format("No handler for preference key '%s'", preferenceKey));
                return false;
            }
        }
    };

    /**
     * Runs before the framework saves the new value and copies it as a boolean into the store from
     * AppPreferences. Returning true accepts the change, so the framework also saves it to the
     * preference's own store. The cast needs the preference to deliver a Boolean.
     */
    private static Preference.OnPreferenceChangeListener clock24ChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(preference.getContext()).edit();
            if (preference.getKey().equals("use_24_hour_clock")) {
                editor.putBoolean("use_24_hour_clock", (Boolean) value);
                editor.apply();
            }

            return true;
        }
    };

    /**
     * Attaches handlers to one preference. With allPreferences true only the key decides:
     * use_24_hour_clock gets the change listener and every other key gets the click listener.
     */
    private static void bindPreference(Preference preference, boolean allPreferences) {
        if (!allPreferences) {
            preference.setOnPreferenceChangeListener(summaryChangeListener);
            summaryChangeListener.onPreferenceChange(preference, preference.getContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean(preference.getKey(), true));
        } else {
            if ("use_24_hour_clock".equals(preference.getKey())) {
                preference.setOnPreferenceChangeListener(clock24ChangeListener);
            } else {
                preference.setOnPreferenceClickListener(preferenceClickListener);
            }
        }
    }

    /**
     * Opens the restore purchase screen. Any exception from starting it is logged, and true is
     * returned either way, so the click always counts as handled.
     */
    private static boolean openRestorePurchase(Preference preference) {
        try {
            Intent activityIntent = new Intent(preference.getContext(), RestorePurchaseAppActivity.class);
            preference.getContext().startActivity(activityIntent);
        } catch (Exception e) {
            AppLogger.debug(SettingsActivity.class, e.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Same pattern as the restore helper, but for the upgrade screen.
     */
    private static boolean openUpgrade(Preference preference) {
        try {
            Intent activityIntent = new Intent(preference.getContext(), UpgradeAppActivity.class);
            preference.getContext().startActivity(activityIntent);
        } catch (Exception e) {
            AppLogger.debug(SettingsActivity.class, e.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Opens city search with is_default_places set to true in its extras, which the started
     * activity can read. Failures are logged and the click is still reported as handled.
     */
    private static boolean openDefaultLocation(Preference preference) {
        try {
            final Intent intent = new Intent(preference.getContext(), CitySearchActivity.class);
            final Bundle extras = new Bundle();

            extras.putBoolean("is_default_places", true);

            intent.putExtras(extras);

            preference.getContext().startActivity(intent);
        } catch (Exception e) {
            AppLogger.debug(SettingsActivity.class, e.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Installs the layout's toolbar as the action bar and, when one is available, shows the back
     * arrow with a custom icon.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setupToolbar();

        // Using replace rather than add leaves one SettingsFragment in the frame even when
        // onCreate runs again after the activity is recreated.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_content_frame_layout, new SettingsFragment())
                .commit();
    }
}
