package com.obroria.playerxtreme.presentation.fragments;

import com.obroria.playerxtreme.R;

/**
 * Subtitle settings page, built from the subtitle preferences XML.
 */
public class SubtitlePreferenceFragment extends BasePreferencesFragment {

    /**
     * Read once in onCreatePreferences. The title id is read again on every resume.
     */
    @Override
    protected int getXml() {
        return R.xml.preferences_subtitle;
    }

    @Override
    protected int getTitleId() {
        return R.string.SubtitlePreferenceFragment;
    }
}
