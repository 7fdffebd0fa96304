/*
 * Checks that tapping a status cell opens the right preview screen, and what that screen's buttons
 * do. The grid cell starts PreviewPhoto or PreviewVideo with a "caller" extra naming the list
 * screen and an "Image" extra holding the MediaItem as Gson JSON. The tests then build the preview
 * from that same intent. Save copies the file in the background, so the tests wait with
 * Screens.awaitFile or Screens.settle before reading the toast. Share and WhatsApp go through a
 * chooser, and Screens.chosen unwraps the inner intent. The MIME type is taken from the text after
 * the last dot of the file name.
 */
package com.renrira.statussaverforwhatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.renrira.statussaverforwhatsapp.adapter.ImageAdapter;
import com.renrira.statussaverforwhatsapp.adapter.VideoAdapter;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Taps a cell of tab 0, the image grid, and returns the intent it started. Position 0 is the
     * newest image, because grids list newest first.
     */
    private static Intent tapImage(MainActivity screen, int position) {
        ((ImageAdapter.ImageViewHolder) Screens.cell(screen.pagerAdapter, 0, position)).image.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void tapOpensPhotoOrVideoPreviewOfThatItem() throws Exception {
        Screens.fillFolder(Screens.WHATSAPP);
        MainActivity screen = Screens.open(MainActivity.class).get();

        // With fillFolder, b.jpg (modified at 3000000) is newer than a.jpg (1000000), so position
        // 0 previews b.jpg.
        Intent photo = tapImage(screen, 0);
        assertEquals(PreviewPhoto.class.getName(), photo.getComponent().getClassName());
        assertEquals("MainActivity", photo.getStringExtra("caller"));
        // The item travels as JSON, so the test decodes it with Gson to read the file name.
        assertEquals("b.jpg", new Gson().fromJson(photo.getStringExtra("Image"), MediaItem.class).getFileName());

        ((VideoAdapter.VideoViewHolder) Screens.cell(screen.pagerAdapter, 1, 0)).thumbnail.performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewVideo.class.getName(), video.getComponent().getClassName());
        PreviewVideo preview = Robolectric.buildActivity(PreviewVideo.class, video).setup().get();
        File clip = new File(Environment.getExternalStorageDirectory(), Screens.WHATSAPP + "/d.mp4");
        // The player must be handed the absolute path of the file under the emulated external
        // storage.
        assertEquals(clip.getAbsolutePath(), shadowOf((VideoView) preview.findViewById(R.id.preview_video)).getVideoPath());
    }

    @Test
    public void saveCopiesTheFileOrToastsThatItWasNotSaved() throws Exception {
        // Screens.file writes the file's own name as its contents, so "a.jpg" read back from the
        // copy shows that a real copy was made.
        File source = Screens.file(Screens.WHATSAPP, "a.jpg", 1000L);
        MainActivity screen = Screens.open(MainActivity.class).get();
        PreviewPhoto preview = Robolectric.buildActivity(PreviewPhoto.class, tapImage(screen, 0)).setup().get();

        preview.findViewById(R.id.action_save).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "StatusSaver/a.jpg");
        // The copy runs off the main thread, so this polls for the file and then lets the toast
        // post.
        Screens.awaitFile(copy);
        assertEquals("a.jpg", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(preview.getString(R.string.media_saved), ShadowToast.getTextOfLatestToast());

        // With both the source and the earlier copy gone, the second save must fail and show the
        // not-saved toast. There is no file to wait for, so the test only settles.
        source.delete();
        copy.delete();
        preview.findViewById(R.id.action_save).performClick();
        Screens.settle();
        assertEquals(preview.getString(R.string.media_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndWhatsAppSendTheFile() throws Exception {
        Screens.file(Screens.WHATSAPP, "a.jpg", 1000L);
        MainActivity screen = Screens.open(MainActivity.class).get();
        PreviewPhoto preview = Robolectric.buildActivity(PreviewPhoto.class, tapImage(screen, 0)).setup().get();

        preview.findViewById(R.id.action_share).performClick();
        Intent share = Screens.chosen(shadowOf(preview).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Reading the URI through the content resolver, as a receiving app would, must give back
        // the file's contents.
        assertEquals("a.jpg", Screens.read(share.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The share intent must carry the read grant, or the receiving app could not open the
        // content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        preview.findViewById(R.id.action_whatsapp).performClick();
        Intent whatsapp = Screens.chosen(shadowOf(preview).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("a.jpg", Screens.read(whatsapp.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The WhatsApp button sends the same kind of ACTION_SEND, limited to the com.whatsapp
        // package.
        assertEquals("com.whatsapp", whatsapp.getPackage());
    }

    @Test
    public void namesWithSeveralDotsOrNoneGoByTheTextAfterTheLastDot() throws Exception {
        // "photo" has no dot and must still be treated as an image. "clip.v2.mp4" must be a video,
        // judged by its last extension "mp4" rather than by "v2".
        Screens.file(Screens.WHATSAPP, "photo", 1000L);
        Screens.file(Screens.WHATSAPP, "clip.v2.mp4", 2000L);
        MainActivity screen = Screens.open(MainActivity.class).get();

        PreviewPhoto photo = Robolectric.buildActivity(PreviewPhoto.class, tapImage(screen, 0)).setup().get();
        photo.findViewById(R.id.action_share).performClick();
        assertEquals("image/*", Screens.chosen(shadowOf(photo).getNextStartedActivity()).getType());

        VideoAdapter.VideoViewHolder cell = (VideoAdapter.VideoViewHolder) Screens.cell(screen.pagerAdapter, 1, 0);
        // The play icon shows that the cell was recognised as a video.
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.ic_play).getVisibility());
        cell.thumbnail.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewVideo.class.getName(), open.getComponent().getClassName());
        PreviewVideo video = Robolectric.buildActivity(PreviewVideo.class, open).setup().get();
        video.findViewById(R.id.action_share).performClick();
        assertEquals("video/*", Screens.chosen(shadowOf(video).getNextStartedActivity()).getType());
        video.findViewById(R.id.action_whatsapp).performClick();
        assertEquals("video/*", Screens.chosen(shadowOf(video).getNextStartedActivity()).getType());

        // Makes the video tab current before selecting, so the toolbar share works on the selected
        // clip and must give a video type.
        screen.mViewPager.setCurrentItem(1);
        cell.thumbnail.performLongClick();
        screen.mToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        assertEquals("video/*", Screens.chosen(shadowOf(screen).getNextStartedActivity()).getType());
    }

    @Test
    public void previewFromSavedScreenOffersNoSave() throws Exception {
        Screens.file(Screens.SAVED, "a.jpg", 1000L);
        SavedActivity screen = Screens.open(SavedActivity.class).get();
        ((ImageAdapter.ImageViewHolder) Screens.cell(screen.pagerAdapter, 0, 0)).image.performClick();
        Intent photo = shadowOf(screen).getNextStartedActivity();
        // The caller extra names the saved screen, which the preview uses to hide Save.
        assertEquals("SavedActivity", photo.getStringExtra("caller"));

        PreviewPhoto preview = Robolectric.buildActivity(PreviewPhoto.class, photo).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.action_save).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.action_share).getVisibility());
    }
}
