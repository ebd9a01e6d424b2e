/*
 * Styles each RadioButton child of this RadioGroup as one segment of a bar. updateBackground gives
 * each button a two-state background, built by segment with corners from getRadii, and a two-state
 * text colour, and hides the radio circle. It runs once the children exist after inflation, and
 * again on each setTintColor call. Children added later stay unstyled until the next setTintColor
 * call. Children that are not RadioButtons get no styling but still count as positions for the
 * rounded ends.
 */
package com.obroria.playerxtreme.presentation.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a row of segments: each button is outlined in the tint colour, the checked
 * one is filled with it and shows its text in the checked text colour; the others show their text
 * in the tint colour.
 */
public class SegmentedGroup extends RadioGroup {
    /**
     * Defaults used when only inflation styles the group; setTintColor replaces both.
     */
    private int tintColor = Color.WHITE;
    private int checkedTextColor = Color.BLACK;
    private final float cornerRadius;
    private final int strokeWidth;

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp converted to pixels for the screen density, e.g. 10 px at density 2.0; getRadii
        // puts it only on the outer corners.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // 1 dp rounded to whole pixels because setStroke takes an int, e.g. 1.5 px at density 1.5
        // becomes 2.
        strokeWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        this.tintColor = tintColor;
        this.checkedTextColor = checkedTextColor;
        updateBackground();
    }

    private void updateBackground() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            RadioButton button = (RadioButton) child;
            float[] radii = getRadii(i, count);

            StateListDrawable background = new StateListDrawable();
            // The checked state must be added before the empty state set, which matches every
            // state and would otherwise always win; the text colours below keep the same order for
            // the same reason.
            background.addState(new int[]{android.R.attr.state_checked}, segment(radii, tintColor));
            background.addState(new int[]{}, segment(radii, Color.TRANSPARENT));
            button.setBackground(background);
            button.setButtonDrawable(null);
            button.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{checkedTextColor, tintColor}));
        }
    }

    private GradientDrawable segment(float[] radii, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, tintColor);
        return drawable;
    }

    /**
     * Only the outer corners of the first and last segments are rounded, following the group's
     * orientation.
     */
    private float[] getRadii(int index, int count) {
        float r = cornerRadius;
        boolean first = index == 0;
        boolean last = index == count - 1;
        float topLeft = first ? r : 0, topRight = 0, bottomRight = last ? r : 0, bottomLeft = 0;
        if (getOrientation() == HORIZONTAL) {
            bottomLeft = first ? r : 0;
            topRight = last ? r : 0;
        } else {
            topRight = first ? r : 0;
            bottomLeft = last ? r : 0;
        }
        // The eight values are x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. E.g. with r 10, the first of three horizontal segments gives
        // {10,10,0,0,0,0,10,10}. A lone segment is both first and last, so all four of its corners
        // round.
        return new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }
}
