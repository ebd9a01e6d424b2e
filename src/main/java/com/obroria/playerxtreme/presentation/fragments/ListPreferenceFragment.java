/*
 * Shows the preference screen from preferences_list under its title string, and acts on taps of
 * three preference keys. Taps on the folders and file extensions rows replace the content of
 * fragment_placeholder with a new fragment and add it to the back stack. Tapping the theme row
 * shows a ThemePickerDialog with this fragment as its callback. Its onThemeChanged then repaints
 * the colour swatch in the visible preference list with the picked start and end colours.
 */
package com.obroria.playerxtreme.presentation.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bo.ShapeColor;
import com.obroria.playerxtreme.presentation.views.MultiColorRect;

public class ListPreferenceFragment extends BasePreferencesFragment implements ThemePickerDialog.ThemeChangedInterface
{
    /**
     * Replaced in onThemeChanged by the swatch found in the visible list.
     */
    private MultiColorRect colorSelector = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // preferences_list must contain the theme_list key; otherwise pref is null when its widget
        // layout is read.
        Preference pref = findPreference("theme_list");


        // This inflates a separate copy of the widget layout that is not attached to the screen;
        // onThemeChanged paints the preference row shown instead.
        View view = inflater.inflate(pref.getWidgetLayoutResource(), null);
        colorSelector = view.findViewById(R.id.color_rect);

        return rootView;
    }

    @Override
    protected int getXml()
    {
        return R.xml.preferences_list;
    }

    @Override
    protected int getTitleId()
    {
        return R.string.ListPreferenceFragment;
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        // A row without a key is reported as unhandled, and the base class is never asked.
        if (preference.getKey() == null)
            return false;
        switch (preference.getKey())
        {
            case "folders":
                FoldersListFragment foldersListFragment = new FoldersListFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, foldersListFragment).addToBackStack(null).commit();
                break;
            case "file_extensions":
                FileExtensionFragment fileExtensionFragment = new FileExtensionFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fileExtensionFragment).addToBackStack(null).commit();
                break;
            case "theme_list":
                ThemePickerDialog themePickerDialog = new ThemePickerDialog();
                themePickerDialog.setThemeChangedInterface(this);
                themePickerDialog.show(getFragmentManager(), "themePickerDialog");
                break;
        }
        // Keyed rows still go to the base class after the switch, and its result is returned
        // whether or not a case matched.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onThemeChanged(ShapeColor themeColor)
    {
        // Looked up again on every change, because the list view shows the preference rows rather
        // than the detached copy inflated in onCreateView.
        colorSelector = (MultiColorRect) getListView().findViewById(R.id.color_rect);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // theme colours must be valid colour strings such as "#RRGGBB".
        colorSelector.setStartColor(Color.parseColor(themeColor.getStartColor()));
        colorSelector.setEndColor(Color.parseColor(themeColor.getEndColor()));

    }
}
