package com.obroria.playerxtreme.presentation.vlc;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obroria.playerxtreme.data.DBHandler;
import com.obroria.playerxtreme.model.bl.PreferenceBL;
import com.obroria.playerxtreme.model.bo.Item;
import com.obroria.playerxtreme.model.bo.MediaFile;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.model.util.VLCInstance;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.medialibrary.media.MediaWrapper;

/**
 * Holds the list being played and the one libVLC MediaPlayer; the player binds it and passes its
 * calls through. Started by MediaUtils so that it outlives the player's binding changes, and
 * stopped by the player when it closes.
 */
public class PlaybackService extends Service implements MediaPlayer.EventListener {

    private static final String TAG = "PlaybackService";

    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mMediaPlayer = null;
    private final ArrayList<MediaWrapper> mMediaList = new ArrayList<>();
    /**
     * -1 means nothing is current: nothing loaded yet, or stop() was called.
     */
    private int mCurrentIndex = -1;
    private final ArrayList<MediaPlayer.EventListener> mListeners = new ArrayList<>();

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it, so the list is lost then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Saves before release, because savePosition reads the time from the player.
        savePosition();
        if (mMediaPlayer != null) {
            // The listener is cleared first, so the stop below passes no events on to the
            // listeners.
            mMediaPlayer.setEventListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    public MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            // Created once and reused for every media and every binding.
            mMediaPlayer = new MediaPlayer(VLCInstance.get());
            mMediaPlayer.setEventListener(this);
        }
        return mMediaPlayer;
    }

    public void addEventListener(MediaPlayer.EventListener listener) {
        // A listener already added is not added twice, so rebinding does not deliver each event
        // twice.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeEventListener(MediaPlayer.EventListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        if (event.type == MediaPlayer.Event.Paused)
            savePosition();
        else if (event.type == MediaPlayer.Event.EndReached)
            // The whole media was played: saved as complete.
            saveEndPosition();
        // Decided before the listeners run. If one of them calls stop(), playIndex then finds the
        // list empty and returns.
        boolean playNext = event.type == MediaPlayer.Event.EndReached && hasNext();
        // The listeners hear of the end before the list goes on.
        for (MediaPlayer.EventListener listener : new ArrayList<>(mListeners))
            listener.onEvent(event);
        if (playNext)
            playIndex(mCurrentIndex + 1);
    }

    /**
     * Replaces the list being played and starts the media at position (0 if out of range).
     */
    public void load(List<MediaWrapper> list, int position) {
        // Saves the old media while it is still current, before the list is replaced.
        savePosition();
        mMediaList.clear();
        if (list != null)
            mMediaList.addAll(list);
        // With an empty or null list, playIndex(0) returns and nothing plays.
        if (position < 0 || position >= mMediaList.size())
            position = 0;
        playIndex(position);
    }

    /**
     * Plays the media at index: resumes from its saved position, applies the saved audio delay,
     * the subtitle size and the subtitle file saved for it.
     */
    public void playIndex(int index) {
        if (index < 0 || index >= mMediaList.size())
            return;
        // Replaying the same index, as reload does, skips the save. Moving to another index saves
        // the media being left.
        if (index != mCurrentIndex)
            savePosition();
        mCurrentIndex = index;
        MediaWrapper mw = mMediaList.get(index);
        MediaPlayer player = getMediaPlayer();
        Media media = new Media(VLCInstance.get(), mw.getUri());
        // libVLC takes the subtitle scale in percent; the preference holds 0.4, 0.6 or 1.
        media.addOption(":sub-text-scale=" + Math.round(PreferenceBL.getInstance().getSubtitleSize(this) * 100));
        player.setMedia(media);
        // Once handed to the player, the local reference is released.
        media.release();
        player.play();
        // libVLC takes the delay in microseconds. A preference of 0.5 becomes 500000.
        player.setAudioDelay((long) (PreferenceBL.getInstance().getAudioDelay(this) * Math.pow(10, 6)));
        long position = DBHandler.getInstance().getCurrentPosition(getPositionKey(mw));
        // A saved position of 0 or none starts from the beginning.
        if (position > 0)
            player.setTime(position);
        // Subtitles are stored under the URI path. For network media that is only the path part of
        // the URL.
        String subtitlePath = PreferenceUtils.getInstance().getSubtitlePath(this, mw.getUri().getPath());
        if (!TextUtils.isEmpty(subtitlePath))
            addSubtitleTrack(subtitlePath, true);
        Log.i(TAG, "playing " + mw.getLocation());
    }

    /**
     * Opens the current media again at the same time, so that options read when a media opens
     * (the subtitle size) take effect.
     */
    public void reload() {
        if (mCurrentIndex < 0)
            return;
        // Both are read before playIndex restarts the player.
        long time = getTime();
        boolean paused = !isPlaying();
        playIndex(mCurrentIndex);
        // The live time replaces the saved position that playIndex seeked to.
        if (time > 0)
            mMediaPlayer.setTime(time);
        // playIndex always plays, so a media that was paused is paused again.
        if (paused)
            mMediaPlayer.pause();
    }

    public boolean hasNext() {
        return mCurrentIndex + 1 < mMediaList.size();
    }

    public boolean hasPrevious() {
        return mCurrentIndex > 0;
    }

    public void next() {
        if (hasNext())
            playIndex(mCurrentIndex + 1);
    }

    public void previous() {
        if (hasPrevious())
            playIndex(mCurrentIndex - 1);
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void play() {
        // Does nothing while there is no current media, for example after stop().
        if (mMediaPlayer != null && mCurrentIndex >= 0)
            mMediaPlayer.play();
    }

    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    /**
     * Stops playback, saves the position and ends the service: the player has closed.
     */
    public void stop() {
        // Must run before the index is reset, because it needs the current media.
        savePosition();
        mCurrentIndex = -1;
        mMediaList.clear();
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
        // Only ends the started state. The service lives on until the player unbinds.
        stopSelf();
    }

    public long getTime() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getTime();
    }

    public void setTime(long time) {
        if (mMediaPlayer != null)
            mMediaPlayer.setTime(time);
    }

    public long getLength() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getLength();
    }

    public void setRate(float rate) {
        if (mMediaPlayer != null)
            mMediaPlayer.setRate(rate);
    }

    public List<MediaWrapper> getMedias() {
        // Returns a copy, so callers cannot change the list being played.
        return new ArrayList<>(mMediaList);
    }

    public int getCurrentMediaPosition() {
        return mCurrentIndex;
    }

    public MediaWrapper getCurrentMediaWrapper() {
        if (mCurrentIndex < 0 || mCurrentIndex >= mMediaList.size())
            return null;
        return mMediaList.get(mCurrentIndex);
    }

    public String getCurrentMediaLocation() {
        MediaWrapper mw = getCurrentMediaWrapper();
        return mw == null ? null : mw.getLocation();
    }

    public MediaPlayer.TrackDescription[] getAudioTracks() {
        return mMediaPlayer == null ? null : mMediaPlayer.getAudioTracks();
    }

    public boolean setAudioTrack(int index) {
        return mMediaPlayer != null && mMediaPlayer.setAudioTrack(index);
    }

    public boolean setAudioDelay(long delay) {
        return mMediaPlayer != null && mMediaPlayer.setAudioDelay(delay);
    }

    public MediaPlayer.TrackDescription[] getSpuTracks() {
        return mMediaPlayer == null ? null : mMediaPlayer.getSpuTracks();
    }

    public boolean setSpuTrack(int index) {
        return mMediaPlayer != null && mMediaPlayer.setSpuTrack(index);
    }

    /**
     * Adds a subtitle file to the current media; a path without scheme is taken as a local file.
     */
    public boolean addSubtitleTrack(String path, boolean select) {
        // playIndex creates the player before it calls this, so the exception only hits calls made
        // before anything played.
        if (mMediaPlayer == null)
            throw new IllegalStateException("no media player");
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path));
        return mMediaPlayer.addSlave(Media.Slave.Type.Subtitle, uri, select);
    }

    /**
     * Moves an item of the list (a playlist row dragged), keeping the current media current.
     */
    public void moveItem(int from, int to) {
        if (from < 0 || from >= mMediaList.size() || to < 0 || to >= mMediaList.size())
            return;
        MediaWrapper current = getCurrentMediaWrapper();
        // Remove, then insert at to. For [A, B, C], moving 0 to 2 gives [B, C, A]. indexOf finds
        // the first equal item.
        mMediaList.add(to, mMediaList.remove(from));
        if (current != null)
            mCurrentIndex = mMediaList.indexOf(current);
    }

    /**
     * Removes an item of the list (a playlist row swiped away). Removing the current media plays
     * the one that takes its place, or stops at the end of the list.
     */
    public void remove(int position) {
        if (position < 0 || position >= mMediaList.size())
            return;
        mMediaList.remove(position);
        // An item removed before the current one shifts the current index down by one.
        if (position < mCurrentIndex)
            mCurrentIndex--;
        else if (position == mCurrentIndex) {
            // The item that moved into the removed slot plays.
            if (mCurrentIndex < mMediaList.size())
                playIndex(mCurrentIndex);
            else {
                if (mMediaPlayer != null)
                    mMediaPlayer.stop();
                // The index moves to the new last item, or to -1 if the list is now empty.
                mCurrentIndex = mMediaList.size() - 1;
            }
        }
    }

    /**
     * The key DBHandler keeps positions under: the file path for local media (as the library's
     * MediaFile path), the location itself for network media.
     */
    private static String getPositionKey(MediaWrapper mw) {
        Uri uri = mw.getUri();
        if (uri != null && "file".equals(uri.getScheme()))
            return uri.getPath();
        return mw.getLocation();
    }

    private void savePosition() {
        MediaWrapper mw = getCurrentMediaWrapper();
        if (mw == null || mMediaPlayer == null)
            return;
        long length = mMediaPlayer.getLength();
        // An unknown length, such as a live stream reporting 0 or less, saves nothing.
        if (length <= 0)
            return;
        storePosition(getPositionKey(mw), mMediaPlayer.getTime(), length);
    }

    private void saveEndPosition() {
        MediaWrapper mw = getCurrentMediaWrapper();
        if (mw == null || mMediaPlayer == null)
            return;
        long length = mMediaPlayer.getLength();
        // Storing time equal to length marks the media as fully played.
        if (length > 0)
            storePosition(getPositionKey(mw), length, length);
    }

    /**
     * Saves the position for the library badges, and on the library's MediaFile for its detail
     * screen.
     */
    private void storePosition(String path, long time, long length) {
        DBHandler.getInstance().setCurrentPosition(path, time, length);
        Item item = DBHandler.getInstance().findMediaByPath(path);
        // Items that are not MediaFile, or none at all, only get the DBHandler entry.
        if (item instanceof MediaFile) {
            ((MediaFile) item).setCurrentTime(time);
            ((MediaFile) item).setTotalTime(length);
            item.save();
        }
    }
}
