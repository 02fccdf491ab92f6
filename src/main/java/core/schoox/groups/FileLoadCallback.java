/*
 * Receives the loaded image file and posts the type check and upload to the activity's main
 * thread. It keeps the picker intent so the check can read the picked item's MIME type.
 */
package core.schoox.groups;

import android.content.Intent;
import android.os.Handler;

import core.schoox.utils.MediaFileUtils;

import java.io.File;

class FileLoadCallback implements MediaFileUtils.OnFileLoadedListener {

    final Activity_EditGroupBadge activity;
    final Intent intent;

    FileLoadCallback(Activity_EditGroupBadge activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onFileLoaded(File file) {
        Handler uiHandler = new Handler(activity.getMainLooper());
        uiHandler.post(new FileTypeCheckTask(this, file));
    }

}
