/*
 * Holds one shared paint and two colours; each setter stores its colour and asks for a redraw, and
 * onDraw builds a fresh horizontal gradient inside the padded area on every pass.
 */
package com.obroria.playerxtreme.presentation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rectangle filled with a left to right gradient from the start to the end colour.
 */
public class MultiColorRect extends View {
    /**
     * The one paint is kept for every draw, and subclasses use it too; only its shader changes
     * from one onDraw to the next.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both colours start as white, so a view whose colours are never set draws a plain white
     * block.
     */
    protected int startColor = Color.WHITE;
    protected int endColor = Color.WHITE;

    public MultiColorRect(Context context) {
        super(context);
    }

    public MultiColorRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColorRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // When padding covers the whole width or height, nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        // Both gradient points share the top edge, so colour changes only across x: a 200 px wide
        // view with 10 px padding fades from x 10 to x 190.
        paint.setShader(new LinearGradient(left, top, right, top, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
