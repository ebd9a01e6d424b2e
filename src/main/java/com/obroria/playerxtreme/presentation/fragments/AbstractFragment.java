package com.obroria.playerxtreme.presentation.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.interfaces.OnActionMenuItemsClick;

/**
 * @class AbstractFragment
 * @brief Base class of Fragment shared by all Fragments
 */
public abstract class AbstractFragment extends Fragment implements OnActionMenuItemsClick {

    /**
     * Associated Context
     */
    protected Context context = null;

    /**
     * Log information for debugging purpose
     */
    protected boolean isBeta = true;

    /**
     * Default Fragment Container
     */
    protected LinearLayout llRoot = null;
    /**
     * Internal FragmentTransaction
     */
    private FragmentTransaction fragmentTransaction = null;

    /**
     * Initialize Fragment Base Container
     *
     * @param root
     */
    public void initRootContainer(View root) {
        // The cast fails with ClassCastException if the layout's ll_root is not a LinearLayout; a
        // missing view leaves llRoot null, which setFragmentContainerVisibility tolerates.
        this.llRoot = root.findViewById(R.id.ll_root);
    }

    /**
     * Set visibility of Fragment Container
     *
     * @param visibility
     */
    public void setFragmentContainerVisibility(int visibility) {
        // Guarded because initRootContainer may not have run, or found no ll_root view.
        if (llRoot != null) {
            llRoot.setVisibility(visibility);
        }
    }

    /**
     * Show the fragment container
     */
    public void showContent() {
        setFragmentContainerVisibility(View.VISIBLE);
    }

    /**
     * Add child fragment to this fragment
     *
     * @param fragment Fragment to be added
     * @param tag      tag of the fragment
     */
    public void showFragment(Fragment fragment, String tag) {
        // A fresh transaction is started per call; a committed FragmentTransaction cannot be
        // reused.
        this.fragmentTransaction = getChildFragmentManager().beginTransaction();
        this.fragmentTransaction.add(R.id.rlt_container, fragment, tag);
        // A null back-stack name means getCurrentFragment cannot look this child up by entry name.
        this.fragmentTransaction.addToBackStack(null);
        // commit() throws IllegalStateException if called after the host's state has been saved.
        this.fragmentTransaction.commit();
    }

    /**
     * A call-back for when the user presses the back button.
     */
    public void onBackButtonPressed() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later casts to FileManagerActivity and DB queries; it is never cleared on
        // detach.
        this.context = context;
    }

    /**
     * Getter of current Fragment
     *
     * @return current Fragment in Fragment Navigation Stack
     */
    public Fragment getCurrentFragment() {
        // Before onAttach there is no activity to query.
        if (this.context == null) return null;
        // Throws ClassCastException if this fragment is hosted by any activity other than
        // FileManagerActivity.
        FragmentManager fm = ((FileManagerActivity) context).getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0) {
            // With 3 entries the top is index 2. The entry name must equal the fragment's tag,
            // otherwise this returns null.
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(--backStackCount); // index of the top entry = size of backstack - 1
            return fm.findFragmentByTag(entry.getName());
        }

        return null;

    }


    /**
     * Refresh the content after the sort order changed
     */
    public abstract void refreshOnSort();


    /**
     * Log info messages for debugging purposes. Call-enabled if variable isBeta is true
     *
     * @param msg The info message to show.
     */
    protected void showLogInfo(String msg) {
        // Messages are written under one fixed tag whenever isBeta is true, which is its default.
        if (isBeta) Log.i("Test321", msg);
    }

    /**
     * Log warn messages for debugging purposes. Call-enabled if variable isBeta is true
     *
     * @param msg The info message to show.
     */
    protected void showWarn(String msg) {
        if (isBeta) Log.w("Test321", msg);
    }


    @Override
    public void onSearchSubmit(String text) {
    }

    @Override
    public void onSearchClose() {
    }


    /**
     * check if the media read permissions are granted
     *
     * @return true if permission is granted
     */
    boolean checkPermission() {
        // From Android 13 storage reading is split into per-media permissions; all three must be
        // granted to return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int videoPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_VIDEO);
            int audioPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_AUDIO);
            int imagePermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES);
            return videoPermission == PackageManager.PERMISSION_GRANTED &&
                    audioPermission == PackageManager.PERMISSION_GRANTED &&
                    imagePermission == PackageManager.PERMISSION_GRANTED;
        }

        // Before Android 13 the single external-storage read permission covers all media.
        int result = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * request the media read permissions
     */
    void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Result arrives at the activity's onRequestPermissionsResult with request code 143,
            // not at this fragment.
            ActivityCompat.requestPermissions(requireActivity(), new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES}, 143);
        } else {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 143);
        }
    }


}
