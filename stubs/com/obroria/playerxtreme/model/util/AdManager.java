// Stand-in for the app's ad service (interstitial ads), which is not rebuilt: no ad is loaded, so
// none is shown and the caller goes on at once, as it does when no ad is ready.
package com.obroria.playerxtreme.model.util;

import android.content.Context;
import android.util.Log;

public class AdManager {
    private static final String TAG = "AdManager";

    /** Would show a full-screen interstitial ad when one is loaded; here none ever is. */
    public static void showInterstialAd(Context context) {
        Log.i(TAG, "no interstitial ad loaded: none shown");
    }
}
