/*
 * Stand-in for InMobi's SDK entry point (an ad service, not rebuilt): init only remembers the
 * account id; nothing is contacted.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    static String accountId;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }
}
