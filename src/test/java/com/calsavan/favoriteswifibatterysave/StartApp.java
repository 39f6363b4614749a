/*
 * Builds the configured networks from a system property, finds the launcher activity through the
 * package manager as the system would, and runs it through create, start and resume. It then walks
 * the content view, printing each text view's text or hint, and prints the latest alert dialog
 * when one is showing. With fresh preferences that dialog is the welcome dialog.
 */
package com.calsavan.favoriteswifibatterysave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, not a test: Robolectric plays the phone. It configures the WiFi networks named
 * by -Dnetworks=Home,Office, starts the launcher activity as Android would and prints what the
 * main screen shows, with a dialog that it shows. Run: mvn -q test -Dtest=StartApp -Dnetworks=Home,Office
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// When the property is missing, the default "" splits into one empty name, which the check
		// below skips, so no network is added.
		for (String network : System.getProperty("networks", "").split(",")) {
			if (!network.isEmpty()) {
				WifiConfiguration configuration = new WifiConfiguration();
				// The SSID is wrapped in quotes, the form Android uses for configured networks, so
				// the app sees the name as it would on a phone.
				configuration.SSID = "\"" + network + "\"";
				wifiManager.addNetwork(configuration);
			}
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Resolved from the manifest rather than named, so the class that is printed is whatever
		// the manifest declares as the launcher.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class);
		// setup() runs create, start, resume and visible, so onResume has already filled the
		// interval text before printing.
		Activity main = Robolectric.buildActivity(activity, launch).setup().get();
		System.out.println("== " + main.getTitle() + " ==");
		print(main.findViewById(android.R.id.content));
		// Only a dialog that is still showing gets printed; a dismissed one from earlier is
		// ignored.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}

	/**
	 * Walks the tree depth first in child order; views that are neither text views nor groups
	 * print nothing.
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so empty fields still print a label, or null
			// when there is no hint.
			System.out.println(text.getText().length() > 0 ? text.getText() : text.getHint());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
