/*
 * Holds one curriculum's section list together with its language flags and group progress, in the
 * form the steps screen observes.
 */
package core.schoox.dashboard.employees.curricula_steps;

import java.io.Serializable;
import java.util.List;

public class CurriculaAllSectionsResponse implements Serializable {

    private List<CurriculumSection> sectionList;
    private boolean isMultiLanguage;
    private boolean language;
    private int groupProgress;

    public CurriculaAllSectionsResponse(List<CurriculumSection> sectionList, boolean isMultiLanguage, boolean language, int groupProgress) {

        this.sectionList = sectionList;
        this.isMultiLanguage = isMultiLanguage;
        this.language = language;
        this.groupProgress = groupProgress;
    }



    public List<CurriculumSection> getSectionList() {
        return sectionList;
    }

    /**
     * Inserts before the current last section rather than appending: with [A, B], adding C gives
     * [A, C, B]. An empty list receives the section at index 0, and a null list ignores the call.
     */
    public void addSection(CurriculumSection section) {
        if (sectionList != null) {
            sectionList.add(sectionList.isEmpty() ? sectionList.size() : sectionList.size() - 1, section);
        }
    }

    @Override
    public String toString() {
        return "Response_CurriculaAllSections{" +
                "sectionList=" + sectionList +
                ", isMultiLanguage=" + isMultiLanguage +
                ", language=" + language +
                ", groupProgress=" + groupProgress +
                '}';
    }
}
