/*
 * Parses a JSON response's "polls" array into a list of CurriculumPoll objects; a null response
 * gives null, and a response without the key gives an object whose poll list is empty.
 */
package core.schoox.dashboard.employees.curricula_steps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculaPollsData implements Serializable {

    /**
     * Starts empty so getPolls does not return null when the response lacks the key.
     */
    private List<CurriculumPoll> polls = new ArrayList<>();

    public static CurriculaPollsData parse(String response) {
        CurriculaPollsData data = new CurriculaPollsData();
        if (response == null) {
            return null;
        }

        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.has("polls")) {
                // The array is re-serialized to text because parsePollList takes a string.
                data.setPolls(CurriculumPoll.parsePollList(jObj.optJSONArray("polls").toString()));
            }

            // Any parse exception is logged and null is returned, so callers must treat null as a failure.
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public List<CurriculumPoll> getPolls() {
        return polls;
    }

    public void setPolls(List<CurriculumPoll> polls) {
        this.polls = polls;
    }
}
