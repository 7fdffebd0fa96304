/*
 * Static helpers for file copies, the runtime storage permission request, and launching share,
 * store-rating and feedback-mail activities. The two copy methods run the same byte copy on an
 * AsyncTask so that callers return at once. They differ only in whether the result is shown as a
 * toast on the main thread afterwards. StatusLoader uses the toasting copy for single saves and
 * the silent one for batches, where it shows its own single message.
 */
package com.renrira.statussaverforwhatsapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.renrira.statussaverforwhatsapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import de.cketti.mailto.EmailIntentBuilder;

public class AppHelper {

    /**
     * Starts a background copy from source to destination, then toasts media_saved or
     * media_not_saved depending on whether the copy threw.
     */
    public static void copyFileWithToast(final Context context, final File source, final File destination) {
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Begins true and becomes false only through the catch block, so any exception
                // during open, read, write or close marks the copy as failed.
                Boolean res = true;
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(source);
                    // FileOutputStream truncates an existing destination, so repeated saves
                    // overwrite the earlier copy.
                    out = new FileOutputStream(destination);

                    byte[] buffer = new byte[1024];

                    int read = 0;
                    // Copies in 1024-byte chunks, writing only the bytes actually read. A
                    // 2500-byte file reads 1024, 1024 and 452 bytes, and the loop ends when read
                    // returns -1.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                } catch (Exception error) {
                    res = false;
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception ignored) {
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress[0]);
            }

            // Runs on the main thread after doInBackground, which is why the toast can be shown
            // here.
            protected void onPostExecute(Boolean result) {
                if (result) {

                    Toast.makeText(context, R.string.media_saved, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.media_not_saved, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Same copy as copyFileWithToast, but the result is discarded, so the caller never learns
     * whether this copy succeeded.
     */
    public static void copyFileSilently(final Context context, final File source, final File destination) {
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean res = true;
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(source);
                    out = new FileOutputStream(destination);

                    byte[] buffer = new byte[1024];

                    int read = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                } catch (Exception error) {
                    res = false;
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (Exception ignored) {
                    }
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress[0]);
            }

            protected void onPostExecute(Boolean result) {
            }
        }.execute();
    }

    public static boolean checkStoragePermission(Activity activity) {
        boolean granted = true;
        // Runtime permission checks apply only from API 23. Below that, the permission is granted
        // at install time and the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted; request the permission
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                // Returns false right after asking, so the caller must not proceed until the
                // callback reports the permission as granted.
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Sends a plain-text promotion for the app directly to startActivity, without a chooser
     * wrapper.
     */
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I am using " + context.getString(R.string.app_name) + "!" +
                " This is a great social app and must have." +
                "Please install http://play.google.com/store/apps/details?id=com.renrira.statussaverforwhatsapp");
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=com.renrira.statussaverforwhatsapp");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store page as its own document and task, and keep it out of this
        // app's back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.renrira.statussaverforwhatsapp")));
        }
    }

    public static void sendFeedback(Context context) {
        // Builds the mail with the EmailIntentBuilder builder, addressed to a fixed feedback address
        // with a subject that includes the app name, then starts the mail app.
        EmailIntentBuilder.from(context).to("feedback@app.example")
                .subject("Feedback of " + context.getString(R.string.app_name) + " V1.0")
                .start();
    }
}
