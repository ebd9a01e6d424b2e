package com.obroria.playerxtreme.presentation.fragments;

import com.obroria.playerxtreme.R;

/**
 * Navigation dialog of the player settings, in the form of StyleDialogFragment: OK and Cancel close it.
 */
public class NavigationDialogFragment extends StyleDialogFragment {

    /**
     * Only the layout differs; OK and Cancel are handled by StyleDialogFragment.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_navigation_dialog;
    }
}
