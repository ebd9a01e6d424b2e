package com.obroria.playerxtreme.presentation.interfaces;

import com.obroria.playerxtreme.model.bo.MediaFile;

/**
 * Told when a media file's details and thumbnail have been parsed.
 */
public interface ItemParseListener {
    /**
     * mediaFile is the file whose details and thumbnail were parsed.
     */
    void onItemParsed(MediaFile mediaFile);
}
