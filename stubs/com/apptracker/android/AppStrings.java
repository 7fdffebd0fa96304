/*
 * Stand-in for the ad SDK's hidden-string table (an ad service's part, not rebuilt): returns its
 * input unchanged. No working decoder.
 */
package com.apptracker.android;

public class AppStrings {

    public static String decode(String input) {
        return input;
    }

    public static String lookup(String input) {
        return input;
    }
}
