/*
 * Shows WhatsApp statuses in an image tab and a video tab, built as SavedActivity is: toolbar,
 * tabs, navigation drawer and the same selection flow. WhatsAppBusinessActivity and
 * PhotoEditorActivity are this screen with their own drawer entry, title and tabs.
 */
package com.renrira.statussaverforwhatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.renrira.statussaverforwhatsapp.adapter.ImageAdapter;
import com.renrira.statussaverforwhatsapp.adapter.TabPagerAdapter;
import com.renrira.statussaverforwhatsapp.adapter.VideoAdapter;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.dialog.HowToUseDialog;
import com.renrira.statussaverforwhatsapp.fragment.ImageListFragment;
import com.renrira.statussaverforwhatsapp.fragment.VideoFragment;
import com.renrira.statussaverforwhatsapp.storage.StatusLoader;
import com.renrira.statussaverforwhatsapp.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Replaced on every setupDrawer call; the click listener closes the drawer and resets its
     * highlight through this field, so it always acts on the newest drawer.
     */
    Drawer drawer;
    AccountHeader accountHeader;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    TabPagerAdapter pagerAdapter;

    /**
     * Starts empty and is replaced by the list a tab adapter passes to onSelectionChanged; save
     * and share act on whatever it holds at the time of the tap.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();
    StatusLoader exporter;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    /**
     * This screen's drawer entry; its click does nothing here.
     */
    long drawerEntry() {
        // Besides this screen's own click being ignored, the value is the entry highlighted after
        // building the drawer and after share, rate or feedback, which open nothing here.
        return 1L;
    }

    /**
     * Read both at creation and by resetView, so leaving selection mode restores this title and
     * not the "selected/total" count.
     */
    int titleRes() {
        return R.string.whatsapp_statues;
    }

    /**
     * Tab order sets the pager indexes that onSelectionChanged compares with the current item; it
     * needs pagerAdapter to exist, so onCreate creates it first.
     */
    void addTabs() {
        pagerAdapter.addFragment(ImageListFragment.newInstance(), getString(R.string.fragment_image));
        pagerAdapter.addFragment(VideoFragment.newInstance(), getString(R.string.fragment_video));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppHelper.checkStoragePermission(this);

        // Binding must come before setSupportActionBar, since mToolbar stays null until
        // ButterKnife fills it.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        setTitle(titleRes());

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        addTabs();

        mViewPager.setAdapter(pagerAdapter);
        // A limit of 3 is more than the two tabs added here, so the pager keeps every tab's page
        // created, and clearTab can reach each fragment's adapter.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        // The first drawer has no open listener, because nothing is selected yet.
        setupDrawer(false);

        exporter = new StatusLoader(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exception thrown by any step of resetView is dropped, which also skips the steps
        // after it, leaving drawer, menu and title as they were.
        try {
            // The tabs' adapters exist only once the pager has created the fragments.
            resetView();
        } catch (Exception e) {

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
                // HowToUseDialog is a platform DialogFragment, so it needs the platform fragment
                // manager, not the support one.
                new HowToUseDialog().show(getFragmentManager(), null);
                break;
            case R.id.action_save:
                exporter.saveMediaList(selectedItems);
                break;
            case R.id.action_share:
                exporter.shareMediaList(selectedItems);
                break;
        }
        // The superclass result is returned even for handled items, so these taps are not reported
        // as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the drawer; with resetOnOpen, opening it leaves selection mode.
     */
    public void setupDrawer(boolean resetOnOpen) {

        // Header and drawer are built anew on every call, from onCreate, each selection change and
        // each reset, replacing the previous ones.
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.colorPrimary)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(new IProfile[]{
                        new ProfileDrawerItem()
                                .withName(R.string.app_name)
                                .withIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                })
                .build();

        // Identifiers 1 to 7 match the branches of the click listener below; the divider has none.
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
                        long entry = iDrawerItem.getIdentifier();
                        drawer.closeDrawer();
                        // The own-screen test runs first: in WhatsAppBusinessActivity entry 2
                        // equals drawerEntry() and nothing starts, while entry 1 still opens
                        // MainActivity.
                        if (entry == drawerEntry()) {

                        } else if (entry == 1) {
                            startActivity(new Intent(MainActivity.this, MainActivity.class));
                        } else if (entry == 2) {
                            startActivity(new Intent(MainActivity.this, WhatsAppBusinessActivity.class));
                        } else if (entry == 3) {
                            startActivity(new Intent(MainActivity.this, SavedActivity.class));
                        } else if (entry == 4) {
                            startActivity(new Intent(MainActivity.this, PhotoEditorActivity.class));
                        } else if (entry == 5) {
                            // Share, rate and feedback keep this screen open, so the highlight
                            // moves back from the tapped entry to this screen's entry.
                            drawer.setSelection(drawerEntry());
                            AppHelper.shareApp(MainActivity.this);
                        } else if (entry == 6) {
                            drawer.setSelection(drawerEntry());
                            AppHelper.rateApp(MainActivity.this);
                        } else if (entry == 7) {
                            drawer.setSelection(drawerEntry());
                            AppHelper.sendFeedback(MainActivity.this);
                        }
                        return false;
                    }
                })
                .withOnDrawerListener(!resetOnOpen ? null : new Drawer.OnDrawerListener() {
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

        drawer.setSelection(drawerEntry());
    }

    /**
     * Clears the selection of a tab's adapter, and with leaveSelectionMode lets taps preview again.
     */
    private void clearTab(Fragment tab, boolean leaveSelectionMode) {
        // Any tab that is not an ImageListFragment is cast to VideoFragment, which holds because
        // addTabs adds only these two kinds.
        if (tab instanceof ImageListFragment) {
            ImageAdapter adapter = ((ImageListFragment) tab).adapter;
            adapter.clearSelection();
            if (leaveSelectionMode) {
                // Selection mode is switched off only on a full reset; onSelectionChanged passes
                // false so the other tabs stay in their current mode.
                adapter.selectionMode = false;
            }
        } else {
            VideoAdapter adapter = ((VideoFragment) tab).adapter;
            adapter.clearSelection();
            if (leaveSelectionMode) {
                adapter.selectionMode = false;
            }
        }
    }

    /**
     * Called by the tabs' adapters: the other tabs' selections are cleared, the toolbar shows the
     * save and share actions and the count selected/total.
     */
    public void onSelectionChanged(List<MediaItem> items, List<MediaItem> allItems) {
        // Only tabs other than the visible one are cleared: with two tabs and current item 1, only
        // tab 0 loses its selection.
        for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
            if (i != mViewPager.getCurrentItem()) {
                clearTab(pagerAdapter.fragments.get(i), false);
            }
        }

        // The adapter's list itself is kept, not a copy.
        this.selectedItems = items;

        // Rebuilt with resetOnOpen, so opening the drawer now calls resetView and leaves selection
        // mode.
        setupDrawer(true);

        // The menu is cleared first because inflateMenu adds items to those already there.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_click);
        // For example, 2 selected out of 15 items shows "2/15".
        mToolbar.setTitle(selectedItems.size() + "/" + allItems.size());
    }

    /**
     * Always returns false; it clears and unselects every tab, then restores the listener-free
     * drawer, the normal menu and this screen's title.
     */
    public boolean resetView() {
        for (Fragment tab : pagerAdapter.fragments) {
            clearTab(tab, true);
        }

        // Building without resetOnOpen drops the open listener, so opening the drawer no longer
        // calls resetView again.
        setupDrawer(false);

        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu);
        mToolbar.setTitle(getString(titleRes()));
        return false;
    }
}
