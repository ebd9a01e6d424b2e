/*
 * Offers three rows on the phone tab (videos, music and browse) and hands each choice to the
 * hosting FileManagerActivity. Each tap first increases a seen count in PreferenceUtils and asks
 * the activity to show its upgrade dialog, then switches fragments with selection code 1, 2 or 3.
 * onResume sets the action bar title and turns the menus off, and popChild runs onResume again
 * after popping a child fragment.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;

public class PhoneFragment extends AbstractFragment implements View.OnClickListener {

    RelativeLayout rltVideos;
    RelativeLayout rltMusic;
    RelativeLayout rltBrowse;


    public static PhoneFragment newInstance() {
        return new PhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_phone_fragment, container, false);
        rltVideos = view.findViewById(R.id.rlt_videos);
        rltMusic = view.findViewById(R.id.rlt_music);
        rltBrowse = view.findViewById(R.id.rlt_browse);

        rltVideos.setOnClickListener(this);
        rltMusic.setOnClickListener(this);
        rltBrowse.setOnClickListener(this);
        return view;
    }

    @Override
    public void refreshOnSort() {

    }

    @Override
    public void onClick(View view) {

        // The three branches differ only in the code passed on: 1 for videos, 2 for music and 3
        // for browse. A click on any other view does nothing.
        int id = view.getId();
        if (id == R.id.rlt_videos) {
            PreferenceUtils.getInstance().increaseSeenVideoCount(context);
            ((FileManagerActivity) context).showUpgradeDialog();
            ((FileManagerActivity) getActivity()).changeFragmentForPhoneSelection(1);
        } else if (id == R.id.rlt_music) {
            PreferenceUtils.getInstance().increaseSeenVideoCount(context);
            ((FileManagerActivity) context).showUpgradeDialog();
            ((FileManagerActivity) getActivity()).changeFragmentForPhoneSelection(2);
        } else if (id == R.id.rlt_browse) {
            PreferenceUtils.getInstance().increaseSeenVideoCount(context);
            ((FileManagerActivity) context).showUpgradeDialog();
            ((FileManagerActivity) getActivity()).changeFragmentForPhoneSelection(3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when context is null, because each call below casts it to FileManagerActivity;
        // the host must be that activity for the casts to succeed.
        if (context != null) {
            ((FileManagerActivity) context).setActionBarTitle("Phone");
            ((FileManagerActivity) context).enableMenu(false);
            ((FileManagerActivity) context).enableLibraryMenu(false);
            ((FileManagerActivity) context).invalidateOptionsMenu();
        }
    }

    /**
     * Pops one child back-stack entry immediately and runs onResume again so the title and menus
     * are reset, then returns true. Returns false and changes nothing when the child back stack is
     * empty.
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
