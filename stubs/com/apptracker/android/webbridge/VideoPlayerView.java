/*
 * Stand-in for the ad SDK's video player view (an ad service's part, not rebuilt): a VideoView
 * that keeps the pause position and the skip time that VideoAdModule reads.
 */
package com.apptracker.android.webbridge;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.apptracker.android.module.AdConfig;

public class VideoPlayerView extends VideoView {

    private final int skipAllowTime;
    private MediaPlayer mediaPlayer;
    private int lastPausedPosition;

    public VideoPlayerView(Context context, AdConfig config) {
        super(context);
        skipAllowTime = config.getAllowSkip();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public int getLastPausedPosition() {
        return lastPausedPosition;
    }

    public void setLastPausedPosition(int lastPausedPosition) {
        this.lastPausedPosition = lastPausedPosition;
    }

    /** Seconds after which the video may be skipped. */
    public int getSkipAllowTime() {
        return skipAllowTime;
    }

    public void pausePlayback() {
        lastPausedPosition = getCurrentPosition();
        pause();
    }

    public void resumePlayback() {
        seekTo(lastPausedPosition);
        start();
    }
}
