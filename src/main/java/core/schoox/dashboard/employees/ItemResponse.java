/*
 * Builds a member's general dashboard from a JSON reply. The member's identity comes from a "user"
 * object or, without one, from the top level. Each object entry of "sections" becomes one
 * MemberSectionList, in reply order. categoryId is not read from the reply; the caller passes it
 * to parse. Any failure while reading returns null.
 */
package core.schoox.dashboard.employees;

import core.schoox.dashboard.employees.member.MemberSectionList;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A member's general dashboard: who the member is and one section per kind of activity
 * (courses, curricula, exams, vignettes, job training, events) plus the career paths row.
 */
public class ItemResponse {

    private int categoryId;
    private String memberId;
    private String name;
    private String surname;
    private String photo;
    private List<MemberSectionList> sections = new ArrayList<>();

    /**
     * Reads the member ("user" object, or the top level) and the "sections" array. Returns null
     * for a null reply or one that is not a JSON object.
     */
    public static ItemResponse parse(String json, int categoryId) {
        if (json == null)
            return null;
        try {
            JSONObject root = new JSONObject(json);
            ItemResponse response = new ItemResponse();
            // The category is the caller's and is stored before parsing, so every returned
            // response has it set.
            response.setCategoryId(categoryId);

            JSONObject user = root.optJSONObject("user");
            if (user == null)
                user = root;
            // Each identity field is set only when its key is present, so missing ones stay null.
            if (user.has("id"))
                response.setMemberId(user.optString("id"));
            if (user.has("name"))
                response.setName(user.optString("name"));
            if (user.has("surname"))
                response.setSurname(user.optString("surname"));
            if (user.has("photo"))
                response.setPhoto(user.optString("photo"));

            JSONArray jSections = root.optJSONArray("sections");
            if (jSections != null) {
                for (int i = 0; i < jSections.length(); i++) {
                    JSONObject jSection = jSections.optJSONObject(i);
                    // Non-object entries are skipped, so there can be fewer sections than entries.
                    if (jSection == null)
                        continue;
                    MemberSectionList section;
                    JSONArray skills = jSection.optJSONArray("skills");
                    if (skills != null) {
                        // The "skills" array is turned back into text for MemberSectionList.parse;
                        // a failed parse or a section without skills still gives an empty section,
                        // so every object entry yields exactly one section.
                        section = MemberSectionList.parse(skills.toString());
                        if (section == null)
                            section = new MemberSectionList();
                    } else {
                        section = new MemberSectionList();
                    }
                    // These setters run after parse, so the section object's own values replace
                    // anything parse set for the same fields; absent keys give displayType 1, time
                    // "-", hours "0", and 0 or false for the rest.
                    section.setType(jSection.optInt("type"));
                    section.setDisplayType(jSection.optInt("displayType", 1));
                    section.setTime(jSection.optString("time", "-"));
                    section.setHours(jSection.optString("hours", "0"));
                    section.setItemCount(jSection.optInt("total"));
                    section.setCompleted(jSection.optInt("completed"));
                    section.setProgress(jSection.optInt("progress"));
                    section.setDuration(jSection.optInt("duration"));
                    section.setRate(jSection.optInt("rate"));
                    section.setDefaultFilter(jSection.optInt("defaultFilter"));
                    section.setCanMark(jSection.optBoolean("canMark"));
                    section.setCanMarkRequired(jSection.optBoolean("canMarkRequired"));
                    section.setCanShow(jSection.optBoolean("canShow"));
                    response.getSections().add(section);
                }
            }
            return response;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            // Callers get null for a null reply, a non-object reply or any parse failure within
            // the sections.
            return null;
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<MemberSectionList> getSections() {
        return sections;
    }
}
