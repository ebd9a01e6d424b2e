// Stand-in for libVLC's util.VLCUtil (org.videolan.android:libvlc 3.x). There is no libVLC decoder to
// grab a frame with; getThumbnail asks the platform's MediaMetadataRetriever for a frame of a local
// file instead, and answers null (no thumbnail) when it has none.
package org.videolan.libvlc.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import org.videolan.libvlc.LibVLC;

import java.nio.ByteBuffer;

public class VLCUtil {
    private static final String TAG = "LibVLC/VLCUtil";

    /**
     * A frame of the media as width*height ARGB_8888 pixels, scaled to fill the size, or null.
     */
    public static byte[] getThumbnail(LibVLC libVLC, Uri uri, int width, int height) {
        if (uri == null || !"file".equals(uri.getScheme()) || width <= 0 || height <= 0)
            return null;
        // This stub never uses the libVLC argument; only a local file that the platform retriever
        // can read yields a frame.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null)
                return null;
            Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
            if (scaled.getConfig() != Bitmap.Config.ARGB_8888)
                scaled = scaled.copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
            scaled.copyPixelsToBuffer(buffer);
            return buffer.array();
        } catch (RuntimeException e) {
            Log.w(TAG, "no frame for " + uri + ": " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
