/*
 * Shows one library folder as a list inside the file manager activity, and lets the user move into
 * subfolders and back up. fetchItemList picks the loader from the folder's path prefix: "virtual"
 * collections read item references from the database, network schemes go to fetchNetworkList, and
 * anything else is parsed from local storage. Each tapped folder records the folder it was opened
 * from, and populateParentData follows that link back up. Lifecycle callbacks switch the
 * activity's menus off while this fragment is shown and on again on pause. onCreateView builds the
 * adapter, so it must run before fetchItemList fills it.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.LibraryFolder;
import com.obroria.playerxtreme.model.util.Permissions;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.adapters.LibraryBrowseAdapter;

public class LibraryBrowseFragment extends FolderNavigationFragment {

    /**
     * Created in onCreateView and null until then, which is why notifyAdapter and
     * refreshListViewAdapter check it first.
     */
    LibraryBrowseAdapter libraryBrowseAdapter = null;

    /**
     * The folder is assigned directly, and its id is kept in the arguments, from which
     * onCreateView finds it again if the system recreates this fragment with the no-argument
     * constructor.
     */
    public static LibraryBrowseFragment getInstance(Folder folder) {
        LibraryBrowseFragment libraryBrowseFragment = new LibraryBrowseFragment();
        libraryBrowseFragment.currentFolder = folder;
        Bundle args = new Bundle();
        args.putLong("folderId", folder.getId());
        libraryBrowseFragment.setArguments(args);
        return libraryBrowseFragment;
    }

    private void notifyAdapter() {
        if (libraryBrowseAdapter != null)
            libraryBrowseAdapter.notifyDataSetChanged();
    }

    @Override
    public void fetchItemList() {
        if (currentFolder != null) {
            // Virtual folders are library collections whose items come from the database
            if (currentFolder.getPath().startsWith("virtual")) {
                currentFolder.setItemsList(DBHandler.getInstance().getLibraryItemReferences(currentFolder.getId().longValue()));
                libraryBrowseAdapter.setItemList(currentFolder.getItemsList());
                notifyAdapter();
            } else if (currentFolder.getPath().startsWith("http") || currentFolder.getPath().startsWith("ftp") || currentFolder.getPath().startsWith("smb") || currentFolder.getPath().startsWith("upnp")) {
                fetchNetworkList();
            } else {
                // The local branch passes the adapter to parseItem, which fills it itself. Without
                // read permission nothing loads and the list keeps its current items.
                if (Permissions.canReadStorage())
                    currentFolder.parseItem(libraryBrowseAdapter, false);
            }
        }
    }

    @Override
    public void initializeRootFolder() {
        // The folder the fragment was opened on is the root; navigating into subfolders changes
        // only currentFolder.
        rootFolder = currentFolder;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((FileManagerActivity) getActivity()).enableMenu(false);
        ((FileManagerActivity) getActivity()).enableLibraryMenu(false);
        // Rebuilding the options menu makes the disabled menu flags take effect at once.
        getActivity().invalidateOptionsMenu();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((FileManagerActivity) getActivity()).enableMenu(false);
        ((FileManagerActivity) getActivity()).enableLibraryMenu(false);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MenuIssues", "LibraryBrwoseFragment Called Pmresume");
        ((FileManagerActivity) context).setHideAllMenu(true);

        if (currentFolder != null)
            ((FileManagerActivity) context).setActionBarTitle(currentFolder.getTitle());

        getActivity().invalidateOptionsMenu();
    }


    @Override
    public void onPause() {
        // Undoes what onAttach and onResume switched off, so the activity's own menus return when
        // this fragment is no longer in front.
        super.onPause();
        ((FileManagerActivity) context).setHideAllMenu(false);
        ((FileManagerActivity) context).enableMenu(true);
        ((FileManagerActivity) context).enableLibraryMenu(true);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected void manageRefreshListener() {
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {
            if (currentFolder != null && libraryBrowseAdapter != null) {
                fetchItemList();
                refreshListViewAdapter(true);
            }
            // The spinner stops after a fixed 1000 ms, whether or not loading has finished and
            // even when nothing was refreshed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(false);
                }
            }, 1000);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        view.findViewById(R.id.scroll_nav_bar).setVisibility(View.GONE);
        llNavigationBar = view.findViewById(R.id.ll_navigation_bar);
        horizontalScrollView = view.findViewById(R.id.scroll_nav_bar);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        manageRefreshListener();
        // Taken when the system recreated the fragment without getInstance, so currentFolder is
        // rebuilt from the stored id.
        if (currentFolder == null)
            currentFolder = LibraryFolder.findById(LibraryFolder.class, getArguments().getLong("folderId"));
        initializeRootFolder();
        if (rootFolder != null) {
            ((BaseActivity) context).setActionBarTitle(rootFolder.getTitle());
        }

        // A non-virtual folder's list is emptied before it is parsed again, so earlier items are
        // not shown twice. A virtual list is replaced as a whole in fetchItemList anyway.
        if (!currentFolder.getPath().startsWith("virtual"))
            currentFolder.getItemsList().clear();
        progressBar = view.findViewById(R.id.progress_loading);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
        lvFolderList = view.findViewById(R.id.lv_media_list);
        lvFolderList.setItemAnimator(new DefaultItemAnimator());
        setSpanCount();
        lvFolderList.setPadding(0, 0, 0, 0);
        libraryBrowseAdapter = new LibraryBrowseAdapter(context, currentFolder);
        libraryBrowseAdapter.setOnItemTap(this);
        lvFolderList.setAdapter(libraryBrowseAdapter);
        // Loading waits 200 ms so that it runs after this view has been returned and attached, not
        // during onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchItemList();
            }
        }, 200);
        return view;
    }

    @Override
    public void onFolderTap(Folder folder) {
        // The previous folder becomes the tapped folder's parent, which gives the back chain that
        // populateParentData walks.
        Folder parentFolder = currentFolder;
        currentFolder = folder;
        currentFolder.setParentItem(parentFolder);
        fetchItemList();
        refreshListViewAdapter(true);
        ((FileManagerActivity) context).setActionBarTitle(currentFolder.getTitle());
    }

    /**
     * Returns true when it moved up one level. It returns false at a folder with no parent, so the
     * caller can handle back another way.
     */
    public boolean populateParentData() {
        if (currentFolder != null && currentFolder.getParentItem() != null) {
            currentFolder = (Folder) currentFolder.getParentItem();
            fetchItemList();
            refreshListViewAdapter(true);
            ((FileManagerActivity) context).setActionBarTitle(currentFolder.getTitle());
            return true;
        }
        return false;
    }

    @Override
    protected void refreshListViewAdapter(boolean forceUpdate) {
        if (libraryBrowseAdapter == null) return;
        // The adapter is cleared and then refilled only when forceUpdate is set and the folder has
        // items. For example, forceUpdate false, or an empty folder, leaves the list blank until
        // the adapter is filled again.
        libraryBrowseAdapter.clearList(currentFolder);
        if (currentFolder.getItemsList().size() > 0 && forceUpdate)
            libraryBrowseAdapter.setItemList(currentFolder.getItemsList());
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        notifyAdapter();
    }

    @Override
    public void onStop() {
        // The title goes back to "Library" so the activity does not keep showing this folder's
        // name after the fragment stops.
        if (context != null)
            ((FileManagerActivity) context).setActionBarTitle("Library");
        super.onStop();
    }
}
