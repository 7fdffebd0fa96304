/*
 * Runs a full-screen video ad over an activity. setup resets per-play state, stores the config and
 * launches the hosting activity. attach then builds a translucent overlay that holds the video
 * player, a background web view and a container for the overlay and card web views. Callbacks from
 * those web views (handleUrl, onPageStarted, onPageEnd, onPageLoaded) drive playback, and each
 * playback event fires the matching tracker URLs from the config. When the video ends or is
 * skipped, an end card or invitation card is loaded; otherwise the result is reported and finish
 * tears down views and cached files.
 */
package com.apptracker.android.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.apptracker.android.AppStrings;
import com.apptracker.android.device.DeviceInfo;
import com.apptracker.android.device.DeviceStrings;
import com.apptracker.android.device.FileDownloader;
import com.apptracker.android.device.Logger;
import com.apptracker.android.text.StringDecoder;
import com.apptracker.android.text.TextDecoder;
import com.apptracker.android.text.codec.KeyDecoder;
import com.apptracker.android.text.codec.LabelDecoder;
import com.apptracker.android.track.TrackConfig;
import com.apptracker.android.ui.EventListener;
import com.apptracker.android.ui.ModuleListener;
import com.apptracker.android.webbridge.AdWebView;
import com.apptracker.android.webbridge.VideoPlayerView;
import com.apptracker.android.webbridge.WebStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Uses inherited state that this class does not declare: activity, handler, config, callback,
 * placementId, the loaded, closed and end-card flags, and the fireTracker and notify helpers.
 */
public class VideoAdModule extends BaseModule {

    /**
     * Receives setModuleActive(true) before the hosting activity launches and
     * setModuleActive(false) in finish, plus one module event when the first page starts.
     */
    private ModuleListener listener;
    /**
     * Created in createVideoPlayer and set to null by releaseViews on the UI thread; the quartile
     * poller, onPause and onResume check it for null before use.
     */
    private VideoPlayerView videoPlayer;
    /**
     * Root view added to the activity: a black background whose alpha comes from the config's mask
     * alpha, holding the top web view, the player and videoContainer in that drawing order.
     */
    private RelativeLayout overlayLayout;
    /**
     * Holds the overlay web view and the card web view, and is sized and centred by
     * onOrientationChanged to the ad dimensions.
     */
    private RelativeLayout videoContainer;
    /**
     * Set to true when the config's end URLs are fired after a natural finish.
     */
    private boolean rewardHandled;
    /**
     * Holds the result of loadCard(false) when autoplay is off: false when the config had no
     * starting HTML and a default page was used.
     */
    boolean contentLoaded = true;
    /**
     * Set when the page asks to play; together with videoPrepared and durationSent it ensures the
     * skip and duration report is sent once, by whichever of onPrepared or the play command sees
     * both conditions first.
     */
    private boolean playRequested;
    private boolean playerError;
    /**
     * Cleared by startVideo so that a replay can report the duration again.
     */
    private boolean durationSent;
    /**
     * Web view for the starting, ending or invitation card; loadCard and loadFallbackCard discard
     * the previous one and create a fresh view on each call.
     */
    private AdWebView cardView;
    /**
     * Web view for the config's background HTML, stretched over the whole overlay beneath the
     * player.
     */
    private AdWebView topWebView;
    /**
     * Overlay web view shown over the video; the countdown and skip-time scripts are loaded into
     * it, and its page start resumes playback.
     */
    private AdWebView webView;
    /**
     * Copied from the config in setup and used by onOrientationChanged for sizing and by the
     * default starting card template.
     */
    private int adHeight;
    /**
     * skipSeconds and remainingSeconds are computed by onPause and replayed to the overlay by
     * onResume; both stay 0 until the first pause.
     */
    int skipSeconds;
    int remainingSeconds;
    private int adWidth;
    /**
     * Set by onPrepared; cleared by startVideo.
     */
    private boolean videoPrepared;
    /**
     * Set only when onPause actually pauses a playing video, so onResume resumes only after such a
     * pause.
     */
    private boolean videoPaused;
    /**
     * Set by openActivity; finish closes the hosting activity only when this is true.
     */
    private boolean launched;
    private boolean userClosed;
    /**
     * Set on natural completion, and also when accept-invitation or skip URLs exist and are fired.
     */
    private boolean completed;
    /**
     * Set after the first finish while connected, so the 100 percent reward check in
     * onVideoFinished runs only once per setup.
     */
    private boolean postRollFired;
    private boolean videoPlaying;

    /**
     * Static, so it is shared by every instance: each key is a placement id, a separator and the
     * config timeout, marking a media download that has been queued but has not yet finished.
     */
    private static HashMap<String, AdConfig> adCache = new HashMap<String, AdConfig>();

    /**
     * True while an end or invitation card is displayed; cleared again whenever playback starts or
     * resumes.
     */
    private boolean endCardShown;

    /**
     * The three quartile flags are reset in setup and startVideo, so the poller fires each
     * quartile's trackers at most once per play.
     */
    private boolean firstQuartileReported;
    private boolean midpointReported;
    private boolean thirdQuartileReported;

