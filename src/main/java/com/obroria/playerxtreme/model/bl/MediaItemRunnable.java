/*
 * Loads one media file's details on a worker thread: it parses the file with LibVLC and obtains a
 * thumbnail, then stores both on the MediaFile. Audio files get embedded cover art, or a frame
 * when there is none, from a single MediaMetadataRetriever shared by all runs. Video files get a
 * system-made mini thumbnail. Both kinds use CacheManager keyed by the file's title, so a cached
 * bitmap skips the extraction. The listener is static, so constructing any instance replaces it
 * for every instance, and notifyUiThread posts its callback to FileManagerActivity's UI thread.
 */
package com.obroria.playerxtreme.model.bl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.obroria.playerxtreme.PlayerExtremeApp;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.VLCInstance;
import com.obroria.playerxtreme.presentation.activities.FileManagerActivity;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;

import org.videolan.libvlc.Media;

public class MediaItemRunnable implements Runnable {

    /**
     * Shared across all instances and threads; a run holds its lock while it reads one file.
     */
    private static MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
    private static OnDataSetChanged dataSetChanged = null;
    private MediaFile mediaFile = null;
    /**
     * Set to the thread executing run() when it starts, and null until then.
     */
    public Thread mThread = null;

    public MediaItemRunnable(MediaFile mediaFile, OnDataSetChanged dataSetChanged) {
        this.mediaFile = mediaFile;
        MediaItemRunnable.dataSetChanged = dataSetChanged;
    }

    @Override
    public void run() {
        this.mThread = Thread.currentThread();
        // Wrap the LibVLC instance inside a Media descriptor
        Media media = new Media(VLCInstance.get(), this.mediaFile.getPath());
        // Parsing happens only when the Media has not been parsed yet.
        if (!media.isParsed()) {
            media.parse();
        }
        Bitmap thumbnail;
        if (this.mediaFile.isAudio()) {
            thumbnail = getAudioCover(mediaFile);
        } else {
            thumbnail = getThumbnailForVideo(mediaFile);
        }
        // Media and thumbnail are set only after both are ready; a null thumbnail is stored as is.
        this.mediaFile.setMedia(media);
        this.mediaFile.setThumbnail(thumbnail);
    }

    /**
     * Listener code usually updates views, so the callback is posted to the activity's UI thread
     * instead of running on the worker.
     */
    private void notifyUiThread() {
        FileManagerActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataSetChanged.DataSetChanged();
            }
        });
    }

    private Bitmap getThumbnailForVideo(MediaFile mediaFile) {
        Bitmap thumbnail = null;
        // The cache key is the title, not the path, so two files with the same title share one
        // cached thumbnail.
        if (!CacheManager.getInstance().bitmapExists(mediaFile.getTitle(), PlayerExtremeApp.getAppContext())) {
            thumbnail = ThumbnailUtils.createVideoThumbnail(mediaFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            // A failed extraction is not cached, so the next run for that file tries again.
            if (thumbnail != null)
                CacheManager.getInstance().storeItemToCache(thumbnail, mediaFile.getTitle(), PlayerExtremeApp.getAppContext());
        } else {
            thumbnail = CacheManager.getInstance().getBitmapFromCache(PlayerExtremeApp.getAppContext(), mediaFile.getTitle());
        }
        return thumbnail;
    }

    private Bitmap getAudioCover(MediaFile mediaFile) {
        Log.i("path", mediaFile.getPath());
        Bitmap songImage = null;
        try {
            if (!CacheManager.getInstance().bitmapExists(mediaFile.getTitle(), PlayerExtremeApp.getAppContext())) {
                // An empty path returns null before the shared retriever is touched, so no lock is
                // taken for it.
                if (mediaFile.getPath().isEmpty()) {
                    return null;
                }

                // setDataSource and the reads after it must run as one unit, because another run
                // switching the source between them would return the wrong file's image.
                synchronized (metaRetriever) {
                    metaRetriever.setDataSource(mediaFile.getPath());

                    byte[] art = metaRetriever.getEmbeddedPicture();
                    // Embedded artwork is preferred; when there is none, a frame from the file is
                    // used instead.
                    if (art != null && art.length > 0)
                        songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                    else
                        songImage = metaRetriever.getFrameAtTime();
                }

                if (songImage != null)
                    CacheManager.getInstance().storeItemToCache(songImage, mediaFile.getTitle(), PlayerExtremeApp.getAppContext());
            } else {
                songImage = CacheManager.getInstance().getBitmapFromCache(PlayerExtremeApp.getAppContext(), mediaFile.getTitle());
            }
        } catch (Exception ex) {
            // Any failure, including a file the retriever cannot open, is only logged, and the
            // bitmap obtained so far (null if extraction failed) is returned.
            ex.printStackTrace();
        }
        return songImage;
    }
}
