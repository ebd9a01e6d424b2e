/*
 * Gives the shared preferences screen its title string and the decoder preferences XML to inflate.
 */
package com.obroria.playerxtreme.presentation.fragments;

import com.obroria.playerxtreme.R;

/**
 * A fragment to show audio/video codecs preferences
 */

public class DecoderPreferencesFragment extends BasePreferencesFragment {
    @Override
    protected int getTitleId() {
        return R.string.DecoderPreferencesFragment;
    }

    @Override
    protected int getXml() {
        return R.xml.preferences_decoder;
    }

}
