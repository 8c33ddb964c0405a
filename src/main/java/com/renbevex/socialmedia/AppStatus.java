/*
 * Keeps one shared AppStatus. getInstance ignores its Context and always returns that same object,
 * while isOnline asks the system's ConnectivityManager about the active network.
 */
package com.renbevex.socialmedia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class AppStatus {

    private static final AppStatus instance = new AppStatus();

    public static AppStatus getInstance(Context context) {
        return instance;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A device with no active network yields null here, which counts as offline.
        return info != null && info.isConnected();
    }
}
