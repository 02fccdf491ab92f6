/*
 * Builds one object holding the six kinds of course steps from a single JSON response, passing
 * each array to the matching type's parseList. The JSON key "courses" fills the lecture list, and
 * "vignettes" is parsed by CourseStepResult. All six lists start empty, so a response missing a
 * key still gives an empty list rather than null, and toString can count sizes. fromJson fills the
 * lists from JSON, while the setters replace whole lists.
 */
package core.schoox.dashboard.employees.course_steps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSteps {
    /**
     * Initialized here so every list is non-null on a fresh instance, even if fromJson never sets
     * it.
     */
    private List<Lecture> lectures = new ArrayList<>();
    private List<Exam> exams = new ArrayList<>();
    private List<JobTraining> jobTrainings = new ArrayList<>();
    private List<CalendarEvent> events = new ArrayList<>();
    private List<Poll> polls = new ArrayList<>();
    private List<CourseStepResult> vignettes = new ArrayList<>();


    public static CourseSteps fromJson(String jsonString) {
        CourseSteps course = new CourseSteps();
        // Null input returns null, which the dashboard task reports through onError.
        if (jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The array is turned back into text and parsed again by the element type. A key
            // holding a non-array, such as "courses": {}, makes optJSONArray return null and
            // leaves the list empty.
            if (jsonObject.has("courses") && jsonObject.optJSONArray("courses") !=null) {
                String lectures = jsonObject.optJSONArray("courses").toString();
                List<Lecture> lectureList = Lecture.parseList(lectures);
                course.setLectures(lectureList);
            }
            if (jsonObject.has("exams") && jsonObject.optJSONArray("exams") !=null) {
                String exams = jsonObject.optJSONArray("exams").toString();
                List<Exam> examList = Exam.parseList(exams);
                course.setExams(examList);
            }
            if (jsonObject.has("jobTrainings") && jsonObject.optJSONArray("jobTrainings") !=null) {
                String jt = jsonObject.optJSONArray("jobTrainings").toString();
                List<JobTraining> jtList = JobTraining.parseList(jt);
                course.setJobTrainings(jtList);
            }
            if (jsonObject.has("events") && jsonObject.optJSONArray("events") !=null) {
                String events = jsonObject.optJSONArray("events").toString();
                List<CalendarEvent> eventList = CalendarEvent.parseList(events);
                course.setEvents(eventList);
            }
            if (jsonObject.has("polls") && jsonObject.optJSONArray("polls") !=null) {
                String polls = jsonObject.optJSONArray("polls").toString();
                List<Poll> pollList = Poll.parseList(polls);
                course.setPolls(pollList);
            }
            if (jsonObject.has("vignettes") && jsonObject.optJSONArray("vignettes") !=null) {
                String vignettes = jsonObject.optJSONArray("vignettes").toString();
                List<CourseStepResult> vignetteList = CourseStepResult.parseList(vignettes);
                course.setVignettes(vignetteList);
            }
        } catch (JSONException e) {
            // Reached when the text is not a JSON object, before any list has been set, so the
            // caller gets null.
            e.printStackTrace();
            return null;
        }
        return course;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<CalendarEvent> getEvents() {
        return events;
    }

    public List<Exam> getExams() {
        return exams;
    }

    public List<JobTraining> getJobTrainings() {
        return jobTrainings;
    }

    public List<Lecture> getLectures() {
        return lectures;
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public List<CourseStepResult> getVignettes() {
        return vignettes;
    }

    /**
     * Replaces the list by reference; the argument becomes the list that getEvents returns.
     */
    public void setEvents(List<CalendarEvent> events) {
        this.events = events;
    }

    public void setExams(List<Exam> exams) {
        this.exams = exams;
    }

    public void setJobTrainings(List<JobTraining> jobTrainings) {
        this.jobTrainings = jobTrainings;
    }

    public void setLectures(List<Lecture> lectures) {
        this.lectures = lectures;
    }

    public void setPolls(List<Poll> polls) {
        this.polls = polls;
    }

    public void setVignettes(List<CourseStepResult> vignettes) {
        this.vignettes = vignettes;
    }

    @Override
    public String toString() {
        // Prints only the size of each list; two lectures and no other steps give lectureList=2
        // and zeros elsewhere.
        return "S_CourseSteps{" +
                "lectureList=" + lectures.size() +
                ", examList=" + exams.size() +
                ", jtList=" + jobTrainings.size() +
                ", eventList=" + events.size() +
                ", pollList=" + polls.size() +
                ", vignetteList=" + vignettes.size() +
                '}';
    }
}
