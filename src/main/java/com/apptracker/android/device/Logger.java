/*
 * Wraps android.util.Log behind two switches. The tag-specific methods write only when debugging
 * is enabled or forced, and they prefix the message. The logDefault methods use the fixed
 * AppTracker tag and depend only on releaseLogs.
 */
package com.apptracker.android.device;

import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    private static String tagPrefix = "";
    private static boolean debugEnabled = false;
    private static boolean debugForced = false;
    private static boolean releaseLogs = true;

    public static void logError(String tag, String msg) {
        if (debugEnabled || debugForced) {
            Log.e(tag, tagPrefix + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (debugEnabled || debugForced) {
            Log.i(tag, tagPrefix + msg);
        }
    }

    /**
     * Logs the full stack trace at debug level, without the prefix.
     */
    public static void logException(String tag, Exception e) {
        if (debugEnabled || debugForced) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.d(tag, sw.toString());
        }
    }

    public static void logDefaultError(String msg) {
        if (releaseLogs) {
            Log.e("AppTracker", msg);
        }
    }

    public static void logDefaultInfo(String msg) {
        if (releaseLogs) {
            Log.i("AppTracker", msg);
        }
    }

    public static void logDefaultWarning(String msg) {
        if (releaseLogs) {
            Log.w("AppTracker", msg);
        }
    }

    /**
     * WebView contents debugging is only changed on API 19 and up, and only when either debug flag
     * ends up true. Passing false while debugEnabled is false leaves the earlier WebView setting
     * in place.
     */
    public static void setDebugForced(boolean value) {
        debugForced = value;
        if (debugEnabled || debugForced) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(value);
            }
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (debugEnabled || debugForced) {
            Log.v(tag, tagPrefix + msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (debugEnabled || debugForced) {
            Log.w(tag, tagPrefix + msg);
        }
    }

    /**
     * Recursively splits the text into 4000-character pieces to stay within logcat's per-entry
     * limit, so 9000 characters are logged as 4000, 4000 and 1000.
     */
    public static void logLongDebug(String tag, String data) {
        if (debugEnabled || debugForced) {
            int maxLogSize = 4000;
            if (data.length() > maxLogSize) {
                Log.d(tag, tagPrefix + data.substring(0, maxLogSize));
                Logger.logLongDebug(tag, data.substring(maxLogSize));
            } else {
                Log.d(tag, tagPrefix + data);
            }
        }

    }
}
