/*
 * Shows the phone's configured Wi-Fi networks as a checkbox list and lets the user pick which ones
 * are favorites. The rows come from MainActivity.getWifiNetworksOnPhone(). Each row's checkbox is
 * set from WifiUtils.checkIfNetworkSelected every time the row is drawn. A click adds or removes
 * the network through WifiUtils, and then, depending on WifiUtils.isFeatureActivae, it turns Wi-Fi
 * on or off or marks the connected network active. Every click ends by calling
 * refreshSelectedNetworks on the static mainActivity field, so that field must be set before the
 * user clicks a checkbox.
 */
package com.calsavan.favoriteswifibatterysave.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavan.favoriteswifibatterysave.R;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import java.util.List;

public class DialogActivity extends Activity {

	private static final String TO_SELECTED_NETWORKS = " to selected networks";
	private static final String ADDED_WIFI = "Added wifi ";
	private static final String FROM_SELECTED_NETWORKS = " from selected networks";
	private static final String REMOVED_WIFI = "Removed wifi ";
	private static final String DISABLE_WIFI_AS_THE_CURRENT_WIFI_NETWORK_WAS_REMOVED = "Disable wifi as the current wifi network was removed ";
	private static final String NO_FAVORITE_WI_FI_IN_RANGE_WI_FI_WILL_TURN_OFF = "No favorite WiFi in Range - WiFi will turn off";
	private static final String CURRENTLY_CONNECTED_TO = "Currently connected to ";
	private static final String EMPTY_STRING = "";
	private static final String QUOTES = "\"";
	private static final String CONFIGURED_WIFI_ITEM = "configuredWifiItem";
	private ConfiguredWifiNetworksAdapter myConfiguredWiFiAdapter;
	public static final String TAG = DialogActivity.class.getSimpleName();
	/**
	 * Binds each WifiConfiguration to one row made of a name label and a checkbox. All selection
	 * lookups use the SSID with its double quotes removed.
	 */
	public class ConfiguredWifiNetworksAdapter extends
			ArrayAdapter<WifiConfiguration> {

		Context context;
		int resource;
		List<WifiConfiguration> items;
		String response;

		public ConfiguredWifiNetworksAdapter(Context context, int resource,
				List<WifiConfiguration> items) {
			super(context, resource, items);
			this.resource = resource;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout wifiItemView;

			final WifiConfiguration configuredWifiItem = getItem(position);
			// A new row is the item layout inflated into a fresh LinearLayout with attach set to
			// true, so a recycled convertView can be cast back to LinearLayout.
			if (convertView == null) {
				wifiItemView = new LinearLayout(getContext());

				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resource, wifiItemView, true);
			} else {
				wifiItemView = (LinearLayout) convertView;
			}

			TextView wifiNetName = (TextView) wifiItemView
					.findViewById(R.id.selectedWifiName);

			wifiNetName.setTextColor(Color.parseColor("#FFFFFF"));
			
			
			// For example, an SSID stored as "Home" with its quotes becomes Home. That unquoted
			// name is the key this row passes to every WifiUtils selection call.
			final String configuredWifiName = configuredWifiItem.SSID.replace(
					QUOTES, EMPTY_STRING);
			wifiNetName.setText(configuredWifiName);

			final CheckBox selectedCheckBox = (CheckBox) wifiItemView
					.findViewById(R.id.checkBox);

			boolean isNetworkSelected = WifiUtils.checkIfNetworkSelected(
					configuredWifiName, DialogActivity.this);
			// Both branches set the state explicitly because a recycled row still holds the
			// previous row's checkbox state.
			if (isNetworkSelected) {
				selectedCheckBox.setChecked(true);
			} else {
				selectedCheckBox.setChecked(false);
			}

			selectedCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the selection again when the box is clicked instead of reusing the
					// value from when the row was drawn, so the toggle follows the stored state.
					boolean isNetworkSelected = WifiUtils
							.checkIfNetworkSelected(configuredWifiName,
									DialogActivity.this);
					if (isNetworkSelected) {
						// if the network was already selected , remove it from configured list
						WifiUtils.removeWifiFromSelectedNetworks(
								DialogActivity.this, configuredWifiName);
						WifiUtils.writeLog(TAG, REMOVED_WIFI
								+ configuredWifiName + FROM_SELECTED_NETWORKS);

						// disable the wifi if needed
						boolean isEnabled = WifiUtils.isFeatureActivae(
								DialogActivity.this, TAG);
						// With the feature off, removing a network only updates the stored
						// selection and leaves the Wi-Fi radio alone.
						if (isEnabled) {
							WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							if (wifiManager.isWifiEnabled()) {
								WifiInfo connectionInfo = wifiManager
										.getConnectionInfo();

								WifiUtils.writeLog(TAG,
										CURRENTLY_CONNECTED_TO
												+ connectionInfo.getSSID());
								// If the removed network is the one currently connected, the code
								// shows a toast, marks no network active and turns Wi-Fi off. The
								// connected SSID is compared without its quotes, the same way the
								// row name is.
								if (connectionInfo.getSSID() != null
										&& configuredWifiName
												.equals(connectionInfo
														.getSSID().replace(
																QUOTES,
																EMPTY_STRING))) {
									Toast.makeText(
											DialogActivity.this,
											NO_FAVORITE_WI_FI_IN_RANGE_WI_FI_WILL_TURN_OFF,
											Toast.LENGTH_LONG).show();
									WifiUtils
											.writeLog(TAG,
													DISABLE_WIFI_AS_THE_CURRENT_WIFI_NETWORK_WAS_REMOVED);
									WifiUtils
											.markNoWifiAsActive(
													DialogActivity.this, TAG);
									wifiManager.setWifiEnabled(false);
								}

								// This is a separate check from the one above. Wi-Fi is also
								// turned off when the selection becomes empty, even if the removed
								// network was not the connected one.
								if (WifiUtils
										.isSelectedListEmpty(DialogActivity.this)) {
									wifiManager.setWifiEnabled(false);
								}
							}
						}
					}
					// the network was not selected yet, add it
					else {
						WifiUtils.addWifiToSelectedNetworks(
								DialogActivity.this, configuredWifiItem);
						WifiUtils.writeLog(TAG, ADDED_WIFI
								+ configuredWifiName + TO_SELECTED_NETWORKS);

						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

						boolean isFeatureOn = WifiUtils.isFeatureActivae(
								DialogActivity.this, TAG);
						// With the feature on, adding a favorite turns Wi-Fi on if it is off. With
						// the feature off, the network is marked active only when it is already
						// the connected one.
						if (isFeatureOn) {
							if (!wifiManager.isWifiEnabled()) {
								wifiManager.setWifiEnabled(true);
							}
						} else {
							if (wifiManager.isWifiEnabled()
									&& wifiManager.getConnectionInfo() != null
									&& wifiManager.getConnectionInfo()
											.getSSID() != null
									&& wifiManager
											.getConnectionInfo()
											.getSSID()
											.replace(QUOTES, EMPTY_STRING)
											.equals(configuredWifiName)) {
								WifiUtils.markWifiAsActive(DialogActivity.this,
										TAG, configuredWifiName);
							}
						}
					}
					// Runs after both the add branch and the remove branch so the main screen
					// shows the new selection.
					mainActivity.refreshSelectedNetworks(mainActivity);
				}

			});

			return wifiItemView;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);

		RelativeLayout doneRelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutDone);
		
		// done button listener
		doneRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogActivity.this.finish();	
			}
		});
		
		TextView tv = (TextView)findViewById(R.id.dialogTitle);
		tv.setText("SELECT YOUR FAVORITE WIFIS");
		ListView lv = (ListView) findViewById(R.id.configuredWifiListView);
		// The list is the one MainActivity keeps statically. MyBroadcaster replaces that list with
		// the configured networks whenever a connection is made.
		myConfiguredWiFiAdapter = new ConfiguredWifiNetworksAdapter(this,
				R.layout.configured_wifi_list_item, MainActivity.getWifiNetworksOnPhone());
		lv.setAdapter(myConfiguredWiFiAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dialog, menu);
		return true;
	}
	
	// reference to the main activity, refreshed after each selection change
	static MainActivity mainActivity;

}
