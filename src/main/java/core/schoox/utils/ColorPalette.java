/*
 * Holds a fixed list of colour ints for chart code to pick from. The array is built once, when the
 * class is first loaded, by parsing each "#RRGGBB" string with Color.parseColor, which yields an
 * opaque ARGB int.
 */
package core.schoox.utils;

import android.graphics.Color;

public class ColorPalette {

    /**
     * Has 57 entries in a fixed order, so index 57 or above throws ArrayIndexOutOfBoundsException
     * and a caller with more items must wrap, e.g. index 60 % 57 = 3. The array is mutable, and
     * since colors refers to this same array, a write through either name changes both.
     */
    public static final int[] PALETTE_COLORS = {
            Color.parseColor("#D21E1E"), Color.parseColor("#AAD21E"), Color.parseColor("#1ED26E"),
            Color.parseColor("#1E5AD2"), Color.parseColor("#BE1ED2"), Color.parseColor("#D26E46"),

            Color.parseColor("#82D246"), Color.parseColor("#46D2BE"), Color.parseColor("#6ED2D2"),
            Color.parseColor("#966ED2"), Color.parseColor("#D2D21E"), Color.parseColor("#1ED246"),

            Color.parseColor("#1E82D2"), Color.parseColor("#961ED2"), Color.parseColor("#D24646"),
            Color.parseColor("#AAD246"), Color.parseColor("#46D296"), Color.parseColor("#465AD2"),

            Color.parseColor("#6E6ED2"), Color.parseColor("#D2BE6E"), Color.parseColor("#1ED21E"),
            Color.parseColor("#1EAAD2"), Color.parseColor("#6E1ED2"), Color.parseColor("#D2BE1E"),

            Color.parseColor("#D2D246"), Color.parseColor("#46D26E"), Color.parseColor("#4682D2"),
            Color.parseColor("#BE46D2"), Color.parseColor("#D2966E"), Color.parseColor("#82D26E"),

            Color.parseColor("#1ED2D2"), Color.parseColor("#461ED2"), Color.parseColor("#D2961E"),
            Color.parseColor("#32D21E"), Color.parseColor("#46D246"), Color.parseColor("#46AAD2"),

            Color.parseColor("#9646D2"), Color.parseColor("#D26E6E"), Color.parseColor("#AAD26E"),
            Color.parseColor("#1E1ED2"), Color.parseColor("#D26E1E"), Color.parseColor("#5AD21E"),

            Color.parseColor("#1ED2BE"), Color.parseColor("#46D2D2"), Color.parseColor("#6E46D2"),
            Color.parseColor("#D2BE46"), Color.parseColor("#D2D26E"), Color.parseColor("#6ED296"),

            Color.parseColor("#D2461E"), Color.parseColor("#82D21E"), Color.parseColor("#1ED296"),
            Color.parseColor("#1E32D2"), Color.parseColor("#4646D2"), Color.parseColor("#D29646"),

            Color.parseColor("#5AD246"), Color.parseColor("#6ED26E"), Color.parseColor("#6EAAD2")
    };

    /** The same colours, under the name chart code reads them by. */
    public static final int[] colors = PALETTE_COLORS;


}
