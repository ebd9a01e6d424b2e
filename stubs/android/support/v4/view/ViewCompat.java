// Stand-in for the one member of the Android Support Library's android.support.v4.view.ViewCompat
// (com.android.support:support-compat) that hellocharts-library 1.5.8 calls; the build has androidx
// only and no Jetifier to rewrite the library. It does what the support class does on API 16+.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
