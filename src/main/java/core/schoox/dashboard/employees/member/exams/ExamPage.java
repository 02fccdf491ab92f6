/*
 * Holds one page of exam results. parse reads the "more" flag from the data object and gets the
 * exams through Exam.listFromJson. Any exception while reading, such as text without a data
 * object, is logged and gives null, which the screen treats as a network error.
 */
package core.schoox.dashboard.employees.member.exams;

import core.schoox.utils.SchooxUtils;

import java.util.List;

import org.json.JSONObject;

public class ExamPage {
    private boolean hasMore;
    private List<Exam> exams;

    public static ExamPage parse(String json) {
        ExamPage examPage = new ExamPage();

        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("data");

            // Gets the full text, not the data object, because listFromJson finds "data" on its
            // own.
            examPage.setExams(Exam.listFromJson(json));
            examPage.setHasMore(jsonObject.optBoolean("more"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }


        return examPage;
    }
    public List<Exam> getExams() {
        return exams;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setExams(List<Exam> exams) {
        this.exams = exams;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
