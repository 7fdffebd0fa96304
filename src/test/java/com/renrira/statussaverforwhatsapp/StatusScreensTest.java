/*
 * Checks what each status screen lists and how multi-select works. Files are laid out with Screens
 * helpers, so every grid can be checked by its item count and by which file a tap on a cell
 * previews. Each screen reads its own folder, lists images and videos on separate tabs, newest
 * first, and skips the .nomedia marker file. The last test long-presses into selection mode, saves
 * and shares the selection from the toolbar, and checks that pausing and resuming the screen
 * leaves selection mode.
 */
package com.renrira.statussaverforwhatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.renrira.statussaverforwhatsapp.adapter.ImageAdapter;
import com.renrira.statussaverforwhatsapp.adapter.TabPagerAdapter;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusScreensTest {

    /** The file name of the item that a tap on this cell previews. */
    private static String previewed(android.app.Activity screen, TabPagerAdapter pager, int tab, int position) {
        ((ImageAdapter.ImageViewHolder) Screens.cell(pager, tab, position)).image.performClick();
        // The tap starts a preview, and its "Image" JSON names the item that the cell shows.
        Intent preview = shadowOf(screen).getNextStartedActivity();
        return new Gson().fromJson(preview.getStringExtra("Image"), MediaItem.class).getFileName();
    }

    private static int count(TabPagerAdapter pager, int tab) {
        // Screens.grid measures and lays out the grid first, so the adapter count is read from a
        // laid-out grid.
        return Screens.grid(pager, tab).getAdapter().getItemCount();
    }

    @Test
    public void whatsAppScreenListsImagesAndVideosNewestFirst() throws Exception {
        Screens.fillFolder(Screens.WHATSAPP);
        MainActivity screen = Screens.open(MainActivity.class).get();

        assertEquals(screen.getString(R.string.whatsapp_statues), screen.mToolbar.getTitle().toString());
        // fillFolder writes five files, but only two images and two videos appear, so the .nomedia
        // file is never listed.
        assertEquals(2, count(screen.pagerAdapter, 0));
        assertEquals(2, count(screen.pagerAdapter, 1));
        // Newest first: b.jpg (3000000) comes before a.jpg (1000000).
        assertEquals("b.jpg", previewed(screen, screen.pagerAdapter, 0, 0));
        assertEquals("a.jpg", previewed(screen, screen.pagerAdapter, 0, 1));
    }

    @Test
    public void businessScreenListsTheBusinessFolder() throws Exception {
        Screens.fillFolder(Screens.BUSINESS);
        // A file in the plain WhatsApp folder must not appear on the business screen.
        Screens.file(Screens.WHATSAPP, "other.jpg", 1L);
        WhatsAppBusinessActivity screen = Screens.open(WhatsAppBusinessActivity.class).get();

        assertEquals(screen.getString(R.string.whatsapp_business_statues), screen.mToolbar.getTitle().toString());
        assertEquals(2, count(screen.pagerAdapter, 0));
        assertEquals(2, count(screen.pagerAdapter, 1));
        assertEquals("b.jpg", previewed(screen, screen.pagerAdapter, 0, 0));
    }

    @Test
    public void savedScreenListsSavedCopiesWithoutThePhotoEditorFolder() throws Exception {
        Screens.fillFolder(Screens.SAVED);
        // edited.jpg is the newest file of all (5000000), yet b.jpg still comes first and the
        // counts stay at two. This shows that the saved screen leaves out the PhotoEditor
        // subfolder.
        Screens.file(Screens.PHOTO_EDITOR, "edited.jpg", 5000000L);
        SavedActivity screen = Screens.open(SavedActivity.class).get();

        assertEquals(screen.getString(R.string.activity_saved), screen.mToolbar.getTitle().toString());
        assertEquals(2, count(screen.pagerAdapter, 0));
        assertEquals(2, count(screen.pagerAdapter, 1));
        assertEquals("b.jpg", previewed(screen, screen.pagerAdapter, 0, 0));
    }

    @Test
    public void photoEditorScreenHasOnlyItsImageTab() throws Exception {
        Screens.fillFolder(Screens.PHOTO_EDITOR);
        PhotoEditorActivity screen = Screens.open(PhotoEditorActivity.class).get();

        assertEquals(screen.getString(R.string.activity_photo_editor), screen.mToolbar.getTitle().toString());
        // The photo editor screen has a single tab, for images.
        assertEquals(1, screen.pagerAdapter.getCount());
        assertEquals(2, count(screen.pagerAdapter, 0));
        assertEquals("b.jpg", previewed(screen, screen.pagerAdapter, 0, 0));
    }

    @Test
    public void missingFolderShowsEmptyGrids() {
        // No files were created, so each grid must be empty rather than fail.
        MainActivity screen = Screens.open(MainActivity.class).get();
        assertEquals(0, count(screen.pagerAdapter, 0));
        assertEquals(0, count(screen.pagerAdapter, 1));
    }

    @Test
    public void multiSelectSavesAndSharesTheSelectionAndResumeLeavesIt() throws Exception {
        Screens.fillFolder(Screens.WHATSAPP);
        ActivityController<MainActivity> controller = Screens.open(MainActivity.class);
        MainActivity screen = controller.get();

        ImageAdapter.ImageViewHolder first = (ImageAdapter.ImageViewHolder) Screens.cell(screen.pagerAdapter, 0, 0);
        // performLongClick returns true, which shows that the long press was handled. The title
        // then counts one selected out of two.
        assertTrue(first.image.performLongClick());
        assertEquals("1/2", screen.mToolbar.getTitle().toString());
        ((ImageAdapter.ImageViewHolder) Screens.cell(screen.pagerAdapter, 0, 1)).image.performClick();
        // A tap on the second cell while in selection mode adds it to the selection, making 2/2.
        assertEquals("2/2", screen.mToolbar.getTitle().toString());
        // a tap in selection mode toggles instead of previewing
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        assertTrue(screen.mToolbar.getMenu().findItem(R.id.action_save).isVisible());
        // Saves both selected files to StatusSaver in the background. The test waits for a.jpg,
        // then checks b.jpg and the done toast.
        screen.mToolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "StatusSaver/a.jpg");
        Screens.awaitFile(saved);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "StatusSaver/b.jpg").exists());
        assertEquals("a.jpg", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
        assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        screen.mToolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = Screens.chosen(shadowOf(screen).getNextStartedActivity());
        // Several files are shared with ACTION_SEND_MULTIPLE, in grid order: b.jpg first, then
        // a.jpg.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("b.jpg", Screens.read(streams.get(0)));
        assertEquals("a.jpg", Screens.read(streams.get(1)));

        // Resuming must clear the selection. The title returns to the screen name and the check
        // icon is hidden.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.whatsapp_statues), screen.mToolbar.getTitle().toString());
        // The holder is looked up again, since the grid may have bound a new one for position 0
        // after leaving selection mode.
        first = (ImageAdapter.ImageViewHolder) Screens.cell(screen.pagerAdapter, 0, 0);
        assertFalse(first.checkIcon.isShown());
        first.image.performClick();
        // With selection mode gone, a tap previews again instead of toggling.
        assertEquals(PreviewPhoto.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
