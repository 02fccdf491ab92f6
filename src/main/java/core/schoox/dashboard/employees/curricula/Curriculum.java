/*
 * Holds one curriculum row parsed from a JSON object: top-level fields such as id, name and course
 * count, plus details read from a nested general object. parse builds a single item, and parseList
 * builds a list from a JSON array, skipping any element that parse rejects. Only some of the
 * fields have getters.
 */
package core.schoox.dashboard.employees.curricula;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Curriculum {
    private int id;
    /**
     * Stored as the strings received; none of them is interpreted here.
     */
    private String date, name, description, photo, publishing, lastUpdate, action, key;
    private long publishingTimestamp;
    private int completionRates;
    private int enrolled;
    private boolean loaded;
    /**
     * Kept as the raw strings from hasRule and tp_status.
     */
    private String hasRule, tpStatus;
    private int courseCount;
    /**
     * Stays empty unless a general.languages array is parsed.
     */
    private List<String> languageList = new ArrayList<>();

    /**
     * Returns null for a null response, text that is not a JSON object, or any exception during
     * parsing. Each key is applied only when present, so absent keys keep defaults such as 0, null
     * and an empty language list.
     */
    public static Curriculum parse(String response) {
        Curriculum result = new Curriculum();
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("id")) {
                result.setId(json.optInt("id"));
            }
            if (json.has("name") && json.optString("name") != null) {
                result.setName(json.optString("name"));
            }
            if (json.has("date") && json.optString("date") != null) {
                result.setDate(json.optString("date"));
            }
            if (json.has("photo") && json.optString("photo") != null) {
                result.setPhoto(json.optString("photo"));
            }
            if (json.has("hasRule") && json.optString("hasRule") != null) {
                result.setHasRule(json.optString("hasRule"));
            }
            if (json.has("tp_status") && json.optString("tp_status") != null) {
                result.setTpStatus(json.optString("tp_status"));
            }
            if (json.has("courseCount")) {
                result.setCourseCount(json.optInt("courseCount"));
            }
            // optJSONObject yields null when general is not an object, which skips every detail
            // field.
            if (json.has("general") && json.optJSONObject("general") != null) {
                JSONObject generalJson = json.optJSONObject("general");
                if (generalJson.has("description") && generalJson.optString("description") != null) {
                    result.setDescription(generalJson.optString("description"));
                }
                if (generalJson.has("publishing_timestamp")) {
                    // Falls back to 0 when the value is not a number.
                    result.setPublishingTimestamp(generalJson.optLong("publishing_timestamp", 0));
                }
                if (generalJson.has("publishing") && generalJson.optString("publishing") != null) {
                    result.setPublishing(generalJson.optString("publishing"));
                }
                if (generalJson.has("completion_rates")) {
                    result.setCompletionRates(generalJson.optInt("completion_rates"));
                }
                if (generalJson.has("enrolled")) {
                    result.setEnrolled(generalJson.optInt("enrolled"));
                }
                if (generalJson.has("key") && generalJson.optString("key") != null) {
                    result.setKey(generalJson.optString("key"));
                }
                if (generalJson.has("action") && generalJson.optString("action") != null) {
                    result.setAction(generalJson.optString("action"));
                }
                if (generalJson.has("lastUpdate") && generalJson.optString("lastUpdate") != null) {
                    result.setLastUpdate(generalJson.optString("lastUpdate"));
                }
                // getJSONArray throws when languages is not an array; parse then returns null, so
                // the whole curriculum is dropped rather than falling back to a default as the
                // other fields do.
                if (generalJson.has("languages")) {
                    JSONArray languages = generalJson.getJSONArray("languages");
                    if (languages != null) {
                        List<String> items = new ArrayList<>();
                        for (int i = 0; i < languages.length(); i++) {
                            String item = languages.getString(i);
                            if (item != null) {
                                items.add(item);
                            }
                        }
                        result.setLanguages(items);
                    }
                }
            }

            // Every parsed item starts as not loaded.
            result.setLoaded(false);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never returns null: invalid array text gives an empty list, and elements that parse rejects
     * are left out. For example, the array [{"id":1},5] gives one curriculum, because 5 is not an
     * object.
     */
    public static List<Curriculum> parseList(String response) {
        List<Curriculum> items = new ArrayList<>();
        try {
            JSONArray jsonArr = new JSONArray(response);

            for (int i = 0; i < jsonArr.length(); i++) {
                Curriculum item = Curriculum.parse(jsonArr.get(i).toString());
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return items;
    }


    public int getCompletionRates() {
        return completionRates;
    }

    public int getId() {
        return id;
    }

    public int getEnrolled() {
        return enrolled;
    }


    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * 0 when general.publishing_timestamp was absent or not numeric.
     */
    public long getPublishingTimestamp() {
        return publishingTimestamp;
    }

    /**
     * Always false right after parse; changed only through setLoaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompletionRates(int completionRates) {
        this.completionRates = completionRates;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnrolled(int enrolled) {
        this.enrolled = enrolled;
    }

    public void setHasRule(String hasRule) {
        this.hasRule = hasRule;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguages(List<String> languages) {
        this.languageList = languages;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPublishing(String publishing) {
        this.publishing = publishing;
    }

    public void setPublishingTimestamp(long publishingTimestamp) {
        this.publishingTimestamp = publishingTimestamp;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setTpStatus(String tpStatus) {
        this.tpStatus = tpStatus;
    }
}
