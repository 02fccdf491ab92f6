/*
 * Story details for a vignette (id, name, story text, section count and a time-limit flag), each
 * with a default when its key is missing.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class Story extends ApiModel {
    private long id;
    private String name;
    private String story;
    private int sections;
    private boolean timeLimit;

    public int getSections() {
        return sections;
    }

    public String getStory() {
        return story;
    }

    public boolean isTimeLimit() {
        return timeLimit;
    }

    public Story(JSONObject json) {
        super(json);
        this.id = json.optLong("id", 0);
        this.name = json.optString("name", "");
        this.story = json.optString("story", "");
        this.sections = json.optInt("sections", 0);
        JSONObject settings = json.optJSONObject("settings");
        if (null != settings) {
            // timeLimit becomes true only when settings.time_limit.bool is true; if settings or
            // time_limit is missing, it keeps its default of false.
            JSONObject item = settings.optJSONObject("time_limit");
            if (null != item) {
                this.timeLimit = item.optBoolean("bool", false);
            }
        }
    }

    public Story() {
    }
}
