/*
 * Posts a file's metadata to the server as an attachment of a goal in a background task. Every
 * value comes from the constructor and is written, with the goal id as sourceId, as the first
 * entry of a files array in the form parameters. The reply text is posted unparsed to the given
 * LiveData. Null is posted for an empty reply, a caught NullPointerException or cancellation.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class UploadAttachmentTask extends AsyncTask<String, String, String> {
    private MutableLiveData<String> result;
    private long goalId;
    private String mimeType;
    private String fileName;
    private String originalPath;
    private String fileSize;
    private String fileUrl;
    private String fileKey;
    private HashMap<String, String> params = new HashMap<>();


    /**
     * Values are stored by position under the names here, so callers must pass the file name third
     * and the key last.
     */
    public UploadAttachmentTask(MutableLiveData<String> result,long goalId,String fileName,String mimeType,String originalPath,String fileSize,String fileUrl,String filekey) {
        this.result = result;
        this.goalId=goalId;
        this.fileName=fileName;
        this.mimeType=mimeType;
        this.originalPath=originalPath;
        this.fileSize=fileSize;
        this.fileUrl=fileUrl;
        this.fileKey=filekey;
    }

    @Override
    protected String doInBackground(String... strings) {
        String response;
        try {
            String url = SchooxUtils.mobileApiUrl + "common/upload/savefiles.php?";
            params.put("source", "goalAttachment");
            params.put("sourceId", String.valueOf(goalId));
            // Each key names a field of entry 0 in a files array, so one request carries exactly
            // one file; source, status and container are fixed values.
            params.put("files[0][source]", "local_file_system");
            params.put("files[0][status]", "Stored");
            params.put("files[0][container]", "files.storage.example");
            params.put("files[0][filename]", fileName);
            params.put("files[0][mimetype]", mimeType);
            params.put("files[0][originalPath]", originalPath);
            params.put("files[0][size]", fileSize);
            params.put("files[0][url]", fileUrl);
            params.put("files[0][key]", fileKey);
            // Unlike most other goal requests, no academy id is added to this request.
            response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(),url, 1, params, null, true);
            if (response != null && !response.equalsIgnoreCase(""))
                return response;
            else
                return null;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        result.postValue(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        result.postValue(null);
    }
}
