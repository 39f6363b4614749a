/*
 * Opens the settings from MainActivity's menu, picks an interval and unticks notifications through
 * the real preference list. It then checks that MainActivity shows the new interval, that the
 * alarm uses it and that no notification is posted.
 */
package com.calsavan.favoriteswifibatterysave.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavan.favoriteswifibatterysave.R;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Clicks a row the way a touch would, passing the view, position and id the list expects.
	 */
	private static void click(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	@Test
	public void theMenuOpensTheSettingsWhichSetTheIntervalAndTheNotifications() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Goes through onOptionsItemSelected, so the intent checked next is the one the menu
		// starts.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// MainActivity is paused and stopped as it would be behind the settings screen, so the
		// later restart and resume run onResume again.
		controller.pause().stop();

		// the interval: choose "3 minutes" in the list's dialog
		click(settings.getListView(), 0);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// the dialog's window is attached on its first frame; a choice dismisses it through that window
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		shadowOf(choices).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Resuming rereads the interval; without it the text would still show the old value.
		controller.restart().resume();
		assertEquals("Scan interval: 3 minutes",
				((TextView) main.findViewById(R.id.scanInterval)).getText().toString());
		long now = System.currentTimeMillis();
		WifiUtils.scheduleServiceIfNotAlreadyScheduled(main, "test");
		long at = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime;
		// Three minutes is 180000 ms; the 10 s upper bound leaves room for the time between
		// reading now and scheduling.
		assertTrue(at >= now + 180000 && at < now + 190000);

		// the notifications: untick them
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		// The second row is the notifications checkbox; clicking it turns the setting off.
		click(settings.getListView(), 1);
		WifiUtils.createNotification(main, "service started", "test");
		// With notifications off, no notification is posted.
		assertEquals(0, shadowOf(manager).size());
	}
}
