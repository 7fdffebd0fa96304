/*
 * Contract for a component that starts from a context or a JSON file name and then drives a
 * WebView: attaching, loading, showing, hiding, muting, media control and destruction. It also
 * answers readiness and showing queries and grants a reward.
 */
package com.apptracker.android.ui;

import android.content.Context;
import android.webkit.WebView;

public interface ViewController {
    void initialize(Context context);

    void initializeWithUrl(Context context, String jsonFile);

    void attachView(WebView webView);

    void loadSource(WebView webView, String url);

    void setHidden(WebView view, boolean hidden);

    boolean isReady();

    void grantReward();

    void detachView(WebView webView);

    void controlMedia(WebView view, String action);

    void setMuted(WebView view, boolean mute);

    void showView(WebView view);

    boolean isShowing();

    void destroyView(WebView view);
}
