/*
 * Stand-in for the ad SDK's module base (an ad service's part, not rebuilt): the state, helpers
 * and callbacks that WebOverlayModule and VideoAdModule share. As the ViewController of their web
 * views' JsBridge it turns the page's calls into module callbacks. Tracking URLs are only logged.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.apptracker.android.device.Logger;
import com.apptracker.android.ui.EventListener;
import com.apptracker.android.ui.ViewController;

public abstract class BaseModule implements ViewController {

    protected AppModuleActivity activity;
    protected Handler handler;
    protected AdConfig config;
    protected EventListener callback;
    protected String contentUrl;
    protected String directUrl;
    protected String moduleId;
    protected String placementId;
    protected String placementType;
    protected boolean started;
    protected boolean loaded;
    protected boolean cardLoaded;
    protected boolean dismissed;
    protected boolean cancelled;
    protected boolean closed;
    protected boolean rewardNotified;
    protected boolean endCardRequested;

    /** Opens the module's activity for the given config. */
    public abstract void setup(Context context, String placementId, AdConfig config);

    /** Builds the module's views in its host activity. */
    public abstract boolean attach(Activity activity);

    public abstract void setCallback(EventListener callback);

    public void startLoading() {
    }

    public void onPageStarted(WebView view, String url) {
    }

    public void onPageEnd(WebView view, String url) {
    }

    public void onPageSettled(WebView view, boolean error) {
    }

    public void onPageLoaded(WebView view, boolean success) {
    }

    public void onLoadFinished(WebView view, boolean success) {
    }

    public void onPageVisibility(WebView view, boolean visible) {
    }

    public void onUrlLoad(WebView view, String url) {
    }

    public void onError(WebView view) {
    }

    public void onDismiss(WebView view) {
    }

    public void onHide(WebView view) {
    }

    public void onShow(WebView view) {
    }

    public void handleUrl(WebView view, String url) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void showEndCard() {
    }

    public boolean removeCachedEntry() {
        return false;
    }

    public boolean canSkip() {
        return false;
    }

    public boolean isCardLoaded() {
        return cardLoaded;
    }

    protected void prepare(WebView view, boolean visible) {
        if (view != null) {
            onPageVisibility(view, visible);
        }
    }

    protected void onCardReady() {
        cardLoaded = true;
    }

    protected void notifyLoaded() {
        loaded = true;
    }

    protected void fireTracker(String url) {
        Logger.logInfo("", url);
    }

    /** Keeps the module's view above the other views of its container. */
    protected void configureLayout(int closePosition, WebView view, ViewGroup container) {
        container.bringChildToFront(view);
    }

    protected void firePageStarted(EventListener listener, String id, String url) {
        if (listener != null) {
            listener.handleUrl(url);
        }
    }

    protected void notifyResult(EventListener listener, String id, String url) {
        if (listener != null && url != null) {
            listener.handleUrl(url);
        }
    }

    protected void notifyShown(EventListener listener, String id) {
        if (listener != null) {
            listener.handleFlag(id, true);
        }
    }

    protected void notifyClosed(EventListener listener, String id) {
        if (listener != null) {
            listener.handleFlag(id, false);
        }
    }

    // ViewController: the calls of the module's pages through JsBridge.

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void initializeWithUrl(Context context, String jsonFile) {
    }

    @Override
    public void attachView(WebView webView) {
    }

    @Override
    public void loadSource(WebView webView, String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setHidden(WebView view, boolean hidden) {
        if (hidden) {
            onHide(view);
        } else {
            onShow(view);
        }
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void grantReward() {
        rewardNotified = true;
    }

    @Override
    public void detachView(WebView webView) {
    }

    @Override
    public void controlMedia(WebView view, String action) {
        handleUrl(view, action);
    }

    @Override
    public void setMuted(WebView view, boolean mute) {
    }

    @Override
    public void showView(WebView view) {
        onShow(view);
    }

    @Override
    public boolean isShowing() {
        return activity != null && !closed;
    }

    @Override
    public void destroyView(WebView view) {
        view.destroy();
    }
}
