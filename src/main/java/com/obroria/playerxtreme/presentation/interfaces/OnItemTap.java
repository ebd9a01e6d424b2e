package com.obroria.playerxtreme.presentation.interfaces;

import com.obroria.playerxtreme.model.bo.Folder;
import com.obroria.playerxtreme.model.bo.MediaFile;

/**
 * Taps on a folder or a media file in a list.
 */
public interface OnItemTap {
    /**
     * One callback per item kind, so callers need no type checks.
     */
    void onFolderTap(Folder folder);

    void onMediaFileTap(MediaFile mediaFile);
}
