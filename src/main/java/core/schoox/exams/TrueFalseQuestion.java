/*
 * True/false question whose index and points live in its own fields, hiding the base ones; the
 * overridden accessors make every caller, even through a BaseQuestion reference, use these fields.
 * It also tracks a flagged state.
 */
package core.schoox.exams;

public class TrueFalseQuestion extends BaseQuestion {

    private int points;
    private int index;
    private boolean flagged = false;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setPoints(int points) {
        this.points = points;
    }

    public boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getPoints() { return points; }
}
