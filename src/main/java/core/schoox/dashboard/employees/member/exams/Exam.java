/*
 * Parses exam records from JSON text into Exam objects, each with an optional nested ExamResult,
 * and provides name comparators for ordering them. listFromJson finds the exams array under data
 * and passes each element, as text, to fromJson. fromJson passes the general object to
 * ExamResult.fromJson in the same way. Parse errors never escape: a bad element is dropped and a
 * bad envelope gives an empty list. The ExamResult getters turn the literal text "null" into a
 * dash for display.
 */
package core.schoox.dashboard.employees.member.exams;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exam {
    private int id;
    private String name;
    private String photo;
    private String courseTitle;
    private boolean archived;
    private String academyId;
    private String academyTitle;
    private String belongs;
    private boolean showScore;
    private String noAttemptsStatus;
    /**
     * Filled from the "general" object and left null when that key is absent.
     */
    private ExamResult general;

    /**
     * ========================================================================================
     * parse JSON
     * ========================================================================================
     **/

    public static Exam fromJson(String jsonCourse) {
        // The instance is created before the null check, but null input still returns null rather
        // than an empty Exam.
        Exam course = new Exam();

        if (jsonCourse == null) return null;

        try {
            JSONObject object = new JSONObject(jsonCourse);
            // Each field is set only when its key is present, so a missing key leaves the Java
            // default: 0 for id, false for the flags and null for the strings.
            if (object.has("id")) {
                course.setId(object.optInt("id"));
            }
            if (object.has("name") && object.optString("name") != null) {
                course.setName(object.optString("name"));
            }
            if (object.has("photo") && object.optString("photo") != null) {
                course.setPhoto(object.optString("photo"));
            }

            if (object.has("course_title") && object.optString("course_title") != null) {
                course.setCourseTitle(object.optString("course_title"));
            }
            if (object.has("archived")) {
                course.setArchived(object.optBoolean("archived"));
            }
            if (object.has("academyId") && object.optString("academyId") != null) {
                course.setAcademyId(object.optString("academyId"));
            }
            if (object.has("academyTitle") && object.optString("academyTitle") != null) {
                course.setAcademyTitle(object.optString("academyTitle"));
            }
            if (object.has("belongs") && object.optString("belongs") != null) {
                course.setBelongs(object.optString("belongs"));
            }
            if (object.has("showScore")) {
                course.setShowScore(object.optBoolean("showScore"));
            }
            if (object.has("noAttemptsStatus")) {
                course.setNoAttemptsStatus(object.optString("noAttemptsStatus"));
            }
            if (object.has("general")) {
                // getJSONObject throws when "general" is not an object, for example a JSON null or
                // a string, and the catch below then drops the whole exam, not just its result.
                JSONObject generalObject = object.getJSONObject("general");
                // The nested object is turned back into text so ExamResult.fromJson can parse it
                // on its own.
                course.setGeneral(ExamResult.fromJson(generalObject.toString()));
            }

            return course;
        } catch (Exception e) {
            // Any failure gives null, and listFromJson skips such entries instead of failing the
            // whole list.
            return null;
        }
    }

    /**
     * Expects text shaped like {"data":{"exams":[...]}}. Unparsable text or a missing "data"
     * object throws JSONException, which is printed and gives an empty list. A missing or
     * non-array "exams" also gives an empty list. Entries that fromJson rejects are left out, so
     * the result can be shorter than the array.
     */
    public static List<Exam> listFromJson(String jsonString) {
        List<Exam> exams = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("data");
            JSONArray data = jsonObject.optJSONArray("exams");

            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    // Each element is converted to text first, and an element that is not an
                    // object makes fromJson fail and return null.
                    Exam exam = Exam.fromJson(data.get(i).toString());
                    if (exam != null) {
                        exams.add(exam);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return exams;
    }

    public String getNoAttemptsStatus() {
        return noAttemptsStatus;
    }

    public ExamResult getGeneral() {
        return general;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setAcademyId(String academyId) {
        this.academyId = academyId;
    }

    public void setAcademyTitle(String academyTitle) {
        this.academyTitle = academyTitle;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setNoAttemptsStatus(String noAttemptsStatus) {
        this.noAttemptsStatus = noAttemptsStatus;
    }

    public void setBelongs(String belongs) {
        this.belongs = belongs;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setGeneral(ExamResult general) {
        this.general = general;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    /**
     * Orders by name ignoring case, so "algebra" comes before "Biology". Both names must be
     * non-null.
     */
    public static final Comparator<Exam> BY_NAME_ASC = new Comparator<Exam>() {
        @Override
        public int compare(Exam courseAdvanced, Exam t1) {
            return courseAdvanced.getName().compareToIgnoreCase(t1.getName());
        }
    };

    /**
     * Swaps the operands of the ascending comparison to reverse it, so "Biology" comes before
     * "algebra".
     */
    public static final Comparator<Exam> BY_NAME_DESC = new Comparator<Exam>() {
        @Override
        public int compare(Exam courseAdvanced, Exam t1) {
            return t1.getName().compareToIgnoreCase(courseAdvanced.getName());
        }
    };



    /**
     * Score block of an exam. Its fields stay null or false when their keys are absent.
     */
    public static class ExamResult {
        private String score;
        private String points;
        private boolean pass;
        private String status;
        private String statusText;

        /**
         * Follows the same rules as Exam.fromJson: null input gives null, only present keys are
         * copied, and any exception gives null.
         */
        public static ExamResult fromJson(String jsonExamResult) {
            ExamResult examResult = new ExamResult();

            if (jsonExamResult == null) return null;

            try {
                JSONObject object = new JSONObject(jsonExamResult);
                if (object.has("score") && object.optString("score") != null) {
                    examResult.setScore(object.optString("score"));
                }
                if (object.has("points") && object.optString("points") != null) {
                    examResult.setPoints(object.optString("points"));
                }
                if (object.has("pass")) {
                    examResult.setPass(object.optBoolean("pass"));
                }
                if (object.has("status") && object.optString("status") != null) {
                    examResult.setStatus(object.optString("status"));
                }
                if (object.has("statusText") && object.optString("statusText") != null) {
                    examResult.setStatusText(object.optString ("statusText","-"));
                }


                return examResult;
            } catch (Exception e) {
                return null;
            }
        }

        public String getPoints() {
            // Shows a dash when the stored text is "null" in any letter case, so "NULL" gives "-"
            // and "85" stays "85". The field must have been set before this is called.
            return points.equalsIgnoreCase("null") ?  "-"  : points;
        }

        public String getScore() {
            return score.equalsIgnoreCase("null") ?  "-"  :score;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusText() {
            // Null, the text "null" in any letter case, and the empty string all display as a
            // dash.
            return statusText != null&&!statusText.equalsIgnoreCase("null")&&!statusText.equalsIgnoreCase("") ?  statusText : "-";
        }

        public void setPass(boolean pass) {
            this.pass = pass;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }
    }


}
