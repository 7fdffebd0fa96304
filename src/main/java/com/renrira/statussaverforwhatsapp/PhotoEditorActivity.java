package com.renrira.statussaverforwhatsapp;

import com.renrira.statussaverforwhatsapp.fragment.ImageListFragment;

/**
 * Photo editor images: the WhatsApp screen with drawer entry 4 and an image tab only.
 */
public class PhotoEditorActivity extends MainActivity {

    @Override
    long drawerEntry() {
        return 4L;
    }

    @Override
    int titleRes() {
        return R.string.activity_photo_editor;
    }

    @Override
    void addTabs() {
        pagerAdapter.addFragment(ImageListFragment.newInstance(), getString(R.string.fragment_image));
    }
}
