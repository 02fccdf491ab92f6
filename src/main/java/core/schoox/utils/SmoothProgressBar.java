package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin horizontal progress bar that runs indeterminate, for loading states at the top of a
 * screen. Without a style of its own it takes the platform's horizontal progress bar style.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr != 0 ? defStyleAttr : android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
