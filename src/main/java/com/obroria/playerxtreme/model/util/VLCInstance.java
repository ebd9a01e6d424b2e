package com.obroria.playerxtreme.model.util;

import android.util.Log;

import com.obroria.playerxtreme.PlayerExtremeApp;

import org.videolan.libvlc.LibVLC;

/**
 * Holds the app's one LibVLC instance, created on first use with the application context.
 */
public class VLCInstance {
    private static final String TAG = "VLCInstance";

    private static LibVLC sLibVLC = null;

    /**
     * Synchronized, so two first calls at once cannot create two instances.
     * PlayerExtremeApp.onCreate must have run first.
     */
    public synchronized static LibVLC get() {
        if (sLibVLC == null) {
            Log.d(TAG, "creating LibVLC instance");
            sLibVLC = new LibVLC(PlayerExtremeApp.getAppContext());
        }
        return sLibVLC;
    }
}
