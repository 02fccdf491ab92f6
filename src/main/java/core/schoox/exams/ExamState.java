/*
 * Holds an exam's attempt history and settings, deserialized from one JSON string by parse. parse
 * reads the "history" array in order into ExamAttemptSummary objects, then reads the "settings"
 * object. A JSON error is logged and stops parsing, so the returned state may be partly filled.
 */
package core.schoox.exams;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class ExamState implements Serializable {

    private ArrayList<ExamAttemptSummary> history;
    private ExamSettings settings;

    public ArrayList<ExamAttemptSummary> getHistory() {
        return history;
    }

    public ExamSettings getSettings() {

        return settings;

    }

    /**
     * Never returns null. If "history" is missing, both fields stay null; if only "settings"
     * fails, the history is already set and the settings stay null.
     */
    public static ExamState parse(String state) {
        ExamState examState = new ExamState();
        ArrayList<ExamAttemptSummary> history = new ArrayList<ExamAttemptSummary>();
        try {
            JSONObject json = new JSONObject(state);
            JSONArray historyJson = json.getJSONArray("history");
            for (int i = 0; i < historyJson.length(); i++) {
                JSONObject e = historyJson.getJSONObject(i);
                ExamAttemptSummary summary = ExamAttemptSummary.fromJson(e);
                history.add(summary);

            }
            examState.setHistory(history);
            ExamSettings settings = ExamSettings.fromJson(json.getJSONObject("settings"));

            examState.setSettings(settings);


        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return examState;
    }

    public void setHistory(ArrayList<ExamAttemptSummary> history) {
        this.history = history;
    }

    public void setSettings(ExamSettings settings) {
        this.settings = settings;
    }
}
