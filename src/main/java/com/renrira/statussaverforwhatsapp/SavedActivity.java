/*
 * Shows saved statuses in two tabs, an image list first and videos second, inside a ViewPager with
 * a toolbar and a navigation drawer, and sets up interstitial ads when they are enabled. A
 * selection arrives through onSelectionChanged, which stores the chosen items for the save and share menu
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apptracker.android.track.AppTracker;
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
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SavedActivity extends AppCompatActivity {


    /**
     * Each call to setupDrawer or setupDrawerWithListener replaces the drawer held here, and the
     * click listeners read this field when they run, so they always act on the newest drawer.
     */
    Drawer drawer;
    AccountHeader accountHeader;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    TabPagerAdapter pagerAdapter;

    /**
     * Holds the items last passed to onSelectionChanged, and the save and share actions use whatever list is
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

        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // The image list is added at position 0 and the video tab at position 1. resetView and
        // onSelectionChanged cast fragments.get(0) and get(1) to these types, so swapping the order would
        // throw ClassCastException there.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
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
                    AppTracker.startSession(this.getApplicationContext(), "YOUR_LEADBOLT_APP_KEY", true);
                    AppTracker.loadModuleToCache(this.getApplicationContext(), "inapp");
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

                        // Shows the ad that the last load (in onCreate or on the previous return)
                        // fetched, then loads the next one for the following return.
                        interstitialAd.show();
                        interstitialAd.load();
                        break;
                    case "LEADBOLT":
                        // Uses the same "inapp" name that was passed in onCreate.
                        AppTracker.loadModule(this.getApplicationContext(), "inapp");
                        break;
                    default:
                        interstitialAd.show();
                        interstitialAd.load();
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
                // Save and share act on selectedItems as last set by onSelectionChanged. Before any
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

        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.colorPrimary)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(new IProfile[]{
                        new ProfileDrawerItem()
                                .withName(R.string.app_name)
                                .withIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                })
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile iProfile, boolean b) {
                        return false;
                    }
                })
                .build();


        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(1L).withName(R.string.whatsapp_statues).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new PrimaryDrawerItem().withIdentifier(2L).withName(R.string.whatsapp_business_statues).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new PrimaryDrawerItem().withIdentifier(3L).withName(R.string.activity_saved).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new PrimaryDrawerItem().withIdentifier(4L).withName(R.string.activity_photo_editor).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withIdentifier(5L).withName(R.string.share).withIcon(R.drawable.ic_share_black_24),
                        new PrimaryDrawerItem().withIdentifier(6L).withName(R.string.rate).withIcon(R.drawable.ic_star_rate_black_24),
                        new PrimaryDrawerItem().withIdentifier(7L).withName(R.string.feedback).withIcon(R.drawable.ic_feedback_black_24)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {

                        // Every click first calls drawer.closeDrawer(). The branches then use the item's getIdentifier()
                        // value: 1 opens MainActivity, 2 opens WhatsAppBusinessActivity, 4 opens
                        // PhotoEditorActivity, and 5 to 7 share, rate or send feedback through
                        // AppHelper. Value 3, the entry labelled activity_saved, does nothing
                        // because it is this screen.
                        drawer.closeDrawer();
                        // do something with the clicked item :D
                        if (iDrawerItem.getIdentifier() == 1) {

                            Intent intent = new Intent(SavedActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.getIdentifier() == 2) {

                            Intent intent = new Intent(SavedActivity.this, WhatsAppBusinessActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.getIdentifier() == 3) {

                        } else if (iDrawerItem.getIdentifier() == 4) {

                            Intent intent = new Intent(SavedActivity.this, PhotoEditorActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.getIdentifier() == 5) {

                            // Items 5 to 7 call drawer.setSelection(3L) before handing off to AppHelper. This
                            // is the same call made after the drawer is built, using the value
                            // given to this screen's own entry.
                            drawer.setSelection(3L);
                            AppHelper.shareApp(SavedActivity.this);
                        } else if (iDrawerItem.getIdentifier() == 6) {

                            drawer.setSelection(3L);

                            AppHelper.rateApp(SavedActivity.this);
                        } else if (iDrawerItem.getIdentifier() == 7) {

                            drawer.setSelection(3L);

                            AppHelper.sendFeedback(SavedActivity.this);
                        }
                        // Returns false for every item.
                        return false;
                    }
                })
                .build();

        // Called once building finishes, with 3L, the value given to the activity_saved entry.
        drawer.setSelection(3L);
    }

    /**
     * Builds the same header, entries and click handling as setupDrawer, plus a listener whose
     * onDrawerOpened callback calls resetView. onSelectionChanged uses this while a selection is active. resetView
     * then calls setupDrawer, and the drawer built there has no such listener.
     */
    public void setupDrawerWithListener() {

        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.colorPrimary)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(new IProfile[]{
                        new ProfileDrawerItem()
                                .withName(R.string.app_name)
                                .withIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                })
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile iProfile, boolean b) {
                        return false;
                    }
                })
                .build();


        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withAccountHeader(accountHeader)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(1L).withName(R.string.whatsapp_statues).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new PrimaryDrawerItem().withIdentifier(2L).withName(R.string.whatsapp_business_statues).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new PrimaryDrawerItem().withIdentifier(3L).withName(R.string.activity_saved).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new PrimaryDrawerItem().withIdentifier(4L).withName(R.string.activity_photo_editor).withIcon(R.drawable.ic_whatshot_black_24dp),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withIdentifier(5L).withName(R.string.share).withIcon(R.drawable.ic_share_black_24),
                        new PrimaryDrawerItem().withIdentifier(6L).withName(R.string.rate).withIcon(R.drawable.ic_star_rate_black_24),
                        new PrimaryDrawerItem().withIdentifier(7L).withName(R.string.feedback).withIcon(R.drawable.ic_feedback_black_24)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {

                        drawer.closeDrawer();
                        // do something with the clicked item :D
                        if (iDrawerItem.getIdentifier() == 1) {

                            Intent intent = new Intent(SavedActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.getIdentifier() == 2) {

                            Intent intent = new Intent(SavedActivity.this, WhatsAppBusinessActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.getIdentifier() == 3) {

                        } else if (iDrawerItem.getIdentifier() == 4) {

                            Intent intent = new Intent(SavedActivity.this, PhotoEditorActivity.class);
                            startActivity(intent);
                        } else if (iDrawerItem.getIdentifier() == 5) {

                            drawer.setSelection(3L);
                            AppHelper.shareApp(SavedActivity.this);
                        } else if (iDrawerItem.getIdentifier() == 6) {

                            drawer.setSelection(3L);

                            AppHelper.rateApp(SavedActivity.this);
                        } else if (iDrawerItem.getIdentifier() == 7) {

                            drawer.setSelection(3L);

                            AppHelper.sendFeedback(SavedActivity.this);
                        }
                        return false;
                    }
                })
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerSlide(View view, float v) {
                    }

                    @Override
                    public void onDrawerOpened(View view) {
                        // leave selection mode when the drawer opens
                        resetView();

                    }

                    @Override
                    public void onDrawerClosed(View view) {

                    }
                })
                .build();

        drawer.setSelection(3L);
    }


    /**
     * Only the adapter of the tab not on screen is refreshed. With the image tab (position 0)
     * showing, just the video adapter refreshes; with the video tab showing, just the image
     * adapter does. The visible tab's adapter is left as it is.
     */
    public void onSelectionChanged(List<MediaItem> items, List<MediaItem> allItems) {

        if (mViewPager.getCurrentItem() != 0) {
            ImageListFragment imageListFragment = (ImageListFragment) pagerAdapter.fragments.get(0);
            imageListFragment.adapter.clearSelection();
        }

        if (mViewPager.getCurrentItem() != 1) {
            VideoFragment videoFragment = (VideoFragment) pagerAdapter.fragments.get(1);
            videoFragment.adapter.clearSelection();
        }

        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show up in save and share.
        this.selectedItems = items;

        setupDrawerWithListener();

        // Clearing first means no earlier menu items stay alongside those from
        // inflateMenu(R.menu.menu_click). The save item is then hidden while a selection is active.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_click);
        mToolbar.getMenu().findItem(R.id.action_save).setVisible(false);

        // The title reads selected over total, so 2 chosen out of 15 gives "2/15". Both lists must
        // be non-null.
        mToolbar.setTitle(selectedItems.size() + "/" + allItems.size());
    }

    /**
     * Unlike onSelectionChanged, this refreshes both tab adapters whatever position is showing, and sets
     * selectionMode to false on each. It rebuilds the drawer without the resetting listener and puts back
     * the normal menu and title. It always returns false.
     */
    public boolean resetView() {
        ImageListFragment imageListFragment = (ImageListFragment) pagerAdapter.fragments.get(0);
        imageListFragment.adapter.clearSelection();
        imageListFragment.adapter.selectionMode = false;

        VideoFragment videoFragment = (VideoFragment) pagerAdapter.fragments.get(1);
        videoFragment.adapter.clearSelection();
        videoFragment.adapter.selectionMode = false;

        setupDrawer();

        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu);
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
