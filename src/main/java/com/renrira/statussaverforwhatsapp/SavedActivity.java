/*
 * Shows saved statuses in two tabs, an image list first and videos second, inside a ViewPager with
 * a toolbar and a navigation drawer, and sets up interstitial ads when they are enabled. A
 * selection arrives through setItems, which stores the chosen items for the save and share menu
 * actions, swaps the toolbar menu and shows a selected/total count. resetView undoes this and
 * restores the normal menu and the Saved title. Both methods reach the tabs through
 * pagerAdapter.fragments by position, so the order in which onCreate adds the fragments must stay
 * fixed. Every resume resets the view, and every resume after the first also loads and shows an
 * interstitial.
 */
package com.renrira.statussaverforwhatsapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.renrira.statussaverforwhatsapp.adapter.TabPagerAdapter;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.dialog.HowToUseDialog;
import com.renrira.statussaverforwhatsapp.storage.StatusLoader;
import com.renrira.statussaverforwhatsapp.utils.AppHelper;
import com.renrira.statussaverforwhatsapp.fragment.ImageListFragment;
import com.renrira.statussaverforwhatsapp.fragment.VideoFragment;
import com.mikepenz.materialdrawer.b_2;
import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d.g;
import com.mikepenz.materialdrawer.d.j;
import com.mikepenz.materialdrawer.d.k;
import com.mikepenz.materialdrawer.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SavedActivity extends e {


    /**
     * Each call to setupDrawer or setupDrawerWithListener replaces the drawer held here, and the
     * click listeners read this field when they run, so they always act on the newest drawer.
     */
    c_2 drawer;
    com.mikepenz.materialdrawer.a_2 accountHeader;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    TabPagerAdapter pagerAdapter;

    /**
     * Holds the items last passed to setItems, and the save and share actions use whatever list is
     * here. Until the first selection it is this empty list, so those actions then receive no
     * items.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();
    /**
     * Assigned to this activity near the end of onCreate. resetView needs it for the title, which
     * works because onResume always runs after onCreate.
     */
    private Context context;
    StatusLoader exporter;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    /**
     * Only the INMOBI and default ad paths create this. Under LEADBOLT it stays null, and the
     * matching LEADBOLT branch in onResume never touches it, so both switches must keep choosing
     * the same way.
     */
    InMobiInterstitial interstitialAd;
    private boolean isFirstResume = true;
    private List<MediaItem> pendingItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppHelper.checkStoragePermission(this);

        ButterKnife.a(this);
        a(mToolbar);

        // The image list is added at position 0 and the video tab at position 1. resetView and
        // setItems cast fragments.get(0) and get(1) to these types, so swapping the order would
        // throw ClassCastException there.
        pagerAdapter = new TabPagerAdapter(f());
        pagerAdapter.addFragment(ImageListFragment.newInstance(), getString(R.string.fragment_image));
        pagerAdapter.addFragment(VideoFragment.newInstance(), getString(R.string.fragment_video));

        mViewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 3 keeps both tab pages retained while they are
        // off-screen.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        setupDrawer();

        context = this;
        exporter = new StatusLoader(context);

        // The network name read here also decides which branch onResume takes later. Any name
        // other than LEADBOLT falls back to the InMobi setup.
        if (StatusSaverApplication.adsEnabled) {

            switch (StatusSaverApplication.adNetwork) {
                case "INMOBI":
                    InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
                    // adListener is already non-null at this point, because field initializers run
                    // when the activity object is constructed, before onCreate.
                    interstitialAd = new InMobiInterstitial(this, 1535408529944L, adListener);
                    interstitialAd.load();
                    break;
                case "LEADBOLT":
                    com.apptracker.android.track.a_2.a(this.getApplicationContext(), "YOUR_LEADBOLT_APP_KEY", true);
                    com.apptracker.android.track.a_2.a(this.getApplicationContext(), "inapp");
                    break;
                default:
                    InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
                    interstitialAd = new InMobiInterstitial(this, 1535408529944L, adListener);
                    interstitialAd.load();
                    break;
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from resetView is caught and ignored, so the ad step below still runs.
            resetView();
        } catch (Exception e) {

        }

        // no interstitial on the first resume after creation
        if (isFirstResume) {
            // onResume runs right after onCreate at launch, so this flag limits the ad to later
            // returns to this screen, for example coming back from an activity opened through the
            // drawer.
            isFirstResume = false;
        } else {
            if (StatusSaverApplication.adsEnabled) {
                switch (StatusSaverApplication.adNetwork) {
                    case "INMOBI":

                        // adListener's callbacks are all empty, so nothing here waits for or
                        // reacts to the load result before show is called.
                        interstitialAd.load();
                        interstitialAd.show();
                        break;
                    case "LEADBOLT":
                        // Uses the same "inapp" name that was passed in onCreate.
                        com.apptracker.android.track.a_2.b(this.getApplicationContext(), "inapp");
                        break;
                    default:
                        interstitialAd.load();
                        interstitialAd.show();
                        break;
                }
            }


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                new HowToUseDialog().show(getFragmentManager(), null);
                break;
            case R.id.action_save:
                // Save and share act on selectedItems as last set by setItems. Before any
                // selection, that is the empty initial list.
                exporter.saveMediaList(selectedItems);
                break;
            case R.id.action_share:
                exporter.shareMediaList(selectedItems);
                break;
            default:
                super.onOptionsItemSelected(item);
        }


        // Whichever branch ran, the method returns the superclass result for the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the drawer with only a click listener. resetView calls this method to replace the
     * drawer built by setupDrawerWithListener, which also carries the resetting listener.
     */
    public void setupDrawer() {

        accountHeader = new b_2()
                .a(this)
                .a(R.color.colorPrimary)
                .a(false)
                .a(new com.mikepenz.materialdrawer.d.a.b[]{
                        new k()
                                .a(R.string.app_name)
                                .a(getResources().getDrawable(R.mipmap.ic_launcher))
                })
                .a(new com.mikepenz.materialdrawer.a_2.b() {
                    @Override
                    public boolean a(View view, com.mikepenz.materialdrawer.d.a.b iProfile, boolean b) {
                        return false;
                    }
                })
                .a();


        drawer = new d_2()
                .a(this)
                .a(mToolbar)
                .a(accountHeader)
                .a(
                        new j().a(1L).b(R.string.whatsapp_statues).a(R.drawable.ic_whatshot_black_24dp),
                        new j().a(2L).b(R.string.whatsapp_business_statues).a(R.drawable.ic_whatshot_black_24dp),
                        new j().a(3L).b(R.string.activity_saved).a(R.drawable.ic_whatshot_black_24dp),
                        new j().a(4L).b(R.string.activity_photo_editor).a(R.drawable.ic_whatshot_black_24dp),
                        new g(),
                        new j().a(5L).b(R.string.share).a(R.drawable.ic_share_black_24),
                        new j().a(6L).b(R.string.rate).a(R.drawable.ic_star_rate_black_24),
                        new j().a(7L).b(R.string.feedback).a(R.drawable.ic_feedback_black_24)
                )
                .a(new c_2.a_2() {
                    @Override
                    public boolean a(View view, int i, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {

                        // Every click first calls drawer.b(). The branches then use the item's d()
                        // value: 1 opens MainActivity, 2 opens WhatsAppBusinessActivity, 4 opens
                        // PhotoEditorActivity, and 5 to 7 share, rate or send feedback through
                        // AppHelper. Value 3, the entry labelled activity_saved, does nothing
                        // because it is this screen.
                        drawer.b();
                        // do something with the clicked item :D
                        if (iDrawerItem.d() == 1) {

                            Intent intent = new Intent(SavedActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.d() == 2) {

                            Intent intent = new Intent(SavedActivity.this, WhatsAppBusinessActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.d() == 3) {

                        } else if (iDrawerItem.d() == 4) {

                            Intent intent = new Intent(SavedActivity.this, PhotoEditorActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.d() == 5) {

                            // Items 5 to 7 call drawer.a(3L) before handing off to AppHelper. This
                            // is the same call made after the drawer is built, using the value
                            // given to this screen's own entry.
                            drawer.a(3L);
                            AppHelper.shareApp(SavedActivity.this);
                        } else if (iDrawerItem.d() == 6) {

                            drawer.a(3L);

                            AppHelper.rateApp(SavedActivity.this);
                        } else if (iDrawerItem.d() == 7) {

                            drawer.a(3L);

                            AppHelper.sendFeedback(SavedActivity.this);
                        }
                        // Returns false for every item.
                        return false;
                    }
                })
                .e();

        // Called once building finishes, with 3L, the value given to the activity_saved entry.
        drawer.a(3L);
    }

    /**
     * Builds the same header, entries and click handling as setupDrawer, plus a listener whose
     * a(View) callback calls resetView. setItems uses this while a selection is active. resetView
     * then calls setupDrawer, and the drawer built there has no such listener.
     */
    public void setupDrawerWithListener() {

        accountHeader = new b_2()
                .a(this)
                .a(R.color.colorPrimary)
                .a(false)
                .a(new com.mikepenz.materialdrawer.d.a.b[]{
                        new k()
                                .a(R.string.app_name)
                                .a(getResources().getDrawable(R.mipmap.ic_launcher))
                })
                .a(new com.mikepenz.materialdrawer.a_2.b() {
                    @Override
                    public boolean a(View view, com.mikepenz.materialdrawer.d.a.b iProfile, boolean b) {
                        return false;
                    }
                })
                .a();


        drawer = new d_2()
                .a(this)
                .a(mToolbar)
                .a(accountHeader)
                .a(
                        new j().a(1L).b(R.string.whatsapp_statues).a(R.drawable.ic_whatshot_black_24dp),
                        new j().a(2L).b(R.string.whatsapp_business_statues).a(R.drawable.ic_whatshot_black_24dp),
                        new j().a(3L).b(R.string.activity_saved).a(R.drawable.ic_whatshot_black_24dp),
                        new j().a(4L).b(R.string.activity_photo_editor).a(R.drawable.ic_whatshot_black_24dp),
                        new g(),
                        new j().a(5L).b(R.string.share).a(R.drawable.ic_share_black_24),
                        new j().a(6L).b(R.string.rate).a(R.drawable.ic_star_rate_black_24),
                        new j().a(7L).b(R.string.feedback).a(R.drawable.ic_feedback_black_24)
                )
                .a(new c_2.a_2() {
                    @Override
                    public boolean a(View view, int i, com.mikepenz.materialdrawer.d.a.a_2 iDrawerItem) {

                        drawer.b();
                        // do something with the clicked item :D
                        if (iDrawerItem.d() == 1) {

                            Intent intent = new Intent(SavedActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.d() == 2) {

                            Intent intent = new Intent(SavedActivity.this, WhatsAppBusinessActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.d() == 3) {

                        } else if (iDrawerItem.d() == 4) {

                            Intent intent = new Intent(SavedActivity.this, PhotoEditorActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.d() == 5) {

                            drawer.a(3L);
                            AppHelper.shareApp(SavedActivity.this);
                        } else if (iDrawerItem.d() == 6) {

                            drawer.a(3L);

                            AppHelper.rateApp(SavedActivity.this);
                        } else if (iDrawerItem.d() == 7) {

                            drawer.a(3L);

                            AppHelper.sendFeedback(SavedActivity.this);
                        }
                        return false;
                    }
                })
                .a(new c_2.c() {
                    @Override
                    public void a(View view, float v) {
                    }

                    @Override
                    public void a(View view) {
                        // leave selection mode when the drawer opens
                        resetView();

                    }

                    @Override
                    public void b(View view) {

                    }
                })
                .e();

        drawer.a(3L);
    }


    /**
     * Only the adapter of the tab not on screen is refreshed. With the image tab (position 0)
     * showing, just the video adapter refreshes; with the video tab showing, just the image
     * adapter does. The visible tab's adapter is left as it is.
     */
    public void setItems(List<MediaItem> items, List<MediaItem> allItems) {

        if (mViewPager.getCurrentItem() != 0) {
            ImageListFragment imageListFragment = (ImageListFragment) pagerAdapter.fragments.get(0);
            imageListFragment.adapter.refresh();
        }

        if (mViewPager.getCurrentItem() != 1) {
            VideoFragment videoFragment = (VideoFragment) pagerAdapter.fragments.get(1);
            videoFragment.adapter.refresh();
        }

        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show up in save and share.
        this.selectedItems = items;

        setupDrawerWithListener();

        // Clearing first means no earlier menu items stay alongside those from
        // a(R.menu.menu_click). The save item is then hidden while a selection is active.
        mToolbar.getMenu().clear();
        mToolbar.a(R.menu.menu_click);
        mToolbar.getMenu().findItem(R.id.action_save).setVisible(false);

        // The title reads selected over total, so 2 chosen out of 15 gives "2/15". Both lists must
        // be non-null.
        mToolbar.setTitle(selectedItems.size() + "/" + allItems.size());
    }

    /**
     * Unlike setItems, this refreshes both tab adapters whatever position is showing, and sets
     * loaded to false on each. It rebuilds the drawer without the resetting listener and puts back
     * the normal menu and title. It always returns false.
     */
    public boolean resetView() {
        ImageListFragment imageListFragment = (ImageListFragment) pagerAdapter.fragments.get(0);
        imageListFragment.adapter.refresh();
        imageListFragment.adapter.loaded = false;

        VideoFragment videoFragment = (VideoFragment) pagerAdapter.fragments.get(1);
        videoFragment.adapter.refresh();
        videoFragment.adapter.loaded = false;

        setupDrawer();

        mToolbar.getMenu().clear();
        mToolbar.a(R.menu.menu);
        // context must already be assigned, which holds because onResume follows onCreate.
        mToolbar.setTitle(context.getString(R.string.activity_saved));
        return false;
    }


    /**
     * Created together with the activity object and passed to the interstitial when it is built.
     * Every callback is empty, so ad loading and display results have no effect on this screen.
     */
    InMobiInterstitial.InterstitialAdListener2 adListener = new InMobiInterstitial.InterstitialAdListener2() {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial ad) {

        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {

        }

        @Override
        public void onAdReceived(InMobiInterstitial ad) {

        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial ad) {

        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial ad) {

        }

        @Override
        public void onAdDisplayed(InMobiInterstitial ad) {

        }

        @Override
        public void onAdDismissed(InMobiInterstitial ad) {

        }

        @Override
        public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {

        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial ad) {

        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {

        }
    };
}
