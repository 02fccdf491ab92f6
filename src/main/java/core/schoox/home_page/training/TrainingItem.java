/*
 * Serializable model of one training entry, built by fromJson from a single JSON object, with a
 * default value for every missing key. Only the name, photo URL, training id and job-training type
 * have getters. TrainingItemsAdapter reads the photo and name, and TrainingFragment reads the
 * name, id and type when a row is tapped. The remaining fields are stored but not read in these
 * files.
 */
package core.schoox.home_page.training;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TrainingItem
        implements Serializable {

    private String name;
    private String photoUrl;
    private String courseTitle;
    private String id;
    private boolean hideProgress;
    private String dateCreated;
    private String link;
    private String trainingId;
    private int jobTrainingType;




    public
    TrainingItem() {
    }

    /**
     * A null argument makes the first optString call throw NullPointerException. That is caught
     * and logged, and null is returned. Otherwise no key can fail, because every read uses an opt
     * method with a default.
     */
    public static
    TrainingItem fromJson(JSONObject json) {

        TrainingItem t = new TrainingItem();
        try {
            t.setId(json.optString("id", ""));
            t.setName(json.optString("name", ""));
            // JSON keys such as course_title, date_creation and training_id are snake_case, unlike
            // the field names.
            t.setCourseTitle(json.optString("course_title", ""));
            t.setPhotoUrl(json.optString("photo", ""));
            t.setDateCreated(json.optString("date_creation", ""));
            t.setLink(json.optString("link", ""));
            t.setHideProgress(json.optBoolean("hideProgress", false));
            // The string default "0" keeps the id parseable by Integer.valueOf in
            // TrainingFragment.onItemClicked.
            t.setTrainingId(json.optString("training_id", "0"));
            t.setJobTrainingType(json.optInt("jtType", 0));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return t;
    }

            public
            int getJobTrainingType() {
                return jobTrainingType;
            }

            public
            void setJobTrainingType(int jobTrainingType) {
                this.jobTrainingType = jobTrainingType;
            }

            public
    String getName() {
        return name;
    }

    public
    String getPhotoUrl() {
        return photoUrl;
    }

    public
    String getTrainingId() {
        return trainingId;
    }

    public
    void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public
    void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public
    void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    public
    void setId(String id) {
        this.id = id;
    }

    public
    void setLink(String link) {
        this.link = link;
    }

    public
    void setName(String name) {
        this.name = name;
    }

    public
    void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public
    void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }
}
