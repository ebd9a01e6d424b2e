/*
 * Static helpers with no shared state: one asks the package manager, through the context from
 * PlayerExtremeApp, whether a package is installed; one turns a past time in milliseconds into a
 * coarse "count unit" string; one reports whether a Wi-Fi or mobile network is connected.
 */
package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obroria.playerxtreme.PlayerExtremeApp;

import java.util.Calendar;

public class AppUtils {

    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = PlayerExtremeApp.getAppContext().getPackageManager();
        boolean isInstalled = true;
        try {
            // The lookup throws NameNotFoundException for an unknown package, so the flag starts
            // true and only that catch clears it.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Describes how long ago the given time in milliseconds was, in whole units
     * from minutes up to years. Returns null for a time of 0.
     */
    public static String getTimeAgo(long time) {
        if (time == 0){
            return null;
        }
        final long millisPerSecond = 1000;
        long now = Calendar.getInstance().getTimeInMillis();
        // Both times become whole seconds, so diff is in seconds; a time in the future gives a
        // negative diff and lands in "0 Just now".
        now = now / millisPerSecond;
        time = time / millisPerSecond;
        long diff = now - time;

        if (diff <= 60) {
            return "0 Just now";
        }
        long minute = 60;
        long hour = minute * 60;
        long day = hour * 24;
        long week = day * 7;
        // a month is taken as 4.3 weeks, a year as 12 such months
        long month = week * 43 / 10;
        long year = month * 12;

        // diff / minute is integer division, so the count is truncated before Math.round; 150
        // seconds gives 2 and "2 minute", and counts up to 60 (3659 seconds) stay in minutes.
        int min = Math.round(diff / minute);
        if (min <= 60) {
            if (min == 1){
                return ("" + "1 minute");
            }else{
                return ("" + min + " minute");
            }
        }
        int hr = Math.round(diff / hour);
        if (hr <= 24) {
            if (hr == 1){
                return ("" + "1 hour");
            }else{
                return ("" + hr + " hour");
            }
        }
        int dy = Math.round(diff / day);
        if (dy <= 7) {
            if (dy == 1){
                return ("" + "1 day");
            }else{
                return ("" + dy + " day");
            }
        }
        int wk = Math.round(diff / week);
        // wk is an int, so this keeps counts up to 4 weeks; a 5-week count moves on to months.
        if (wk <= 4.3) {
            if (wk == 1){
                return ("" + "1 week");
            }else{
                return ("" + wk + " week");
            }
        }
        int mth = Math.round(diff / month);
        if (mth <= 12) {
            if (mth == 1){
                return ("" + "1 month");
            }else{
                return ("" + mth + " month");
            }
        } else {
            // Past 12 months the count switches to years, so 40000000 seconds (15 months) gives "1
            // year".
            int yr = Math.round(diff / year);
            if (yr == 1){
                return ("" + "1 year");
            }else{
                return ("" + yr + " year");
            }
        }
    }

    public static boolean isConnectedToInternet(Context _context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        boolean result = false;
        boolean wifiStatus = false;
        boolean mobileStatus = false;

        // A network counts only if its type name is WIFI or MOBILE in any case and it is
        // connected; any other type is ignored.
        for (NetworkInfo tempNetworkInfo : networkInfo) {

            if (tempNetworkInfo.getTypeName().equalsIgnoreCase("WIFI")) {

                if (tempNetworkInfo.isConnected()) {
                    wifiStatus = true;
                }
            }
            if (tempNetworkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (tempNetworkInfo.isConnected()) {
                    mobileStatus = true;
                }
            }
        }
        if (wifiStatus || mobileStatus) {
            result = true;
        }
        return result;
    }

}
