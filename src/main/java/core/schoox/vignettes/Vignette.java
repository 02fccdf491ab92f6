/*
 * Holds one vignette read from a JSON object: its ids, type, course name, assumption text and a
 * nested settings object. Missing keys fall back to 0, false or an empty string. The no-argument
 * constructors leave this class's fields at their Java defaults.
 */
package core.schoox.vignettes;

import org.json.JSONObject;

public class Vignette extends ApiModel {
    private long id;
    private long courseId;
    private int type;
    private String courseName;
    private String assumption;
    private VignetteSettings settings;

    /**
     * After this constructor settings is never null. An absent key, or a value that is not a JSON
     * object, makes optJSONObject return null, which yields an empty VignetteSettings whose orders
     * are 0 and flags false.
     */
    public Vignette(JSONObject jsonObject) {
        super(jsonObject);
        this.id = jsonObject.optLong("id", 0L);
        this.courseId = jsonObject.optLong("course_id", 0L);
        this.type = jsonObject.optInt("type", 0);
        this.courseName = jsonObject.optString("course", "");
        this.assumption = jsonObject.optString("assumption", "");
        JSONObject jsonSettings = jsonObject.optJSONObject("settings");
        if (jsonSettings != null) {
            this.settings = new VignetteSettings(jsonSettings);
        } else {
            this.settings = new VignetteSettings();
        }
    }

    public Vignette() {
    }

    public String getAssumption() {
        return assumption;
    }

    public VignetteSettings getSettings() {
        return settings;
    }

    /**
     * Order codes and flags for sections and questions, read with the same default-on-absence rule
     * as the outer class.
     */
    public static class VignetteSettings extends ApiModel {
        private int orderSections;
        private int orderQuestions;
        private boolean skipSections;
        private boolean seeScore;

        public VignetteSettings(JSONObject jsonObject) {
            super(jsonObject);
            this.orderSections = jsonObject.optInt("order_sections", 0);
            this.orderQuestions = jsonObject.optInt("order_questions", 0);
            this.skipSections = jsonObject.optBoolean("skip_sections", false);
            this.seeScore = jsonObject.optBoolean("see_score", false);
        }

        public VignetteSettings() {
        }

        public boolean isSkipSections() {
            return skipSections;
        }
    }
}
