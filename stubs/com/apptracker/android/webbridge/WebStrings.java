/*
 * Stand-in for one of the ad SDK's hidden-string decoders (an ad service's part, not rebuilt):
 * returns its input unchanged. No working decoder.
 */
package com.apptracker.android.webbridge;

public class WebStrings {

    public static String decode(String input) {
        return input;
    }
}
