package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.model.bo.Folder;

/**
 * A fragment to hold downloaded files
 */
public class DownloadFragment extends FolderNavigationFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "Downloads";
    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance(String param1, String param2) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The download folder is listed as soon as the screen opens, as DriveFragment does.
        fetchItemList();
        return view;
    }

    @Override
    public void initializeRootFolder() {
        if (rootFolder == null) {
            // The root is always the download folder, and currentFolder is reset to it only the
            // first time the root is set up.
            rootFolder = new Folder(TAG, Constants.downloadFolderPath);
            currentFolder = rootFolder;
        }
    }
}
