/*
 * A worker-thread service that starts OnOffServiceReceiver on each run and does nothing more while
 * the screen is marked off with the feature active. Otherwise it clears the scheduled flag, then
 * turns WiFi on if it is disabled or starts a scan if it is enabled.
 */
package com.calsavan.favoriteswifibatterysave.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

public class ScannerService extends IntentService {

    private static final String TAG = ScannerService.class.getSimpleName();
    private static final String STARTING_WI_FI_SCAN_AS_IT_IS_ALREADY_ENABLED = "Starting WiFi SCAN -  as it is Already Enabled";
    private static final String STARTING_WI_FI_AS_IT_IS_DISABLED = "Starting WiFi as it is Disabled";
    private static final String SCREEN_OFF_AND_SERVICE_IS_ON_DO_NOTHING = "screen off, and service is on - do nothing!";
    private static final String IN_ON_HANDLE_INTENT = "in onHandleIntent";
    private static final String SCANNER_SERVICE = "ScannerService";
    private WifiManager wifiManager;

    /**
     * The name argument is ignored, so the worker thread is named the same whichever constructor
     * runs.
     */
    public ScannerService(String name) {
        super(SCANNER_SERVICE);
    }

    /**
     * A no-argument constructor is what the system uses to create the service.
     */
    public ScannerService() {
        super(SCANNER_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent startIntent) {
        Intent intent = new Intent(this, OnOffServiceReceiver.class);
        startService(intent);

        WifiUtils.writeLog(TAG,IN_ON_HANDLE_INTENT);

        if(WifiUtils.isScreenOffAndFeatureActive(this, TAG)){
            WifiUtils.writeLog(TAG, SCREEN_OFF_AND_SERVICE_IS_ON_DO_NOTHING);
            // This returns before setServiceScheduled, so the scheduled flag is left as it was.
            return;
        }

        WifiUtils.setServiceScheduled(this, false, TAG);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if(!wifiManager.isWifiEnabled()){
            // Only WiFi is enabled in this branch, and no scan is requested during this run.
            wifiManager.setWifiEnabled(true);
            WifiUtils.writeLog(TAG, STARTING_WI_FI_AS_IT_IS_DISABLED);
        }else {
            // The results arrive in a SCAN_RESULTS broadcast.
            wifiManager.startScan();
            WifiUtils.writeLog(TAG, STARTING_WI_FI_SCAN_AS_IT_IS_ALREADY_ENABLED);
        }
    }

}
