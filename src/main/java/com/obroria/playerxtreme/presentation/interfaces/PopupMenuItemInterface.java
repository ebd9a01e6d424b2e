package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Calls from the options popup: the view option, or a changed sort option.
 */
public interface PopupMenuItemInterface {
    void onViewSelected();

    /**
     * Carries no value, so the new sort choice is read elsewhere.
     */
    void onSortOptionsChanged();
}
