/*
 * Runs on the main thread once a picked image is loaded. It checks the picked item's MIME type and
 * the extension of a generated file name against the allowed types, then either shows a "not
 * supported" snackbar or hands the file to the shared UploadManager, with the activity receiving
 * the upload callbacks.
 */
package core.schoox.groups;

import core.schoox.utils.SchooxUtils;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;

import java.io.File;

class FileTypeCheckTask implements Runnable {

    final FileLoadCallback callback;
    final File file;

    FileTypeCheckTask(FileLoadCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        // The checked extension comes from the generated name, and the upload uses that same name.
        String fileName = StringUtils.generateFileName(file.getName());
        String mimeType = MediaFileUtils.getMimeType(callback.activity, callback.intent.getData());
        if (!MediaFileUtils.isAllowedMimeType(mimeType, org.apache.commons.io.FilenameUtils.getExtension(fileName))) {
            SchooxUtils.showSnackbar(
                    callback.activity,
                    SchooxUtils.translate("File type not supported")
            );
        } else {
            UploadManager.getInstance().uploadFile(
                    file, fileName, 5, false, false, callback.activity
            );
        }
    }
}
