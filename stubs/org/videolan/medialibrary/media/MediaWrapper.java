// Stand-in for VLC medialibrary's media.MediaWrapper (VLC for Android; the medialibrary module is
// not served): one media of a list, told apart by the media's parsed tracks, its libVLC type
// (folder, playlist) or else its file extension, with its title and artwork.
package org.videolan.medialibrary.media;

import android.net.Uri;
import android.text.TextUtils;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.Extensions;

import java.util.Locale;

public class MediaWrapper {
    public final static int TYPE_ALL = -1;
    public final static int TYPE_VIDEO = 0;
    public final static int TYPE_AUDIO = 1;
    public final static int TYPE_GROUP = 2;
    public final static int TYPE_DIR = 3;
    public final static int TYPE_SUBTITLE = 4;
    public final static int TYPE_PLAYLIST = 5;

    private final Uri mUri;
    private String mTitle;
    private String mDisplayTitle;
    private String mArtworkURL;
    private int mType = TYPE_ALL;
    private long mLastModified = 0L;

    public MediaWrapper(Uri uri) {
        if (uri == null)
            throw new NullPointerException("uri was null");
        mUri = uri;
        defineType();
    }

    public MediaWrapper(Media media) {
        if (media == null)
            throw new NullPointerException("media was null");
        mUri = media.getUri();
        mLastModified = media.getLastModified();
        if (media.isParsed()) {
            for (int i = 0; i < media.getTrackCount(); ++i) {
                Media.Track track = media.getTrack(i);
                if (track == null)
                    continue;
                if (track.type == Media.Track.Type.Video) {
                    mType = TYPE_VIDEO;
                    break;
                } else if (track.type == Media.Track.Type.Audio) {
                    mType = TYPE_AUDIO;
                }
            }
        }
        mTitle = media.getMeta(Media.Meta.Title);
        mArtworkURL = media.getMeta(Media.Meta.ArtworkURL);
        if (mType == TYPE_ALL) {
            if (media.getType() == Media.Type.Directory)
                mType = TYPE_DIR;
            else if (media.getType() == Media.Type.Playlist)
                mType = TYPE_PLAYLIST;
        }
        defineType();
    }

    private void defineType() {
        if (mType != TYPE_ALL)
            return;
        String filename = mUri.getLastPathSegment();
        if (TextUtils.isEmpty(filename))
            filename = mTitle;
        if (TextUtils.isEmpty(filename))
            return;
        int index = filename.indexOf('?');
        if (index != -1)
            filename = filename.substring(0, index);
        index = filename.lastIndexOf('.');
        if (index == -1)
            return;
        String fileExt = filename.substring(index).toLowerCase(Locale.ENGLISH);
        if (Extensions.VIDEO.contains(fileExt))
            mType = TYPE_VIDEO;
        else if (Extensions.AUDIO.contains(fileExt))
            mType = TYPE_AUDIO;
        else if (Extensions.SUBTITLES.contains(fileExt))
            mType = TYPE_SUBTITLE;
        else if (Extensions.PLAYLIST.contains(fileExt))
            mType = TYPE_PLAYLIST;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getLocation() {
        return mUri.toString();
    }

    public String getFileName() {
        return mUri.getLastPathSegment();
    }

    /**
     * The display title if one was set, else the media's title, else the file name without its
     * extension.
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(mDisplayTitle))
            return mDisplayTitle;
        if (!TextUtils.isEmpty(mTitle))
            return mTitle;
        String fileName = getFileName();
        if (fileName == null)
            return "";
        int end = fileName.lastIndexOf('.');
        return end <= 0 ? fileName : fileName.substring(0, end);
    }

    public void setDisplayTitle(String title) {
        mDisplayTitle = title;
    }

    public int getType() {
        return mType;
    }

    /** Last modification time in ms, 0 when the media did not tell. */
    public long getLastModified() {
        return mLastModified;
    }

    public String getArtworkURL() {
        return mArtworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        mArtworkURL = artworkURL;
    }
}
