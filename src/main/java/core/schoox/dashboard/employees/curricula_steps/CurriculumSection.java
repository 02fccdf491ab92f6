/*
 * Models one curriculum section and parses the section list, passing each section's courses array
 * to CurriculumCourse.parseCourseList. The view model also builds sections by hand for events and
 * polls, marking them with the reserved ids below and the pollSection flag. A section can
 * therefore hold courses, events or polls. Flags are derived while parsing: the name sets
 * defaultSection, which in turn sets defaultSectionVisible, and the mere presence of a courses key
 * sets courseSection.
 */
package core.schoox.dashboard.employees.curricula_steps;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumSection implements Serializable {

    /**
     * Reserved ids at the top of the int range, so these hand-built sections sort after sections
     * with smaller ids under SECTION_ID_ORDER. Polls (MAX_VALUE - 1) come just before events
     * (MAX_VALUE).
     */
    public static int EVENTS_SECTION_ID = Integer.MAX_VALUE;
    public static int POLLS_SECTION_ID = Integer.MAX_VALUE - 1;

    /**
     * Sorts by sectionId in ascending order: comparing section2 to section1 and negating gives the
     * same sign as comparing section1 to section2. Example: ids 4 and 9 give compare(9, 4) = 1,
     * and times -1 that is -1, so 4 comes first.
     */
    public static final Comparator<CurriculumSection> SECTION_ID_ORDER = new Comparator<CurriculumSection>() {
        @Override
        public int compare(CurriculumSection section1, CurriculumSection section2) {
            return Integer.compare(section2.getSectionId(), section1.getSectionId()) * -1;
        }
    };

    private int sectionId;
    private String name;
    private int progress;
    private boolean defaultSection;
    private boolean courseSection;
    private boolean pollSection;
    private boolean defaultSectionVisible;
    /**
     * courses and events start as empty lists, while polls stays null unless setPolls is called,
     * so callers of getPolls must handle null.
     */
    private List<CurriculumCourse> courses = new ArrayList<>();
    private List<CurriculumEvent> events = new ArrayList<>();
    private List<CurriculumPoll> polls;

    /**
     * The default flag is an exact, case-sensitive match on the untranslated name "Default
     * Section", checked only when a name key exists. A courses value that is not an array makes
     * optJSONArray return null, which throws and drops the whole section. Bad entries inside a
     * valid array are instead dropped by parseCourseList without failing the section.
     */
    private static CurriculumSection parseSection(String sectionjson) {
        CurriculumSection curr_section = new CurriculumSection();
        if (sectionjson == null)
            return null;
        try {
            JSONObject section = new JSONObject(sectionjson);
            if (section.has("id"))
                curr_section.setSectionId(section.optInt("id"));
            if (section.has("name")) {
                curr_section.setName(section.optString("name"));
                curr_section.setDefaultSection(curr_section.getName().equals("Default Section"));
            }
            if (section.has("progress"))
                curr_section.setProgress(section.optInt("progress"));
            if (section.has("courses")) {
                // Set whenever the key exists, even for an empty array.
                curr_section.setCourseSection(true);
                // Get JSON Course List and convert this to course List
                JSONArray courseArray = section.optJSONArray("courses");
                List<CurriculumCourse> courseList = CurriculumCourse.parseCourseList(courseArray.toString());
                curr_section.setCourses(courseList);
            }
            if (curr_section.isDefaultSection()) {
                curr_section.setDefaultSectionVisible(true);
            }

            return curr_section;
        } catch (Exception ex) {
            return null;
        }
    }

    public static List<CurriculumSection> parseSectionList(String json) {
        List<CurriculumSection> sections = new ArrayList<>();
        try {
            JSONArray objects = new JSONArray(json);
            for (int i = 0; i < objects.length(); i++) {
                CurriculumSection section = parseSection(objects.get(i).toString());
                if (section != null) {
                    sections.add(section);
                }
            }
        } catch (JSONException e) {
            // Unlike the course and event parsers, failures here go to SchooxUtils.logError.
            SchooxUtils.logError(e);
            sections = new ArrayList<>();
        }
        return sections;
    }

    public void setDefaultSectionVisible(boolean defaultSectionVisible) {
        this.defaultSectionVisible = defaultSectionVisible;
    }

    public List<CurriculumCourse> getCourses() {
        return courses;
    }

    public List<CurriculumEvent> getEvents() {
        return events;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getName() {
        return name;
    }

    public List<CurriculumPoll> getPolls() {
        return polls;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isCourseSection() {
        return courseSection;
    }

    public boolean isDefaultSection() {
        return defaultSection;
    }

    public boolean isPollSection() {
        return pollSection;
    }

    public boolean isDefaultSectionVisible() {
        return defaultSectionVisible;
    }

    public void setCourseSection(boolean courseSection) {
        this.courseSection = courseSection;
    }

    public void setCourses(List<CurriculumCourse> courses) {
        this.courses = courses;
    }

    public void setDefaultSection(boolean defaultSection) {
        this.defaultSection = defaultSection;
    }

    public void setEvents(List<CurriculumEvent> events) {
        this.events = events;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPollSection(boolean pollSection) {
        this.pollSection = pollSection;
    }

    public void setPolls(List<CurriculumPoll> polls) {
        this.polls = polls;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "S_Section{" +
                "id=" + sectionId +
                ", name='" + name + '\'' +
                ", progress=" + progress +
                ", defaultSection=" + defaultSection +
                ", courseSection=" + courseSection +
                ", courses=" + courses +
                ", events=" + events +
                '}';
    }
}
