package com.obroria.playerxtreme.model.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.presentation.vlc.PlaybackService;
import com.obroria.playerxtreme.presentation.vlc.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * Every "play" of the app ends here: the media go to PlaybackService, which plays them, and the
 * player screen (VideoPlayerActivity) is opened on top of the caller.
 */
public class MediaUtils {

    private static final String TAG = "MediaUtils";

    /**
     * Plays a single media. Constants.selectedPlayList is cleared, since no list built earlier is
     * in step with this one.
     */
    public static void openMedia(Context context, MediaWrapper media) {
        if (media == null)
            return;
        Constants.selectedPlayList = null;
        ArrayList<MediaWrapper> list = new ArrayList<>();
        list.add(media);
        load(context, list, 0);
    }

    /**
     * Plays the list from startIndex. The callers build Constants.selectedPlayList in step with it.
     */
    public static void openList(Context context, List<MediaWrapper> list, int startIndex) {
        load(context, list, startIndex);
    }

    public static void playAll(Context context, List<MediaWrapper> list, int startIndex) {
        load(context, list, startIndex);
    }

    /**
     * Plays one file of the library or of a browsed folder; network files keep their own URI.
     */
    public static void playFile(Context context, MediaFile mediaFile) {
        if (mediaFile == null)
            return;
        com.obroria.playerxtreme.model.bl.MediaWrapper mediaWrapper;
        if (mediaFile.isNetworkMedia())
            mediaWrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(Uri.parse(mediaFile.getPath()));
        else
            mediaWrapper = new com.obroria.playerxtreme.model.bl.MediaWrapper(FileUtils.convertLocalUri(mediaFile.getPath()));
        // The file's own artwork comes first. When it is null or empty, and so stored as null, the
        // media info thumbnail is used.
        mediaWrapper.setArtworkURL(mediaFile.getArtWorkUrl());
        if (mediaWrapper.getArtworkURL() == null && mediaFile.getMediaInfo() != null)
            mediaWrapper.setArtworkURL(mediaFile.getMediaInfo().getThumbnail());
        mediaWrapper.setDisplayTitle(mediaFile.getTitle());
        mediaWrapper.setSize(mediaFile.getSize());

        ArrayList<MediaWrapper> list = new ArrayList<>();
        list.add(mediaWrapper);
        // Kept in step with the list handed to the player, as the other callers do.
        Constants.selectedPlayList = new ArrayList<>();
        Constants.selectedPlayList.add(mediaFile);
        load(context, list, 0);
    }

    /**
     * Plays a network stream given by its URL (http, rtsp, smb...).
     */
    public static void openStream(Context context, String uri) {
        // Null, empty or blank input does nothing; the URL is trimmed before it is parsed.
        if (uri == null || uri.trim().isEmpty())
            return;
        openMedia(context, new com.obroria.playerxtreme.model.bl.MediaWrapper(Uri.parse(uri.trim())));
    }

    /**
     * Starts PlaybackService (so it outlives this short binding), hands it the list and opens the
     * player, which binds the service itself.
     */
    private static void load(final Context context, final List<MediaWrapper> list, final int startIndex) {
        // A null context or an empty list does nothing: no service starts and no player opens.
        if (context == null || list == null || list.isEmpty())
            return;
        // The service is started and bound through the application context, so the binding does
        // not depend on the calling screen's lifetime.
        final Context appContext = context.getApplicationContext();
        final Intent serviceIntent = new Intent(appContext, PlaybackService.class);
        appContext.startService(serviceIntent);
        appContext.bindService(serviceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof PlaybackService.LocalBinder) {
                    PlaybackService service = ((PlaybackService.LocalBinder) binder).getService();
                    // The list is copied, so later changes to the caller's list do not reach the
                    // service.
                    service.load(new ArrayList<>(list), startIndex);
                    openPlayer(context);
                } else
                    Log.w(TAG, "PlaybackService not bound");
                // Unbound after each hand-off; the started service keeps running.
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private static void openPlayer(Context context) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // An activity started from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
