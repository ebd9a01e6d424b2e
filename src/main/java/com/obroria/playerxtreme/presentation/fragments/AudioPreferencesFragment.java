/*
 * Audio settings screen that gives BasePreferencesFragment the preferences_audio XML resource and
 * its title string.
 */
package com.obroria.playerxtreme.presentation.fragments;

import com.obroria.playerxtreme.R;

public class AudioPreferencesFragment extends BasePreferencesFragment {
    public static final String TAG = "AudioPreferencesFragment";
    @Override
    protected int getXml() {
        return R.xml.preferences_audio;
    }

    @Override
    protected int getTitleId() {
        return R.string.AudioPreferencesFragment;
    }
}
