package com.calsavan.favoriteswifibatterysave.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calsavan.favoriteswifibatterysave.activity.MainActivity;
import com.calsavan.favoriteswifibatterysave.utils.Wifi;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import java.util.List;

/**
 * Handles WiFi scan results, supplicant connection changes and network state changes. With the
 * feature on it enforces the favorites list; with it off it only tracks the active network and
 * refreshes the screen.
 */
public class MyBroadcaster extends BroadcastReceiver {

	private static final String SCAN_RESULTS_SELECTED_WI_FIS_ARE_NOT_IN_SCANS_LIST_SET_WIFI_DISABLED = "SCAN_RESULTS - Selected WiFis are not in scans list --> set wifi disabled";
	private static final String SCAN_RESULTS_ONE_OF_THE_SELECTED_WI_FIS_IS_IN_SCANS_LIST_ENABLING_IT = "SCAN_RESULTS  - One of the selected WiFis is in scans list --> enabling it...";
	private static final String DO_NOTHING = " --> do nothing...";
	private static final String SCAN_RESULTS_ALREADY_CONNECTED_TO = "SCAN_RESULTS  - already connected to  ";
	private static final String STATE_CHANGE_WIFI_NAME2 = "STATE_CHANGE - wifiName ";
	private static final String IS_NOT_IN_SELECCTED_LIST_SO_DISCONNECTING = " is not in seleccted list, so disconnecting ";
	private static final String UPDATING_THE_CONFIGURED_LIST = " , updating the configured list";
	private static final String FEATURE_OFF_SCAN_RESULTS = "FEATURE OFF -  SCAN_RESULTS ....";
	private static final String FEATURE_OFF_CONNECTION_CHANGE = "FEATURE OFF -  WIFI_CONNECTION CHANGE ....";
	private static final String MAIN_IS_NULL_NOT_UPDATING_IT = " , main is null - not updating it";
	private static final String FAILED_TO_UPDATE_THE_MAIN_THREAD = " , failed to update the main thread";

	private static final String FEATURE_OFF_WIFI_STATE_CHANGE = "FEATURE OFF -  WIFI_STATE_CHANGE ....";
	private static final String UPDATE_THE_MAIN_THREAD = " , update the main thread";
	private static final String STATE_CHANGE2 = "STATE_CHANGE - ";
	private static final String TO_WIFI_NAME = " to   wifiName = ";
	private static final String STATE_CHANGE_WIFI_NAME = "STATE_CHANGE -  wifiName ";
	private static final String STATE_CHANGE = "STATE_CHANGE -  ";
	private static final String TRY_TO_SCHEDULING_A_SERVICE = " . Try to  scheduling a service ";
	private static final String IS_IN_SELECCTED_LIST_CONTINUING = " is in seleccted list , continuing ";
	private static final String MY_BROADCASTERINFO = "MyBroadcasterinfo -> ";
	private static final String SCAN_RESULTS_SCANNED_RESULTS_ARE_EMPTY_SET_WIFI_DISABLED = "SCAN_RESULTS Scanned results are empty  --> set wifi disabled";
	private static final String SCAN_RESULTS_RESULTS_ARE = "SCAN_RESULTS  - results are : ";
	private static final String CONNECTION_CHANGE_WI_FI_STATE_IS = "CONNECTION_CHANGE - WiFi state is ";
	private static final String ANDROID_NET_WIFI_SCAN_RESULTS = "android.net.wifi.SCAN_RESULTS";
	private static final String ANDROID_NET_WIFI_STATE_CHANGE = "android.net.wifi.STATE_CHANGE";
	private static final String ANDROID_NET_WIFI_SUPPLICANT_CONNECTION_CHANGE = "android.net.wifi.supplicant.CONNECTION_CHANGE";
	private static final String CONNECTED = "CONNECTED";
	private static final String CONNECTING = "CONNECTING";
	private static final String DISCONNECTING = "DISCONNECTING";
	private static final String DISCONNECTED = "DISCONNECTED";
	private static final String TAG = MyBroadcaster.class.getSimpleName();
	private static final String EMPTY_STRING = "";
	private static final String FEATURE_ON_SCAN_RESULTS = "FEATURE ON -  SCAN_RESULTS ....";
	private static final String FEATURE_ON_WIFI_STATE_CHANGE = "FEATURE ON -  WIFI_STATE_CHANGE ....";
	private static final String FEATURE_ON_CONNECTION_CHANGE = "FEATURE ON -  WIFI_CONNECTION CHANGE ....";

