/*
 * Turns the channel row into a full grid. The constructor stretches the list to fill its
 * RelativeLayout parent and hides the title and "view all" link. setContent lets the parent build
 * the adapter, then swaps the horizontal manager for a grid.
 */
package com.obroria.playerxtreme.presentation.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.LayoutUtils;

import java.util.List;

public class MediaListViewHolder extends ChannelViewHolder {


    /**
     * Kept here because the parent's context field is private.
     */
    private Context context = null;
    private GridLayoutManager mLayoutManager = null;

    public MediaListViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;
        lvMediaList.setHasFixedSize(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lvMediaList.setLayoutParams(params);
        tvViewAll.setVisibility(View.INVISIBLE);
        tvTitle.setVisibility(View.INVISIBLE);
    }
    @Override
    public void setContent(List<MediaFile> lstMedia, String title) {
        super.setContent(lstMedia, title);
        // Three columns in portrait, five in landscape: 15 items make 5 rows in portrait and 3 in
        // landscape.
        int gridCol = 3;

        if(LayoutUtils.isLandScape(context)) {
            gridCol = 5;
        }

        mLayoutManager = new GridLayoutManager(context,gridCol)
        {
            // The grid itself never scrolls vertically.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        lvMediaList.setLayoutManager(mLayoutManager);
        // Must follow super.setContent, which creates itemGridAdapter; the adapter gets the grid
        // manager and grid item layout, then refreshes to redraw with them.
        itemGridAdapter.setLayoutManager(mLayoutManager);
        itemGridAdapter.setMediaLayoutId(R.layout.layout_channel_media_grid_item);
        itemGridAdapter.refreshAdapter();
    }

}
