/*
 * Describes a learner's progress on one lecture and its course as parsed from a JSON object:
 * progress figures, times, retake and reload flags, an optional exam result and the steps to
 * unlock. fromJsonString parses text and passes the object to fromJson; both return null instead
 * of throwing and log any failure. Besides the plain fields, fromJson fills a second set of fields
 * copied from values it has just read. Several getter and setter pairs read or write the same
 * fields under other names.
 */
package core.schoox.course_card;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

public class LectureProgress implements Serializable {


    /**
     * The fields from here to category are filled by fromJson as copies taken at parse time; apart
     * from setCompletedProgress, no setter touches them, and changing their source fields later
     * does not update them.
     */
    private int completedProgress;
    private double price;
    private boolean visibleFlag;
    private boolean lockedFlag;
    private int sortOrder;
    private int score;
    private int totalQuestions;
    private String category;
    private double lectureProgress;
    private int lectureId;
    private int courseId;
    private int lectureTime;
    private int courseProgress;
    private boolean retake;
    private boolean reloadCourseSteps;
    private boolean reloadCourseCard;
    /**
     * Null unless the JSON has an unlockSteps array.
     */
    private List<CodeLabel> unlockSteps;
    private boolean hasExam;
    private int scormScore;
    private int scormFullScore;
    private int scormPercent;
    private boolean scormFinished;
    private String scormProgress;
    private String courseTotalTime;
    private boolean hasCertifications;


    public static LectureProgress fromJsonString(String jsonString) {
        // Null text gives null; text that is not a JSON object, or any failure inside fromJson, is
        // logged and also gives null.
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            return fromJson(json);
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
        return null;
    }

    public static LectureProgress fromJson(JSONObject json) {
        if (json == null){
            return null;
        }
        try {
            LectureProgress progress = new LectureProgress();
            // These keys must be present with the right type: a missing or mistyped one throws,
            // and the catch below turns that into a logged null. hasExam and the two reload flags
            // are optional and default to false.
            progress.setLectureProgress(json.getDouble("lectureProgress"));
            progress.setLectureId(json.getInt("lectureId"));
            progress.setLectureTime(json.getInt("lectureTime"));
            progress.setCourseId(json.getInt("courseId"));
            progress.setCourseProgress(json.getInt("courseProgress"));
            progress.setCourseTotalTime(json.getString("courseTotalTime"));
            progress.setRetake(json.getBoolean("retake"));
            progress.setHasExam(json.optBoolean("hasExam"));
            // When hasExam is true, scormExamInfo must be an object, but each of its keys is
            // optional and gives 0, false or an empty string when absent. With no exam, the scorm
            // fields stay 0, false and null.
            if (progress.hasExam()){
                JSONObject jscorm = json.getJSONObject("scormExamInfo");
                progress.setScormScore(jscorm.optInt("score"));
                progress.setScormFullScore(jscorm.optInt("fullScore"));
                progress.setScormPercent(jscorm.optInt("percent"));
                progress.setScormFinished(jscorm.optBoolean("finished"));
                progress.setScormProgress(jscorm.optString("progress"));
            }
            // hasCertifications is required as well, and it is checked only after the exam block.
            progress.setHasCertifications(json.getBoolean("hasCertifications"));
            progress.setReloadCourseSteps(json.optBoolean("reloadCourseSteps", false));
            progress.setReloadCourseCard(json.optBoolean("reloadCourseCard", false));
            // The lecture's own fields that the course card copies onto its step, under the names
            // of the players' answer: the course's progress, the lecture's time (as the step's own
            // parse reads "lectureTime"), its exam's result ("percent% (score/fullScore)") and
            // its kind ("category", as the step's parse reads it).
            progress.completedProgress = json.optInt("courseProgress");
            // lectureTime is read again as a double, with 0 if absent, e.g. 90 gives a price of
            // 90.0.
            progress.price = json.optDouble("lectureTime", 0);
            // These copies must come after the exam block to see its values, e.g. score 8,
            // fullScore 10 and percent 80 give score 8, sortOrder 10 and totalQuestions 80;
            // without an exam they are false and 0.
            progress.visibleFlag = progress.hasExam;
            progress.lockedFlag = progress.scormFinished;
            progress.sortOrder = progress.scormFullScore;
            progress.score = progress.scormScore;
            progress.totalQuestions = progress.scormPercent;
            // category is optional and becomes an empty string when absent.
            progress.category = json.optString("category");
            JSONArray jUnlockSteps = json.optJSONArray("unlockSteps");
            if (jUnlockSteps != null){
                List<CodeLabel> unlockSteps = new ArrayList<>();
                // Each entry needs an integer stepId and a string type; one bad entry fails the
                // whole parse, not just that step.
                for (int i = 0; i < jUnlockSteps.length(); i++){
                    JSONObject uObj = jUnlockSteps.getJSONObject(i);
                    unlockSteps.add(new CodeLabel(uObj.getInt("stepId"), uObj.getString("type")));
                }
                progress.setUnlockSteps(unlockSteps);
            }

            return progress;
        } catch (Exception ex){
            SchooxUtils.logError(ex);
        }
        return null;
    }

