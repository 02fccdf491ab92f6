/*
 * AsyncTask that registers an already-stored file with the upload endpoint and delivers the
 * resulting Attachment, or null, to a caller-supplied LiveData. doInBackground builds a single
 * files[0] entry, posts it and parses the reply. Both onPostExecute and onCancelled post to the
 * same LiveData, so observers receive exactly one value per run.
 */
package core.schoox.assignments;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class UploadAttachmentTask extends AsyncTask<String, String, Attachment> {
    /**
     * Public and non-final; it is sent as the "source" parameter of every upload.
     */
    public static String SOURCE = "curriculumNotificationAttachment";
    private MutableLiveData<Attachment> resultLiveData;
    private long sourceId, fileSize;
    private String fileName, key, mimeType;
    private long ownerId;
    /**
     * Belongs to each instance, and an AsyncTask executes only once, so entries are never carried
     * between uploads.
     */
    private HashMap<String, String> params = new HashMap<>();

    public UploadAttachmentTask(MutableLiveData<Attachment> resultLiveData, long sourceId, String fileName, String key, long fileSize, String mimeType, long ownerId) {
        this.resultLiveData = resultLiveData;
        this.sourceId = sourceId;
        this.fileName = fileName;
        this.key = key;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.ownerId = ownerId;
    }

    @Override
    protected Attachment doInBackground(String... strings) {
        try {
            String url = SchooxUtils.mobileApiUrl + "common/upload/savefiles.php";
            Application_Schoox.getInstance().getAcademy().getId();
            params.put("sourceId", String.valueOf(sourceId));
            params.put("source", SOURCE);

            params.put("files[0][key]", key);
            params.put("files[0][filename]", fileName);
            params.put("files[0][size]", String.valueOf(fileSize));
            params.put("files[0][mimetype]", mimeType);
            // The file name is sent as originalPath as well as filename.
            params.put("files[0][originalPath]", String.valueOf(fileName));
            params.put("files[0][source]", "local_file_system");
            params.put("files[0][status]", "Stored");
            params.put("files[0][container]", "files.example");
            String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            // A null response or one equal to "" gives null without parsing. Otherwise ownerId,
            // not sourceId, becomes the Attachment's sourceId.
            return result == null || result.equalsIgnoreCase("") ? null : Attachment.parse(result, ownerId);
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Attachment res) {
        super.onPostExecute(res);
        // An upload that failed and a reply that could not be parsed both arrive here as null.
        resultLiveData.postValue(res);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation posts null, so observers cannot tell it apart from a failed upload.
        resultLiveData.postValue(null);
    }
}
