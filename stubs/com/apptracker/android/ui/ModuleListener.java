/*
 * Stand-in for the ad SDK's module listener interface (an ad service's part, not rebuilt): the
 * SDK's caller hands one to each module.
 */
package com.apptracker.android.ui;

public interface ModuleListener {
    void setBusy(boolean busy);

    void notifyResource(String resourceName, String moduleId, boolean cached);

    void setModuleActive(boolean active);

    void onModuleEvent(String event, String placementType, boolean value);
}
