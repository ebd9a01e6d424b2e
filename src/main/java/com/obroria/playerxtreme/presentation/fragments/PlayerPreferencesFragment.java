/*
 * Builds the player settings screen by supplying the preference XML and title to
 * BasePreferencesFragment, then opens a dialog for some preference rows chosen by key. The theme
 * row's dialog writes the chosen colours back under that row's key, and the other listed keys each
 * open their own dialog. Every click on a row with a key, matched or not, is then passed to the
 * base handler.
 */
package com.obroria.playerxtreme.presentation.fragments;

import androidx.preference.Preference;

import com.obroria.playerxtreme.R;

public class PlayerPreferencesFragment extends BasePreferencesFragment {

    @Override
    protected int getXml() {
        return R.xml.preferences_player;
    }

    @Override
    protected int getTitleId() {
        return R.string.PlayerPreferencesFragment;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A row without a key is reported as unhandled at once and never reaches the base handler.
        if (preference.getKey() == null) {
            return false;
        }
        // An unlisted key opens nothing and falls through to the base class, just as the matched
        // keys do.
        switch (preference.getKey()) {

            case "theme_player":
                ThemePickerDialog themePickerDialog = new ThemePickerDialog();
                // The listener is set before show, so a tapped colour is kept under this row's key
                // as "startColor,endColor".
                themePickerDialog.setThemeChangedInterface(shapeColor -> preference.getSharedPreferences().edit()
                        .putString("theme_player", shapeColor.getStartColor() + "," + shapeColor.getEndColor()).apply());
                themePickerDialog.show(getFragmentManager(), "themePickerDialog");
                break;

            case "navigation":
                new NavigationDialogFragment().show(getFragmentManager(), "navigationDialog");
                break;

            case "controls":
                new ControlsDialogFragment().show(getFragmentManager(), "controlsDialog");
                break;

            case "screen":
                new ScreenDialogFragment().show(getFragmentManager(), "screenDialog");

                break;

            case "style":
                new StyleDialogFragment().show(getFragmentManager(), "styleDialog");
                break;

        }
        return super.onPreferenceTreeClick(preference);
    }
}
