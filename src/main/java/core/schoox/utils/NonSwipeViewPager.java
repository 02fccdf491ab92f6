package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose pages can be locked against swiping; pages then change only through
 * setCurrentItem. Swiping is locked from the start.
 */
public class NonSwipeViewPager extends ViewPager {

    private boolean swipeLocked = true;

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean locked) {
        this.swipeLocked = locked;
    }

    public void setSwipeDisabled(boolean disabled) {
        setSwipeLocked(disabled);
    }

    public boolean isSwipeLocked() {
        return swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onTouchEvent(ev);
    }
}
