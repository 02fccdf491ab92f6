package core.schoox.utils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;

import core.schoox.content_library.ContentElementData;
import core.schoox.content_library.UploadItem;

/**
 * Uploads one file through UploadManager and reports on it with UploadItems: progress while it
 * runs, then completion, failure or cancellation.
 */
public class FileUploader {

    private static final FileUploader instance = new FileUploader();

    /** Told how an upload goes. */
    public interface UploadCallback {
        void onUploadCompleted(UploadItem item);

        void onUploadProgress(UploadItem item);

        void onUploadFailed(UploadItem item);

        void onUploadMessage(String message);

        void onUploadStateChanged(UploadItem item, TransferState state);
    }

    private FileUploader() {
    }

    public static FileUploader getInstance() {
        return instance;
    }

    /**
     * Starts uploading file under fileName to the bucket of uploadType (see UploadManager) and
     * returns its item; the callback, which may be null, hears how it goes.
     */
    public UploadItem upload(File file, String fileName, int uploadType, boolean displayNotification,
                             boolean shouldCancelNotification, final UploadCallback callback) {
        final UploadItem[] holder = new UploadItem[1];
        ContentElementData data = UploadManager.getInstance().uploadFile(file, fileName, uploadType,
                displayNotification, shouldCancelNotification, new UploadManager.UploadCallback() {
                    @Override
                    public void onCompleted(ContentElementData item) {
                        UploadItem upload = update(holder[0], item);
                        if (callback != null) {
                            callback.onUploadCompleted(upload);
                        }
                    }

                    @Override
                    public void onProgress(ContentElementData item) {
                        UploadItem upload = update(holder[0], item);
                        if (callback != null) {
                            callback.onUploadProgress(upload);
                        }
                    }

                    @Override
                    public void onStateChanged(ContentElementData item, TransferState state) {
                        UploadItem upload = update(holder[0], item);
                        if (callback == null) {
                            return;
                        }
                        callback.onUploadStateChanged(upload, state);
                        if (state == TransferState.FAILED) {
                            callback.onUploadFailed(upload);
                        }
                    }

                    @Override
                    public void onCanceled(ContentElementData item) {
                        UploadItem upload = update(holder[0], item);
                        if (callback != null) {
                            callback.onUploadMessage(SchooxUtils.translate("Upload canceled"));
                            callback.onUploadFailed(upload);
                        }
                    }
                });
        // The item describes what UploadManager started: name (title), path (subtitle), MIME type
        // (date) and transfer id (sort order).
        holder[0] = new UploadItem(data.getTitle(), data.getSubtitle(), data.getDate(), data.getSortOrder());
        return holder[0];
    }

    /** Copies the transfer's progress (status, percent) into the item. */
    private static UploadItem update(UploadItem upload, ContentElementData item) {
        if (upload == null) {
            upload = new UploadItem(item.getTitle(), item.getSubtitle(), item.getDate(), item.getSortOrder());
        }
        upload.setProgress(item.getStatus());
        return upload;
    }
}
