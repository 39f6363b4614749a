/*
 * A started service that listens for screen-off and screen-on broadcasts while it is alive, and
 * records the screen state through WifiUtils whenever the feature is active. On screen on, it also
 * starts ScannerService again if WifiUtils reports a run that was due but skipped. The receivers
 * are created on the first start command and removed in onDestroy, and START_STICKY asks the
 * system to recreate the service if it is killed.
 */
package com.calsavan.favoriteswifibatterysave.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.calsavan.favoriteswifibatterysave.utils.WifiUtils;

public class OnOffServiceReceiver extends Service {
    private static final String SERVICE_DESTROYED = "SERVICE DESTROYED!!";
    private static final String SERVICE_CREATED = "SERVICE CREATED!!";
    private static final String SCREEN_ON = "SCREEN ON";
    private static final String SCREEN_OFF = "SCREEN OFF";
    private static final String SCREEN_OFF_MARK_SCREEN_OFF_AND_DISABLE_SERVICE_IF_FEATURE_IS_ON = "SCREEN OFF - mark screen off , and disable service if feature is on";
    private static final String SCREEN_ON_MARK_SCREEN_ON = "SCREEN ON - mark screen on";
    private static final String SCREEN_ON_SCANNER_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RUNNING_IT = "SCREEN ON - ScannerService should have run but did not, running it...";
    private static final String SCREEN_ON_SCANNER_SERVICE_STARTED = "SCREEN ON - ScannerService started";
    private static final String TAG = OnOffServiceReceiver.class.getSimpleName();
    /**
     * Stays null until the first onStartCommand, so it also serves as the flag that the receivers
     * are already registered.
     */
    private BroadcastReceiver screenOffReceiver;
    private BroadcastReceiver screenOnReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        WifiUtils.writeLog(TAG, SERVICE_CREATED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both receivers use this service's context, so they live only as long as the service.
        // ScannerService starts this service on every run; the receivers are registered once.
        if (screenOffReceiver != null) {
            // Returning here keeps repeated starts from registering a second pair of receivers,
            // which would log and act twice per broadcast.
            return START_STICKY;
        }
        registerReceiver(screenOffReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                WifiUtils.writeLog(TAG, SCREEN_OFF);
                if(WifiUtils.isFeatureActivae(context, TAG)){
                    WifiUtils.writeLog(TAG, SCREEN_OFF_MARK_SCREEN_OFF_AND_DISABLE_SERVICE_IF_FEATURE_IS_ON);
                    // Passing true records that the screen is off, which ScannerService checks so
                    // it can skip its work.
                    WifiUtils.markScreenOffIfFeatureActiveToStopService(context, TAG, true);
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));


        registerReceiver(screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WifiUtils.writeLog(TAG, SCREEN_ON);
                if(WifiUtils.isFeatureActivae(context, TAG)){
                    WifiUtils.writeLog(TAG, SCREEN_ON_MARK_SCREEN_ON);
                    // The screen-off mark is cleared before the missed-run check, so the
                    // ScannerService started below does not see screen off with the feature active
                    // and return at once.
                    WifiUtils.markScreenOffIfFeatureActiveToStopService(context, TAG, false);
                    if(WifiUtils.hasServiceShouldHaveRunButDidNot(context, TAG)){
                        WifiUtils.writeLog(TAG,SCREEN_ON_SCANNER_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RUNNING_IT );
                        Intent mServiceIntent = new Intent(context, ScannerService.class);
                        // Uses the receiver's context, which is this service.
                        context.startService(mServiceIntent);
                        WifiUtils.writeLog(TAG,SCREEN_ON_SCANNER_SERVICE_STARTED);
                    }
                }
            }

        }, new IntentFilter(Intent.ACTION_SCREEN_ON));
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses binding, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers must be unregistered here, because they were registered on this service's
        // context.
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(screenOnReceiver);
        WifiUtils.writeLog(TAG, SERVICE_DESTROYED);
    }
}
