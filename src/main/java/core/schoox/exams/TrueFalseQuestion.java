package core.schoox.exams;

/**
 * Keeps points and index in its own fields, overriding the base accessors; the base class fields
 * are not touched.
 */
public class TrueFalseQuestion extends BaseQuestion {

    private int points2;
    private int index2;
    private boolean flagged = false;

    @Override
    public int getIndex() {
        return index2;
    }

    @Override
    public void setPoints(int p) {
        points2 = p;
    }

    public boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flag) {
        flagged = flag;
    }

    @Override
    public void setIndex(int i) {
        index2 = i;
    }

    @Override
    public int getPoints() { return points2; }
}
