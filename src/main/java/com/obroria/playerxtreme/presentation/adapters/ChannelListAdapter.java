/*
 * Outer list of channels, one row per MediaGroup. Each row is a ChannelViewHolder built from the
 * video grid layout, and applyForceSortByAccess is called on it once at creation, before any
 * binding. Binding passes the group's media list and group name to setContent.
 */
package com.obroria.playerxtreme.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.MediaGroup;
import com.obroria.playerxtreme.presentation.viewholders.ChannelViewHolder;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as given, not copied, so changes to it need a notify call from outside.
     */
    private List<MediaGroup> listMediaChannels;
    private Context context;

    public ChannelListAdapter(List<MediaGroup> listMediaChannels, Context context) {
        this.listMediaChannels = listMediaChannels;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_video_grid_fagment, parent, false);

        ChannelViewHolder channelViewHolder = new ChannelViewHolder(this.context, view);

        // Runs once per holder, so recycled holders keep this setting when they are bound again.
        channelViewHolder.applyForceSortByAccess();
        return channelViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ChannelViewHolder) holder).setContent(listMediaChannels.get(position).getMediaList(), listMediaChannels.get(position).getGroupName());

    }

    @Override
    public int getItemCount() {
        return listMediaChannels.size();
    }
}
