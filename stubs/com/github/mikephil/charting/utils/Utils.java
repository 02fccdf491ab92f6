/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/** Geometry and unit helpers. */
public final class Utils {

    private Utils() {
    }

    /** Size of the box that holds a rectangle rotated by the given degrees. */
    public static FSize getSizeOfRotatedRectangleByDegrees(float width, float height, float degrees) {
        double radians = Math.toRadians(degrees);
        float w = (float) (Math.abs(width * Math.cos(radians)) + Math.abs(height * Math.sin(radians)));
        float h = (float) (Math.abs(width * Math.sin(radians)) + Math.abs(height * Math.cos(radians)));
        return FSize.getInstance(w, h);
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
