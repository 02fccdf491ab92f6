/*
 * Holds the sign-off state of one task from two sides, trainee and trainer, read from the
 * byStudent and byTrainer objects of a JSON text. Each side has a done flag, a date text, a
 * timestamp, a show flag and an info text; the trainer side adds whether someone else signed and a
 * name. Several groups of accessors (the byStudent and byTrainer names, the signed-off names and
 * the done names) read and write the same fields. A change made through one group is therefore
 * seen through the others. The pending flag is kept apart, and fromJson does not touch it.
 */
package core.schoox.job_training_new;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class TaskCompleted implements Serializable {


    /**
     * The trainee's done flag, shared by isByStudentValue, isTraineeSignedOff and isStudentDone
     * and their setters.
     */
    private boolean byStudentValue;
    private String byStudentDate;
    /**
     * Trainee sign-off time as a number, kept apart from the byStudentDate text;
     * setTraineeSignOffDate and setStudentDoneTimestamp both write it.
     */
    private long byStudentTimestamp;
    /**
     * The trainer's done flag, shared by isByTrainerValue, isTrainerSignedOff and isTrainerDone
     * and their setters.
     */
    private boolean byTrainerValue;
    private String byTrainerDate;
    private long byTrainerTimestamp;
    /**
     * Set from byTrainer.byOther; false when the key is missing.
     */
    private boolean byTrainerByOther;
    private String byTrainerName;
    private boolean byTrainerShow;
    private String byTrainerInfo;
    private boolean byStudentShow;
    private String byStudentInfo;
    /** Set while a sign-off request for the task is on its way. */
    private boolean pending;

    /**
     * Package-private, so code outside this package cannot call it and obtains instances through
     * fromJson.
     */
    TaskCompleted() {
    }


    /**
     * Null input, or text that is not a JSON object, gives null. When byStudent or byTrainer is
     * missing or is not an object, that side keeps false, null and 0.
     */
    public static TaskCompleted fromJson(String json) {
        if (json == null) return null;
        TaskCompleted obj = new TaskCompleted();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("byStudent")) {
                if (jsonObject.optJSONObject("byStudent") != null) {
                    JSONObject byStudent = jsonObject.optJSONObject("byStudent");

                    if (byStudent.has("value")) {
                        obj.setByStudentValue(byStudent.optBoolean("value", false));
                    }
                    // date is stored only when its key is present; otherwise it stays null.
                    if (byStudent.has("date")) {
                        if (byStudent.optString("date") != null) {
                            obj.setByStudentDate(byStudent.optString("date"));
                        }
                    }
                    if (byStudent.has("timestamp")) {
                        obj.setByStudentTimestamp(byStudent.optLong("timestamp"));
                    }
                    // show and info are read without a has() check. show falls back to false, and
                    // info to "", since optString without a fallback gives an empty string. So
                    // byStudentInfo is "" rather than null when the key is missing, while
                    // byStudentDate stays null.
                    obj.setByStudentShow(byStudent.optBoolean("show", false));
                    obj.setByStudentInfo(byStudent.optString("info"));
                }
            }
            if (jsonObject.has("byTrainer")) {
                if (jsonObject.optJSONObject("byTrainer") != null) {
                    JSONObject byTrainer = jsonObject.optJSONObject("byTrainer");
                    if (byTrainer.has("value")) {
                        obj.setByTrainerValue(byTrainer.optBoolean("value", false));
                    }
                    if (byTrainer.has("date")) {
                        if (byTrainer.optString("date") != null) {
                            obj.setByTrainerDate(byTrainer.optString("date"));
                        }
                    }
                    if (byTrainer.has("timestamp")) {
                        obj.setByTrainerTimestamp(byTrainer.optLong("timestamp"));
                    }
                    if (byTrainer.has("byOther")) {
                        obj.setByTrainerByOther(byTrainer.optBoolean("byOther", false));
                    }
                    if (byTrainer.has("name")) {
                        if (byTrainer.optString("name") != null) {
                            obj.setByTrainerName(SchooxUtils.nullIfEmpty(byTrainer.optString("name")));
                        }
                    }
                    // Same rule as the trainee side: byTrainerInfo is "" when info is missing.
                    obj.setByTrainerShow(byTrainer.optBoolean("show", false));
                    obj.setByTrainerInfo(byTrainer.optString("info"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return obj;
    }


    public void setByStudentInfo(String byStudentInfo) {
        this.byStudentInfo = byStudentInfo;
    }

    public void setByTrainerShow(boolean byTrainerShow) {
        this.byTrainerShow = byTrainerShow;
    }

    public void setByTrainerInfo(String byTrainerInfo) {
        this.byTrainerInfo = byTrainerInfo;
    }

    public String getByStudentDate() {
        return byStudentDate;
    }

    public long getByStudentTimestamp() {
        return byStudentTimestamp;
    }

    public String getByTrainerName() {
        return byTrainerName;
    }

    public long getByTrainerTimestamp() {
        return byTrainerTimestamp;
    }

    public String getByStudentInfo() {
        return byStudentInfo;
    }

    public String getByTrainerInfo() {
        return byTrainerInfo;
    }

    public boolean isByStudentValue() {
        return byStudentValue;
    }

    public boolean isByTrainerByOther() {
        return byTrainerByOther;
    }

    public boolean isByTrainerValue() {
        return byTrainerValue;
    }

    public boolean isByStudentShow() {
        return byStudentShow;
    }

    public boolean isByTrainerShow() {
        return byTrainerShow;
    }

    public void setByStudentDate(String byStudentDate) {
        this.byStudentDate = byStudentDate;
    }

    public void setByStudentTimestamp(long byStudentTimestamp) {
        this.byStudentTimestamp = byStudentTimestamp;
    }

    public void setByStudentValue(boolean byStudentValue) {
        this.byStudentValue = byStudentValue;
    }

    public void setByTrainerByOther(boolean byTrainerByOther) {
        this.byTrainerByOther = byTrainerByOther;
    }

    public void setByTrainerDate(String byTrainerDate) {
        this.byTrainerDate = byTrainerDate;
    }

    public void setByTrainerName(String byTrainerName) {
        this.byTrainerName = byTrainerName;
    }

    public void setByTrainerTimestamp(long byTrainerTimestamp) {
        this.byTrainerTimestamp = byTrainerTimestamp;
    }

    public void setByTrainerValue(boolean byTrainerValue) {
        this.byTrainerValue = byTrainerValue;
    }

    public void setByStudentShow(boolean byStudentShow) {
        this.byStudentShow = byStudentShow;
    }

    /**
     * Shows the done flags, dates, byOther flag and trainer name, but not the timestamps, show
     * flags or info texts.
     */
    @Override
    public String toString() {
        return "S_TaskCompleted{" +
                "byStudentValue=" + byStudentValue +
                ", byStudentDate='" + byStudentDate + '\'' +
                ", byTrainerValue=" + byTrainerValue +
                ", byTrainerDate='" + byTrainerDate + '\'' +
                ", byTrainerByOther=" + byTrainerByOther +
                ", byTrainerName='" + byTrainerName + '\'' +
                '}';
    }

    /*
     * The trainee screen and the trainee task list read the two sides under these names. The
     * "show" flag and "info" text of a side are its sign-off made by an admin and that admin's
     * name.
     */
    public boolean isTraineeSignedOff() {
        return byStudentValue;
    }

    public void setTraineeSignedOff(boolean signedOff) {
        this.byStudentValue = signedOff;
    }

    public long getTraineeSignOffDate() {
        return byStudentTimestamp;
    }

    /**
     * Writes the timestamp only. After this call getByStudentDate still returns the date text that
     * fromJson stored, so the two can disagree.
     */
    public void setTraineeSignOffDate(long date) {
        this.byStudentTimestamp = date;
    }

    public boolean isTraineeSignedOffByAdmin() {
        return byStudentShow;
    }

    public void setTraineeSignedOffByAdmin(boolean byAdmin) {
        this.byStudentShow = byAdmin;
    }

    public String getTraineeAdminName() {
        return byStudentInfo;
    }

    public boolean isTrainerSignedOff() {
        return byTrainerValue;
    }

    public void setTrainerSignedOff(boolean signedOff) {
        this.byTrainerValue = signedOff;
    }

    public long getTrainerSignOffDate() {
        return byTrainerTimestamp;
    }

    /**
     * Same as the trainee case: only the timestamp changes, not byTrainerDate.
     */
    public void setTrainerSignOffDate(long date) {
        this.byTrainerTimestamp = date;
    }

    public boolean isTrainerSignedOffByAdmin() {
        return byTrainerShow;
    }

    /**
     * getTrainerAdminName returns the info text, while getTrainerName returns the name read from
     * byTrainer.name.
     */
    public String getTrainerAdminName() {
        return byTrainerInfo;
    }

    public String getTrainerName() {
        return byTrainerName;
    }

    /**
     * isStudentDone, isStudentDoneByAdmin and getStudentDoneTimestamp return the same fields as
     * isTraineeSignedOff, isTraineeSignedOffByAdmin and getTraineeSignOffDate.
     */
    public boolean isStudentDone() {
        return byStudentValue;
    }

    public boolean isStudentDoneByAdmin() {
        return byStudentShow;
    }

    public long getStudentDoneTimestamp() {
        return byStudentTimestamp;
    }

    /**
     * The trainer done accessors mirror the trainer signed-off accessors field for field.
     */
    public boolean isTrainerDone() {
        return byTrainerValue;
    }

    public boolean isTrainerDoneByAdmin() {
        return byTrainerShow;
    }

    public long getTrainerDoneTimestamp() {
        return byTrainerTimestamp;
    }

    public void setStudentDone(boolean done) {
        this.byStudentValue = done;
    }

    public void setStudentDoneTimestamp(long timestamp) {
        this.byStudentTimestamp = timestamp;
    }

    public void setTrainerDone(boolean done) {
        this.byTrainerValue = done;
    }

    public void setTrainerDoneTimestamp(long timestamp) {
        this.byTrainerTimestamp = timestamp;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
