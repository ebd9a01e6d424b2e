package com.obroria.playerxtreme.model.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;

/**
 * Screen size and orientation helpers. Widths are in pixels.
 */
public class LayoutUtils {

    // A smallest screen width of 600 dp or more is a tablet.
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getDeviceWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    // The given percentage of the screen width, e.g. 25 on a 1080 px wide screen gives 270.
    public static float getDeviceWidthInPercent(Context context, float percent) {
        return getDeviceWidth(context) * percent / 100f;
    }

    public static float pxFromDp(Context context, float dp) {
        // Example: 16 dp on a screen of density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The activity's current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value, telling the
     * reverse orientations apart from the display rotation and the device's natural orientation.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics of the display as currently rotated, so width and height swap as it turns.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The device is naturally portrait when it is taller than wide at 0 or 180 degrees, or
        // wider than tall at 90 or 270. A square screen counts as naturally landscape.
        boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);
        switch (rotation) {
            case Surface.ROTATION_0:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_90:
                // A quarter turn swaps the orientation, so a landscape-natural device turned 90
                // degrees is in portrait.
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                // 180 and 270 degrees give the reverse forms of the 0 and 90 results.
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                // Reached only for a rotation outside the four Surface constants.
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
