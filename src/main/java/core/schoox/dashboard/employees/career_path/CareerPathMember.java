/*
 * Turns a members JSON response into CareerPathMember objects, which extend Employee with a
 * followed date, its timestamp and a progress value. parseMembers reads the members array and
 * hands each entry, as text, to parseMember. parseMember fills every field present in that object
 * and returns null on any parse failure, so that member is left out of the list. Fields absent
 * from the JSON keep their defaults.
 */
package core.schoox.dashboard.employees.career_path;

import android.text.TextUtils;

import core.schoox.dashboard.employees.Employee;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerPathMember extends Employee implements Serializable {

    private String followedDate;
    private long followedDateTimestamp;

    /**
     * Boxed, so a member without a progress key keeps null; a progress value that is not numeric
     * becomes NaN through optDouble.
     */
    private Double progress;


    /**
     * parse a single member AND to transform the members json into CareerPathMember
     *
     * @param rawJson
     * @return the CareerPathMember object
     */
    private static CareerPathMember parseMember(String rawJson) {

        //Initialize members
        CareerPathMember member = new CareerPathMember();
        JSONObject jsonChildObject = null;


        // Null input yields null rather than an empty member.
        if (rawJson == null) {
            return null;
        }

        // Any exception below, for example an hsuserids value that is not an array or holds a
        // non-numeric entry, is logged and makes the whole member null.
        try {
            jsonChildObject = new JSONObject(rawJson);

            if (jsonChildObject.has("id") && jsonChildObject.optString("id") != null) {
                // optLong gives 0 when the id is not a number.
                member.setId(jsonChildObject.optLong("id"));
            }

            if (jsonChildObject.has("hsuserid")) {
                member.setHsUserId(jsonChildObject.optString("hsuserid"));
            }

            if (jsonChildObject.has("hsuserids")) {
                JSONArray hsUserIds = jsonChildObject.getJSONArray("hsuserids");
                for (int i = 0; i < hsUserIds.length(); i++) {
                    // Each entry is read with getInt, so a numeric string such as "12" is
                    // accepted, but a non-numeric entry throws.
                    member.getHsUserIds().add(hsUserIds.getInt(i));
                }
            }

            if (jsonChildObject.has("profile_url")) {
                member.setProfileUrl(jsonChildObject.optString("profile_url"));
            }

            if (jsonChildObject.has("photo")) {
                member.setPhoto(jsonChildObject.optString("photo"));
            }

            if (jsonChildObject.has("me")) {
                member.setMe(jsonChildObject.optBoolean("me"));
            }

            if (jsonChildObject.has("superadmin")) {
                member.setSuperAdmin(jsonChildObject.optBoolean("superadmin"));
            }

            if (jsonChildObject.has("name")) {
                member.setName(jsonChildObject.optString("name"));
            }

            if (jsonChildObject.has("surname")) {
                member.setSurname(jsonChildObject.optString("surname"));
            }

            if (jsonChildObject.has("username")) {
                member.setUsername(jsonChildObject.optString("username"));
            }

            if (jsonChildObject.has("email")) {
                member.setEmail(jsonChildObject.optString("email"));
            }

            if (jsonChildObject.has("role")) {
                member.setRole(jsonChildObject.optString("role"));
            }

            if (jsonChildObject.has("settings")) {
                // optJSONObject returns null when settings is not an object; the has call below
                // then throws, and the catch discards the member.
                JSONObject settings = jsonChildObject.optJSONObject("settings");

                if (settings.has("admin")) {
                    member.setAdmin(settings.optBoolean("admin"));
                }

                if (settings.has("training_manager")) {
                    member.setTrainingManager(settings.optBoolean("training_manager"));
                }

                if (settings.has("content_manager")) {
                    member.setContentManager(settings.optBoolean("content_manager"));
                }

                if (settings.has("professional_instructor")) {
                    member.setProfessionalInstructor(settings.optBoolean("professional_instructor"));
                }

                if (settings.has("hourly_worker")) {
                    member.setHourlyWorker(settings.optBoolean("hourly_worker"));
                }
            }
            if (jsonChildObject.has("total_hours")) {
                // The raw total_hours text is passed through SchooxUtils.splitField with 0 before
                // it is stored.
                member.setTotalHours(SchooxUtils.splitField(jsonChildObject.optString("total_hours"), 0));
            }

            if (jsonChildObject.has("total_courses")) {
                member.setTotalCourses(jsonChildObject.optString("total_courses"));
            }

            if (jsonChildObject.has("total_exams")) {
                member.setTotalExams(jsonChildObject.optString("total_exams"));
            }

            if (jsonChildObject.has("completion_rate")) {
                // optInt yields 0 when completion_rate is not numeric.
                member.setCompletionRate(jsonChildObject.optInt("completion_rate"));
            }

            if (jsonChildObject.has("total_completions")) {
                member.setTotalCompletions(jsonChildObject.optString("total_completions"));
            }


            if (jsonChildObject.has("followedDate")) {

                // An empty followedDate is skipped, which leaves the field null.
                if (!TextUtils.isEmpty(jsonChildObject.optString("followedDate"))) {
                    member.setFollowedDate(jsonChildObject.optString("followedDate"));
                }
            }

            // Read even when the key is absent, in which case 0 is stored.
            member.setFollowedDateTimestamp(jsonChildObject.optLong("followedDateTimestamp", 0));

            if (jsonChildObject.has("progress")) {
                member.setProgress(jsonChildObject.optDouble("progress"));
            }

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return member;
    }


    /**
     * transform the members json into members
     *
     * @param rawJson
     * @return the members list
     */
    public static List<CareerPathMember> parseMembers(String rawJson) {
        List<CareerPathMember> members = new ArrayList<>();
        // A missing members key leaves the list empty. A JSONException, including a members entry
        // that is not an object, is logged, and the members parsed up to that point are returned.
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            JSONArray jsonMembers;
            CareerPathMember member;
            int size;

            if (jsonObject.has("members")) {
                jsonMembers = new JSONObject(rawJson).getJSONArray("members");

                size = jsonMembers.length();
                for (int i = 0; i < size; i++) {

                    // A member that failed to parse is left out of the list.
                    member = parseMember(jsonMembers.getJSONObject(i).toString());
                    if (member != null) {
                        members.add(member);
                    }


                }
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return members;

    }

    //getters
    public long getFollowedDateTimestamp() {
        return followedDateTimestamp;
    }

    public Double getProgress() {
        return progress;
    }

    //setters
    public void setFollowedDate(String followedDate) {
        this.followedDate = followedDate;
    }

    public void setFollowedDateTimestamp(long followedDateTimestamp) {
        this.followedDateTimestamp = followedDateTimestamp;
    }

    public void setProgress(Double progress) {
        this.progress = progress;
    }
}
