/*
 * Starts MainActivity with chosen preferences and checks what it renders, the toggle's effect on
 * the stored status and the scanner, and that the welcome dialog appears once. Each test sets up
 * its own preferences before the activity is created, because onCreate and onResume read them only
 * then.
 */
package com.calsavan.favoriteswifibatterysave.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calsavan.favoriteswifibatterysave.R;
import com.calsavan.favoriteswifibatterysave.service.ScannerService;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsSelectedNetworksWithTheActiveOneAndTheInterval() {
		Context context = RuntimeEnvironment.getApplication();
		// Written before the activity is created, since the list is drawn during onCreate; the
		// active network is stored quoted while the list is stored unquoted.
		context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("selectedNetworksList", "Home;Office")
				.putString("active_wifi", "\"Home\"").commit();

		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		String shown = ((TextView) main.findViewById(R.id.selectedNetworks)).getText().toString();
		assertTrue(shown, shown.contains("Home (active)"));
		// Only the active entry gets the suffix.
		assertTrue(shown, shown.contains("Office") && !shown.contains("Office (active)"));
		// No interval has been set in this test, so 7 minutes is the default shown.
		assertEquals("Scan interval: 7 minutes",
				((TextView) main.findViewById(R.id.scanInterval)).getText().toString());
	}

	@Test
	public void theToggleSwitchesTheFeatureAndStartsTheScanner() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.featureToggle);
		assertFalse(toggle.isChecked());

		toggle.performClick();
		// The tag argument does not change which value is read.
		assertTrue(WifiUtils.isFeatureActivae(main, "test"));
		// Switching on starts ScannerService.
		assertEquals(ScannerService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());

		toggle.performClick();
		// Switching off clears the stored status.
		assertFalse(WifiUtils.isFeatureActivae(main, "test"));
	}

	@Test
	public void theWelcomeDialogShowsOnTheFirstLaunchOnly() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals(main.getString(R.string.welcome_message), shadowOf(welcome).getMessage().toString());
		// The dismiss listener is what stores that the dialog was shown.
		welcome.dismiss();
		// Runs the pending main-looper work, so the dismiss listener has run before the second
		// launch.
		shadowOf(Looper.getMainLooper()).idle();

		// Clears the recorded dialog, so a null result proves the second launch created no dialog
		// at all.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
