/*
 * Parses the generalStats object of a main-stats JSON response into one value object; the
 * dashboard reads its hours, course count and compliance rate. parse returns null for null input
 * or any exception. If generalStats is absent, it returns an object with zero numbers, false and
 * null strings.
 */
package core.schoox.dashboard.compliance;

import java.io.Serializable;

import org.json.JSONObject;

public class GeneralStats implements Serializable {
    private int backgroundLimit;
    private String completionRate;
    private int completionRateNr;
    private double compliantProgress;
    private int compliantUsers;
    private String employees;
    private boolean forceHideExcel;
    private int courses;
    private String hours;
    private int notCompliantUsers;
    private String complianceRate;

    /**
     * Each key falls back to 0, an empty string or false when missing, so a sparse generalStats
     * object still yields a fully filled result.
     */
    public static GeneralStats parse(String json) {
        GeneralStats result = new GeneralStats();

        if (null == json) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("generalStats")) {
                // optJSONObject gives null when generalStats is not an object; the next call then
                // throws and parse returns null.
                JSONObject stats = jsonObject.optJSONObject("generalStats");
                result.setBackgroundLimit(stats.optInt("backgroundLimit", 0));
                result.setCompletionRate(stats.optString("completion_rate", ""));
                result.setCompletionRateNr(stats.optInt("completion_rate_nr", 0));
                // Read with optInt, so a fractional value is truncated before being stored as a
                // double; for example, 72.6 becomes 72.0.
                result.setCompliantProgress(stats.optInt("compliantProgress", 0));
                result.setCompliantUsers(stats.optInt("compliantUsersNr", 0));
                // The compliant_rate key fills complianceRate, which the fragment shows as text
                // without conversion.
                result.setComplianceRate(stats.optString("compliant_rate", ""));
                result.setCourses(stats.optInt("courses", 0));
                result.setEmployees(stats.optString("employees", ""));
                result.setForceHideExcel(stats.optBoolean("forceHideExcel", false));
                // Hours stay a server string, and the fragment displays it unchanged.
                result.setHours(stats.optString("hours", ""));
                result.setNotCompliantUsers(stats.optInt("notCompliantUsersNr", 0));
            }

        } catch (Exception e) {
            return null;
        }

        return result;
    }

    public String getComplianceRate() {
        return complianceRate;
    }

    public int getCourses() {
        return courses;
    }

    public String getHours() {
        return hours;
    }

    public void setBackgroundLimit(int backgroundLimit) {
        this.backgroundLimit = backgroundLimit;
    }

    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }

    public void setCompletionRateNr(int completionRateNr) {
        this.completionRateNr = completionRateNr;
    }

    public void setCompliantProgress(double compliantProgress) {
        this.compliantProgress = compliantProgress;
    }

    public void setComplianceRate(String complianceRate) {
        this.complianceRate = complianceRate;
    }

    public void setCompliantUsers(int compliantUsers) {
        this.compliantUsers = compliantUsers;
    }

    public void setCourses(int courses) {
        this.courses = courses;
    }

    public void setEmployees(String employees) {
        this.employees = employees;
    }

    public void setForceHideExcel(boolean forceHideExcel) {
        this.forceHideExcel = forceHideExcel;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setNotCompliantUsers(int notCompliantUsers) {
        this.notCompliantUsers = notCompliantUsers;
    }
}
