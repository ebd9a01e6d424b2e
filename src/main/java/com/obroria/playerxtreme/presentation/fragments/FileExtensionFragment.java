/*
 * Shows a list screen whose rows are layout_file_list_item views from a private ArrayAdapter
 * subclass. getView inflates a row only when the ListView passes no view to recycle, and binds no
 * data. The row count comes from the getCount override rather than from the adapter's backing
 * data, which is never filled.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obroria.playerxtreme.R;

public class FileExtensionFragment extends TitleFragment {
    private ListView lvFolderList = null;
    private FileExtensionAdapter fileExtensionAdapter = null;

    /**
     * Default constructor
     */
    public FileExtensionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_folder_list, container, false);
        lvFolderList = view.findViewById(R.id.lv_media_list);
        // The same resource id is passed to ArrayAdapter, but rows are inflated directly in
        // getView.
        fileExtensionAdapter = new FileExtensionAdapter(context, R.layout.layout_file_list_item);
        lvFolderList.setAdapter(fileExtensionAdapter);
        return view;
    }

    @Override
    protected int getTitleId() {
        return R.string.ExtensionListFragment;
    }


    private class FileExtensionAdapter extends ArrayAdapter {
        private LayoutInflater inflater = null;

        public FileExtensionAdapter(Context context, int resource) {
            super(context, resource);
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled view is returned unchanged, so a new row is inflated only on the first
            // use of each slot.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_file_list_item, null);
            }
            return view;
        }

        @Override
        public int getCount() {
            return 8;
        }
    }
}
