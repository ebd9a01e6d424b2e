/*
 * Shows a single-choice list of subtitle options, either encodings or languages, and stores the
 * option the user taps. Encoding pairs passed to getInstance are shown directly, or read again
 * from JsonManager after the system recreates the fragment. When no pairs are given, languages are
 * fetched through SubtitleDownloadBL while a progress bar is shown. A tap saves the choice through
 * SubtitleLanguage or SubtitleEncoding, marks it in the adapter, and for encodings notifies the
 * host activity and goes back after 300 ms.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.JsonManager;
import com.obroria.playerxtreme.model.bl.SubtitleDownloadBL;
import com.obroria.playerxtreme.model.bo.KeyValuePair;
import com.obroria.playerxtreme.model.bo.SubtitleEncoding;
import com.obroria.playerxtreme.model.bo.SubtitleLanguage;
import com.obroria.playerxtreme.presentation.adapters.KeyValuePairAdapter;
import com.obroria.playerxtreme.presentation.interfaces.HttpResponseInterface;
import com.obroria.playerxtreme.presentation.interfaces.SubtitleOptionsInterface;

import java.util.ArrayList;

public class KeyValueListFragment extends ListFragment {

    /**
     * Stays null until onCreateView, so setProgressBarVisibility checks it first.
     */
    private ProgressBar progressBar = null;
    private ArrayList<KeyValuePair> keyValuePairs = null;
    private static final String ENCODINGS_ARG = "encodings";

    /**
     * The pairs are held in a field, not in the arguments Bundle; the arguments keep only whether
     * pairs were given, so the encoding options are read again if the system recreates the
     * fragment. Null means the languages will be fetched.
     */
    public static ListFragment getInstance(String title, Boolean showBackButton, ArrayList<KeyValuePair> keyValuePairs)
    {
        KeyValueListFragment fragment = new KeyValueListFragment();
        fragment.populateArguments(title, null, showBackButton);
        fragment.getArguments().putBoolean(ENCODINGS_ARG, keyValuePairs != null);
        fragment.keyValuePairs = keyValuePairs;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar_sub_download);
        // After recreation the field is null but the flag is still true, so the encoding list is
        // rebuilt from JsonManager.
        if(keyValuePairs == null && getArguments().getBoolean(ENCODINGS_ARG))
        {
            keyValuePairs = JsonManager.getInstance().readEncodingOptions(context);
        }
        // Still null here means language mode, which fills the list asynchronously.
        if(keyValuePairs == null)
        {
            setProgressBarVisibility(View.VISIBLE);
            SubtitleDownloadBL.getInstance().getSubLanguages(context, new HttpResponseInterface() {
                @Override
                public void onSuccess(Object object) {
                    setProgressBarVisibility(View.GONE);
                    // The callback result is cast to a list of pairs, and the language marked as
                    // selected is the one SubtitleLanguage has stored; on failure only the spinner
                    // is hidden and the list stays empty.
                    initializeAdapterWithData((ArrayList<KeyValuePair>)object, SubtitleLanguage.getSelectedValue(context));
                }

                @Override
                public void onFailure(String message) {
                    setProgressBarVisibility(View.GONE);
                }
            });
        }
        else
        {
            // Any list present at this point is treated as encodings, so its selected value comes
            // from SubtitleEncoding.
            initializeAdapterWithData(keyValuePairs, SubtitleEncoding.getSelectedValue(context));
        }

        return view;
    }

    @Override
    protected void initializeAdapter()
    {
        // Starts with no pairs; initializeAdapterWithData supplies them later.
        optionsAdapter = new KeyValuePairAdapter(context, R.layout.layout_option_item, null);
        lvOptions.setOnItemClickListener(this);
    }

    private void initializeAdapterWithData(ArrayList<KeyValuePair> keyValuePairs, String selectedValue)
    {
        if(optionsAdapter instanceof KeyValuePairAdapter)
        {
            ((KeyValuePairAdapter) optionsAdapter).setKeyValuePairs(keyValuePairs);
        }
        ((KeyValuePairAdapter)optionsAdapter).setSelectedOption(selectedValue);
        optionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps that arrive before the pairs are loaded are ignored.
        if(optionsAdapter != null && ((KeyValuePairAdapter)optionsAdapter).getKeyValuePairs() != null)
        {
            final KeyValuePair keyValuePair = ((KeyValuePairAdapter)optionsAdapter).getKeyValuePairs().get(position);
            if(keyValuePair == null)
            {
                return;
            }

            // The runtime type of the tapped pair decides which preference stores it; a pair of
            // neither type is only marked as selected.
            if(keyValuePair instanceof SubtitleLanguage)
            {
                SubtitleLanguage.storeSelectedValue(context, keyValuePair.getKey(), keyValuePair.getValue());
            }
            else if(keyValuePair instanceof SubtitleEncoding)
            {
                SubtitleEncoding.storeSelectedValue(context, keyValuePair.getKey(), keyValuePair.getValue());
                if(context != null && context instanceof SubtitleOptionsInterface)
                    ((SubtitleOptionsInterface)context).onSubtitleEncodingChanged();
            }

            ((KeyValuePairAdapter)optionsAdapter).setSelectedOption(keyValuePair.getValue());
            optionsAdapter.notifyDataSetChanged();

            // For encodings the screen goes back through the top bar after 300 ms, a gap in which
            // the new selection is visible; nothing happens if no top bar is set.
            if(keyValuePair instanceof SubtitleEncoding && settingsTopBarVH!=null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settingsTopBarVH.onBackPressed();
                    }
                },300);

            }
        }
    }

    /**
     * Ignored while the progress bar is null, for example when called before onCreateView.
     */
    public void setProgressBarVisibility(int visibility)
    {
        if(progressBar != null)
        {
            progressBar.setVisibility(visibility);
        }
    }
}
