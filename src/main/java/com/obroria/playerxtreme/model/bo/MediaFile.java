/*
 * Describes one playable file: its path and title, size, playback times, subtitle state and
 * metadata, plus a libvlc Media whose tracks can be read once it has been parsed. Metadata and
 * thumbnail parsing is handed to the MediaLibrary singleton, and these calls check mediaInfo,
 * omdbInfo and the audio flag to skip work already done. initializeMediaFile builds the Media from
 * a MediaWrapper's URI and sets the audio flag and item type, which Folder's audio and video lists
 * filter on. The Media and Bitmap are transient and ignored by the ORM, so they are not saved with
 * the rest.
 */
package com.obroria.playerxtreme.model.bo;

import android.content.Context;
import android.graphics.Bitmap;

import com.orm.dsl.Ignore;
import com.obroria.playerxtreme.model.bl.MediaLibrary;
import com.obroria.playerxtreme.model.bl.MediaWrapper;
import com.obroria.playerxtreme.model.util.PreferenceUtils;
import com.obroria.playerxtreme.model.util.VLCInstance;
import com.obroria.playerxtreme.presentation.interfaces.ItemParseListener;
import com.obroria.playerxtreme.presentation.interfaces.OnDataSetChanged;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.videolan.libvlc.Media;

public class MediaFile extends Item implements Serializable {
    /**
     * Transient, so after Java deserialization this is null and the track queries return nothing
     * until initializeMediaFile or setMedia runs again.
     */
    @Ignore
    private transient  Media media = null;
    @Ignore
    private transient Bitmap thumbnail = null;
    private boolean isNetworkMedia = false;
    private String artWorkUrl = "";
    /**
     * Size in megabytes as a float; -1, or any value not above zero, shows as "--" in getSize.
     */
    private float fileSize = -1;
    private boolean isAudio = false;
    private MediaInfo mediaInfo = null;
    @Ignore
    private String subtitleName = "";
    /**
     * Both stay at -1 until they are set.
     */
    private long currentTime = -1L, totalTime = -1L;
    private OmdbInfo omdbInfo = null;
    private String audioCodec = "";
    private boolean nativeSubtitle = false;
    /**
     * Set by getVideoTrack when the first video track is no wider than it is tall, or by
     * setPortrait.
     */
    private boolean isPortrait = false;

    public MediaFile(){
        super();
    }

    public MediaFile(String title, String path){
        super();
        this.setTitle(title);
        this.Path = path;
    }

    /**
     * Takes the title from the text after the last '/', so "/sdcard/Movies/a.mp4" gives "a.mp4";
     * with no '/' the title is not set here.
     */
    public MediaFile(String path){
        super();
        this.Path = path;
        int slashIndex = path.lastIndexOf("/");
        if(slashIndex != -1){
            setTitle(path.substring(slashIndex + 1));
        }
    }

