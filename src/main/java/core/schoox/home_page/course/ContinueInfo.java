/*
 * Holds the data for a course's "continue" entry and builds it from a JSON object string.
 * CourseCard.fromJson calls fromJson with the card's "continue" object and stores the result on
 * the card. Only setters are provided, so values are set during parsing.
 */
package core.schoox.home_page.course;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ContinueInfo implements Serializable {

    private int courseId;
    private String label;
    private String title;
    private String name;
    private String photo;
    private String link;

    public ContinueInfo() {
    }

    /**
     * Returns null for null input or for text that is not a JSON object, logging the error.
     * Missing keys do not fail: they give courseId 0 and empty strings, because optInt and
     * optString fall back to those defaults.
     */
    public static ContinueInfo fromJson(String json) {
        if (json == null) {
            return null;
        }
        ContinueInfo continueInfo = new ContinueInfo();

        try {
            JSONObject jObject = new JSONObject(json);

            continueInfo.setCourseId(jObject.optInt("id"));
            continueInfo.setLabel(jObject.optString("label"));
            continueInfo.setTitle(jObject.optString("title"));
            continueInfo.setName(jObject.optString("name"));
            continueInfo.setPhoto(jObject.optString("photo"));
            continueInfo.setLink(jObject.optString("link"));


        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return continueInfo;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
