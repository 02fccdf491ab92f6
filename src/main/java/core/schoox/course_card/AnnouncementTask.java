/*
 * Posts an announcement to a list of members through the academy assign endpoint. The constructor
 * picks one of three parameter builders from assignType and stores the resulting form map.
 * doInBackground logs and posts that map, and onPostExecute passes the raw response string to
 * AnnouncementListener.onAnnouncementPosted. Attachments are sent only as known path, name,
 * original name and size fields.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.List;

class AnnouncementTask extends AsyncTask<String, Void, String> {

    private String assignUrl = SchooxUtils.mobileApiUrl+"academies/panel/organize/actions.php?action=postAssign&page=individual";
    /**
     * Stays empty when assignType matches none of the three recognised values, so the post then
     * carries no form fields.
     */
    private HashMap<String, String> params = new HashMap<>();

    private AnnouncementListener listener;

    /**
     * assignType must be non-null, and members and attachmentFile must be non-null lists because
     * the builders iterate them. itemId is ignored for plain announcements.
     */
    public AnnouncementTask(long academy,long itemId,String itemName, List<TrainingEvaluation> members, List<AttachmentFile> attachmentFile,String assignType,int days,boolean isLp, AnnouncementListener listener) {
        this.listener = listener;
        if(assignType.equals("courseAnnouncement")){
            params = buildCourseAnnouncementParams(academy, itemId,itemName,members,attachmentFile);
        }
        else if(assignType.equals("tpAnnouncement")){
            params = buildTpAnnouncementParams(academy, itemId,itemName,members,attachmentFile);
        }
        else if(assignType.equals("announcement")) {
            params = buildAnnouncementParams(academy,itemName,members,attachmentFile, days, isLp);
        }
    }

    private HashMap<String, String> buildAnnouncementParams(long academy, String itemName, List<TrainingEvaluation> members, List<AttachmentFile> attachmentFile, int days, boolean isLp){
        HashMap<String, String> params = new HashMap<>();
        params.put("academyId", String.valueOf(academy));
        params.put("type", "announcement");
        params.put("interval", String.valueOf(1));

        // Defaults to "false" and is overwritten below when isLp is set, since HashMap.put
        // replaces the earlier value.
        params.put("priority", String.valueOf(false));

        params.put("message", itemName);

        // Example: isLp true with days 7 sends days=7 and priority=true; isLp false sends no days
        // key and keeps priority=false.
        if(isLp) {
            params.put("days", String.valueOf(days));
            params.put("priority", String.valueOf(isLp));
        }

        // Members are indexed from zero in list order, so ids 5 and 9 become members[0]=5 and
        // members[1]=9.
        int pos= 0;
        for(TrainingEvaluation member : members){
            params.put("members[" + pos + "]", Long.toString(member.getId()));
            pos++;
        }

        // The index restarts at zero; each attachment adds four keys that share its index, e.g.
        // files[0][filepath] through files[0][size].
        pos= 0;
        for(AttachmentFile file : attachmentFile) {
            params.put("files["+pos+"][filepath]", file.filePath);
            params.put("files["+pos+"][filename]", file.fileName);
            params.put("files["+pos+"][original]", file.originalName);
            params.put("files["+pos+"][size]", file.size);
            pos++;
        }
        return params;
    }

    /**
     * Same layout as the plain variant, but it adds the course id and has no days field; priority
     * always stays false.
     */
    private HashMap<String, String> buildCourseAnnouncementParams(long academy,long courseId,String itemName, List<TrainingEvaluation> members, List<AttachmentFile> attachmentFile){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(courseId));
        params.put("academyId", String.valueOf(academy));
        params.put("type", "courseAnnouncement");
        params.put("interval", String.valueOf(1));

        params.put("priority", String.valueOf(false));

        params.put("message", itemName);

        int pos= 0;
        for(TrainingEvaluation member : members){
            params.put("members[" + pos + "]", Long.toString(member.getId()));
            pos++;
        }

        pos= 0;
        for(AttachmentFile file : attachmentFile) {
            params.put("files["+pos+"][filepath]", file.filePath);
            params.put("files["+pos+"][filename]", file.fileName);
            params.put("files["+pos+"][original]", file.originalName);
            params.put("files["+pos+"][size]", file.size);
            pos++;
        }
        return params;
    }

    /**
     * Matches the course variant except for the type value; tpId is sent as id.
     */
    private HashMap<String, String> buildTpAnnouncementParams(long academy,long tpId,String itemName, List<TrainingEvaluation> members, List<AttachmentFile> attachmentFile){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(tpId));
        params.put("academyId", String.valueOf(academy));
        params.put("type", "tpAnnouncement");
        params.put("interval", String.valueOf(1));

        params.put("priority", String.valueOf(false));

        params.put("message", itemName);

        int pos= 0;
        for(TrainingEvaluation member : members){
            params.put("members[" + pos + "]", Long.toString(member.getId()));
            pos++;
        }

        pos= 0;
        for(AttachmentFile file : attachmentFile) {
            params.put("files["+pos+"][filepath]", file.filePath);
            params.put("files["+pos+"][filename]", file.fileName);
            params.put("files["+pos+"][original]", file.originalName);
            params.put("files["+pos+"][size]", file.size);
            pos++;
        }
        return params;
    }

    @Override
    protected String doInBackground(String... strings) {
        // HashMap iteration order is unspecified, so the logged keys may not appear in insertion
        // order.
        SchooxUtils.logDebug(params.toString());
        // The execute arguments are ignored; the request comes entirely from the map built in the
        // constructor.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), assignUrl, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String data) {
        // Called on the main thread with whatever postRequest returned; a null listener drops it.
        if (listener != null)
            listener.onAnnouncementPosted(data);
    }
}
