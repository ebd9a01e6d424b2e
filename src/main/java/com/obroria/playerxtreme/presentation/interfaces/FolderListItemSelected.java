package com.obroria.playerxtreme.presentation.interfaces;

import com.obroria.playerxtreme.model.bo.LibraryFolder;

/**
 * Result of the move dialog: the chosen library folder, or closed.
 */
public interface FolderListItemSelected {
    /**
     * selectedFolder is the library folder the items are moved into.
     */
    void onFolderListItemSelected(LibraryFolder selectedFolder);

    void onFolderListClosed();
}
