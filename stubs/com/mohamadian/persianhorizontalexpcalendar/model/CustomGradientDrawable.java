/*
 * Stand-in for the mark drawable of an outside Persian calendar library that no registry serves.
 * A small working replacement written from the app's callers: new CustomGradientDrawable(shape,
 * colors).setstroke(width, color).setTextColor(color) gives the background of a marked day
 * (shape as in GradientDrawable: 1 is an oval) and the text color the marked day is shown in.
 */
package com.mohamadian.persianhorizontalexpcalendar.model;

import android.graphics.drawable.GradientDrawable;

public class CustomGradientDrawable extends GradientDrawable {

    private int textColor;

    public CustomGradientDrawable(int shape, int[] colors) {
        super(Orientation.TOP_BOTTOM, colors);
        setShape(shape);
    }

    public CustomGradientDrawable setstroke(int width, int color) {
        setStroke(width, color);
        return this;
    }

    public CustomGradientDrawable setTextColor(int color) {
        textColor = color;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }
}
