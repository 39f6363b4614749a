/*
 * Starts OnOffServiceReceiver and sends screen off and screen on broadcasts to check that
 * screen-off is recorded only with the feature on. A screen-on after a missed scheduled run starts
 * ScannerService. Starting the service twice must not register the screen receivers twice.
 */
package com.calsavan.favoriteswifibatterysave.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class OnOffServiceReceiverTest {

	private final Application context = RuntimeEnvironment.getApplication();

	private void send(String action) {
		context.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the scheduled flag and back-dates "SCHEDULED_AT_MILIS", so the overdue check sees a run
	 * scheduled that many milliseconds ago.
	 */
	private void scheduledAgo(long millis) {
		WifiUtils.setServiceScheduled(context, true, "test");
		context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putLong("SCHEDULED_AT_MILIS", System.currentTimeMillis() - millis).commit();
	}

	/**
	 * Pops the next recorded service start; null means none is left.
	 */
	private String nextStartedService() {
		Intent started = shadowOf(context).getNextStartedService();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void withTheFeatureOnTheScreenIsMarkedOffAndOnAndAnOverdueRunStarts() {
		WifiUtils.updateFeatureStatus(context, true, "test");
		// Starting the service registers the screen receivers the broadcasts below reach.
		Robolectric.buildService(OnOffServiceReceiver.class).create().startCommand(0, 1);

		send(Intent.ACTION_SCREEN_OFF);
		assertTrue(WifiUtils.isScreenOffAndFeatureActive(context, "test"));

		scheduledAgo(1000);
		send(Intent.ACTION_SCREEN_ON);
		assertFalse(WifiUtils.isScreenOffAndFeatureActive(context, "test"));
		// 1000 ms ago is within the 7-minute interval, so nothing is overdue and no service
		// starts.
		assertNull(nextStartedService());

		// 420001 ms is one millisecond past the 7-minute default, the smallest overdue age.
		scheduledAgo(420001);
		send(Intent.ACTION_SCREEN_OFF);
		send(Intent.ACTION_SCREEN_ON);
		assertFalse(WifiUtils.isScreenOffAndFeatureActive(context, "test"));
		assertEquals(ScannerService.class.getName(), nextStartedService());
	}

	@Test
	public void aSecondStartRegistersNoMoreScreenReceivers() {
		ServiceController<OnOffServiceReceiver> service =
				Robolectric.buildService(OnOffServiceReceiver.class).create().startCommand(0, 1);
		int registered = shadowOf(context).getRegisteredReceivers().size();
		service.startCommand(0, 2);
		// A second start adds no receivers, so each screen event is still handled once.
		assertEquals(registered, shadowOf(context).getRegisteredReceivers().size());
	}

	@Test
	public void withTheFeatureOffTheScreenIsNotMarkedButTheDeclaredReceiverStartsAnOverdueRun() {
		Robolectric.buildService(OnOffServiceReceiver.class).create().startCommand(0, 1);
		send(Intent.ACTION_SCREEN_OFF);
		// With the feature off, screen-off is not recorded.
		assertFalse(WifiUtils.isScreenOffAndFeatureActive(context, "test"));

		scheduledAgo(420001);
		send(Intent.ACTION_SCREEN_ON);
		assertEquals(ScannerService.class.getName(), nextStartedService());
		// The second pop is empty, so the overdue run was started only once.
		assertNull(nextStartedService());
	}
}
