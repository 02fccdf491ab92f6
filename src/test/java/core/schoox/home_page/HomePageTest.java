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

import com.google.gson.JsonObject;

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

    static List<JsonObject> where(String collection, java.util.function.Predicate<JsonObject> test) {
        return AppDriver.server().store().where(collection, test);
    }

    static boolean listed(JsonObject o, String list, String value) {
        return o.has(list) && o.getAsJsonArray(list).contains(new com.google.gson.JsonPrimitive(value));
    }

    static String title(JsonObject o) {
        return o.get("title").getAsString();
    }

    /** Every block filled from the stand-in. */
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
        JsonObject important = where("announcements", a -> a.get("priority").getAsBoolean() && listed(a, "recipients", "1001")).stream()
                .max(java.util.Comparator.comparingLong(a -> a.get("date").getAsLong())).get();
        assertTrue(AppDriver.texts(section(home, 24)).contains(important.get("message").getAsString()));
        // in progress: Safety Basics, Leading a Shift, Fire Drill Refresher, Selling Skills 101, Handling Returns, Vendor Compliance
        // (not the completed Cash Handling, Customer Service Basics and Fire Safety), then "My Courses"
        RecyclerView inProgress = recycler(section(home, 12));
        assertEquals(7, inProgress.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(inProgress.getChildAt(0)).contains("Safety Basics"));
        assertTrue(AppDriver.texts(section(home, 33)).contains("Leading a Shift"));
        // stats computed from the enrollments: 9 courses, 3 completed, 33 %
        List<String> stats = AppDriver.texts(section(home, 9));
        assertTrue(stats.toString(), stats.containsAll(List.of("9", "3", "33")));
        // each block's rows are the records that its rows open: my certificates, curricula, the stand-alone polls, my unread
        // threads, my groups and the public groups I am not in
        assertTrue(AppDriver.texts(section(home, 10)).contains(where("userCertificates", c -> c.get("userId").getAsString().equals("1001")
                && c.get("academyId").getAsInt() == 8723).get(0).get("name").getAsString()));
        assertTrue(AppDriver.texts(section(home, 11)).contains(title(AppDriver.server().store().find("curricula", "id", where("memberCurriculumRecords", o -> o.get("userId").getAsString().equals("1001")).get(0).get("curriculumId").getAsString()))));
        assertTrue(AppDriver.texts(section(home, 8)).contains(title(where("polls", p -> p.get("groupId").isJsonNull()).get(0))));
        List<String> inbox = AppDriver.texts(section(home, 13));
        assertTrue(inbox.contains("Shift swap on Saturday"));
        assertFalse(inbox.contains("Welcome aboard"));
        assertTrue(AppDriver.texts(section(home, 32)).contains("Store Leaders"));
        assertTrue(AppDriver.texts(section(home, 5)).contains("New Hires 2026"));
        assertTrue(AppDriver.texts(section(home, 20)).containsAll(List.of("My Training", "Company Site")));
        // my first game badge (Course Champion: 180 points to Gold Learner); learners' points: Marco 1130, Lena 820, Sam 760
        JsonObject badge = where("gameBadges", g -> g.get("userId").getAsString().equals("1001")).get(0);
        assertTrue(AppDriver.texts(section(home, 31)).contains(badge.get("pointsNeeded").getAsString() + " points to "
                + badge.getAsJsonObject("nextBadge").get("name").getAsString()));
        assertTrue(AppDriver.texts(section(home, 30)).contains("310 points to reach rank 1"));
        // the averages of my two onboardings (4 weeks and 6 days; training 75 and 40 %, on time 65 and 20 %; metrics 50, on time 50 %)
        List<String> onboarding = AppDriver.texts(section(home, 28));
        assertTrue(onboarding.toString(), onboarding.containsAll(List.of("2", "Days: 17", "57.50%", "42.50%", "50%")));
        // the HTML block's code goes to its web view
        AppDriver.await(() -> home.findViewById(25) != null && home.findViewById(25).findViewById(ViewIds.webView) != null);
        android.webkit.WebView web = home.findViewById(25).findViewById(ViewIds.webView);
        String html = new String(android.util.Base64.decode(Shadows.shadowOf(web).getLastLoadData().data, android.util.Base64.DEFAULT));
        assertTrue(html, html.contains("Welcome to Example Academy"));
        // the academy has global search, so the search bar shows and opens the search screen
        assertTrue(home.findViewById(ViewIds.header_layout).isShown());
        assertEquals("Search courses, curricula, content and events", ((android.widget.EditText) home.findViewById(ViewIds.search_input)).getHint().toString());
        AppDriver.touch(home.findViewById(ViewIds.search_bar));
        Intent search = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(search.getComponent().getClassName().endsWith("Activity_NewGlobalSearch"));
    }

    /** A course card of the in-progress block opens the course card with the course from the stand-in. */
    @Test
    public void courseOfTheHomePageOpensItsCourseCard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView list = recycler(section(home, 12));
        AppDriver.await(() -> list.getChildCount() > 0);
        AppDriver.touch(AppDriver.row(list, "Safety Basics"));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(5001, started.getIntExtra("courseId", 0));
        assertEquals(1, started.getIntExtra("mode", 0));
        assertEquals(40, started.getIntExtra("progress", 0));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Marco Manager");
        assertTrue(AppDriver.shows(card, "Safety Basics"));
        // its progress bar stands at the course's 40 %
        android.widget.ProgressBar bar = card.findViewById(ViewIds.course_progress);
        AppDriver.await(() -> bar.getProgress() > 0);
        assertEquals(40, bar.getProgress() * 100 / bar.getMax());
    }

    /** The manager's page adds team stats and the on-the-job trainings they manage. */
    @Test
    public void managerSeesTeamBlocks() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // the academy's 7 members: completion 43 % on average, 3 of 7 done with the compliance courses they take, 7:29 hours spent on their courses
        List<String> team = AppDriver.texts(section(home, 18));
        assertTrue(team.toString(), team.containsAll(List.of("My Team", "7", "43", "42", "7:29")));
        assertTrue(AppDriver.texts(section(home, 26)).containsAll(List.of("Register Training", "Stock Room Training")));
        List<String> inbox = AppDriver.texts(section(home, 13));
        assertTrue(inbox.contains("Question"));
        assertFalse(inbox.contains("Shift swap on Saturday"));
        // the team card opens the general dashboard; a training opens its members with the caller's extras
        AppDriver.touch(section(home, 18).findViewById(ViewIds.stats_row));
        Intent dashboard = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(dashboard.getComponent().getClassName().endsWith("Activity_GeneralDashboard"));
        RecyclerView trainings = recycler(section(home, 26));
        AppDriver.await(() -> trainings.getChildCount() > 0);
        AppDriver.touch(first(trainings).findViewById(ViewIds.itemContainer));
        android.app.Activity members = AppDriver.next(core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboardMembersListing.class);
        assertEquals(91, members.getIntent().getIntExtra("jobTrainingId", 0));
        assertTrue(members.getIntent().getBooleanExtra("openFromHomePage", false));
        // under the training's name on the job training dashboard
        AppDriver.awaitText(members, AppDriver.server().store().find("ojtTrainings", "id", 91).get("title").getAsString());
    }

    /** A library item that is not enabled cannot be played: the code's own message. */
    @Test
    public void unplayableResourceSaysItCannotBeViewed() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        String disabled = title(where("libraryElements", e -> !e.get("enabled").getAsBoolean()).get(0));
        AppDriver.touch(row(home, 4, disabled).findViewById(ViewIds.viewContainer));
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

    /** Taps the sheet's row that shows the title, once the sheet has come to rest. */
    static void pick(RecyclerView list, String title, int clickableId) {
        AppDriver.await(() -> list.getChildCount() > 1);
        AppDriver.frames();
        AppDriver.touch(AppDriver.row(list, title).findViewById(clickableId));
    }

    /** The list's first row, as it stands on the screen. */
    static View first(RecyclerView list) {
        return AppDriver.shownRows(list).iterator().next();
    }

    /**
     * Picking another game or leaderboard in their sheets loads its gadget from the stand-in; their
     * show more opens my game badges and the leaderboard, with the same game and points.
     */
    @Test
    public void switchGameAndLeaderboard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View levels = section(home, 31);
        // the arrow from my level to the next and the sign of the rank above mine are drawn pictures, not blank gaps
        assertTrue(drawnInSight(levels.findViewById(ViewIds.level_arrow)));
        assertTrue(drawnInSight(section(home, 30).findViewById(ViewIds.next_rank_icon)));
        AppDriver.touch(levels.findViewById(ViewIds.game_selector));
        core.schoox.home_page.gamification.GameChoiceSheet games = fragment(home.getSupportFragmentManager(),
                core.schoox.home_page.gamification.GameChoiceSheet.class);
        pick(games.getView().findViewById(ViewIds.games_list), "Community Star", ViewIds.root_layout);
        AppDriver.await(() -> AppDriver.texts(levels).contains("Top level reached"));
        AppDriver.touch(levels.findViewById(ViewIds.show_more_button));
        android.app.Activity badges = AppDriver.next(core.schoox.profile.Activity_SystemBadges.class);
        AppDriver.awaitText(badges, "Community Star");
        badges.finish();

        View board = section(home, 30);
        AppDriver.touch(board.findViewById(ViewIds.leaderboard_selector));
        core.schoox.home_page.leaderboard.LeaderboardSheet sheet = fragment(home.getSupportFragmentManager(),
                core.schoox.home_page.leaderboard.LeaderboardSheet.class);
        pick(sheet.getView().findViewById(ViewIds.leaderboard_list), "Customer Service", ViewIds.container);
        // Customer Service: Marco 500, Lena 310 -> Lena is 2nd, 190 points behind Marco
        AppDriver.await(() -> AppDriver.texts(board).contains("190 points to reach rank 1"));
        // the leaderboard: Lena 2nd with 820 points of all categories
        AppDriver.touch(board.findViewById(ViewIds.show_more_button));
        core.schoox.leaderboard.Activity_LeaderboardDashboard dashboard = AppDriver.next(core.schoox.leaderboard.Activity_LeaderboardDashboard.class);
        android.widget.TextView points = dashboard.findViewById(ViewIds.dg);
        AppDriver.await(() -> "820".contentEquals(points.getText()));
    }

    /** A second HTML box of the page shows its own code in its own place, below the first. */
    @Test
    public void twoHtmlBoxesEachShowTheirOwnCode() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        JsonObject second = where("homepageBlocks", b -> b.get("type").getAsInt() == 25).get(0).deepCopy();
        second.addProperty("position", second.get("position").getAsInt() + 1);
        second.getAsJsonObject("data").getAsJsonObject("customSettings").addProperty("htmlCode", "<p>Store hours change on Monday.</p>");
        AppDriver.server().store().add("homepageBlocks", second);
        AppDriver.clickMenu(home, "Home");
        ViewGroup sections = home.findViewById(ViewIds.section_container);
        // each box's container, in the page's order, holds one web view with its box's code
        List<String> boxes = new java.util.ArrayList<>();
        AppDriver.await(() -> {
            boxes.clear();
            for (int i = 0; i < sections.getChildCount(); i++) {
                View web = sections.getChildAt(i).findViewById(ViewIds.webView);
                if (web == null || Shadows.shadowOf((android.webkit.WebView) web).getLastLoadData() == null) continue;
                boxes.add(new String(android.util.Base64.decode(Shadows.shadowOf((android.webkit.WebView) web).getLastLoadData().data, android.util.Base64.DEFAULT)));
            }
            return boxes.size() == 2;
        });
        assertTrue(boxes.toString(), boxes.get(0).contains("Welcome to Example Academy") && boxes.get(1).contains("Store hours change on Monday."));
    }

    /** Whether the picture is drawn where it stands, once the home page is scrolled to bring it into sight. */
    static boolean drawnInSight(View image) {
        image.requestRectangleOnScreen(new android.graphics.Rect(0, 0, image.getWidth(), image.getHeight()), true);
        AppDriver.settle();
        return core.schoox.wall.WallTest.drawn(image);
    }

    static Intent clickFirst(Activity_Home home, int type, String title) {
        RecyclerView list = recycler(section(home, type));
        AppDriver.await(() -> list.getChildCount() > 0);
        View row = first(list);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains(title));
        AppDriver.touch(row);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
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

    /** A curriculum of my curricula in progress (learner) and of the featured ones (manager) opens its curriculum card. */
    @Test
    public void curriculumOfTheHomePageOpensItsCard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        JsonObject mine = AppDriver.server().store().find("curricula", "id", where("memberCurriculumRecords", o -> o.get("userId").getAsString().equals("1001")).get(0).get("curriculumId").getAsString());
        Intent started = clickFirst(home, 11, title(mine));
        assertEquals(mine.get("id").getAsInt(), started.getIntExtra("id", 0));
        assertEquals(8723, started.getLongExtra("academyId", 0));
        AppDriver.awaitText(AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class), mine.get("description").getAsString());

        home = AppDriver.home(AppDriver.MANAGER);
        JsonObject featured = AppDriver.server().store().find("curricula", "id", 602);
        RecyclerView list = section(home, 29).findViewById(ViewIds.curricula_list);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // the Featured Curricula block shows its curricula, not the catalog's search field, sort icon and keyword bar, which do nothing there
        for (int bar : new int[]{ViewIds.search_field, ViewIds.share_icon, ViewIds.search_keyword_bar}) {
            assertFalse(section(home, 29).findViewById(bar).isShown());
        }
        AppDriver.touch(AppDriver.row(list, title(featured)));
        android.app.Activity card = AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class);
        assertEquals(602, card.getIntent().getIntExtra("id", 0));
        AppDriver.awaitText(card, featured.get("description").getAsString());
        assertTrue(AppDriver.shows(card, title(featured)));
    }

    /** A curriculum with no picture (photo "") still shows its card in the in-progress (learner) and featured (manager) blocks. */
    @Test
    public void curriculumWithoutPictureStillShows() {
        for (String user : new String[]{AppDriver.LEARNER, AppDriver.MANAGER}) {
            Activity_Home home = AppDriver.home(user);
            int type = user.equals(AppDriver.LEARNER) ? 11 : 29;
            JsonObject shown = AppDriver.server().store().find("curricula", "id", type == 29 ? "602"
                    : where("memberCurriculumRecords", o -> o.get("userId").getAsString().equals("1001")).get(0).get("curriculumId").getAsString());
            where("curricula", c -> true).forEach(c -> c.addProperty("image", ""));
            AppDriver.clickMenu(home, "Home");
            AppDriver.await(() -> home.findViewById(type) != null && AppDriver.texts(home.findViewById(type)).contains(title(shown)));
        }
    }

    /** My group and a group I may join open their group cards. */
    @Test
    public void groupOfTheHomePageOpensItsCard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        for (int type : new int[]{32, 5}) {
            JsonObject group = where("groups", g -> g.get("academyId").getAsInt() == 8723 && listed(g, "members", "1001") == (type == 32)
                    && g.get("public").getAsBoolean()).get(0);
            // the icon at the foot of the group's card is a drawn picture, not a blank gap
            assertTrue(drawnInSight(first(recycler(section(home, type))).findViewById(ViewIds.icon)));
            Intent started = clickFirst(home, type, title(group));
            assertEquals(8723, started.getIntExtra("acadId", 0));
            android.app.Activity card = AppDriver.next(core.schoox.groups.Activity_GroupCard.class);
            AppDriver.awaitText(card, group.get("description").getAsString());
            assertTrue(AppDriver.shows(card, title(group)));
            card.finish();
        }
    }

    /** An unread thread opens its conversation. */
    @Test
    public void inboxRowOpensItsThread() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView messages = recycler(section(home, 13));
        AppDriver.await(() -> messages.getChildCount() > 0);
        // the sender's picture is 40 dp
        assertEquals(AppDriver.dp(40), first(messages).findViewById(ViewIds.message_avatar).getWidth());
        Intent started = clickFirst(home, 13, "Shift swap on Saturday");
        assertEquals(701, started.getIntExtra("message", 0));
        assertEquals("Sam Seller", started.getStringExtra("title"));
        android.app.Activity thread = AppDriver.next(core.schoox.inbox.Activity_SingleThread.class);
        AppDriver.awaitText(thread, "Could you take my Saturday shift?");
    }

    /** A poll of the block opens with its questions; the block's show more lists the same polls. */
    @Test
    public void pollOfTheHomePageOpensAndIsInThePollsList() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        JsonObject first = where("polls", p -> p.get("groupId").isJsonNull()).get(0);
        Intent started = clickFirst(home, 8, title(first));
        assertTrue(started.getBooleanExtra("isStandalone", false));
        core.schoox.polls.Activity_Poll poll = AppDriver.next(core.schoox.polls.Activity_Poll.class);
        View start = poll.findViewById(core.schoox.R.id.start_button);
        AppDriver.await(start::isEnabled);
        AppDriver.touch(start);
        AppDriver.awaitText(poll, first.getAsJsonArray("questions").get(0).getAsJsonObject().get("text").getAsString());
        poll.finish();
        List<String> polls = AppDriver.texts(section(home, 8));
        AppDriver.touch(section(home, 8).findViewById(ViewIds.showMoreButton));
        for (JsonObject p : where("polls", p -> polls.contains(title(p)))) AppDriver.awaitText(home, title(p));
    }

    /** The announcements' button opens the announcements with the same ones; attachments (in their dialog) and certificates download. */
    @Test
    public void announcementsAndCertificatesOfTheHomePage() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView announcements = recycler(section(home, 1));
        AppDriver.await(() -> announcements.getChildCount() > 0);
        List<String> shown = AppDriver.texts(announcements.getChildAt(0));
        JsonObject first = where("announcements", a -> shown.contains(a.get("message").getAsString())).get(0);
        View reply = announcements.getChildAt(0).findViewById(ViewIds.replyLabel);
        AppDriver.touch(reply);
        Intent all = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertFalse(all.getBooleanExtra("canAnnounce", true));
        android.app.Activity list = AppDriver.next(core.schoox.announcements.Activity_Announcements.class);
        AppDriver.awaitText(list, first.get("message").getAsString());
        list.finish();
        // the attachments' dialog shows a cross that closes it
        AppDriver.touch(announcements.getChildAt(0).findViewById(ViewIds.attachmentsLabel));
        AppDriver.settle();
        core.schoox.announcements.AttachmentFilesDialog shut = fragment(home.getSupportFragmentManager(), core.schoox.announcements.AttachmentFilesDialog.class);
        View close = shut.getDialog().findViewById(ViewIds.attachmentsClose);
        assertTrue(core.schoox.wall.WallTest.cross(close));
        AppDriver.touch(close);
        AppDriver.await(() -> !shut.isAdded());
        // with storage allowed, a file picked in the attachments' dialog downloads from the stand-in's address
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.touch(announcements.getChildAt(0).findViewById(ViewIds.attachmentsLabel));
        AppDriver.settle();
        core.schoox.announcements.AttachmentFilesDialog files = fragment(home.getSupportFragmentManager(), core.schoox.announcements.AttachmentFilesDialog.class);
        AppDriver.frames();
        AppDriver.touch(first(files.getDialog().findViewById(ViewIds.attachmentsList)));
        String file = lastDownload(home, 0);
        assertEquals(first.getAsJsonArray("files").get(0).getAsJsonObject().get("file").getAsString().replace("{standin}/", AppDriver.server().baseUrl()), file);
        // a certificate downloads my certificate's file
        RecyclerView certificates = recycler(section(home, 10));
        AppDriver.await(() -> certificates.getChildCount() > 0);
        List<String> certificate = AppDriver.texts(certificates.getChildAt(0));
        // a course's certificate is named by its course
        JsonObject mine = where("userCertificates", c -> c.get("userId").getAsString().equals("1001") && certificate.contains((c.has("courseId")
                ? AppDriver.server().store().find("courses", "id", c.get("courseId").getAsString()).get("title") : c.get("name")).getAsString())).get(0);
        AppDriver.touch(certificates.getChildAt(0));
        String uri = lastDownload(home, 1);
        assertEquals(mine.get("url").getAsString().replace("{standin}/", AppDriver.server().baseUrl()), uri);
    }

    /** Moves the calendar back or on to the month of the time, taps its day and, in the day's list, the row that shows the title. */
    static void openFromCalendar(Activity_Home home, long seconds, String title) {
        AppDriver.touch(AppDriver.row(dayList(home, seconds), title));
    }

    /** Moves the calendar back or on to the month of the time and taps its day: the day's list of events. */
    static RecyclerView dayList(Activity_Home home, long seconds) {
        java.time.ZonedDateTime time = java.time.Instant.ofEpochSecond(seconds).atZone(core.schoox.utils.SchooxUtils.getTimeZone().toZoneId());
        java.time.format.DateTimeFormatter heading = java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.ENGLISH);
        String month = heading.format(time);
        View calendar = section(home, 6).findViewById(ViewIds.calendarView);
        java.time.YearMonth shown = AppDriver.texts(calendar).stream().filter(t -> t.matches("[A-Z][a-z]+ \\d{4}"))
                .map(t -> java.time.YearMonth.parse(t, heading)).findFirst().get();
        long months = shown.until(java.time.YearMonth.from(time), java.time.temporal.ChronoUnit.MONTHS);
        for (long i = 0; i < Math.abs(months); i++) AppDriver.touch(find(calendar, "TextView", months < 0 ? "\u2039" : "\u203A"));
        assertTrue(AppDriver.texts(calendar).toString(), AppDriver.texts(calendar).contains(month));
        View day = find(calendar, "TextView", String.valueOf(time.getDayOfMonth()));
        AppDriver.touch(day);
        AppDriver.await(() -> fragment(home.getSupportFragmentManager(), core.schoox.home_page.calendar.EventListDialog.class) != null);
        View list = fragment(home.getSupportFragmentManager(), core.schoox.home_page.calendar.EventListDialog.class).getView();
        RecyclerView events = recycler(list);
        AppDriver.await(() -> events.getAdapter() != null && events.getAdapter().getItemCount() > 0);
        AppDriver.frames();
        return events;
    }

    /** A day's list of events open when the phone turns comes back with the day's events, and a tap still opens one. */
    @Test
    public void calendarDayListTurnedStillOpensAnEvent() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        JsonObject event = AppDriver.server().store().find("events", "id", 902);
        dayList(home, event.getAsJsonObject("timeData").get("startTime").getAsLong());
        Activity_Home turned = AppDriver.turned(home);
        RecyclerView[] day = new RecyclerView[1];
        AppDriver.await(() -> {
            core.schoox.home_page.calendar.EventListDialog list = fragment(turned.getSupportFragmentManager(), core.schoox.home_page.calendar.EventListDialog.class);
            return list != null && list.getView() != null && (day[0] = recycler(list.getView())) != null
                    && day[0].getAdapter() != null && AppDriver.texts(day[0]).contains(title(event));
        });
        AppDriver.frames();
        AppDriver.touch(AppDriver.row(day[0], title(event)));
        core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class);
        assertEquals(902, card.getIntent().getIntExtra("event_id", 0));
    }

    /**
     * The calendar, moved to the month of my next course due date and then of a past event of the academy,
     * lists each on its day; the due date opens the course's card, the event its event card.
     */
    @Test
    public void calendarDayListsItsEventsAndOpensOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        JsonObject due = where("memberCourseRecords", e -> e.get("userId").getAsString().equals("1001")
                && e.get("completed").getAsString().isEmpty() && e.get("date_due_timestamp").getAsLong() > System.currentTimeMillis() / 1000).stream()
                .min(java.util.Comparator.comparingLong(e -> e.get("date_due_timestamp").getAsLong())).get();
        JsonObject course = AppDriver.server().store().find("courses", "id", due.get("courseId").getAsString());
        openFromCalendar(home, due.get("date_due_timestamp").getAsLong(), title(course));
        android.app.Activity email = AppDriver.next(core.schoox.emails.Activity_EmailCourseCard.class);
        assertEquals(course.get("id").getAsInt(), email.getIntent().getIntExtra("courseid", 0));
        Activity_CourseCard courseCard = AppDriver.next(Activity_CourseCard.class, email);
        AppDriver.awaitText(courseCard, course.get("instructorName").getAsString());
        assertTrue(AppDriver.shows(courseCard, title(course)));

        JsonObject event = AppDriver.server().store().find("events", "id", 902);
        RecyclerView day = dayList(home, event.getAsJsonObject("timeData").get("startTime").getAsLong());
        // the day's virtual class and instructor-led event, each row's time, AM/PM and title in its type's readable colour
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (JsonObject e : new JsonObject[]{event, AppDriver.server().store().find("events", "id", 904)}) {
            View row = AppDriver.row(day, title(e));
            int colour = ((android.widget.TextView) row.findViewById(ViewIds.eventTitleText)).getCurrentTextColor();
            for (int id : new int[]{ViewIds.eventTimeText, ViewIds.eventAmPmText, ViewIds.eventTitleText}) {
                int text = ((android.widget.TextView) row.findViewById(id)).getCurrentTextColor();
                assertTrue(title(e) + String.format(" #%06x", text & 0xffffff), androidx.core.graphics.ColorUtils.calculateContrast(text, 0xffffffff) >= 4.5);
            }
            colours.add(colour);
        }
        assertEquals("the two types' texts told apart", 2, colours.size());
        AppDriver.touch(AppDriver.row(day, title(event)));
        // the month's legend from getCalEvents, the hidden colour left out
        List<String> legend = AppDriver.texts(section(home, 6));
        assertTrue(legend.toString(), legend.containsAll(List.of("Instructor-led", "Virtual class")) && !legend.contains("Hidden"));
        core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class);
        assertEquals(902, card.getIntent().getIntExtra("event_id", 0));
        assertEquals(1, card.getIntent().getIntExtra("type", -1));
        AppDriver.awaitText(card, event.get("description").getAsString());
        // an event that members attended (data: memberEventRecords) is over: nothing to add to a calendar
        assertFalse(AppDriver.shows(card, "Add to calendar"));
    }

    /** The row of the section's list that shows the title, as it stands on the screen, swiped into sight. */
    static View row(Activity_Home home, int type, String title) {
        RecyclerView list = recycler(section(home, type));
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return AppDriver.row(list, title);
    }

    /** The training stats card opens My Dashboard, the onboarding summary's show more My Onboarding. */
    @Test
    public void statsAndOnboardingOpenTheirDashboards() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.touch(section(home, 9).findViewById(ViewIds.stats_row));
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer)
                instanceof core.schoox.dashboard.employees.member.MemberDashboardFragment2);
        // back on the home page
        AppDriver.clickMenu(home, "Home");
        assertTrue(section(home, 28).findViewById(ViewIds.summaryShowMoreLayout).isShown());
        AppDriver.touch(section(home, 28).findViewById(ViewIds.showMoreButton));
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer)
                instanceof core.schoox.my_onboarding.OnboardingFragment);
    }

    /** The star of a resource reaches the library's item, and the reloaded page lists it in My Favorites. */
    @Test
    public void starredResourceShowsInMyFavorites() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        JsonObject resource = AppDriver.server().store().find("libraryElements", "id", 802);
        assertFalse(listed(resource, "favoriteUsers", "1001"));
        // the block's last card, its show more (Library), is as high as its resource cards (it stood 848 px beside 480)
        View card = row(home, 4, title(resource));
        assertEquals(card.getHeight(), row(home, 4, "Library").getHeight(), card.getHeight() / 20);
        assertTrue(AppDriver.rows(recycler(section(home, 16))).stream().noneMatch(r -> AppDriver.texts(r).contains(title(resource))));
        AppDriver.touch(row(home, 4, title(resource)).findViewById(ViewIds.favoriteContainer));
        AppDriver.await(() -> listed(resource, "favoriteUsers", "1001"));
        AppDriver.await(() -> {
            View favorites = home.findViewById(16);
            RecyclerView list = favorites == null ? null : recycler(favorites);
            return list != null && list.getAdapter() != null
                    && AppDriver.rows(list).stream().anyMatch(r -> AppDriver.texts(r).contains(title(resource)));
        });
    }

    /**
     * A library item opens in the web view at its address by a touch on its card's title; its options
     * download its file and save it in my library.
     */
    @Test
    public void resourceOptionsDownloadAndSave() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        JsonObject item = AppDriver.server().store().find("libraryElements", "id", 801);
        AppDriver.touch(row(home, 4, title(item)), title(item));
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("a touch on the card's title opened nothing", web != null);
        assertTrue(web.getComponent().getClassName().endsWith("WebsiteViewLollipop"));
        assertEquals(item.get("url").getAsString().replace("{standin}/", AppDriver.server().baseUrl()), web.getStringExtra("url"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int option : new int[]{ViewIds.download_row, ViewIds.save_row}) {
            AppDriver.touch(row(home, 4, title(item)).findViewById(ViewIds.downloadContainer));
            AppDriver.frames();
            View sheet = AppDriver.dialog(home, "dialogElementTag").getView();
            assertTrue(sheet.findViewById(option).getVisibility() == View.VISIBLE);
            AppDriver.touch(sheet.findViewById(option));
        }
        String uri = lastDownload(home, 0);
        assertEquals(item.get("thumbnail").getAsString().replace("{standin}/", AppDriver.server().baseUrl()), uri);
        AppDriver.await(() -> AppDriver.server().store().where("personalLibrary",
                o -> o.get("title").getAsString().equals(title(item)) && o.get("userId").getAsString().equals("1001")).size() == 1);
    }

    /** A wall card of the academy's wall opens its post from the stand-in; a post that is gone shows the network error. */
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
        RecyclerView wall = recycler(section(home, 14));
        AppDriver.touch(AppDriver.row(wall, "Ten habits of great sellers"));
        AppDriver.awaitText(home, "Something unexpected happened");
        AppDriver.touch(AppDriver.row(wall, "Welcome to the new sales season! Please read the attached plan."));
        core.schoox.wall.Activity_SingleWallPost post = AppDriver.next(core.schoox.wall.Activity_SingleWallPost.class);
        AppDriver.awaitText(post, "Please read the attached plan.");
    }
}
