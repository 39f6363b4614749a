/*
 * Holds a single static helper that starts a connection to a network already configured on the
 * phone.
 */
package com.calsavan.favoriteswifibatterysave.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Connects the phone to one of its configured networks.
 */
public class Wifi {

    /**
     * Enables the configured network and connects to it: by reassociating when reassociate is
     * true, else by reconnecting. Returns false when a step fails.
     */
    public static boolean connectToConfiguredNetwork(Context context, WifiManager wifiManager,
                                                     WifiConfiguration config, boolean reassociate) {
        // Passing true also disables every other configured network, so the phone tries only this
        // one; when enabling fails, no connect call is made.
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        if (reassociate) {
            // Reassociate connects again even when the phone is already connected, while reconnect
            // acts only when it is disconnected.
            return wifiManager.reassociate();
        }
        return wifiManager.reconnect();
    }
}
