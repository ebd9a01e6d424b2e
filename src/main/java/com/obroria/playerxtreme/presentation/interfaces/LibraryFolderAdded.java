package com.obroria.playerxtreme.presentation.interfaces;

import com.obroria.playerxtreme.model.bo.Item;

/**
 * Told when a library folder has been created or an item renamed.
 */
public interface LibraryFolderAdded {
    /**
     * item is either the newly created folder or the renamed item.
     */
    void onFolderAdded(Item item);
}
