package core.schoox.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.utils.SchooxUtils;

/** Job players-1: a website lecture opens the stand-in's page and records the time spent when it pauses. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteViewTest {

    @Test
    public void websiteLectureShowsThePageAndSendsProgress() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        String url = AppDriver.server().baseUrl() + "players/pages/4401.html";
        // as the course card opens a website lecture (Activity_CourseCard.openWebsiteLecture)
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", 3101);
        bundle.putInt("lecture_id", 4401);
        bundle.putString("lecture_type", "website");
        bundle.putString("url", url);
        bundle.putString("path", "");
        bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " 1");
        home.startActivity(new Intent(home, WebsiteViewLollipop.class).putExtras(bundle));
        WebsiteViewLollipop screen = AppDriver.next(WebsiteViewLollipop.class);
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals(url, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(AppDriver.shows(screen, "Lecture 1"));

        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        AppDriver.await(() -> AppDriver.server().store().find("playerLectureProgress", "lectureId", 4401) != null);
        JsonObject p = AppDriver.server().store().find("playerLectureProgress", "lectureId", 4401);
        assertEquals("1001", p.get("userId").getAsString());
        assertEquals(100.0, p.get("progress").getAsDouble(), 0.01);
    }
}
