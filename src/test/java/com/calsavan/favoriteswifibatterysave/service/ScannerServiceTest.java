/*
 * Fires the scheduled alarm to start ScannerService, runs the service and checks its three
 * outcomes. With the screen on and WiFi off it turns WiFi on and clears the scheduled flag. With
 * WiFi already on it leads to a scan-results broadcast. With the screen off it leaves WiFi off and
 * the flag set. Every run also starts OnOffServiceReceiver.
 */
package com.calsavan.favoriteswifibatterysave.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	private Intent started;

	/**
	 * The service is started from the intent inside the alarm's PendingIntent, so each test runs
	 * the scanner exactly as the alarm would.
	 */
	@Before
	public void scheduleTheScannerWithWifiOffAndFireTheAlarm() throws Exception {
		WifiUtils.updateFeatureStatus(context, true, "test");
		wifiManager.setWifiEnabled(false);
		WifiUtils.scheduleServiceIfNotAlreadyScheduled(context, "test");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Sending the PendingIntent records the service start that the next line reads back.
		shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
		started = shadowOf(context).getNextStartedService();
		assertEquals(ScannerService.class.getName(), started.getComponent().getClassName());
	}

	private void runTheScanner() {
		// Built from the captured intent, so the service gets the alarm's extras.
		Robolectric.buildService(ScannerService.class, started).create().startCommand(0, 1);
		// Every looper is drained, not only the main one, so work posted to other threads finishes
		// before the checks.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		// Whatever the outcome, the scanner starts OnOffServiceReceiver.
		assertEquals(OnOffServiceReceiver.class.getName(),
				shadowOf(context).getNextStartedService().getComponent().getClassName());
	}

	private boolean scheduled() {
		return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("serviceTasklllScheduled", false);
	}

	@Test
	public void theAlarmRunsTheScannerWhichSwitchesWifiOn() {
		runTheScanner();
		assertTrue(wifiManager.isWifiEnabled());
		// The scheduled flag is cleared once the scanner has run.
		assertFalse(scheduled());
	}

	@Test
	public void withWifiAlreadyOnTheScannerRequestsAScan() {
		wifiManager.setWifiEnabled(true);
		// A single scan result is queued so the scan request can complete with results.
		shadowOf(wifiManager).setScanResults(Collections.singletonList(new ScanResult()));
		runTheScanner();
		shadowOf(Looper.getMainLooper()).idle();
		// Any broadcast with the scan-results action counts.
		assertTrue(shadowOf(context).getBroadcastIntents().stream()
				.anyMatch(intent -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())));
	}

	@Test
	public void withTheScreenOffTheScannerOnlyStartsTheScreenReceivers() {
		WifiUtils.markScreenOffIfFeatureActiveToStopService(context, "test", true);
		runTheScanner();
		assertFalse(wifiManager.isWifiEnabled());
		// When the screen is off, the scheduled flag stays set, so the screen-on handling still
		// sees the run as pending.
		assertTrue(scheduled());
	}
}
