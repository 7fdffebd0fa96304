/*
 * Robolectric tests of the ad SDK: parsing an ad config from JSON, unzipping an archive into a
 * folder, downloading a file from a local HTTP server, and running the web overlay and video
 * modules. Each module test starts the module from a plain host activity, takes the intent it
 * started, and builds AppModuleActivity from that intent by hand, because Robolectric records
 * started activities without launching them. Listener records the busy and active flags a module
 * reports, and a TemporaryFolder holds every file the tests create.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.apptracker.android.device.FileDownloader;
import com.apptracker.android.ui.ModuleListener;
import com.apptracker.android.webbridge.AdWebView;
import com.apptracker.android.webbridge.JsBridge;
import com.apptracker.android.webbridge.VideoPlayerView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The JSON uses single quotes, which org.json's parser accepts; maskAlpha is given as the
     * string "0.25", which fromJson must turn into 0.25f.
     */
    private static final String CONFIG = "{'html':'<p>ad</p>','positionX':10,'positionY':20,"
            + "'closeTrackingUrls':['c'],'clickTrackingUrls':['k1','k2'],'fullScreen':1,'maskAlpha':'0.25',"
            + "'impressionUrls':['i'],'video':{'mediaUrl':'http://127.0.0.1/v.mp4','mediaId':'m1','allowSkip':5,"
            + "'autoPlay':1,'mediaPauseUrls':['p']}}";

    /** Remembers what a module tells the SDK's caller. */
    static class Listener implements ModuleListener {
        /**
         * Boxed so that null means never reported; an assertion on a null flag fails with an
         * unboxing exception.
         */
        Boolean busy;
        Boolean active;

        public void setBusy(boolean busy) { this.busy = busy; }
        public void notifyResource(String resourceName, String moduleId, boolean cached) { }
        public void setModuleActive(boolean active) { this.active = active; }
        public void onModuleEvent(String event, String placementType, boolean value) { }
    }

    /**
     * Depth-first search that tests the view itself first, then the children in order, returning
     * the first match or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fromJsonReadsTheConfigAndRefusesOneWithoutItsRequiredFields() throws Exception {
        AdConfig config = AdConfig.fromJson(new JSONObject(CONFIG));
        // The config's html field is what getLinkUrl returns.
        assertEquals("<p>ad</p>", config.getLinkUrl());
        assertEquals(10, config.getPositionX());
        assertEquals(20, config.getPositionY());
        assertTrue(config.isFullScreen());
        assertEquals(0.25f, config.getMaskAlpha(), 0f);
        assertEquals(Arrays.asList("k1", "k2"), config.getClickTrackingUrls());
        assertEquals(Arrays.asList("i"), config.getImpressionUrls());
        assertTrue(config.isMediaPresent());
        assertEquals("m1", config.getMediaId());
        assertEquals(5, config.getAllowSkip());
        assertEquals(Arrays.asList("p"), config.getMediaPauseUrls());

        JSONObject missing = new JSONObject(CONFIG);
        // Without positionX the config counts as incomplete, and fromJson returns null, as it does
        // for null input.
        missing.remove("positionX");
        assertNull(AdConfig.fromJson(missing));
        assertNull(AdConfig.fromJson(null));

        JSONObject noMedia = new JSONObject(CONFIG);
        // A video object without mediaId still gives a config, with a null media id.
        noMedia.put("video", new JSONObject("{'autoPlay':1}"));
        assertNull(AdConfig.fromJson(noMedia).getMediaId());
    }

    @Test
    public void unzipExtractsAnArchiveAndRefusesAnEntryOutsideTheFolder() throws Exception {
        File good = folder.newFile("good.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(good));
        // The entry sits in a subfolder, so unzip has to create "card" under the target as well.
        zip.putNextEntry(new ZipEntry("card/index.html"));
        zip.write("<html/>".getBytes());
        zip.close();
        File target = folder.newFolder("target");
        assertTrue(CacheStore.unzip(good.getPath(), target.getPath()));
        assertEquals("<html/>", new String(Files.readAllBytes(new File(target, "card/index.html").toPath())));

        File evil = folder.newFile("evil.zip");
        zip = new ZipOutputStream(new FileOutputStream(evil));
        // This entry resolves to the temporary root next to target; unzip must return false and
        // must not write the file there.
        zip.putNextEntry(new ZipEntry("../escaped.txt"));
        zip.write("x".getBytes());
        zip.close();
        assertFalse(CacheStore.unzip(evil.getPath(), target.getPath()));
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void enqueueDownloadFetchesIntoAFileAndReportsNullForAMissingOne() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /media.mp4 has a handler; HttpServer answers 404 to any other path, which is how
        // the second download fails.
        server.createContext("/media.mp4", exchange -> {
            byte[] body = "video bytes".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The download callback may run on another thread, so a blocking queue hands each
            // result to the test; String.valueOf turns a null path into "null".
            BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
            FileDownloader.getInstance().enqueueDownload(base + "/media.mp4", folder.getRoot().getPath(), "saved.mp4",
                    path -> results.add(String.valueOf(path)));
            // Waits at most ten seconds; a timeout gives null and fails the assertion instead of
            // hanging the test.
            String path = results.poll(10, TimeUnit.SECONDS);
            assertEquals(new File(folder.getRoot(), "saved.mp4").getAbsolutePath(), path);
            assertEquals("video bytes", new String(Files.readAllBytes(new File(path).toPath())));

            FileDownloader.getInstance().enqueueDownload(base + "/gone.mp4", folder.getRoot().getPath(), "gone.mp4",
                    p -> results.add(String.valueOf(p)));
            assertEquals("null", results.poll(10, TimeUnit.SECONDS));
            assertFalse(new File(folder.getRoot(), "gone.mp4").exists());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void webOverlayShowsTheConfigHtmlAnswersItsBridgeAndClosesWhenThePageFails() throws Exception {
        CacheStore.initialize(RuntimeEnvironment.getApplication());
        Listener listener = new Listener();
        WebOverlayModule module = new WebOverlayModule(RuntimeEnvironment.getApplication(), listener);
        Activity host = Robolectric.setupActivity(Activity.class);
        AdConfig config = AdConfig.fromJson(new JSONObject(CONFIG));
        config.setWidth(300);
        config.setHeight(250);
        config.setClickTrackingUrls(null);
        config.setCloseTrackingUrls(null);
        // Setup starts an activity from the host; getNextStartedActivity returns that intent,
        // which builds the module activity.
        module.setup(host, "inapp", config);
        Intent next = shadowOf(host).getNextStartedActivity();
        AppModuleActivity moduleActivity = Robolectric.buildActivity(AppModuleActivity.class, next).setup().get();

        // The web view is a private static field, read by reflection; get(null) works only because
        // the field is static.
        Field field = WebOverlayModule.class.getDeclaredField("webView");
        field.setAccessible(true);
        AdWebView webView = (AdWebView) field.get(null);
        // The shadow records the last loadDataWithBaseURL call, whose data must be the config
        // html.
        assertEquals("<p>ad</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals(300, webView.getLayoutParams().width);
        assertEquals(250, webView.getLayoutParams().height);
        assertTrue(listener.busy);
        module.onPageStarted(webView, "about:blank");

        // Idling the main looper runs whatever the bridge call queued there before rewardNotified
        // is checked.
        new JsBridge(moduleActivity, module, webView).reward();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(module.rewardNotified);

        // a page that settles with an error closes the module
        module.onPageSettled(webView, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(listener.busy);
        assertTrue(moduleActivity.isFinishing());
    }

    @Test
    public void videoModuleSetupPlaysTheConfigVideoInTheModuleActivity() throws Exception {
        CacheStore.initialize(RuntimeEnvironment.getApplication());
        AdConfig config = AdConfig.fromJson(new JSONObject(CONFIG));
        // An empty file is enough: the player only has to receive its path.
        File video = folder.newFile("m1.mp4");
        config.setNativeUrl(video.getPath());
        Listener listener = new Listener();
        VideoAdModule module = new VideoAdModule(RuntimeEnvironment.getApplication(), listener);
        Activity host = Robolectric.setupActivity(Activity.class);

        module.setup(host, "video", config);
        // The video module reports itself active during setup, before its activity is built.
        assertTrue(listener.active);
        Intent next = shadowOf(host).getNextStartedActivity();
        AppModuleActivity moduleActivity = Robolectric.buildActivity(AppModuleActivity.class, next).setup().get();
        VideoPlayerView player = find(moduleActivity.getWindow().getDecorView(), VideoPlayerView.class);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        // The skip time comes from the config's allowSkip of 5.
        assertEquals(5, player.getSkipAllowTime());
        // a page's command before any card was loaded
        module.handleUrl(null, "");

        // Finishing must report the module inactive and finish its activity.
        module.finish();
        assertFalse(listener.active);
        assertTrue(moduleActivity.isFinishing());
    }
}
