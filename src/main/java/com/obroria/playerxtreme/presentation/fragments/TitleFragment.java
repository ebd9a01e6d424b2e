package com.obroria.playerxtreme.presentation.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.obroria.playerxtreme.presentation.activities.BaseActivity;

/**
 * A settings sub-page that titles the action bar with getTitleId() while it is shown.
 */
public abstract class TitleFragment extends Fragment {

    /**
     * Associated Context, set in onAttach
     */
    protected Context context = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the title comes back when a page above this one is closed. The
        // host must be a BaseActivity, or the cast throws.
        super.onResume();
        ((BaseActivity) getActivity()).setActionBarTitle(getString(getTitleId()));
    }

    /**
     * @return the R.string id of the page title
     */
    protected abstract int getTitleId();
}
