package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Calls from the playlist dialog back to the player.
 */
public interface OnPlayListItemSelected {
    /**
     * position is the index of the chosen entry in the playlist.
     */
    void onPlayListItemSelected(int position);

    void onPlayListClosed();
}
