package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Toolbar search actions, forwarded by the host to the current fragment.
 */
public interface OnActionMenuItemsClick {
    /**
     * text is the query submitted from the toolbar search field.
     */
    void onSearchSubmit(String text);

    void onSearchClose();
}
