/*
 * Grid adapter that shows folders and media files as fixed-width tiles in network-browser layouts.
 * onCreateViewHolder inflates a folder or media layout by view type and sizes the tile.
 * onBindViewHolder chooses the holder by its class and fills in title, thumbnail and click
 * handlers. A media file with no media info gets a cleared thumbnail and is parsed with this
 * adapter as its listener. BaseAdapter.onItemParsed then redraws that row, which binds again and
 * loads the thumbnail. Taps go to onRecyclerItemClick; long presses store the position as the view
 * tag and go to onRecyclerItemLongClick.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaGroup;
import com.obroria.playerxtreme.model.util.LayoutUtils;

public class BlueIconGridAdapter extends ItemListAdapter {


    public BlueIconGridAdapter(Context context, int layoutId, Folder folder) {
        super(context, layoutId, folder);

    }


    /**
     * Sizes the tile to 20% of screen width on tablets and 25% on phones, with
     * WRAP_CONTENT height. The Math.floor results are not used, so only the width is set.
     */
    @Override
    protected void resizeItem(View view, boolean isFolder) {

        float itemWidth;

        // For example, on a phone 1080 px wide the tile is 25% of that, which is 270 px.
        if (LayoutUtils.isTablet(context)) {
            itemWidth = LayoutUtils.getDeviceWidthInPercent(context, 20);
            Math.floor(1.15F * itemWidth);
        } else {
            itemWidth = LayoutUtils.getDeviceWidthInPercent(context, 25);
            Math.floor(1.17F * itemWidth);
        }


        view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(itemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View type 0 gets the folder layout and holder; any other type gets the media layout.
        // Both calls pass true for isFolder.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.layout_folder_network_browser_grid, parent, false);
            viewHolder = new FolderItemViewHolder(view);
            resizeItem(view, true);
        } else {
            View view = layoutInflater.inflate(R.layout.layout_media_network_browser, parent, false);
            viewHolder = new MediaItemViewHolder(view);
            resizeItem(view, true);
        }

        return viewHolder;
    }

    /**
     * Only delegates to the parent.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // Dispatches by holder class, so the entry at i must be a Folder for folder holders and a
        // MediaFile otherwise.
        if (viewHolder instanceof FolderItemViewHolder) {
            ((FolderItemViewHolder) viewHolder).setContent((Folder) itemList.get(i), i);
        } else
            ((MediaItemViewHolder) viewHolder).setContent((MediaFile) itemList.get(i), i);

    }


    public class MediaItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMediaTitle = null;
        private View root = null;
        private ImageView mediaThumbnail = null;

        public MediaItemViewHolder(View root) {
            super(root);

            this.root = root;
            tvMediaTitle = root.findViewById(R.id.tv_media_title);
            mediaThumbnail = root.findViewById(R.id.iv_media_thumbnail);

        }

        /**
         * The listeners capture the position from bind time. Clicks report that value until the
         * row is bound again.
         */
        public void setContent(final MediaFile mediaFile, final int position) {

            tvMediaTitle.setText(mediaFile.getTitle());
            // loadThumbnail reads the item again from itemList at position rather than using
            // mediaFile.
            if (mediaFile.getMediaInfo() != null)
                loadThumbnail((MediaFile) itemList.get(position), mediaThumbnail);
            else {
                // Clears the thumbnail a recycled cell still shows until this item is parsed.
                mediaThumbnail.setImageDrawable(null);
                mediaFile.parseItem(true, BlueIconGridAdapter.this);
            }

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerItemClick(position);
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(position);
                    onRecyclerItemLongClick(v);
                    return true;
                }
            });
        }
    }

    protected class FolderItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMediaTitle = null;
        private View root = null;

        public FolderItemViewHolder(View root) {
            super(root);

            this.root = root;
            tvMediaTitle = root.findViewById(R.id.tv_media_title);

        }

        public void setContent(Folder folder, final int position) {

            tvMediaTitle.setText(folder.getTitle());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerItemClick(position);
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(position);
                    onRecyclerItemLongClick(v);
                    return true;
                }
            });
        }


        /**
         * Same handlers as the Folder overload, but shows the group name.
         */
        public void setContent(MediaGroup mediaGroup, final int position) {

            tvMediaTitle.setText(mediaGroup.getGroupName());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerItemClick(position);
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(position);
                    onRecyclerItemLongClick(v);
                    return true;
                }
            });
        }
    }

    /**
     * Audio files get a fixed icon. Video files go through setThumbnail with no spinner. Nothing
     * is drawn when media info is null.
     */
    public void loadThumbnail(MediaFile item, ImageView imageView) {
        if (item.getMediaInfo() != null) {
            if (item.isAudio()) {
                imageView.setImageResource(R.drawable.audio_icon_network);
            } else {
                setThumbnail(null, item, imageView, R.drawable.video_icon_network_browse);
            }
        }
    }
}
