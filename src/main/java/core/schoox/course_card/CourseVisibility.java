/*
 * Carries a course's audience and playback flags, which parse reads from one JSON object. Some
 * accessors use a second name for the same field: the Selected pairs, isForEmployees and
 * isProfessionalInstructor. A write through either name therefore shows through both.
 */
package core.schoox.course_card;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseVisibility implements Serializable {

    private boolean schoox;
    private boolean employees;
    private boolean members;
    private boolean instructors;
    private boolean corporate;
    private boolean premiumInstructor;
    private String canPublish;
    private boolean fastForwardDisabled;
    private boolean downloadAllowed;

    /**
     * Returns null for null input or for text that is not a JSON object. Otherwise every flag is
     * set: optBoolean gives false for a missing or unconvertible key, and optString gives an empty
     * canPublish.
     */
    public static CourseVisibility parse(String jsonObject) {
        if (jsonObject == null)
            return null;

        CourseVisibility courseVisibility;

        try {
            courseVisibility = new CourseVisibility();
            JSONObject tempObject = new JSONObject(jsonObject);
            courseVisibility.setSchoox(tempObject.optBoolean("schoox"));
            courseVisibility.setEmployees(tempObject.optBoolean("employees"));
            courseVisibility.setMembers(tempObject.optBoolean("members"));
            courseVisibility.setInstructors(tempObject.optBoolean("instructors"));
            // The JSON keys isCorporate and isPremiumInstructor differ from the field names;
            // renaming them here would silently leave these flags false.
            courseVisibility.setCorporate(tempObject.optBoolean("isCorporate"));
            courseVisibility.setPremiumInstructor(tempObject.optBoolean("isPremiumInstructor"));
            courseVisibility.setCanPublish(tempObject.optString("canPublish"));
            courseVisibility.setFastForwardDisabled(tempObject.optBoolean("fastForwardDisabled"));
            courseVisibility.setDownloadAllowed(tempObject.optBoolean("downloadAllowed"));

        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, since every read uses opt methods.
            e.printStackTrace();
            return null;
        }

        return courseVisibility;

    }

    public boolean isCorporate() {
        return corporate;
    }

    public boolean isEmployees() {
        return employees;
    }

    public boolean isInstructors() {
        return instructors;
    }

    public boolean isMembers() {
        return members;
    }

    public boolean isPremiumInstructor() {
        return premiumInstructor;
    }

    public boolean isSchoox() {
        return schoox;
    }

    public void setCanPublish(String canPublish) {
        this.canPublish = canPublish;
    }

    public void setCorporate(boolean corporate) {
        this.corporate = corporate;
    }

    public void setEmployees(boolean employees) {
        this.employees = employees;
    }

    public void setInstructors(boolean instructors) {
        this.instructors = instructors;
    }

    public void setMembers(boolean members) {
        this.members = members;
    }

    public void setPremiumInstructor(boolean premiumInstructor) {
        this.premiumInstructor = premiumInstructor;
    }

    public void setSchoox(boolean schoox) {
        this.schoox = schoox;
    }

    @Override
    public String toString() {
        // Covers the audience and publish values; fastForwardDisabled and downloadAllowed do not
        // appear in the text.
        return "S_Visibility{" +
                "schoox=" + schoox +
                ", employees=" + employees +
                ", members=" + members +
                ", instructors=" + instructors +
                ", isCorporate=" + corporate +
                ", isPremiumInstructor=" + premiumInstructor +
                ", canPublish='" + canPublish + '\'' +
                '}';
    }

    /** A corporate academy shows its courses to employees; any other to instructors. */
    public boolean isForEmployees() {
        // Reads the same field as isCorporate, which is filled from the isCorporate JSON key.
        return corporate;
    }

    /**
     * Alias of isEmployees; both read the employees field.
     */
    public boolean isEmployeesSelected() {
        return employees;
    }

    /**
     * Writes the same field as setEmployees.
     */
    public void setEmployeesSelected(boolean selected) {
        this.employees = selected;
    }

    public boolean isInstructorsSelected() {
        return instructors;
    }

    /**
     * Writes the same field as setInstructors, so isInstructors reflects the change.
     */
    public void setInstructorsSelected(boolean selected) {
        this.instructors = selected;
    }

    public boolean isProfessionalInstructor() {
        // Alias of isPremiumInstructor, filled from the isPremiumInstructor JSON key.
        return premiumInstructor;
    }

    public boolean isFastForwardDisabled() {
        // False when the fastForwardDisabled key was absent.
        return fastForwardDisabled;
    }

    public void setFastForwardDisabled(boolean fastForwardDisabled) {
        this.fastForwardDisabled = fastForwardDisabled;
    }

    public boolean isDownloadAllowed() {
        // False unless the JSON carried a true downloadAllowed.
        return downloadAllowed;
    }

    public void setDownloadAllowed(boolean downloadAllowed) {
        this.downloadAllowed = downloadAllowed;
    }
}
