package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;

public class BrowseFragment extends BlueIconGridFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static String TAG = "Home";
    private String mParam1;
    private String mParam2;

    public BrowseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BrowseFragment.
     */
    public static BrowseFragment newInstance(String param1, String param2) {
        BrowseFragment fragment = new BrowseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static BrowseFragment newInstance() {
        return new BrowseFragment();
    }

    public static BrowseFragment newInstance(Folder folder) {
        BrowseFragment fragment = new BrowseFragment();
        fragment.currentFolder = folder;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initializeRootFolder() {
        if (rootFolder == null) {
            String rootFolderPath = getHomePath();
            Item item = DBHandler.getInstance().getItem(rootFolderPath);
            if (item != null && item instanceof Folder) {
                // The stored folder is reused but renamed to the current TAG.
                rootFolder = (Folder) item;
                rootFolder.setTitle(TAG);
            } else {
                rootFolder = new Folder(TAG, rootFolderPath);
            }
            // A folder passed to newInstance(Folder) is kept as the starting folder, and only a
            // missing one falls back to the root.
            if (currentFolder == null) {
                currentFolder = rootFolder;
            }
        }
    }

    /**
     * Set root folder null and then initialize it with default root and refresh display
     */
    public void resetRoot() {
        // Clearing rootFolder and currentFolder first is required, since initializeRootFolder does
        // nothing while a root already exists and keeps a starting folder that is set.
        rootFolder = null;
        currentFolder = null;
        initializeRootFolder();
        llNavigationBar.removeAllViews();
        populateFolderNavigation();
        refreshListViewAdapter(true);
        fetchItemList();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // TAG is static, so attaching any instance changes the root title used by every
        // BrowseFragment from then on.
        TAG = "BROWSE";
        ((FileManagerActivity) getActivity()).enableMenu(false);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu and title are reapplied 100 ms after resume, so they take effect after the host
        // has set up its own menu state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen within those 100 ms.
                if (getActivity() == null)
                    return;
                ((FileManagerActivity) context).enableMenu(false);
                getActivity().invalidateOptionsMenu();
                if (currentFolder != null) {
                    ((FileManagerActivity) context).setActionBarTitle(currentFolder.getTitle());
                }
            }
        }, 100);

    }
}
