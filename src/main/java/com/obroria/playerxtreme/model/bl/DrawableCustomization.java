package com.obroria.playerxtreme.model.bl;

import android.graphics.drawable.GradientDrawable;

/**
 * Singleton helper that restyles GradientDrawable shapes at run time.
 */
public class DrawableCustomization {
    private static DrawableCustomization ourInstance = new DrawableCustomization();

    public static DrawableCustomization getInstance() {
        return ourInstance;
    }

    private DrawableCustomization() {
    }

    public void setBackgroundColor(GradientDrawable gradientDrawable, int color) {
        // mutate() gives this drawable its own state, so the new colour or radius does not spill
        // onto other drawables loaded from the same resource.
        gradientDrawable.mutate();
        gradientDrawable.setColor(color);
    }

    public void setRadius(GradientDrawable gradientDrawable, float radius) {
        gradientDrawable.mutate();
        gradientDrawable.setCornerRadius(radius);
    }
}
