package com.renrira.statussaverforwhatsapp;

import android.widget.VideoView;

/**
 * Plays one status video, with the same actions as PreviewPhoto.
 */
public class PreviewVideo extends PreviewPhoto {

    @Override
    void showMedia() {
        setContentView(R.layout.activity_preview_video);
        VideoView videoView = (VideoView) findViewById(R.id.preview_video);
        videoView.setVideoPath(mediaItem.getFilePath());
        videoView.start();
    }
}
