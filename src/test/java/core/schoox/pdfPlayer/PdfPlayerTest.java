package core.schoox.pdfPlayer;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.offline.course_card.Activity_CourseCardDownloads;
import core.schoox.offline.course_card.OfflineDownloadTest;
import core.schoox.players.CourseLectures;

/** The pdf player from the course card (the lecture opened from its offline row: OfflineDownloadTest). */
@RunWith(RobolectricTestRunner.class)
public class PdfPlayerTest {

    /** A downloaded pdf lecture whose file is gone shows the code's message when its step is tapped on the card. */
    @Test
    public void missingFileShowsTheMessage() {
        Activity_CourseCard card = OfflineDownloadTest.card();
        Activity_CourseCardDownloads downloads = OfflineDownloadTest.openDownloads(card);
        OfflineDownloadTest.download(downloads, "Where the exits are");
        downloads.finish();
        OfflineDownloadTest.back(card);
        new File(OfflineDownloadTest.content(90061).getLocalPath()).delete();
        // the card opens a downloaded document lecture in the pdf player (Activity_CourseCard.openDocument)
        CourseLectures.tap(card, "Where the exits are");
        Activity_PdfPlayer screen = AppDriver.next(Activity_PdfPlayer.class);
        AppDriver.awaitText(screen, "Something unexpected happened");
    }
}
