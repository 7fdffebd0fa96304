/*
 * Opens one media item for preview: onCreate rebuilds the MediaItem from the intent's JSON,
 * creates the StatusLoader and then calls showMedia, which sets the layout and shows the file;
 * PreviewVideo overrides only showMedia. The buttons are looked up after showMedia because their
 * views exist only once it has set the content view.
 */
package com.renrira.statussaverforwhatsapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.storage.StatusLoader;

import java.io.File;

/**
 * Shows one status picture, passed as Gson JSON under "Image", with Save, Share and WhatsApp
 * actions. Save is hidden when the caller is SavedActivity, whose items are saved copies already.
 */
public class PreviewPhoto extends AppCompatActivity {

    MediaItem mediaItem;
    StatusLoader exporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaItem = new Gson().fromJson(getIntent().getStringExtra("Image"), MediaItem.class);
        exporter = new StatusLoader(this);
        showMedia();

        View save = findViewById(R.id.action_save);
        // The literal is on the left, so a missing "caller" extra simply counts as not
        // SavedActivity.
        if ("SavedActivity".equals(getIntent().getStringExtra("caller"))) {
            save.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a GONE view receives no taps.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exporter.saveMedia(mediaItem);
            }
        });
        findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exporter.shareMedia(mediaItem);
            }
        });
        findViewById(R.id.action_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exporter.shareToWhatsApp(mediaItem);
            }
        });
    }

    void showMedia() {
        setContentView(R.layout.activity_preview_photo);
        // Glide loads the file asynchronously into the image view from a file URI built from the
        // stored path.
        Glide.with(this).load(Uri.fromFile(new File(mediaItem.getFilePath()))).into((ImageView) findViewById(R.id.preview_image));
    }
}
