/*
 * Backs a grid of status videos in a RecyclerView. Each row draws a center-cropped Glide
 * thumbnail, a play icon for video files and a check mark for selected items. Taps open a preview
 * while selectionMode is off and toggle selection once a long press has turned it on. Every toggle
 * rebinds all rows and passes the selected and full lists to the host, found by simple class name:
 * MainActivity, SavedActivity, or otherwise WhatsAppBusinessActivity.
 */
package com.renrira.statussaverforwhatsapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renrira.statussaverforwhatsapp.MainActivity;
import com.renrira.statussaverforwhatsapp.PreviewPhoto;
import com.renrira.statussaverforwhatsapp.PreviewVideo;
import com.renrira.statussaverforwhatsapp.R;
import com.renrira.statussaverforwhatsapp.SavedActivity;
import com.renrira.statussaverforwhatsapp.WhatsAppBusinessActivity;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.storage.StatusLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * A tap opens a preview while this is false and toggles selection once a long press sets it;
     * nothing in this class sets it back to false.
     */
    public boolean selectionMode = false;
    private Context context;
    private List<MediaItem> mediaList;
    /**
     * Checked items, compared with MediaItem's equals. Reads during binding and edits in the
     * listeners both go through this one list.
     */
    private List<MediaItem> selectedItems;

    public VideoAdapter(List<MediaItem> mediaList, Context context) {
        this.mediaList = mediaList;
        this.context = context;
        selectedItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

        // The listeners capture this item and holder, so every bind replaces the listeners with
        // ones for the row's current item.
        final MediaItem mediaItem = mediaList.get(position);

        // Loads from the raw path string, and the extra centerCrop() call is chained before the target.
        // Removing it changes the request that is built.
        Glide.with(context).load(mediaItem.getPath()).centerCrop().into(videoViewHolder.thumbnail);

        // Show the play icon only for mp4 files
        if (StatusLoader.isVideoFile(mediaItem.getFileName()))
            videoViewHolder.playIcon.setVisibility(View.VISIBLE);
        else
            videoViewHolder.playIcon.setVisibility(View.GONE);

        // Set on every bind from selectedItems, so recycled holders show only their current item's
        // state.
        if (selectedItems.contains(mediaItem)) {
            videoViewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            videoViewHolder.checkIcon.setVisibility(View.GONE);
        }

        videoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!selectionMode) {

                    // Each MediaItem is routed by the same file-name test that picks the play
                    // icon, so a row with the icon always opens the video preview.
                    if (StatusLoader.isVideoFile(mediaItem.getFileName())) {
                        Intent intent = new Intent(v.getContext(), PreviewVideo.class);
                        intent.putExtra("Image", new Gson().toJson(mediaItem));
                        intent.putExtra("caller", context.getClass().getSimpleName());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), PreviewPhoto.class);
                        intent.putExtra("Image", new Gson().toJson(mediaItem));
                        intent.putExtra("caller", context.getClass().getSimpleName());
                        context.startActivity(intent);
                    }

                } else {

                    // In this branch the icon is not set directly. The rebind from
                    // notifyDataSetChanged shows or hides it from selectedItems.
                    if (context.getClass().getSimpleName().equals("MainActivity")) {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                        } else {
                            selectedItems.add(mediaItem);
                        }

                        notifyDataSetChanged();
                        ((MainActivity) context).onSelectionChanged(selectedItems, mediaList);

                    } else if (context.getClass().getSimpleName().equals("SavedActivity")) {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                            videoViewHolder.checkIcon.setVisibility(View.GONE);

                        } else {
                            selectedItems.add(mediaItem);
                            videoViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        }

                        notifyDataSetChanged();
                        ((SavedActivity) context).onSelectionChanged(selectedItems, mediaList);
                    } else {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                            videoViewHolder.checkIcon.setVisibility(View.GONE);

                        } else {
                            selectedItems.add(mediaItem);
                            videoViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        }

                        notifyDataSetChanged();
                        ((WhatsAppBusinessActivity) context).onSelectionChanged(selectedItems, mediaList);
                    }
                }
            }
        });

        // Toggles the item and switches on selection mode in one gesture. A long press on an
        // already checked item unchecks it and still leaves the mode on.
        videoViewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (context.getClass().getSimpleName().equals("MainActivity")) {
                    if (selectedItems.contains(mediaItem)) {
                        selectedItems.remove(mediaItem);
                    } else {
                        selectedItems.add(mediaItem);
                    }

                    notifyDataSetChanged();
                    selectionMode = true;
                    ((MainActivity) context).onSelectionChanged(selectedItems, mediaList);

                } else if (context.getClass().getSimpleName().equals("SavedActivity")) {
                    if (selectedItems.contains(mediaItem)) {
                        selectedItems.remove(mediaItem);
                        videoViewHolder.checkIcon.setVisibility(View.GONE);
                    } else {
                        selectedItems.add(mediaItem);
                        videoViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    }

                    notifyDataSetChanged();
                    selectionMode = true;
                    ((SavedActivity) context).onSelectionChanged(selectedItems, mediaList);
                } else {
                    if (selectedItems.contains(mediaItem)) {
                        selectedItems.remove(mediaItem);
                        videoViewHolder.checkIcon.setVisibility(View.GONE);
                    } else {
                        selectedItems.add(mediaItem);
                        videoViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    }

                    notifyDataSetChanged();
                    selectionMode = true;
                    ((WhatsAppBusinessActivity) context).onSelectionChanged(selectedItems, mediaList);
                }
                // Consuming the long press stops the click listener from also running and undoing
                // the toggle.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Replaces the data but keeps selectedItems, so new entries equal to checked ones stay marked
     * after the rebind.
     */
    public void setMediaList(List<MediaItem> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }


    /**
     * Clears every check mark through a full rebind; selectionMode is left unchanged.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the thumbnail, play and check views from item_video once per inflated row.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, checkIcon;
        ImageView playIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_image_img);
            playIcon = (ImageView) itemView.findViewById(R.id.ic_play);
            checkIcon = (ImageView) itemView.findViewById(R.id.ic_check);
        }
    }

}
