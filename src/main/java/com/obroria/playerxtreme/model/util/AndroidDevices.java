package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obroria.playerxtreme.Constants;
import com.obroria.playerxtreme.PlayerExtremeApp;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Device flags and connection state. The methods take no context and use the application's.
 */
public class AndroidDevices {

    public final static String EXTERNAL_PUBLIC_DIRECTORY = Constants.EXTERNAL_PUBLIC_DIRECTORY;

    // Devices that have hardware keys and no software navigation bar.
    private final static HashSet<String> devicesWithoutNavBar = new HashSet<>(Arrays.asList(
            "HTC One V", "HTC One S", "HTC One X", "HTC One XL"));

    /**
     * Computed once when the class loads, from an exact match on the model name.
     */
    public final static boolean hasNavBar = !devicesWithoutNavBar.contains(Build.MODEL);

    // The combined system bar (status and navigation in one bottom bar) exists only on tablets
    // from Honeycomb to Jelly Bean.
    public final static boolean hasCombBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && !isPhone();

    /**
     * Runs while the class loads, for hasCombBar. The application context must already exist, so
     * this class must not be loaded before PlayerExtremeApp.onCreate. A missing telephony service
     * counts as not a phone.
     */
    private static boolean isPhone() {
        TelephonyManager manager = (TelephonyManager) PlayerExtremeApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // True when a Wi-Fi network is connected.
    public static boolean hasWifiConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PlayerExtremeApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        // Any connected Wi-Fi network counts, not only the active one.
        for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())
                return true;
        }
        return false;
    }

    // Name of the connected Wi-Fi network.
    public static String getSSID() {
        return Util.getWifiName(PlayerExtremeApp.getAppContext());
    }
}
