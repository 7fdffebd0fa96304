/*
 * Stand-in for the bundled ad SDK's facade (an ad service, not rebuilt). No ad is fetched: the
 * session keeps the app key, placements are remembered when cached, and showing one shows nothing.
 */
package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.device.Logger;

import java.util.HashSet;
import java.util.Set;

public class AppTracker {

    private static String appKey;
    private static final Set<String> cachedPlacements = new HashSet<String>();

    public static void startSession(Context context, String appKey, boolean autoCache) {
        AppTracker.appKey = appKey;
    }

    public static void loadModuleToCache(Context context, String placement) {
        if (appKey != null) {
            cachedPlacements.add(placement);
        }
    }

    public static void loadModule(Context context, String placement) {
        Logger.logDefaultInfo(placement + (cachedPlacements.contains(placement) ? ": no ad fetched" : ": not cached"));
    }
}