    /**
     * Sets both channel volumes to 0 (mute) or 1 (unmute), then fires the mute or unmute trackers.
     * Returns true only when a player and its MediaPlayer exist; a failure of setVolume is logged,
     * but the trackers still fire and the result is still true.
     */
    boolean setMuted(boolean isMuted) {
        boolean result = false;

        if (videoPlayer != null) {
            MediaPlayer mp = videoPlayer.getMediaPlayer();
            if (mp != null) {
                float right = 1.f;
                float left = 1.f;

                if (isMuted) {
                    left = 0.f;
                    right = 0.f;
                }

                try {
                    mp.setVolume(left, right);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException("", e);
                }

                if (isMuted) {
                    ArrayList<String> mute_urls = this.config.getMediaMuteUrls();
                    Logger.logLongDebug("",
                                        WebStrings.decode("") + mute_urls.toString());
                    if (mute_urls != null && mute_urls.size() > 0) {
                        for (int i = 0; i < mute_urls.size(); i++) {
                            fireTracker(mute_urls.get(i));
                        }
                    }
                } else {
                    ArrayList<String> unmute_urls = this.config.getMediaUnmuteUrls();
                    Logger.logLongDebug("",
                                        StringDecoder.decode("") + unmute_urls.toString());

                    if (unmute_urls != null && unmute_urls.size() > 0) {
                        for (int i = 0; i < unmute_urls.size(); i++) {
                            fireTracker(unmute_urls.get(i));
                        }
                    }
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * The context is not kept; only the listener is stored, and the config arrives later through
     * setup.
     */
    public VideoAdModule(Context context, ModuleListener l) {
        this.listener = l;
    }

    /**
     * Populate the layout with views
     */
    public boolean attach(Activity act) {

        // When act is null, the activity already held by the module is used instead.
        if (act != null) {
            activity = (AppModuleActivity) act;
        }

        // A Handler created with no argument binds to the looper of the calling thread, so attach
        // has to run on a thread that has one, normally the UI thread.
        handler = new Handler();

        overlayLayout = new RelativeLayout(activity);
        videoContainer = new RelativeLayout(activity);
        overlayLayout.setBackgroundColor(Color.BLACK);
        // Mask alpha is a fraction scaled to the 0 to 255 drawable range, and the int cast
        // truncates: 0.5 becomes 127.
        int alpha = (int) (this.config.getMaskAlpha() * 255.0F);

        overlayLayout.getBackground().setAlpha(alpha);

        // The top card is added before the player; RelativeLayout draws children in the order they
        // were added, so the background sits beneath the video.
        loadTopCard();

        // Both branches create the player. With autoplay, the overlay page is loaded and kept
        // hidden, and its page start later resumes the video; without autoplay, a starting card is
        // shown instead.
        if (config.isAutoPlay()) {
            createVideoPlayer();
            loadCardContent();
            setWebHidden(true);
        } else {
            createVideoPlayer();
            contentLoaded = loadCard(false);

            if (!contentLoaded) {

            }
        }

        // The container is added after the player so that its overlay and card web views draw
        // above the video.
        overlayLayout.addView(videoContainer);

        // Has to come after addView, because onOrientationChanged updates the container's layout
        // only when overlayLayout is its parent.
        onOrientationChanged(activity.getResources().getConfiguration().orientation);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        activity.addContentView(overlayLayout, params);
        return true;
    }

    /**
     * Prepare a video to be played on the advertisement.
     */
    @Override
    public void setup(Context context, String placementId, AdConfig adConfig) {

        // Resets the per-play flags before anything else, so a reused module starts clean even
        // when the arguments below turn out to be invalid.
        super.loaded = false;
        super.cardLoaded = false;
        super.closed = false;

        super.placementId = placementId;
        videoPlaying = false;
        videoPaused = false;
        launched = false;

        userClosed = false;
        completed = false;
        postRollFired = false;

        // Reset the trackers reported flags
        rewardHandled = false;
        firstQuartileReported = false;
        midpointReported = false;
        thirdQuartileReported = false;
        super.rewardNotified = false;
        endCardShown = false;

        if (endCardRequested) {
            Logger.logLongDebug("", StringDecoder.decode(""));
        }

        // The config is stored before validation, so a null adConfig is still assigned and setup
        // then returns without launching.
        this.config = adConfig;

        if (context == null || placementId == null || adConfig == null) {
            Logger.logError("", WebStrings.decode(""));
            return;
        }

        this.adWidth = this.config.getWidth();
        this.adHeight = this.config.getHeight();

        // startModule goes through startVideoActivity and showOnActivity to openActivity, which
        // launches the hosting activity.
        if (!startModule(context)) {
            return;
        }
    }

    /**
     * Loads the HTML with a base URL built from the cache directory path and the placement id, so
     * relative references in the page resolve against that placement's location; the history URL
     * is null.
     */
    void loadHtml(WebView webView, String html) {

        webView.loadDataWithBaseURL(
                WebStrings.decode("") + CacheStore.getDirPath() + StringDecoder.decode("") + placementId
                        + WebStrings.decode(""),
                html,
                StringDecoder.decode(""),
                WebStrings.decode(""),
                null);

    }

    /**
     * Scans every key and returns true when one starts with the placement id plus the separator,
     * meaning a download for that placement has been queued and has not finished yet.
     */
    public static boolean isCached(String placementId) {
        Set<Entry<String, AdConfig>> set = adCache.entrySet();
        Iterator<Entry<String, AdConfig>> i = set.iterator();
        while (i.hasNext()) {
            Map.Entry<String, AdConfig> entry = i.next();
            if (entry.getKey().indexOf(placementId + WebStrings.decode("")) == 0) {
                return true;
            }
        }
        return false;
    }

    boolean startModule(Context context) {
        startVideoActivity(context);
        return true;
    }

    boolean startVideoActivity(Context context) {
        showOnActivity(context);
        return true;
    }

    /**
     * Queues the media download into the placement's cache entry location only when the config
     * timeout is nonzero, and records the config in adCache until the download finishes. The
     * method always returns false; the outcome arrives later through the listener, which is never
     * called when the timeout is 0.
     */
    public static boolean downloadVideo(AdConfig config, String placementId, DownloadListener l, boolean valid, boolean addTimeout) {

        FileDownloader.Callback callback = new FileDownloader.Callback() {
            @Override
            public void onFinished(String fileName) {

                // Clears the pending-download marker first, so isCached stops reporting this
                // placement whether the download succeeded or failed.
                if (adCache.get(placementId + StringDecoder.decode("") + config.getTimeout()) != null) {
                    adCache.remove(placementId + AppStrings.decode("") + config.getTimeout());
                }
                // A null file name means the download failed; the listener is still told, with the
                // same valid and addTimeout flags.
                if (fileName == null) {

                    Logger.logError("", StringDecoder.decode(""));
                    if (l != null) {
                        l.onDownloadFinished("",
                            valid,
                            addTimeout);
                    }
                } else {
                    // The downloaded file's name becomes the native URL that createVideoPlayer
                    // later passes to setVideoPath, and the updated config is then written to the
                    // entry file.
                    config.setNativeUrl(fileName);
                    File configFile = CacheStore.entryFile(placementId, config, "");

                    CacheStore.writeObject(configFile, config);

                    if (l != null) {
                        l.onDownloadFinished("",
                            valid,
                            addTimeout);
                    }
                }
            }

        };
        if (config.getTimeout() != 0L) {
            File file = CacheStore.entryFile(placementId, config, "");

            // The entry file's path is split into directory and name, so the downloader writes to
            // exactly the location that removeCachedEntry later deletes.
            FileDownloader.getInstance().enqueueDownload(config.getMediaUrl(),
                                                        file.getParent(),
                                                        file.getName(),
                                                        callback);

            adCache.put(placementId + WebStrings.decode("") + config.getTimeout(), config);

        }
        return false;
    }

    boolean showOnActivity(Context context) {

        // Marks the module active before launching, so the listener already sees it as active
        // while the activity starts.
        listener.setModuleActive(true);

        return openActivity(context);
    }

    /**
     * Centres the container at the ad size using left and top margins, swapping width and height
     * when the screen's orientation does not match the ad's shape. Example: on a 1080x1920
     * portrait screen a 640x360 ad takes the swap branch and becomes 360 wide and 640 tall, with
     * margins (1080-360)/2=360 and (1920-640)/2=640. An ad larger than the screen gets negative
     * margins. Exceptions, such as those before attach has run, are logged.
     */
    public void onOrientationChanged(int orientation) {

        try {

            RelativeLayout.LayoutParams lp;
            ViewGroup.MarginLayoutParams params;

            int[] dimensions = DeviceInfo.getScreenSize(activity);

            int width = dimensions[0];
            int height = dimensions[1];

            // A match is a portrait screen with a taller ad or a landscape screen with a wider ad;
            // a square ad falls into the swap branch, where the size is the same anyway.
            if (orientation == Configuration.ORIENTATION_PORTRAIT && this.adHeight > this.adWidth ||
                orientation == Configuration.ORIENTATION_LANDSCAPE && this.adHeight < this.adWidth) {
                params = new ViewGroup.MarginLayoutParams(this.adWidth, this.adHeight);

                params.setMargins((width - this.adWidth) / 2, (height - this.adHeight) / 2, 0, 0);

                lp = new RelativeLayout.LayoutParams(params);

                // updateViewLayout requires that the view already be a child, so before attach
                // adds the container only the trackers below can run.
                if (videoContainer.getParent() == overlayLayout) {
                    overlayLayout.updateViewLayout(videoContainer, lp);
                }

            } else {
                params = new ViewGroup.MarginLayoutParams(this.adHeight, this.adWidth);

                params.setMargins((width - this.adHeight) / 2, (height - this.adWidth) / 2, 0, 0);

                lp = new RelativeLayout.LayoutParams(params);

                if (videoContainer.getParent() == overlayLayout) {
                    overlayLayout.updateViewLayout(videoContainer, lp);
                }
            }

            // While playing, rotating to portrait fires the exit-fullscreen trackers and rotating
            // to landscape fires the fullscreen trackers.
            if (videoPlaying) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    ArrayList<String> fullscreen_urls = this.config.getMediaExitFullscreenUrls();
                    Logger.logLongDebug("",
                                        WebStrings.decode("") + fullscreen_urls.toString());

                    if (fullscreen_urls != null && fullscreen_urls.size() > 0) {
                        for (int i = 0; i < fullscreen_urls.size(); i++) {
                            Logger.logLongDebug("",
                                                StringDecoder.decode("") + fullscreen_urls.get(i));
                            fireTracker(fullscreen_urls.get(i));
                        }
                    }

                } else {
                    ArrayList<String> fullscreen_urls = this.config.getMediaFullscreenUrls();

                    Logger.logLongDebug("",
                              WebStrings.decode("") + fullscreen_urls.toString());

                    if (fullscreen_urls != null && fullscreen_urls.size() > 0) {
                        for (int i = 0; i < fullscreen_urls.size(); i++) {
                            Logger.logLongDebug("",
                                                StringDecoder.decode("") + fullscreen_urls.get(i));
                            fireTracker(fullscreen_urls.get(i));
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.logException("", e);
        }
    }

    /**
     * Builds the player, wires its error, prepared, info and completion listeners, adds it to the
     * overlay and starts loading the cached media file; the NewApi suppression covers
     * setOnInfoListener, which is guarded by the SDK check below.
     */
    @SuppressLint("NewApi")
    void createVideoPlayer() {
        videoPlayer = new VideoPlayerView(activity, this.config);

        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.logWarning("",
                                  KeyDecoder.decode("") + what
                                  + TextDecoder.decode("") + extra);
                // Returning false from onError makes Android's MediaPlayer then call the
                // completion listener, so a playback error also ends in onVideoFinished(false)
                // with playerError set.
                videoPlayer.setMediaPlayer(mp);
                playerError = true;
                return false;
            }
        });

        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                Logger.logLongDebug("", LabelDecoder.decode(""));
                // Keeps the prepared MediaPlayer so that setMuted can change its volume.
                videoPlayer.setMediaPlayer(mp);

                playerError = false;

                videoPrepared = true;

                if (playRequested && !durationSent) {
                    durationSent = true;
                    int skip = config.getAllowSkip();
                    // Milliseconds become whole seconds by integer division: 30500 ms is reported
                    // as 30.
                    int duration = videoPlayer.getDuration() / 1000;

                    reportProgress(skip, duration);
                }

                // The countdown starts from the last paused position: a duration of 30000 ms
                // paused at 12000 ms gives 18 seconds.
                int remaining = (videoPlayer.getDuration() - videoPlayer.getLastPausedPosition()) / 1000;
                updateCountdown(remaining);

                // The skip allowance in seconds is turned into milliseconds, and the elapsed time
                // is subtracted: a 5 s allowance paused at 2000 ms leaves 3000 ms, which is 3 s.
                // Integer division truncates toward zero, so anything from -999 to -1 ms still
                // reports 0, while -1000 ms or less sends nothing.
                int skipTime = 1000 * videoPlayer.getSkipAllowTime() - videoPlayer.getLastPausedPosition();
                int remainingSkip = skipTime / 1000;
                if (remainingSkip >= 0) {
                    reportSkipTime(remainingSkip);
                }

                // Poll the playback position to report the quartile trackers
                videoPlayer.post(new Runnable() {

                    @Override
                    public void run() {
                        if (videoPlayer != null) {
                            // Fraction of the video played; a zero duration gives NaN or infinity
                            // rather than an exception.
                            float percent = (float) videoPlayer.getCurrentPosition() / videoPlayer.getDuration();
                            // The reward notifier percent is on a 0 to 100 scale, with -1
                            // disabling it; this only sets the flag. Example: with 60 configured,
                            // position 18000 of 30000 gives 60, which meets the threshold.
                            if (!rewardNotified
                                && config.getAllowRewardNotifier() == 1
                                && config.getRewardNotifierPercent() != -1) {
                                float rewardNotifierPercent = config.getRewardNotifierPercent();
                                if ((100 * percent) >= rewardNotifierPercent) {
                                    rewardNotified = true;
                                }
                            }
                            // The thresholds are checked independently, so one poll after a jump
                            // to 80 percent fires the first, midpoint and third quartile trackers
                            // in that order.
                            if (!firstQuartileReported
                                && percent >= 0.25f) {
                                Logger.logInfo("",
                                                    LabelDecoder.decode(""));
                                firstQuartileReported = true;
                                ArrayList<String> firstQuartile_urls = config.getMediaProgress25Urls();

                                if (firstQuartile_urls != null && firstQuartile_urls.size() > 0) {
                                    for (int i = 0; i < firstQuartile_urls.size(); i++) {
                                        try {
                                            String url = firstQuartile_urls.get(i);
                                            Logger.logInfo("",
                                                         DeviceStrings.decode("") + url);
                                            fireTracker(url);
                                        } catch (Exception ex) {
                                            Logger.logError("",
                                                        LabelDecoder.decode("") + ex.getMessage());
                                        }
                                    }
                                } else {
                                    Logger.logInfo("",
                                                        DeviceStrings.decode(""));
                                }
                            }

                            if (!midpointReported
                                && percent >= 0.5f) {
                                Logger.logInfo("",
                                                    LabelDecoder.decode(""));
                                midpointReported = true;
                                ArrayList<String> midpoint_urls = config.getMediaProgress50Urls();
                                if (midpoint_urls != null && midpoint_urls.size() > 0) {
                                    for (int i = 0; i < midpoint_urls.size(); i++) {
                                        try {
                                            String url = midpoint_urls.get(i);
                                            Logger.logInfo("",
                                                           DeviceStrings.decode("") + url);
                                            fireTracker(url);
                                        } catch (Exception ex) {
                                            Logger.logError("",
                                                            LabelDecoder.decode("") + ex.getMessage());
                                        }
                                    }
                                } else {
                                    Logger.logInfo("",
                                                   DeviceStrings.decode(""));
                                }
                            }

                            if (!thirdQuartileReported
                                && percent >= 0.75f) {
                                Logger.logInfo("",
                                                    LabelDecoder.decode(""));
                                thirdQuartileReported = true;
                                ArrayList<String> thirdQuartile_urls = config.getMediaProgress75Urls();
                                if (thirdQuartile_urls != null && thirdQuartile_urls.size() > 0) {
                                    for (int i = 0; i < thirdQuartile_urls.size(); i++) {
                                        try {
                                            String url = thirdQuartile_urls.get(i);
                                            Logger.logInfo("",
                                                           DeviceStrings.decode("") + url);
                                            fireTracker(url);

                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                            // Re-polls every 500 ms until all three quartiles are reported, or
                            // stops once the player has been released; a new poll starts only from
                            // a later onPrepared.
                            if (firstQuartileReported
                                && midpointReported
                                && thirdQuartileReported) {
                                // All done
                            } else {
                                // Keep checking for more state changes
                                videoPlayer.postDelayed(this, 500);
                            }
                        }
                    }
                });

            }
        });

        // The info listener only logs, and it is registered only on API 17 or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Logger.logWarning("",
                                      AdConfig.decode("")
                                              + what + WebStrings.decode("") + extra);
                    return false;
                }
            });
        }

        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                Logger.logLongDebug("", StringDecoder.decode(""));
                // Marked completed before onVideoFinished(false), which treats this as a natural
                // end and fires the end trackers.
                completed = true;
                onVideoFinished(false);
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With keep-aspect-ratio on, the player is centred at its own measured size; otherwise it
        // is pinned to all four parent edges and stretched.
        if (config.isKeepAspectRatio()) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        overlayLayout.addView(videoPlayer, lp);

