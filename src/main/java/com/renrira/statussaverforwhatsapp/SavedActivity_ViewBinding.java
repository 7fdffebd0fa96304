/*
 * Fills SavedActivity's toolbar, view pager and tab layout fields from the given source view. Each
 * view is looked up by its resource id, with the field's name passed along as text, and the
 * constructor does all of this work when invoked.
 */
package com.renrira.statussaverforwhatsapp;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

public class SavedActivity_ViewBinding implements Unbinder {
    private SavedActivity target;

    public SavedActivity_ViewBinding(SavedActivity target, View source) {
        this.target = target;

        target.mToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mTabLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        SavedActivity target = this.target;
        this.target = null;
        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabLayout = null;
    }
}
