/*
 * Reads and writes small settings in four private SharedPreferences files: review counters in
 * "review", rating and restriction flags in "upgrade", the current media URI in "media", and
 * subtitle choices in "subtitle". Each method opens its file by name, then either reads one key
 * with a default or writes one key and commits, so the object itself holds no state. The review
 * decision joins two files: showFriendlyReviewDialog compares the "review" video count with the
 * threshold saved by saveStandardCount, gated by the "upgrade" flags.
 */
package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Class for the Review feature and other settings, storing data in Preferences from model.
 */
public class PreferenceUtils {

    public static final String VIDEO_SPEED = "VideoSpeed";
    public static final String VIDEO_PAUSED = "VideoPaused";
    /**
     * Created eagerly when the class loads; with no fields, the single instance only groups the
     * methods.
     */
    private static PreferenceUtils ourInstance = new PreferenceUtils();

    private PreferenceUtils() {
    }

    public static PreferenceUtils getInstance() {
        return ourInstance;
    }

    /**
     * Save flag if Rate App is pending.
     */
    public void saveReviewFlag(Context context, boolean isTrue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("review",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("reviewPending", isTrue);
        // commit writes synchronously on the calling thread, blocking until the write finishes;
        // every setter here does the same.
        editor.commit();
    }

    /**
     * Get current count video is seen.
     */
    public int getSeenVideoCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("review",
                Context.MODE_PRIVATE);
        // Defaults to 0 before the first increment and after a reset.
        return sharedPreferences.getInt("videocount", 0);
    }

    public void increaseSeenVideoCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("review",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Reads the stored count and writes it back plus one, so a count of 4 becomes 5.
        editor.putInt("videocount", getSeenVideoCount(context) + 1);
        editor.commit();
    }

    public void resetSeenVideoCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("review",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("videocount", 0);
        editor.commit();
    }

    public boolean showFriendlyReviewDialog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        // True only if no free upgrade is saved, restriction is 0 and the seen count has reached
        // the threshold. With standardCount 5, a count of 4 gives false and 5 gives true; the
        // threshold defaults to 0, so when none was saved this returns true even at count 0.
        if (!preferences.getBoolean("freeUpgrade", false) &&
                preferences.getInt("isRestricted", 0) == 0)
            if (getSeenVideoCount(context) >= getStandardCount(context))
                return true;

        return false;
    }

    public boolean isReviewPending(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("review",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("reviewPending", false);
    }



    public boolean isFreeUpgrade(Context context){
        SharedPreferences preferences=context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("freeUpgrade",false);
    }

    /**
     * Any nonzero restriction turns off both showFriendlyReviewDialog and isRatingOn, which each
     * require isRestricted to be 0.
     */
    public void setRestricted(Context context,int restriction){
        SharedPreferences preferences=context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("isRestricted",restriction);
        editor.commit();
    }

    public void saveRatingOn(Context context,int ratingOn){
        SharedPreferences preferences=context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("isRatingOn",ratingOn);
        editor.commit();
    }

    public boolean isRatingOn(Context context){
        SharedPreferences preferences=context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        // Needs the stored flag to be exactly 1, not just nonzero, and no restriction: ratingOn 2
        // gives false.
        return  (preferences.getInt("isRatingOn",0)==1 &&
                    preferences.getInt("isRestricted",0)==0);
    }

    public void saveStandardCount(Context context, int count){
        SharedPreferences preferences=context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("standardCount",count);
        editor.commit();
    }

    public int getStandardCount(Context context){
        SharedPreferences preferences=context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        // 0 when never saved, which makes the count check in showFriendlyReviewDialog pass at
        // once.
        return preferences.getInt("standardCount",0);
    }

    public void saveFreeUpgrade(Context context,boolean isFree){
        SharedPreferences preferences=context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean("freeUpgrade",isFree);
        editor.commit();
    }

    public void saveCurrentMediaURi(Context context, String uri){
        // Logs each URI at verbose level, then stores it as the single current media entry,
        // replacing any earlier one.
        Log.v("saveCurrentMediaURi","Called : "+uri);
        SharedPreferences preferences=context.getSharedPreferences("media",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("currMedia",uri);
        editor.commit();
    }

    public String getCurrentUri(Context context){
        SharedPreferences preferences=context.getSharedPreferences("media",
                Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no media URI was saved.
        return preferences.getString("currMedia","");
    }


    /**
     * The video URI itself is the key, so each video keeps one subtitle path and saving again
     * replaces it; an unknown video gives an empty string.
     */
    public String getSubtitlePath(Context context, String uri){
        SharedPreferences preferences = context.getSharedPreferences("subtitle", Context.MODE_PRIVATE);
        return preferences.getString(uri, "");
    }

    public void saveSubtitlePath(Context context, String videoUri, String subtitleUri){
        SharedPreferences preferences = context.getSharedPreferences("subtitle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(videoUri, subtitleUri);
        editor.commit();
    }

    public void saveSelectedSubtitleName(Context context, String subName){
        SharedPreferences preferences = context.getSharedPreferences("subtitle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored under a fixed key in the same file as the per-video paths, so one name is shared
        // by all videos.
        editor.putString("subtitleName", subName);
        editor.commit();
    }

    public String getSelectedSubtitleName(Context context){
        SharedPreferences preferences = context.getSharedPreferences("subtitle", Context.MODE_PRIVATE);
        return preferences.getString("subtitleName", "");
    }
}
