/*
 * Represents one section of the privacy settings: an id, a label and the SettingsGroup entries
 * parsed from its "sub_blocks" array.
 */
package core.schoox.settings.my_settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsBlock implements Serializable {

    private  long id;
    private String label;
    private List<SettingsGroup> subBlocks;

    /**
     * The list is created here so fromJson can add groups through getSubBlocks().
     */
    public SettingsBlock(){
        this.subBlocks = new ArrayList<>();
    }

    /**
     * Missing fields fall back to optLong's 0 and optString's empty string, and an absent
     * "sub_blocks" array leaves the group list empty.
     */
    public static SettingsBlock fromJson(JSONObject jsonObject) {
        SettingsBlock block = new SettingsBlock();
        block.setId(jsonObject.optLong("id"));
        block.setLabel(jsonObject.optString("label"));

        JSONArray children = jsonObject.optJSONArray("sub_blocks");
        if(children!=null){
            for (int i = 0; i < children.length(); i++) {
                block.getSubBlocks().add(SettingsGroup.fromJson(children.optJSONObject(i)));
            }
        }
        return block;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<SettingsGroup> getSubBlocks() {
        return subBlocks;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
