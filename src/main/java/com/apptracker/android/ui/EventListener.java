/*
 * Callback interface for URLs, loaded resources with their file path and cache state, named
 * boolean flags, errors and log text.
 */
package com.apptracker.android.ui;

public interface EventListener {
    void handleUrl(String url);

    void handleResource(String resourceName, String filePath, boolean cached);

    void handleFlag(String flagName, boolean value);

    void handleError(String message);

    void handleLog(String message);
}
