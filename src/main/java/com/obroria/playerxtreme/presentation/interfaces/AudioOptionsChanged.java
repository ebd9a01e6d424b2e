package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Calls from the player's audio settings tab back to the player.
 */
public interface AudioOptionsChanged {
    /**
     * Called with the id of the audio track chosen in the tab.
     */
    void onAudioTrackChanged(int trackId);

    void onAudioDelayChanged();
}
