/*
 * Binds MainActivity's toolbar, pager and tab views from a view tree, and clears them again on
 * unbind. Each id is looked up as a required view of the given type, so a layout without one of
 * these ids fails while binding instead of leaving a null field.
 */
package com.renrira.statussaverforwhatsapp;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field nulled before the views are cleared.
        MainActivity target = this.target;
        this.target = null;
        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabLayout = null;
    }
}
