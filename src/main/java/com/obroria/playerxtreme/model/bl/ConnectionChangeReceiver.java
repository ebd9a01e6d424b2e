/*
 * A BroadcastReceiver with one static ConnectivityChangeInterface slot that every instance shares.
 * Each instance also has its own Runnable, and a Handler tied to the Looper of the thread that
 * creates it.
 */
package com.obroria.playerxtreme.model.bl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obroria.playerxtreme.presentation.interfaces.ConnectivityChangeInterface;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static ConnectivityChangeInterface connectivityChangeInterface;
    private Runnable connectivityChangeRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
