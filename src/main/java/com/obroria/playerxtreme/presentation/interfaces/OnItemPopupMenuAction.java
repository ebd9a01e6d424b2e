package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Actions of the item popup menu; position is that of the item the menu was opened on.
 */
public interface OnItemPopupMenuAction {
    /**
     * position comes from the anchor view's tag, parsed in ItemPopupMenu.
     */
    void onPlay(int position);

    void onPlayAll(int position);

    void onFolderOpen(int position);

    void onOpenWith(int position);

    void onShare(int position);

    void onAddToLibrary(int position);

    void onRemoveFromLibrary(int position);
}
