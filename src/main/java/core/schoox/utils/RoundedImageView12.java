/*
 * Rounded image view that always passes 12 as the corner radius to the parent's init. Each of the
 * three platform constructors does this, so views built in code and views inflated from XML match.
 */
package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded image view with corners of 12dp.
 */
public class RoundedImageView12 extends RoundedImageView {

    private static final float RADIUS_DP = 12f;

    public RoundedImageView12(Context context) {
        super(context);
        init(RADIUS_DP);
    }

    public RoundedImageView12(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(RADIUS_DP);
    }

    public RoundedImageView12(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(RADIUS_DP);
    }
}
