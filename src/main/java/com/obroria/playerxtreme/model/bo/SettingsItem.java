package com.obroria.playerxtreme.model.bo;

/**
 * A row of the settings list: its icon resource and title.
 */
public class SettingsItem {
    private final int iconId;
    private final String title;

    /**
     * iconId is a drawable resource id; both values are fixed when the row is built.
     */
    public SettingsItem(int iconId, String title) {
        this.iconId = iconId;
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }
}
