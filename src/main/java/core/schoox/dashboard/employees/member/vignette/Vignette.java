/*
 * Holds one vignette parsed from JSON, with a nested progress type and two name comparators.
 * parseList walks data.vignettes.list of a response and parses each element with parse, dropping
 * elements that return null. parse sets only the fields whose keys are present and returns null on
 * any exception, including one raised while reading general.
 */
package core.schoox.dashboard.employees.member.vignette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vignette {

    private String           id;
    private boolean          archived;
    private String           name;
    private String           image;
    private String           courseTitle;
    private boolean          showScore;
    private VignetteProgress general;
    private String           details;


    public Vignette() {

    }

    /**
     * Never returns null: a missing level or unreadable JSON gives an empty list, and a JSON error
     * partway through also discards entries already added. Elements that fail parse are skipped,
     * so 3 elements with one non-object give 2 vignettes.
     */
    public static List<Vignette> parseList(String jsonStr) {
        List<Vignette>
            list =
            new ArrayList<>();

        try {
            // optJSONObject returns null when data is absent or not an object, so that case is
            // checked before reading vignettes.
            JSONObject dataObject = new JSONObject(jsonStr).optJSONObject("data");
            if (dataObject == null) {
                return list;
            }
            JSONObject vignettesObject = dataObject.optJSONObject("vignettes");
            if (vignettesObject == null) {
                return list;
            }
            JSONArray array = vignettesObject.optJSONArray("list");
            if (array == null) {
                return list;
            }

            for (int i = 0; i < array.length(); i++) {
                Vignette v = parse(array.get(i).toString());
                if (v != null) {
                    list.add(v);
                }
            }
        } catch (JSONException e) {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Returns null for null input before parsing. Each field is set only when its key exists, so
     * absent keys leave strings null and booleans false.
     */
    public static Vignette parse(String jsonStr) {
        Vignette
            vignette =
            new Vignette();

        JSONObject jobj;

        if (jsonStr == null) return null;

        try {
            jobj = new JSONObject(jsonStr);
            if (jobj.has("id") && jobj.optString("id") != null) {
                vignette.setId(jobj.optString("id"));
            }
            if (jobj.has("archived")) {
                vignette.setArchived(jobj.optBoolean("archived"));
            }
            if (jobj.has("name") && jobj.optString("name") != null) {
                vignette.setName(jobj.optString("name"));
            }
            if (jobj.has("image") && jobj.optString("image") != null) {
                vignette.setImage(jobj.optString("image"));
            }
            if (jobj.has("course_title") && jobj.optString("course_title") != null) {
                vignette.setCourseTitle(jobj.optString("course_title"));
            }
            if (jobj.has("showScore")) {
                vignette.setShowScore(jobj.optBoolean("showScore"));
            }
            if (jobj.has("details") && jobj.optString("details") != null) {
                vignette.setDetails(jobj.optString("details"));
            }
            if (jobj.has("general")) {
                // getJSONObject throws when general is not an object, and the catch then drops the
                // whole vignette; otherwise general takes whatever VignetteProgress.parse returns.
                vignette.setGeneral(VignetteProgress.parse(jobj.getJSONObject("general").toString()));
            }

        } catch (Exception e) {
            return null;
        }

        return vignette;
    }

    public VignetteProgress getGeneral() {
        return general;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setGeneral(VignetteProgress general) {
        this.general = general;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    /**
     * Completion, pass and score of a vignette. Its parse follows the same rules as
     * Vignette.parse: null for null input or bad JSON, and only present keys are set.
     */
    public static class VignetteProgress {
        private boolean completed;
        private boolean pass;
        private String  score;

        public VignetteProgress() {
        }

        public static VignetteProgress parse(String jsonStr) {
            VignetteProgress
                vignetteProgress =
                new VignetteProgress();

            JSONObject jobj;

            if (jsonStr == null) return null;

            try {
                jobj = new JSONObject(jsonStr);
                if (jobj.has("completed")) {
                    vignetteProgress.setCompleted(jobj.optBoolean("completed"));
                }
                if (jobj.has("pass")) {
                    vignetteProgress.setPass(jobj.optBoolean("pass"));
                }
                if (jobj.has("score") && jobj.optString("score") != null) {
                    vignetteProgress.setScore(jobj.optString("score"));
                }

            } catch (Exception e) {
                return null;
            }

            return vignetteProgress;
        }

        public String getScore() {
            return score;
        }

        public boolean isCompleted() {
            return completed;
        }

        public boolean isPass() {
            return pass;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public void setPass(boolean pass) {
            this.pass = pass;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
    /**
     * Case-insensitive order by name; both names must be non-null.
     */
    public final static Comparator<Vignette> BY_NAME_ASC = new Comparator<Vignette>() {
        @Override
        public int compare(Vignette vignette, Vignette t1) {
            return vignette.getName().compareToIgnoreCase(t1.getName());
        }
    };
    /**
     * Swaps the arguments of the ascending rule, giving Z-to-A order.
     */
    public final static Comparator<Vignette> BY_NAME_DESC = new Comparator<Vignette>() {
        @Override
        public int compare(Vignette vignette, Vignette t1) {
            return t1.getName().compareToIgnoreCase(vignette.getName());
        }
    };
}
