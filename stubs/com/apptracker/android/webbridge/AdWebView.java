/*
 * Stand-in for the ad SDK's web view (an ad service's part, not rebuilt): a WebView that reports
 * its page events to its module and carries a JsBridge with the module as its ViewController.
 */
package com.apptracker.android.webbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.apptracker.android.module.BaseModule;

public class AdWebView extends WebView {

    private final BaseModule module;
    private boolean openNative;
    private boolean visibilityControl = true;
    private String loadingURL;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public AdWebView(final Context context, BaseModule module) {
        super(context);
        this.module = module;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsBridge(context, module, this), "bridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                loadingURL = url;
                AdWebView.this.module.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AdWebView.this.module.onPageEnd(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!openNative) {
                    return false;
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        });
    }

    public static void showNoConnection(Context context) {
        Toast.makeText(context, "No connection", Toast.LENGTH_SHORT).show();
    }

    /** Whether clicked links open in the device's browser. */
    public void setOpenNative(boolean openNative) {
        this.openNative = openNative;
    }

    public void setLoadingURL(String loadingURL) {
        this.loadingURL = loadingURL;
    }

    /** Whether the module hears of this view's visibility changes. */
    public void setVisibilityControl(boolean visibilityControl) {
        this.visibilityControl = visibilityControl;
    }

    public void setResourceLoaded(boolean loaded) {
        module.onLoadFinished(this, loaded);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibilityControl) {
            module.onPageVisibility(this, visibility == VISIBLE);
        }
    }
}
