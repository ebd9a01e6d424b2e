/*
 * Reads and writes app settings such as playback positions, subtitle and audio options, sort
 * options and usage counters in the default SharedPreferences. It is held as one eagerly created
 * singleton and caches nothing, so every call reads or writes the stored value directly. Each
 * getter returns a fixed default when its key is absent. Each setter writes through an editor and
 * calls commit(), so the value is written before the call returns.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceBL {

    /**
     * Sort type, folder-first and ascending share these public keys with any code that reads the
     * same entries. The two counter keys default to 0.
     */
    public static final String SORT_TYPE_KEY = "type";
    public static final String FOLDER_FIRST_KEY = "folder_first";
    public static final String ASCENDING_KEY = "ascending";
    public static final String VIDEO_PLAYING_COUNT = "videoPlayingCount";
    public static final String VIDEO_OPEN_NETWORK = "openNetworkCount";
    /**
     * Created at class load; the private constructor keeps it the only instance.
     */
    private static PreferenceBL ourInstance = new PreferenceBL();

    public static PreferenceBL getInstance() {
        return ourInstance;
    }

    private PreferenceBL() {
    }

    /**
     * The file name itself is the preference key, one float per file. getLastPlayedTime reads it
     * back and returns -1 when that file has no stored position.
     */
    public void setLastPlayedTime(Context context, String fileName, float time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(fileName, time);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    public int getInitVersion(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no version has been stored yet, for example on a fresh install before
        // setInitVersion runs.
        return preferences.getInt("version", -1);
    }

    public void setInitVersion(Context context, int version) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version", version);
        editor.commit();
    }

    public float getLastPlayedTime(Context context, String fileName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat(fileName, -1);
    }

    public long getLastPlayedFile(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a long id; -1 when no file has been recorded.
        return preferences.getLong("last_played", -1);
    }

    public void setLastPlayedFile(Context context, long fileId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_played", fileId);
        editor.commit();
    }

    public void setFolderFirst(Context context, Boolean flag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FOLDER_FIRST_KEY, flag);
        editor.commit();
    }

    public float getSubtitleSize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of 1 is the same value the "Large" label maps to, so an unset size reads as
        // "Large" in getSubtitleSizeString.
        return preferences.getFloat("subTileSize", 1);
    }

    public void setSubtitleSize(Context context, float size) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("subTileSize", size);
        editor.commit();
    }

    public float getSubtitleDelay(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both the subtitle and audio delays default to 0, meaning no offset.
        return preferences.getFloat("subTileDelay", 0);
    }

    public void setSubtitleDelay(Context context, float delay) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("subTileDelay", delay);
        editor.commit();
    }

    public float getAudioDelay(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getFloat("audioDelay", 0);
    }

    public void setAudioDelay(Context context, float delay) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("audioDelay", delay);
        editor.commit();
    }

    public String getSubtitleLanguageId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a comma-joined pair. SubtitleDownloadBL.searchSubtitles splits it on the comma
        // and sends the second part, so "English,eng" yields "eng".
        return preferences.getString("subLanguageId", "English,eng");
    }

    public void setSubtitleLanguageId(Context context, String langId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("subLanguageId", langId);
        editor.commit();
    }

    public String getSubtitleEncoding(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same comma-joined form as the language id; nothing in this class splits it.
        return preferences.getString("subEncoding", "Universal (UTF-8),UTF-8");
    }

    public void setSubtitleEncoding(Context context, String encoding) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("subEncoding", encoding);
        editor.commit();
    }

    public boolean getFolderFirst(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Folders come first unless false has been stored. Ascending defaults to false and sort
        // type to "name".
        return preferences.getBoolean(FOLDER_FIRST_KEY, true);
    }

    public void setAscending(Context context, Boolean flag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ASCENDING_KEY, flag);
        editor.commit();
    }

    public boolean getAscending(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(ASCENDING_KEY, false);
    }

    public void setSortType(Context context, String type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SORT_TYPE_KEY, type);
        editor.commit();
    }

public boolean isFirstRun(Context context){
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // True until setFirstRun is called. setFirstRun only ever writes false, so this class cannot
    // set the flag back to true.
    return preferences.getBoolean("firstRun",true);

}
    public void setFirstRun(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstRun", false);
        editor.commit();

    }

    public String getSortType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SORT_TYPE_KEY, "name");
    }

    /**
     * Maps a label to a scale: "Small" gives 0.4, "Medium" gives 0.6, and any other string,
     * including "Large", gives 1. Matching is case-sensitive, so "small" stores 1. A null size
     * throws NullPointerException.
     */
    public void setSubtitleSize(Context context, String size) {
        if (size.equals("Small")) {
            setSubtitleSize(context, 0.4f);
        } else if (size.equals("Medium")) {
            setSubtitleSize(context, 0.6f);
        } else {
            setSubtitleSize(context, 1f);
        }
    }

    public String getSubtitleSizeString(Context context) {
        float size = getSubtitleSize(context);
        // Exact float equality holds because the stored value is one of the literals written by
        // setSubtitleSize(String). A value such as 0.5 saved through setSubtitleSize(float) falls
        // through to "Large".
        if (size == 0.4f) {
            return "Small";
        } else if (size == 0.6f) {
            return "Medium";
        }
        return "Large";
    }

    public int getVideoCount(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Counters start at 0. This class only reads and writes them; callers change the value and
        // store it back.
        return preferences.getInt(VIDEO_PLAYING_COUNT,0);
    }

    public void setVideoCount(Context context,int videoCount){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VIDEO_PLAYING_COUNT, videoCount);
        editor.commit();
    }
    public int getOpenNetworkCount(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(VIDEO_OPEN_NETWORK,0);
    }

    public void setOpenNetworkCount(Context context,int openNetworkCount){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VIDEO_OPEN_NETWORK, openNetworkCount);
        editor.commit();
    }
}
