// Stand-in for libVLC's LibVLC (org.videolan.android:libvlc 3.x). The native media engine can't load
// on this JVM; this instance only holds the application context that the other stand-ins in this
// package work with.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    private final Context mAppContext;

    public LibVLC(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return mAppContext;
    }
}
