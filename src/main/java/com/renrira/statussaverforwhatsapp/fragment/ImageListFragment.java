package com.renrira.statussaverforwhatsapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrira.statussaverforwhatsapp.adapter.ImageAdapter;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.storage.StatusLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image tab: a grid of the host screen's images, chosen by the host activity's simple name as the
 * adapters tell hosts apart.
 */
public class ImageListFragment extends Fragment {

    public ImageAdapter adapter;

    public static ImageListFragment newInstance() {
        return new ImageListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatusLoader loader = new StatusLoader(getActivity());
        String host = getActivity().getClass().getSimpleName();
        List<MediaItem> images;
        if (host.equals("MainActivity")) {
            images = loader.getWhatsAppImages();
        } else if (host.equals("WhatsAppBusinessActivity")) {
            images = loader.getWhatsAppBusinessImages();
        } else if (host.equals("SavedActivity")) {
            images = loader.getSavedImages();
        } else {
            images = loader.getPhotoEditorImages();
        }

        // The constructor appends a null entry that binding cannot draw; setMediaList takes the
        // list without it.
        adapter = new ImageAdapter(new ArrayList<MediaItem>(), getActivity());
        adapter.setMediaList(images);

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
