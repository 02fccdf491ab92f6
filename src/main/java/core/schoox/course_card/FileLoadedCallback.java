/*
 * Links the background file load to the upload check. When MediaFileUtils reports the loaded file,
 * an UploadFileTask holding this callback is posted to the main looper, so it runs on the UI
 * thread with the activity and source URI.
 */
package core.schoox.course_card;

import android.net.Uri;
import android.os.Handler;

import java.io.File;

import core.schoox.utils.MediaFileUtils;

class FileLoadedCallback implements MediaFileUtils.OnFileLoadedListener {
    final Activity_CourseAnnouncement announcement;
    final Activity_CourseAnnouncement activity;
    final Uri uri;

    FileLoadedCallback(Activity_CourseAnnouncement announcement, Activity_CourseAnnouncement activity, Uri uri) {
        this.announcement = announcement;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onFileLoaded(File file)
    {
        new Handler(announcement.getMainLooper()).post(new UploadFileTask(this, file));
    }

}
