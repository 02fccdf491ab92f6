/*
 * Serializable model of one recovery question, holding an id and a title, built from a JSON object
 * by fromJson.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RecoveryQuestion implements Serializable {
    private int id;
    private String title;

    /**
     * Uses optInt and optString, so a missing "id" becomes 0 and a missing "title" becomes an
     * empty string rather than throwing.
     */
    public static RecoveryQuestion fromJson(JSONObject obj) {

        RecoveryQuestion question = new RecoveryQuestion();

        try {
            question.setId(obj.optInt("id"));
            question.setTitle(obj.optString("title"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return question;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
