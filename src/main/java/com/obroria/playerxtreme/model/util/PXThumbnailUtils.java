package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.R;
import com.obroria.playerxtreme.model.bl.CodeUtils;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.bo.MediaInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.VLCUtil;

/**
 * Thumbnail helpers for media files: grabs a frame with MediaMetadataRetriever, renders one
 * through libVLC, or falls back to the media's cover artwork.
 */
public class PXThumbnailUtils extends ThumbnailUtils {

    public static final int TARGET_SIZE_MICRO_THUMBNAIL = 96;

    /**
     * Creates a video thumbnail for a video. May return null if the video is corrupt or the format is not
     * supported.
     *
     * <p>If no frame can be extracted, the media's artwork is used instead. Marks the file as portrait
     * when the resulting bitmap is not wider than it is high.
     *
     * @return A Bitmap, or null if no frame and no artwork could be read
     */
    public static Bitmap createVideoThumbnail(
            Context context, MediaFile file) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (!file.isNetworkMedia()) {
                retriever.setDataSource(file.getPath());
                // A negative time lets the retriever pick a representative frame itself. Network
                // media skips this step entirely, so only artwork can serve it.
                bitmap = retriever.getFrameAtTime(-1);
            }
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Release runs even after a failed setDataSource, so the native retriever is never
                // left open. Cleanup errors are swallowed so they cannot hide a bitmap that was
                // already read.
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            } catch (IOException e) {
                // Ignore failures while cleaning up.
            }
        }

        // Square frames count as portrait too, e.g. 480x480 sets the flag. The flag is only ever
        // set here and never cleared.
        if (bitmap != null && bitmap.getWidth() <= bitmap.getHeight()) {
            file.setPortrait(true);
        }

        if (bitmap == null) {
            // Fallback for network media and for files whose frame could not be read. A null
            // artwork path makes this return null.
            bitmap = getThumbnailFromArtWork(file);
            if (bitmap != null) {
                if (bitmap != null && bitmap.getWidth() <= bitmap.getHeight()) {
                    file.setPortrait(true);
                }
                return bitmap;
            }
        } else {
            return bitmap;
        }
        return null;
    }

    public static void createVideoThumbnailFromNative(Context context, MediaFile file) {
        // The dimension, which getDimension already gives in pixels, sets the size libVLC renders at.
        int thumbnailWidth = (int) context.getResources().getDimension(R.dimen.grid_card_thumb_width);
        int thumbnailHeight = (int) context.getResources().getDimension(R.dimen.grid_card_thumb_height);

        byte[] thumbnail;

        try {
            thumbnail = VLCUtil.getThumbnail(VLCInstance.get(), file.getMedia().getUri(), thumbnailWidth, thumbnailHeight);
            if (thumbnail == null)
                return;

            // The buffer must hold width*height*4 bytes for ARGB_8888. copyPixelsFromBuffer throws
            // if libVLC returns fewer bytes.
            Bitmap bitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(thumbnail));

            MediaInfo mediaInfo = file.getMediaInfo();
            // A new MediaInfo is saved before it is attached, so the file refers to a stored row.
            // It is saved a second time once the thumbnail path is set.
            if (mediaInfo == null) {
                mediaInfo = new MediaInfo();
                mediaInfo.save();
                file.setMediaInfo(mediaInfo);
            }
            // The image name is the title with the id appended. Two files with the same title
            // therefore still get different names.
            mediaInfo.setThumbnail(CodeUtils.storeImage(context, bitmap, file.getTitle() + file.getId()));
            mediaInfo.save();
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getThumbnailFromArtWork(MediaFile file) {
        String artWork = file.getMedia().getMeta(Media.Meta.ArtworkURL);
        return readCoverBitmap(artWork);
    }

    private static Bitmap readCoverBitmap(String uri) {
        if (uri == null)
            return null;
        Resources res = PlayerExtremeApp.getAppResources();
        String path = Uri.decode(uri);
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        int height = res.getDimensionPixelSize(R.dimen.grid_card_thumb_height);
        int width = res.getDimensionPixelSize(R.dimen.grid_card_thumb_width);
        // The first pass reads only the image size and allocates no pixels.
        bmpOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, bmpOptions);

        // A zero or negative size means the file is missing or cannot be decoded, so the full
        // decode is skipped.
        if (bmpOptions.outWidth <= 0 || bmpOptions.outHeight <= 0)
            return null;
        if (bmpOptions.outWidth > width) {
            // Decoding does not read outWidth or outHeight, so this has no effect on the size of
            // the returned bitmap.
            bmpOptions.outWidth = width;
            bmpOptions.outHeight = height;
        }

        try {
            bmpOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, bmpOptions);
        } catch (final OutOfMemoryError e) {
            return null;
        }
    }

}
