package core.schoox.course_card.image_viewer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import core.schoox.db.offline.OfflineLecture;

import java.io.Serializable;

/**
 * Full screen viewer for an image lecture that was downloaded for offline use; it shows the
 * downloaded file. A tap on the image closes the viewer.
 */
public class Activity_OfflineImageViewer extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OfflineViewerState state = (OfflineViewerState) getIntent().getSerializableExtra("state");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, Activity_ImageViewer.newPhotoFragment(state.lecture.getDownload().getFilePath()))
                    .commit();
        }
    }

    /** The offline lecture whose downloaded image is shown. */
    public static class OfflineViewerState implements Serializable {
        final OfflineLecture lecture;

        public OfflineViewerState(OfflineLecture lecture) {
            this.lecture = lecture;
        }
    }
}