	/**
	 * Set by the main screen and null when no screen is attached, so every refresh is guarded by a
	 * null check.
	 */
	public static MainActivity main;

	public void onReceive(Context context, Intent intent) {
		WifiUtils.writeLog(TAG, "onReceive ....");

		// get the action
		String action = intent.getAction();

		// is feature activated
		boolean isFeatureActivated = WifiUtils.isFeatureActivae(context, TAG);

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiUtils.writeLog(TAG, "action --> " + action);

		// The feature flag is read once per broadcast, so both branches act on the same value.
		if (isFeatureActivated) {

			// SCAN_RESULTS means that a scan results are ready
			if (action.equals(ANDROID_NET_WIFI_SCAN_RESULTS)) {
				WifiUtils.writeLog(TAG, FEATURE_ON_SCAN_RESULTS);

				// Broadcast intent action indicating that the wifi scan
				// results are available. Scan results can be retrieved using
				// getScanResults() method

				List<ScanResult> scanResults = wifiManager.getScanResults();

				// we have scanned some networks
				if (scanResults != null) {

					// Builds a space-separated list of scanned SSIDs, used only for the log.
					String myResults = EMPTY_STRING;
					// print the scanned results
					for (ScanResult currentScannedNetwork : scanResults) {
						myResults = myResults + currentScannedNetwork.SSID
								+ " ";
					}
					WifiUtils.writeLog(TAG, SCAN_RESULTS_RESULTS_ARE
							+ myResults);

					// Is one of the selected networks in the scanned list
					WifiConfiguration selectedFavoriteNetwork = WifiUtils
							.isSelectedWifiIsInRange(scanResults, context, TAG,
									wifiManager);

					// one of the selected networks was found
					if (selectedFavoriteNetwork != null) {
						// is this already the connected network ?
						if (wifiManager.getConnectionInfo().getNetworkId() == selectedFavoriteNetwork.networkId) {
							// yes...this is the connected network ...only
							// refresh the screen
							if (main != null) {
								// Refresh failures are ignored so that a broken screen does not
								// stop the WiFi handling.
								try {
									main.refreshSelectedNetworks(context);
								} catch (Exception e) {
								}
							}
							WifiUtils.writeLog(
									TAG,
									SCAN_RESULTS_ALREADY_CONNECTED_TO
											+ wifiManager.getConnectionInfo()
													.getSSID() + DO_NOTHING);
							return;
						}
						// we are not connected the the network that was
						// found
						else {
							// enable the network
							// as it is not already
							// --> then enable it
							if (main != null) {
								try {
									main.refreshSelectedNetworks(context);
								} catch (Exception e) {
								}
							}
							WifiUtils
									.writeLog(
											TAG,
											SCAN_RESULTS_ONE_OF_THE_SELECTED_WI_FIS_IS_IN_SCANS_LIST_ENABLING_IT);
							// A favorite is in range but not connected, so the receiver connects
							// to it.
							Wifi.connectToConfiguredNetwork(context,
									wifiManager, selectedFavoriteNetwork, true);
						}
					}

					// the selected networks were not found in the scan list
					// so set wifi disabled
					else {
						WifiUtils
								.writeLog(
										TAG,
										SCAN_RESULTS_SELECTED_WI_FIS_ARE_NOT_IN_SCANS_LIST_SET_WIFI_DISABLED);
						// No selected network is in range, so WiFi is switched off.
						wifiManager.setWifiEnabled(false);

						// update the screen
						if (main != null) {
							try {
								main.refreshSelectedNetworks(context);
							} catch (Exception e) {
							}
						}

					}

				}
				// the scanned results are empty...

				else {
					WifiUtils
							.writeLog(
									TAG,
									SCAN_RESULTS_SCANNED_RESULTS_ARE_EMPTY_SET_WIFI_DISABLED);
					// A null scan result list is treated the same as having no favorite in range.
					wifiManager.setWifiEnabled(false);
				}

			}

			/* WiFi connection state has changed Events */
			else if (action.equals(ANDROID_NET_WIFI_SUPPLICANT_CONNECTION_CHANGE)) {
				WifiUtils.writeLog(TAG, FEATURE_ON_CONNECTION_CHANGE);

				// EXTRA_CONNECTED indicates if we are connected
				boolean isConnected = intent.getBooleanExtra(
						WifiManager.EXTRA_SUPPLICANT_CONNECTED, true);
				// we are not connected to Wifi...
				if (!isConnected) {
					WifiUtils.writeLog(TAG, CONNECTION_CHANGE_WI_FI_STATE_IS
							+ isConnected);
					// On loss of the supplicant connection, the scanner service is scheduled (if
					// it is not already) and the active marker is cleared.
					WifiUtils.scheduleServiceIfNotAlreadyScheduled(context, TAG);
					WifiUtils.markNoWifiAsActive(context, TAG);
					if (main != null) {
						try {
							main.refreshSelectedNetworks(context);
							WifiUtils
									.writeLog(
											TAG,
											CONNECTION_CHANGE_WI_FI_STATE_IS
													+ isConnected
													+ UPDATE_THE_MAIN_THREAD);
						} catch (Exception e) {
							WifiUtils
									.writeLog(
											TAG,
											CONNECTION_CHANGE_WI_FI_STATE_IS
													+ isConnected
													+ FAILED_TO_UPDATE_THE_MAIN_THREAD);

						}
					} else {
						WifiUtils
								.writeLog(
										TAG,
										CONNECTION_CHANGE_WI_FI_STATE_IS
												+ isConnected
												+ MAIN_IS_NULL_NOT_UPDATING_IT);
					}
				}
				// we are connected to wifi
				else {
					WifiUtils
							.writeLog(
									TAG,
									CONNECTION_CHANGE_WI_FI_STATE_IS
											+ isConnected
											+ UPDATING_THE_CONFIGURED_LIST);
					// update the list of the configured networks on the phone
					MainActivity
							.setWifiNetworksOnPhone(wifiManager
									.getConfiguredNetworks());
					if (main != null) {
						try {
							main.refreshSelectedNetworks(context);
							WifiUtils
									.writeLog(
											TAG,
											CONNECTION_CHANGE_WI_FI_STATE_IS
													+ isConnected
													+ UPDATE_THE_MAIN_THREAD);
						} catch (Exception e) {
							WifiUtils
									.writeLog(
											TAG,
											CONNECTION_CHANGE_WI_FI_STATE_IS
													+ isConnected
													+ FAILED_TO_UPDATE_THE_MAIN_THREAD);

						}
					} else {
						WifiUtils
								.writeLog(
										TAG,
										CONNECTION_CHANGE_WI_FI_STATE_IS
												+ isConnected
												+ MAIN_IS_NULL_NOT_UPDATING_IT);
					}
				}
			} else

			// STATE_CHANGE means that the network connection state has changed
			if (action.equals(ANDROID_NET_WIFI_STATE_CHANGE)) {
				WifiUtils.writeLog(TAG, FEATURE_ON_WIFI_STATE_CHANGE);

				// When no NetworkInfo is attached, the broadcast is ignored.
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {

					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					// The SSID is passed on unchanged, quotes included, unlike the rows in
					// DialogActivity.
					String wifiName = connectionInfo.getSSID();

					// connected
					if (info.getState().toString().equals(CONNECTED)
							|| info.getState().toString().equals(CONNECTING)) {
						WifiUtils.writeLog(TAG, STATE_CHANGE
								+ info.getState().toString() + TO_WIFI_NAME
								+ wifiName);
						// if the connected network is not in the configured
						// list, then disconnect immediately
						if (!WifiUtils.checkIfNetworkSelected(wifiName, context)) {
							WifiUtils.writeLog(TAG, STATE_CHANGE_WIFI_NAME
									+ wifiName
									+ IS_NOT_IN_SELECCTED_LIST_SO_DISCONNECTING);
							// The connected network is not in the selected set, so it is
							// disconnected and the active marker is cleared.
							wifiManager.disconnect();
							WifiUtils.markNoWifiAsActive(context, TAG);
							if (main != null) {
								try {
									main.refreshSelectedNetworks(context);
								} catch (Exception e) {
								}
							}
						}
						// the connected Wifi is in the configured list,
						else {
							WifiUtils.writeLog(TAG, STATE_CHANGE_WIFI_NAME2
									+ wifiName
									+ IS_IN_SELECCTED_LIST_CONTINUING);
							WifiUtils.markWifiAsActive(context, TAG, wifiName);
							if (main != null) {
								// Unlike the other refreshes, this one is not wrapped in
								// try/catch.
								main.refreshSelectedNetworks(context);
							}
							// If we are already connected , then there is no
							// reason to continue running the service
							WifiUtils.setServiceScheduled(context, false, TAG);
						}

					}
					// not connected
					else if (info.getState().toString().equals(DISCONNECTED)) {
						WifiUtils.writeLog(TAG, STATE_CHANGE2
								+ info.getState().toString()
								+ TRY_TO_SCHEDULING_A_SERVICE);
						// On disconnect, a scanner run is scheduled so a favorite can be found
						// again.
						WifiUtils.scheduleServiceIfNotAlreadyScheduled(context, TAG);
						WifiUtils.markNoWifiAsActive(context, TAG);
						if (main != null) {
							main.refreshSelectedNetworks(context);
						}

					}
					// disconnecting
					else if (info.getState().toString().equals(DISCONNECTING)) {
						// DISCONNECTING is only logged; the DISCONNECTED broadcast that follows
						// does the work.
						WifiUtils.writeLog(TAG, MY_BROADCASTERINFO
								+ info.getState().toString());
					}

				}

			}

		} else

		// feature is off
		// update screen
		{
			/* WiFi connection state has changed Events */
			if (action.equals(ANDROID_NET_WIFI_SUPPLICANT_CONNECTION_CHANGE)) {
				// With the feature off, a connect updates the cached list and the active marker,
				// but nothing is disconnected.
				WifiUtils.writeLog(TAG, FEATURE_OFF_CONNECTION_CHANGE);
				// EXTRA_CONNECTED indicates if we are connected
				boolean isConnected = intent.getBooleanExtra(
						WifiManager.EXTRA_SUPPLICANT_CONNECTED, true);
				// we are connected to wifi
				if (isConnected) {
					// Get the information about the connected Wifi
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();

					WifiUtils
							.writeLog(
									TAG,
									CONNECTION_CHANGE_WI_FI_STATE_IS
											+ isConnected
											+ UPDATING_THE_CONFIGURED_LIST);
					// update the list of the configured networks on the phone
					MainActivity
							.setWifiNetworksOnPhone(wifiManager
									.getConfiguredNetworks());

					// mark the Wifi as active
					WifiUtils.markWifiAsActive(context, TAG, connectionInfo.getSSID());
					if (main != null) {
						main.refreshSelectedNetworks(context);
					}
				}
			} else if (action.equals(ANDROID_NET_WIFI_SCAN_RESULTS)) {
				// With the feature off, scan results are only logged.
				WifiUtils.writeLog(TAG, FEATURE_OFF_SCAN_RESULTS);
			}

			/* network connection state has changed Events */
			else if (action.equals(ANDROID_NET_WIFI_STATE_CHANGE)) {
				WifiUtils.writeLog(TAG, FEATURE_OFF_WIFI_STATE_CHANGE);

				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {

					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					String wifiName = connectionInfo.getSSID();

					// connected
					if (info.getState().toString().equals(CONNECTED)
							|| info.getState().toString().equals(CONNECTING)) {
						WifiUtils.writeLog(TAG, STATE_CHANGE
								+ info.getState().toString() + TO_WIFI_NAME
								+ wifiName);

						// if this network is in the configured list
						if (WifiUtils
								.checkIfNetworkSelected(wifiName, context)) {
							WifiUtils.writeLog(TAG, STATE_CHANGE_WIFI_NAME2
									+ wifiName
									+ IS_IN_SELECCTED_LIST_CONTINUING);
							WifiUtils.markWifiAsActive(context, TAG, wifiName);

							// update screen
							if (main != null) {
								main.refreshSelectedNetworks(context);
							}
						}

					}
					// not connected
					else if (info.getState().toString().equals(DISCONNECTED)) {
						WifiUtils.markNoWifiAsActive(context, TAG);
						if (main != null) {
							main.refreshSelectedNetworks(context);
						}
					}

				}

			}

		}

	}
}
