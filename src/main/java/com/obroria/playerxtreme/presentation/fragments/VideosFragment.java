/*
 * Top-level folders screen that loads media groups from DBHandler on an AsyncTask and shows them
 * as a grid. The grid's adapter receives this fragment's child FragmentManager; the child back
 * stack is what getChildFragment and popChild read. When storage permission is missing, a panel
 * with a colored explanation and a grant button is shown. onResume, refreshOnSort and the search
 * callbacks go to the topmost child fragment when there is one. Otherwise onResume resets the
 * activity's title and menus and reloads the folders.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.util.LayoutUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.adapters.GridFolderListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class VideosFragment extends AbstractFragment {
    private static final String LOGTAG = "CHILD MANAGER FIX";
    TextView tvDetail;

    /**
     * Holds the private mChildFragmentManager field of Fragment, made accessible by reflection, or
     * null when the class has no such field.
     */
    private static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // field stays null when unavailable
        }
        sChildFragmentManagerField = f;
    }
    /**
     * The latest load; it is cancelled before a new one starts, so only one result is applied at a
     * time.
     */
    AsyncTask dataloaderTask = null;
    /**
     * Written on the background thread and read in onPostExecute on the main thread after the load
     * completes.
     */
    ArrayList<Item> mediaGroups = null;
    ProgressBar loadingIndicator = null;
    private GridFolderListAdapter folderAdapter = null;
    private RecyclerView lvFoldersList;
    private GridLayoutManager folderLayoutManager = null;
    private LinearLayout layoutPermission;

    public VideosFragment() {
    }

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("Detach", "Phone Detached");
    }

    /**
     * The task's callbacks can run after the fragment has lost its activity, so both conditions
     * are checked.
     */
    public void setProgressBarVisibility(int visibility) {
        if (getActivity() != null && loadingIndicator != null)
            loadingIndicator.setVisibility(visibility);
    }

    public void refreshPhone() {
        // cancel(true) interrupts the running load, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so a stale result is not applied.
        if (dataloaderTask != null)
            dataloaderTask.cancel(true);
        dataloaderTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                mediaGroups = DBHandler.getInstance().getAllMediaGroupsAsItems(context);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Each completed load builds a new layout manager and adapter over the current
                // mediaGroups.
                reloadLibrary();
                setProgressBarVisibility(View.GONE);
                // folderAdapter can still be null when reloadLibrary returned early, because the
                // context was null or the fragment was not added.
                if (folderAdapter != null)
                    folderAdapter.refreshAdapter();
            }
        };
        dataloaderTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_videos_fragment, container, false);
        loadingIndicator = rootView.findViewById(R.id.loading_indicator_phone);
        // Tints the indeterminate spinner with the accent color.
        loadingIndicator.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        lvFoldersList = rootView.findViewById(R.id.rv_media_folders);
        layoutPermission = rootView.findViewById(R.id.layoutPermission);

        // onResume follows and, with no child shown, calls refreshPhone again, which cancels this
        // load if it is still running.
        if (checkPermission()) {
            layoutPermission.setVisibility(View.GONE);
            refreshPhone();
        } else {
            layoutPermission.setVisibility(View.VISIBLE);
            // tvDetail is looked up only when permission is missing at creation.
            tvDetail = rootView.findViewById(R.id.tvDetail);
            tvDetail.setText(getPermissionDetail());
        }
        // A tap requests permission only while it is still missing; otherwise it does nothing.
        rootView.findViewById(R.id.btnGrantPermission).setOnClickListener(view -> {
            if (!checkPermission()) {
                requestStoragePermission();
            }
        });
        return rootView;
    }

    /**
     * Joins two strings and colors only the second; if the first has 10 characters and the whole
     * has 25, the span covers 10 to 25.
     */
    private Spannable getPermissionDetail() {
        String s = getString(R.string.permission_not_allow);
        s += getString(R.string.permission_not_allow1);
        Spannable spannable = new SpannableString(s);
        // SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end take the same color.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#438EF7")), getString(R.string.permission_not_allow).length(), s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("MenuIssues", "VideosFragment Called Pmresume");
        // With a child on the back stack, only the child is resumed and the activity's menus are
        // left as they are.
        Fragment fragment = getChildFragment();
        if (fragment != null) {
            fragment.onResume();
        } else {
            // The host context is cast to FileManagerActivity and would throw ClassCastException
            // under any other activity.
            if(context != null) {
                ((FileManagerActivity) context).setActionBarTitle("Folders");
                ((FileManagerActivity) context).enableMenu(true);
                ((FileManagerActivity) context).enableLibraryMenu(true);
                ((FileManagerActivity) context).showLibraryMenu(false);
                ((FileManagerActivity) context).setHideAllMenu(true);

                ((FileManagerActivity) context).invalidateOptionsMenu();
            }
            // Permission is checked again on each resume, so the panel hides once access is
            // granted; refreshPhone runs in both cases.
            if (checkPermission()) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
            }
            refreshPhone();
        }
    }

    /**
     * Uses the name of the top back-stack entry as a fragment tag, so it finds a child only if
     * entries are named after their tags. It returns null with no activity, an empty stack or no
     * match.
     */
    private Fragment getChildFragment() {
        if (getActivity() != null) {
            int count = getChildFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                String tag = getChildFragmentManager().getBackStackEntryAt(count - 1).getName();
                return getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return null;
    }

    /**
     * Resumes after popping so the next child, or the root title and menus, are restored. Returns
     * false on an empty stack so the caller can handle back itself.
     */
    public boolean popChild() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
            onResume();
            return true;
        } else
            return false;
    }

    @Override
    public void refreshOnSort() {
        Fragment fragment = getChildFragment();
        if (fragment != null) {
            ((AbstractFragment) fragment).refreshOnSort();
        }
    }


    private void reloadLibrary() {

        if(context == null)
        {
            return;
        }

        // Five columns on tablets, four otherwise.
        int span = LayoutUtils.isTablet(context) ? 5 : 4;
        folderLayoutManager = new GridLayoutManager(context, span) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        lvFoldersList.setLayoutManager(folderLayoutManager);
        lvFoldersList.setHasFixedSize(true);
        // getChildFragmentManager throws IllegalStateException on a fragment with no host, so the
        // adapter is built only while added.
        if (!isAdded()) return;
        folderAdapter = new GridFolderListAdapter(context, mediaGroups, getChildFragmentManager());
        lvFoldersList.setAdapter(folderAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs folderLayoutManager from an earlier reloadLibrary; it sets five columns in landscape
     * and three in portrait.
     */
    private void refreshLibrary() {
        int span = LayoutUtils.isLandScape(context) ? 5 : 3;
        folderLayoutManager.setSpanCount(span);
        lvFoldersList.setAdapter(folderAdapter);
    }

    @Override
    public void onSearchSubmit(String queryText) {
        super.onSearchSubmit(queryText);
        FragmentManager fragmentManager = getChildFragmentManager();
        // Same top-of-stack lookup as getChildFragment but without the activity check; only a
        // MediaListFragment receives the query.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment instanceof MediaListFragment) {
                ((MediaListFragment) fragment).onSearchSubmit(queryText);
            }
        }
    }

    @Override
    public void onSearchClose() {
        // Only a MediaListFragment child is told that the search closed.
        super.onSearchClose();
        Fragment fragment = getChildFragment();
        if (fragment instanceof MediaListFragment) {
            ((MediaListFragment) fragment).onSearchClose();
        }
    }
}
