/*
 * Shows a list of placeholder folder rows in a titled fragment. The adapter holds no data: every
 * row inflates the same item layout, and the row count is fixed, so the list always shows eight
 * identical rows.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obroria.playerxtreme.R;

public class FoldersListFragment extends TitleFragment {

    private ListView lvFolderList = null;
    private FolderListAdapter folderListAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_folder_list, container, false);

        lvFolderList = view.findViewById(R.id.lv_media_list);
        folderListAdapter = new FolderListAdapter(context, R.layout.layout_folder_list_item);
        lvFolderList.setAdapter(folderListAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MenuIssues", "FolderListFragment Called Pmresume");
    }

    @Override
    protected int getTitleId() {
        return R.string.FolderListFragment;
    }

    /**
     * Serves the same row layout for every position, reusing a recycled view when the list hands
     * one in.
     */
    private class FolderListAdapter extends ArrayAdapter {

        private LayoutInflater inflater = null;

        public FolderListAdapter(Context context, int resource) {
            super(context, resource);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.layout_folder_list_item, null);
            return convertView;
        }

        @Override
        public int getCount() {
            // Fixed number of rows
            return 8;
        }

    }
}
