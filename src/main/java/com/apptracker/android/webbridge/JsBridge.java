/*
 * Exposes callbacks to page JavaScript through @JavascriptInterface methods and forwards them to
 * the ViewController or the hosting WebView. WebView calls these methods on a background thread,
 * so each one posts its work to the UI thread with Activity.runOnUiThread, and the context must
 * therefore be an Activity. The constructor casts the WebView to AdWebView, so passing any other
 * WebView fails there with a ClassCastException.
 */
package com.apptracker.android.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.apptracker.android.device.Logger;
import com.apptracker.android.device.Triple;
import com.apptracker.android.module.AdConfig;
import com.apptracker.android.text.TextDecoder;
import com.apptracker.android.text.codec.KeyDecoder;
import com.apptracker.android.ui.ViewController;

public class JsBridge {
    private Context context;
    private ViewController controller;
    private AdWebView webView;
    private boolean blocked = false;

    public JsBridge(Context context, ViewController controller, WebView webView) {
        this.context = context;
        this.controller = controller;
        this.webView = (AdWebView) webView;

    }

    @JavascriptInterface
    public void log(final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs at debug level unconditionally, unlike Logger, which checks its debug
                // flags.
                Log.d("", msg);
            }
        });
    }

    @JavascriptInterface
    public void loadUrl(final String url, final String external_s) {
        // Only an exact match with the decoded constant selects opening outside the app; any other
        // value loads the URL in this WebView.
        final boolean external = external_s.equals(KeyDecoder.decode(""));
        Logger.logInfo("", AdConfig.decode("") + url + KeyDecoder.decode("") + external);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (external) {
                    Logger.logInfo("", Triple.decode("") + url + TextDecoder.decode(""));
                    // When blocked is true, external URLs are only logged and then dropped.
                    if (!blocked) {
                        Logger.logInfo("", Triple.decode("") + url);
                        Intent intent = new Intent(TextDecoder.decode(""), Uri.parse(url));
                        context.startActivity(intent);
                    }
                } else {
                    webView.loadUrl(url);
                }
            }
        });
    }

    @JavascriptInterface
    public void reward() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controller.grantReward();
            }
        });
    }

    @JavascriptInterface
    public void controlMedia(final String action) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controller.controlMedia(webView, action);
            }
        });
    }

    @JavascriptInterface
    private void closeView() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controller.setMuted(webView, false);
                controller.setHidden(webView, true);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        // Exceptions from posting are swallowed here. Anything thrown inside the posted Runnable
        // happens later on the UI thread and is not caught by this block.
        try {
            closeView();
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void resourceLoaded(final boolean loaded) {
        // isReady is read here on the JavaScript thread only for the log line and read again on
        // the UI thread, so the logged value can differ from the one that decides.
        Logger.logVerbose("", AdConfig.decode("") + loaded + KeyDecoder.decode("") + controller.isReady());
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the controller is not ready, the loaded flag is discarded rather than queued.
                if (controller.isReady()) {
                    webView.setResourceLoaded(loaded);
                }
            }
        });
    }

    // XOR-decodes the string with two alternating keys, starting from the end
    public static String decode(String input) {
        int length = input.length();
        char[] chars = new char[length];
        // Uses the same scheme as Triple.decode, but with a carriage return for the last character
        // and every second one counting back from the end, and 'A' for the rest.
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = (char) (input.charAt(i) ^ '\r');
            if (--i < 0) {
                break;
            }
            chars[i] = (char) (input.charAt(i) ^ 'A');
        }
        return new String(chars);
    }
}
