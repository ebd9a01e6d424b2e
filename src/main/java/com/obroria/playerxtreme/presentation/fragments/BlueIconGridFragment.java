/*
 * Shows folder contents as a grid with a breadcrumb navigation bar, built on
 * FolderNavigationFragment's shared fields. onCreateView wires the pull-to-refresh, root folder,
 * adapter, layout manager, progress tint and navigation bar, then loads items 200 ms later. Media
 * items open through MediaUtils.playFile. populateParentData moves one level up by trimming the
 * navigation bar and reloading. initializeRootFolder is empty here, so a root exists only when a
 * subclass creates one.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.adapters.BlueIconGridAdapter;

/**
 * Fragment to display file items in grid format with blue colored folder icon
 */
public class BlueIconGridFragment extends FolderNavigationFragment  {
    /**
     * Default constructor of Fragment
     */
    public BlueIconGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        llNavigationBar =  view.findViewById(R.id.ll_navigation_bar);
        horizontalScrollView =  view.findViewById(R.id.scroll_nav_bar);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        manageRefreshListener();

        //create root folder
        initializeRootFolder();
        // The title is set only when the root initialisation above produced a folder.
        if (rootFolder != null) {
            ((BaseActivity) context).setActionBarTitle(rootFolder.getTitle());
        }

        //set adapter for list
        itemListAdapter = new BlueIconGridAdapter(context,
                R.layout.layout_folder_item, currentFolder);
        // Item taps from the adapter are routed back to this fragment.
        itemListAdapter.setOnItemTap(this);

        //set list view
        lvFolderList =   view.findViewById(R.id.lv_media_list);
        lvFolderList.setHasFixedSize(false);
        lvFolderList.setItemAnimator(new DefaultItemAnimator());
        // setSpanCount installs the layout manager on lvFolderList, so it must run after
        // lvFolderList is assigned.
        setSpanCount();
        lvFolderList.setAdapter(itemListAdapter);

        progressBar = view.findViewById(R.id.progress_loading);
        // SRC_IN recolours the spinner with the accent colour while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        itemListAdapter.refreshAdapter();

        populateFolderNavigation();

         // The item fetch is posted to the current thread's looper 200 ms later, after
         // onCreateView has returned the view.
         new Handler().postDelayed(() -> fetchItemList(), 200);
        return view;
    }

    /**
     * Set list span count based on screen size
     */
    @Override
    protected void setSpanCount() {
        // Phones get four columns and tablets five.
        int spanCount = 4;
        if (LayoutUtils.isTablet(context)) {
            spanCount = 5;
        }
        mLayoutManager = new GridLayoutManager(context,
                spanCount);
        lvFolderList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void openMediaFile(MediaFile item) {
        MediaUtils.playFile(context, item);
    }

    /**
     * Returns true when it moved up a level, and false when the bar holds two or fewer views or
     * there is no parent. The false case leaves the back action to the caller. Each level is
     * removed as two bar views. Example: with 4 children, last is 3, so index 3 and then index 2
     * are removed, leaving 2. Removing the higher index first keeps last - 1 valid.
     */
    public boolean populateParentData() {
        if (llNavigationBar.getChildCount() > 2 && currentFolder.getParentItem() != null) {
            int last = llNavigationBar.getChildCount() - 1;
            llNavigationBar.removeViewAt(last);
            llNavigationBar.removeViewAt(last - 1);

            currentFolder = (Folder) currentFolder.getParentItem();
            fetchItemList();
            // The new folder's items are fetched, then the adapter is refreshed.
            refreshListViewAdapter(true);
            ((BaseActivity) context).setActionBarTitle(currentFolder.getTitle());
            return true;
        }
        return false;
    }

    @Override
    public void initializeRootFolder() {

    }
}
