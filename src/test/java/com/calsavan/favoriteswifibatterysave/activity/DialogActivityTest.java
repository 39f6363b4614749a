/*
 * Drives DialogActivity as a user would, opening it from MainActivity's button and ticking rows of
 * its network list. Each test checks three things: the stored selection, the list MainActivity
 * shows through the static reference DialogActivity keeps to it, and the WiFi state when the
 * feature is on. Rows are built fresh from the adapter on every lookup, so a check state always
 * reflects what is stored.
 */
package com.calsavan.favoriteswifibatterysave.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavan.favoriteswifibatterysave.R;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	private WifiManager wifiManager;
	private MainActivity main;
	private ListView list;

	/**
	 * Adds Home and Office before MainActivity is created, because onCreate caches the configured
	 * networks that the dialog lists.
	 */
	@Before
	public void openTheDialogFromTheMainScreen() {
		Context context = RuntimeEnvironment.getApplication();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		for (String name : new String[] {"Home", "Office"}) {
			WifiConfiguration configuration = new WifiConfiguration();
			configuration.SSID = "\"" + name + "\"";
			wifiManager.addNetwork(configuration);
		}
		main = Robolectric.setupActivity(MainActivity.class);
		// Clicking the real button records the intent it starts, and DialogActivity is built from
		// that same intent.
		main.findViewById(R.id.selectNetworksButton).performClick();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		list = (ListView) dialog.findViewById(R.id.configuredWifiListView);
	}

	/**
	 * A new row view is built on each call without a recycled view, so it shows the adapter's
	 * current data.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private CheckBox box(String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(i);
			if (((TextView) row.findViewById(R.id.selectedWifiName)).getText().toString().equals(name)) {
				return (CheckBox) row.findViewById(R.id.checkBox);
			}
		}
		// Fails the test when no row carries the given name, rather than returning null.
		throw new AssertionError(name + " not listed");
	}

	private String mainScreen() {
		return ((TextView) main.findViewById(R.id.selectedNetworks)).getText().toString();
	}

	@Test
	public void tickingAddsANetworkAndUntickingRemovesIt() {
		// Two rows, one per configured network.
		assertEquals(2, list.getAdapter().getCount());
		CheckBox home = box("Home");
		assertFalse(home.isChecked());

		home.performClick();
		assertTrue(WifiUtils.checkIfNetworkSelected("Home", main));
		// The main screen updates during the click itself, with no extra refresh, and shows the
		// unquoted name.
		assertEquals("Home", mainScreen());
		// The box is looked up again, so a checked state proves the row reads the stored
		// selection.
		assertTrue(box("Home").isChecked());

		box("Home").performClick();
		assertFalse(WifiUtils.checkIfNetworkSelected("Home", main));
		// Unticking the only network leaves an empty stored list, so the main screen shows
		// nothing.
		assertEquals("", mainScreen());
	}

	@Test
	public void featureOnUntickingTheConnectedNetworkSwitchesWifiOff() {
		box("Home").performClick();
		box("Office").performClick();
		WifiUtils.updateFeatureStatus(main, true, "test");
		// The connection reports "Office" without quotes, while the active mark below uses the
		// quoted form.
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("Office");
		shadowOf(wifiManager).setConnectionInfo(connected);
		WifiUtils.markWifiAsActive(main, "test", "\"Office\"");

		box("Home").performClick();
		// Unticking a network that is not connected leaves WiFi on.
		assertTrue(wifiManager.isWifiEnabled());

		box("Office").performClick();
		// Unticking the connected network turns WiFi off and clears the active mark.
		assertFalse(wifiManager.isWifiEnabled());
		assertFalse(WifiUtils.isWifiIsActive(main, "test", "Office"));
	}

	@Test
	public void featureOnEmptyingTheSetSwitchesWifiOff() {
		box("Home").performClick();
		WifiUtils.updateFeatureStatus(main, true, "test");

		box("Home").performClick();
		// Even with nothing connected, emptying the selection while the feature is on turns WiFi
		// off.
		assertFalse(wifiManager.isWifiEnabled());
	}
}
