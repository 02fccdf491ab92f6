/*
 * A Serializable bean naming a profile section by code and name and holding its ScoreItem list,
 * which stays null until setItems is called.
 */
package core.schoox.profile;

import java.io.Serializable;
import java.util.List;

public class ProfileSection implements Serializable {

    private String code;
    private String name;
    private List<ScoreItem> items = null;


    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<ScoreItem> getItems() {
        return items;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<ScoreItem> items) {
        this.items = items;
    }


}
