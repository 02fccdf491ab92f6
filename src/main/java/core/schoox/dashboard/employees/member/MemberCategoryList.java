/*
 * Parses a response whose top-level object holds an allCategories array into a list of
 * MemberCategory. The list keeps one entry per array element, in array order, and each entry is
 * built by MemberCategory.fromJson. Any exception is logged and makes parse return null, not an
 * empty list.
 */
package core.schoox.dashboard.employees.member;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCategoryList {

    private ArrayList<MemberCategory> categories;

    public static MemberCategoryList parse(String response) {
        MemberCategoryList lst = new MemberCategoryList();

        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray jCategories = jObj.getJSONArray("allCategories");

            ArrayList<MemberCategory> data = new ArrayList<>();
            // An element that is not an object makes getJSONObject throw, which fails the whole
            // parse. A bad id or name inside an element only leaves that one category partly
            // filled.
            for (int i = 0; i < jCategories.length(); i++) {
                MemberCategory category = MemberCategory.fromJson(jCategories.getJSONObject(i));
                data.add(category);
            }
            lst.setCategories(data);
            return lst;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ArrayList<MemberCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<MemberCategory> categories) {
        this.categories = categories;
    }
}
