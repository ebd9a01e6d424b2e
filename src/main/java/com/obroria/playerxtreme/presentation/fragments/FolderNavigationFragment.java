/*
 * Base fragment for browsing a folder tree in a grid while a breadcrumb bar of title and separator
 * view pairs mirrors the chain of folders linked through parent items. Tapping a folder makes it
 * current, appends a breadcrumb pair and reloads the list through fetchItemList; back presses and
 * breadcrumb taps remove pairs from the end of the bar while moving currentFolder up the parent
 * chain. For network locations, fetchNetworkList starts a libVLC MediaBrowser whose listener turns
 * each discovered entry into a Folder or MediaFile added to currentFolder, then refreshes the
 * adapter when browsing ends. Subclasses set the starting folders in initializeRootFolder, which
 * onCreateView calls before building the adapter from currentFolder.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bl.MediaLibrary;
import com.obroria.playerxtreme.model.bl.MediaWrapper;
import com.obroria.playerxtreme.model.bl.NetworkLoginManager;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.Login;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.Permissions;
import com.obroria.playerxtreme.model.util.VLCInstance;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.activities.MovieDetailActivity;
import com.obroria.playerxtreme.presentation.adapters.ItemListAdapter;
import com.obroria.playerxtreme.presentation.interfaces.OnItemTap;

import java.util.ArrayList;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.MediaBrowser;

public abstract class FolderNavigationFragment extends AbstractFragment implements OnItemTap, View.OnClickListener {

    public MediaWrapper mediaWrapper = null;
    public MediaBrowser mediaBrowser = null;
    protected ItemListAdapter itemListAdapter = null;
    protected RecyclerView lvFolderList = null;
    protected Folder rootFolder = null;
    protected Folder currentFolder = null;
    protected LinearLayout llNavigationBar = null;
    protected HorizontalScrollView horizontalScrollView = null;
    protected ProgressBar progressBar = null;
    protected SwipeRefreshLayout swipeContainer;
    protected GridLayoutManager mLayoutManager;
    /**
     * Static, so shared by every instance; ROOT_URI is set once, by the first fetchNetworkList,
     * and currentURI is overwritten on each browse and read by authenticateLogin.
     */
    public static Uri ROOT_URI;
    public static Uri currentURI;

    /**
     * Receives MediaBrowser callbacks for the browse started in fetchNetworkList and fills
     * currentFolder with the entries found.
     */
    protected MediaBrowser.EventListener eventListener = new MediaBrowser.EventListener() {
        @Override
        public void onMediaAdded(int index, Media media) {

            // Runs for every added entry, marking the stored login for currentURI as authenticated
            // once the server has answered.
            authenticateLogin();

            MediaWrapper mediaWrapper = new MediaWrapper(media);
            // Entries whose location is already listed are skipped, so browsing the same folder
            // again adds no duplicates.
            if (currentFolder.checkIfItemExists(mediaWrapper.getLocation(), itemListAdapter))
                return;

            int type = mediaWrapper.getType();
            boolean isAudio = type == MediaWrapper.TYPE_AUDIO;
            boolean isVideo = type == MediaWrapper.TYPE_VIDEO;
            boolean isFolder = type == MediaWrapper.TYPE_DIR;
            // TYPE_ALL means the wrapper could not classify it; only then is the libVLC media type
            // consulted.
            boolean isMedia = type == MediaWrapper.TYPE_ALL && media.getType() == Media.Type.File;

            Log.i(mediaWrapper.getTitle() + ": Type", media.getType() + "");

            // FTP entries without an extension are treated as browsable folders
            if (isMedia && mediaWrapper.getLocation().startsWith("ftp") && mediaWrapper.getTitle().lastIndexOf(".") == -1) {
                isFolder = true;
            }


            // Anything that is not audio, video, folder or unclassified media is ignored.
            if( !(isAudio || isVideo || isFolder || isMedia))
                return;

            Item item = null;
            // Folders get type 0 and are only added in memory; they are not saved here.
            if (isFolder) {
                item = new Folder(mediaWrapper.getTitle(), mediaWrapper.getLocation());
                item.setType(0);
                item.setModifiedDate(mediaWrapper.getLastModified());
            } else if (isAudio || isVideo || isMedia) {
                // A MediaFile already stored under this path is reused so its saved data is kept;
                // otherwise a new one is built from the browsed title and location.
                item = DBHandler.getInstance().findMediaByPath(mediaWrapper.getLocation(), false);
                if (item == null) {
                    item = new MediaFile(mediaWrapper.getTitle(), mediaWrapper.getLocation());
                }
                item.setModifiedDate(mediaWrapper.getLastModified());
                MediaFile mediaFile = (MediaFile) item;
                mediaFile.setNetworkMedia(true);
                mediaFile.initializeMediaFile(media, mediaWrapper);

                // Metadata found by this second path lookup is copied onto the browsed file.
                Item omdbItem = DBHandler.getInstance().findMediaByPath(item.getPath());
                if (omdbItem != null && omdbItem instanceof MediaFile){
                    mediaFile.setOmdbInfo(((MediaFile)omdbItem).getOmdbInfo());
                }
                // Only children of a folder that has an id are linked to it and saved.
                if (currentFolder.getId() != null) {
                    item.setParentID(currentFolder.getId());
                    item.save();
                }
            }
            currentFolder.addItem(item);
        }

        @Override
        public void onMediaRemoved(int index, Media media) {
        }

        @Override
        public void onBrowseEnd() {
            // Browsing is complete, so the browser is released before the collected items are
            // pushed into the adapter.
            setProgressBarVisibility(View.GONE);
            releaseBrowser();
            refreshListViewAdapter(true);
        }
    };

    /**
     * Linking the tapped folder to the previous one is what lets back presses and breadcrumb taps
     * walk up again; the breadcrumb pair is appended before the listing is reloaded.
     */
    @Override
    public void onFolderTap(Folder folder) {
        Folder prevFolder = currentFolder;
        currentFolder = folder;
        currentFolder.setParentItem(prevFolder);
        updateNavigationBar(currentFolder, false);
        refreshListViewAdapter(true);
        fetchItemList();
        ((FileManagerActivity) getActivity()).resetActionBar();
    }

    @Override
    public void onMediaFileTap(MediaFile mediaFile) {
        openMediaFile(mediaFile);
    }

    /**
     * The file travels to the detail screen serialized under the "mediaFile" key.
     */
    public void openMediaFile(MediaFile mediaFile){
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediaFile", mediaFile);
        Intent intent = new Intent(context, MovieDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((FragmentActivity)context).overridePendingTransition(R.anim.stay_zoom_in, R.anim.stay_zoom_out);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Clears the adapter for currentFolder, then either loads and sorts the folder's items or,
     * when the folder is empty or overwrite is false, only notifies; search uses the false case
     * when nothing matches.
     */
    protected void refreshListViewAdapter(boolean overwrite) {

        if (itemListAdapter == null) return;

        itemListAdapter.clearList(currentFolder);

        if (currentFolder.getItemsList().size() > 0 && overwrite) {
            itemListAdapter.setItemList(currentFolder.getItemsList());
            itemListAdapter.sortList();
        } else
            itemListAdapter.notifyDataSetChanged();

        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void refreshOnSort() {
        if (itemListAdapter != null) itemListAdapter.refreshAdapter();
    }

    /**
     * Each crumb is a text view and a separator image, both tagged with the folder so onClick can
     * find it. With top set, the image is inserted at 0 and then the text at 0, so the pair still
     * reads text then image, as when appended. The scroll to the newest crumb is posted 100 ms
     * later.
     */
    protected void updateNavigationBar(Folder folder, boolean top) {
        TextView navTextView = CodeUtils.getInstance().getNavigationTextView(context, folder.getTitle());
        ImageView navImageView = CodeUtils.getInstance().getNavigationImageView(context);

        navImageView.setTag(folder);
        navTextView.setTag(folder);

        navTextView.setOnClickListener(this);
        navImageView.setOnClickListener(this);

        if (top) {
            llNavigationBar.addView(navImageView, 0);
            llNavigationBar.addView(navTextView, 0);
        } else {
            llNavigationBar.addView(navTextView);
            llNavigationBar.addView(navImageView);
        }

        if (folder != null){
            ((BaseActivity) context).setActionBarTitle(folder.getTitle());
        }
        new Handler().postDelayed(() -> horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT), 100L);
    }

    /**
     * Walks from currentFolder up to the root, inserting each crumb at the front, so for root > A
     * > B the bar ends up as root, A, B.
     */
    public void populateFolderNavigation() {
        Folder navFolder = currentFolder;
        while (navFolder != null){
            updateNavigationBar(navFolder, true);
            navFolder = (Folder) navFolder.getParentItem();
        }
    }

    /**
     * Falls back to the public directory constant when no external storage path is set.
     */
    public static String  getHomePath(){
        String homePath = Constants.externalStoragePath;
        if (homePath.isEmpty())
            homePath = Constants.EXTERNAL_PUBLIC_DIRECTORY;
        return homePath;
    }

    /**
     * Rebuilds parent links from the folder paths, creating a folder for each parent directory.
     * When the parent name is empty no link is set, so the loop ends unless that folder already
     * had a parent.
     */
    public void populateFolderNavigation(Folder currentFolder) {
        this.currentFolder = currentFolder;
        Folder navFolder = currentFolder;
        String parentPath, parentTitle;
        while (navFolder != null){
            parentPath = CodeUtils.getParentDirectoryPath(navFolder.getPath());
            parentTitle = CodeUtils.getFileNameFromPath(parentPath);
            if(!parentTitle.isEmpty()){
                Item item = CodeUtils.getFolderFromPath(parentTitle, parentPath);
                navFolder.setParentItem(item);
            }
            navFolder = (Folder) navFolder.getParentItem();
        }
    }

    /**
     * Order matters: the refresh listener needs swipeContainer, the adapter needs the
     * currentFolder set by initializeRootFolder, and the breadcrumbs need llNavigationBar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        llNavigationBar = view.findViewById(R.id.ll_navigation_bar);
        horizontalScrollView = view.findViewById(R.id.scroll_nav_bar);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        manageRefreshListener();
        initializeRootFolder();

        if (rootFolder != null)
            ((BaseActivity) context).setActionBarTitle(rootFolder.getTitle());

        itemListAdapter = new ItemListAdapter(context, R.layout.layout_folder_item, currentFolder);
        itemListAdapter.setOnItemTap(this);

        lvFolderList = view.findViewById(R.id.lv_media_list);
        lvFolderList.setItemAnimator(new DefaultItemAnimator());
        setSpanCount();
        lvFolderList.setAdapter(itemListAdapter);

        populateFolderNavigation();
        return view;
    }

    /**
     * Three columns in portrait and five in landscape; a new layout manager is built on every
     * call.
     */
    protected void setSpanCount(){
        int spanCount = 3;
        if(LayoutUtils.isLandScape(context)){
            spanCount = 5;
        }
        mLayoutManager = new GridLayoutManager(context, spanCount);
        lvFolderList.setLayoutManager(mLayoutManager);
    }

    public abstract void initializeRootFolder();

    /**
     * Without storage read permission the list is left as it is.
     */
    public void fetchItemList() {
        if (Permissions.canReadStorage())
            currentFolder.parseItem(itemListAdapter, false);
    }

    /**
     * Any running folder scan is stopped first. Below the root, the last two bar children are the
     * current crumb's separator and title: with 6 children, index 5 and then index 4 are removed.
     * At the root, a FileManagerActivity host is finished.
     */
    @Override
    public void onBackButtonPressed() {
        MediaLibrary.getInstance().haltFolderScan();
        if (currentFolder != null && currentFolder.getParentItem() != null) {
            currentFolder = (Folder) currentFolder.getParentItem();
            int count = llNavigationBar.getChildCount();
            llNavigationBar.removeViewAt(count - 1);    /*remove image view separator*/
            llNavigationBar.removeViewAt(count - 2);    /*remove text view title*/
            ((BaseActivity) context).setActionBarTitle(currentFolder.getTitle());
            refreshListViewAdapter(true);
        }
        else if (context != null && context instanceof FileManagerActivity) {
            ((FileManagerActivity)context).finish();
        }
    }

    /**
     * Removes crumb pairs from the end until currentFolder shares a parent with the tapped folder.
     * With root, A, B shown (6 views) and A tapped: B's parent A differs from A's parent root, so
     * views 5 and 4 go and currentFolder becomes A; the parents now match and the loop stops.
     * Tapping the current crumb removes nothing.
     */
    @Override
    public void onClick(View view) {
        Folder folder = (Folder) view.getTag();
        int count = llNavigationBar.getChildCount();
        int index = count - 1;
        while (currentFolder.getParentItem() != folder.getParentItem()) {
            llNavigationBar.removeViewAt(index);    /*remove image view separator*/
            llNavigationBar.removeViewAt(index - 1);    /*remove text view title*/
            index = index - 2;
            currentFolder = (Folder) currentFolder.getParentItem();
        }
        currentFolder = folder;
        refreshListViewAdapter(true);
        fetchItemList();
        ((FileManagerActivity) getActivity()).resetActionBar();

        if (currentFolder != null)
            ((BaseActivity) context).setActionBarTitle(currentFolder.getTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Matches replace the adapter's contents unsorted; with no match the full list is reloaded
     * without overwriting.
     */
    @Override
    public void onSearchSubmit(String query) {
        if (currentFolder == null || itemListAdapter == null)
            return;
        ArrayList<Item> itemArrayList = currentFolder.queryItems(query.toLowerCase());
        if (itemArrayList.size() > 0){
            itemListAdapter.clearList(currentFolder);
            itemListAdapter.setItemList(itemArrayList);
            itemListAdapter.notifyDataSetChanged();
        }
        else
            refreshListViewAdapter(false);
    }

    @Override
    public void onSearchClose() {
        // Restores the folder's full sorted listing after a search.
        refreshListViewAdapter(true);
    }

    protected void manageRefreshListener(){
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh re-parses the current folder into the adapter.
                if (currentFolder != null && itemListAdapter != null)
                    currentFolder.parseItem(itemListAdapter, false);

                // Hide the refresh indicator after a short delay
                // The spinner is hidden after a fixed second, whether or not parsing has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 1000);

            }
        });
    }

    /**
     * The span count is recomputed in case orientation changed while the fragment was paused, and
     * the host's menus are shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("MenuIssues", "FolderNavigaition Frgament Called Pmresume");
        if (itemListAdapter != null) {
            setSpanCount();
            itemListAdapter.refreshAdapter();
        }
        if (context != null) {
            ((FileManagerActivity) context).setHideAllMenu(false);
            ((FileManagerActivity) context).invalidateOptionsMenu();
        }

        if (currentFolder != null ) {
            ((FileManagerActivity) getActivity()).setActionBarTitle(currentFolder.getTitle());
        }
    }

    /**
     * The adapter is attached again so the grid lays out with the new span count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (itemListAdapter != null) {
            setSpanCount();
            lvFolderList.setAdapter(itemListAdapter);
        }
    }

    /**
     * The progress bar is shown only when no pull-to-refresh spinner is active, so two indicators
     * never appear together. Any earlier browser is released before a new one starts, and the
     * folder path is parsed as the URI to browse.
     */
    public void fetchNetworkList(){
        if(swipeContainer != null && !swipeContainer.isRefreshing()) {
            setProgressBarVisibility(View.VISIBLE);
        }
        if (mediaBrowser != null)
            mediaBrowser.release();
        mediaBrowser = new MediaBrowser(VLCInstance.get(), eventListener);
        Uri currentUri = Uri.parse(currentFolder.getPath());
        currentURI = currentUri;
        if (ROOT_URI == null)
            ROOT_URI = currentUri;
        mediaBrowser.browse(currentUri, MediaBrowser.Flag.Interact);
    }

    protected void setProgressBarVisibility(int visibility) {
        if (progressBar != null) progressBar.setVisibility(visibility);
    }

    /**
     * Nulling the field after release keeps fetchNetworkList and later calls from releasing it
     * twice.
     */
    protected void releaseBrowser() {
        if (mediaBrowser != null){
            mediaBrowser.release();
            mediaBrowser = null;
        }
    }

    /**
     * Does nothing when a login is already authenticated or no login is stored for currentURI.
     */
    protected void authenticateLogin(){
        if (!NetworkLoginManager.isLoginAuthenticated()) {
            Login login = (Login) NetworkLoginManager.getData(currentURI);
            if (login == null)
                return;
            login.setLoginAuthenticated(true);
        }
    }
}
