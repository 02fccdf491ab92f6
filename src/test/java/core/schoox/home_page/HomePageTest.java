package core.schoox.home_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /** The section (container id = block type) of the home page, once its fragment has drawn it. */
    static View section(Activity_Home home, int type) {
        AppDriver.await(() -> home.findViewById(type) != null && AppDriver.texts(home.findViewById(type)).size() > 0);
        return home.findViewById(type);
    }

    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** home-1, home-2, home-3, home-5, home-7, home-9, home-10, home-12, home-15, home-16, home-20, home-21: every block filled from the stand-in. */
    @Test
    public void learnerSeesHomePageBlocksFromTheStandIn() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View container = home.findViewById(ViewIds.section_container);
        AppDriver.await(() -> AppDriver.texts(container).contains("Leaderboard"));
        AppDriver.settle();
        List<String> texts = AppDriver.texts(container);
        // in reply order, only this academy's blocks, the manager's blocks left out
        assertTrue(texts.indexOf("Important Messages") < texts.indexOf("Quick Links"));
        assertFalse(texts.contains("My Team"));
        // announcements (important first), in-progress and overdue courses of this user
        assertTrue(texts.contains("Stores close at 4 pm on December 24th."));
        // in progress: Safety Basics, Leading a Shift, Fire Drill Refresher, Customer Service Basics, Vendor Compliance (not the
        // completed Cash Handling and Fire Safety), then "My Courses"
        RecyclerView inProgress = recycler(section(home, 12));
        assertEquals(6, inProgress.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(inProgress.getChildAt(0)).contains("Safety Basics"));
        assertTrue(AppDriver.texts(section(home, 33)).contains("Leading a Shift"));
        // stats computed from the enrollments: 7 courses, 2 completed, 28 %
        List<String> stats = AppDriver.texts(section(home, 9));
        assertTrue(stats.toString(), stats.containsAll(List.of("7", "2", "28")));
        // calendar legend from getCalEvents (hidden colour left out), certificate, curricula, polls, inbox, groups, tiles
        List<String> calendar = AppDriver.texts(section(home, 6));
        assertTrue(calendar.containsAll(List.of("Instructor-led", "Virtual class")));
        assertFalse(calendar.contains("Hidden"));
        assertTrue(AppDriver.texts(section(home, 10)).contains("Cash Handling"));
        assertTrue(AppDriver.texts(section(home, 11)).contains("Retail Foundations"));
        assertTrue(AppDriver.texts(section(home, 8)).contains("Lunch options"));
        List<String> inbox = AppDriver.texts(section(home, 13));
        assertTrue(inbox.contains("Shift swap"));
        assertFalse(inbox.contains("Welcome"));
        assertTrue(AppDriver.texts(section(home, 32)).contains("Store Team North"));
        assertTrue(AppDriver.texts(section(home, 5)).contains("Coffee Lovers"));
        assertTrue(AppDriver.texts(section(home, 20)).containsAll(List.of("My Training", "Company Site")));
        assertTrue(AppDriver.texts(section(home, 31)).contains("150 points to Expert"));
        assertTrue(AppDriver.texts(section(home, 30)).contains("470 points to reach rank 1"));
        // home-12: the averages of my two onboardings (10 and 6 days; training 75 and 40 %, on time 75 and 20 %; metrics 75, on time 60 %)
        List<String> onboarding = AppDriver.texts(section(home, 28));
        assertTrue(onboarding.toString(), onboarding.containsAll(List.of("2", "Days: 8", "57.50%", "47.50%", "75%", "60%")));
        // home-22: the HTML block's code goes to its web view
        AppDriver.await(() -> home.findViewById(25) != null && home.findViewById(25).findViewById(ViewIds.webView) != null);
        android.webkit.WebView web = home.findViewById(25).findViewById(ViewIds.webView);
        String html = new String(android.util.Base64.decode(Shadows.shadowOf(web).getLastLoadData().data, android.util.Base64.DEFAULT));
        assertTrue(html, html.contains("Welcome to Example Academy"));
        // home-2: the academy has global search, so the search bar shows and opens the search screen
        assertTrue(home.findViewById(ViewIds.header_layout).isShown());
        assertEquals("Search courses, curricula, content and events", ((android.widget.EditText) home.findViewById(ViewIds.search_input)).getHint().toString());
        home.findViewById(ViewIds.search_bar).performClick();
        Intent search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(search.getComponent().getClassName().endsWith("Activity_NewGlobalSearch"));
    }

    /** home-8 and coursecard-1: a course card of the in-progress block opens the course card with the course from the stand-in. */
    @Test
    public void courseOfTheHomePageOpensItsCourseCard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView list = recycler(section(home, 12));
        AppDriver.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(5001, started.getIntExtra("courseId", 0));
        assertEquals(1, started.getIntExtra("mode", 0));
        assertEquals(40, started.getIntExtra("progress", 0));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Marco Manager");
        assertTrue(AppDriver.shows(card, "Safety Basics"));
    }

    /** home-11, home-23: the manager's page adds team stats and the on-the-job trainings they manage. */
    @Test
    public void managerSeesTeamBlocks() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // the academy's 6 members: completion 56 % on average, 2 of 6 done with the compliance courses, 7:29 hours spent on their courses
        List<String> team = AppDriver.texts(section(home, 18));
        assertTrue(team.toString(), team.containsAll(List.of("My Team", "6", "56", "33", "7:29")));
        assertTrue(AppDriver.texts(section(home, 26)).containsAll(List.of("Register Training", "Stock Room Training")));
        List<String> inbox = AppDriver.texts(section(home, 13));
        assertTrue(inbox.contains("Question"));
        assertFalse(inbox.contains("Shift swap"));
        // the team card opens the general dashboard; a training opens its members with the caller's extras
        section(home, 18).findViewById(ViewIds.stats_row).performClick();
        Intent dashboard = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(dashboard.getComponent().getClassName().endsWith("Activity_GeneralDashboard"));
        RecyclerView trainings = recycler(section(home, 26));
        AppDriver.await(() -> trainings.getChildCount() > 0);
        trainings.getChildAt(0).findViewById(ViewIds.itemContainer).performClick();
        Intent members = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(members.getComponent().getClassName().endsWith("Activity_JobTrainingDashboardMembersListing"));
        assertEquals(91, members.getIntExtra("jobTrainingId", 0));
        assertTrue(members.getBooleanExtra("openFromHomePage", false));
    }

    /** home-17: a resource that cannot be played shows the code's own message. */
    @Test
    public void unplayableResourceSaysItCannotBeViewed() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView list = recycler(section(home, 4));
        AppDriver.await(() -> list.getChildCount() > 0);
        assertTrue(AppDriver.texts(list.getChildAt(0)).contains("Old Price List (archived)"));
        list.getChildAt(0).findViewById(ViewIds.viewContainer).performClick();
        AppDriver.awaitText(home, "Cannot view this item");
    }

    static <T extends androidx.fragment.app.Fragment> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    static void pick(RecyclerView list, String title, int clickableId) {
        AppDriver.await(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).findViewById(clickableId).performClick();
                return;
            }
        }
        throw new AssertionError(title + " not in the sheet");
    }

    /** home-13 and home-14: picking another game or leaderboard in their sheets loads its gadget from the stand-in. */
    @Test
    public void switchGameAndLeaderboard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View levels = section(home, 31);
        levels.findViewById(ViewIds.game_selector).performClick();
        AppDriver.settle();
        core.schoox.home_page.gamification.GameChoiceSheet games = fragment(home.getSupportFragmentManager(),
                core.schoox.home_page.gamification.GameChoiceSheet.class);
        pick(games.getView().findViewById(ViewIds.games_list), "Safety Challenge", ViewIds.root_layout);
        AppDriver.await(() -> AppDriver.texts(levels).contains("10 points to Safe Hand"));

        View board = section(home, 30);
        board.findViewById(ViewIds.leaderboard_selector).performClick();
        AppDriver.settle();
        core.schoox.home_page.leaderboard.LeaderboardSheet sheet = fragment(home.getSupportFragmentManager(),
                core.schoox.home_page.leaderboard.LeaderboardSheet.class);
        pick(sheet.getView().findViewById(ViewIds.leaderboard_list), "Safety Points", ViewIds.container);
        // Safety Points: Sam 150, Lena 90, Marco 40 -> Lena is 2nd, 60 points behind Sam
        AppDriver.await(() -> AppDriver.texts(board).contains("60 points to reach rank 1"));
    }

    static Intent clickFirst(Activity_Home home, int type, String title) {
        RecyclerView list = recycler(section(home, type));
        AppDriver.await(() -> list.getChildCount() > 0);
        assertTrue(AppDriver.texts(list.getChildAt(0)).toString(), AppDriver.texts(list.getChildAt(0)).contains(title));
        list.getChildAt(0).performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(title + " opened nothing", started != null);
        return started;
    }

    /** The address of the newest request given to the download manager, once there are more than `before`. */
    static String lastDownload(Activity_Home home, int before) {
        android.app.DownloadManager downloads = (android.app.DownloadManager) home.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadowDownloads = Shadows.shadowOf(downloads);
        AppDriver.await(() -> shadowDownloads.getRequestCount() > before);
        int count = shadowDownloads.getRequestCount();
        android.app.DownloadManager.Request request = shadowDownloads.getRequest(count) != null ? shadowDownloads.getRequest(count) : shadowDownloads.getRequest(count - 1);
        return Shadows.shadowOf(request).getUri().toString();
    }

    /** The calendar's day cell with that number. */
    static View find(View v, String type, String text) {
        if (v.getClass().getSimpleName().equals(type) && v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** home-3, home-4 (its dialog), home-7, home-9, home-15, home-16, home-20: a card of the curricula, groups, inbox and polls blocks opens its screen with the caller's extras. */
    @Test
    public void homeCardsOpenTheirScreens() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Intent curriculum = clickFirst(home, 11, "Retail Foundations");
        assertEquals("core.schoox.curricula.Activity_CurriculumCard", curriculum.getComponent().getClassName());
        assertEquals(401, curriculum.getIntExtra("id", 0));
        assertEquals(8723, curriculum.getLongExtra("academyId", 0));
        Intent group = clickFirst(home, 32, "Store Team North");
        assertEquals(8723, group.getIntExtra("acadId", 0));
        assertTrue(group.getComponent().getClassName().endsWith("Activity_GroupCard"));
        Intent thread = clickFirst(home, 13, "Shift swap");
        assertEquals(1101, thread.getIntExtra("message", 0));
        assertEquals("Marco Manager", thread.getStringExtra("title"));
        // home-3, home-4: an announcement's button opens the announcements, its attachments icon lists its files
        RecyclerView announcements = recycler(section(home, 1));
        AppDriver.await(() -> announcements.getChildCount() > 0);
        announcements.getChildAt(0).findViewById(ViewIds.actionButton).performClick();
        Intent all = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(all.getComponent().getClassName().endsWith("Activity_Announcements"));
        assertFalse(all.getBooleanExtra("canAnnounce", true));
        // with storage allowed, a file picked in the attachments' dialog downloads from the stand-in's address
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        announcements.getChildAt(0).findViewById(ViewIds.attachmentsContainer).performClick();
        AppDriver.settle();
        core.schoox.announcements.AttachmentFilesDialog files = fragment(home.getSupportFragmentManager(), core.schoox.announcements.AttachmentFilesDialog.class);
        AppDriver.rows(files.getDialog().findViewById(ViewIds.attachmentsList)).get(0).performClick();
        String file = lastDownload(home, 0);
        assertTrue(file, file.startsWith(AppDriver.server().baseUrl() + "announcement-files/"));
        // home-7: a certificate downloads too
        RecyclerView certificates = recycler(section(home, 10));
        AppDriver.await(() -> certificates.getChildCount() > 0);
        certificates.getChildAt(0).performClick();
        String uri = lastDownload(home, 1);
        assertTrue(uri, uri.startsWith(AppDriver.server().baseUrl()) && uri.endsWith("certificates/certificate-5003-1001.pdf"));
        Intent poll = clickFirst(home, 8, "Lunch options");
        assertTrue(poll.getComponent().getClassName().endsWith("Activity_Poll"));
        assertTrue(poll.getBooleanExtra("isStandalone", false));
    }

    /** home-5 and home-6: the calendar marks the days of this month's events; a day lists its events and an event opens its card. */
    @Test
    public void calendarDayListsItsEventsAndOpensOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View calendar = section(home, 6);
        AppDriver.await(() -> AppDriver.texts(calendar).contains("20"));
        View day = find(calendar.findViewById(ViewIds.calendarView), "TextView", "20");
        day.performClick();
        AppDriver.settle();
        View list = fragment(home.getSupportFragmentManager(), core.schoox.home_page.calendar.EventListDialog.class).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Product Webinar", "Team Party", "Safety Basics is due")));
        assertFalse(texts.contains("Safety Workshop"));
        RecyclerView events = recycler(list);
        for (int i = 0; i < events.getChildCount(); i++) {
            if (AppDriver.texts(events.getChildAt(i)).contains("Product Webinar")) events.getChildAt(i).performClick();
        }
        Intent card = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(card.getComponent().getClassName().endsWith("Activity_EventCard"));
        assertEquals(1402, card.getIntExtra("event_id", 0));
        assertEquals(1, card.getIntExtra("type", -1));
    }

    /** The bound row of the section's list that shows the title. */
    static View row(Activity_Home home, int type, String title) {
        for (View row : AppDriver.rows(recycler(section(home, type)))) {
            if (AppDriver.texts(row).contains(title)) return row;
        }
        throw new AssertionError(title + " not in block " + type);
    }

    /** home-10 and home-12: the training stats card opens My Dashboard, the onboarding summary's show more My Onboarding. */
    @Test
    public void statsAndOnboardingOpenTheirDashboards() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        View stats = section(home, 9).findViewById(ViewIds.stats_row);
        View onboarding = section(home, 28).findViewById(ViewIds.showMoreButton);
        assertTrue(section(home, 28).findViewById(ViewIds.summaryShowMoreLayout).isShown());
        stats.performClick();
        AppDriver.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer)
                instanceof core.schoox.dashboard.employees.member.MemberDashboardFragment2);
        onboarding.performClick();
        AppDriver.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer)
                instanceof core.schoox.my_onboarding.OnboardingFragment);
    }

    /** home-18: the star of a resource reaches the store, and the reloaded page lists it in My Favorites. */
    @Test
    public void starredResourceShowsInMyFavorites() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        assertTrue(AppDriver.rows(recycler(section(home, 16))).stream().noneMatch(r -> AppDriver.texts(r).contains("Customer Greeting Video")));
        row(home, 4, "Customer Greeting Video").findViewById(ViewIds.favoriteContainer).performClick();
        com.google.gson.JsonObject resource = AppDriver.server().store().find("homeResources", "id", 702);
        AppDriver.await(() -> resource.has("favoriteOf") && resource.getAsJsonArray("favoriteOf").contains(new com.google.gson.JsonPrimitive("1001")));
        AppDriver.await(() -> {
            View favorites = home.findViewById(16);
            RecyclerView list = favorites == null ? null : recycler(favorites);
            return list != null && list.getAdapter() != null
                    && AppDriver.rows(list).stream().anyMatch(r -> AppDriver.texts(r).contains("Customer Greeting Video"));
        });
    }

    /** home-17 and home-19: a playable resource opens in the web view; its options download its file and save it in my library. */
    @Test
    public void resourceOptionsDownloadAndSave() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        row(home, 4, "Store Opening Checklist").findViewById(ViewIds.viewContainer).performClick();
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getComponent().getClassName().endsWith("WebsiteViewLollipop"));
        assertEquals(AppDriver.server().baseUrl() + "content/701", web.getStringExtra("url"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int option : new int[]{ViewIds.download_row, ViewIds.save_row}) {
            row(home, 4, "Store Opening Checklist").findViewById(ViewIds.downloadContainer).performClick();
            AppDriver.settle();
            View sheet = AppDriver.dialog(home, "dialogElementTag").getView();
            assertTrue(sheet.findViewById(option).getVisibility() == View.VISIBLE);
            sheet.findViewById(option).performClick();
            AppDriver.settle();
        }
        String uri = lastDownload(home, 0);
        assertTrue(uri, uri.equals(AppDriver.server().baseUrl() + "home-content/content701.pdf"));
        AppDriver.await(() -> AppDriver.server().store().where("personalLibrary",
                o -> o.get("title").getAsString().equals("Store Opening Checklist") && o.get("userId").getAsString().equals("1001")).size() == 1);
    }

    /** home-24: a wall card of the academy's wall opens its post from the stand-in; a post that is gone shows the network error. */
    @Test
    public void wallCardOpensItsPost() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        List<View> cards = AppDriver.rows(recycler(section(home, 14)));
        // newest approved, published post first: the pending and the scheduled ones are left out
        assertEquals(3, cards.size());
        assertTrue(AppDriver.texts(cards.get(0)).toString(), AppDriver.texts(cards.get(0)).containsAll(
                List.of("Marco Manager", "Welcome to the new sales season! Please read the attached plan.")));
        assertTrue(AppDriver.texts(cards.get(1)).contains("Ten habits of great sellers"));
        AppDriver.server().store().remove("wallPosts", "id", "2");
        cards.get(1).performClick();
        AppDriver.awaitText(home, "Something unexpected happened");
        cards.get(0).performClick();
        core.schoox.wall.Activity_SingleWallPost post = AppDriver.next(core.schoox.wall.Activity_SingleWallPost.class);
        AppDriver.awaitText(post, "Please read the attached plan.");
    }
}
