/*
 * Serializable profile summary with a public flag, level, languages and certification badges,
 * exposed through getters and setters except for level, which only has a setter.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.List;

public class ProfileSummary3 implements Serializable{
    private boolean publicProfile;
    private int level;
    private List<Language> languages;
    private List<Certification> badges;

    /*
    * Getters
    * */
    public boolean isPublic(){ return publicProfile;}
    public List<Language> getLanguages(){ return languages;}
    public List<Certification> getBadges(){ return badges;}
    /*

    * Setters
    * */
    public void setPublic(boolean isPublic){ this.publicProfile = isPublic;}
    public void setLanguages(List<Language> languages){ this.languages = languages; }
    public void setBadges(List<Certification> badges){ this.badges = badges; }

    public void setLevel(int level) {
        this.level = level;
    }
}
