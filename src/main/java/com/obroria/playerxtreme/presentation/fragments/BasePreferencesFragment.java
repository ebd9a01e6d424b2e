package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.presentation.activities.BaseActivity;

/**
 * Base of the settings pages: a subclass gives only its preference XML and its title.
 */
public abstract class BasePreferencesFragment extends PreferenceFragmentCompat {

    /**
     * A null rootKey loads the whole XML. A key loads only the nested screen with that key.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Runs in onCreate, so subclasses can find their preferences as soon as onCreateView returns.
        setPreferencesFromResource(getXml(), rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page lies over the settings list, which is only hidden, so it needs its own background.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.settings_page_background));
    }

    /**
     * Only works for pages hosted by a BaseActivity. The cast below throws ClassCastException on
     * any other host.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back when a page pushed on top of this one is popped.
        ((BaseActivity) getActivity()).setActionBarTitle(getString(getTitleId()));
    }

    /**
     * @return the R.xml id of the preference screen
     */
    protected abstract int getXml();

    /**
     * @return the R.string id of the page title
     */
    protected abstract int getTitleId();
}
