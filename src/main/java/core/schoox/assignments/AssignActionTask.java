package core.schoox.assignments;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import core.schoox.content_library.ContentElementData;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AssignActionTask is an AsyncTask that performs an assignment or unassignment action
 * on a piece of content (e.g., course, group, event).
 * It sends the request with the action matching the given action name and returns the result.
 */
class AssignActionTask extends AsyncTask<String, Void, String> {

    // Callback used to return the result to the calling component
    private MutableLiveData<String> callback;

    // Input parameters for the task
    private ArrayList<TrainingEvaluation> members; // List of members selected for the action
    private ArrayList<ContentElementData> attachments; // List of attached files
    /**
     * Matched case-insensitively; "assing" is the spelling recognised.
     */
    private String action; // Action name, e.g. "unassign", "assing", "notify"
    private String itemType; // The type of item being acted upon (e.g., "course", "group", "event")
    private String itemId; // The ID of the item being acted upon
    private String coupon; // Coupon sent for courses
    private String message; // Optional message to include
    private String futureDate; // Future date for scheduling the action
    private String dueValue; // Due value: days or date depending on dueType
    private String days; // Number of days (sent for high priority announcements)

    // Configuration flags and values
    private int dueType; // Type of due date to use
    private boolean includePrerequisites, excludeCompleted, unassignDue, highPriority, asMessage;
    private boolean canExcludeCompleted, canUnassignDue, hasPrerequisites, hasHighPriority, hasAsMessage;

    /**
     * Constructor for AssignActionTask, initializing all required fields for the action.
     */
    AssignActionTask(MutableLiveData<String> callback, String itemType, String itemId, String action, String coupon,
                     ArrayList<TrainingEvaluation> members, String message, int dueType, String dueValue,
                     String futureDate, ArrayList<ContentElementData> attachments, boolean hasPrerequisites,
                     boolean includePrerequisites, boolean canExcludeCompleted, boolean excludeCompleted,
                     boolean canUnassignDue, boolean unassignDue, boolean hasHighPriority, boolean highPriority,
                     String days, boolean hasAsMessage, boolean asMessage) {
        this.callback = callback;
        this.itemType = itemType;
        this.itemId = itemId;
        this.action = action;
        this.coupon = coupon;
        this.members = members;
        this.message = message;
        this.dueType = dueType;
        this.dueValue = dueValue;
        this.futureDate = futureDate;
        this.attachments = attachments;
        this.hasPrerequisites = hasPrerequisites;
        this.includePrerequisites = includePrerequisites;
        this.canExcludeCompleted = canExcludeCompleted;
        this.excludeCompleted = excludeCompleted;
        this.canUnassignDue = canUnassignDue;
        this.unassignDue = unassignDue;
        this.hasHighPriority = hasHighPriority;
        this.highPriority = highPriority;
        this.days = days;
        this.hasAsMessage = hasAsMessage;
        this.asMessage = asMessage;
    }

    @Override
    protected String doInBackground(String... params) {
        String s = null;
        try {
            // Base API endpoint for assignment actions
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?";
            int academyId = Application_Schoox.getInstance().getAcademy().getAcademyId();

            // Request parameters map
            HashMap<String, String> map = new HashMap<>();

            // Determine the action to be executed
            if ("unassign".equalsIgnoreCase(action)) {
                map.put("action", "postUnAssign");
            } else if ("assing".equalsIgnoreCase(action) || "notify".equalsIgnoreCase(action) || "invite".equalsIgnoreCase(action) || "announcement".equalsIgnoreCase(action) || "register".equalsIgnoreCase(action) || "share_advanced".equalsIgnoreCase(action)) {
                map.put("action", "postAssign");
            }

            // Add common request parameters
            map.put("page", "individual");
            map.put("academyId", String.valueOf(academyId));
            map.put("id", itemId); // ID of the item (course, group, event, etc.)
            map.put("type", itemType); // Type of item (course, group, etc.)

            // Handle course-specific parameters
            if (itemType.equalsIgnoreCase("course")) {
                map.put("coupon", coupon);

                // Add parameters for excluding completed items or due items if applicable
                if ("unassign".equalsIgnoreCase(action) && canExcludeCompleted) {
                    map.put("excludeCompleted", excludeCompleted ? "true" : "false");
                }
                if ("assing".equalsIgnoreCase(action) && canUnassignDue) {
                    map.put("unassignDue", unassignDue ? "true" : "false");
                }
            }

            // Add members to the request parameters
            for (int i = 0; i < members.size(); i++) {
                // Members are indexed from 0 in list order; an empty list sends no members
                // entries.
                map.put("members[" + i + "]", String.valueOf(members.get(i).getId()));
            }

            // Add optional message if it's not empty
            if (!TextUtils.isEmpty(message)) {
                map.put("message", message);
            }

            // Add due date information if available
            if (!TextUtils.isEmpty(dueValue)) {
                // dueType 1 sends the value as "days" and 2 as "dateValue"; any other dueType
                // drops the due value silently.
                if (dueType == 1) {
                    map.put("dueType", String.valueOf(dueType));
                    map.put("days", dueValue); // Due in days
                } else if (dueType == 2) {
                    map.put("dueType", String.valueOf(dueType));
                    map.put("dateValue", dueValue); // Specific due date
                }
            }

            // Add future scheduled date if available
            if (!TextUtils.isEmpty(futureDate)) {
                map.put("future_date", futureDate);
            }

            // Add attachments if any
            if (attachments != null && !attachments.isEmpty()) {
                for (int i = 0; i < attachments.size(); i++) {
                    // Indexes keep the position in the full list, so skipping type 3 leaves gaps,
                    // e.g. files[0] and files[2].
                    if (attachments.get(i).getType() != 3) { // Skip attachments of type 3
                        map.put("files[" + i + "][filename]", attachments.get(i).getTitle());
                        map.put("files[" + i + "][filepath]", attachments.get(i).getSubtitle());
                        map.put("files[" + i + "][original]", attachments.get(i).getImageUrl());
                        // The size field is filled from the rating value.
                        map.put("files[" + i + "][size]", String.valueOf(attachments.get(i).getRating()));
                    }
                }
            }

            // Add prerequisites info if available
            if (hasPrerequisites) {
                map.put("includePrerequisites", includePrerequisites ? "true" : "false");
            }

            // Add notification-related flags for announcements
            if ("announcements".equalsIgnoreCase(itemType)) {
                if (hasHighPriority) {
                    map.put("highPriority", highPriority ? "true" : "false");
                    // A null days value passes this check and is put into the map.
                    if (!"".equalsIgnoreCase(days)) {
                        // Uses the same "days" key as the type-1 due date, so when both apply this
                        // value replaces the due value.
                        map.put("days", days); // Number of days for notification high priority
                    }
                }
                if (hasAsMessage) {
                    map.put("asMessage", asMessage ? "true" : "false");
                }
            }

            // Send the request to the API using the ApiClient
            s = ApiClient.INSTANCE.postRequest((Application_Schoox.getInstance()), url, 1, map, null, true);

            if (s != null && !s.equalsIgnoreCase("")) {
                return s;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            SchooxUtils.logError(e); // Log any null pointer exceptions
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.postValue(s); // Return the result to the callback
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null); // Handle task cancellation
    }
}
