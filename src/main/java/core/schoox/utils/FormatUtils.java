package core.schoox.utils;

import java.util.Locale;

/**
 * Number formatting for display.
 */
public class FormatUtils {

    private FormatUtils() {
    }

    /**
     * A price with two decimals, e.g. 9.5 gives "9.50".
     */
    public static String formatPrice(double price) {
        return String.format(Locale.US, "%.2f", price);
    }
}
