/*
 * Turns a raw response string into one page of assignees. The body must nest data.items, whose
 * data array is mapped element by element through Assignee.fromJson, while showMessage is read one
 * level higher, from data itself. isMore returns items.more unchanged.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssigneeListingPage implements Serializable {
    private String listing;
    private String type;
    private ArrayList<Assignee> users;
    private boolean showMessage;
    private boolean more;

    /**
     * If data, items or items.data is missing, or the text is not JSON, the call throws inside the
     * try and the whole page comes back null after logging. listing, more and type fall back to
     * "", false and "" instead.
     */
    public static AssigneeListingPage fromJson(String value) {
        AssigneeListingPage listingPage = new AssigneeListingPage();
        try {
            JSONObject json = new JSONObject(value);
            JSONObject dataJson = json.getJSONObject("data");
            JSONObject itemsJson = dataJson.getJSONObject("items");
            listingPage.setListing(itemsJson.optString("listing", ""));
            listingPage.setMore(itemsJson.optBoolean("more", false));
            listingPage.setType(itemsJson.optString("type", ""));
            ArrayList<Assignee> users = new ArrayList<>();
            JSONArray jsonArray = itemsJson.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // A null result from Assignee.fromJson is still added, so users may hold null
                // entries and keeps the same length and order as the JSON array.
                Assignee assignee = Assignee.fromJson(jsonArray.getJSONObject(i));
                users.add(assignee);
            }
            listingPage.setShowMessage(dataJson.optBoolean("showMessage"));
            listingPage.setUsers(users);
            return listingPage;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public ArrayList<Assignee> getUsers() {
        return users;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public boolean isMore() {
        return more;
    }

    public void setListing(String listing) {
        this.listing = listing;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsers(ArrayList<Assignee> users) {
        this.users = users;
    }
}
