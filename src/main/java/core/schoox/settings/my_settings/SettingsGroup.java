/*
 * Models a group inside a settings block: an id, a label, a numeric value and a list of
 * SettingOption choices, each level parsed from JSON by its own fromJson. The group's value is
 * kept as a long, while each option's value is kept as a string, so the two are never compared or
 * converted here.
 */
package core.schoox.settings.my_settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsGroup implements Serializable {
    private long id;
    private String label;
    private long value;
    private List<SettingOption> settings;

    /**
     * Absent "id" and "value" become 0 and an absent "label" becomes an empty string; without a
     * "settings" array the option list stays empty.
     */
    public static SettingsGroup fromJson(JSONObject jsonObject){
        SettingsGroup group = new SettingsGroup();
        group.setId(jsonObject.optLong("id"));
        group.setLabel(jsonObject.optString("label"));
        group.setValue(jsonObject.optLong("value",0));
        JSONArray array = jsonObject.optJSONArray("settings");


        if(array!=null){
            for (int i = 0; i < array.length(); i++) {
                group.getSettings().add(SettingOption.fromJson(array.optJSONObject(i)));
            }
        }

        return  group;

    }

    /**
     * One selectable option; missing fields become 0 or an empty string, as optLong and optString
     * default.
     */
    public static class SettingOption implements Serializable {
        private long id;
        private String label;
        private String value;

        public static SettingOption fromJson(JSONObject jsonObject){
            SettingOption option = new SettingOption();
            option.setId(jsonObject.optLong("id"));
            option.setValue(jsonObject.optString("value"));
            option.setLabel(jsonObject.optString("label"));
            return option;
        }

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Creates the option list up front because fromJson appends through getSettings() and never
     * assigns the field.
     */
    public SettingsGroup(){
        settings = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<SettingOption> getSettings() {
        return settings;
    }

    public long getValue() {
        return value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
