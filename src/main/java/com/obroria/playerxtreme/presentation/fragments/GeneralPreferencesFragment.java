/*
 * A preferences screen that supplies only the general settings XML and its title string to the
 * shared base fragment.
 */
package com.obroria.playerxtreme.presentation.fragments;

import com.obroria.playerxtreme.R;

public class GeneralPreferencesFragment extends BasePreferencesFragment {

    public static final String TAG = "GeneralPreferencesFragment";

    @Override
    protected int getXml() {
        return R.xml.preferences_general_settings;
    }

    @Override
    protected int getTitleId() {
        return R.string.GeneralPreferencesFragment;
    }
}
