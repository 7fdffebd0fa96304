/*
 * Stand-in for the ad SDK's tracking settings (an ad service's part, not rebuilt): answers from
 * this device and the SDK's own Config.
 */
package com.apptracker.android.track;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.apptracker.android.device.Config;

public class TrackConfig {

    private static int orientation = Configuration.ORIENTATION_PORTRAIT;

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getOrientation() {
        return orientation;
    }

    public static String getSdkVersion() {
        return String.valueOf(Config.version);
    }

    public static String getSdkPlatform() {
        return "android";
    }

    public static String getSdkPlatformVersion() {
        return Build.VERSION.RELEASE;
    }
}
