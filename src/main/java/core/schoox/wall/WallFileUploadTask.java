/*
 * Runs a background request that registers one already-stored file with the server's upload
 * endpoint. The constructor only records the file's key, name, size, MIME type and target group.
 * doInBackground then picks the image or file endpoint, fills in the form parameters, posts them
 * through ApiClient.INSTANCE and returns the response string.
 */
package core.schoox.wall;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class WallFileUploadTask extends ApiClient.RequestTask {
    public static String sourceWallFiles = "wallFiles";//wallFiles
    public static String sourceWallImages = "wallImages";//wallImages
    public static String sourceGroupWallFiles = "groupWallFiles";
    private HashMap<String, String> params = new HashMap<>();
    private boolean isImage;
    private long groupId, academyId, fileSize;
    private String fileName;
    private String fileKey, mimeType;

    public WallFileUploadTask(boolean isImage, long groupId, String fileName, String fileKey, long fileSize, String mimeType, long academyId, ApiClient.RequestCallback callback) {
        super(callback);
        this.groupId = groupId;
        this.fileName = fileName;
        this.fileKey = fileKey;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.academyId = academyId;
        this.isImage = isImage;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Starts from the generic file endpoint. Images switch to saveimages.php and add size
        // bounds of at most 1920x1280 and at least 120x80.
        String url = SchooxUtils.mobileApiUrl + "common/upload/savefiles.php?";
        // Holds the academy's id, which is sent as academyId when no group is given.
        long user_id = Application_Schoox.getInstance().getAcademy().getId();
        if (isImage) {
            url = SchooxUtils.mobileApiUrl + "common/upload/saveimages.php?";
            params.put("max_width", "1920");
            params.put("max_height", "1280");
            params.put("min_width", "120");
            params.put("min_height", "80");
            params.put("type", "25");
            params.put("multiple", "1");
            params.put("sourceId", "1");
            params.put("file", fileKey);
        }
        // A groupId of 0 or less targets the academy wall. For example, an image with groupId 7
        // sends groupId=7 and source wallImages, while a file with groupId 0 sends academyId and
        // source wallFiles.
        if (groupId > 0) {
            params.put("groupId", String.valueOf(groupId));
            params.put("source", isImage ? sourceWallImages : sourceGroupWallFiles);
        } else {
            params.put("academyId", String.valueOf(user_id));
            params.put("source", isImage ? sourceWallImages : sourceWallFiles);
        }
        // Describes the file as entry 0 of a files array, so each task sends exactly one file.
        params.put("files[0][key]", fileKey);
        params.put("files[0][filename]", fileName);
        params.put("files[0][size]", String.valueOf(fileSize));
        params.put("files[0][mimetype]", mimeType);
        params.put("files[0][originalPath]", String.valueOf(fileName));
        params.put("files[0][source]", "local_file_system");
        params.put("files[0][status]", "Stored");
        params.put("files[0][container]", "files.example");
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }
}
