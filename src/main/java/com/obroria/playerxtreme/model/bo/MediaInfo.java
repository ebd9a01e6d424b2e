package com.obroria.playerxtreme.model.bo;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Track details of a parsed media file, persisted through SugarRecord and Serializable so that it
 * travels with its MediaFile. The thumbnail is a local image path or an http(s) poster link; null
 * or "" means none.
 */
public class MediaInfo extends SugarRecord implements Serializable {
    /**
     * All zero until set; Sugar stores each field as its own column.
     */
    int width, height, frameRate, channel, bitRate, sampleRate;
    String codec, thumbnail;
    /**
     * In milliseconds.
     */
    long duration;

    /**
     * No-argument constructor kept for SugarRecord to build instances when loading rows.
     */
    public MediaInfo() {

    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * In milliseconds: 90000 is a minute and a half.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Stored as given. Used as artwork in MediaUtils.playFile, where an empty value becomes null.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