        // Plays the local file recorded as the native URL by the download callback.
        videoPlayer.setVideoPath(this.config.getNativeUrl());

    }

    /**
     * Resets the paused position so a later resume counts from the start, optionally hides the
     * player and the overlay web view, and stops playback.
     */
    void stopVideo(boolean hideVideo) {
        videoPlayer.setLastPausedPosition(0);
        if (hideVideo) {
            setVideoHidden(true);
        }
        videoPlayer.stopPlayback();
        videoPlaying = false;
    }

    /**
     * Each URL is fired inside its own try, so one failing tracker does not stop the rest.
     */
    private void runStartTrackers() {
        ArrayList<String> urls = this.config.getMediaStartUrls();
        Logger.logLongDebug("",
                            StringDecoder.decode("") + urls.toString());
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                try {
                    fireTracker(urls.get(i));
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Called when the overlay page starts loading: it fires the start trackers on every call,
     * starts the player, and pushes the countdown and skip time computed from the last paused
     * position, as onPrepared does.
     */
    boolean resumeVideo() {

        runStartTrackers();
        videoPlayer.start();

        videoPlaying = true;
        endCardShown = false;

        int remaining = (videoPlayer.getDuration() - videoPlayer.getLastPausedPosition()) / 1000;
        updateCountdown(remaining);

        int skipTime = 1000 * videoPlayer.getSkipAllowTime() - videoPlayer.getLastPausedPosition();
        int remainingSkip = skipTime / 1000;
        if (remainingSkip >= 0) {
            reportSkipTime(remainingSkip);
        }
        return true;
    }

    /**
     * Sends the number to the overlay page by loading a script URL into it; nothing happens when
     * there is no overlay web view.
     */
    void reportSkipTime(int skipTime) {

        if (webView != null) {
            String jsq = WebStrings.decode("")
                         + skipTime + StringDecoder.decode("");

            webView.loadUrl(jsq);
        }
    }

    /**
     * Same mechanism as reportSkipTime, carrying the remaining seconds of the countdown.
     */
    void updateCountdown(int rem) {
        if (webView != null) {
            String jsq = StringDecoder.decode("") + rem
                         + WebStrings.decode("");

            webView.loadUrl(jsq);
        }
    }

    /**
     * Replays from the beginning: it shows the player, clears the play, prepare and duration
     * flags, reloads the overlay HTML (whose page start calls resumeVideo), fires the replay
     * trackers and resets the quartile flags.
     */
    boolean startVideo() {
        setVideoHidden(false);
        videoPlayer.seekTo(0);
        videoPlayer.start();

        playRequested = false;

        videoPrepared = false;
        durationSent = false;

        if (webView != null) {
            String preContent = this.config.getOverlayHtml();

            if (preContent != null && preContent.length() > 0) {
                // The loading URL is cleared before each HTML load, as in every other loadHtml
                // call in this class.
                webView.setLoadingURL(null);
                loadHtml(webView, preContent);
            }
        }

        videoPlaying = true;
        endCardShown = false;

        ArrayList<String> replay_urls = this.config.getMediaReplayUrls();
        Logger.logLongDebug("", WebStrings.decode("") + replay_urls.toString());

        if (replay_urls != null && replay_urls.size() > 0) {
            for (int i = 0; i < replay_urls.size(); i++) {
                Logger.logLongDebug("", StringDecoder.decode("") + replay_urls.get(i));
                fireTracker(replay_urls.get(i));
            }
        }

        firstQuartileReported = false;
        midpointReported = false;
        thirdQuartileReported = false;

        return true;
    }

    /**
     * Reports skip time and duration together in one script only when both are non-negative. The
     * return value tells whether the values were valid, even if no overlay exists to receive them;
     * for example, skip -1 is logged as an error and returns false.
     */
    boolean reportProgress(int skip, int remaining) {
        boolean remainingSpecified = false;
        if (skip < 0 || remaining < 0) {
            Logger.logError("", WebStrings.decode("") + skip
                                + StringDecoder.decode("")
                                + remaining);
        } else {
            String jsq = WebStrings.decode("")
                         + skip
                         + StringDecoder.decode("")
                         + remaining + WebStrings.decode("");
            remainingSpecified = true;
            if (webView != null) {
                webView.loadUrl(jsq);
            }
        }

        return remainingSpecified;
    }

    /**
     * Attempt to close and destroy the ad module
     */
    public void finish() {

        // Teardown order: release the views, delete this placement's cache entry, purge the cache,
        // mark the module inactive, close the activity if it was launched, and report closed only
        // if a page ever started.
        releaseViews();
        removeCachedEntry();
        CacheStore.purgeCache();

        if (listener != null) {
            listener.setModuleActive(false);
        }

        if (activity != null && launched) {
            activity.closeModule();
        }

        if (this.cardLoaded) {
            notifyClosed(callback, placementId);
        }
    }

    /**
     * Child views are removed immediately; the web views are destroyed and the player stopped
     * through runOnUiThread, which runs at once when already on the UI thread. A null activity
     * causes an exception here, which is caught and logged.
     */
    void releaseViews() {

        try {
            if (videoContainer != null) {
                videoContainer.removeAllViews();
            }

            if (overlayLayout != null) {
                overlayLayout.removeAllViews();
            }
        } catch (Exception ex) {
            Logger.logError("", WebStrings.decode("") + ex.getMessage());
        }

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cardView != null) {
                        cardView.destroy();
                        cardView = null;
                    }

                    if (topWebView != null) {
                        topWebView.destroy();
                        topWebView = null;
                    }

                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }

                    if (videoPlayer != null) {
                        videoPlayer.stopPlayback();
                        videoPlayer = null;
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logError("", StringDecoder.decode("")
                                + ex.getMessage());
        }
    }

    @Override
    public boolean isCardLoaded() {
        return cardLoaded;
    }

    @Override
    public boolean removeCachedEntry() {
        boolean deleted = false;
        try {
            File configFile = CacheStore.entryFile(placementId,
                                        this.config,
                                        "");
            deleted = CacheStore.deleteFile(configFile);
        } catch (Exception ex) {
        }

        return deleted;

    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    /**
     * Accept-invitation handling: stops and hides the video. When offline, it shows the
     * no-connection notice and then showEndCard, which finishes the module. When online, it shows
     * the invitation card or, if there is none, reports the result and finishes. The accept
     * trackers fire afterwards in either online case.
     */
    void handleClick() {

        Logger.logLongDebug("",
                            StringDecoder.decode(""));

        stopVideo(true);

        if (!TrackConfig.isConnected(activity.getApplicationContext())) {

            AdWebView.showNoConnection(activity.getApplicationContext());
            showEndCard();

        } else {
            boolean displayedInvite = loadFallbackCard();
            if (!displayedInvite) {
                try {
                    notifyResult(callback, placementId, null);
                    finish();
                } catch (Exception ex) {
                    Logger.logException("", ex);
                }
            }

            ArrayList<String> urls = this.config.getMediaAcceptInvitationUrls();
            Logger.logLongDebug("",
                                WebStrings.decode("") + urls.toString());
            if (urls != null && urls.size() > 0) {
                // completed is set only when there are accept-invitation URLs to fire.
                completed = true;
                for (int i = 0; i < urls.size(); i++) {
                    try {
                        String url = urls.get(i);
                        Logger.logInfo("",
                                       StringDecoder.decode("") + url);
                        fireTracker(url);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Fires the click tracking urls of the config.
     */
    public void fireClickTrackers() {

        // Called by onPageEnd for every web view, and after opening the marketplace page in
        // onVideoFinished.
        ArrayList<String> urls = this.config.getClickTrackingUrls();
        Logger.logLongDebug("",
                            StringDecoder.decode("") + urls);
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                try {
                    Logger.logLongDebug("",
                                        WebStrings.decode("") + urls.get(i));
                    fireTracker(urls.get(i));
                } catch (Exception ex) {
                }
            }
        }
    }

    // Hide or show the end card view
    void setCardHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so a hidden card takes up no layout space.
        int vis = View.VISIBLE;

        if (hidden) {
            vis = View.GONE;
        }

        if (cardView != null) {
            cardView.setVisibility(vis);
        }
    }

    void setWebHidden(boolean hidden) {
        int vis = View.VISIBLE;

        Log.d(WebStrings.decode(""), StringDecoder.decode("") + hidden);
        if (hidden) {
            vis = View.GONE;
        }

        if (webView != null) {
            webView.setVisibility(vis);
        }
    }

    /**
     * Showing or hiding the player always hides the overlay web view as well, including when the
     * player is being shown.
     */
    void setVideoHidden(boolean hidden) {
        int vis = View.VISIBLE;

        if (hidden) {
            vis = View.GONE;
        }

        videoPlayer.setVisibility(vis);

        setWebHidden(true);
    }

    /**
     * Launches the hosting activity with this module and its config, and records the launch so
     * finish knows to close it.
     */
    boolean openActivity(Context context) {
        AppModuleActivity
                .launch(context, this, this.config);

        launched = true;
        return true;
    }

    @Override
    public boolean canSkip() {
        // Skipping is allowed exactly when the config's display-on-complete flag is set.
        return this.config.isDisplayOnComplete();
    }

    /**
     * Returns false, and adds nothing, when the config has no background HTML. The view is reused
     * across calls and detached from any previous parent first, because addView throws when a
     * child already has a parent.
     */
    boolean loadTopCard() {
        String content = this.config.getBackgroundHtml();

        if (content == null || content.length() == 0) {
            return false;
        }

        if (topWebView == null) {
            topWebView = new AdWebView(activity, this);
            topWebView.setVisibilityControl(false);
        }

        ViewGroup parent = (ViewGroup) topWebView.getParent();
        if (parent != null) {
            parent.removeView(topWebView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlayLayout.addView(topWebView, params);

        topWebView.setLoadingURL(null);
        loadHtml(topWebView, content);

        return true;
    }

    /**
     * Shared end path for natural completion (skipped false) and the skip command (skipped true).
     * When offline, it shows the no-connection notice and finishes through showEndCard. When
     * online, it tries the end card; if there is none, it reports the result and either finishes
     * or opens the marketplace page for the config's app id.
     */
    void onVideoFinished(boolean skipped) {
        stopVideo(true);

        if (!TrackConfig.isConnected(activity.getApplicationContext())) {
            AdWebView.showNoConnection(activity.getApplicationContext());
            showEndCard();

        } else {
            boolean displayedEndCard = false;

            // displayedEndCard starts false, so loadCard(true) always runs here.
            if (!displayedEndCard) {
                displayedEndCard = this.loadCard(true);
            }

            if (!displayedEndCard) {
                try {
                    notifyResult(callback, placementId, null);
                    // A null or empty app id ends the module; otherwise a second intent is tried
                    // when no activity handles the first, and the click trackers fire after the
                    // page opens.
                    if (config.getMarketplaceAppId() == null
                        || "".equals(config.getMarketplaceAppId())) {
                        finish();

                    } else {
                        String appId = config.getMarketplaceAppId();
                        try {
                            activity.startActivity(new Intent(WebStrings.decode(""),
                                    Uri.parse(StringDecoder.decode("") + appId)));
                        } catch (ActivityNotFoundException ex) {
                            activity.startActivity(new Intent(WebStrings.decode(""),
                                    Uri.parse(StringDecoder.decode("") + appId)));
                        }
                        fireClickTrackers();
                    }
                } catch (Exception ex) {
                    Logger.logException("", ex);
                }
            }

            // A skip fires the skip trackers and marks completed when any exist; a natural end
            // fires the end trackers and marks the reward handled.
            if (skipped) {
                ArrayList<String> urls = this.config.getMediaSkipUrls();
                if (urls != null && urls.size() > 0) {
                    completed = true;
                    for (int i = 0; i < urls.size(); i++) {
                        try {
                            String url = urls.get(i);
                            Logger.logInfo("",
                                           WebStrings.decode("") + url);
                            fireTracker(url);
                        } catch (Exception ex) {
                        }
                    }
                }
            } else {
                if (callback != null && this.playerError) {
                }

                ArrayList<String> endCard = this.config.getMediaEndUrls();
                if (endCard != null && endCard.size() > 0) {
                    rewardHandled = true;
                    for (int i = 0; i < endCard.size(); i++) {
                        try {
                            String url = endCard.get(i);
                            Logger.logInfo("",
                                           StringDecoder.decode("") + url);
                            fireTracker(url);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            // The quartile poller stops after the third quartile, so it never reaches a 100
            // percent threshold; that reward flag is granted here instead, on the first unskipped
            // finish.
            if (postRollFired == false && this.config.getAllowRewardNotifier() == 1 && this.config.getRewardNotifierPercent() == 100) {
                if (rewardNotified == false && !skipped) {
                    rewardNotified = true;
                }
            }

            // Set after the first connected finish, so replays do not repeat the 100 percent
            // reward check.
            postRollFired = true;
        }
    }

    boolean loadCardContent() {
        // Returns false when the config has no overlay HTML; otherwise it loads that HTML into a
        // reused, transparent web view placed in the container and keeps it hidden.
        String content = this.config.getOverlayHtml();

        if (content == null || content.length() == 0) {
            return false;
        } else {
            if (webView == null) {
                webView = new AdWebView(activity, this);
                webView.setVisibilityControl(false);
                webView.setBackgroundColor(Color.TRANSPARENT);
            }

            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                 ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoContainer.addView(webView, params);

            webView.setLoadingURL(null);
            loadHtml(webView, content);
            setWebHidden(true);

            return true;
        }
    }

    /**
     * For a finished video, it loads the ending HTML and returns false, with no card left, when
     * none exists. For the start, it loads the starting HTML, or a default template formatted with
     * the ad size, and returns whether the config supplied the HTML.
     */
    boolean loadCard(boolean isFinished) {
        boolean result = false;
        String content = null;

        Logger.logLongDebug("",
                            WebStrings.decode("") + isFinished);

        // The old card is removed before content is checked, so a missing ending HTML leaves no
        // card in the container.
        if (cardView != null) {
            videoContainer.removeView(cardView);
            cardView = null;
        }

        if (isFinished) {
            content = this.config.getEndingHtml();

            if (content == null || "".equals(content)) {
                return false;
            }
            result = true;
        } else {
            content = this.config.getStartingHtml();

            if (content == null || "".equals(content)) {
                content = StringDecoder.decode("");
                // The template receives adWidth and adHeight as its first and second format
                // arguments.
                content = String.format(content, adWidth, adHeight);
                result = false;
            } else {
                result = true;
            }
        }

        Logger.logLongDebug("",
                            WebStrings.decode(""));
        // cardView is always null here because of the removal above, so each call builds a new
        // card view.
        if (cardView == null) {
            cardView = new AdWebView(activity, this);
            cardView.setBackgroundColor(Color.TRANSPARENT);

            cardView.setVisibilityControl(false);
            cardView.setOpenNative(config.isClickOpenNative());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                 ViewGroup.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ViewGroup parent = (ViewGroup) cardView.getParent();
            if (parent != null) {
                parent.removeView(cardView);
            }
            videoContainer.addView(cardView, params);

            cardView.requestFocus();
        }

        setCardHidden(false);
        // Places the close control for the card inside the container according to the config's
        // close position.
        configureLayout(this.config.getClosePosition(), cardView, videoContainer);

        cardView.setLoadingURL(null);
        loadHtml(cardView, content);

        // Marking the end card as shown and clearing the overlay page keeps the countdown page
        // from staying behind the card.
        if (isFinished) {
            endCardShown = true;
            Logger.logLongDebug("", StringDecoder.decode(""));

            if (webView != null) {
                webView.clearView();
            }
        }

        return result;
    }

    /**
     * Shows the invitation card, if the config has one.
     */
    boolean loadFallbackCard() {

        // Same replace-and-load steps as loadCard, using the invitation HTML; it returns false and
        // leaves no card when that HTML is missing.
        if (cardView != null) {
            videoContainer.removeView(cardView);
            cardView = null;
        }

        String content = this.config.getInvitationHtml();

        if (content == null || "".equals(content)) {
            return false;
        } else {
            if (cardView == null) {
                cardView = new AdWebView(activity, this);
                cardView.setBackgroundColor(Color.TRANSPARENT);
                cardView.setVisibilityControl(false);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                     ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                ViewGroup parent = (ViewGroup) cardView.getParent();
                if (parent != null) {
                    parent.removeView(cardView);
                }
                videoContainer.addView(cardView, params);

                cardView.requestFocus();
            }

            setCardHidden(false);

            cardView.setLoadingURL(null);
            loadHtml(cardView, content);
            endCardShown = true;

            if (webView != null) {
                webView.clearView();
            }
            return true;
        }
    }

    @Override
    public void showEndCard() {
        // Runs only on the first request: onPageLoaded is called with success false, so the close
        // trackers are skipped and the module finishes.
        if (this.endCardRequested == false) {

            this.endCardRequested = true;
            onPageLoaded(cardView, false);
        }
    }

    public boolean isEndCardShown() {
        return endCardShown;
    }

    @Override
    public void setCallback(EventListener callback) {
        // The callback receives the shown, result and closed notifications sent by this module.
        this.callback = callback;
    }

    /**
     * Handle incoming commands from module views.
     */
    @Override
    public void handleUrl(WebView wView, String url) {

        // Commands from the pages are matched case-insensitively, and the first matching branch
        // wins.
        Logger.logInfo("", StringDecoder.decode("") + url);

        if (url.equalsIgnoreCase("")) {

            // Hides the card and loads the overlay page; the overlay's page start then resumes the
            // video.
            setCardHidden(true);
            loadCardContent();
            setWebHidden(true);

        } else if (url.equalsIgnoreCase("")) {

            // Skip command: ends the video through the skipped path.
            onVideoFinished(true);

        } else if (url.equalsIgnoreCase("")) {

            // Stops the video and hides it without running any end handling.
            stopVideo(true);

        } else if (url.equalsIgnoreCase("")) {

            setMuted(true);

        } else if (url.equalsIgnoreCase("")) {

            setMuted(false);

        } else if (url.equalsIgnoreCase("")) {

            // Replay command: restarts the video, then hides the card.
            startVideo();
            setCardHidden(true);

        } else if (url.equalsIgnoreCase("")) {
            // Play request: if the player is already prepared, the duration report is sent now;
            // otherwise onPrepared sends it.
            playRequested = true;

            if (!durationSent && videoPrepared && videoPlayer != null) {
                durationSent = true;
                int duration = videoPlayer.getDuration() / 1000;

                reportProgress(this.config.getAllowSkip(), duration);
            }

        } else if (url.equalsIgnoreCase("")) {
            Logger.logLongDebug("", WebStrings.decode(""));
            // Pause and resume commands reuse the lifecycle handlers, so they fire the pause and
            // resume trackers too.
            onPause();
        } else if (url.equalsIgnoreCase("")) {
            Logger.logLongDebug("",
                                StringDecoder.decode(""));
            onResume();
        } else if (url.equalsIgnoreCase("")) {

        } else if (url.equalsIgnoreCase("")) {

        } else if (url.equalsIgnoreCase("")) {

            // Accept-invitation command.
            handleClick();
        }
    }

    @Override
    public void onPageStarted(WebView wView, String url) {
        // The first page start from any web view counts as the impression, once per setup: it
        // notifies the listener, fires the impression URLs, reports shown and deletes the cached
        // config so the same entry is not played again.
        if (cardLoaded == false) {
            cardLoaded = true;
            listener.onModuleEvent("",
                    placementType, false);

            if (this.config.getImpressionUrls() != null && this.config.getImpressionUrls().size() > 0) {
                for (String pageUrl : this.config.getImpressionUrls()) {
                    fireTracker(pageUrl);
                }
            }

            notifyShown(callback, placementId);

            this.removeCachedEntry();
        }

        // A page starting in the overlay web view resumes or starts playback.
        if (wView == webView) {
            Logger.logLongDebug("",
                    StringDecoder.decode(""));

            resumeVideo();

        }
    }

    @Override
    public void onPageEnd(WebView wView, String url) {

        // Each page end fires the click trackers, whichever view it came from.
        Logger.logLongDebug("", StringDecoder.decode("") + url);

        fireClickTrackers();

        if (wView == webView) {
            // An overlay page end stops the video but does not hide it, then reports the URL as
            // the result; a card page end reports it and signals that the card is ready.
            stopVideo(false);
            if (callback != null) {
                notifyResult(callback, placementId, url);
            }
        } else if (wView == cardView) {

            notifyResult(callback, placementId, url);
            this.onCardReady();

        }

    }

    @Override
    public void onHide(WebView wView) {
        if (wView != null) {
            wView.setVisibility(View.GONE);
        }
        // Hiding or showing a page also hides or shows the whole container.
        videoContainer.setVisibility(View.GONE);
    }

    @Override
    public void onShow(WebView wView) {
        if (wView != null) {
            wView.setVisibility(View.VISIBLE);
        }
        videoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Acts only while playing. The remaining time and the remaining skip time are rounded to
        // whole seconds: duration 30000 ms at position 12400 ms gives 17.6, which rounds to 18,
        // and a 5 s allowance at 2400 ms gives 2.6, which rounds to 3. After the skip point the
        // value is negative, and onResume then sends no skip time.
        if (videoPlayer != null && videoPlaying) {
            videoPaused = true;
            videoPlayer.pausePlayback();

            float remaining = (videoPlayer.getDuration() - videoPlayer.getCurrentPosition()) / 1000.0F;
            this.remainingSeconds = Math.round(remaining);
            remaining = (1000 * videoPlayer.getSkipAllowTime() - videoPlayer.getCurrentPosition()) / 1000.0F;
            this.skipSeconds = Math.round(remaining);
            Logger.logLongDebug("",
                                StringDecoder.decode("") + this.remainingSeconds);
            ArrayList<String> urls = this.config.getMediaPauseUrls();
            Logger.logLongDebug("",
                                WebStrings.decode("") + urls.toString());

            if (urls != null && urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    try {
                        fireTracker(urls.get(i));
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Resumes only after a pause made by onPause and fires the resume trackers then; the
        // countdown is pushed on every call, using the values from the last pause or 0 if there
        // has been none.
        if (videoPlayer != null && videoPaused) {
            videoPaused = false;
            videoPlayer.resumePlayback();
            ArrayList<String> urls = this.config.getMediaResumeUrls();
            Logger.logLongDebug("",
                                WebStrings.decode("") + urls.toString());

            if (urls != null && urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    try {
                        fireTracker(urls.get(i));
                    } catch (Exception ex) {
                    }
                }
            }
        }
        updateCountdown(remainingSeconds);
        if (skipSeconds >= 0) {
            reportSkipTime(skipSeconds);
        }
    }

    @Override
    public void onLoadFinished(WebView wView, boolean success) {
    }

    @Override
    public void onPageLoaded(WebView wView, boolean success) {
        Logger.logLongDebug("", WebStrings.decode(""));

        // A successful close fires the close trackers; in every case, the module then finishes.
        if (success) {

            ArrayList<String> closeUrls = this.config.getCloseTrackingUrls();
            Logger.logLongDebug("",
                                StringDecoder.decode("") + closeUrls);
            if (closeUrls != null && closeUrls.size() > 0) {
                for (int i = 0; i < closeUrls.size(); i++) {
                    try {
                        Logger.logLongDebug("",
                                            WebStrings.decode("") + closeUrls.get(i));
                        fireTracker(closeUrls.get(i));
                    } catch (Exception ex) {
                    }
                }
            }
        }

        finish();
    }

    @Override
    public void onError(WebView wView) {
        // Any web view error ends the module.
        Logger.logInfo("", WebStrings.decode(""));
        finish();
    }

}
