package com.renrira.statussaverforwhatsapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrira.statussaverforwhatsapp.adapter.TabPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: status files on the emulated storage, and screens opened as the app opens them. */
final class Screens {

    static final String WHATSAPP = "WhatsApp/Media/.Statuses";
    static final String BUSINESS = "WhatsApp Business/Media/.Statuses";
    static final String SAVED = "StatusSaver";
    static final String PHOTO_EDITOR = "StatusSaver/PhotoEditor";

    static File file(String folder, String name, long lastModified) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes());
        out.close();
        file.setLastModified(lastModified);
        return file;
    }

    /**
     * Two images and two videos, the newest of each second in name order, and the hidden marker
     * file that WhatsApp keeps beside its statuses.
     */
    static void fillFolder(String folder) throws IOException {
        file(folder, ".nomedia", 500000L);
        file(folder, "a.jpg", 1000000L);
        file(folder, "b.jpg", 3000000L);
        file(folder, "c.mp4", 2000000L);
        file(folder, "d.mp4", 4000000L);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // FileProvider keeps the storage root that it first saw for the life of the process, while
        // each test here gets a storage folder of its own.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView grid(TabPagerAdapter pager, int tab) {
        RecyclerView grid = (RecyclerView) pager.fragments.get(tab).getView();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    static RecyclerView.ViewHolder cell(TabPagerAdapter pager, int tab, int position) {
        return grid(pager, tab).findViewHolderForAdapterPosition(position);
    }

    static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** What another app reads from a shared URI. */
    static String read(Uri uri) throws IOException {
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        String text = new java.util.Scanner(in).useDelimiter("\\A").next();
        in.close();
        return text;
    }

    /** Idles the main looper until the background copy has made the file. */
    static void awaitFile(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(20);
        }
        settle();
    }

    /** Lets background work post its results, and runs them on the main looper. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
