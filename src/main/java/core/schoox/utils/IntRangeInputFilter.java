package core.schoox.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits an input field to whole numbers within a range; the minimum and maximum may be given in
 * either order.
 */
public class IntRangeInputFilter implements InputFilter {
    private int minValue, maxValue;

    public IntRangeInputFilter(String min, String max) {
        // Both bounds must be integer strings, or the constructor throws NumberFormatException.
        this.minValue = Integer.parseInt(min);
        this.maxValue = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        try {
            // Appends the new text to the current text; for example, "1" followed by "5" gives 15.
            // A value in range returns null, which accepts the edit; an out-of-range or unparsable
            // value returns "", which drops it.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    private boolean isInRange(int min, int max, int input) {
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }
}
