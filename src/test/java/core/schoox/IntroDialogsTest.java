package core.schoox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.home_page.HomePageFragment;
import core.schoox.profile.ProfileFragment;

/** The academy's welcome popup and the intro video, both from the home page (Intro Academy 8725). */
@RunWith(RobolectricTestRunner.class)
public class IntroDialogsTest {

    @Test
    public void homePageShowsTheWelcomePopupAndPlaysTheIntroVideo() throws Exception {
        AppDriver.server().store().reset();
        Activity_Home home = AppDriver.signIn("intro@example.com", "intro123");
        HomePageFragment page = (HomePageFragment) home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        Dialog dialog = ((IntroPopupDialog) only(page, IntroPopupDialog.class)).getDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).toString().contains("To Add Your T -Shirt Size"));
        // the logo's link closes the popup and opens my profile
        AppDriver.touch(dialog.findViewById(ViewIds.logoImage));
        AppDriver.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof ProfileFragment);

        // back on the home page the popup shows again; "don't show this popup next time" reaches the store
        AppDriver.clickMenu(home, "Home");
        HomePageFragment again = (HomePageFragment) home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        dialog = ((IntroPopupDialog) only(again, IntroPopupDialog.class)).getDialog();
        AppDriver.touch(dialog.findViewById(ViewIds.checkIcon));
        AppDriver.await(() -> {
            JsonObject choice = AppDriver.server().store().find("introPopupChoices", "key", "1017/8725");
            return choice != null && choice.get("hidden").getAsBoolean();
        });
        // the video link plays the academy's message in the popup; its close button closes it
        AppDriver.touch(dialog.findViewById(ViewIds.videoIcon));
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.progressContainer).getVisibility());
        assertTrue(shadowOf((WebView) dialog.findViewById(ViewIds.webView)).getLastLoadedUrl().endsWith("/intro/message.html"));
        AppDriver.touch(dialog.findViewById(ViewIds.closeButton));
        AppDriver.settle();

        // the intro bar's Play (ready once the home page's sections load) opens the intro video
        View play = again.getView().findViewById(ViewIds.play_button);
        AppDriver.await(() -> play.isShown() && play.hasOnClickListeners());
        AppDriver.touch(play);
        AppDriver.settle();
        IntroVideoDialog video = (IntroVideoDialog) only(again, IntroVideoDialog.class);
        WebView videoView = video.getDialog().findViewById(ViewIds.webView);
        assertTrue(shadowOf(videoView).getLastLoadedUrl().endsWith("/intro/video.html"));
        assertNotNull(shadowOf(videoView).getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(AppDriver.texts(video.getDialog().getWindow().getDecorView()).contains("Intro Video"));
    }

    private static Fragment only(Fragment parent, Class<?> type) {
        AppDriver.await(() -> parent.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return parent.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }
}
