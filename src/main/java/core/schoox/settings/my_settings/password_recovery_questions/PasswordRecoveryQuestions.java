/*
 * Holds the two lists of password recovery questions read from a server JSON response: the pool of
 * questions that can be offered and the questions already selected. parse reads the "data" object
 * and passes each entry of its "pool" and "selected" arrays through RecoveryQuestion.fromJson, in
 * array order. It then stores both lists through the setters.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PasswordRecoveryQuestions {

    /**
     * Both lists start empty, so a new instance returns empty lists rather than null until the
     * setters replace them.
     */
    private ArrayList<RecoveryQuestion> pool = new ArrayList<>();
    private ArrayList<RecoveryQuestion> selected = new ArrayList<>();

    /**
     * A missing "data", "pool" or "selected" key, or malformed JSON, throws. The exception is
     * logged and the method returns null, discarding anything already parsed. An empty array gives
     * an empty list.
     */
    public static PasswordRecoveryQuestions parse(String string) {

        PasswordRecoveryQuestions item = new PasswordRecoveryQuestions();

        try {
            JSONObject json = new JSONObject(string).getJSONObject("data");

            ArrayList<RecoveryQuestion> questionList = new ArrayList<>();
            JSONArray poolArray = json.getJSONArray("pool");
            for(int i = 0; i < poolArray.length(); i++) {
                RecoveryQuestion question = RecoveryQuestion.fromJson(poolArray.getJSONObject(i));
                questionList.add(question);
            }
            item.setPool(questionList);

            ArrayList<RecoveryQuestion> selectedList = new ArrayList<>();
            JSONArray selectedArray = json.getJSONArray("selected");
            for(int i = 0; i < selectedArray.length(); i++) {
                RecoveryQuestion question = RecoveryQuestion.fromJson(selectedArray.getJSONObject(i));
                selectedList.add(question);
            }
            item.setSelected(selectedList);

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return item;
    }

    public ArrayList<RecoveryQuestion> getPool() {
        return pool;
    }

    public ArrayList<RecoveryQuestion> getSelected() {
        return selected;
    }

    public void setPool(ArrayList<RecoveryQuestion> pool) {
        this.pool = pool;
    }

    public void setSelected(ArrayList<RecoveryQuestion> selected) {
        this.selected = selected;
    }

}
