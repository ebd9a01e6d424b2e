/*
 * Lists the videos under one folder path from DBHandler in a two-column staggered grid, built on
 * the adapter and views of FolderNavigationFragment. initializeRootFolder turns the stored name
 * and path into the root and current folder. A search replaces the list with DBHandler's matches
 * for the query. Closing the search and pull-to-refresh reload the videos of the path.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends FolderNavigationFragment {

    private String name;
    private String path;
    private ProgressBar progressBar = null;

    /**
     * The changeSortOrder flag is ignored; the adapter is only refreshed.
     */
    @Override
    protected void refreshListViewAdapter(boolean changeSortOrder) {
        itemListAdapter.refreshAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // itemListAdapter, horizontalScrollView and lvFolderList are used right after this call
        // and must be non-null by then.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_loading);
        horizontalScrollView.setVisibility(View.GONE);
        // The load runs synchronously on this thread, which is why the progress bar can be hidden
        // a few lines later.
        itemListAdapter.setItemList(DBHandler.getInstance().getAllVideos(context, path), true);
        itemListAdapter.setPlayAllVisible(true);
        itemListAdapter.refreshAdapter();
        progressBar.setVisibility(View.GONE);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        lvFolderList.setHasFixedSize(true);
        lvFolderList.setLayoutManager(staggeredGridLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MenuIssues", "VideoFragment Called Pmresume");
    }

    /**
     * Name and path are stored in fields, and in the arguments, from which onCreate takes them
     * again when the system recreates the fragment.
     */
    public static VideoFragment newInstance(String name, String path) {
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setName(name);
        videoFragment.setPath(path);
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("path", path);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    /**
     * Leaves name and path null, and onCreate then finds no arguments to fill them, so queries run
     * with a null path.
     */
    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields already set by newInstance are kept; the arguments are read only when path is
        // still null, as after recreation.
        if (path == null && getArguments() != null) {
            name = getArguments().getString("name");
            path = getArguments().getString("path");
        }
    }

    @Override
    public void initializeRootFolder() {
        rootFolder = new Folder(name, path);
        currentFolder = rootFolder;
    }

    @Override
    public void onSearchSubmit(String queryText) {
        if (itemListAdapter != null) {
            // A null query would throw on toLowerCase; an empty result sets a new empty list, so
            // the grid shows nothing.
            List<Item> videos = DBHandler.getInstance().queryVideos(queryText.toLowerCase());
            if (videos.size() > 0)
                itemListAdapter.setItemList(videos);
             else
                itemListAdapter.setItemList(new ArrayList<Item>());
            itemListAdapter.refreshAdapter();
        }
    }

    @Override
    public void onSearchClose() {
        if (itemListAdapter == null)
            return;
        // Restores the path-filtered list built in onCreateView.
        itemListAdapter.setItemList(DBHandler.getInstance().getAllVideos(context, path));
        itemListAdapter.refreshAdapter();
    }

    @Override
    protected void manageRefreshListener() {
        // The reload runs synchronously inside onRefresh; the spinner is cleared 500 ms later
        // through a Handler on the thread that ran onRefresh.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                itemListAdapter.notifyDataSetChanged();
                itemListAdapter.setItemList(DBHandler.getInstance().getAllVideos(context, path), true);
                itemListAdapter.refreshAdapter();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 500);

            }
        });
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
