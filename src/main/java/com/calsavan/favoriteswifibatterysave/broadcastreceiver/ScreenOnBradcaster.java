/*
 * Handles the screen-on broadcast by asking WifiUtils whether ScannerService missed a scheduled
 * run, and starts the service directly if it did. Any other action is ignored.
 */
package com.calsavan.favoriteswifibatterysave.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsavan.favoriteswifibatterysave.service.ScannerService;
import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

public class ScreenOnBradcaster extends BroadcastReceiver {

	private static final String SCREEN_ON_SCANNER_SERVICE_STARTED = "SCREEN ON - ScannerService started";
	private static final String SCREEN_ON_SCANNER_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RUNNING_IT = "SCREEN ON - ScannerService should have run but did not, running it...";
	public static final String TAG = ScreenOnBradcaster.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// get the action
		String action = intent.getAction();

		// we got screen on
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			
			// The decision rests entirely on WifiUtils.hasServiceShouldHaveRunButDidNot. When it
			// returns false, the screen turning on starts nothing.
			boolean hasServiceShouldHaveRuButDidNot = WifiUtils
					.hasServiceShouldHaveRunButDidNot(context, TAG);
			if (hasServiceShouldHaveRuButDidNot) {
				WifiUtils
						.writeLog(
								TAG,
								SCREEN_ON_SCANNER_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RUNNING_IT);
				// An explicit intent aimed at ScannerService in this app. startService delivers it
				// to the running instance, or creates the service if it is not running.
				Intent mServiceIntent = new Intent(context,
						ScannerService.class);

				// starting the service
				context.startService(mServiceIntent);
				WifiUtils.writeLog(TAG, SCREEN_ON_SCANNER_SERVICE_STARTED);

			}

		}

	}
}
