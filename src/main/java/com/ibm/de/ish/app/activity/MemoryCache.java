/*
 * Process-wide singleton for state the screens share. getBluePostBoxParams builds a new parameters
 * object on every call from resources, package info and the "DataStore" preferences, so a push
 * token stored later is picked up on the next call. setBill keeps the current bill only in memory,
 * so it is gone once the process ends.
 */
package com.ibm.de.ish.app.activity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ibm.de.ish.app.R;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;

/**
 * Holds what the screens share in memory: the SDK parameters built from the app's settings, and
 * the bill that photos are being added to.
 */
public class MemoryCache {

    private static MemoryCache instance;

    private Bill bill;

    private MemoryCache() {
    }

    /**
     * Synchronized so that two threads calling it first at the same time cannot build two
     * instances.
     */
    public static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    /**
     * Builds the SDK parameters: api key and MQTT endpoint from the resources, the app version from
     * the package, and the push token stored under "GCMRegID" (null while none is stored).
     */
    public BluePostBoxParameters getBluePostBoxParams(Context context) {
        // Stays empty when the package lookup fails, so the SDK gets an empty app version rather
        // than null.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        BluePostBoxParameters parameters = new BluePostBoxParameters();
        parameters.setApiKey(context.getString(R.string.bluepostbox_api_key));
        parameters.setAppVersion(versionName);
        parameters.setAPNSToken(context.getSharedPreferences("DataStore", Context.MODE_PRIVATE).getString("GCMRegID", null));
        parameters.setEndpointURLs(new String[]{context.getString(R.string.mqtt_endpoint_url)});
        return parameters;
    }

    public void setBill(Bill bill) {
        this.bill = bill;
    }
}
