/*
 * Binds one horizontal row of media files: a header title, a "view all" link and a RecyclerView
 * fed by a GridItemListAdapter. The constructor finds the views and gives the list a horizontal
 * LinearLayoutManager. setContent builds a new adapter for the given list on every bind, so
 * applyForceSortByAccess must be called before setContent to reach that adapter. Tapping a media
 * file opens MovieDetailActivity with that file, and "view all" stacks a MediaListFragment over
 * the screen holding the same list. Both handlers cast the context to FragmentActivity, so it must
 * be one.
 */
package com.obroria.playerxtreme.presentation.viewholders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.presentation.activities.MovieDetailActivity;
import com.obroria.playerxtreme.presentation.adapters.GridItemListAdapter;
import com.obroria.playerxtreme.presentation.fragments.MediaListFragment;
import com.obroria.playerxtreme.presentation.interfaces.OnItemTap;

import java.util.ArrayList;
import java.util.List;

public class ChannelViewHolder extends RecyclerView.ViewHolder {


    private String TAG = "Videos";
    private List<MediaFile> listMedia = new ArrayList<MediaFile>();
    protected RecyclerView lvMediaList = null;
    protected GridItemListAdapter itemGridAdapter = null;
    protected TextView tvTitle;
    protected TextView tvViewAll;
    protected LinearLayout llNavigationBar = null;

    private ProgressBar progressBar = null;
    private Context context = null;
    private boolean forceSortByRecent = false;


    public ChannelViewHolder(Context cntx, View itemView) {
        super(itemView);
        this.context = cntx;
        llNavigationBar = itemView.findViewById(R.id.ll_navigation_bar);
        lvMediaList = itemView.findViewById(R.id.lv_media_list);
        // Horizontal and not reversed, so items sit in one sideways-scrolling row; subclasses may
        // swap in another manager after construction.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL , false);
        lvMediaList.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip relayout of the row on item updates.
        lvMediaList.setHasFixedSize(true);
        tvTitle = ChannelViewHolder.this.itemView.findViewById(R.id.tv_header_title);
        tvViewAll = ChannelViewHolder.this.itemView.findViewById(R.id.tv_view_all);

    }

    /**
     * Sets a flag that is read when setContent creates the adapter; calling it after setContent
     * leaves the current adapter unsorted by recency.
     */
    public void applyForceSortByAccess(){
        this.forceSortByRecent = true;
    }

    /**
     * Does nothing until setContent has created an adapter.
     */
    public void refreshAdapter(){
        if(this.itemGridAdapter != null)
            itemGridAdapter.refreshAdapter();
    }

    public void setContent(List<MediaFile> lstMedia, final String title) {
        // The list is stored by reference; the same object goes to the adapter and, through the
        // lambda below, to MediaListFragment.
        this.listMedia = lstMedia;
        // A fresh adapter replaces any earlier one each time the holder is rebound, so sort mode
        // and play-all visibility are applied again below.
        itemGridAdapter = new GridItemListAdapter(context, listMedia);
        itemGridAdapter.setForceSortByRecent(forceSortByRecent);
        lvMediaList.setAdapter(itemGridAdapter);
        itemGridAdapter.setPlayAllVisible(true);
        itemGridAdapter.refreshAdapter();
        // Folder taps are ignored in this row; media file taps navigate.
        itemGridAdapter.setOnItemTap(new OnItemTap() {
            @Override
            public void onFolderTap(Folder folder) {


            }

            @Override
            public void onMediaFileTap(MediaFile movie) {

                Bundle bundle = new Bundle();
                // The tapped file travels as a Serializable extra under the key "mediaFile".
                bundle.putSerializable("mediaFile", movie);
                Intent intent = new Intent(context, MovieDetailActivity.class);
                intent.putExtras(bundle);
                // Runs right after startActivity so the zoom animations apply to this transition.
                context.startActivity(intent);
                ((FragmentActivity) context).overridePendingTransition(R.anim.stay_zoom_in, R.anim.stay_zoom_out);

            }
        });
        tvTitle.setText(title);
        // The lambda captures lstMedia and title from this call, so "view all" shows the list
        // bound here even if setListMedia later changes the field. The fragment is added, not
        // replaced, into rlt_chanel_content with a back stack entry, so Back removes it and
        // reveals the rows again.
        tvViewAll.setOnClickListener((v)->{
            ((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_fade_in_slide,R.anim.stay,R.anim.stay,R.anim.anim_fade_out_slide)
                    .add(R.id.rlt_chanel_content, MediaListFragment.newInstance(lstMedia, title),"MediaList")
                    .addToBackStack("MediaList").commit();

        });

    }




    public List<MediaFile> getListMedia() {
        return listMedia;
    }

    /**
     * Changes only the stored field; the adapter and views are not rebound.
     */
    public void setListMedia(List<MediaFile> listMedia) {
        this.listMedia = listMedia;
    }


    /**
     * Builds a label and a separator for one folder, tagging both with it. For the first item the
     * separator is inserted at index 0 and the label then inserted before it, giving label,
     * separator at the start; other items append label, then separator, at the end.
     */
    private void updateNavigationBar(Folder mItem, boolean isFirstItem)
    {

        TextView tvNavLvl = CodeUtils.getInstance().getNavigationTextView(context, mItem.getTitle());
        ImageView ivNavSeperator = CodeUtils.getInstance().getNavigationImageView(context);
        ivNavSeperator.setTag(mItem);
        tvNavLvl.setTag(mItem);
        if(isFirstItem)
        {
            llNavigationBar.addView(ivNavSeperator,0);
            llNavigationBar.addView(tvNavLvl,0);
        }else{
            llNavigationBar.addView(tvNavLvl);
            llNavigationBar.addView(ivNavSeperator);
        }
    }

    public RecyclerView getLvMediaList() {
        return lvMediaList;
    }

    /**
     * Replaces the field only; the new view gets no layout manager or adapter here.
     */
    public void setLvMediaList(RecyclerView lvMediaList) {
        this.lvMediaList = lvMediaList;
    }
}
