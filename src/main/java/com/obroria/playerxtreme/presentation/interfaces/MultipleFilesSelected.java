package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Selection state of the library grid, sent on every selection change.
 */
public interface MultipleFilesSelected {
    /**
     * hasFolder tells whether any of the selected items is a folder.
     */
    void onMultipleFilesSelected(boolean multiple, boolean hasFolder);

    void onSelectionContainsFolder(boolean containsFolder);

    void onNoFileSelected(boolean noneSelected);
}
