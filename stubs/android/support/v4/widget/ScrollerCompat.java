// Stand-in for the members of the Android Support Library's android.support.v4.widget.ScrollerCompat
// (com.android.support:support-compat) that hellocharts-library 1.5.8 calls; the build has androidx
// only and no Jetifier to rewrite the library. Like the support class, it wraps an OverScroller.
package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

public final class ScrollerCompat {
    private final OverScroller scroller;

    private ScrollerCompat(Context context) {
        scroller = new OverScroller(context);
    }

    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(context);
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void abortAnimation() {
        scroller.abortAnimation();
    }
}
