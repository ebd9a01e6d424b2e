/*
 * Keeps a copy of PlaybackService's media list and current position in mDataSet and mCurrentIndex,
 * and binds each entry to a playlist_item row. Every change goes to the service first, and the
 * copy is then brought back in line with it. A play or a remove reloads everything through update.
 * A drag repeats the move on the copy, so only notifyItemMoved is needed. Each ViewHolder passes
 * itself to its binding, and its onClick and onMoreClick act on the row's current adapter
 * position.
 */
package com.obroria.playerxtreme.presentation.audio;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.databinding.PlaylistItemBinding;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;
import com.obroria.playerxtreme.presentation.vlc.SwipeDragHelperAdapter;

import java.util.ArrayList;
import java.util.List;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * The audio playlist: one playlist_item row per media of PlaybackService's list. A tap plays the
 * row, a drag moves it and a swipe (or "Remove" in its menu) takes it out of the list.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> implements SwipeDragHelperAdapter {

    private final PlaybackService mService;
    private final List<MediaWrapper> mDataSet = new ArrayList<>();
    /**
     * -1 matches no row, so nothing is highlighted until update reads the service's position.
     */
    private int mCurrentIndex = -1;

    public PlaylistAdapter(PlaybackService service) {
        mService = service;
        update();
    }

    /**
     * Reloads the rows and the current item from the service.
     */
    public void update() {
        mDataSet.clear();
        mDataSet.addAll(mService.getMedias());
        mCurrentIndex = mService.getCurrentMediaPosition();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(PlaylistItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaWrapper media = mDataSet.get(position);
        holder.binding.setMedia(media);
        // The subtitle line is the title's extension, followed by the size only for the app's own
        // MediaWrapper subclass, so library media show the extension alone.
        String details = CodeUtils.getExtension(media.getTitle());
        if (media instanceof com.obroria.playerxtreme.model.bl.MediaWrapper)
            details += " " + ((com.obroria.playerxtreme.model.bl.MediaWrapper) media).getSize();
        holder.binding.setSubTitle(details);
        // Only the row at mCurrentIndex gets the accent colour; every other row is white.
        holder.binding.setTitleColor(ContextCompat.getColor(holder.itemView.getContext(),
                position == mCurrentIndex ? R.color.colorAccent : R.color.white));
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Removing first and then inserting shifts the rows in between: with A, B, C, moving 0 to
        // 2 gives B, C, A, the same move the service is asked to make.
        mDataSet.add(toPosition, mDataSet.remove(fromPosition));
        mService.moveItem(fromPosition, toPosition);
        // The playing item may have moved, so its index is read back from the service rather than
        // kept.
        mCurrentIndex = mService.getCurrentMediaPosition();
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The popup passes getAdapterPosition, which is NO_POSITION (-1) for a row being removed,
        // so out-of-range values are ignored.
        if (position < 0 || position >= mDataSet.size())
            return;
        mService.remove(position);
        // A full reload rather than notifyItemRemoved, because the current index shifts when a row
        // above it goes.
        update();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final PlaylistItemBinding binding;

        public ViewHolder(PlaylistItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.setHolder(this);
        }

        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            mService.playIndex(position);
            update();
        }

        public void onMoreClick(View v) {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            popupMenu.getMenu().add(R.string.player_playlist_remove);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onItemDismiss(getAdapterPosition());
                    return true;
                }
            });
            popupMenu.show();
        }
    }
}
