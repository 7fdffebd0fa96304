/*
 * Supplies a ViewPager with fragments and tab titles kept in two parallel lists. addFragment fills
 * both lists together, so index i gives both a page and its title.
 */
package com.renrira.statussaverforwhatsapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Public and mutable: adding to it directly, bypassing addFragment, leaves titles shorter, and
     * getPageTitle then throws IndexOutOfBoundsException for the extra pages.
     */
    public final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone and relies on titles having the same length.
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


}
