/*
 * String helpers for file names, counts, durations, null-or-blank checks and English ordinals.
 */
package core.schoox.utils;

import android.text.TextUtils;

import org.apache.commons.io.FilenameUtils;

import java.util.Random;

public class StringUtils {
    /**
     * Keeps only the ASCII letters and digits of the base name, uses "File" if none are left, and
     * adds the prefix "android", a random number from 0 to 9999 and an underscore. For example,
     * "My Report (1).pdf" gives "android" + n + "_MyReport1.pdf"; the extension is kept as it is.
     */
    public static String generateFileName(String filePath) {
        String baseName = FilenameUtils.getBaseName(filePath);
        String extension = FilenameUtils.getExtension(filePath);

        baseName = baseName.replaceAll("[^a-zA-Z0-9]", "");

        if (TextUtils.isEmpty(baseName))
            baseName = "File";

        baseName = "android" + new Random(System.currentTimeMillis()).nextInt(10000) + "_" + baseName;
        if (TextUtils.isEmpty(extension))
            return baseName;
        else
            return baseName + "." + extension;
    }

    /**
     * The name a picked file is uploaded under: the same as generateFileName.
     */
    public static String normalizeFileName(String filePath) {
        return generateFileName(filePath);
    }

    /**
     * Truncates rather than rounds: 1500 gives "1k", 2500000 gives "2m", and 999 stays "999".
     */
    public static String formatCount(long count) {
        if (count >= 1000000000)
            return (int) (count / 1000000000) + "b";
        if (count >= 1000000)
            return (int) (count / 1000000) + "m";
        if (count >= 1000)
            return (int) (count / 1000) + "k";

        return "" + count;
    }

    /**
     * Hours are neither capped nor padded, minutes and seconds always have two digits, and
     * fractions are dropped; for example, 3725.5 gives "1:02:05".
     */
    public static String formatDuration(double seconds) {
        String hoursS = "" + Integer.toString((int) (seconds / 3600D));
        seconds = seconds % 3600D;

        String minutesS = Integer.toString((int) (seconds / 60D));

        hoursS += ":" + (minutesS.length() == 1 ? "0" + minutesS : minutesS);

        String secondsS = Integer.toString((int) (seconds % 60D));

        hoursS += ":" + (secondsS.length() == 1 ? "0" + secondsS : secondsS);

        return hoursS;
    }


    public static boolean isNullOrEmpty(String input) {

        if (input == null) {
            return true;
        }
        // The text "null", in any letter case, also counts as empty.
        if ("null".equalsIgnoreCase(input)) {
            return true;
        }

        // Strings made only of whitespace count as empty.
        if ("".contentEquals(input.trim())) {
            return true;
        }

        return false;
    }

    public static String ordinal(int number) {
        String suffix = ordinalSuffix(number);
        return number + suffix;
    }

    /**
     * When the last two digits are 11, 12 or 13 the suffix is "th"; otherwise the last digit picks
     * it. For example, 23 gives "rd", 112 gives "th" and 101 gives "st".
     */
    public static String ordinalSuffix(int number) {
        String[] suffixes = new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (number % 100) {
            case 11:
            case 12:
            case 13:
                return "th";
            default:
                return suffixes[number % 10];

        }
    }
}
