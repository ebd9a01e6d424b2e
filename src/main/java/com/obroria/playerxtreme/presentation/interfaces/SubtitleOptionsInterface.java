package com.obroria.playerxtreme.presentation.interfaces;

/**
 * Implemented by the player activity; the subtitle lists call it when the encoding or the font
 * size changes.
 */
public interface SubtitleOptionsInterface {
    /**
     * Carries no value, so the chosen encoding is read elsewhere.
     */
    void onSubtitleEncodingChanged();

    void onFontSizeChanged();
}
