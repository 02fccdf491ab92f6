package core.schoox.pdfPlayer;


import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.course_card.LessonDetails;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.utils.SchooxUtils;

/** Job players-6's rule (the lecture opened from its offline row: OfflineDownloadTest). */
@RunWith(RobolectricTestRunner.class)
public class PdfPlayerTest {

    /** The downloaded lecture as the course card keeps it (OfflineLecture.fromLecture of its pdf step). */
    static OfflineLecture downloaded() {
        LessonDetails lecture = new LessonDetails();
        lecture.setStepId(4404);
        lecture.setTitle("Safety rules, printed");
        lecture.setIncrementedIndex(4);
        lecture.setLabel("pdf");
        lecture.setLessonCount(4404);
        lecture.setCode("lecture4404.pdf");
        lecture.setIconUrl2("lecture4404.pdf");
        lecture.setPageCount(3);
        return OfflineLecture.fromLecture((int) SchooxUtils.getUserId(), System.currentTimeMillis(), lecture);
    }

    /** players-6's rule: a lecture whose file is gone shows the code's message. */
    @Test
    public void missingFileShowsTheMessage() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        OfflineLecture lecture = downloaded();
        new File(lecture.getOfflineInfo().getFilePath()).delete();
        core.schoox.utils.ActivityTracker.clear();
        // as the course card opens a downloaded document lecture (Activity_CourseCard.openDocument)
        home.startActivity(new Intent(home, Activity_PdfPlayer.class)
                .putExtra("state", new Activity_PdfPlayer.PlayerState(lecture, SchooxUtils.getUserId())));
        Activity_PdfPlayer screen = AppDriver.next(Activity_PdfPlayer.class);
        AppDriver.awaitText(screen, "Something unexpected happened");
    }
}
