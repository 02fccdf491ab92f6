/*
 * Maps one user's credit standing from a JSON object, and maps a JSON array into a list of users.
 * fromJson copies the id, names, credits, pending credits and photo from top-level keys. It then
 * copies the completion value and the period cycle, id and name from nested objects. fromJsonArray
 * applies fromJson to each element in order, and the users adapter reads the results through the
 * getters.
 */
package core.schoox.dashboard.credits;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditUser implements Serializable {

    /**
     * id and periodId stay 0 when absent, and the top-level strings default to empty. Completion
     * and the period strings stay null unless their nested object is present.
     */
    private long id, periodId;
    private String credits, firstName, lastName, periodCycle, completion, middleName, pendingCredits, periodName, photo;

    public static CreditUser fromJson(JSONObject json) {
        CreditUser item = new CreditUser();
        try {
            // The name keys are lower case (firstname, lastname, middlename), while pendingCredits
            // is camel case. A misspelled key raises no error, because the opt getters fall back
            // to their default and the field is simply empty.
            item.setId(json.optLong("id", 0));
            item.setCredits(json.optString("credits", ""));
            item.setFirstName(json.optString("firstname", ""));
            item.setLastName(json.optString("lastname", ""));
            item.setMiddleName(json.optString("middlename", ""));
            item.setPendingCredits(json.optString("pendingCredits", ""));
            item.setPhoto(json.optString("photo", ""));
            // If completion is present and not null but is not an object, the whole user becomes null.
            if (!json.isNull("completion")) {
                item.setCompletion(json.getJSONObject("completion").optString("value", ""));
            }
            // A period key holding a non-null, non-object value makes getJSONObject throw, and the
            // method returns null.
            if (!json.isNull("period")) {
                // For example, {"period":{"cycle":"2","name":"Year"}} gives periodCycle 2,
                // periodName Year and periodId 0.
                item.setPeriodCycle(json.getJSONObject("period").optString("cycle", ""));
                item.setPeriodId(json.getJSONObject("period").optLong("id", 0));
                item.setPeriodName(json.getJSONObject("period").optString("name", ""));
            }
            return item;
        }
        catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * A null array gives an empty list. A non-object element stops the loop, and the method
     * returns null. An element that fromJson rejects stays in the list as a null entry.
     */
    public static ArrayList<CreditUser> fromJsonArray(JSONArray array) {
        ArrayList<CreditUser> items = new ArrayList<>();
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    items.add(CreditUser.fromJson(array.getJSONObject(i)));
                }
            }
            catch (Exception e) {
                SchooxUtils.logError(e);
                return null;
            }
        }
        return items;
    }

    public String getCompletion() {
        return completion;
    }

    public String getCredits() {
        return credits;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPeriodCycle() {
        return periodCycle;
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setPendingCredits(String pendingCredits) {
        this.pendingCredits = pendingCredits;
    }

    public void setPeriodCycle(String periodCycle) {
        this.periodCycle = periodCycle;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
