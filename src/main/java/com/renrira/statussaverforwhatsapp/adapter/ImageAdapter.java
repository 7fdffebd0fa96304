/*
 * Backs a grid of status images in a RecyclerView. Each file is loaded with Glide, and a check
 * mark is drawn on entries held in the adapter's selection list. A plain tap opens the item in a
 * video or photo preview screen, while a long press starts selection mode, after which taps toggle
 * membership instead. Every toggle rebuilds all rows through notifyDataSetChanged and then reports
 * both the selected list and the full media list to the host. The host is picked by comparing the
 * context's simple class name, and selectedItems and selectionMode are the state shared between
 * binding and the click handlers.
 */
package com.renrira.statussaverforwhatsapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renrira.statussaverforwhatsapp.MainActivity;
import com.renrira.statussaverforwhatsapp.PhotoEditorActivity;
import com.renrira.statussaverforwhatsapp.PreviewPhoto;
import com.renrira.statussaverforwhatsapp.PreviewVideo;
import com.renrira.statussaverforwhatsapp.R;
import com.renrira.statussaverforwhatsapp.SavedActivity;
import com.renrira.statussaverforwhatsapp.SquareFrameLayout;
import com.renrira.statussaverforwhatsapp.WhatsAppBusinessActivity;
import com.renrira.statussaverforwhatsapp.data.model.MediaItem;
import com.renrira.statussaverforwhatsapp.storage.StatusLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * Decides what a tap does: false opens a preview, true toggles selection. Only a long press
     * sets it here, and clearSelection leaves it as is, so being public it is the only way to
     * return taps to previews.
     */
    public boolean selectionMode = false;
    /**
     * Serves as the Glide owner, the launcher of preview intents and the receiver of
     * onSelectionChanged, so it must be one of the activities the click handlers cast to.
     */
    private Context context;
    private List<MediaItem> mediaList;
    /**
     * Items currently checked, in the order they were picked. Membership tests use MediaItem's
     * equals, and the list is kept when setMediaList swaps the data.
     */
    private List<MediaItem> selectedItems;

    public ImageAdapter(List<MediaItem> mediaList, Context context) {
        this.mediaList = mediaList;
        this.mediaList.add(null);
        this.context = context;
        selectedItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

        // The listeners below capture this item and this holder as final locals, so each rebind
        // installs fresh listeners that point at the row's current item.
        final MediaItem mediaItem = mediaList.get(position);
        // Load image from file path:
        Uri uri = Uri.fromFile(new File(mediaItem.getPath()));

        // Glide.with(context) ties the request to the activity's lifecycle. Loading into a
        // recycled holder's ImageView replaces the request that view had before.
        Glide.with(context).load(uri).into(imageViewHolder.image);

        // The icon is set from selectedItems on every bind, so a recycled holder never keeps a
        // mark left from another item.
        if (selectedItems.contains(mediaItem)) {
            imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            imageViewHolder.checkIcon.setVisibility(View.GONE);
        }

        imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!selectionMode) {

                    // Videos are told apart as the listings tell them apart, by the text after the
                    // last dot, so "a.b.mp4" opens as a video.
                    if (StatusLoader.isVideoFile(mediaItem.getFileName())) {
                        Intent intent = new Intent(v.getContext(), PreviewVideo.class);
                        // The preview gets the item serialized by Gson under the key Image and the
                        // hosting activity's simple class name under caller. Both branches send
                        // the same two extras and differ only in the target screen.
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

                    // Each branch flips the item in or out of selectedItems and sets the icon at
                    // once. notifyDataSetChanged then rebinds every row, which reapplies all icons
                    // from selectedItems anyway.
                    if (context.getClass().getSimpleName().equals("MainActivity")) {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.GONE);
                        } else {
                            selectedItems.add(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        }

                        // Rebinds before notifying the host, so the grid already matches
                        // selectedItems when onSelectionChanged runs. The host receives the
                        // adapter's own list objects, so later toggles change what it holds.
                        notifyDataSetChanged();
                        ((MainActivity) context).onSelectionChanged(selectedItems, mediaList);

                    } else if (context.getClass().getSimpleName().equals("SavedActivity")) {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.GONE);
                        } else {
                            selectedItems.add(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        }

                        notifyDataSetChanged();
                        ((SavedActivity) context).onSelectionChanged(selectedItems, mediaList);
                    } else if (context.getClass().getSimpleName().equals("WhatsAppBusinessActivity")) {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.GONE);
                        } else {
                            selectedItems.add(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        }

                        notifyDataSetChanged();
                        ((WhatsAppBusinessActivity) context).onSelectionChanged(selectedItems, mediaList);
                    } else {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.GONE);
                        } else {
                            selectedItems.add(mediaItem);
                            imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                        }

                        notifyDataSetChanged();
                        ((PhotoEditorActivity) context).onSelectionChanged(selectedItems, mediaList);
                    }
                }
            }
        });

        // A long press toggles the item in any mode and then sets selectionMode. Example: long
        // press on A checks A, a tap on B then checks B, and a second long press on A unchecks it
        // while selection mode stays on.
        imageViewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (context.getClass().getSimpleName().equals("MainActivity")) {
                    if (selectedItems.contains(mediaItem)) {
                        selectedItems.remove(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.GONE);
                    } else {
                        selectedItems.add(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    }

                    notifyDataSetChanged();
                    selectionMode = true;
                    ((MainActivity) context).onSelectionChanged(selectedItems, mediaList);
                } else if (context.getClass().getSimpleName().equals("SavedActivity")) {
                    if (selectedItems.contains(mediaItem)) {
                        selectedItems.remove(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.GONE);
                    } else {
                        selectedItems.add(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    }

                    notifyDataSetChanged();
                    selectionMode = true;
                    ((SavedActivity) context).onSelectionChanged(selectedItems, mediaList);
                } else if (context.getClass().getSimpleName().equals("WhatsAppBusinessActivity")) {
                    if (selectedItems.contains(mediaItem)) {
                        selectedItems.remove(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.GONE);
                    } else {
                        selectedItems.add(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    }

                    notifyDataSetChanged();
                    selectionMode = true;
                    ((WhatsAppBusinessActivity) context).onSelectionChanged(selectedItems, mediaList);
                } else {
                    if (selectedItems.contains(mediaItem)) {
                        selectedItems.remove(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.GONE);
                    } else {
                        selectedItems.add(mediaItem);
                        imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    }

                    notifyDataSetChanged();
                    selectionMode = true;
                    ((PhotoEditorActivity) context).onSelectionChanged(selectedItems, mediaList);
                }
                // Returning true consumes the gesture, so the click listener does not also fire
                // and toggle the item straight back.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Sized from whatever list reference is current, which setMediaList can replace.
        return mediaList.size();
    }

    /**
     * Swaps the list reference without touching selectedItems, so new items equal to selected ones
     * still show a check mark after the refresh.
     */
    public void setMediaList(List<MediaItem> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    /**
     * Empties the selection and rebinds all rows so every check icon hides; selectionMode keeps
     * its value.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();

    }

    /**
     * Looks up the row's views once, when the item_image layout is inflated, so binding only
     * changes their state and listeners.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, checkIcon;
        public SquareFrameLayout container;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image_img);
            checkIcon = (ImageView) itemView.findViewById(R.id.ic_check);
            container = (SquareFrameLayout) itemView.findViewById(R.id.item_image);
        }
    }

}
