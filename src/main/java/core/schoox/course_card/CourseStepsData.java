/*
 * Parses the JSON that describes a course's steps together with its document, seek and sequence
 * settings. Each step is delegated to CourseElement.parse and the optional visibility block to
 * CourseVisibility.parse. Parsed elements collect in the list created by the constructor, which
 * the getter hands out directly.
 */
package core.schoox.course_card;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseStepsData implements Serializable {
    private int downloadDocs;
    private int seek;
    private int sequence;
    private ArrayList<CourseElement> steps;
    private CourseVisibility visibility;

    /**
     * Starts with an empty list so parse can append through getSteps.
     */
    public CourseStepsData(){
        steps = new ArrayList<>();
    }

    /**
     * Returns null for null input, for text that is not a JSON object, or when the elements object
     * or its steps array is missing. A missing visibility block only leaves visibility null.
     */
    public static CourseStepsData parse(String jsonString) {

        if (jsonString == null) {
            return null;
        }

        try {
            CourseStepsData response = new CourseStepsData();
            JSONObject jsonObj = new JSONObject(jsonString);

            JSONObject element = jsonObj.optJSONObject("visibility");
            if(element != null){
                // The nested object is turned back into text because CourseVisibility.parse takes
                // a string. A null result leaves visibility unset rather than failing the whole
                // parse.
                CourseVisibility elem = CourseVisibility.parse(element.toString());
                if(elem != null) {
                    response.setVisibility(elem);
                }
            }

            JSONObject elements = jsonObj.getJSONObject("elements");
            JSONArray stepsArray = elements.getJSONArray("steps");
            // Steps keep their JSON order. A step that CourseElement.parse returns as null is
            // dropped, so the list can be shorter than the array.
            for(int i = 0; i < stepsArray.length(); i++){
               element = stepsArray.getJSONObject(i);
               CourseElement elem = CourseElement.parse(element.toString());
               if(elem != null) {
                   response.getSteps().add(elem);
               }
            }

            // Read after the steps; absent keys become 0.
            response.setDownloadDocs(jsonObj.optInt("downloadDocs"));
            response.setSeek(jsonObj.optInt("seek"));
            response.setSequence(jsonObj.optInt("sequence"));

            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getDownloadDocs() {
        return downloadDocs;
    }

    public ArrayList<CourseElement> getSteps() {
        return steps;
    }

    public int getSeek() {
        return seek;
    }

    public int getSequence() {
        return sequence;
    }

    public CourseVisibility getVisibility() {
        return visibility;
    }

    public void setDownloadDocs(int downloadDocs) {
        this.downloadDocs = downloadDocs;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setVisibility(CourseVisibility visibility) {
        this.visibility = visibility;
    }
}
