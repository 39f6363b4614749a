/*
 * Calls WifiUtils directly with chosen preferences and data to check how it stores the selection,
 * how it matches scan results with selected, configured networks, how it detects a missed
 * scheduled run and how it limits notifications. The selection is written straight to "MyPrefs" as
 * a delimited string, and the configured list is set on MainActivity's static field, so no
 * activity is needed.
 */
package com.calsavan.favoriteswifibatterysave.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.calsavan.favoriteswifibatterysave.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The SSID is taken as given, so callers choose whether it is quoted.
	 */
	private static WifiConfiguration configuration(String ssid, int networkId) {
		WifiConfiguration configuration = new WifiConfiguration();
		configuration.SSID = ssid;
		configuration.networkId = networkId;
		return configuration;
	}

	/**
	 * Also taken as given, quoted or not.
	 */
	private static ScanResult scanned(String ssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		return result;
	}

	/**
	 * Replaces the whole stored selection string, delimiters included.
	 */
	private void select(String list) {
		context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("selectedNetworksList", list).commit();
	}

	@Test
	public void theSelectedSetIsStoredUnquotedWithoutDuplicates() {
		assertTrue(WifiUtils.isSelectedListEmpty(context));
		WifiUtils.addWifiToSelectedNetworks(context, configuration("\"Home\"", 1));
		// A quoted and an unquoted "Home" are the same network, so it is stored once without
		// quotes.
		String stored = WifiUtils.addWifiToSelectedNetworks(context, configuration("Home", 1));
		assertEquals("Home", stored);
		assertTrue(WifiUtils.checkIfNetworkSelected("\"Home\"", context));
		// Null and empty names never count as selected.
		assertFalse(WifiUtils.checkIfNetworkSelected(null, context));
		assertFalse(WifiUtils.checkIfNetworkSelected("", context));

		// Removing the only network returns the new stored string, which is empty.
		assertEquals("", WifiUtils.removeWifiFromSelectedNetworks(context, "Home"));
		assertTrue(WifiUtils.isSelectedListEmpty(context));
		select(";;");
		// A string made only of delimiters still counts as empty.
		assertTrue(WifiUtils.isSelectedListEmpty(context));
		select(";A");
		// One non-empty entry is enough, even after an empty one.
		assertFalse(WifiUtils.isSelectedListEmpty(context));
	}

	@Test
	public void theFirstScannedSelectedNetworkThatIsConfiguredIsInRange() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only Office is configured, with networkId 7, so only Office can be returned.
		MainActivity.setWifiNetworksOnPhone(Arrays.asList(configuration("\"Office\"", 7)));
		select("Home;Office");

		// Home is selected and in range but not configured, so the search goes on to Office
		WifiConfiguration found = WifiUtils.isSelectedWifiIsInRange(
				Arrays.asList(scanned("Cafe"), scanned("Home"), scanned("\"Office\"")), context, "test", wifiManager);
		// The quoted scan SSID matches the unquoted stored "Office", and the configured entry
		// itself is returned.
		assertEquals(7, found.networkId);
		// A scan with no selected network gives null.
		assertNull(WifiUtils.isSelectedWifiIsInRange(Arrays.asList(scanned("Cafe")), context, "test", wifiManager));

		// the empty entry of an empty stored list matches no hidden network
		select("");
		assertNull(WifiUtils.isSelectedWifiIsInRange(Arrays.asList(scanned("")), context, "test", wifiManager));
	}

	@Test
	public void aScheduledRunIsMissedOnlyAfterMoreThanOneInterval() {
		// Nothing is scheduled, so no run can be missed.
		assertFalse(WifiUtils.hasServiceShouldHaveRunButDidNot(context, "test"));
		WifiUtils.setServiceScheduled(context, true, "test");
		WifiUtils.setServiceScheduledTime(context, "test");
		// A run scheduled just now is not yet overdue.
		assertFalse(WifiUtils.hasServiceShouldHaveRunButDidNot(context, "test"));

		context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putLong("SCHEDULED_AT_MILIS", System.currentTimeMillis() - 420001).commit();
		// 420001 ms is one millisecond past the 7-minute default interval, so the run counts as
		// missed.
		assertTrue(WifiUtils.hasServiceShouldHaveRunButDidNot(context, "test"));
	}

	@Test
	public void aNewStatusIsNotifiedOnceAndOpensTheMainScreen() throws Exception {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		WifiUtils.createNotification(context, "service started", "test");
		assertEquals(1, notifications.size());

		// The notification's content intent opens MainActivity.
		notifications.getNotification(0).contentIntent.send();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		manager.cancelAll();
		WifiUtils.createNotification(context, "service started", "test");
		// The same status text is not posted again, even after the first notification was
		// cancelled.
		assertEquals(0, notifications.size());
	}
}
