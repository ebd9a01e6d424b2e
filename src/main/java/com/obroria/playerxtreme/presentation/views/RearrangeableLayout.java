package com.obroria.playerxtreme.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the player screen. It takes every touch that its children leave, so that the touch
 * listener set on it receives the whole gesture (down, moves and up) even when it does not claim
 * the first event itself.
 */
public class RearrangeableLayout extends RelativeLayout {

    public RearrangeableLayout(Context context) {
        super(context);
    }

    public RearrangeableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RearrangeableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Claiming the down event keeps later moves and the up coming here. Returning false would
        // drop the rest of the gesture.
        return true;
    }
}
