package core.schoox.exams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FillBlankQuestion extends BaseQuestion {

    private String textWithBlanks;
    private int blankCount;

    /**
     * Counts bracketed segments in textWithBlanks, which must be set first. The lazy match makes "[a] and
     * [b]" count as 2, not 1. The count stays 0 until this runs.
     */
    public void countBlanks() {
        Matcher matcher = Pattern.compile("\\[.*?]").matcher(textWithBlanks);
        int matchCount = 0;
        while(matcher.find()) {
            ++matchCount;
        }
        blankCount = matchCount;
    }

    public String getTextWithBlanks() {
        return textWithBlanks;
    }

    public void setTextWithBlanks(String textWithBlanks) {
        this.textWithBlanks = textWithBlanks;
    }

    public int getBlankCount() {
        return blankCount;
    }

}
