/*
 * Stand-in for the ad SDK's media download listener (an ad service's part, not rebuilt).
 */
package com.apptracker.android.module;

public interface DownloadListener {
    void onDownloadFinished(String placementId, boolean valid, boolean addTimeout);
}