    public MediaFile(MediaWrapper mediaWrapper){
        Path = mediaWrapper.getLocation();
        setTitle(mediaWrapper.getTitle());
        artWorkUrl = mediaWrapper.getArtworkURL();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Boolean isAudio() {
        return isAudio;
    }

    public void setAudio(Boolean audio) {
        isAudio = audio;
    }

    public float getFileSize() {
        return fileSize;
    }

    public boolean isNetworkMedia() {
        return isNetworkMedia;
    }

    public void setNetworkMedia(boolean networkMedia) {
        isNetworkMedia = networkMedia;
    }

    public String getSubtitleName() {
        return subtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.subtitleName = subtitleName;
    }

    public String getArtWorkUrl() {
        return artWorkUrl;
    }

    public void setArtWorkUrl(String artWorkUrl) {
        this.artWorkUrl = artWorkUrl;
    }

    public String getSize(){
        if (fileSize > 0) {
            // fileSize is stored in megabytes
            return formatFileSize(Math.round((double) fileSize * 1024 * 1024));
        } else {
            return "--";
        }
    }

    /**
     * Picks the largest unit whose value is above 1 and prints it with one decimal. The test is
     * strict, so 1536 bytes gives "1.5KB" but exactly 1024 gives "1024.0Bytes".
     */
    public String formatFileSize(long size){
        double kb = size / 1024D;
        double mb = kb / 1024D;
        double gb = mb / 1024D;
        double tb = gb / 1024D;

        DecimalFormat df = new DecimalFormat("0.0");
        if(tb > 1){
            return df.format(tb).concat("TB");
        }else if (gb > 1){
            return df.format(gb).concat("GB");
        }else if (mb > 1){
            return df.format(mb).concat("MB");
        }else if (kb > 1){
            return df.format(kb).concat("KB");
        }else {
            return df.format(size).concat("Bytes");
        }
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public String getTitleWithoutExtension(){
        String title = getTitle();
        // Cuts at the last dot only, so "show.s01.mkv" gives "show.s01"; a title with no dot is
        // returned whole.
        int dotIndex = title.lastIndexOf(".");
        if(dotIndex != -1){
            return getTitle().substring(0, dotIndex);
        }
        return title;
    }

    public String getExtension(){
        int dotIndex = getTitle().lastIndexOf(".");
        if(dotIndex != -1){
            // Returns the text after the last dot, so "a.mp4" gives "mp4"; a trailing dot gives an
            // empty extension.
            return getTitle().substring(dotIndex + 1, getTitle().length());
        }else {
            return "";
        }
    }

    public String getParentDirectoryPath(){
        String path = getPath();
        int slashIndex = path.lastIndexOf("/");
        if(slashIndex != -1){
            // For "/sdcard/a.mp4" returns "/sdcard". For "/a.mp4" the slash is at index 0, which
            // gives an empty string, the same as a path with no slash.
            return path.substring(0, slashIndex);
        }
        return "";
    }

    public void parseThumbnail(ItemParseListener itemParseListener) {
        // Needs mediaInfo from an earlier parse and skips audio, so a thumbnail is requested only
        // for parsed non-audio files.
        if(mediaInfo != null && !isAudio()) {
            MediaLibrary.getInstance().parseThumbnail(this, itemParseListener);
        }
    }

    public void parseItem(ItemParseListener itemParseListener){
        parseItem(false, itemParseListener);
    }

    public void parseItem(boolean fetchAlternate,ItemParseListener itemParseListener) {
        // Parses when there is no mediaInfo yet, or for a non-audio file that still lacks
        // omdbInfo. Audio that already has mediaInfo is left alone, and fetchAlternate is passed
        // to MediaLibrary unchanged.
        if(mediaInfo == null || (!isAudio() && omdbInfo == null))
            MediaLibrary.getInstance().parseMedia(this,itemParseListener, fetchAlternate);
    }

    @Override
    public void parseItem(OnDataSetChanged onDataSetChanged, boolean parseRecursive) {
        //do nothing for mediafile in such cases use parseItem(ItemParseListener itemParseListener) method
    }

    public Media.AudioTrack getAudioTrack(){
        if(media != null && media.isParsed()) {
            // Returns the first audio track in index order; returns null when there is no Media,
            // when it is not parsed yet, or when no audio track exists.
            for (int i = 0; i < media.getTrackCount(); i++) {
                Media.Track track = media.getTrack(i);
                if(track != null && track.type == Media.Track.Type.Audio){
                    return (Media.AudioTrack)track;
                }
            }
        }
        return null;
    }

    public Media.VideoTrack getVideoTrack(){
        if(media != null && media.isParsed()) {
            for (int i = 0; i < media.getTrackCount(); i++) {
                Media.Track track = media.getTrack(i);
                if(track != null && track.type == Media.Track.Type.Video){
                    Media.VideoTrack videoTrack = (Media.VideoTrack)track;
                    // A square frame counts as portrait; a wider frame leaves isPortrait as it was
                    // rather than clearing it.
                    if(videoTrack.width <= videoTrack.height){
                        isPortrait = true;
                    }
                    return videoTrack;
                }
            }
        }
        return null;
    }

    public void detectNativeSubtitle(){
        if(media != null && media.isParsed()) {
            for (int i = 0; i < media.getTrackCount(); i++) {
                Media.Track track = media.getTrack(i);
                // Only ever sets the flag to true and stops at the first text track; a missing or
                // unparsed Media leaves it unchanged.
                if (track != null && track.type == Media.Track.Type.Text) {
                    setNativeSubtitle(true);
                    break;
                }
            }
        }
    }

    public String getAudioTracks(){
        String audioTracks = "";
        if(media != null && media.isParsed()){
            for (int i = 0; i < media.getTrackCount(); i++) {
                Media.Track track = media.getTrack(i);
                if(track != null && track.type == Media.Track.Type.Audio) {
                    // Each codec is followed by a comma, so two tracks give "A,B," before the trim
                    // below.
                    audioTracks = audioTracks + track.codec + ",";
                }
            }
        }
        // Drops the trailing comma; with no audio tracks the result stays empty.
        if(audioTracks.length() > 0){
            audioTracks = audioTracks.substring(0, audioTracks.length() - 1);
        }
        return audioTracks;
    }

    public void initializeMediaFile(Media media, MediaWrapper mediaWrapper) {
        // A new Media is built from the wrapper's URI, and the media argument is read only for its
        // artwork URL.
        this.media = new Media(VLCInstance.get(), mediaWrapper.getUri());
        artWorkUrl = media.getMeta(Media.Meta.ArtworkURL);
        // wrapper type 1 = audio, 0 = video
        if (mediaWrapper.getType() == MediaWrapper.TYPE_AUDIO) {
            // The item type codes 2 and 1 are the ones Folder.getAudioList and getVideoList
            // select; any other wrapper type gets 3.
            setAudio(true);
            setType(2);
        } else if (mediaWrapper.getType() == MediaWrapper.TYPE_VIDEO) {
            setType(1);
        } else {
            setType(3);
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public boolean isNativeSubtitle() {
        return nativeSubtitle;
    }

    public boolean haveSubtitle(Context context){
        // An embedded subtitle track answers true at once. Otherwise a subtitle path stored in
        // preferences for this file's path counts, and an empty path means none.
        if(nativeSubtitle){
            return nativeSubtitle;
        }else {
            String subtitlePath = PreferenceUtils.getInstance().getSubtitlePath(context, getPath());
            return !subtitlePath.isEmpty();
        }
    }

    public void setNativeSubtitle(boolean nativeSubtitle) {
        this.nativeSubtitle = nativeSubtitle;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public OmdbInfo getOmdbInfo() {
        return omdbInfo;
    }

    public void setOmdbInfo(OmdbInfo omdbInfo) {
        this.omdbInfo = omdbInfo;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }
}
