/*
 * Keeps the state of a background WiFi scanning feature in the private "MyPrefs" preferences and
 * schedules one-shot alarms that start ScannerService. Favorite networks are stored as one
 * semicolon-joined string of SSIDs with quotes removed. The add, remove and check methods split
 * that string, drop duplicates and join it again, and isSelectedWifiIsInRange matches scan results
 * against it before looking up the saved configuration. Scheduling state is a flag plus a
 * timestamp, which hasServiceShouldHaveRunButDidNot compares with the scan interval read from the
 * default preferences. Status changes go through createNotification, which skips a text equal to
 * the last one posted.
 */
package com.calsavan.favoriteswifibatterysave.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.app.TaskStackBuilder;
import android.util.Log;

import com.calsavan.favoriteswifibatterysave.R;
import com.calsavan.favoriteswifibatterysave.activity.MainActivity;
import com.calsavan.favoriteswifibatterysave.service.ScannerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiUtils {
    private static final String ACTIVE_WIFI = "active_wifi";
    private static final String NETWORK_ID = " networkId -> ";
    private static final String WIFI_MATCH_FOUND = "Wifi match found -> ";
    private static final String NO_MATCHING_WIFI_FOUND = "No matching wifi found";
    private static final String MARK_NO_WIFI_AS_ACTIVE = "mark No Wifi As Active";
    private static final String MM_DD_YYYY_HH_MM_SS = "MM/dd/yyyy HH:mm:ss";
    private static final String IS_FEATURE_ACTIVAE = "isFeatureActivae : ";
    private static final String HAS_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_SERVICE_WAS_SUPPOSED_TO_RUN_AT = "hasServiceShouldHaveRunButDidNot - > service was supposed to run at ";
    private static final String HAS_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RETURN_FALSE = "hasServiceShouldHaveRunButDidNot - > return false";
    private static final String HAS_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RETURN_TRUE = "hasServiceShouldHaveRunButDidNot - > return true";
    private static final String CURRENT_TIME_IS = " , current time is ";
    private static final String SCREEN_OFF_STOP_SERVICE = "SCREEN_OFF_STOP_SERVICE";
    private static final String LAST_NOTIFICATION_STRING = "lastNotificationString";
    private static final String IS_FIRST_TIME_IN_APP = "isFirstTimeInApp";
	private static final String WAS_WELCOME_DIALOG_SHOWN = "wasWelcomeDialogShown";
    /**
     * Preference key for the "service scheduled" flag. Its stored text differs from the constant
     * name, so changing the string would leave flags saved earlier under the old key.
     */
    private static final String SCANER_SERVICE_SCHEDULED = "serviceTasklllScheduled";
    private static final String SCHEDULING_THE_SERVICE = "Scheduling the service ";
    private static final String SCHEDULING_THE_SERVICE_SCANNER_TO_RUN_IN = "scheduling the Service scanner to run in ";
    public static final String QUOTES_STRING = "\"";
    private static final String WIFIF_UTILS_TXT = "wifif_utils.txt";
    private static final String DOWNLOAD_WI_FI_UTILS = "/Download/WiFiUtils";
    private static final String SHOW_NOTIFICATIONS = "showNotifications";
    private static final String EMPTY_STRING = "";
    public static final String DELIMITER = ";";
    private static final String SET_SERVICE_SCHEDULED_TO = "setServiceScheduled to ";
    private static final String SET_SERVICE_SCHEDULED_TIME_TO = "setServiceScheduledTime to ";
    private static final String SCHEDULED_AT_MILIS = "SCHEDULED_AT_MILIS";
    private static final String SERVICE_IS_ALREADY_SCHEDULED = "Service is already scheduled";
    private static final int mId = 1111;
    private static boolean isLogEnabled = true;
    /**
     * Default scan interval in milliseconds, kept as text because "prefScanFrequency" is read as a
     * String; 420000 ms is 7 minutes, which getScanningFrequency reports as 7.
     */
    public static String DEFAULT_SCAN_FREQUENCY = "420000";


    /**
     * Computes now plus the configured interval and sets a single RTC_WAKEUP alarm that starts
     * ScannerService. The PendingIntent uses request code 0 with no extras, so it is the same each
     * time, and AlarmManager.set replaces any earlier alarm for it rather than adding a second
     * one.
     */
    private static void scheduleSerivce(Context context, String tag) {
        //Recieve the Calendar instance
        Calendar cal = Calendar.getInstance();
        // added interval by taking the current time
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefScanFrequencyString = sharedPrefs.getString("prefScanFrequency", DEFAULT_SCAN_FREQUENCY);
        // Integer.parseInt throws NumberFormatException if the preference holds non-numeric text,
        // and this happens before any alarm is set.
        int scanFrequesncy = Integer.parseInt(prefScanFrequencyString);
        cal.add(Calendar.MILLISECOND, scanFrequesncy);
        // define the alarm intent
        Intent mServiceIntent = new Intent(context, ScannerService.class);
        // create the pending intent
        PendingIntent pintent = PendingIntent.getService(context, 0, mServiceIntent, 0);
        //define the alarm manager for scheduling operation
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // schedule a single run of the scanner service
        alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
        writeLog(tag, SCHEDULING_THE_SERVICE_SCANNER_TO_RUN_IN + scanFrequesncy);
        // Records the moment of scheduling, not the moment the alarm fires;
        // hasServiceShouldHaveRunButDidNot adds the interval itself when it checks for an overdue
        // run.
        setServiceScheduledTime(context, tag);
        // The notification is posted only while the feature flag is on, and createNotification
        // skips it if the same text was the last one posted.
        if (isFeatureActivae(context, tag)){
        	createNotification(context, "service is on - No favorite WiFi in range",tag);  
    	} 
    }


    /**
     * Walks the scan results in list order and, for each one, the stored favorites. The first
     * result whose quote-stripped SSID equals a favorite and also has a saved configuration is
     * returned. A favorite that is in range but has no configuration is skipped, and the search
     * goes on. Returns null when nothing qualifies.
     */
    public static WifiConfiguration isSelectedWifiIsInRange(List<ScanResult> scanResults,
                                                            Context context,
                                                            String tag,
                                                            WifiManager wifiManager) {
        String setOfSelectedNetworks = new String();
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setOfSelectedNetworks = pref.getString("selectedNetworksList", setOfSelectedNetworks);
        // An empty stored string splits into a single empty entry, which the check below skips so
        // that it never matches a blank SSID.
        List<String> selectedWiFis = new ArrayList<String>(Arrays.asList(setOfSelectedNetworks.split(DELIMITER)));
        for (ScanResult scanResult : scanResults) {
            for (String selectedWifi : selectedWiFis) {
                if (!selectedWifi.equals(EMPTY_STRING)) {
                    if (scanResult.SSID.replace(QUOTES_STRING, EMPTY_STRING).equals(selectedWifi)) {
                        writeLog(tag, WIFI_MATCH_FOUND + selectedWifi);
                        WifiConfiguration wifiConfiguration = getWifiConfiguration(wifiManager, selectedWifi);
                        if (wifiConfiguration != null) {
                            writeLog(tag, selectedWifi + NETWORK_ID + wifiConfiguration.networkId);
                            return wifiConfiguration;
                        }
                    }
                }
            }
        }
        writeLog(tag, NO_MATCHING_WIFI_FOUND);
        return null;
    }


    /**
     * Prefers the configured-network list cached by MainActivity. Only when that is null does it
     * switch WiFi on, block the calling thread for two seconds and then query WifiManager
     * directly. Both sides are compared with quotes stripped, and the first configuration with a
     * matching SSID wins.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, String selectedWifi) {
        List<WifiConfiguration> configuredNetworks = MainActivity.getWifiNetworksOnPhone();
        if (configuredNetworks == null) {
            wifiManager.setWifiEnabled(true);
            try {
                // An interrupt is only printed; the method still goes on to query the configured
                // networks.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            configuredNetworks = wifiManager.getConfiguredNetworks();
        }
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (wifiConfiguration.SSID.replace(QUOTES_STRING, EMPTY_STRING).equals(selectedWifi)) {
                    return wifiConfiguration;
                }
            }
        }
        return null;
    }

    /**
     * A null or empty name returns false at once. Quotes are stripped only from the argument,
     * because stored entries are already saved without quotes by the add and remove methods.
     */
    public static boolean checkIfNetworkSelected(String networkName, Context context) {
        if (networkName != null && !networkName.equals(EMPTY_STRING)) {
            String setOfSelectedNetworks = new String();
            SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            setOfSelectedNetworks = pref.getString("selectedNetworksList", setOfSelectedNetworks);
            List<String> selectedWiFis = new ArrayList<String>(Arrays.asList(setOfSelectedNetworks.split(DELIMITER)));
            for (String selectedWiFi : selectedWiFis) {
                if (selectedWiFi.equals(networkName.replace(QUOTES_STRING, EMPTY_STRING))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Every message gets the "WIFI -- " prefix and is written at info level under the caller's
     * tag.
     */
    public static void writeLog(String tag, String text) {
        String fullmessage = "WIFI -- " + text;
        Log.i(tag, fullmessage);
    }


    /**
     * Uses commit, so the flag is written synchronously before this returns, and a following
     * isServiceAlreadyScheduled call sees it.
     */
    public static void setServiceScheduled(Context context, boolean isServiceScheduled, String tag) {
        writeLog(tag, SET_SERVICE_SCHEDULED_TO + isServiceScheduled);
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SCANER_SERVICE_SCHEDULED, isServiceScheduled);
        editor.commit();
    }

    public static void setServiceScheduledTime(Context context, String tag) {
        long currentTime = System.currentTimeMillis();
        writeLog(tag, SET_SERVICE_SCHEDULED_TIME_TO + currentTime);
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(SCHEDULED_AT_MILIS, currentTime);
        editor.commit();
    }

    /**
     * Returns false when the flag was never written. Only this value guards
     * scheduleServiceIfNotAlreadyScheduled against setting a second alarm.
     */
    private static boolean isServiceAlreadyScheduled(Context context, String tag) {
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        boolean isServiceAlreadyScheduled = pref.getBoolean(SCANER_SERVICE_SCHEDULED, false);
        if (isServiceAlreadyScheduled) {
            writeLog(tag, SERVICE_IS_ALREADY_SCHEDULED);
        } else {
            writeLog(tag, "No service is  scheduled");
        }
        return isServiceAlreadyScheduled;
    }

    /**
     * Removes an exact match of wifiName; the argument's quotes are not stripped. The remaining
     * entries go through a HashSet, so duplicates collapse and their order follows the set's
     * iteration, not the order they were added. Example: stored "Home;Work;Home", removing "Work",
     * gives and saves "Home". Returns the string it saved.
     */
    public static String removeWifiFromSelectedNetworks(Context context, String wifiName) {
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String setOfSelectedNetworks = pref.getString("selectedNetworksList", new String());
        SharedPreferences.Editor editor = pref.edit();
        List<String> selectedWiFis = new ArrayList<String>(Arrays.asList(setOfSelectedNetworks.split(DELIMITER)));
        Set<String> set = new HashSet<String>(selectedWiFis);
        set.remove(wifiName);
        selectedWiFis.clear();
        selectedWiFis.addAll(set);
        String tempSelected = EMPTY_STRING;
        for (String network : selectedWiFis) {
            // Puts a delimiter before every entry except the first one appended, so the result has
            // no leading or trailing ";".
            if (tempSelected.length() > 0) {
                tempSelected = tempSelected + DELIMITER + network;
            } else {
                tempSelected = tempSelected + network;
            }
        }
        // Quotes are stripped from the joined text as a whole, which keeps any quoted name from
        // earlier storage in the same form as newly added ones.
        setOfSelectedNetworks = tempSelected.replace(QUOTES_STRING, EMPTY_STRING);
        editor.putString("selectedNetworksList", setOfSelectedNetworks);
        editor.commit();
        return setOfSelectedNetworks;
    }

    /**
     * Appends the new SSID without quotes, then removes duplicates and rejoins the list as the
     * remove method does. Example: stored "Home", adding the SSID "\"Work\"", gives "Home;Work" in
     * set order; adding "Home" again leaves a single "Home". Returns the string it saved.
     */
    public static String addWifiToSelectedNetworks(Context context, WifiConfiguration wifiConfiguration) {
        String setOfSelectedNetworks = new String();
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setOfSelectedNetworks = pref.getString("selectedNetworksList", setOfSelectedNetworks);
        SharedPreferences.Editor editor = pref.edit();
        String addedWifiNet = wifiConfiguration.SSID.replace(QUOTES_STRING, EMPTY_STRING);
        if (setOfSelectedNetworks.length() > 0) {
            setOfSelectedNetworks = setOfSelectedNetworks + DELIMITER + addedWifiNet;
        } else {
            setOfSelectedNetworks = setOfSelectedNetworks + addedWifiNet;
        }
        String tempSelected = EMPTY_STRING;
        List<String> selectedWiFis = new ArrayList<String>(Arrays.asList(setOfSelectedNetworks.split(DELIMITER)));
        Set<String> set = new HashSet<String>(selectedWiFis);
        selectedWiFis.clear();
        selectedWiFis.addAll(set);
        for (String network : selectedWiFis) {
            if (tempSelected.length() > 0) {
                tempSelected = tempSelected + DELIMITER + network;
            } else {
                tempSelected = tempSelected + network;
            }
        }
        setOfSelectedNetworks = tempSelected.replace(QUOTES_STRING, EMPTY_STRING);
        editor.putString("selectedNetworksList", setOfSelectedNetworks);
        editor.commit();
        return setOfSelectedNetworks;
    }

    /**
     * Returns true for a missing or empty stored string. Otherwise it is true only when splitting
     * leaves no entries. For example, ";" splits into an empty array because trailing empty
     * strings are dropped, and gives true; "Home" gives false.
     */
    public static boolean isSelectedListEmpty(Context context) {
        boolean isEmpty = true;
        String setOfSelectedNetworks = new String();
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setOfSelectedNetworks = pref.getString("selectedNetworksList", setOfSelectedNetworks);

        if (setOfSelectedNetworks == null || setOfSelectedNetworks.length() == 0) {
            return isEmpty;
        }
        List<String> selectedWiFis = new ArrayList<String>(Arrays.asList(setOfSelectedNetworks.split(DELIMITER)));
        Set<String> set = new HashSet<String>(selectedWiFis);
        if (set.isEmpty()) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        return isEmpty;
    }


    /**
     * The flag is raised only after the alarm is set. Once it is true, this method does nothing
     * until setServiceScheduled is called with false.
     */
    public static void scheduleServiceIfNotAlreadyScheduled(Context context, String tag) {
        if (!isServiceAlreadyScheduled(context, tag)) {
            writeLog(tag, SCHEDULING_THE_SERVICE);
            scheduleSerivce(context, tag);
            WifiUtils.setServiceScheduled(context, true, tag);
        }
    }

    /**
     * Stores the name as given, quotes included if present; isWifiIsActive strips quotes from the
     * stored value when it reads it back.
     */
    public static void markWifiAsActive(Context context, String tag, String activeWifiName) {
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ACTIVE_WIFI, activeWifiName);
        editor.commit();
    	if (isFeatureActivae(context, tag)){
            createNotification(context, "service is on - connected to "+activeWifiName,tag);  
    	} 
    }

    public static void markNoWifiAsActive(Context context, String tag) {
        writeLog(tag, MARK_NO_WIFI_AS_ACTIVE);
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ACTIVE_WIFI, EMPTY_STRING);
        editor.commit();
    }

    /**
     * Quotes are removed only from the stored value, so callers must pass an unquoted name. A null
     * wifiName throws NullPointerException.
     */
    public static boolean isWifiIsActive(Context context, String tag, String wifiName) {
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        boolean isActive = wifiName.equals(pref.getString(ACTIVE_WIFI, EMPTY_STRING).replace(QUOTES_STRING, EMPTY_STRING));
        return isActive;
    }

    /**
     * Defaults to false, so the feature counts as off until updateFeatureStatus first writes the
     * flag.
     */
    public static boolean isFeatureActivae(Context context, String tag) {
        boolean isFeatureActive = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("featureStatus", false);
        writeLog(tag, IS_FEATURE_ACTIVAE + isFeatureActive);
        return isFeatureActive;
    }

    /**
     * Saves the flag first, then posts "service started" or "service stopped". These texts differ
     * from the scanning ones, so they show unless the same text was the last one posted.
     */
    public static void updateFeatureStatus(Context context, boolean status, String tag) {
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("featureStatus", status);
        editor.commit();
        if (status){
           createNotification(context, "service started",tag);
        } else {
           createNotification(context, "service stopped",tag);
        }
    }


    /**
     * True only when the scheduled flag is set and more than one scan interval has passed since
     * the recorded scheduling time. Example: recorded 1,000,000, interval 420000, now 1,500,000;
     * 500000 > 420000, so true. A missing timestamp defaults to 0, so elapsed time is huge and the
     * result is true whenever the flag is set.
     */
    public static boolean hasServiceShouldHaveRunButDidNot(Context context, String tag) {
        boolean shouldHaveRun = false;
        if (WifiUtils.isServiceAlreadyScheduled(context, tag)) {
            long scheduledTime = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getLong(SCHEDULED_AT_MILIS, 0);
            long currentTime = System.currentTimeMillis();
            writeLog(tag, HAS_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_SERVICE_WAS_SUPPOSED_TO_RUN_AT + scheduledTime + CURRENT_TIME_IS + currentTime);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String prefScanFrequencyString = sharedPrefs.getString("prefScanFrequency", DEFAULT_SCAN_FREQUENCY);
            int scanFrequesncy = Integer.parseInt(prefScanFrequencyString);
            // The comparison is strict: if exactly one interval has passed, the method still
            // returns false.
            if (currentTime - scheduledTime > scanFrequesncy) {
                writeLog(tag, HAS_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RETURN_TRUE);
                return true;
            } else {
                shouldHaveRun = false;
            }
        }
        writeLog(tag, HAS_SERVICE_SHOULD_HAVE_RUN_BUT_DID_NOT_RETURN_FALSE);
        return shouldHaveRun;
    }


    /**
     * Writes the screen-off flag only while the feature is active. When the feature is off,
     * whatever value was stored before is left unchanged.
     */
    public static void markScreenOffIfFeatureActiveToStopService(Context context, String tag, boolean isOff) {
        boolean isFeatureActive = isFeatureActivae(context, tag);
        if (isFeatureActive) {
            SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(SCREEN_OFF_STOP_SERVICE, isOff);
            editor.commit();
        }
    }

    /**
     * Reads only the stored screen-off flag and defaults to false; feature status is checked only
     * when the flag is written.
     */
    public static boolean isScreenOffAndFeatureActive(Context context, String tag) {
        boolean serviceBlockedDueToScreenOff = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).
                getBoolean(SCREEN_OFF_STOP_SERVICE, false);
        return serviceBlockedDueToScreenOff;
    }


    /**
     * The status text is saved as the last notification before the showNotifications preference is
     * checked. A status suppressed because notifications are off therefore still counts as last,
     * and the same text is skipped later even after notifications are turned back on.
     */
    public static void createNotification(Context context, String status, String tag) {
        SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String lastNotification = pref.getString(LAST_NOTIFICATION_STRING, "");
        if (!lastNotification.equals(status)){
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(LAST_NOTIFICATION_STRING, status);
            editor.commit();
            writeLog(tag, "create notification - " + status);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showNotifications = sharedPrefs.getBoolean(SHOW_NOTIFICATIONS, true);
            if (showNotifications) {
                Intent resultIntent = new Intent(context, MainActivity.class);
                // Builds a back stack of MainActivity's declared parents, so navigating back from
                // the notification's activity follows the app hierarchy instead of leaving the
                // app.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher_small)
                        .setTicker(status)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("Favorites WiFi - Battery save")
                        .setContentText(status)
                        .setContentIntent(resultPendingIntent)
                        .build();
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed notification id of 0 makes each new status replace the previous
                // notification instead of stacking beside it.
                mNotificationManager.notify(0, notification);
            }
        } else {
            writeLog(tag, "last notification - was same - skipping");
        }
    }
    
    /**
     * Defaults to true, so a fresh install counts as a first visit until updateIsFirstTimeInApp
     * writes false.
     */
    public static boolean isFirstTimeInApp(Context context, String TAG) {
    	boolean isFirstTimeInApp = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean(IS_FIRST_TIME_IN_APP,
                true);
    	writeLog(TAG, "isFirstTimeInApp value is " + isFirstTimeInApp);
    	return isFirstTimeInApp;
    }
    
    /**
     * Also defaults to true, so the dialog counts as already shown when the key was never written.
     */
    public static boolean wasWelcomeDialogEverShown(Context context, String TAG) {
    	boolean wasWelcomeDialogShown = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean(WAS_WELCOME_DIALOG_SHOWN,
                true);
    	writeLog(TAG, "isFirstTimeInApp value is " + wasWelcomeDialogShown);
    	return wasWelcomeDialogShown;
    }
    
    public static void updateIsFirstTimeInApp(Context context, String TAG, boolean isFirstTimeInApp) {
    	SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_IN_APP, isFirstTimeInApp);
        writeLog(TAG, "isFirstTimeInApp value is updated to " + isFirstTimeInApp);
        editor.commit();
    }
    
    public static void updateWelcomeDialogShown(Context context, String TAG, boolean wasWelcomeDialogShown) {
    	SharedPreferences pref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(WAS_WELCOME_DIALOG_SHOWN, wasWelcomeDialogShown);
        writeLog(TAG, "wasWelcomeDialogShown value is updated to " + wasWelcomeDialogShown);
        editor.commit();
    }

    /**
     * Integer division truncates: 420000 gives 7, and 90000 gives 1 rather than 1.5.
     */
    public static int getScanningFrequency(Context context) {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefScanFrequencyString = sharedPrefs.getString("prefScanFrequency", DEFAULT_SCAN_FREQUENCY);
        // stored in milliseconds, returned in minutes
        int scanFrequesncy = Integer.parseInt(prefScanFrequencyString) / (60*1000);
        return scanFrequesncy;
    }
}
