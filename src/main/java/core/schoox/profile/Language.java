/*
 * Holds one language entry of a profile (name, subtitle, level, score, label, code, required and
 * active flags) as plain fields with accessors. It is Serializable, so lists of it can travel in a
 * Bundle, as ProfileInfoDialog does with its languages argument.
 */
package core.schoox.profile;

import java.io.Serializable;

public class Language implements Serializable{
    private String name;
    private String subtitle;
    private int level;
    private boolean required;
    private boolean active;
    private int score;
    private String label;
    private String code;

    /*
    * Getters
    * */
    public String getLabel(){ return label;}
    public int getScore(){return score; }
    public String getSubtitle(){ return subtitle; }
    public int getLevel(){return level; }
    public String getName(){ return name; }
    public boolean isActive(){ return active; }
    public boolean isRequired(){ return required; }
    /*

    * Setters
    * */
    public void setLabel(String label){this.label = label; }
    public void setCode(String code){this.code = code; }
    public void setScore(int score){ this.score = score; }
    public void setSubtitle(String subtitle){this.subtitle = subtitle; }
    public void setLevel(int level){this.level = level; }
    public void setName(String name){ this.name = name; }
    public void setActive(boolean active){this.active = active; }
    public void setRequired(boolean required){this.required = required; }
}
