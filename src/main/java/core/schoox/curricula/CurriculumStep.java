/*
 * Holds one step of a curriculum: its sessions, course items and cards, plus an id, a title, an
 * order and finished, unlocked, mandatory and hidden flags. The three lists start empty and their
 * getters return the live lists, so callers add items either through the add methods or by
 * changing the returned lists. addSessions skips a session already present, while addCourse and
 * addCard append without checking. The detail fragment takes the first unfinished step in a
 * curriculum as the current one and counts its course items by type.
 */
package core.schoox.curricula;

import core.schoox.course_card.QuizSummary;
import core.schoox.course_card.SelectionItem;
import core.schoox.Course;

import java.io.Serializable;
import java.util.ArrayList;

public class CurriculumStep implements Serializable{

    /**
     * These are static but not final, so any code can reassign them.
     */
    public static int TYPE_SEQUENTIAL = 1;
    public static int TYPE_PARALLEL = 2;

    /**
     * The lists start empty so the add methods and getters never meet null, and a default-built
     * step counts as having no courses.
     */
    private ArrayList<Course> sessions = new ArrayList<>();
    private ArrayList<SelectionItem> courses = new ArrayList<>();
    private ArrayList<QuizSummary> cards = new ArrayList<>();

    private int stepId;
    private String title;
    private int stepOrder;
    private boolean finished, unlocked, mandatory, hidden;

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getStepId() {
        return stepId;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public void addCourse(SelectionItem course) {
        this.courses.add(course);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addCard(QuizSummary card) {
        this.cards.add(card);
    }

    public ArrayList<QuizSummary> getCards() {
        return cards;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setStepOrder(int stepOrder) {
        this.stepOrder = stepOrder;
    }

    public ArrayList<Course> getSessions() {
        return sessions;
    }

    public int getStepOrder() {
        return this.stepOrder;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Duplicates are found with Course.equals through contains, which also drops repeats inside
     * the given list; adding sessions A, B, A to a step that already holds B adds only A.
     */
    public void addSessions(ArrayList<Course> sessions) {
        for (Course course : sessions) {
            if (!this.sessions.contains(course)) {
                this.sessions.add(course);
            }
        }
    }

    /**
     * Returns the live list, so changes made by callers change this step's courses directly.
     */
    public ArrayList<SelectionItem> getCourses() {
        return this.courses;
    }

}
