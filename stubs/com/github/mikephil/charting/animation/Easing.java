/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.animation;

/** Easing curves for chart animations. */
public class Easing {

    public enum EasingOption {
        Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad, EaseInCubic, EaseOutCubic, EaseInOutCubic;

        /** The eased fraction for a linear input between 0 and 1. */
        public float getInterpolation(float t) {
            switch (this) {
                case EaseInQuad:
                    return t * t;
                case EaseOutQuad:
                    return -t * (t - 2f);
                case EaseInOutQuad:
                    return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
                case EaseInCubic:
                    return t * t * t;
                case EaseOutCubic:
                    float u = t - 1f;
                    return u * u * u + 1f;
                case EaseInOutCubic:
                    return t < 0.5f ? 4f * t * t * t : (t - 1f) * (2f * t - 2f) * (2f * t - 2f) + 1f;
                default:
                    return t;
            }
        }
    }
}
