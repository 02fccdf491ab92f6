/*
 * Parses the compliance counts, score and unit list from a course-dashboard JSON response into one
 * object for the fragment to display. parse returns null on null input or on any exception.
 * Otherwise, missing sections leave the defaults: zeros, a null last-update string and an empty
 * unit list.
 */
package core.schoox.dashboard.compliance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplianceSummary implements Serializable {
    private String lastUpdate;
    private int courses;
    private int totalEmployees;
    private int compliant;
    private int nonCompliant;
    private float progress;

    /**
     * Defaults to an empty list, so getUnits returns a list unless setUnits is given null.
     */
    private List<ComplianceUnit> units = new ArrayList<>();
    private boolean withCompliance;

    /**
     * withCompliance is recorded only when the dropdowns section is present.
     */
    public static ComplianceSummary parse(String json, boolean withCompliance) {
        ComplianceSummary result = new ComplianceSummary();

        if (null == json) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // optJSONObject gives null if complianceData is not an object. The following calls
            // then throw, and the catch returns null for the whole parse.
            if (jsonObject.has("complianceData")) {
                JSONObject complianceData = jsonObject.optJSONObject("complianceData");
                result.setCourses(complianceData.optInt("courses", 0));
                result.setTotalEmployees(complianceData.optInt("total_employees", 0));
                result.setCompliant(complianceData.optInt("compliant", 0));
                result.setNonCompliant(complianceData.optInt("non_compliant", 0));
                // Read as a double and narrowed to float; missing progress gives 0.
                result.setProgress((float) complianceData.optDouble("progress", 0));
                result.setLastUpdate(complianceData.optString("lastUpdate", ""));
            }

            if (jsonObject.has("dropdowns")) {
                // getJSONObject and getJSONArray throw when dropdowns or its unit array is missing
                // or of another type. That also makes parse return null, so an incomplete
                // dropdowns section discards the counts already read above.
                JSONObject dropdowns = jsonObject.getJSONObject("dropdowns");
                JSONArray unitJSON = dropdowns.getJSONArray("unit");
                result.setUnits(ComplianceUnit.fromJsonArray(unitJSON));
                result.setWithCompliance(withCompliance);
            }

        } catch (Exception e) {
            return null;
        }

        return result;
    }

    public int getCompliant() {
        return compliant;
    }

    public int getCourses() {
        return courses;
    }

    public int getNonCompliant() {
        return nonCompliant;
    }

    public float getProgress() {
        return progress;
    }

    public int getTotalEmployees() {
        return totalEmployees;
    }

    public List<ComplianceUnit> getUnits() {
        return units;
    }

    public boolean isWithCompliance() {
        return withCompliance;
    }

    public void setCompliant(int compliant) {
        this.compliant = compliant;
    }

    public void setCourses(int courses) {
        this.courses = courses;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setNonCompliant(int nonCompliant) {
        this.nonCompliant = nonCompliant;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setWithCompliance(boolean withCompliance) {
        this.withCompliance = withCompliance;
    }

    public void setTotalEmployees(int totalEmployees) {
        this.totalEmployees = totalEmployees;
    }

    public void setUnits(List<ComplianceUnit> units) {
        this.units = units;
    }
}
