/*
 * Shows a downloaded PDF from its local file path and records reading progress while the screen is
 * visible. The lecture arrives as a PlayerState under the key "state", either in the saved bundle
 * or in the launch extras, and onCreate restores it before loading the document. onCreate records
 * one view through ProgressViewModel. onStart then starts a Handler loop that saves the current
 * page and one second of time every second, until onStop removes it. The loop reads the PDFView
 * that loadDocument assigns, so the document has to be loaded in onCreate before tracking starts.
 */
package core.schoox.pdfPlayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Activity for playing pdf files with Tracking progress.
 */
public class Activity_PdfPlayer extends SchooxActivity {

    // ========================================================================
    // Views
    // ========================================================================
    private PDFView pdfView;

    // ========================================================================
    // State
    // ========================================================================
    private PlayerState state;
    private Handler handler;
    private ProgressViewModel viewModel;

    // ========================================================================
    // PUBLIC SERIALIZABLE STATE OBJECT
    // ========================================================================
    public static class PlayerState implements Serializable {
        /**
         * The lecture to open: loadDocument reads its file path, last page and page count, and
         * every progress save reads its identifiers.
         */
        public final OfflineLecture download;
        public final long position;

        public PlayerState(OfflineLecture download, long position) {
            this.download = download;
            this.position = position;
        }
    }

    // ========================================================================
    // LIFECYCLE
    // ========================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_pdf_player);

        viewModel = ViewModelProviders.of(this).get(ProgressViewModel.class);
        // The saved bundle is preferred over the launch extras, so a recreated activity reopens
        // the same lecture. Whichever bundle is used must hold a PlayerState under "state".
        restoreState(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        setToolbarTitle("Downloads");

        loadDocument();
        // Records a single view with no added time. Because zero total pages are passed,
        // saveProgress skips the page and progress fields for this call.
        viewModel.saveProgress(
                state.download.getLectureId(),
                state.download.getUserId(),
                state.download.getSyncTime(),
                1,
                0,
                0, 0
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that restoreState reads, so the lecture survives recreation.
        outState.putSerializable("state", state);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking is tied to visibility: it starts again on every onStart and is paired with the
        // removal in onStop.
        startProgressTracking();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopProgressTracking();
    }

    // ========================================================================
    // PDF loading
    // ========================================================================
    private void loadDocument() {
        Context context = getBaseContext();
        pdfView = (PDFView) findViewById(ViewIds.pdfView);
        Toast.makeText(context, SchooxUtils.translate("Loading file"), Toast.LENGTH_LONG).show();
        try {
            FileInputStream asset = new FileInputStream(state.download.getOfflineInfo().getFilePath());
            // Worked example of the default page: a lastPage of 40 and a pageCount of 25 give 40 *
            // 25 * 0.01 = 10, so the view opens at zero-based page 10. The int cast drops any
            // fraction.
            pdfView.fromStream(asset)
                    .onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                            // The page index is zero-based, so the first page shows as "1 / N".
                            Toast.makeText(context, (page + 1) + " / " + pageCount, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable error) {
                            SchooxUtils.logDebug(error.getLocalizedMessage());
                            SchooxUtils.logDebug(error.getMessage());
                            SchooxUtils.showSnackbar(Activity_PdfPlayer.this, SchooxUtils.translate("Cannot show file"));
                        }
                    })
                    // resume at the page matching the stored progress percentage
                    .defaultPage((int) (state.download.getLastPage() * state.download.getPageCount() * 0.01))
                    .spacing(5)
                    .load();
        } catch (FileNotFoundException e) {
            // If the file is missing, load is never called, and only the log entry and the
            // snackbar follow.
            SchooxUtils.logError(e);
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Something unexpected happened"));
        }
    }

    // ========================================================================
    // STATE
    // ========================================================================
    private void restoreState(Bundle extras) {
        // There is no type check, so the bundle must carry a PlayerState under "state".
        state = (PlayerState) extras.getSerializable("state");
    }

    private void startProgressTracking() {
        // A new Handler is made on each start, and stopProgressTracking clears the Handler made by
        // the most recent start.
        handler = new Handler();
        Runnable syncRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each tick adds 1.0 second and a one-based page. For example, current page
                    // index 4 of 10 saves page 5, which gives 50 percent progress.
                    viewModel.saveProgress(
                            state.download.getLectureId(),
                            state.download.getUserId(),
                            state.download.getSyncTime(),
                            0,
                            1.0,
                            pdfView.getCurrentPage()+1,
                            pdfView.getPageCount()
                    );
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                } finally {
                    // Rescheduling sits in finally, so a failed save does not end the loop. Only
                    // removeCallbacksAndMessages stops it.
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // The first sample is saved at once instead of after one second.
        handler.post(syncRunnable);
    }

    private void stopProgressTracking() {
        // A null token removes every pending callback on this Handler, including the next
        // scheduled tick. It relies on onStart having created the Handler.
        handler.removeCallbacksAndMessages(null);
    }
}
