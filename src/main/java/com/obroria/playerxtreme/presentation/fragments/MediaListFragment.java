/*
 * Shows either one media group's subfolders and files, or a plain list of media files, in a grid
 * with more columns on tablets. Each onResume starts a background load. With a group, the load
 * fetches the group again from the database by its path and puts its folders ahead of its files;
 * without one, it shows itemsList as given. The loaded items back the grid adapter and the search,
 * which filters titles and group names case-insensitively by swapping in a new adapter. onResume
 * casts context to FileManagerActivity to set the title and the menus, so the host must be that
 * activity.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaGroup;
import com.obroria.playerxtreme.model.util.FileUtils;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.model.util.MediaUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.adapters.GridFolderListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.videolan.medialibrary.media.MediaWrapper;

public class MediaListFragment extends AbstractFragment
{

    /**
     * Holds the most recently started load task.
     */
    AsyncTask loadItemsTask = null;
    /**
     * All the loaded items, folders first. Search filters from it, and onSearchClose shows it
     * again.
     */
    List<Item> items = new ArrayList<>();
    /**
     * Passed to every grid adapter. It comes from the group factory, or from the parent fragment
     * manager after recreation.
     */
    private FragmentManager childFragmentManager;
    private List<MediaFile> itemsList = null;
    private MediaGroup mediaGroup = null;
    private String title;
    private RecyclerView lvFoldersList;
    private GridFolderListAdapter folderAdapter = null;
    private GridLayoutManager mLayoutManager = null;
    private ProgressBar loadingIndicator = null;

    public MediaListFragment()
    {

    }

    /**
     * List-only factory: the list and title are kept only in fields, and no arguments are set.
     */
    public static MediaListFragment newInstance(List<MediaFile> itemsList, String title)
    {
        MediaListFragment mediaListFragment = new MediaListFragment();
        mediaListFragment.setItemsList(itemsList);
        mediaListFragment.setTitle(title);
        return mediaListFragment;
    }

    /**
     * The group must not be null, since its list, name and path are all read at once.
     */
    public static MediaListFragment newInstance(MediaGroup mediaGroup, FragmentManager childFragmentManager)
    {
        MediaListFragment mediaListFragment = new MediaListFragment();
        mediaListFragment.setItemsList(mediaGroup.getMediaList());
        mediaListFragment.setTitle(mediaGroup.getGroupName());
        mediaListFragment.setMediaGroup(mediaGroup);
        // Only this factory sets the child manager and group; the list-only factory leaves
        // mediaGroup null, and onResume's background reload then shows its list as given.
        mediaListFragment.childFragmentManager = childFragmentManager;
        // The group's path and name are kept in the arguments too, from which onCreate finds the
        // group again if the system recreates this fragment.
        Bundle args = new Bundle();
        args.putString("groupPath", mediaGroup.getPath());
        args.putString("groupName", mediaGroup.getGroupName());
        mediaListFragment.setArguments(args);
        return mediaListFragment;
    }

    public MediaGroup getMediaGroup()
    {
        return mediaGroup;
    }

    public void setMediaGroup(MediaGroup mediaGroup)
    {
        this.mediaGroup = mediaGroup;
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A group set by the factory means this is a fresh instance; a missing group with
        // arguments present means the system rebuilt it.
        if (mediaGroup == null && getArguments() != null)
        {
            // Recreated by the system: onResume's reload fills the group in by its path.
            mediaGroup = new MediaGroup();
            mediaGroup.setPath(getArguments().getString("groupPath"));
            mediaGroup.setGroupName(getArguments().getString("groupName"));
            // The child manager passed to the factory is gone after recreation, so the parent
            // fragment manager is used for the adapters instead.
            childFragmentManager = getParentFragmentManager();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.layout_video_list_fragment, container, false);
        loadingIndicator = rootView.findViewById(R.id.progress_loading);
        Drawable progress = loadingIndicator.getIndeterminateDrawable();
        // Tints the indeterminate spinner in the accent colour; SRC_IN keeps only the drawable's
        // shape and replaces its colour.
        progress.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        lvFoldersList = rootView.findViewById(R.id.rv_media_folders);

        return rootView;
    }

    public List<MediaFile> getItemsList()
    {
        return itemsList;
    }

    public void setItemsList(List<MediaFile> itemsList)
    {
        this.itemsList = itemsList;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v("MenuIssues", "MediaListFragment Invalidate");

        // The action bar title is only set in group mode; the title field filled by the list-only
        // factory is not shown here.
        if (mediaGroup != null)
            ((FileManagerActivity) context).setActionBarTitle(mediaGroup.getGroupName());

        ((FileManagerActivity) context).setHideAllMenu(false);
        ((FileManagerActivity) context).showLibraryMenu(false);
        ((FileManagerActivity) context).invalidateOptionsMenu();
        // A new load starts on every resume, so returning to this screen picks up database changes
        // to the group.
        executeLoadItemsTask();


    }

    /**
     * Returns early once the fragment is detached, because the task's callbacks can arrive after
     * the fragment has left its activity.
     */
    public void setProgressBarVisibility(int visibility)
    {
        if (getActivity() == null)
            return;

        if (loadingIndicator != null)
            loadingIndicator.setVisibility(visibility);
    }

    public void executeLoadItemsTask()
    {

        // AsyncTask.execute runs on the shared serial executor, so this load waits behind any
        // other AsyncTask already running.
        loadItemsTask = new AsyncTask()
        {
            // Filled off the main thread, and shown only in onPostExecute, so the list the
            // adapter shows meanwhile is left as it is.
            private final List<Item> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                setProgressBarVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] params)
            {
                // Replaces mediaGroup with a fresh copy from the database by path, and the
                // returned group must not be null. A list given without its group is shown as
                // it is.
                if (mediaGroup != null)
                {
                    mediaGroup = DBHandler.getInstance().getMediaGroupByPath(context, mediaGroup.getPath());
                    itemsList = mediaGroup.getMediaList();
                    loaded.addAll(mediaGroup.getFolderList());
                }
                loaded.addAll(itemsList);
                return null;
            }

            @Override
            protected void onPostExecute(Object object)
            {
                // Swapped in on the main thread. A search result that is showing at this moment is
                // replaced by the full list.
                items = loaded;
                setProgressBarVisibility(View.GONE);

                // Five columns when LayoutUtils reports a tablet and four otherwise; the layout
                // manager and adapter are rebuilt on every load.
                int spanCount = LayoutUtils.isTablet(context) ? 5 : 4;
                mLayoutManager = new GridLayoutManager(context, spanCount);
                lvFoldersList.setLayoutManager(mLayoutManager);
                folderAdapter = new GridFolderListAdapter(context, items, childFragmentManager);
                lvFoldersList.setAdapter(folderAdapter);
            }
        }.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Only asks the current adapter to refresh, without reloading items. It does nothing before
     * the first load has finished.
     */
    @Override
    public void refreshOnSort()
    {

        if (folderAdapter != null)
        {
            folderAdapter.refreshAdapter();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears any existing items, inflates the app bar menu through the activity's inflater,
        // and then enables search, view and help.
        menu.clear();
        ((FragmentActivity) context).getMenuInflater().inflate(R.menu.appbar, menu);
        menu.findItem(R.id.action_search).setEnabled(true);
        menu.findItem(R.id.action_view).setEnabled(true);
        menu.findItem(R.id.action_help).setEnabled(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Matches by substring on lower-cased text. For example, "Cam" matches a file titled "My
     * camera roll" and a group named "Camera". Items that are neither a MediaFile nor a MediaGroup
     * never match.
     */
    @Override
    public void onSearchSubmit(String text)
    {

        ArrayList<Item> searchedItems = new ArrayList<>();


        for (Item item : items)
        {
            if (item instanceof MediaFile && item.getTitle().toLowerCase().contains(text.toLowerCase()))
            {
                searchedItems.add(item);
            }
            else if (item instanceof MediaGroup && ((MediaGroup) item).getGroupName().toLowerCase().contains(text.toLowerCase()))
            {
                searchedItems.add(item);
            }
        }

        int spanCount = LayoutUtils.isTablet(context) ? 5 : 4;
        mLayoutManager = new GridLayoutManager(context, spanCount);
        lvFoldersList.setLayoutManager(mLayoutManager);
        folderAdapter = new GridFolderListAdapter(context, searchedItems, childFragmentManager);
        lvFoldersList.setAdapter(folderAdapter);
        lvFoldersList.setVisibility(View.VISIBLE);
    }


    @Override
    public void onSearchClose()
    {
        // Back to an adapter over the full items list, which onSearchSubmit left as it was.
        folderAdapter = new GridFolderListAdapter(context, items, childFragmentManager);
        lvFoldersList.setAdapter(folderAdapter);
    }


    /**
     * In group mode it plays every media item from getAllMedia; otherwise it plays itemsList.
     * Items that are not MediaFile are skipped.
     */
    private void playAll()
    {

        List<Item> mediaPlayList = new ArrayList<>();
        if (mediaGroup != null)
            mediaPlayList.addAll(mediaGroup.getAllMedia());
        else
            mediaPlayList.addAll(itemsList);


        // The shared playlist is rebuilt with only MediaFile items, in the same order as mediaWrapperList.
        Constants.selectedPlayList = new ArrayList<>();
        List<MediaWrapper> mediaWrapperList = new ArrayList<>();

        for (Item item : mediaPlayList)
        {
            if (item instanceof MediaFile)
            {
                // Built from the item's path after FileUtils turns it into a local URI.
                com.obroria.playerxtreme.model.bl.MediaWrapper mediaWrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(FileUtils.convertLocalUri(item.getPath()));

                mediaWrapper.setArtworkURL(((MediaFile) item).getArtWorkUrl());
                // Falls back to the media info thumbnail when there is no artwork URL and media
                // info exists.
                if (mediaWrapper.getArtworkURL() == null && ((MediaFile) item).getMediaInfo() != null)
                    mediaWrapper.setArtworkURL(((MediaFile) item).getMediaInfo().getThumbnail());
                mediaWrapper.setDisplayTitle(item.getTitle());
                mediaWrapper.setSize(((MediaFile) item).getSize());
                mediaWrapperList.add(mediaWrapper);
                Constants.selectedPlayList.add(item);
            }

        }

        // Playback starts at the first entry of the built list.
        MediaUtils.openList(context, mediaWrapperList, 0);
    }
}
