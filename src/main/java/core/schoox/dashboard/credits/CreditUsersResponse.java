/*
 * Parses raw response text into one page of credit users and a flag saying whether another page
 * follows. The users come from data.users through CreditUser.fromJsonArray, and the flag comes
 * from data.more.
 */
package core.schoox.dashboard.credits;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CreditUsersResponse implements Serializable {

    private ArrayList<CreditUser> users;
    private boolean hasMore;

    public static CreditUsersResponse fromJson(String json) {
        CreditUsersResponse item = new CreditUsersResponse();
        try {
            JSONObject jsonRoot = new JSONObject(json);
            // A missing data key leaves users null and hasMore false. A data object without a
            // users array, or input that is not JSON, makes the method log the error and return
            // null.
            if (jsonRoot.has("data")) {
                item.setHasMore(jsonRoot.getJSONObject("data").optBoolean("more", false));
                item.setUsers(CreditUser.fromJsonArray(jsonRoot.getJSONObject("data").getJSONArray("users")));
            }
            return item;
        }
        catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ArrayList<CreditUser> getUsers() {
        return users;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setUsers(ArrayList<CreditUser> users) {
        this.users = users;
    }
}
