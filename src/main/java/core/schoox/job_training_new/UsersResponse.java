/*
 * Parses a member-list reply into users plus the more and showMessage flags, all read from
 * data.users. A missing or non-object data or users level leaves the defaults: an empty user list
 * and both flags false. A null body, or any exception including one from
 * JobTrainingSummary.fromJsonList, returns null. parse never sets fragment or count, which stay
 * null and 0 until their setters are called.
 */
package core.schoox.job_training_new;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UsersResponse {
    private List<JobTrainingSummary> users = new ArrayList<>();
    private JobTrainingMembersFragment fragment;
    private boolean more;
    private boolean ready;
    private int count;
    private boolean showMessage;

    public static UsersResponse parse(String data) {
        if (data == null) return null;

        UsersResponse response = new UsersResponse();

        try {
            JSONObject headerJson = new JSONObject(data);
            JSONObject dataObj;
            if (headerJson.has("data") && headerJson.optJSONObject("data") != null) {
                dataObj = headerJson.optJSONObject("data");

                if (dataObj.has("users") && dataObj.optJSONObject("users") != null) {
                    dataObj = dataObj.optJSONObject("users");

                    if (dataObj.has("more"))
                        response.setMore(dataObj.optBoolean("more", false));

                    // The users array is turned back into a string for
                    // JobTrainingSummary.fromJsonList.
                    if (dataObj.has("data") && dataObj.optJSONArray("data") != null)
                        response.setUsers(JobTrainingSummary.fromJsonList(dataObj.optJSONArray("data").toString()));

                    if (dataObj.has("showMessage"))
                        response.setShowMessage(dataObj.optBoolean("showMessage", false));
                }
            }


        } catch (Exception e) {
            return null;
        }

        return response;
    }


    public JobTrainingMembersFragment getFragment() {
        return fragment;
    }

    public List<JobTrainingSummary> getUsers() {
        return users;
    }

    /**
     * Read by the list screen, where 0 means replace the shown members and any other value means
     * append them.
     */
    public int getCount() {
        return count;
    }

    public boolean getShowMessage() {
        return showMessage;
    }

    public void setFragment(JobTrainingMembersFragment fragment) {
        this.fragment = fragment;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setUsers(List<JobTrainingSummary> users) {
        this.users = users;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
