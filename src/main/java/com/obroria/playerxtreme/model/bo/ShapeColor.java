package com.obroria.playerxtreme.model.bo;

/**
 * The two ends of a player theme gradient, as colour strings that Color.parseColor accepts
 * ("#RRGGBB" or "#AARRGGBB").
 */
public class ShapeColor {
    /**
     * Null until set. Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse.
     */
    private String startColor;
    private String endColor;

    public ShapeColor() {

    }

    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }
}
