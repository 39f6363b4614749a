/*
 * Sends the WiFi broadcasts the system would send (scan results, network state and supplicant
 * connection) and checks how MyBroadcaster reacts. Setup configures Home and Office, selects only
 * Home and opens MainActivity, so the receiver has a screen to redraw. The checks cover which
 * network gets enabled, whether WiFi is turned off, the active mark shown on screen, the scheduled
 * flag, the alarm and the notification. Each send drains the main looper so the receiver has run
 * before any assertion.
 */
package com.calsavan.favoriteswifibatterysave.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import com.calsavan.favoriteswifibatterysave.R;
import com.calsavan.favoriteswifibatterysave.activity.MainActivity;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcasterTest {

	/**
	 * The application context, so broadcasts reach the receivers declared in the manifest.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	private MainActivity main;
	private int homeId;

	@Before
	public void configureHomeAndOfficeSelectHomeAndOpenTheMainScreen() {
		// The id returned by addNetwork is the one enableNetwork and the connection info must
		// match.
		homeId = wifiManager.addNetwork(configuration("Home"));
		wifiManager.addNetwork(configuration("Office"));
		// Written before the activity is created, so its first drawing shows Home.
		context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("selectedNetworksList", "Home").commit();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	private static WifiConfiguration configuration(String name) {
		WifiConfiguration configuration = new WifiConfiguration();
		configuration.SSID = "\"" + name + "\"";
		return configuration;
	}

	/**
	 * Scan results carry bare SSIDs with no quotes.
	 */
	private void inRange(String... names) {
		ScanResult[] results = new ScanResult[names.length];
		for (int i = 0; i < names.length; i++) {
			results[i] = new ScanResult();
			results[i].SSID = names[i];
		}
		shadowOf(wifiManager).setScanResults(Arrays.asList(results));
	}

	/**
	 * The reported SSID is unquoted here, while active marks use the quoted form.
	 */
	private void connectedTo(String name, int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(name);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	private void send(String action) {
		send(new Intent(action));
	}

	/**
	 * Dispatching the broadcast only queues it; idling the main looper delivers it.
	 */
	private void send(Intent intent) {
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sendState(NetworkInfo.State state) {
		// A WiFi-type NetworkInfo in the given state, attached under the extra the system uses for
		// network state changes.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
	}

	private void sendSupplicant(boolean connected) {
		send(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, connected));
	}

	private String mainScreen() {
		return ((TextView) main.findViewById(R.id.selectedNetworks)).getText().toString();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private boolean scheduled() {
		// Read straight from "MyPrefs" under the key "serviceTasklllScheduled", spelled exactly as
		// stored.
		return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("serviceTasklllScheduled", false);
	}

	@Test
	public void scanResultsWithTheFeatureOnConnectAFavouriteInRange() {
		WifiUtils.updateFeatureStatus(context, true, "test");
		inRange("Cafe", "Home");
		send(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Home is enabled with other networks disabled, and Cafe, which is not selected, is
		// ignored.
		assertEquals(Pair.create(homeId, true), shadowOf(wifiManager).getLastEnabledNetwork());
		assertTrue(wifiManager.isWifiEnabled());
	}

	@Test
	public void scanResultsWithTheFeatureOnAndTheFavouriteConnectedOnlyRefresh() {
		WifiUtils.updateFeatureStatus(context, true, "test");
		connectedTo("Home", homeId);
		WifiUtils.markWifiAsActive(context, "test", "\"Home\"");
		inRange("Home");
		send(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// No network is enabled, because the favourite is already connected; the screen is only
		// redrawn.
		assertNull(shadowOf(wifiManager).getLastEnabledNetwork());
		assertTrue(wifiManager.isWifiEnabled());
		assertEquals("Home (active)", mainScreen());
	}

	@Test
	public void scanResultsWithoutAFavouriteSwitchWifiOffOnlyWithTheFeatureOn() {
		inRange("Cafe", "Office");
		send(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// With the feature off, no favourite in range leaves WiFi on.
		assertTrue(wifiManager.isWifiEnabled());

		WifiUtils.updateFeatureStatus(context, true, "test");
		send(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		assertFalse(wifiManager.isWifiEnabled());

		wifiManager.setWifiEnabled(true);
		shadowOf(wifiManager).setScanResults(Collections.<ScanResult>emptyList());
		// An empty scan list also turns WiFi off without enabling anything.
		send(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		assertFalse(wifiManager.isWifiEnabled());
		assertNull(shadowOf(wifiManager).getLastEnabledNetwork());
	}

	@Test
	public void networkStateWithTheFeatureOn() {
		WifiUtils.updateFeatureStatus(context, true, "test");
		WifiUtils.markWifiAsActive(context, "test", "\"Home\"");
		connectedTo("Office", 9);
		// Connecting to a network that is not selected clears the Home mark.
		sendState(NetworkInfo.State.CONNECTED);
		assertFalse(WifiUtils.isWifiIsActive(context, "test", "Home"));

		WifiUtils.setServiceScheduled(context, true, "test");
		connectedTo("Home", homeId);
		sendState(NetworkInfo.State.CONNECTED);
		// Connecting to the selected network marks it active and clears the scheduled flag.
		assertEquals("Home (active)", mainScreen());
		assertFalse(scheduled());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		// A notification is posted with the quoted SSID in its text.
		assertEquals("service is on - connected to \"Home\"", posted.extras.getString(Notification.EXTRA_TEXT));

		long now = System.currentTimeMillis();
		sendState(NetworkInfo.State.DISCONNECTED);
		assertEquals("Home", mainScreen());
		assertTrue(scheduled());
		long at = alarms().getNextScheduledAlarm().triggerAtTime;
		// Disconnecting clears the mark and schedules a run 7 minutes later (420000 ms, 10 s of
		// slack).
		assertTrue(at >= now + 420000 && at < now + 430000);
	}

	@Test
	public void networkStateWithTheFeatureOffOnlyTracksTheActiveNetwork() {
		connectedTo("Office", 9);
		sendState(NetworkInfo.State.CONNECTED);
		// With the feature off, a connection to a network that is not selected leaves the screen
		// unchanged.
		assertEquals("Home", mainScreen());

		connectedTo("Home", homeId);
		sendState(NetworkInfo.State.CONNECTED);
		assertEquals("Home (active)", mainScreen());

		sendState(NetworkInfo.State.DISCONNECTED);
		assertEquals("Home", mainScreen());
		// Disconnecting with the feature off clears the mark but schedules no alarm.
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void supplicantConnectionChange() {
		WifiUtils.updateFeatureStatus(context, true, "test");
		WifiUtils.markWifiAsActive(context, "test", "\"Home\"");
		// A supplicant disconnect acts like a network disconnect: the mark is cleared and a run is
		// scheduled.
		sendSupplicant(false);
		assertEquals("Home", mainScreen());
		assertTrue(scheduled());
		assertTrue(alarms().getNextScheduledAlarm() != null);

		wifiManager.addNetwork(configuration("Cafe"));
		sendSupplicant(true);
		// A supplicant connect reloads the cached configured networks, which now include Cafe.
		assertEquals(3, MainActivity.getWifiNetworksOnPhone().size());
		assertEquals("Home", mainScreen());

		WifiUtils.updateFeatureStatus(context, false, "test");
		connectedTo("Home", homeId);
		sendSupplicant(true);
		// Even with the feature off, a supplicant connect marks the connected selected network
		// active.
		assertEquals("Home (active)", mainScreen());
	}
}
