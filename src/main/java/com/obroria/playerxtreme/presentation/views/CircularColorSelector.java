/*
 * Reuses MultiColorRect's paint and colour fields and its invalidating setters, replacing only
 * onDraw, which paints a diagonal gradient into the largest circle that fits inside the padding.
 */
package com.obroria.playerxtreme.presentation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * A circle filled with a top-left to bottom-right gradient from the start to the end colour.
 */
public class CircularColorSelector extends MultiColorRect {

    public CircularColorSelector(Context context) {
        super(context);
    }

    public CircularColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw skips super.onDraw, so the parent's rectangle is never painted underneath the
        // circle.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter padded side: a 100 by 60 view with no padding gives a
        // radius of 30, centred at (50, 30).
        float radius = Math.min(width, height) / 2f;
        // Padding as large as the view leaves no room, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        paint.setShader(new LinearGradient(cx - radius, cy - radius, cx + radius, cy + radius,
                startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
