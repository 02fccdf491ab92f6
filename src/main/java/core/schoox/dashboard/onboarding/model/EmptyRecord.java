/*
 * A field-less record that only confirms that a JSON element is an object. fromJson returns a new
 * instance when the text parses as an object and null otherwise. listFromJson keeps one instance
 * per array element that is an object, so the list's length is the count of object elements.
 */
package core.schoox.dashboard.onboarding.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyRecord implements Serializable{

    public static EmptyRecord fromJson(String json) {
        if (json == null)
        return null;

        EmptyRecord item = new EmptyRecord();

        try {
            // Only checks that the input is a valid JSON object
            new JSONObject(json);

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public static List<EmptyRecord> listFromJson(String json) {
        List<EmptyRecord> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                EmptyRecord item = fromJson(jsonArray.get(i).toString());
                if (item != null) {
                    list.add(item);
                }
            }

            return list;
        } catch (JSONException ignored) {
            return new ArrayList<>();
        }
    }
}
