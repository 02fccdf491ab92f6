/*
 * Describes how a message view should look: background, text, size, image, padding and a
 * Configuration2 for timing. A Style cannot change once built. StyleBuilder starts from fixed
 * defaults, a few setters change them, and build() copies each builder field into the matching
 * final field. RED_STYLE, DARK_RED_STYLE and GREEN_STYLE differ from the default only in
 * backgroundColorValue.
 */
package core.schoox.utils;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Style {

    /**
     * Colour ints here are ARGB with a top byte of FF, i.e. fully opaque; the hex literal fits in
     * 32 bits, so Java accepts it as a negative int.
     */
    public static final Style RED_STYLE = new Style.StyleBuilder().setBackgroundColor(0xFFFF4444).build();

    public static final Style DARK_RED_STYLE = new Style.StyleBuilder().setBackgroundColor(0xFFCC0000).build();

    public static final Style GREEN_STYLE = new Style.StyleBuilder().setBackgroundColor(0xFF99CC00).build();

    /**
     * Every Style refers to the same Configuration2.DEFAULT object, since that is the builder's
     * default and there is no setter for it.
     */
    final Configuration2 configuration;
    final int backgroundColorResourceId;
    final int backgroundDrawableResourceId;
    final int backgroundColorValue;
    final boolean tileEnabled;
    final int textColorResourceId;
    final int textColorValue;
    /**
     * Holds either a pixel size or a ViewGroup.LayoutParams constant, WRAP_CONTENT (-2) by
     * default; widthInPixels works the same way with MATCH_PARENT (-1), so readers must treat
     * negative values as layout flags rather than sizes.
     */
    final int heightInPixels;
    final int heightDimensionResId;
    final int widthInPixels;
    final int widthDimensionResId;
    final int gravity;
    final Drawable imageDrawable;
    final int imageResId;
    final ImageView.ScaleType imageScaleType;
    final int paddingInPixels;
    final int paddingDimensionResId;
    final int textSize;
    final float textShadowRadius;
    final float textShadowDx;
    final float textShadowDy;
    final int textShadowColorResId;
    final int textAppearanceResId;

    /**
     * Lists all 23 fields and prints the nested configuration through its own toString(). A new
     * field must be added here, in the builder and in the private constructor, or it will not
     * show.
     */
    @Override
    public String toString() {
        return "Style{" +
                "configuration=" + configuration +
                ", backgroundColorResourceId=" + backgroundColorResourceId +
                ", backgroundDrawableResourceId=" + backgroundDrawableResourceId +
                ", backgroundColorValue=" + backgroundColorValue +
                ", isTileEnabled=" + tileEnabled +
                ", textColorResourceId=" + textColorResourceId +
                ", textColorValue=" + textColorValue +
                ", heightInPixels=" + heightInPixels +
                ", heightDimensionResId=" + heightDimensionResId +
                ", widthInPixels=" + widthInPixels +
                ", widthDimensionResId=" + widthDimensionResId +
                ", gravity=" + gravity +
                ", imageDrawable=" + imageDrawable +
                ", imageResId=" + imageResId +
                ", imageScaleType=" + imageScaleType +
                ", textSize=" + textSize +
                ", textShadowColorResId=" + textShadowColorResId +
                ", textShadowRadius=" + textShadowRadius +
                ", textShadowDy=" + textShadowDy +
                ", textShadowDx=" + textShadowDx +
                ", textAppearanceResId=" + textAppearanceResId +
                ", paddingInPixels=" + paddingInPixels +
                ", paddingDimensionResId=" + paddingDimensionResId +
                '}';
    }

    /**
     * Copies each builder field one to one, so later builder changes do not reach a Style already
     * built; imageDrawable is assigned by reference, so that object is shared.
     */
    private Style(StyleBuilder builder) {
        this.configuration = builder.configuration;
        this.backgroundColorResourceId = builder.backgroundColorResourceId;
        this.backgroundDrawableResourceId = builder.backgroundDrawableResourceId;
        this.tileEnabled = builder.tileEnabled;
        this.textColorResourceId = builder.textColorResourceId;
        this.textColorValue = builder.textColorValue;
        this.heightInPixels = builder.heightInPixels;
        this.heightDimensionResId = builder.heightDimensionResId;
        this.widthInPixels = builder.widthInPixels;
        this.widthDimensionResId = builder.widthDimensionResId;
        this.gravity = builder.gravity;
        this.imageDrawable = builder.imageDrawable;
        this.textSize = builder.textSize;
        this.textShadowColorResId = builder.textShadowColorResId;
        this.textShadowRadius = builder.textShadowRadius;
        this.textShadowDx = builder.textShadowDx;
        this.textShadowDy = builder.textShadowDy;
        this.textAppearanceResId = builder.textAppearanceResId;
        this.imageResId = builder.imageResId;
        this.imageScaleType = builder.imageScaleType;
        this.paddingInPixels = builder.paddingInPixels;
        this.paddingDimensionResId = builder.paddingDimensionResId;
        this.backgroundColorValue = builder.backgroundColorValue;
    }

    /**
     * The builder used to create new Style objects.
     */
    public static class StyleBuilder {

        /**
         * Fields below without an initialiser start at Java's zero values: textSize 0, the shadow
         * radius and offsets 0f, and the resource ids 0.
         */
        private Configuration2 configuration = Configuration2.DEFAULT;
        private int paddingInPixels = (int)(10);
        private int backgroundColorResourceId = android.R.color.holo_blue_light;
        private int backgroundDrawableResourceId = 0;
        /**
         * All four ARGB channels at full; the cast changes nothing, because the literal is already
         * the int -1.
         */
        private int backgroundColorValue = (int)(0xFFFFFFFF);
        private boolean tileEnabled = false;
        private int textColorResourceId = android.R.color.white;
        private int textColorValue = (int)(0xFFFFFFFF);
        private int heightInPixels = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int widthInPixels = ViewGroup.LayoutParams.MATCH_PARENT;
        private int gravity = Gravity.CENTER;
        private Drawable imageDrawable = null;
        private int imageResId = 0;
        private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;
        private int textSize;
        private int textShadowColorResId;
        private float textShadowRadius;
        private float textShadowDx;
        private float textShadowDy;
        private int textAppearanceResId;
        private int paddingDimensionResId;
        private int heightDimensionResId;
        private int widthDimensionResId;

        public StyleBuilder() {
            // Empty constructor.
        }

        /**
         * Stores the value as given, with no unit conversion or range check; 0 is the default.
         */
        public StyleBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Style build() {
            return new Style(this);
        }

        /**
         * Sets only backgroundColorValue; backgroundColorResourceId keeps its holo_blue_light
         * default, and which of the two is applied depends on code that reads the Style.
         */
        public StyleBuilder setBackgroundColor(int backroundColor){
            this.backgroundColorValue=backroundColor;
            return this;
        }

        public StyleBuilder setHeightInPixels(int heightInPixels) {
            this.heightInPixels = heightInPixels;
            return this;
        }
    }
}
