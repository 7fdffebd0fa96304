package com.renrira.statussaverforwhatsapp;

import android.app.Application;

/**
 * The app's Application class, holding the ad settings that SavedActivity reads.
 */
public class StatusSaverApplication extends Application {

    public static boolean adsEnabled = true;
    public static String adNetwork = "INMOBI";
}
