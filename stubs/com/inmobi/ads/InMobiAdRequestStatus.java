/*
 * Stand-in for InMobi's ad request status (an ad service, not rebuilt): the stand-in interstitial
 * hands one to its listener when no ad loads.
 */
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
}
