/*
 * Sugar ORM record describing one subtitle track attached to a media file. The string fields start
 * as "" and mediaFileId starts as -1, so a fresh instance reads as empty rather than null. The
 * selection and native flags are in-memory state only.
 */
package com.obroria.playerxtreme.model.bo;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Subtitle extends SugarRecord {
    private String url = "", subtitleId = "", subtitleName = "", subtitleLanguage = "",
            subtitleLanguageId = "";
    /**
     * Stays -1 until setMediaFileId links the subtitle to a media file's id.
     */
    private long mediaFileId = -1;
    private String filePath = "";
    /**
     * Excluded from persistence, so both flags read false on any instance loaded from the database
     * and must be set again after loading.
     */
    @Ignore
    private boolean isSelected=false, isNative=false;

    public Subtitle() {
    }

    /**
     * Sets the flag through setNative, so a subtitle built here carries isNative only while it is
     * in memory.
     */
    public Subtitle(String subtitleName, String subtitleId, boolean isNative) {
        setSubtitleName(subtitleName);
        setSubtitleId(subtitleId);
        setNative(isNative);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubtitleId() {
        return subtitleId;
    }

    public void setSubtitleId(String subtitleId) {
        this.subtitleId = subtitleId;
    }

    public String getSubtitleName() {
        return subtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.subtitleName = subtitleName;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }

    public String getSubtitleLanguageId() {
        return subtitleLanguageId;
    }

    public void setSubtitleLanguageId(String subtitleLanguageId) {
        this.subtitleLanguageId = subtitleLanguageId;
    }

    public long getMediaFileId() {
        return mediaFileId;
    }

    public void setMediaFileId(long mediaFileId) {
        this.mediaFileId = mediaFileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isNative() {
        return isNative;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
