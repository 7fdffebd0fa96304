/*
 * Builds the video tab: onCreateView loads the video list for the host screen, wraps it in a
 * VideoAdapter kept in the public field, and returns a three-column grid as the tab's view. The
 * host screen reads that field to clear selections, so it stays null until the view is first
 * created.
 */
package com.renrira.statussaverforwhatsapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrira.statussaverforwhatsapp.adapter.VideoAdapter;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.storage.StatusLoader;

import java.util.List;

/**
 * Video tab: a grid of the host screen's videos, chosen by the host activity's simple name.
 */
public class VideoFragment extends Fragment {

    public VideoAdapter adapter;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StatusLoader loader = new StatusLoader(getActivity());
        // The runtime class's simple name is used, so subclasses of MainActivity are told apart,
        // such as WhatsAppBusinessActivity.
        String host = getActivity().getClass().getSimpleName();
        List<MediaItem> videos;
        if (host.equals("MainActivity")) {
            videos = loader.getWhatsAppVideos();
        } else if (host.equals("WhatsAppBusinessActivity")) {
            videos = loader.getWhatsAppBusinessVideos();
        } else {
            // Every other host name ends here, SavedActivity included.
            videos = loader.getSavedVideos();
        }
        // The list goes straight to the constructor, unlike the image tab, which passes it through
        // setMediaList.
        adapter = new VideoAdapter(videos, getActivity());

        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