    public void setCourseTotalTime(String courseTotalTime) {
        this.courseTotalTime = courseTotalTime;
    }

    public void setScormFinished(boolean scormFinished) {
        this.scormFinished = scormFinished;
    }

    public void setScormFullScore(int scormFullScore) {
        this.scormFullScore = scormFullScore;
    }

    public void setScormPercent(int scormPercent) {
        this.scormPercent = scormPercent;
    }

    public void setScormScore(int scormScore) {
        this.scormScore = scormScore;
    }

    public void setScormProgress(String scormProgress) {
        this.scormProgress = scormProgress;
    }

    public void setHasCertifications(boolean hasCertifications) {
        this.hasCertifications = hasCertifications;
    }

    public void setHasExam(boolean hasExam) {
        this.hasExam = hasExam;
    }

    public void setCourseProgress(int courseProgress) {
        this.courseProgress = courseProgress;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }

    public void setLectureProgress(double lectureProgress) {
        this.lectureProgress = lectureProgress;
    }

    public void setLectureTime(int lectureTime) {
        this.lectureTime = lectureTime;
    }

    public void setReloadCourseCard(boolean reloadCourseCard) {
        this.reloadCourseCard = reloadCourseCard;
    }

    public void setReloadCourseSteps(boolean reloadCourseSteps) {
        this.reloadCourseSteps = reloadCourseSteps;
    }

    public void setRetake(boolean retake) {
        this.retake = retake;
    }

    public void setUnlockSteps(List<CodeLabel> unlockSteps) {
        this.unlockSteps = unlockSteps;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public String getCourseTotalTime() {
        return courseTotalTime;
    }

    public int getScormFullScore() {
        return scormFullScore;
    }

    public int getScormPercent() {
        return scormPercent;
    }

    public int getScormScore() {
        return scormScore;
    }

    public String getScormProgress() {
        return scormProgress;
    }

    public int getLectureId() {
        return lectureId;
    }

    public double getLectureProgress() {
        return lectureProgress;
    }

    public int getLectureTime() {
        return lectureTime;
    }

    public List<CodeLabel> getUnlockSteps() {
        return unlockSteps;
    }

    public boolean hasCertifications() {
        return hasCertifications;
    }

    public boolean hasExam() {
        return hasExam;
    }

    public boolean isScormFinished() {
        return scormFinished;
    }

    public boolean shouldRetake() {
        return retake;
    }


    @Override
    public String toString() {
        // Covers only the ids, times, progress figures and retake flag, e.g. "lecture:5, course:2,
        // time:90, progress:50.0, course progress:40, should retake:false".
        return "lecture:" + lectureId + ", course:" + courseId + ", time:" + lectureTime + ", progress:"
                + lectureProgress + ", course progress:" + courseProgress + ", should retake:" + retake;
    }

    public boolean shouldReloadCourseCard() {
        return reloadCourseCard;
    }

    public boolean shouldReloadCourseSteps() {
        return reloadCourseSteps;
    }

    /** The lecture's progress, in percent. */
    public double getProgress() {
        return lectureProgress;
    }

    /**
     * Writes the same field as setLectureProgress, so getLectureProgress sees it too.
     */
    public void setProgress(double progress) {
        this.lectureProgress = progress;
    }

    /** Whether the whole course card must be loaded again, which the retake flag asks for. */
    public boolean getReloadFlag() {
        return retake;
    }

    /**
     * Writes the same field as setRetake, which shouldRetake also reads.
     */
    public void setReloadFlag(boolean reload) {
        this.retake = reload;
    }

    /**
     * Same flag as shouldReloadCourseCard.
     */
    public boolean isCourseReloadNeeded() {
        return reloadCourseCard;
    }

    /**
     * Same flag as shouldReloadCourseSteps.
     */
    public boolean isRefreshNeeded() {
        return reloadCourseSteps;
    }

    /**
     * Same list as getUnlockSteps, and null when none were parsed.
     */
    public List<CodeLabel> getUnlockedSteps() {
        return unlockSteps;
    }

    /** The course's total time, as "h:mm:ss". */
    public void setTime(String time) {
        // Writes the same field as setCourseTotalTime.
        this.courseTotalTime = time;
    }

    /**
     * The course progress as parsed, unless changed since by setCompletedProgress.
     */
    public int getCompletedProgress() {
        return completedProgress;
    }

    public void setCompletedProgress(int completedProgress) {
        this.completedProgress = completedProgress;
    }

    /**
     * The lecture time copied by fromJson as a double, 0 when absent.
     */
    public double getPrice() {
        return price;
    }

    /**
     * Equals hasExam as parsed.
     */
    public boolean getVisibleFlag() {
        return visibleFlag;
    }

    /**
     * Equals the exam's finished flag as parsed.
     */
    public boolean getLockedFlag() {
        return lockedFlag;
    }

    /**
     * The exam's full score as parsed.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * The exam score as parsed.
     */
    public int getScore() {
        return score;
    }

    /**
     * The exam percent as parsed.
     */
    public int getTotalQuestions() {
        return totalQuestions;
    }

    public String getCategory() {
        return category;
    }
}
