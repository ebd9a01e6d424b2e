/*
 * Shows the device's audio on top of the folder-navigation base fragment. When its view is built,
 * it fills the shared item adapter with every audio entry from DBHandler and shows the play-all
 * option. Search replaces the list with database query results, closing the search reloads the
 * full list, and a swipe refresh reloads it as well. Browsing uses a fixed root with three
 * folders: Music, Ringtones and Alarms.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;

import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends FolderNavigationFragment {


    private static final String TAG = "Music";


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys for the two optional string arguments, which onCreate reads into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;



    public static AudioFragment newInstance(String param1, String param2) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }


    /**
     * Override view creation to add view creation customization of its own
     *
     * @param inflater           to inflate the Views from xml file
     * @param container          parent view of the inflated layout
     * @param savedInstanceState data from saved instance
     * @return Inflated View with some changes specific to Current Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, because the lines that follow use the inherited
        // horizontalScrollView and itemListAdapter.
        View v = super.onCreateView(inflater,container,savedInstanceState);
        horizontalScrollView.setVisibility(View.GONE);
        itemListAdapter.setItemList(DBHandler.getInstance().getAllAudios(context),true);
        itemListAdapter.setPlayAllVisible(true);
        itemListAdapter.refreshAdapter();
        return v;
    }

    /**
     * Override initialization function to read the arguments into mParam1 and mParam2
     *
     * @param savedInstanceState data from previously saved instances
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * The overwrite flag is ignored here; the adapter is always just refreshed with its current
     * list.
     */
    @Override
    protected void refreshListViewAdapter(boolean overwrite) {
        itemListAdapter.refreshAdapter();
    }


    @Override
    public void initializeRootFolder(){
        // The root is built only once, and currentFolder is set to it only at that point. Later
        // calls keep whatever folder the user has navigated to.
        if (rootFolder == null) {
            rootFolder = new Folder("Music", "");
            rootFolder.addItem(new Folder("Music", Constants.musicFolderPath));
            rootFolder.addItem(new Folder("Ringtones", Constants.ringtoneFolderPath));
            rootFolder.addItem(new Folder("Alarms", Constants.alarmsFolderPath));
            currentFolder = rootFolder;
        }
        // Parent links are set again on every call. The cast relies on every child of rootFolder
        // being a Folder, as the three added above are.
        for (Item folderItem : rootFolder.getItemsList()) {
            ((Folder) folderItem).setParentItem(rootFolder);
        }
    }


    @Override
    public void onSearchSubmit(String text) {

        if (itemListAdapter != null) {


            // The query text is lower-cased before it is passed to the database. An empty result
            // still replaces the list, with a fresh empty list, so the old results are not left on
            // screen.
            List<Item> list = DBHandler.getInstance().queryAudio(text.toLowerCase());
            if (list.size() > 0) {
                itemListAdapter.setItemList(list);
            } else {
                itemListAdapter.setItemList(new ArrayList<Item>());
            }


            itemListAdapter.refreshAdapter();
        }
    }

    @Override
    public void onSearchClose() {
        if (itemListAdapter == null) return;


        // Unlike onCreateView and swipe refresh, this reload calls the getAllAudios overload
        // without a context.
        itemListAdapter.setItemList(DBHandler.getInstance().getAllAudios());

        itemListAdapter.refreshAdapter();
    }


    @Override
    protected void manageRefreshListener() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                itemListAdapter.notifyDataSetChanged();
                itemListAdapter.setItemList(DBHandler.getInstance().getAllAudios(context),true);
                itemListAdapter.refreshAdapter();

                // The list is reloaded at once. The refresh spinner is hidden half a second later
                // through a Handler bound to the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 500L);
            }
        });
    }

    /**
     * Pops the child back stack immediately and calls onResume by hand so the visible state is
     * re-run. It returns false when the stack is empty and nothing was popped.
     */
    public boolean popChild() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
            onResume();
            return true;
        }
        return false;
    }

}
