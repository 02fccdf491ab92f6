/*
 * Serializable entry holding a label, a fractional score and a count, with plain getters and
 * setters.
 */
package core.schoox.profile;

import java.io.Serializable;

public class ScoreEntry implements Serializable {
    private String label;
    private double score;
    private int count;

    /*
     * Getters and Setters
     * */
    public String getLabel(){ return label; }
    public double getScore(){ return score; }
    public int getCount(){ return count; }
    public void setLabel(String label){this.label = label;}
    public void setScore(double score){this.score = score;}
    public void setCount(int count){this.count = count;}
}
