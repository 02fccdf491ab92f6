/*
 * Background request that shares an assignment with groups through the mobile API's sharing
 * endpoint. doInBackground builds form parameters from the academy, the assignment, the target
 * group ids, an optional message and file descriptors, posts them, and returns the raw response
 * string. The callback given to the constructor is passed to the RequestTask parent.
 */
package core.schoox.assignments;

import android.text.TextUtils;

import core.schoox.content_library.ContentElementData;
import core.schoox.groups.GroupCard;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareAssignmentTask extends ApiClient.RequestTask {

    private String type, assignmentId, message;
    private ArrayList<GroupCard> shareGroups;
    private ArrayList<ContentElementData> files;

    public ShareAssignmentTask(String type, String assignmentId, ArrayList<GroupCard> shareGroups, String message, ArrayList<ContentElementData> files, ApiClient.RequestCallback requestCallback) {
        super(requestCallback);
        this.type = type;
        this.assignmentId = assignmentId;
        this.message = message;
        this.shareGroups = shareGroups;
        this.files = files;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String url = SchooxUtils.mobileApiUrl + "/sharing/share2.php?";
            int academyId = Application_Schoox.getInstance().getAcademy().getId();
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "postAssign");
            params.put("page", "groups");
            params.put("academyId", String.valueOf(academyId));
            params.put("id", assignmentId);
            params.put("type", type);
            // Keys are indexed by list position. Groups with ids 5 and 9 give shareGroups[0]=5 and
            // shareGroups[1]=9.
            for (int i = 0; i < this.shareGroups.size(); i++) {
                params.put("shareGroups["+i+"]",  String.valueOf(shareGroups.get(i).getGroupInfo().getId()));
            }
            if (!TextUtils.isEmpty(message)) {
                params.put("message", message);
            }
            if (files != null && !files.isEmpty()) {
                // The index is the list position, so skipped type-3 elements leave gaps. For [A,
                // B(type 3), C], only files[0] and files[2] are sent.
                for (int i = 0; i < files.size(); i++) {
                    // elements of type 3 are not sent as files
                    if(files.get(i).getType() != 3) {
                        // Each file descriptor maps title to filename, subtitle to filepath, image
                        // url to original and rating to size.
                        params.put("files[" + i + "][filename]", files.get(i).getTitle());
                        params.put("files[" + i + "][filepath]", files.get(i).getSubtitle());
                        params.put("files[" + i + "][original]", files.get(i).getImageUrl());
                        params.put("files[" + i + "][size]", String.valueOf(files.get(i).getRating()));
                    }
                }
            }
            String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            return result;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }
}
