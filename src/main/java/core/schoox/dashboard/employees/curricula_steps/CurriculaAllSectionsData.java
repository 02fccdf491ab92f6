/*
 * Turns the JSON text of a curriculum's sections into an object holding the section list, two
 * language flags and a group progress value. parse returns null for a null response, and also when
 * any step throws, after logging the error. Otherwise each top-level key is read only if present,
 * and an absent key leaves its field at the default.
 */
package core.schoox.dashboard.employees.curricula_steps;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculaAllSectionsData implements Serializable {

    private List<CurriculumSection> sections = new ArrayList<>();
    private boolean isMultiLanguage;
    private boolean language;
    private int groupProgress;

    /**
     * Example: {"groupProgress":40} yields groupProgress 40, both flags false and an empty section
     * list.
     */
    public static CurriculaAllSectionsData parse(String response) {
        CurriculaAllSectionsData data = new CurriculaAllSectionsData();

        if (response == null) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(response);

            // The presence check and the read both use "isMultilanguage"; if the key is
            // absent, the flag stays false.
            if (jObj.has("isMultilanguage")) {
                data.setMultiLanguage(jObj.optBoolean("isMultilanguage"));
            }
            if (jObj.has("language")) {
                data.setLanguage(jObj.optBoolean("language"));
            }
            if (jObj.has("groupProgress")) {
                data.setGroupProgress(jObj.optInt("groupProgress"));
            }
            if (jObj.has("sections")) {
                // The array is turned back into text because CurriculumSection.parseSectionList
                // takes a string.
                data.setSections(CurriculumSection.parseSectionList(jObj.optJSONArray("sections").toString()));
            } else {
                // An absent key still yields an empty list rather than null, so callers can
                // iterate without a null check.
                data.setSections(new ArrayList<CurriculumSection>());
            }

            return data;
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
        return null;
    }

    public List<CurriculumSection> getSections() {
        return sections;
    }

    public boolean isLanguage() {
        return language;
    }

    public boolean isMultiLanguage() {
        return isMultiLanguage;
    }

    public void setLanguage(boolean language) {
        this.language = language;
    }

    public void setMultiLanguage(boolean multiLanguage) {
        isMultiLanguage = multiLanguage;
    }

    public void setSections(List<CurriculumSection> sections) {
        this.sections = sections;
    }

    public int getGroupProgress() {
        return groupProgress;
    }

    public void setGroupProgress(int groupProgress) {
        this.groupProgress = groupProgress;
    }
}
