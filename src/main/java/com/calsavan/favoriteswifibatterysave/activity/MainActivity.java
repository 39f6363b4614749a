/*
 * Shows the chosen networks, marking the connected one, along with the feature switch and the scan
 * interval, and acts as the screen other components redraw. onCreate caches the phone's configured
 * networks in a static list and hands itself to MyBroadcaster and DialogActivity, which call
 * refreshSelectedNetworks when the selection or connection changes. It then wires the toggle and
 * the select button and shows the welcome dialog until one is dismissed. Every value shown is read
 * from shared preferences through WifiUtils, and onResume rereads the interval so a change made in
 * SettingsActivity appears on return.
 */
package com.calsavan.favoriteswifibatterysave.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calsavan.favoriteswifibatterysave.R;
import com.calsavan.favoriteswifibatterysave.broadcastreceiver.MyBroadcaster;
import com.calsavan.favoriteswifibatterysave.service.ScannerService;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import java.util.List;

/**
 * Main screen: the selected networks with the active one marked, the feature's on/off control, a
 * button that opens DialogActivity, and the scan interval.
 */
public class MainActivity extends Activity implements NoticeListener {

	private static final String ACTIVE = " (active)";
	private static final String NEW_LINE = "\n";
	private static final String EMPTY_STRING = "";
	private static final String SCAN_INTERVAL = "Scan interval: ";
	private static final String MINUTES = " minutes";
	/**
	 * Passed as the tag argument to every WifiUtils call made from this screen.
	 */
	public static final String TAG = MainActivity.class.getSimpleName();

	// the networks configured on the phone, cached when the screen is created
	private static List<WifiConfiguration> wifiNetworksOnPhone;

	/**
	 * Static, so other components can read the list without holding this activity; it is null
	 * until the first onCreate.
	 */
	public static List<WifiConfiguration> getWifiNetworksOnPhone() {
		return wifiNetworksOnPhone;
	}

	/**
	 * WifiUtilsTest sets this directly to control which networks count as configured, and the
	 * supplicant-connected broadcast refreshes it.
	 */
	public static void setWifiNetworksOnPhone(List<WifiConfiguration> networks) {
		wifiNetworksOnPhone = networks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		setWifiNetworksOnPhone(wifiManager.getConfiguredNetworks());
		// Both references must be set before any selection or broadcast arrives, or the list on
		// screen would not be redrawn.
		MyBroadcaster.main = this;
		DialogActivity.mainActivity = this;

		ToggleButton featureToggle = (ToggleButton) findViewById(R.id.featureToggle);
		// The toggle starts from the stored status, so the screen matches what the receivers and
		// services act on.
		featureToggle.setChecked(WifiUtils.isFeatureActivae(this, TAG));
		// feature on/off listener
		featureToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isOn = ((ToggleButton) v).isChecked();
				// The status is stored before the scanner starts, so the scanner already sees the
				// feature as on; switching off only stores the status.
				WifiUtils.updateFeatureStatus(MainActivity.this, isOn, TAG);
				// the scanner registers the screen receivers and switches WiFi on, so a scan follows
				if (isOn) {
					startService(new Intent(MainActivity.this, ScannerService.class));
				}
			}
		});

		// select networks button listener
		findViewById(R.id.selectNetworksButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, DialogActivity.class));
			}
		});

		// Runs after the listeners are set and before the welcome dialog, so the list is filled on
		// the first frame.
		refreshSelectedNetworks(this);

		// the first launch records that the welcome dialog is still to be shown
		if (WifiUtils.isFirstTimeInApp(this, TAG)) {
			WifiUtils.updateIsFirstTimeInApp(this, TAG, false);
			WifiUtils.updateWelcomeDialogShown(this, TAG, false);
		}
		// The flag becomes true only in the dismiss listener, so a launch that ends before the
		// dialog is dismissed shows it again next time.
		if (!WifiUtils.wasWelcomeDialogEverShown(this, TAG)) {
			AlertDialog welcomeDialog = new AlertDialog.Builder(this).setTitle(R.string.welcome_title)
					.setMessage(R.string.welcome_message).setPositiveButton(android.R.string.ok, null)
					.create();
			welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs for every kind of dismissal, including OK, Back and dismiss(), so any
					// of them counts as seen.
					WifiUtils.updateWelcomeDialogShown(MainActivity.this, TAG, true);
				}
			});
			welcomeDialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled here; every other item falls through to the default
		// handling.
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView scanInterval = (TextView) findViewById(R.id.scanInterval);
		// Recomputed on each resume rather than once in onCreate, so a value chosen in
		// SettingsActivity shows on return; with nothing set the text reads "Scan interval: 7
		// minutes".
		scanInterval.setText(SCAN_INTERVAL + WifiUtils.getScanningFrequency(this) + MINUTES);
	}

	@Override
	public void refreshSelectedNetworks(Context context) {
		// Preferences are read through the given context, while the text view always belongs to
		// this activity.
		String setOfSelectedNetworks = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
				.getString("selectedNetworksList", EMPTY_STRING);
		String shownNetworks = EMPTY_STRING;
		// Entries are split on WifiUtils.DELIMITER; an empty stored string splits into one empty
		// entry, which the check below skips, so the list shows nothing.
		for (String network : setOfSelectedNetworks.split(WifiUtils.DELIMITER)) {
			if (!network.equals(EMPTY_STRING)) {
				// A newline goes only between entries, never after the last; for "Home;Office"
				// with Home active the result is "Home (active)\nOffice".
				if (shownNetworks.length() > 0) {
					shownNetworks = shownNetworks + NEW_LINE;
				}
				shownNetworks = shownNetworks + network;
				// Each entry is checked against the stored active network by its unquoted name.
				if (WifiUtils.isWifiIsActive(context, TAG, network)) {
					shownNetworks = shownNetworks + ACTIVE;
				}
			}
		}
		TextView selectedNetworks = (TextView) findViewById(R.id.selectedNetworks);
		selectedNetworks.setText(shownNetworks);
	}

	@Override
	protected void onDestroy() {
		// Once destroyed, broadcasts stop trying to redraw this screen.
		super.onDestroy();
		// no screen is attached any more
		MyBroadcaster.main = null;
	}
}
