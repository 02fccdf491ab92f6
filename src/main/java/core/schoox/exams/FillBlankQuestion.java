package core.schoox.exams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FillBlankQuestion extends BaseQuestion {

    private String text2;
    private int blankCount;

    /**
     * Counts bracketed segments in text2, which must be set first. The lazy match makes "[a] and
     * [b]" count as 2, not 1. The count stays 0 until this runs.
     */
    public void countBlanks() {
        Matcher matcher = Pattern.compile("\\[.*?]").matcher(text2);
        int matchCount = 0;
        while(matcher.find()) {
            ++matchCount;
        }
        blankCount = matchCount;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String t) {
        text2 = t;
    }

    public int getBlankCount() {
        return blankCount;
    }

}
