/*
 * Holds static lookup tables of host, header, path and type strings, each element computed once at
 * class initialisation by alternating calls to the JsBridge and AppStrings decode helpers, plus a
 * public mutable version number and flag word.
 */
package com.apptracker.android.device;

import com.apptracker.android.AppStrings;
import com.apptracker.android.webbridge.JsBridge;

public class Config {
    public static int version = 1;

    public static final String[] hostNames = new String[]{
            JsBridge.decode(""),
            AppStrings.decode("")};


    public static final String[] headerNames = new String[]{
            JsBridge.decode(""), AppStrings.decode(""),
            JsBridge.decode(""), AppStrings.decode(""),
            JsBridge.decode(""), AppStrings.decode(""),
            JsBridge.decode(""), AppStrings.decode(""),
            JsBridge.decode(""), AppStrings.decode(""),
            JsBridge.decode(""), AppStrings.decode(""),
            JsBridge.decode(""), AppStrings.decode(""),
            JsBridge.decode(""),
    };

    public static final String[] pathNames = new String[]{
            AppStrings.decode(""),
            JsBridge.decode(""),
            AppStrings.decode(""),
            JsBridge.decode(""),
            AppStrings.decode(""),
    };

    public static final String[] typeNames = new String[]{JsBridge.decode(""), AppStrings.decode("")};

    /**
     * Runs the decode on every call rather than caching, so each call builds a new String.
     */
    public static final String getName() {
        return JsBridge.decode("");
    }

    /**
     * Public and non-final, so any class may change it at run time.
     */
    public static int flags = 0x00;
}
