/*
 * Checks a loaded attachment on the main thread and starts its upload.
 * StringUtils.generateFileName supplies a new name, and that name's extension decides acceptance.
 * The MIME type from the source URI is only logged. A rejected extension shows a snackbar and
 * stops there, and an accepted file goes to UploadManager.
 */
package core.schoox.course_card;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;

class UploadFileTask implements Runnable {
    final FileLoadedCallback callback;
    final File file;

    UploadFileTask(FileLoadedCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        String fileName = StringUtils.generateFileName(file.getName());
        String mimeType = MediaFileUtils.getMimeType(callback.activity, callback.uri);
        SchooxUtils.logDebug("mime:" + mimeType);
        String extension = FilenameUtils.getExtension(fileName);
        boolean isExtensionAllowed = MediaFileUtils.isAllowedExtension(extension);

        if (!isExtensionAllowed) {
            SchooxUtils.showSnackbar(callback.activity, SchooxUtils.translate("File type not supported"));
            return;
        }
        UploadManager.getInstance().uploadFileWithTag(file, fileName, 0, false, false, callback.activity, null, null);
    }
}
