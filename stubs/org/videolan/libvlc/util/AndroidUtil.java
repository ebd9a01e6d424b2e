// Stand-in for libVLC's util.AndroidUtil (org.videolan.android:libvlc 3.x): the platform version
// checks the app reads.
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {
    public static final boolean isMarshMallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean isJellyBeanMR2OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
}
