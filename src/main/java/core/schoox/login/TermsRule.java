/*
 * A Serializable terms rule parsed from server JSON, pairing an academy id and a rule id with the
 * rule's text.
 */
package core.schoox.login;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TermsRule implements Serializable {

    private int academyId;
    private int ruleId;
    private String text;

    private static TermsRule fromJson(JSONObject json) {
        TermsRule obj = new TermsRule();
        // The academy id comes from the key acadId; absent keys yield 0 or an empty string.
        obj.setAcademyId(json.optInt("acadId"));
        obj.setRuleId(json.optInt("ruleId"));
        obj.setText(json.optString("text"));
        return obj;
    }

    /**
     * Stops at the first element that is not a JSON object and keeps the rules parsed before it,
     * so an empty or wholly invalid array gives an empty list.
     */
    static ArrayList<TermsRule> listFromJson(JSONArray list) {
        ArrayList<TermsRule> rules = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            try {
                rules.add(fromJson(list.getJSONObject(i)));
            } catch (JSONException e) {
                break;
            }
        }

        return rules;
    }

    int getAcademyId() {
        return academyId;
    }

    int getRuleId() {
        return ruleId;
    }

    String getText() {
        return text;
    }

    void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    void setText(String text) {
        this.text = text;
    }
}
