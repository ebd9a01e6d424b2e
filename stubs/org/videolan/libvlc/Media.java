// Stand-in for libVLC's Media (org.videolan.android:libvlc 3.x). No native demuxer runs here: parse()
// reads what the platform's MediaMetadataRetriever tells of a local file (duration, picture size,
// audio/video presence) and otherwise takes the tracks from the file extension (a video file gets a
// video and an audio track, an audio file an audio track); a folder cover next to the file becomes
// the artwork, as libVLC's local art finder does.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.videolan.libvlc.util.Extensions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Media {
    private static final String TAG = "LibVLC/Media";

    /** Folder cover names that libVLC's local art finder looks for beside a file. */
    private static final String[] COVER_FILES = {"Folder.jpg", "folder.jpg", "Cover.jpg", "cover.jpg",
            "AlbumArt.jpg", "Front.jpg", "Folder.png", "cover.png"};

    public static class Meta {
        public static final int Title = 0;
        public static final int ArtworkURL = 15;
        public static final int MAX = 25;
    }

    public static class Type {
        public static final int Unknown = 0;
        public static final int File = 1;
        public static final int Directory = 2;
        public static final int Disc = 3;
        public static final int Stream = 4;
        public static final int Playlist = 5;
    }

    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
            public static final int Audio = 1;
        }
    }

    public static abstract class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        public final int type;
        public final String codec;
        public final int id;
        public final int bitrate;
        public final String language;

        private Track(int type, String codec, int id, int bitrate, String language) {
            this.type = type;
            this.codec = codec;
            this.id = id;
            this.bitrate = bitrate;
            this.language = language;
        }
    }

    public static class AudioTrack extends Track {
        public final int channels;
        public final int rate;

        public AudioTrack(String codec, int id, int bitrate, String language, int channels, int rate) {
            super(Track.Type.Audio, codec, id, bitrate, language);
            this.channels = channels;
            this.rate = rate;
        }
    }

    public static class VideoTrack extends Track {
        public final int width;
        public final int height;
        public final int frameRateNum;
        public final int frameRateDen;

        public VideoTrack(String codec, int id, int bitrate, String language, int width, int height,
                          int frameRateNum, int frameRateDen) {
            super(Track.Type.Video, codec, id, bitrate, language);
            this.width = width;
            this.height = height;
            this.frameRateNum = frameRateNum;
            this.frameRateDen = frameRateDen;
        }
    }

    public static class SubtitleTrack extends Track {
        public final String encoding;

        public SubtitleTrack(String codec, int id, String language, String encoding) {
            super(Track.Type.Text, codec, id, 0, language);
            this.encoding = encoding;
        }
    }

    private final Uri mUri;
    private final String[] mMeta = new String[Meta.MAX];
    private int mType = Type.Unknown;
    private long mDuration = -1;
    private long mLastModified = 0;
    private boolean mParsed = false;
    private final List<Track> mTracks = new ArrayList<>();
    private final List<String> mOptions = new ArrayList<>();

    /**
     * A local path, taken as a file whatever it holds, as libVLC's path constructor does.
     */
    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
        String name = uri.getLastPathSegment();
        mMeta[Meta.Title] = TextUtils.isEmpty(name) ? uri.toString() : name;
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            mType = file.isDirectory() ? Type.Directory : Type.File;
        }
    }

    /**
     * A browse or discovery result: name, type and modification time (ms, 0 if unknown) come from
     * the listing (stand-in plumbing for MediaBrowser, which libVLC builds from its media list).
     */
    public Media(LibVLC libVLC, Uri uri, String title, int type, long lastModified) {
        mUri = uri;
        mMeta[Meta.Title] = title;
        mType = type;
        mLastModified = lastModified;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getType() {
        return mType;
    }

    public synchronized String getMeta(int id) {
        if (id < 0 || id >= Meta.MAX)
            return null;
        return mMeta[id];
    }

    public synchronized boolean isParsed() {
        return mParsed;
    }

    /**
     * Parses synchronously (libVLC's parse() with local fetch). Always ends parsed; what could not
     * be read stays unknown (duration -1, no tracks for a missing file).
     */
    public synchronized boolean parse() {
        if (mParsed)
            return true;
        mTracks.clear();
        File file = "file".equals(mUri.getScheme()) && mUri.getPath() != null ? new File(mUri.getPath()) : null;
        boolean hasVideo = false, hasAudio = false;
        int width = 0, height = 0, bitrate = 0, frameRate = 0;
        boolean known = false;
        if (file != null) {
            if (!file.isFile()) {
                mParsed = true;
                return false;
            }
            mType = Type.File;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String hv = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                String ha = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                known = hv != null || ha != null;
                hasVideo = "yes".equals(hv);
                hasAudio = "yes".equals(ha);
                mDuration = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), -1);
                width = (int) toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                height = (int) toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                bitrate = (int) toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), 0);
                frameRate = Math.round(toFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)));
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (!TextUtils.isEmpty(title))
                    mMeta[Meta.Title] = title;
            } catch (RuntimeException e) {
                Log.w(TAG, "no metadata for " + file + ": " + e.getMessage());
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            mMeta[Meta.ArtworkURL] = findCover(file.getParentFile());
        }
        if (!known) {
            String ext = getExtension();
            hasVideo = Extensions.VIDEO.contains(ext);
            hasAudio = hasVideo || Extensions.AUDIO.contains(ext);
        }
        int id = 0;
        if (hasVideo)
            mTracks.add(new VideoTrack("", id++, bitrate, null, width, height, frameRate, frameRate > 0 ? 1 : 0));
        if (hasAudio)
            mTracks.add(new AudioTrack("", id, hasVideo ? 0 : bitrate, null, 0, 0));
        mParsed = true;
        return true;
    }

    /** Modification time of a listed entry in ms, 0 if unknown (stand-in plumbing). */
    public long getLastModified() {
        return mLastModified;
    }

    /** Duration in ms, -1 while unknown. */
    public synchronized long getDuration() {
        return mDuration;
    }

    public synchronized int getTrackCount() {
        return mTracks.size();
    }

    public synchronized Track getTrack(int idx) {
        if (idx < 0 || idx >= mTracks.size())
            return null;
        return mTracks.get(idx);
    }

    /** An input option such as ":sub-text-scale=60"; kept for the player. */
    public synchronized void addOption(String option) {
        mOptions.add(option);
    }

    public synchronized List<String> getOptions() {
        return new ArrayList<>(mOptions);
    }

    /** Nothing native to free here. */
    public void release() {
    }

    /** The lower-cased ".ext" of the URI's last segment, "" if none. */
    String getExtension() {
        String name = mUri.getLastPathSegment();
        if (name == null)
            return "";
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot).toLowerCase(Locale.ENGLISH);
    }

    private static String findCover(File dir) {
        if (dir == null)
            return null;
        for (String name : COVER_FILES) {
            File cover = new File(dir, name);
            if (cover.isFile())
                return Uri.fromFile(cover).toString();
        }
        return null;
    }

    private static long toLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static float toFloat(String value) {
        try {
            return value == null ? 0f : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
