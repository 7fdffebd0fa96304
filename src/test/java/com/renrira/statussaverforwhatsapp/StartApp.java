package com.renrira.statussaverforwhatsapp;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (not part of the test command): copies the files of the folder named
 * by -Dstatuses into the emulated WhatsApp/Media/.Statuses, launches SplashActivity with the
 * storage permission granted, follows the screen it starts, prints what that screen shows and
 * saves it as target/start.png.
 *
 *   mvn -B test -Dtest=StartApp -Dstatuses=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        for (File file : new File(System.getProperty("statuses")).listFiles()) {
            Files.copy(file.toPath(), new File(statuses, file.getName()).toPath());
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Screens.idle();
        }

        System.out.println("screen: " + screen.getClass().getSimpleName() + ", title: " + screen.mToolbar.getTitle());
        for (int tab = 0; tab < screen.pagerAdapter.getCount(); tab++) {
            System.out.println("tab " + screen.pagerAdapter.getPageTitle(tab) + ": "
                    + ((RecyclerView) screen.pagerAdapter.fragments.get(tab).getView()).getAdapter().getItemCount() + " items");
        }

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved target/start.png");
    }
}
