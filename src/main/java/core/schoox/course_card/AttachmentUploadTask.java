/*
 * Posts the metadata of a single file to the common save-files endpoint, under a source that
 * depends on the kind of announcement. The constructor selects a builder using the same assignType
 * values as AnnouncementTask. Each builder yields a one-file form map, and the three maps differ
 * only in source and type code. doInBackground posts the map, and onPostExecute hands the raw
 * response to AnnouncementListener.onAttachmentUploaded.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

class AttachmentUploadTask extends AsyncTask<String, Void, String> {

    private String assignUrl = SchooxUtils.mobileApiUrl + "common/upload/savefiles.php";
    private HashMap<String, String> params = new HashMap<>();

    private AnnouncementListener listener;

    /**
     * assignType must be non-null. attachmentId becomes sourceId, and size is sent as its decimal
     * string.
     */
    public AttachmentUploadTask(int attachmentId,String filename,String fileKey,int size,String fileMimetype, String assignType, AnnouncementListener listener) {
        this.listener = listener;
        // An unrecognised assignType leaves this empty map in place, so the post carries no
        // fields.
        params = new HashMap<>();
        if(assignType.equals("courseAnnouncement")){
            params = buildCourseFileParams(attachmentId,filename,fileKey,size,fileMimetype);
        }
        else if(assignType.equals("tpAnnouncement")){
            params = buildCurriculumFileParams(attachmentId,filename,fileKey,size,fileMimetype);
        }
        else if(assignType.equals("announcement")) {
            params = buildAnnouncementFileParams(attachmentId,filename,fileKey,size,fileMimetype);
        }
    }

    /**
     * Every builder puts the file at index 0, so one task covers exactly one file. fileKey,
     * filename and fileMimetype are sent unchanged.
     */
    private HashMap<String, String> buildAnnouncementFileParams(int attachmentId,String filename,String fileKey,int size,String fileMimetype) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sourceId", String.valueOf(attachmentId));
        params.put("source", "academyNotificationAttachment");
        // The type code is sent as-is and, together with source, is the only value that differs
        // between the three builders.
        params.put("type",String.valueOf(34));
        params.put("files[0][key]", fileKey);
        params.put("files[0][filename]", filename);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", fileMimetype);
        // The container value is the same constant in all three builders.
        params.put("files[0][container]","files.example");
        return params;
    }

    private HashMap<String, String> buildCourseFileParams(int attachmentId,String filename,String fileKey,int size,String fileMimetype) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sourceId", String.valueOf(attachmentId));
        params.put("source", "courseNotificationAttachment");
        params.put("type",String.valueOf(26));
        params.put("files[0][key]", fileKey);
        params.put("files[0][filename]", filename);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", fileMimetype);
        params.put("files[0][container]","files.example");
        return params;
    }

    private HashMap<String, String> buildCurriculumFileParams(int attachmentId,String filename,String fileKey,int size,String fileMimetype){
        HashMap<String, String> params = new HashMap<>();
        params.put("sourceId", String.valueOf(attachmentId));
        params.put("source", "curriculumNotificationAttachment");
        params.put("type",String.valueOf(32));
        params.put("files[0][key]", fileKey);
        params.put("files[0][filename]", filename);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", fileMimetype);
        params.put("files[0][container]","files.example");
        return params;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Ignores the execute arguments; the map was fixed when the task was constructed.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), assignUrl, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String data) {
        // Runs on the main thread; a null listener means the response is discarded.
        if (listener != null)
            listener.onAttachmentUploaded(data);
    }
}
