/*
 * Holds a course's scheduler and sequence settings and its ordered list of CourseStep entries,
 * which parse builds from the configurator API's JSON.
 */
package core.schoox.course_card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseConfigurator {
    private int scheduler;
    private int sequence;
    private List<CourseStep> steps = new ArrayList<>();

    /**
     * Returns null for null input, malformed JSON, or a "data" or "general" value that is not an
     * object. A reply without "data" yields an empty configurator with zeros and no steps.
     */
    public static CourseConfigurator parse(String data) {
        CourseConfigurator configuratorData = new CourseConfigurator();
        if (data == null)
            return null;

        try {
            JSONObject dataObject = new JSONObject(data);

            if (dataObject.has("data")) {
                JSONObject configurationObject = dataObject.getJSONObject("data");

                // Parsing the General Configurations (Sequence, Scheduler)
                if (configurationObject.has("general")) {
                    JSONObject generalObject = configurationObject.getJSONObject("general");
                    // optInt gives 0 for non-numeric values. For example,
                    // {"general":{"sequence":1}} sets sequence to 1 and leaves scheduler at 0.
                    if (generalObject.has("sequence"))
                        configuratorData.setSequence(generalObject.optInt("sequence"));
                    if (generalObject.has("scheduler"))
                        configuratorData.setScheduler(generalObject.optInt("scheduler"));
                }

                if (configurationObject.has("steps")) {
                    // The steps value is serialised back to text for CourseStep.parseList, which
                    // returns an empty list rather than failing when it is not an array.
                    configuratorData.setSteps(CourseStep.parseList(configurationObject.get("steps").toString()));
                }
            }
        } catch (Exception e) {
            return null;
        }

        return configuratorData;
    }

    public int getScheduler() {
        return scheduler;
    }

    public int getSequence() {
        return sequence;
    }

    public List<CourseStep> getSteps() {
        return steps;
    }

    public void setScheduler(int scheduler) {
        this.scheduler = scheduler;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSteps(List<CourseStep> steps) {
        this.steps = steps;
    }
}
