package core.schoox.dashboard.employees.member;

import org.json.JSONObject;

/**
 * One choice (id and name) of the members dashboard, such as a course status of the academy's
 * members; it has the same shape as a member category.
 */
public class MemberOption extends MemberCategory {

    /** Reads "id" and "name"; missing keys leave 0 and an empty name. */
    public static MemberOption fromJson(JSONObject jObj) {
        MemberOption option = new MemberOption();
        option.setId(jObj.optInt("id"));
        option.setName(jObj.optString("name"));
        return option;
    }
}
