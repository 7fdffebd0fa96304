/*
 * Checks the navigation drawer of each status screen, and the help menu, under Robolectric. Each
 * test opens a screen with Screens.open, picks a drawer entry by its identifier with
 * setSelection(id, true) so the click handler runs, and then reads the intent that the shadow
 * recorded. The tests show this mapping: entries 1 to 4 open the main, business, saved and photo
 * editor screens, and entries 5, 6 and 7 share, rate and send feedback. getNextStartedActivity
 * removes each intent from the queue as it reads it, so every assertion sees only what the
 * selection just before it started.
 */
package com.renrira.statussaverforwhatsapp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renrira.statussaverforwhatsapp.adapter.ImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Takes the next recorded start off the screen's queue and returns the class name it targets.
     * It throws NullPointerException when nothing was started, so it is only called after
     * selections that must open a screen.
     */
    private static String started(android.app.Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void screenEntriesOpenTheirScreensAndOwnEntryDoesNothing() {
        MainActivity main = Screens.open(MainActivity.class).get();
        // The screen's own entry starts nothing, so the queue stays empty and
        // getNextStartedActivity returns null.
        main.drawer.setSelection(1L, true);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.drawer.setSelection(2L, true);
        assertEquals(WhatsAppBusinessActivity.class.getName(), started(main));
        main.drawer.setSelection(3L, true);
        assertEquals(SavedActivity.class.getName(), started(main));
        main.drawer.setSelection(4L, true);
        assertEquals(PhotoEditorActivity.class.getName(), started(main));

        // Each screen is built on its own, so its queue holds only its own starts and none of the
        // main screen's.
        SavedActivity saved = Screens.open(SavedActivity.class).get();
        saved.drawer.setSelection(3L, true);
        assertNull(shadowOf(saved).getNextStartedActivity());
        saved.drawer.setSelection(1L, true);
        assertEquals(MainActivity.class.getName(), started(saved));
        saved.drawer.setSelection(2L, true);
        assertEquals(WhatsAppBusinessActivity.class.getName(), started(saved));
        saved.drawer.setSelection(4L, true);
        assertEquals(PhotoEditorActivity.class.getName(), started(saved));

        PhotoEditorActivity editor = Screens.open(PhotoEditorActivity.class).get();
        editor.drawer.setSelection(4L, true);
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.drawer.setSelection(1L, true);
        assertEquals(MainActivity.class.getName(), started(editor));
    }

    @Test
    public void shareRateAndFeedbackEntriesSendTheirIntents() {
        SavedActivity screen = Screens.open(SavedActivity.class).get();

        // Share sends a plain ACTION_SEND whose text has to name the app's package id.
        screen.drawer.setSelection(5L, true);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.renrira.statussaverforwhatsapp"));

        // Without checkActivities the store intent is recorded even though nothing resolves it, so
        // the store URI is the one expected here.
        screen.drawer.setSelection(6L, true);
        assertEquals(Uri.parse("market://details?id=com.renrira.statussaverforwhatsapp"), shadowOf(screen).getNextStartedActivity().getData());

        screen.drawer.setSelection(7L, true);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:feedback@app.example?subject=Feedback%20of%20Status%20Saver"));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.renrira.statussaverforwhatsapp");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page gets a resolving activity, and checkActivities(true) makes a start
        // that nothing resolves throw. Rate therefore has to catch the failed store intent and
        // start the web intent instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity screen = Screens.open(MainActivity.class).get();

        screen.drawer.setSelection(6L, true);
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void openingTheDrawerLeavesSelectionMode() throws Exception {
        Screens.fillFolder(Screens.WHATSAPP);
        MainActivity screen = Screens.open(MainActivity.class).get();
        ((ImageAdapter.ImageViewHolder) Screens.cell(screen.pagerAdapter, 0, 0)).image.performLongClick();
        assertEquals("1/2", screen.mToolbar.getTitle().toString());

        // Runs posted work first, so the drawer opens on a screen that has finished handling the
        // long press.
        Screens.idle();
        // opened without the animation, which only runs while the screen draws
        screen.drawer.getDrawerLayout().openDrawer(screen.drawer.getSlider(), false);
        // Opening the drawer has to restore the screen title and switch the image adapter out of
        // selection mode.
        assertEquals(screen.getString(R.string.whatsapp_statues), screen.mToolbar.getTitle().toString());
        assertFalse(((ImageAdapter) Screens.grid(screen.pagerAdapter, 0).getAdapter()).selectionMode);
    }

    @Test
    public void helpShowsHowToUse() {
        MainActivity screen = Screens.open(MainActivity.class).get();
        // Runs the toolbar's help action directly, and idling lets the dialog show before its
        // message is read.
        screen.mToolbar.getMenu().performIdentifierAction(R.id.action_help, 0);
        Screens.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.how_to_use), shadowOf(dialog).getMessage().toString());
    }
}
