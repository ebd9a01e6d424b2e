package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.util.FileUtils;

/**
 * A fragment to populate items from external drive
 */
public class DriveFragment extends FolderNavigationFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "SD Card";
    private String mParam1;
    private String mParam2;


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DriveFragment.
     */
    public static DriveFragment newInstance(String param1, String param2) {
        DriveFragment fragment = new DriveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The super class builds the view, and the items are fetched right after that with no
        // delay.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //set list view items
        fetchItemList();
        return view;
    }

    public DriveFragment() {
        // Required empty public constructor
    }

    public static DriveFragment newInstance() {
        return new DriveFragment();
    }

    public static DriveFragment newInstance(Folder folder) {
        DriveFragment fragment = new DriveFragment();
        fragment.currentFolder = folder;
        return fragment;
    }

    @Override
    public void initializeRootFolder() {
        if (rootFolder == null) {
            String rootFolderPath = getDrivePath();
            Item item = DBHandler.getInstance().getItem(rootFolderPath);
            // The database entry is reused only when it is a Folder, and otherwise a new folder is
            // made for the same path.
            if (item != null && item instanceof Folder) {
                rootFolder = (Folder) item;
                rootFolder.setTitle(TAG);
            } else {
                rootFolder = new Folder(TAG, rootFolderPath);
            }
            if (currentFolder == null) {
                currentFolder = rootFolder;
            }
        }
    }

    /**
     * Get path of the external drive, falling back to the default emulated storage
     */
    public static String getDrivePath() {
        // Order tried: the configured external storage path if it is not empty, then
        // /storage/emulated/0 if that exists, then the public directory constant.
        String drivePath;
        if (!Constants.externalStoragePath.equals("")) {
            drivePath = Constants.externalStoragePath;
        } else {
            drivePath = Constants.internalStoragePath;
            if (!FileUtils.isExist(Constants.internalStoragePath)) {
                drivePath = Constants.EXTERNAL_PUBLIC_DIRECTORY;
            }
        }
        return drivePath;
    }

}
