package core.schoox.skillsManualAssessment;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import core.schoox.skillsTrackRequest.SkillRequest;

import org.json.JSONObject;

/**
 * A dated assessment request. Dates are in epoch seconds, and -1 marks one missing from the JSON
 * or, for the start date, unparsable; a negative start date is shown as no date.
 */
public class Request implements Serializable {
    private long startDate;
    private long dueDate;
    private boolean completed;
    private boolean active;
    private int datesId;
    private List<AssessedSkill> metrics;

    public static Request fromJson(JSONObject json) {
        Request request = new Request();
        request.startDate = json.optLong("startDate", -1);
        request.dueDate = json.optLong("dueDate", -1);
        // Only the string status "1" counts as completed.
        request.completed = json.optString("status", "0").equals("1");
        request.active = json.optBoolean("active", false);
        request.datesId = json.optInt("datesId", 0);
        return request;
    }

    public static Request fromTrackRequest(SkillRequest item) {
        Request request = new Request();
        // Parses dates like "05 Mar 2024" in the US locale and converts them to seconds. If
        // parsing fails, startDate is -1, as for a missing date.
        SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        try {
            request.startDate = fmt.parse(item.getDate()).getTime() / 1000L;
        } catch (ParseException e) {
            request.startDate = -1;
        }
        request.dueDate = item.getDue();
        request.completed = item.getStatus() == 1;
        request.active = item.isActive();
        // The long id is narrowed to int, so values outside the int range wrap around.
        request.datesId = (int) item.getId();
        return request;
    }

    public static List<Request> fromTrackRequests(List<SkillRequest> items) {
        List<Request> requests = new ArrayList<>();
        for (SkillRequest request: items) {
            requests.add(Request.fromTrackRequest(request));
        }
        return requests;
    }

    public int getDatesId() {
        return datesId;
    }

    /**
     * metrics is null until setMetrics has been called, and calling this before then throws.
     */
    public AssessedSkill getMetric(int skilId) {
        for (AssessedSkill metric: metrics) {
            if (metric.getSkillId() == skilId) {
                return metric;
            }
        }
        return null;
    }

    public long getStartDate() {
        return startDate;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDatesId(int datesId) {
        this.datesId = datesId;
    }

    public void setMetrics(List<AssessedSkill> metrics) {
        this.metrics = metrics;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
