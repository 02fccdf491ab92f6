package core.schoox.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CourseCardTest {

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

    /**
     * A suggested course of the home page opens its card; one with a prerequisite is free to enroll in and
     * its Steps tab tells of the prerequisites; Enroll writes the enrollment and the card reloads. A course that needs
     * approval waits for it after Enroll.
     */
    @Test
    public void enrollInASuggestedCourse() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Store store = AppDriver.server().store();
        store.add("prerequisites", standin.StandIn.json("forCourseId", 5002, "courseId", 502));
        AppDriver.await(() -> home.findViewById(3) != null && recycler(home.findViewById(3)) != null
                && recycler(home.findViewById(3)).getChildCount() > 0);
        AppDriver.touch(AppDriver.row(recycler(home.findViewById(3)), "Customer Service 101"));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Customer Service 101");
        View enroll = card.findViewById(ViewIds.enroll_button);
        AppDriver.await(() -> enroll.isShown());
        AppDriver.awaitText(card, "Steps will be available after you complete prerequisites");
        assertTrue(AppDriver.shows(card, "Free Course") && !AppDriver.shows(card, "Pending Approval"));
        AppDriver.touch(enroll);
        AppDriver.await(() -> !store.where("memberCourseRecords", e -> e.get("userId").getAsString().equals("1001")
                && e.get("courseId").getAsInt() == 5002).isEmpty());
        AppDriver.await(() -> !enroll.isShown());
        Activity_CourseCard approval = card(AppDriver.LEARNER, 3, "Product Knowledge");
        View ask = approval.findViewById(ViewIds.enroll_button);
        AppDriver.await(ask::isShown);
        AppDriver.touch(ask);
        AppDriver.await(() -> !store.where("courseEnrollRequests", e -> e.get("userId").getAsString().equals("1001")
                && e.get("courseId").getAsInt() == 5005).isEmpty());
        AppDriver.awaitText(approval, "Pending Approval");
    }

    /** The card of the course with the title in the home page's block (2 promoted, 3 suggested, 12 in progress). */
    public static Activity_CourseCard card(String user, int block, String title) {
        return card(AppDriver.home(user), block, title);
    }

    /** The card of the course with the title in the block of the home screen. */
    static Activity_CourseCard card(Activity_Home home, int block, String title) {
        AppDriver.await(() -> home.findViewById(block) != null && recycler(home.findViewById(block)) != null
                && recycler(home.findViewById(block)).getAdapter() != null && recycler(home.findViewById(block)).getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(recycler(home.findViewById(block)), title));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, title);
        AppDriver.settle();
        return card;
    }

    /** Touches the card's tab of the title and lets the pager slide to its page. */
    static void tab(Activity_CourseCard card, String title) {
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tab_layout);
        View[] tab = new View[1];
        AppDriver.await(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) if (title.contentEquals(tabs.getTabAt(i).getText())) tab[0] = tabs.getTabAt(i).view;
            return tab[0] != null;
        });
        AppDriver.touch(tab[0]);
        AppDriver.frames();
    }

    /** Touches the card's actions icon and, once its sheet has risen, the sheet's row of the id. */
    static void action(Activity_CourseCard card, int rowId) {
        View icon = card.findViewById(ViewIds.actions_container);
        AppDriver.await(icon::isShown);
        AppDriver.touch(icon);
        AppDriver.frames();
        AppDriver.touch(fragment(card.getSupportFragmentManager(), CourseActionsSheet.class).getView().findViewById(rowId));
    }

    /** Taps the picker's Units tab: its page (the fragment of type 1) once the page lists the units. */
    public static View unitsPage(androidx.fragment.app.FragmentActivity picker, Class<?> page) {
        View root = picker.getWindow().getDecorView();
        AppDriver.touch(core.schoox.StartShellTest.withText(AppDriver.find(root, com.google.android.material.tabs.TabLayout.class), "Units"));
        View units = picker.getSupportFragmentManager().getFragments().stream().filter(f -> page.isInstance(f) && f.getArguments().getInt("type") == 1).findFirst().get().getView();
        AppDriver.frames();
        RecyclerView list = AppDriver.find(units, RecyclerView.class);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return units;
    }

    /** Taps the unit on the picker's Units tab and turns the phone while the unit's header has only begun to slide: waits until the turned screen shows the member. */
    public static void unitTappedAsThePhoneTurns(androidx.fragment.app.FragmentActivity picker, Class<?> page, String unit, int header, String member) {
        View units = unitsPage(picker, page);
        AppDriver.press(AppDriver.label(units, unit));
        // the tap's click runs; the header has only begun to slide when the phone turns
        while (units.findViewById(header) == null) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        android.app.Activity again = AppDriver.turned(picker);
        AppDriver.pass(java.time.Duration.ofMillis(300)); // past the tapped unit's slide
        AppDriver.awaitText(again, member);
    }

    /** Taps the picker's Units tab and the unit on its page (the fragment of type 1): the unit's members panel once it shows the member. */
    public static View unitMembers(androidx.fragment.app.FragmentActivity picker, Class<?> page, String unit, int panel, String member) {
        View units = unitsPage(picker, page);
        AppDriver.touch(AppDriver.row(AppDriver.find(units, RecyclerView.class), unit), unit);
        View members = units.findViewById(panel);
        AppDriver.await(() -> AppDriver.texts(members).contains(member));
        return members;
    }


    static View textView(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = textView(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static android.content.Intent started() {
        android.content.Intent[] i = new android.content.Intent[1];
        AppDriver.await(() -> (i[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * The Steps tab lists the course's steps with the user's progress in them (the players' record); a step
     * the server blocks shows why; Continue opens the first step not done in its player.
     */
    @Test
    public void startOrContinueAStep() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.server().store().add("playerLectureProgress", standin.StandIn.json("lectureId", 90061, "userId", "1001", "seconds", 30.0, "progress", 50.0));
        Activity_CourseCard card = card(home, 12, "Fire Drill Refresher");
        android.widget.ListView steps = fragment(card.getSupportFragmentManager(), CoursePrerequisitesFragment.class).getView().findViewById(android.R.id.list);
        AppDriver.await(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 4);
        assertTrue(AppDriver.texts(steps.getAdapter().getView(0, null, steps)).containsAll(List.of("Where the exits are", "Progress: ")));
        assertTrue(AppDriver.texts(steps.getAdapter().getView(1, null, steps)).contains("No progress "));
        assertTrue(AppDriver.texts(steps.getAdapter().getView(1, null, steps)).contains("Using an extinguisher"));
        // a step's picture is 120 dp high
        assertEquals(AppDriver.dp(120), core.schoox.players.CourseLectures.row(steps, 0).findViewById(ViewIds.thumbnail).getHeight());
        View step = core.schoox.players.CourseLectures.row(steps, 1);
        AppDriver.touch(step);
        AppDriver.awaitText(card, "Complete the previous lecture first");
        // the touched step stands whole on the screen: its title, picture and progress at once, the card's header scrolled away
        for (int id : new int[] {ViewIds.step_title, ViewIds.thumbnail, ViewIds.status_container}) {
            assertTrue(step.getResources().getResourceEntryName(id) + " is seen whole", seenWhole(step.findViewById(id)));
        }
        // a finger pulls the list down to its top and the card's header back with it
        core.schoox.content_library.LibraryTest.swipeUp(steps, -steps.getHeight());
        AppDriver.touch(card.findViewById(ViewIds.continue_container));
        android.content.Intent player = started();
        assertTrue(player.getComponent().getClassName().endsWith("WebsiteViewLollipop"));
        assertTrue(player.getStringExtra("url").endsWith("/lectures/90061"));
        assertTrue(player.getIntExtra("lecture_id", 0) == 90061);
        // the SCORM step not yet done reads Pending beside a drawn mark, not a blank square
        View scorm = core.schoox.players.CourseLectures.row(steps, "Safety drill");
        assertTrue(AppDriver.texts(scorm).contains("Pending"));
        View pending = scorm.findViewById(ViewIds.scorm_pending_icon);
        // a finger's swipe up brings the foot of the step, where the mark stands, to the middle of the list
        android.graphics.Rect list = new android.graphics.Rect();
        steps.getGlobalVisibleRect(list);
        int[] at = new int[2];
        pending.getLocationOnScreen(at);
        core.schoox.content_library.LibraryTest.swipeUp(steps, at[1] - list.centerY());
        assertTrue(seenWhole(pending));
        assertTrue(core.schoox.wall.WallTest.drawn(pending));
    }

    static boolean seenWhole(View v) {
        android.graphics.Rect seen = new android.graphics.Rect();
        return v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight();
    }

    /** The step that waits for the lecture before it opens in its player once the learner finished that one. */
    @Test
    public void aBlockedStepOpensOnceThePreviousIsDone() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.server().store().add("playerLectureProgress", standin.StandIn.json("lectureId", 90061, "userId", "1001", "seconds", 60.0, "progress", 100.0));
        Activity_CourseCard card = card(home, 12, "Fire Drill Refresher");
        android.widget.ListView steps = fragment(card.getSupportFragmentManager(), CoursePrerequisitesFragment.class).getView().findViewById(android.R.id.list);
        AppDriver.await(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 4);
        AppDriver.touch(core.schoox.players.CourseLectures.row(steps, 1));
        assertFalse(AppDriver.shows(card, "Complete the previous lecture first"));
        assertTrue(started().getIntExtra("lecture_id", 0) == 90062);
    }

    /** The exam step of a course reads the learner's result at the exam, Failed after a failed attempt, Passed after a passed one. */
    @Test
    public void anExamStepReadsItsResult() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        for (String result : new String[]{"fail", "pass"}) {
            AppDriver.server().store().add("examAttempts", standin.StandIn.json("examId", 90013, "userId", "1001", "date_start", "2026-12-01 09:00:00",
                    "date_end", "2026-12-01 09:20:00", "score", result.equals("pass") ? 36 : 10, "full_score", 40, "progress", result));
            Activity_CourseCard card = card(home, 12, "Safety Basics");
            android.widget.ListView steps = fragment(card.getSupportFragmentManager(), CoursePrerequisitesFragment.class).getView().findViewById(android.R.id.list);
            String status = result.equals("pass") ? "Passed " : "Failed ";
            AppDriver.await(() -> steps.getAdapter() != null && java.util.stream.IntStream.range(0, steps.getAdapter().getCount())
                    .anyMatch(i -> AppDriver.texts(steps.getAdapter().getView(i, null, steps)).contains(status)));
            card.finish();
        }
    }

    /**
     * A lecture that the learner finished in a player (the players' record of it) is completed on the card,
     * whose Continue goes on to the next step; a lecture at a third of its way fills a third of its bar.
     */
    @Test
    public void aFinishedLectureIsCompletedAndContinueGoesOn() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Store store = AppDriver.server().store();
        // a lecture of the test's own after the course's one; the players' records: the course's lecture finished, the test's at a third
        store.add("courseSteps", standin.StandIn.json("id", 5049, "courseId", 504, "type", "lecture", "title", "Refunds without a receipt",
                "label", "document", "category", "pdf", "url", "{standin}/lectures/5049", "image", "{standin}/img/step5049.png", "completedBy", new com.google.gson.JsonArray()));
        store.add("playerLectureProgress", standin.StandIn.json("lectureId", 5041, "userId", "1001", "seconds", 300.0, "progress", 100.0));
        store.add("playerLectureProgress", standin.StandIn.json("lectureId", 5049, "userId", "1001", "seconds", 40.0, "progress", 33.0));
        AppDriver.await(() -> home.findViewById(12) != null && recycler(home.findViewById(12)) != null
                && recycler(home.findViewById(12)).getAdapter() != null && recycler(home.findViewById(12)).getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(recycler(home.findViewById(12)), "Handling Returns"));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Continue with Step 2");
        android.widget.ListView steps = fragment(card.getSupportFragmentManager(), CoursePrerequisitesFragment.class).getView().findViewById(android.R.id.list);
        android.widget.ProgressBar bar = steps.getAdapter().getView(1, null, steps).findViewById(ViewIds.progress_bar);
        assertTrue(bar.getProgress() + " of " + bar.getMax(), bar.getProgress() * 100 / bar.getMax() == 33);
        // the finished lecture's row stands in the completed steps' colour, the next one's in the default colour
        for (int i = 0; i < 2; i++) {
            View shown = steps.getAdapter().getView(i, null, steps).findViewById(ViewIds.step_title);
            while (shown.getBackground() == null) shown = (View) shown.getParent();
            assertEquals(card.getColor(i == 0 ? core.schoox.ColorIds.step_background_active : core.schoox.ColorIds.step_background_default),
                    ((android.graphics.drawable.ColorDrawable) shown.getBackground()).getColor());
        }
        AppDriver.touch(card.findViewById(ViewIds.continue_container));
        assertTrue(started().getIntExtra("lecture_id", 0) == 5049);
    }

    /** A course whose document lectures may be downloaded lists them; picking one starts its download. */
    @Test
    public void downloadTheDocumentLectures() {
        Activity_CourseCard card = card(AppDriver.LEARNER, 12, "Fire Drill Refresher");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        action(card, ViewIds.download_documents_row);
        DownloadDocumentLecturesDialog dialog = fragment(card.getSupportFragmentManager(), DownloadDocumentLecturesDialog.class);
        View lectures = dialog.getDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(lectures).contains("Where the exits are"));
        assertTrue(!AppDriver.texts(lectures).contains("Using an extinguisher"));
        // the lecture's row is a finger's height, its label padded from the dialog's edge and centred in its height
        View row = AppDriver.row(lectures.findViewById(ViewIds.lecturesList), "Where the exits are");
        android.widget.TextView label = (android.widget.TextView) AppDriver.label(row, "Where the exits are");
        int[] edge = new int[2], at = new int[2], text = new int[2];
        ((ViewGroup) lectures.findViewById(android.R.id.content)).getChildAt(0).getLocationOnScreen(edge);
        row.getLocationOnScreen(at);
        label.getLocationOnScreen(text);
        int middle = text[1] + label.getTotalPaddingTop() + (label.getLayout().getLineTop(0) + label.getLayout().getLineBottom(label.getLineCount() - 1)) / 2;
        assertTrue(row.getHeight() + " px high, text at x " + (text[0] + label.getTotalPaddingLeft() - edge[0]) + ", middle at " + (middle - at[1]),
                row.getHeight() >= AppDriver.dp(48) && text[0] + label.getTotalPaddingLeft() - edge[0] >= AppDriver.dp(16)
                && Math.abs(middle - at[1] - row.getHeight() / 2) <= AppDriver.dp(2));
        AppDriver.touch(lectures, "Where the exits are");
        AppDriver.awaitText(card, "Download started...");
        org.robolectric.shadows.ShadowDownloadManager downloads = org.robolectric.Shadows.shadowOf((android.app.DownloadManager) card.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        int count = downloads.getRequestCount();
        android.app.DownloadManager.Request request = downloads.getRequest(count) != null ? downloads.getRequest(count) : downloads.getRequest(count - 1);
        assertTrue(org.robolectric.Shadows.shadowOf(request).getUri().toString().endsWith("/files/exits.pdf"));
        // its title and close cross, in the text colour, stand on the header that the code paints; the cross closes it
        android.widget.TextView title = lectures.findViewById(ViewIds.dialogTitle);
        int ground = core.schoox.content_library.LibraryTest.ground(title);
        assertTrue(String.format("#%08x on #%08x", title.getCurrentTextColor(), ground), androidx.core.graphics.ColorUtils.calculateContrast(title.getCurrentTextColor(), ground) >= 4.5);
        View close = lectures.findViewById(ViewIds.closeButton);
        assertTrue(core.schoox.wall.WallTest.cross(close) && core.schoox.content_library.LibraryTest.ground(close) == ground);
        AppDriver.touch(close);
        AppDriver.await(() -> !dialog.isAdded());
    }

    /** The card of a course open only to some addresses checks the phone's address and refuses it; an open course's card asks nothing. */
    @Test
    public void restrictedCourseRefusesThePhonesAddress() {
        Activity_CourseCard open = card(AppDriver.LEARNER, 3, "Customer Service 101");
        AppDriver.settle();
        assertTrue(!AppDriver.shows(open, "Restricted access"));
        Activity_CourseCard card = card(AppDriver.LEARNER, 3, "Product Knowledge");
        AppDriver.awaitText(card, "Due to your current location your academy administrator has restricted access to this course");
        assertTrue(AppDriver.shows(card, "Restricted access"));
    }

    /** The actions' Drop out ends the enrollment and the card reloads not enrolled. */
    @Test
    public void dropOutOfACourse() {
        Activity_CourseCard card = card(AppDriver.LEARNER, 12, "Leading a Shift");
        // the actions button shows a picture, not the toolbar's blue
        assertTrue(core.schoox.wall.WallTest.drawn(card.findViewById(ViewIds.actions_icon)));
        action(card, ViewIds.drop_out_row);
        Store store = AppDriver.server().store();
        AppDriver.await(() -> store.where("memberCourseRecords", e -> e.get("userId").getAsString().equals("1001")
                && e.get("courseId").getAsInt() == 5004).isEmpty());
        AppDriver.await(() -> card.findViewById(ViewIds.enroll_button).isShown());
        AppDriver.awaitText(card, "Enroll");
    }

    /** The Discussions tab lists the course's topics; a learner's new topic waits for approval. */
    @Test
    public void readAndStartDiscussionTopics() {
        Activity_CourseCard card = card(AppDriver.LEARNER, 12, "Safety Basics");
        // the card's four tabs each read their title on one line (DISCUSSIONS broke as DISCUSSI ONS): a title, its letters
        // at least 0.45 of its size wide and their spacing, fits in its tab less the tab's padding
        com.google.android.material.tabs.TabLayout tabs = card.findViewById(ViewIds.tab_layout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).view;
            android.widget.TextView title = AppDriver.find(tab, android.widget.TextView.class);
            float needs = title.length() * title.getTextSize() * (0.45f + title.getLetterSpacing());
            assertTrue(title.getText() + " needs " + needs + " px", needs <= tab.getWidth() - tab.getPaddingLeft() - tab.getPaddingRight());
        }
        tab(card, "Discussions");
        RecyclerView topics = card.findViewById(ViewIds.topicsList);
        AppDriver.await(() -> topics.getAdapter() != null);
        String shown = AppDriver.rows(topics).stream().map(r -> AppDriver.texts(r).toString()).collect(java.util.stream.Collectors.joining());
        assertTrue(shown, shown.contains("Which shoes count as safety shoes?") && shown.contains("Hazards checklist for the back room")
                && !shown.contains("Spill kit locations"));
        AppDriver.touch(card.findViewById(ViewIds.createTopicButton));
        androidx.fragment.app.DialogFragment create = fragment(card.getSupportFragmentManager(), core.schoox.discussion.CreateTopicFragment.class);
        View form = create.getDialog().getWindow().getDecorView();
        assertTrue(!form.findViewById(ViewIds.createButton).isEnabled());
        ((android.widget.EditText) form.findViewById(ViewIds.title)).setText("Gloves for the stock room");
        ((android.widget.EditText) form.findViewById(ViewIds.comment)).setText("Which gloves should we wear?");
        AppDriver.touch(form.findViewById(ViewIds.createButton));
        AppDriver.awaitText(card, "Your topic will be visible after it is approved");
        Store store = AppDriver.server().store();
        assertTrue(!store.where("courseTopics", t -> t.get("title").getAsString().equals("Gloves for the stock room")
                && t.get("courseId").getAsInt() == 5001 && !t.get("approved").getAsBoolean()).isEmpty());
    }

    /** Go to Curriculum offers the curricula whose steps hold the course and opens the one picked, which lists the course. */
    @Test
    public void goToTheCoursesCurriculum() throws Exception {
        // the course as the learner reaches it from a curriculum's step
        core.schoox.curricula.Activity_CurriculumCard onboarding = core.schoox.courses.CurriculaTest.open(AppDriver.LEARNER, "New Hire Onboarding");
        AppDriver.awaitText(onboarding, "Customer Care");
        core.schoox.courses.CurriculaTest.clickIn(onboarding.getWindow().getDecorView(), "Customer Care", ViewIds.group_header);
        AppDriver.awaitText(onboarding, "Selling Skills 101");
        core.schoox.courses.CurriculaTest.clickIn(onboarding.getWindow().getDecorView(), "Selling Skills 101", ViewIds.item_container);
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Selling Skills 101");
        List<com.google.gson.JsonObject> curricula = AppDriver.server().store().where("curricula", tp -> tp.getAsJsonArray("steps").asList().stream()
                .anyMatch(step -> step.getAsJsonObject().has("courses") && step.getAsJsonObject().getAsJsonArray("courses").contains(new com.google.gson.JsonPrimitive(502))));
        View go = card.findViewById(ViewIds.curriculum_button);
        AppDriver.await(go::isShown);
        AppDriver.touch(go);
        // the dialog's close, a cross that a finger can take, closes it
        androidx.fragment.app.DialogFragment shut = fragment(card.getSupportFragmentManager(), core.schoox.course_card.curricula.CurriculaDialog.class);
        View close = shut.getDialog().findViewById(ViewIds.closeButton);
        assertTrue(close.getWidth() + "x" + close.getHeight() + " px", core.schoox.wall.WallTest.cross(close) && close.getWidth() >= AppDriver.dp(48) && close.getHeight() >= AppDriver.dp(48));
        AppDriver.touch(close);
        AppDriver.await(() -> !shut.isAdded());
        AppDriver.touch(go);
        RecyclerView list = fragment(card.getSupportFragmentManager(), core.schoox.course_card.curricula.CurriculaDialog.class)
                .getDialog().findViewById(ViewIds.curriculaList);
        List<View> rows = AppDriver.rows(list);
        assertTrue(rows.size() == curricula.size() && curricula.size() == 2);
        assertTrue(AppDriver.texts(rows.get(0)).contains(curricula.get(0).get("title").getAsString()));
        AppDriver.touch(AppDriver.row(list, curricula.get(1).get("title").getAsString()));
        core.schoox.curricula.Activity_CurriculumCard tp = AppDriver.next(core.schoox.curricula.Activity_CurriculumCard.class);
        assertTrue(tp.getIntent().getIntExtra("id", 0) == curricula.get(1).get("id").getAsInt());
        // the curriculum's step that holds the course lists it
        AppDriver.awaitText(tp, "Coaching Others");
        core.schoox.courses.CurriculaTest.clickIn(tp.getWindow().getDecorView(), "Coaching Others", ViewIds.group_header);
        AppDriver.awaitText(tp, "Selling Skills 101");
    }

    /** The instructor's actions open the course's editors, requests and assignments. */
    @Test
    public void instructorActions() {
        Activity_CourseCard card = card(AppDriver.MANAGER, 3, "Customer Service 101");
        // 21: the pending requests list the waiting users; Approve enrolls one
        action(card, ViewIds.pending_requests_row);
        core.schoox.course_card.enrollRequests.Activity_SelectMember requests = AppDriver.next(core.schoox.course_card.enrollRequests.Activity_SelectMember.class);
        AppDriver.awaitText(requests, "Cora Confirm");
        assertTrue(AppDriver.shows(requests, "Tara Terms"));
        // each user's picture is 40 dp
        View cora = (View) AppDriver.label(requests.getWindow().getDecorView(), "Cora Confirm").getParent();
        assertEquals(AppDriver.dp(40), cora.findViewById(ViewIds.avatar).getWidth());
        // the Units tab: Mall Store holds the one waiting user whose membership names it
        List<String> mall = AppDriver.texts(unitMembers(requests, core.schoox.course_card.enrollRequests.UnitsFragment.class, "Mall Store", ViewIds.flFragment, "Omar Ortiz"));
        assertTrue(mall.toString(), !mall.contains("Cora Confirm") && !mall.contains("Tara Terms"));
        // back on the Employees tab
        AppDriver.touch(core.schoox.StartShellTest.withText(AppDriver.find(requests.getWindow().getDecorView(), com.google.android.material.tabs.TabLayout.class), "Employees"));
        AppDriver.frames();
        AppDriver.touch(requests.getWindow().getDecorView(), "Cora Confirm");
        AppDriver.frames();
        AppDriver.touch(fragment(requests.getSupportFragmentManager(), core.schoox.utils.ActionsBottomSheet.class).getView(), "Approve");
        Store store = AppDriver.server().store();
        AppDriver.await(() -> !store.where("memberCourseRecords", e -> e.get("userId").getAsString().equals("1010")
                && e.get("courseId").getAsInt() == 5002).isEmpty());
        AppDriver.awaitText(requests, "Tara Terms");
        assertTrue(!AppDriver.shows(requests, "Cora Confirm"));
        // 22: Assign Course opens the assignments' screen for the course
        action(card, ViewIds.assign_course_row);
        android.content.Intent assign = started();
        assertTrue(assign.getComponent().getClassName().endsWith("Activity_Assignments") && assign.getLongExtra("courseId", 0) == 5002);
        // 20: the steps configurator shows the course's steps
        action(card, ViewIds.steps_configurator_row);
        Activity_StepsConfigurator steps = AppDriver.next(Activity_StepsConfigurator.class);
        AppDriver.awaitText(steps, "Listening first");
        // a step's row is as wide as the list
        RecyclerView stepList = steps.findViewById(ViewIds.steps_list);
        assertEquals(stepList.getWidth(), AppDriver.row(stepList, "Listening first").getWidth());
        // 18: the lecture editor lists the lectures; Save keeps their order without a dropped one
        action(card, ViewIds.edit_lectures_row);
        Activity_EditLecture lectures = AppDriver.next(Activity_EditLecture.class);
        RecyclerView lectureList = lectures.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> lectureList != null && lectureList.getAdapter() != null && lectureList.getAdapter().getItemCount() == 3);
        assertTrue(AppDriver.texts(AppDriver.rows(lectureList).get(2)).toString(), AppDriver.texts(AppDriver.rows(lectureList).get(2)).contains("Handling complaints"));
        AppDriver.touch(lectures.findViewById(ViewIds.save_button));
        AppDriver.await(() -> store.find("courses", "id", 5002).has("lectureSettings") && lectures.isFinishing());
        // the saved lectures restart the card
        Activity_CourseCard again = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(again, "Customer Service 101");
        AppDriver.settle();
        // 17, on a course of the former catalog (501-509): the info editor shows the course's info; Save Course writes the new title
        action(card(AppDriver.MANAGER, 3, "Handling Returns"), ViewIds.edit_course_info_row);
        Activity_EditCourse edit = AppDriver.next(Activity_EditCourse.class);
        AppDriver.awaitText(edit, "Handling Returns");
        ((android.widget.EditText) textView(edit.getWindow().getDecorView(), "Handling Returns")).setText("Handling Refunds");
        AppDriver.touch(edit.findViewById(ViewIds.save_button));
        AppDriver.touch(edit.findViewById(ViewIds.save_button));
        AppDriver.await(() -> store.find("courses", "id", 504).get("title").getAsString().equals("Handling Refunds"));
    }

    /** A unit of the requests' Units tab tapped as the phone turns: the turned screen lists the requests again. */
    @Test
    public void requestsUnitTappedAsThePhoneTurns() {
        action(card(AppDriver.MANAGER, 3, "Customer Service 101"), ViewIds.pending_requests_row);
        core.schoox.course_card.enrollRequests.Activity_SelectMember requests = AppDriver.next(core.schoox.course_card.enrollRequests.Activity_SelectMember.class);
        AppDriver.awaitText(requests, "Cora Confirm");
        unitTappedAsThePhoneTurns(requests, core.schoox.course_card.enrollRequests.UnitsFragment.class, "Mall Store", ViewIds.unitsHeaderLayout, "Cora Confirm");
    }

    /** The course card of the home page's "Cash Handling" quick link, a course the learner completed. */
    static Activity_CourseCard completedCourseCard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.await(() -> home.findViewById(20) != null && recycler(home.findViewById(20)) != null
                && recycler(home.findViewById(20)).getChildCount() > 6);
        AppDriver.touch(AppDriver.row(recycler(home.findViewById(20)), "Cash Handling"));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Retake");
        return card;
    }

    /** Retake on a completed course restarts it in the store and the card shows it in progress. */
    @Test
    public void retakeACompletedCourse() {
        Activity_CourseCard card = completedCourseCard();
        assertTrue(AppDriver.shows(card, "Cash Handling"));
        AppDriver.touch(card.findViewById(ViewIds.enroll_button));
        Store store = AppDriver.server().store();
        AppDriver.await(() -> !store.where("memberCourseRecords", e -> e.get("userId").getAsString().equals("1001")
                && e.get("courseId").getAsInt() == 5003 && e.get("completed").getAsString().isEmpty()).isEmpty());
    }

    /**
     * One record of a certificate: the actions' View Certificate lists my certificate of the course, the one
     * that My Certificates lists (its course certificates' View More) under the course's name, earned the same day.
     */
    @Test
    public void viewMyCourseCertificate() {
        RecyclerView all = core.schoox.profile.CertificationsTest.courseCertificates(new core.schoox.profile.Activity_Certifications[1]);
        com.google.gson.JsonObject mine = AppDriver.server().store().where("userCertificates", c -> c.get("userId").getAsString().equals("1001")
                && c.has("courseId") && c.get("courseId").getAsInt() == 5003).get(0);
        String earned = mine.get("completed").getAsString();
        AppDriver.await(() -> core.schoox.prerequisites.PrerequisitesTest.rowTexts(all).stream().anyMatch(t -> t.startsWith("Cash Handling | ") && t.contains(earned)));
        Activity_CourseCard card = completedCourseCard();
        action(card, ViewIds.view_certificate_row);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) card.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof core.schoox.course_card.certificates.CertificatesDialog).findFirst().get();
        RecyclerView list = dialog.getDialog().findViewById(ViewIds.certificatesList);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View root = dialog.getDialog().getWindow().getDecorView();
        String day = java.time.LocalDate.parse(earned, java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US)).toString();
        assertTrue(AppDriver.texts(root).toString(), AppDriver.texts(root).contains(day));
        // the date stands at its row's top (its padding), no empty band above it
        View row = AppDriver.row(list, day);
        int[] top = new int[2], date = new int[2];
        row.getLocationOnScreen(top);
        row.findViewById(ViewIds.certificateTitle).getLocationOnScreen(date);
        assertTrue((date[1] - top[1]) + " px above the date", date[1] - top[1] <= AppDriver.dp(8));
        // its close button shows a cross, a finger's target, and closes it
        View close = dialog.getDialog().findViewById(ViewIds.closeButton);
        assertTrue(close.getWidth() + "x" + close.getHeight() + " px", core.schoox.wall.WallTest.cross(close) && close.getWidth() >= AppDriver.dp(48) && close.getHeight() >= AppDriver.dp(48));
        AppDriver.touch(close);
        AppDriver.await(() -> !dialog.isAdded());
    }

    /** The learner's Safety Basics card, opened from the home page's list, at its Details tab. */
    static Activity_CourseCard safetyBasicsDetails() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.await(() -> home.findViewById(12) != null && recycler(home.findViewById(12)) != null
                && recycler(home.findViewById(12)).getChildCount() > 0);
        AppDriver.touch(AppDriver.row(recycler(home.findViewById(12)), "Safety Basics"));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        tab(card, "Details");
        AppDriver.awaitText(card, "About Safety Basics.");
        return card;
    }

    /** A review with an ampersand and spaces reaches the store whole. */
    @Test
    public void aReviewWithAnAmpersandIsKeptWhole() {
        Activity_CourseCard card = safetyBasicsDetails();
        View post = card.findViewById(ViewIds.postReviewButton);
        AppDriver.await(post::isShown);
        AppDriver.touch(post);
        CourseReviewDialog dialog = fragment(card.getSupportFragmentManager(), CourseReviewDialog.class);
        ((android.widget.EditText) dialog.getDialog().findViewById(ViewIds.messageInput)).setText("Short & clear");
        AppDriver.touch(dialog.getDialog().findViewById(ViewIds.submitButton));
        Store store = AppDriver.server().store();
        AppDriver.await(() -> !store.where("courseReviews", r -> r.get("userId").getAsString().equals("1001")
                && r.get("courseId").getAsInt() == 5001 && r.has("text") && r.get("text").getAsString().equals("Short & clear")).isEmpty());
    }

    /** The Details tab shows the course; a star rates it, the store keeps the rating and the tab counts it. */
    @Test
    public void readDetailsAndRateACourse() {
        Activity_CourseCard card = safetyBasicsDetails();
        View star = card.findViewById(ViewIds.star4);
        AppDriver.await(star::isShown);
        // my picture beside the rating and a review's writer's picture are 40 dp, where they stood as 8 px strips across the tab
        View mine = fragment(card.getSupportFragmentManager(), Fragment_CourseDetail.class).getView().findViewById(ViewIds.thumbnail);
        assertEquals(AppDriver.dp(40), mine.getWidth());
        assertEquals(AppDriver.dp(40), mine.getHeight());
        View avatar = AppDriver.row(card.findViewById(ViewIds.reviewsList), "Clear and practical, every new hire should take it.").findViewById(core.schoox.R.id.review_avatar);
        assertEquals(AppDriver.dp(40), avatar.getWidth());
        assertEquals(AppDriver.dp(40), avatar.getHeight());
        // the tab reads in order: each count beside its icon, which shows a picture; the five stars in one row; "Ratings &
        // Reviews" above the rating and the reviews; no "No details to show" on a course with details
        View details = fragment(card.getSupportFragmentManager(), Fragment_CourseDetail.class).getView();
        for (int[] kind : new int[][]{{ViewIds.viewsIcon, ViewIds.viewsCount}, {ViewIds.commentsIcon, ViewIds.commentsCount}, {ViewIds.likesIcon, ViewIds.likesCount}}) {
            android.widget.ImageView icon = details.findViewById(kind[0]);
            android.graphics.Rect i = onScreen(icon), count = onScreen(details.findViewById(kind[1]));
            assertTrue(icon.getResources().getResourceEntryName(kind[0]) + " at " + i + ", its count at " + count, icon.isShown()
                    && i.right <= count.left && count.left - i.right <= AppDriver.dp(12) && i.centerY() > count.top && i.centerY() < count.bottom);
            assertTrue(icon.getResources().getResourceEntryName(kind[0]) + " shows no picture", icon.getWidth() > 0 && icon.getDrawable() != null
                    && icon.getDrawable().getIntrinsicWidth() > 0);
        }
        android.graphics.Rect first = onScreen(details.findViewById(ViewIds.star1));
        int[] stars = {ViewIds.star2, ViewIds.star3, ViewIds.star4, ViewIds.star5};
        for (int s : stars) {
            android.graphics.Rect next = onScreen(details.findViewById(s));
            assertTrue("stars at " + first + " and " + next, next.top == first.top && next.left >= first.right);
            first = next;
        }
        int heading = onScreen(details.findViewById(ViewIds.ratingsTitle)).bottom;
        assertTrue("Ratings & Reviews under the rating or the reviews", heading <= onScreen(details.findViewById(ViewIds.averageRatingText)).top
                && heading <= onScreen(details.findViewById(ViewIds.reviewsList)).top);
        assertFalse("No details to show", details.findViewById(ViewIds.noDetailsButton).isShown() || AppDriver.shows(card, "No details to show"));
        AppDriver.touch(star);
        sleep(1100);
        Store store = AppDriver.server().store();
        AppDriver.await(() -> !store.where("courseReviews", r -> r.get("userId").getAsString().equals("1001")
                && r.get("courseId").getAsInt() == 5001 && r.get("rating").getAsInt() == 4).isEmpty());
        AppDriver.awaitText(card, "3 Ratings");
        // Post a review sends the text; the store keeps it with the rating and the tab counts 3 reviews
        AppDriver.touch(card.findViewById(ViewIds.postReviewButton));
        CourseReviewDialog dialog = fragment(card.getSupportFragmentManager(), CourseReviewDialog.class);
        ((android.widget.EditText) dialog.getDialog().findViewById(ViewIds.messageInput)).setText("Helpful");
        AppDriver.touch(dialog.getDialog().findViewById(ViewIds.submitButton));
        AppDriver.await(() -> !store.where("courseReviews", r -> r.get("userId").getAsString().equals("1001")
                && r.get("courseId").getAsInt() == 5001 && r.has("text") && r.get("text").getAsString().equals("Helpful")).isEmpty());
        AppDriver.awaitText(card, "3 Ratings, 3 Reviews");
        // my review's delete icon asks first; OK deletes the review's text and keeps the rating
        RecyclerView reviews = card.findViewById(ViewIds.reviewsList);
        AppDriver.await(() -> reviews.getChildCount() == 3);
        AppDriver.touch(AppDriver.row(reviews, "Helpful").findViewById(core.schoox.R.id.review_edit_button));
        AppDriver.awaitText(card, "The review will be deleted. Continue?");
        core.schoox.utils.AlertDialogFragment confirm = fragment(card.getSupportFragmentManager(), core.schoox.utils.AlertDialogFragment.class);
        AppDriver.touch(((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppDriver.await(() -> !store.where("courseReviews", r -> r.get("userId").getAsString().equals("1001")
                && r.get("courseId").getAsInt() == 5001 && !r.has("text") && r.get("rating").getAsInt() == 4).isEmpty());
        AppDriver.awaitText(card, "3 Ratings, 2 Reviews");
        // Reply on another learner's review writes the reply
        AppDriver.await(() -> reviews.getChildCount() == 2);
        AppDriver.touch(AppDriver.row(reviews, "Clear and practical, every new hire should take it.").findViewById(core.schoox.R.id.reply_button_layout));
        CourseReviewDialog reply = fragment(card.getSupportFragmentManager(), CourseReviewDialog.class);
        ((android.widget.EditText) reply.getDialog().findViewById(ViewIds.messageInput)).setText("Agreed");
        AppDriver.touch(reply.getDialog().findViewById(ViewIds.submitButton));
        AppDriver.await(() -> store.find("courseReviews", "id", 1).has("reply"));
        assertTrue(store.find("courseReviews", "id", 1).getAsJsonObject("reply").get("text").getAsString().equals("Agreed"));
        // the review shows my reply (its author and date; the row binds no reply text) with its edit and delete icons
        AppDriver.await(() -> AppDriver.rows(reviews).stream().anyMatch(r -> AppDriver.texts(r).contains("Clear and practical, every new hire should take it.")
                && AppDriver.texts(r).contains("Lena Learner") && r.findViewById(core.schoox.R.id.reply_vote_down).getVisibility() == View.VISIBLE));
    }

    /** The course list's "+" opens the editor; without a category it says so; with one it creates the course and opens its card. */
    @Test
    public void createACourse() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        core.schoox.courses.CoursesTest.training(home, "Courses");
        View plus = home.findViewById(ViewIds.createCourseButton);
        AppDriver.await(plus::isShown);
        AppDriver.touch(plus);
        Activity_EditCourse edit = AppDriver.next(Activity_EditCourse.class);
        AppDriver.awaitText(edit, "Title:");
        ((android.widget.EditText) edit.findViewById(ViewIds.title_field)).setText("Opening the Store");
        View save = edit.findViewById(ViewIds.save_button);
        AppDriver.touch(save);
        AppDriver.touch(save);
        AppDriver.awaitText(edit, "Select some category");
        RecyclerView categories = fragment(edit.getSupportFragmentManager(), CategoryPickerFragment.class).getView().findViewById(ViewIds.recyclerView);
        AppDriver.touch(AppDriver.row(categories, "Retail"));
        AppDriver.touch(save);
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Opening the Store");
        assertTrue(!AppDriver.server().store().where("courses", c -> c.get("title").getAsString().equals("Opening the Store")
                && c.get("marketplaceCategory").getAsJsonObject().get("name").getAsString().equals("Retail")).isEmpty());
    }

    /** A wall post's photo asks for the photo viewer with the post's photos (its photo pages are not checked here). */
    @Test
    public void seeAWallPostsPhotosFullScreen() {
        core.schoox.wall.WallFragment wall = core.schoox.wall.WallTest.openWall(AppDriver.LEARNER);
        AppDriver.touch(core.schoox.players.CourseLectures.row(wall.listView, "Welcome to the new sales season!").findViewById(0));
        android.content.Intent viewer = started();
        assertTrue(viewer.getComponent().getClassName().endsWith("image_viewer.Activity_ImageViewer") && viewer.getSerializableExtra("state") != null);
    }

    /** Where the view stands on the screen (in the window's pixels). */
    static android.graphics.Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The rating is saved one second after the last tap: let that second pass as on a phone. */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static <T extends androidx.fragment.app.Fragment> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
