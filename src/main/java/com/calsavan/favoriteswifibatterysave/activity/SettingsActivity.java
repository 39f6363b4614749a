/*
 * Loads the settings screen from the preferences XML; values it saves go to the default shared
 * preferences, and MainActivity shows the new interval on its next resume.
 */
package com.calsavan.favoriteswifibatterysave.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.calsavan.favoriteswifibatterysave.R;

/**
 * Settings that WifiUtils reads from the default shared preferences: the scan interval
 * ("prefScanFrequency", in milliseconds) and "showNotifications".
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
