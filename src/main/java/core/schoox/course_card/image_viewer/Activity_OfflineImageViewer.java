package core.schoox.course_card.image_viewer;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.db.offline.OfflineLecture;
import core.schoox.players.OfflinePlayerViewModel;

import java.io.File;
import java.io.Serializable;

/**
 * Full screen viewer for an image lecture that was downloaded for offline use; it shows the
 * downloaded file. A tap on the image closes the viewer. As the offline document player does, it
 * records a view when opened and each second it stays open, which the offline sync sends.
 */
public class Activity_OfflineImageViewer extends FragmentActivity {

    private OfflineViewerState state;
    private OfflinePlayerViewModel viewModel;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = (OfflineViewerState) getIntent().getSerializableExtra("state");
        viewModel = ViewModelProviders.of(this).get(OfflinePlayerViewModel.class);
        if (savedInstanceState == null) {
            // a file:// address, which the photo page reads as a URI: the offline folder's name holds "content"
            String url = Uri.fromFile(new File(state.lecture.getDownload().getFilePath())).toString();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, Activity_ImageViewer.newPhotoFragment(url))
                    .commit();
            save(1, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                save(0, 1.0);
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /** Queues the views and seconds open for the sync, by the lecture's course and user as the document player does. */
    private void save(long views, double seconds) {
        viewModel.saveProgress(state.lecture.getLectureId(), state.lecture.getUserId(), state.lecture.getSyncTime(),
                views, -1, -1, seconds, "image");
    }

    /** The offline lecture whose downloaded image is shown. */
    public static class OfflineViewerState implements Serializable {
        final OfflineLecture lecture;

        public OfflineViewerState(OfflineLecture lecture) {
            this.lecture = lecture;
        }
    }
}
