package com.obroria.playerxtreme.model.bl;

import android.net.Uri;
import android.text.TextUtils;

import org.videolan.libvlc.Media;

/**
 * The app's media wrapper: VLC's wrapper plus the human-readable file size (e.g. "1.5MB") that the
 * playlist shows. An empty artwork URL is kept as null, so that callers can fall back to the media
 * info thumbnail when the file has no artwork.
 */
public class MediaWrapper extends org.videolan.medialibrary.media.MediaWrapper {
    /**
     * Empty, not null, until setSize is called.
     */
    private String size = "";

    public MediaWrapper(Uri uri) {
        super(uri);
    }

    public MediaWrapper(Media media) {
        super(media);
    }

    @Override
    public void setArtworkURL(String artworkURL) {
        // Both null and "" are stored as null, so a null check alone tells whether artwork exists.
        super.setArtworkURL(TextUtils.isEmpty(artworkURL) ? null : artworkURL);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
