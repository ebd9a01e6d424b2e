// Stand-in for libVLC's MediaPlayer (org.videolan.android:libvlc 3.x). Nothing is decoded: the
// player keeps the state libVLC would report (opening, playing, paused, stopped, ended, error),
// a playback clock that moves the time at the chosen rate from SystemClock.uptimeMillis(), the
// media's length when its parse found one, the tracks the media lists plus added subtitle or audio
// slaves, and the audio/subtitle delays. Events go to the listener on the main looper, as libVLC
// posts them: Opening, LengthChanged, Vout, Playing, TimeChanged/PositionChanged about every 250 ms
// while playing, Paused, Stopped, EndReached at the end of a known length, EncounteredError for a
// local file that isn't there, ESAdded/ESSelected for slaves. As libVLC's subtitle autodetection
// does, a local file's media gets a subtitle track for each subtitle file beside it named as the
// file itself with a subtitle extension (movie.mp4: movie.srt).
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.util.Extensions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaPlayer {

    private static final long TICK_MS = 250;

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;

        public final int type;
        private final long arg1;
        private final float argf1;

        Event(int type, long arg1, float argf1) {
            this.type = type;
            this.arg1 = arg1;
            this.argf1 = argf1;
        }

        public long getTimeChanged() {
            return arg1;
        }

        public long getLengthChanged() {
            return arg1;
        }

        public float getPositionChanged() {
            return argf1;
        }

        public int getVoutCount() {
            return (int) arg1;
        }

        /** The Media.Track.Type of the elementary stream added, removed or selected. */
        public int getEsChangedType() {
            return (int) arg1;
        }

        public boolean getSeekable() {
            return arg1 != 0;
        }

        public boolean getPausable() {
            return arg1 != 0;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        private TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** libVLC's Media.State values. */
    private static final int STATE_IDLE = 0, STATE_OPENING = 1, STATE_PLAYING = 3, STATE_PAUSED = 4,
            STATE_STOPPED = 5, STATE_ENDED = 6, STATE_ERROR = 7;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVout = new VideoOutput();
    private EventListener mListener;
    private Media mMedia;
    private int mState = STATE_IDLE;
    private boolean mReleased = false;

    private long mLength = -1;
    private long mTimeBase = 0;
    private long mClockStart = -1;
    private float mRate = 1f;

    private final List<TrackDescription> mAudioTracks = new ArrayList<>();
    private final List<TrackDescription> mSpuTracks = new ArrayList<>();
    private int mNextEsId = 0;
    private int mAudioTrack = -1;
    private int mSpuTrack = -1;
    private int mVideoWidth, mVideoHeight;
    private boolean mHasVideo;
    private long mAudioDelay = 0, mSpuDelay = 0;
    private String mAspectRatio = null;
    private float mScale = 0f;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    /**
     * The LibVLC argument is ignored and no native player is created, whereas libVLC's constructor
     * builds its player from that instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public MediaPlayer(Media media) {
        setMedia(media);
    }

    public synchronized void setEventListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Sets the media to play; a media already playing stops first. Its tracks become known here
     * (libVLC learns them while opening).
     */
    public synchronized void setMedia(Media media) {
        if (isRunning() || mState == STATE_PAUSED)
            stop();
        mMedia = media;
        mState = STATE_IDLE;
        mTimeBase = 0;
        mClockStart = -1;
        mLength = -1;
        mAudioTracks.clear();
        mSpuTracks.clear();
        mNextEsId = 0;
        mAudioTrack = mSpuTrack = -1;
        mHasVideo = false;
        mVideoWidth = mVideoHeight = 0;
        if (media != null) {
            media.parse();
            mLength = media.getDuration() > 0 ? media.getDuration() : 0;
            for (int i = 0; i < media.getTrackCount(); i++) {
                Media.Track track = media.getTrack(i);
                if (track.type == Media.Track.Type.Audio)
                    mAudioTracks.add(new TrackDescription(track.id, trackName(mAudioTracks.size() + 1, track.language)));
                else if (track.type == Media.Track.Type.Text)
                    mSpuTracks.add(new TrackDescription(track.id, trackName(mSpuTracks.size() + 1, track.language)));
                else if (track.type == Media.Track.Type.Video) {
                    mHasVideo = true;
                    mVideoWidth = ((Media.VideoTrack) track).width;
                    mVideoHeight = ((Media.VideoTrack) track).height;
                }
                mNextEsId = Math.max(mNextEsId, track.id + 1);
            }
            if (!mAudioTracks.isEmpty())
                mAudioTrack = mAudioTracks.get(0).id;
            for (File subtitle : autodetectedSubtitles(media.getUri()))
                mSpuTracks.add(new TrackDescription(mNextEsId++, trackName(mSpuTracks.size() + 1, null)));
        }
        post(Event.MediaChanged, 0, 0f);
    }

    public synchronized Media getMedia() {
        return mMedia;
    }

    /**
     * Starts or resumes. After a stop or the end the media starts again from 0. A local file that
     * is missing ends in EncounteredError.
     */
    public synchronized void play() {
        if (mMedia == null || mReleased || isRunning())
            return;
        if (mState != STATE_PAUSED) {
            post(Event.Opening, 0, 0f);
            Uri uri = mMedia.getUri();
            if ("file".equals(uri.getScheme()) && (uri.getPath() == null || !new File(uri.getPath()).isFile())) {
                mState = STATE_ERROR;
                post(Event.EncounteredError, 0, 0f);
                return;
            }
            if (mState == STATE_STOPPED || mState == STATE_ENDED || mState == STATE_ERROR)
                mTimeBase = 0;
            if (mLength > 0)
                post(Event.LengthChanged, mLength, 0f);
            post(Event.SeekableChanged, 1, 0f);
            post(Event.PausableChanged, 1, 0f);
            if (mHasVideo) {
                post(Event.Vout, 1, 0f);
                mVout.reportLayout();
            }
        }
        mState = STATE_PLAYING;
        mClockStart = SystemClock.uptimeMillis();
        post(Event.Playing, 0, 0f);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public synchronized void pause() {
        if (!isRunning())
            return;
        mTimeBase = getTime();
        mClockStart = -1;
        mState = STATE_PAUSED;
        mHandler.removeCallbacks(mTick);
        post(Event.Paused, 0, 0f);
    }

    public synchronized void stop() {
        if (mMedia == null || mState == STATE_IDLE || mState == STATE_STOPPED)
            return;
        mHandler.removeCallbacks(mTick);
        mClockStart = -1;
        mTimeBase = 0;
        mState = STATE_STOPPED;
        post(Event.Stopped, 0, 0f);
    }

    public synchronized boolean isPlaying() {
        return isRunning();
    }

    public synchronized boolean isSeekable() {
        // This stub reports any media that is set and not in error as seekable, even before it
        // opens. libVLC reports what the opened input says about seeking.
        return mMedia != null && mState != STATE_ERROR;
    }

    /** Time in ms, -1 without media. */
    public synchronized long getTime() {
        if (mMedia == null)
            return -1;
        long time = mTimeBase;
        if (isRunning())
            time += (long) ((SystemClock.uptimeMillis() - mClockStart) * mRate);
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    public synchronized void setTime(long time) {
        if (mMedia == null || mState == STATE_ERROR)
            return;
        time = Math.max(0, mLength > 0 ? Math.min(time, mLength) : time);
        mTimeBase = time;
        if (isRunning())
            mClockStart = SystemClock.uptimeMillis();
        post(Event.TimeChanged, time, 0f);
        if (mLength > 0)
            post(Event.PositionChanged, 0, time / (float) mLength);
    }

    /** Length in ms: -1 without media, 0 while unknown. */
    public synchronized long getLength() {
        return mMedia == null ? -1 : mLength;
    }

    public synchronized float getPosition() {
        return mLength > 0 ? getTime() / (float) mLength : 0f;
    }

    public synchronized void setPosition(float pos) {
        if (mLength > 0)
            setTime((long) (pos * mLength));
    }

    public synchronized void setRate(float rate) {
        if (rate <= 0)
            return;
        mTimeBase = getTime();
        if (isRunning())
            mClockStart = SystemClock.uptimeMillis();
        mRate = rate;
    }

    public synchronized float getRate() {
        return mRate;
    }

    /** One frame forward while paused (40 ms: the stand-in knows no frame rate). */
    public synchronized void nextFrame() {
        if (mState == STATE_PAUSED)
            setTime(mTimeBase + 40);
    }

    /** "Disable" (-1) then each audio track; null when the media has none. */
    public synchronized TrackDescription[] getAudioTracks() {
        return describe(mAudioTracks);
    }

    public synchronized int getAudioTracksCount() {
        return mAudioTracks.isEmpty() ? 0 : mAudioTracks.size() + 1;
    }

    public synchronized int getAudioTrack() {
        return mAudioTrack;
    }

    public synchronized boolean setAudioTrack(int index) {
        if (index != -1 && find(mAudioTracks, index) == null)
            return false;
        mAudioTrack = index;
        post(Event.ESSelected, Media.Track.Type.Audio, 0f);
        return true;
    }

    /** "Disable" (-1) then each subtitle track, embedded or added; null when there is none. */
    public synchronized TrackDescription[] getSpuTracks() {
        return describe(mSpuTracks);
    }

    public synchronized int getSpuTracksCount() {
        return mSpuTracks.isEmpty() ? 0 : mSpuTracks.size() + 1;
    }

    public synchronized int getSpuTrack() {
        return mSpuTrack;
    }

    public synchronized boolean setSpuTrack(int index) {
        if (index != -1 && find(mSpuTracks, index) == null)
            return false;
        mSpuTrack = index;
        post(Event.ESSelected, Media.Track.Type.Text, 0f);
        return true;
    }

    /** Audio delay in microseconds. */
    public synchronized long getAudioDelay() {
        return mAudioDelay;
    }

    public synchronized boolean setAudioDelay(long delay) {
        if (mMedia == null)
            return false;
        mAudioDelay = delay;
        return true;
    }

    /** Subtitle delay in microseconds. */
    public synchronized long getSpuDelay() {
        return mSpuDelay;
    }

    public synchronized boolean setSpuDelay(long delay) {
        if (mMedia == null)
            return false;
        mSpuDelay = delay;
        return true;
    }

    /**
     * Adds a subtitle (Media.Slave.Type.Subtitle) or audio file to the playing media, as a new track,
     * selected if asked. False without media or for a local file that isn't there.
     */
    public synchronized boolean addSlave(int type, Uri uri, boolean select) {
        if (mMedia == null || uri == null)
            return false;
        if ("file".equals(uri.getScheme()) && (uri.getPath() == null || !new File(uri.getPath()).isFile()))
            return false;
        boolean subtitle = type == Media.Slave.Type.Subtitle;
        List<TrackDescription> tracks = subtitle ? mSpuTracks : mAudioTracks;
        int id = mNextEsId++;
        tracks.add(new TrackDescription(id, trackName(tracks.size() + 1, null)));
        int esType = subtitle ? Media.Track.Type.Text : Media.Track.Type.Audio;
        post(Event.ESAdded, esType, 0f);
        if (select) {
            if (subtitle)
                mSpuTrack = id;
            else
                mAudioTrack = id;
            post(Event.ESSelected, esType, 0f);
        }
        return true;
    }

    public boolean addSlave(int type, String path, boolean select) {
        return addSlave(type, Uri.fromFile(new File(path)), select);
    }

    public synchronized String getAspectRatio() {
        return mAspectRatio;
    }

    /** "16:9", "4:3"... or null for the media's own. */
    public synchronized void setAspectRatio(String aspect) {
        // The value is only stored, and nothing here changes a picture with it, whereas libVLC
        // applies the ratio to its video output.
        mAspectRatio = aspect;
    }

    public synchronized float getScale() {
        return mScale;
    }

    /** 0 fits the window. */
    public synchronized void setScale(float scale) {
        // The value is only stored, whereas libVLC rescales its video output with it.
        mScale = scale;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public synchronized void release() {
        mReleased = true;
        mHandler.removeCallbacks(mTick);
        mClockStart = -1;
        mListener = null;
        mVout.detachViews();
    }

    private boolean isRunning() {
        return mState == STATE_PLAYING && mClockStart >= 0;
    }

    private synchronized void onTick() {
        if (!isRunning() || mReleased)
            return;
        long time = getTime();
        if (mLength > 0 && time >= mLength) {
            mTimeBase = mLength;
            mClockStart = -1;
            mState = STATE_ENDED;
            post(Event.TimeChanged, mLength, 0f);
            post(Event.PositionChanged, 0, 1f);
            post(Event.EndReached, 0, 0f);
            return;
        }
        post(Event.TimeChanged, time, 0f);
        if (mLength > 0)
            post(Event.PositionChanged, 0, time / (float) mLength);
        long next = TICK_MS;
        if (mLength > 0)
            next = Math.max(1, Math.min(TICK_MS, (long) Math.ceil((mLength - time) / mRate)));
        mHandler.postDelayed(mTick, next);
    }

    private void post(int type, long arg1, float argf1) {
        final Event event = new Event(type, arg1, argf1);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    listener = mReleased ? null : mListener;
                }
                if (listener != null)
                    listener.onEvent(event);
            }
        });
    }

    /** The subtitle files beside a local file whose name is the file's own with a subtitle extension. */
    private static List<File> autodetectedSubtitles(Uri uri) {
        List<File> subtitles = new ArrayList<>();
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null)
            return subtitles;
        File file = new File(uri.getPath());
        File[] siblings = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (siblings == null)
            return subtitles;
        Arrays.sort(siblings);
        String name = baseName(file.getName());
        for (File sibling : siblings) {
            String siblingName = sibling.getName();
            int dot = siblingName.lastIndexOf('.');
            if (dot != -1 && sibling.isFile() && baseName(siblingName).equalsIgnoreCase(name)
                    && Extensions.SUBTITLES.contains(siblingName.substring(dot).toLowerCase(Locale.ENGLISH)))
                subtitles.add(sibling);
        }
        return subtitles;
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot == -1 ? fileName : fileName.substring(0, dot);
    }

    private static String trackName(int number, String language) {
        return language == null || language.isEmpty() ? "Track " + number : "Track " + number + " - [" + language + "]";
    }

    private static TrackDescription[] describe(List<TrackDescription> tracks) {
        if (tracks.isEmpty())
            return null;
        TrackDescription[] result = new TrackDescription[tracks.size() + 1];
        result[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < tracks.size(); i++)
            result[i + 1] = tracks.get(i);
        return result;
    }

    private static TrackDescription find(List<TrackDescription> tracks, int id) {
        for (TrackDescription track : tracks)
            if (track.id == id)
                return track;
        return null;
    }

    private class VideoOutput implements IVLCVout {
        private SurfaceView mVideoView, mSubtitlesView;
        private OnNewVideoLayoutListener mLayoutListener;
        private boolean mAttached = false;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            mSubtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            // This stub attaches even when no video view was set. libVLC throws
            // IllegalStateException when no video view is configured or the views are already
            // attached.
            mLayoutListener = onNewVideoLayoutListener;
            mAttached = true;
            synchronized (MediaPlayer.this) {
                if (isRunning() && mHasVideo)
                    reportLayout();
            }
        }

        @Override
        public void attachViews() {
            attachViews(null);
        }

        @Override
        public void detachViews() {
            mAttached = false;
            mLayoutListener = null;
            mVideoView = mSubtitlesView = null;
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }

        /**
         * The body is empty here, so the size is dropped. libVLC uses the window size for the
         * video output's layout.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        /**
         * The body is empty here, so the event is dropped instead of reaching the video output as
         * it does in libVLC.
         */
        @Override
        public void sendMouseEvent(int action, int button, int x, int y) {
        }

        /** Tells the layout listener the picture size, once it is known from the media. */
        void reportLayout() {
            // The visible size here equals the track's full size and the sample aspect ratio is
            // fixed at 1:1, whereas libVLC reports the decoded picture's own values.
            final int width = mVideoWidth, height = mVideoHeight;
            if (width <= 0 || height <= 0)
                return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnNewVideoLayoutListener listener = mLayoutListener;
                    if (mAttached && listener != null)
                        listener.onNewVideoLayout(VideoOutput.this, width, height, width, height, 1, 1);
                }
            });
        }
    }
}
