package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Calls from the player's video settings tab back to the player.
 */
public interface OnVideoOptionsChanged {
    /**
     * Called with the id of the video track chosen in the tab.
     */
    void onVideoTrackChanged(int trackId);
}
