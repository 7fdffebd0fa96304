/*
 * Stand-in for the ad SDK's module host activity (an ad service's part, not rebuilt): launch opens
 * it for a module, which attaches its views here; close and closeModule finish it.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.apptracker.android.device.Logger;

public class AppModuleActivity extends Activity {

    private static BaseModule pendingModule;
    private BaseModule module;

    public static void launch(Context context, BaseModule module, AdConfig config) {
        pendingModule = module;
        Intent intent = new Intent(context, AppModuleActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = pendingModule;
        pendingModule = null;
        try {
            module.attach(this);
        } catch (RuntimeException e) {
            // The SDK's hidden strings are empty here, so a step that names a system service
            // by one of them fails; the module keeps what it built before that step.
            Logger.logDefaultError(String.valueOf(e));
        }
        module.startLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        module.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        module.onResume();
    }

    @Override
    public void onBackPressed() {
        if (module.canSkip()) {
            super.onBackPressed();
        }
    }

    public void close() {
        finish();
    }

    public void closeModule() {
        finish();
    }
}
