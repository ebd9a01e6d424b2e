package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obroria.playerxtreme.model.bl.CodeUtils;

import java.io.Closeable;

public class Util {

    // Null-safe: a null stream or a failing close() just gives false.
    public static boolean close(Closeable closeable) {
        return CodeUtils.close(closeable);
    }

    /**
     * Name of the Wi-Fi network the device is connected to, without the quotes the framework puts
     * around it. Without location permission (API 27+) the framework answers "<unknown ssid>".
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An empty string, never null, when there is no Wi-Fi service or no connection info.
        if (wifiManager == null)
            return "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null)
            return "";
        String ssid = wifiInfo.getSSID();
        // Example: "\"Home\"" becomes "Home". The length check keeps a lone quote from reaching
        // substring(1, 0), which throws.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }
}
