package core.schoox.dashboard.compliance;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;

/** Compliance, credits, onboarding and performance-review dashboards. */
@RunWith(RobolectricTestRunner.class)
public class DashOtherTest {

    /**
     * The administration menu's "Compliance Dashboard" row (id 9) starts the screen
     * with no extras; it shows the academy's compliance figures.
     */
    @Test
    public void complianceDashboard() {
        Activity_ComplianceDashboard compliance = core.schoox.dashboard.DashTestSupport.adminRow("Compliance Dashboard", Activity_ComplianceDashboard.class);
        AppDriver.awaitText(compliance, "Compliance Score");
        // compliant: 1003 Sam and 2001 Nora have completed both compliance courses, 1004 Nora takes none; 7 members
        assertEquals("7", ((TextView) compliance.findViewById(ViewIds.total_employees_value)).getText().toString());
        assertEquals("3", ((TextView) compliance.findViewById(ViewIds.compliant_value)).getText().toString());
    }

    /**
     * The "Credits Dashboard" row (id 18) lists the credit rules; a rule lists who earned credits under it.
     * One record of the credits a user earned: Lena's credits under the rule are those that her own profile lists under it.
     */
    @Test
    public void creditRulesAndEarners() {
        core.schoox.dashboard.credits.Activity_CreditsDashboard credits = core.schoox.dashboard.DashTestSupport.adminRow("Credits Dashboard", core.schoox.dashboard.credits.Activity_CreditsDashboard.class);
        // the rules come in the order that the app asks for (0: by their titles, "job (category)", from A)
        android.view.View cashier = core.schoox.dashboard.DashTestSupport.row(credits, "Cashier (Safety)");
        int cashierAt = ((androidx.recyclerview.widget.RecyclerView) cashier.getParent()).getChildAdapterPosition(cashier);
        android.view.View sales = core.schoox.dashboard.DashTestSupport.row(credits, "Sales Associate (Customer Service)");
        org.junit.Assert.assertTrue(cashierAt < ((androidx.recyclerview.widget.RecyclerView) sales.getParent()).getChildAdapterPosition(sales));
        // Export asks the server to e-mail the credits report
        core.schoox.dashboard.DashTestSupport.tapText(credits, "Export");
        AppDriver.await(() -> AppDriver.server().store().find("dashboardExports", "action", "getCredits") != null);
        core.schoox.dashboard.DashTestSupport.tapRow(credits, "Customer Service");
        AppDriver.awaitText(credits, "Nora North");
        String earned = AppDriver.server().store().find("creditAwards", "userId", "1001").get("credits").getAsString();
        org.junit.Assert.assertTrue(AppDriver.texts(core.schoox.dashboard.DashTestSupport.row(credits, "Lena Learner")).contains(earned));
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Profile");
        // her profile's credits, data-bound rows that take their texts once laid out: the rule's title, then her credits under it
        AppDriver.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> {
            if (!(f instanceof core.schoox.profile.ProfileFragment) || f.getView() == null) return false;
            android.view.View list = f.getView().findViewById(core.schoox.R.id.credits_list);
            AppDriver.layout(list);
            java.util.List<String> texts = AppDriver.texts(list);
            int rule = texts.indexOf("Sales Associate (Customer Service)");
            return rule >= 0 && rule + 1 < texts.size() && texts.get(rule + 1).equals(earned);
        }));
    }
    /** A credit rule set for no unit above (its "above" JSON null) is listed with the others. */
    @Test
    public void aCreditRuleWithoutAnAboveUnitIsListed() {
        core.schoox.dashboard.credits.Activity_CreditsDashboard credits = core.schoox.dashboard.DashTestSupport.adminRow("Credits Dashboard", core.schoox.dashboard.credits.Activity_CreditsDashboard.class);
        AppDriver.server().store().get("creditRules", "id", 1402).add("above", com.google.gson.JsonNull.INSTANCE);
        // a search asks for the rules again: only the cashier's rule matches
        AppDriver.find(credits.getWindow().getDecorView(), android.widget.EditText.class).setText("Cashier");
        AppDriver.await(() -> AppDriver.shows(credits, "Cashier (Safety)") && !AppDriver.shows(credits, "Sales Associate (Customer Service)"));
    }

    /**
     * The administration menu's "Onboarding Dashboard" (id 10) shows the onboarding profiles; a profile's
     * Employees list each one's training completion. One record of an onboarding: Lena's is the one her My Onboarding shows.
     */
    @Test
    public void onboardingProfiles() {
        core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard onboarding = core.schoox.dashboard.DashTestSupport.adminRow("Onboarding Dashboard", core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard.class);
        AppDriver.awaitText(onboarding, "Store Staff Onboarding");
        org.junit.Assert.assertTrue(core.schoox.dashboard.DashTestSupport.row(onboarding, "Shift Lead Onboarding") != null);
        String training = Math.round(training("1001")) + "%";
        core.schoox.dashboard.DashTestSupport.tapRow(onboarding, "Store Staff Onboarding");
        core.schoox.dashboard.onboarding.profile.Activity_OnBoardingProfile profile = AppDriver.next(core.schoox.dashboard.onboarding.profile.Activity_OnBoardingProfile.class);
        AppDriver.await(() -> profile.getSupportFragmentManager().findFragmentByTag("onboarding-profile").getView() != null);
        core.schoox.binding.ProfileBinding binding = androidx.databinding.DataBindingUtil.getBinding(
                profile.getSupportFragmentManager().findFragmentByTag("onboarding-profile").getView());
        AppDriver.await(() -> binding.saveButton.isShown());
        AppDriver.touch(binding.saveButton);
        android.app.Activity employees = AppDriver.next(core.schoox.dashboard.onboarding.employee.Activity_Employees.class);
        android.view.View lena = core.schoox.dashboard.DashTestSupport.row(employees, "Lena Learner");
        org.junit.Assert.assertTrue(AppDriver.texts(lena).contains(training));
        // the list shows its three employees at once, the training completion on a horizontal bar
        java.util.List<String> shown = shownWhole(lena);
        org.junit.Assert.assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Lena Learner", "Sam Seller", "Omar Ortiz")));
        android.widget.ProgressBar bar = lena.findViewById(ViewIds.training_progress_bar);
        org.junit.Assert.assertFalse(bar.isIndeterminate());
        assertEquals(training, bar.getProgress() + "%");
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Onboarding");
        AppDriver.await(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof core.schoox.my_onboarding.OnboardingFragment
                && f.getView() != null && AppDriver.rows(AppDriver.find(f.getView(), androidx.recyclerview.widget.RecyclerView.class)).stream()
                .anyMatch(row -> AppDriver.texts(row).containsAll(java.util.List.of("Store Staff Onboarding", training)))));
    }

    /** "Review by: Cycles" (id 16) lists the cycles; a cycle lists its employees. */
    @Test
    public void reviewCyclesAndTheirEmployees() {
        core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles cycles =
                core.schoox.dashboard.DashTestSupport.adminRow("Review by: Cycles", core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles.class);
        AppDriver.awaitText(cycles, "Annual Review 2025");
        org.junit.Assert.assertTrue(core.schoox.dashboard.DashTestSupport.row(cycles, "Leads Quarterly Q2") != null);
        core.schoox.dashboard.DashTestSupport.tapRow(cycles, "Mid-Year Review 2026");
        core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees employees =
                AppDriver.next(core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees.class);
        AppDriver.awaitText(employees, "Lena Learner");
        org.junit.Assert.assertTrue(core.schoox.dashboard.DashTestSupport.row(employees, "Tom Turner") != null);
        // the organization filter: the unit picked on the filters screen narrows the list to its members
        AppDriver.touch(employees.findViewById(ViewIds.filter_button));
        core.schoox.dashboard.DashTestSupport.pickUnit(employees, "Mall Store");
        AppDriver.await(() -> AppDriver.shows(employees, "Nora North") && !AppDriver.shows(employees, "Lena Learner"));
        org.junit.Assert.assertTrue(AppDriver.shows(employees, "Tom Turner"));
    }

    /**
     * The review cycles of Lena Learner (1001) as Sales Associate, as a user opens them: "Review by: Employees" lists everyone
     * reviewed; an employee opens their job screen, a job their review cycles.
     */
    private static android.app.Activity lenasCycles() {
        android.app.Activity employees = core.schoox.dashboard.DashTestSupport.adminRow("Review by: Employees",
                core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees.class);
        core.schoox.dashboard.DashTestSupport.tapRow(employees, "Lena Learner");
        android.app.Activity jobs = AppDriver.next(core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsSelectJob.class);
        AppDriver.awaitText(jobs, "Select job to show review cycles");
        AppDriver.touch(jobs.findViewById(ViewIds.jobSelector));
        core.schoox.dashboard.DashTestSupport.tapDialogRow("Sales Associate");
        core.schoox.dashboard.DashTestSupport.row(jobs, "Annual Review 2025");
        return jobs;
    }

    /** The review card of Lena Learner as Sales Associate in "Mid-Year Review 2026", opened from her cycles. */
    private static core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard lenasCard() {
        android.app.Activity jobs = lenasCycles();
        core.schoox.dashboard.DashTestSupport.tapRow(jobs, "Mid-Year Review 2026");
        core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard card =
                AppDriver.next(core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard.class);
        AppDriver.awaitText(card, "In progress");
        return card;
    }

    /** Taps the first reviewer card (the manager's) of a review card section (its list id) and answers the screen it opens. */
    private static <T extends android.app.Activity> T openSection(android.app.Activity card, int sectionList, Class<T> screen) {
        core.schoox.dashboard.DashTestSupport.tapFirstRow((androidx.recyclerview.widget.RecyclerView) card.findViewById(sectionList));
        return AppDriver.next(screen);
    }

    /** Picks the item of the list dialog shown last (an AlertDialog's setItems). */
    private static void pickDialogItem(String text) {
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) core.schoox.dashboard.DashTestSupport.dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.setSelection(i);
                AppDriver.settle();
                core.schoox.dashboard.DashTestSupport.touchRow(list.getChildAt(i - list.getFirstVisiblePosition()), text);
                return;
            }
        }
    }

    private static com.google.gson.JsonObject answer(long reviewId, String kind, long itemId) {
        for (com.google.gson.JsonObject a : AppDriver.server().store().where("reviewAnswers", a -> a.get("reviewId").getAsLong() == reviewId
                && a.get("kind").getAsString().equals(kind) && a.get("itemId").getAsLong() == itemId && a.get("view").getAsString().equals("1002"))) {
            return a;
        }
        return null;
    }

    /** The filter's "Status: Active" keeps the employee's cycles in progress. */
    @Test
    public void anEmployeesCyclesAreFilteredByStatus() {
        android.app.Activity jobs = lenasCycles();
        AppDriver.touch(jobs.findViewById(ViewIds.filterButton));
        AppDriver.settle();
        AppDriver.touch(core.schoox.dashboard.DashTestSupport.dialog().getWindow().getDecorView(), "Status: Active");
        AppDriver.touch(core.schoox.dashboard.DashTestSupport.dialog().findViewById(ViewIds.submitButton));
        AppDriver.await(() -> AppDriver.shows(jobs, "Mid-Year Review 2026") && !AppDriver.shows(jobs, "Annual Review 2025"));
    }

    /** An employee's review card shows its reviewers; "Release" releases the review. */
    @Test
    public void anEmployeesReviewCardIsReleased() {
        android.app.Activity card = lenasCard();
        for (String text : new String[]{"Lena Learner", "Sales Associate", "Skills Assessment", "Goals Performance", "Performance Areas",
                "General Comment", "Manager: ", "Marco Manager", "Self review"}) {
            org.junit.Assert.assertTrue(text + " in " + core.schoox.dashboard.DashTestSupport.screen(card), AppDriver.shows(card, text));
        }
        core.schoox.dashboard.DashTestSupport.tapText(card, "Release");
        AppDriver.awaitText(card, "Released");
        assertEquals(1, AppDriver.server().store().find("reviewRecords", "id", 1701).get("status").getAsInt());
        org.junit.Assert.assertTrue(AppDriver.shows(card, "Approve"));
    }

    /**
     * A cycle's employee opens the card with a job picker; a job that has no review is not asked for
     * and says so; the other job's released review is rejected.
     */
    @Test
    public void aJobWithoutReviewIsNotAskedForAndAReviewIsRejected() {
        android.app.Activity cycles = core.schoox.dashboard.DashTestSupport.adminRow("Review by: Cycles", core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles.class);
        core.schoox.dashboard.DashTestSupport.tapRow(cycles, "Mid-Year Review 2026");
        android.app.Activity employees = AppDriver.next(core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees.class);
        core.schoox.dashboard.DashTestSupport.tapRow(employees, "Sam Seller");
        android.app.Activity card = AppDriver.next(core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard.class);
        AppDriver.awaitText(card, "Select job to show review");
        AppDriver.touch(card.findViewById(ViewIds.jobsSpinner));
        core.schoox.dashboard.DashTestSupport.tapDialogRow("Shift Lead");
        AppDriver.awaitText(card, "There is no review for this job");
        org.junit.Assert.assertTrue(AppDriver.server().store().where("reviewRecords", o -> o.get("userId").getAsString().equals("1003")
                && o.get("roleId").getAsString().equals("23")).isEmpty());
        AppDriver.touch(card.findViewById(ViewIds.jobsSpinner));
        core.schoox.dashboard.DashTestSupport.tapDialogRow("Cashier");
        AppDriver.awaitText(card, "Released");
        core.schoox.dashboard.DashTestSupport.tapText(card, "Reject");
        AppDriver.awaitText(card, "Rejected");
        assertEquals(3, AppDriver.server().store().find("reviewRecords", "id", 1702).get("status").getAsInt());
    }

    /** The card's "Comments" tab lists the review's comments; the manager adds one and deletes it. */
    @Test
    public void aReviewIsCommented() {
        android.app.Activity card = lenasCard();
        AppDriver.touch(((com.google.android.material.tabs.TabLayout) card.findViewById(ViewIds.tabLayout)).getTabAt(1).view);
        AppDriver.frames();
        AppDriver.awaitText(card, "Please finish the safety course before July.");
        android.view.View answer = core.schoox.dashboard.DashTestSupport.row(card, "Will do, it is on my list.");
        // the writer's picture is 40 dp
        assertEquals(AppDriver.dp(40), answer.findViewById(ViewIds.commentUserPhoto).getWidth());
        ((android.widget.EditText) card.findViewById(ViewIds.commentBox).findViewById(ViewIds.commentInput)).setText("Let us meet on Friday.");
        core.schoox.dashboard.DashTestSupport.tapText(card, "Comment");
        android.view.View added = core.schoox.dashboard.DashTestSupport.row(card, "Let us meet on Friday.");
        org.junit.Assert.assertTrue(AppDriver.texts(added).contains(new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date())));
        org.junit.Assert.assertNotNull(AppDriver.server().store().find("reviewComments", "text", "Let us meet on Friday."));
        AppDriver.touch(added.findViewById(ViewIds.commentDelete));
        AppDriver.settle();
        AppDriver.await(() -> !AppDriver.shows(card, "Let us meet on Friday."));
        org.junit.Assert.assertNull(AppDriver.server().store().find("reviewComments", "text", "Let us meet on Friday."));
    }

    /** An approved review's "Comments" tab offers no box to write a comment. */
    @Test
    public void anApprovedReviewTakesNoComment() {
        android.app.Activity jobs = lenasCycles();
        core.schoox.dashboard.DashTestSupport.tapRow(jobs, "Annual Review 2025");
        android.app.Activity card = AppDriver.next(core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard.class);
        AppDriver.awaitText(card, "Approved");
        AppDriver.touch(((com.google.android.material.tabs.TabLayout) card.findViewById(ViewIds.tabLayout)).getTabAt(1).view);
        AppDriver.frames();
        AppDriver.awaitText(card, "No messages to show");
        org.junit.Assert.assertFalse(card.findViewById(ViewIds.commentBox).isShown());
    }

    /** The manager's card under "General Comment" shows their comment; cleared, Save is off; rewritten, it is saved. */
    @Test
    public void theGeneralCommentIsRewritten() {
        android.app.Activity card = lenasCard();
        android.app.Activity comment = openSection(card, ViewIds.vu,
                core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment.Activity_PerformanceReviewsGeneralComment.class);
        AppDriver.awaitText(comment, "A strong first half of the year.");
        android.widget.EditText input = comment.findViewById(ViewIds.commentInput);
        android.view.View save = comment.findViewById(ViewIds.saveButton);
        input.setText("");
        org.junit.Assert.assertFalse(save.isEnabled());
        input.setText("Ready for more responsibility.");
        org.junit.Assert.assertTrue(save.isEnabled());
        AppDriver.touch(save);
        AppDriver.await(() -> "Ready for more responsibility.".equals(answer(1701, "global", 0).get("review").getAsString()));
    }

    /** The goals of the review; an unrated goal's Save stays off until it has a rating and a review, then it is saved. */
    @Test
    public void aGoalIsRated() {
        android.app.Activity card = lenasCard();
        android.app.Activity goals = openSection(card, ViewIds.wu,
                core.schoox.dashboard.performance_reviews.reviewCard.review.goals.Activity_PerformanceReviewsGoals.class);
        AppDriver.awaitText(goals, "Raise customer satisfaction");
        android.view.View row = core.schoox.dashboard.DashTestSupport.row(goals, "Complete product training");
        android.view.View save = row.findViewById(ViewIds.save_button);
        org.junit.Assert.assertFalse(save.isEnabled());
        ((android.widget.EditText) row.findViewById(ViewIds.rating_score_input)).setText("80");
        org.junit.Assert.assertFalse(save.isEnabled());
        ((android.widget.EditText) row.findViewById(ViewIds.review_input)).setText("Finished early.");
        org.junit.Assert.assertTrue(save.isEnabled());
        AppDriver.touch(save);
        AppDriver.await(() -> answer(1701, "goal", 1902) != null);
        assertEquals(80, answer(1701, "goal", 1902).get("rating").getAsInt());
        assertEquals("Finished early.", answer(1701, "goal", 1902).get("review").getAsString());
    }

    /** The performance areas; saving one with no rating says so; rated and reviewed, it is saved. */
    @Test
    public void aPerformanceAreaIsRated() {
        android.app.Activity card = lenasCard();
        android.app.Activity areas = openSection(card, ViewIds.Bu,
                core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas.Activity_PerformanceReviewsPerformanceAreas.class);
        AppDriver.awaitText(areas, "Customer focus");
        org.junit.Assert.assertTrue(AppDriver.shows(areas, "Exceeds expectations"));
        org.junit.Assert.assertTrue(AppDriver.shows(areas, "Always ready to help."));
        java.util.List<android.widget.Button> saves = new java.util.ArrayList<>();
        for (android.view.View b : buttons(areas.getWindow().getDecorView())) if ("Save".contentEquals(((android.widget.Button) b).getText())) saves.add((android.widget.Button) b);
        AppDriver.touch(saves.get(1));
        AppDriver.awaitText(areas, "Please add a rating and a review");
        core.schoox.dashboard.DashTestSupport.tapText(areas, "Select rating");
        pickDialogItem("Meets expectations");
        android.widget.EditText review = editTexts(areas.getWindow().getDecorView()).get(1);
        review.setText("Listens to every customer.");
        AppDriver.touch(saves.get(1));
        AppDriver.await(() -> answer(1701, "area", 2002) != null);
        assertEquals(2, answer(1701, "area", 2002).get("rating").getAsInt());
        assertEquals("Listens to every customer.", answer(1701, "area", 2002).get("review").getAsString());
    }

    /** The job's skills with their ratings; one is rated and the review saved. */
    @Test
    public void skillsAreRated() {
        android.app.Activity card = lenasCard();
        android.app.Activity skills = openSection(card, ViewIds.Gu,
                core.schoox.dashboard.performance_reviews.reviewCard.review.skills.Activity_PerformanceReviewsSkills.class);
        AppDriver.awaitText(skills, "Upselling");
        org.junit.Assert.assertTrue(AppDriver.shows(skills, "Product knowledge"));
        org.junit.Assert.assertTrue(AppDriver.shows(skills, "Meets expectations"));
        core.schoox.dashboard.DashTestSupport.tapText(skills, "Select rating");
        pickDialogItem("Exceeds expectations");
        editTexts(skills.getWindow().getDecorView()).get(0).setText("Knows the range well.");
        core.schoox.dashboard.DashTestSupport.tapText(skills, "Save");
        AppDriver.await(() -> answer(1701, "skillsReview", 0) != null);
        assertEquals(3, answer(1701, "skill", 2102).get("rating").getAsInt());
        assertEquals("Knows the range well.", answer(1701, "skillsReview", 0).get("review").getAsString());
    }

    private static java.util.List<android.view.View> buttons(android.view.View v) {
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.Button) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static java.util.List<android.widget.EditText> editTexts(android.view.View v) {
        java.util.List<android.widget.EditText> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.EditText) out.add((android.widget.EditText) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(editTexts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** A member's training completion in Store Staff Onboarding: their progress in its courses and curricula (activity types 1, 2), averaged. */
    private static double training(String userId) {
        standin.Store store = AppDriver.server().store();
        return store.find("onboardingProfiles", "name", "Store Staff Onboarding").getAsJsonArray("activities").asList().stream()
                .map(com.google.gson.JsonElement::getAsJsonObject).filter(a -> a.get("type").getAsInt() <= 2)
                .mapToInt(a -> store.where("onboardingProgress", p -> p.get("userId").getAsString().equals(userId) && p.get("activityId").getAsString()
                        .equals(a.get("id").getAsString())).stream().mapToInt(p -> p.get("progress").getAsInt()).sum()).average().getAsDouble();
    }

    /** The week of Store Staff Onboarding (its last one at most) that a member's onboarding is in today, counted from its assignment date. */
    private static long week(com.google.gson.JsonObject onboarded) {
        int weeks = AppDriver.server().store().find("onboardingProfiles", "name", "Store Staff Onboarding").getAsJsonObject("settings").get("duration").getAsInt();
        return Math.min(weeks, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(onboarded.get("assignmentDate").getAsString()),
                java.time.LocalDate.now(java.time.ZoneOffset.UTC)) / 7 + 1);
    }

    /** The training completion that the profile shows for its members of a status in a week (0: all weeks), as the screen writes it. */
    private static String trainingOf(int status, long week) {
        String profileId = AppDriver.server().store().find("onboardingProfiles", "name", "Store Staff Onboarding").get("id").getAsString();
        double average = AppDriver.server().store().where("onboardingEmployees", e -> e.get("profileId").getAsString().equals(profileId)
                && e.get("status").getAsInt() == status && (week == 0 || week(e) == week)).stream()
                .mapToDouble(e -> training(e.get("userId").getAsString())).average().orElse(0);
        return "Training Completion " + new java.text.DecimalFormat("0.##").format(average) + "%";
    }

    /** The profile screen of "Store Staff Onboarding", opened from its card on the onboarding dashboard. */
    private static core.schoox.dashboard.onboarding.profile.Activity_OnBoardingProfile storeStaffProfile() {
        android.app.Activity dashboard = core.schoox.dashboard.DashTestSupport.adminRow("Onboarding Dashboard", core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard.class);
        core.schoox.dashboard.DashTestSupport.tapRow(dashboard, "Store Staff Onboarding");
        core.schoox.dashboard.onboarding.profile.Activity_OnBoardingProfile profile =
                AppDriver.next(core.schoox.dashboard.onboarding.profile.Activity_OnBoardingProfile.class);
        AppDriver.awaitText(profile, "Course: Welcome Course");
        return profile;
    }

    /** The row of a list with the id (the first such list that has one) that shows the text, tapped. */
    private static void tapRowOf(android.app.Activity activity, int listId, String text) {
        android.view.View[] row = new android.view.View[1];
        AppDriver.await(() -> {
            for (android.view.View v : withId(activity.getWindow().getDecorView(), listId)) {
                android.view.ViewGroup list = (android.view.ViewGroup) v;
                for (int i = 0; i < list.getChildCount() && row[0] == null; i++) if (AppDriver.texts(list.getChildAt(i)).contains(text)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        AppDriver.touch(row[0]);
    }

    /** The texts of the rows that stand whole inside the list that holds the row. */
    private static java.util.List<String> shownWhole(android.view.View row) {
        android.view.ViewGroup list = (android.view.ViewGroup) row.getParent();
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() >= 0 && list.getChildAt(i).getBottom() <= list.getHeight()) shown.addAll(AppDriver.texts(list.getChildAt(i)));
        }
        return shown;
    }

    /** The views of the tree with the id. */
    private static java.util.List<android.view.View> withId(android.view.View v, int id) {
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(withId(((android.view.ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /**
     * A profile card opens the profile: its activities, the active employees' figures; a period slot narrows
     * them to who is in that week, the status filter to the past onboarded; an announcement shows its message.
     */
    @Test
    public void anOnboardingProfileIsFiltered() {
        android.app.Activity profile = storeStaffProfile();
        AppDriver.awaitText(profile, trainingOf(1, 0));
        for (String text : new String[]{"Curriculum: Store Basics Curriculum", "Announcement", "Active onboarding employees", " 3",
                "View Employees For All Weeks"}) {
            org.junit.Assert.assertTrue(text + " in " + core.schoox.dashboard.DashTestSupport.screen(profile), AppDriver.shows(profile, text));
        }
        // the week that Lena is in, counted from her onboarding's assignment date
        long week = week(AppDriver.server().store().where("onboardingEmployees", e -> e.get("userId").getAsString().equals("1001")
                && e.get("profileId").getAsString().equals("1601")).get(0));
        tapRowOf(profile, ViewIds.activitiesList, "WEEK " + week);
        AppDriver.awaitText(profile, "View Employees For Week " + week);
        AppDriver.awaitText(profile, trainingOf(1, week));
        AppDriver.touch(profile.findViewById(ViewIds.toolbarLayout));
        core.schoox.dashboard.DashTestSupport.tapDialogRow("Past onboarded employees");
        AppDriver.awaitText(profile, "Past onboarded employees");
        AppDriver.awaitText(profile, trainingOf(2, week));
        tapRowOf(profile, ViewIds.recycler_view, "Announcement");
        android.app.Dialog details = core.schoox.dashboard.DashTestSupport.dialog();
        org.junit.Assert.assertTrue(AppDriver.texts(details.getWindow().getDecorView())
                .contains("Welcome to the team! Your manager meets you on your first day."));
    }

    /** An announcement's message, open when the profile screen is rebuilt from its saved state, shows again. */
    @Test
    public void anAnnouncementsMessageIsShownAgainAfterTheScreenIsRebuilt() {
        android.app.Activity profile = storeStaffProfile();
        tapRowOf(profile, ViewIds.recycler_view, "Announcement");
        core.schoox.dashboard.DashTestSupport.dialog();
        android.os.Bundle saved = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(profile, saved);
        android.app.Activity rebuilt = org.robolectric.Robolectric.buildActivity(profile.getClass(), profile.getIntent()).setup(saved).get();
        AppDriver.await(() -> {
            androidx.fragment.app.DialogFragment f = AppDriver.dialog((androidx.fragment.app.FragmentActivity) rebuilt, core.schoox.profile.ProfileInfoDialog.TAG);
            return f != null && f.getDialog() != null && AppDriver.texts(f.getDialog().getWindow().getDecorView())
                    .contains("Welcome to the team! Your manager meets you on your first day.");
        });
    }

    /**
     * A course of the profile asks for its employees and opens their list: the Employees tab shows the
     * profile's active employees; the Jobs tab lists the jobs, and a job the course's employees in it.
     */
    @Test
    public void aCoursesEmployeesAreListedByJob() {
        android.app.Activity profile = storeStaffProfile();
        tapRowOf(profile, ViewIds.recycler_view, "Course: Welcome Course");
        android.app.Activity employees = AppDriver.next(core.schoox.dashboard.onboarding.employee.Activity_Employees.class);
        AppDriver.awaitText(employees, "(66.67% Completed - 0% Delayed) Users: 3");
        // the list shows its three employees at once, a row holding what it shows, its progress on a horizontal bar
        android.view.View omar = core.schoox.dashboard.DashTestSupport.row(employees, "Omar Ortiz");
        java.util.List<String> shown = shownWhole(omar);
        org.junit.Assert.assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Lena Learner", "Sam Seller", "Omar Ortiz")));
        android.widget.ProgressBar bar = omar.findViewById(ViewIds.progress_bar);
        org.junit.Assert.assertFalse(bar.isIndeterminate());
        org.junit.Assert.assertEquals(30, bar.getProgress());
        org.junit.Assert.assertTrue(AppDriver.shows(employees, "Sam Seller"));
        java.util.List<String> job = salesAssociates(employees);
        org.junit.Assert.assertFalse(job.toString(), job.contains("Sam Seller"));
    }

    /** The Welcome Course's employees, opened from the store staff profile, Lena Learner listed. */
    private static android.app.Activity welcomeCourseEmployees() {
        android.app.Activity profile = storeStaffProfile();
        tapRowOf(profile, ViewIds.recycler_view, "Course: Welcome Course");
        android.app.Activity listed = AppDriver.next(core.schoox.dashboard.onboarding.employee.Activity_Employees.class);
        AppDriver.awaitText(listed, "Lena Learner");
        return listed;
    }

    /** The Jobs tab and its job "Sales Associate" tapped: the job's employees, once Lena Learner is among them. */
    private static java.util.List<String> salesAssociates(android.app.Activity employees) {
        AppDriver.touch(AppDriver.find(employees.getWindow().getDecorView(), com.google.android.material.tabs.TabLayout.class).getTabAt(2).view);
        AppDriver.frames();
        core.schoox.dashboard.DashTestSupport.tapRow(employees, "Sales Associate");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return jobListed(employees);
    }

    /** What the open job's list shows, once Lena Learner is among it. */
    private static java.util.List<String> jobListed(android.app.Activity employees) {
        java.util.List<String> job = new java.util.ArrayList<>();
        AppDriver.await(() -> {
            job.clear();
            for (android.view.View v : withId(employees.getWindow().getDecorView(), ViewIds.child_fragment_container)) job.addAll(AppDriver.texts(v));
            return job.contains("Lena Learner");
        });
        return job;
    }

    /** The Employees tab turned with the phone still lists the employees. */
    @Test
    public void theEmployeesTabTurnedWithThePhoneStillListsThem() {
        AppDriver.awaitText(AppDriver.turned(welcomeCourseEmployees()), "Lena Learner");
    }

    /** The Jobs tab turned with the phone still opens a tapped job's employees. */
    @Test
    public void aCoursesJobTappedAfterThePhoneTurnsListsItsEmployees() {
        android.app.Activity employees = AppDriver.turned(welcomeCourseEmployees());
        AppDriver.awaitText(employees, "Jobs");
        salesAssociates(employees);
    }

    /** A job's employees open as the phone turns are listed again on the turned screen. */
    @Test
    public void aJobsEmployeesOpenAsThePhoneTurnsAreListedAgain() {
        android.app.Activity listed = welcomeCourseEmployees();
        salesAssociates(listed);
        java.util.List<String> job = jobListed(AppDriver.turned(listed));
        org.junit.Assert.assertFalse(job.toString(), job.contains("Sam Seller"));
    }

    /**
     * The profile's metrics activity opens its employees, each reading the average score, the assessment's
     * progress and delay; the three rows stand at once in the list.
     */
    @Test
    public void aMetricsEmployeesReadTheirScores() {
        android.app.Activity profile = storeStaffProfile();
        tapRowOf(profile, ViewIds.recycler_view, "Metrics: 2 Metrics");
        android.app.Activity employees = AppDriver.next(core.schoox.dashboard.onboarding.employee.Activity_Employees.class);
        android.view.View lena = core.schoox.dashboard.DashTestSupport.row(employees, "Lena Learner");
        org.junit.Assert.assertTrue(AppDriver.texts(lena).containsAll(java.util.List.of("Average Score", "3%", "Assessment Progress", "50%", "Assessment Delay")));
        java.util.List<String> shown = shownWhole(lena);
        org.junit.Assert.assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Lena Learner", "Sam Seller", "Omar Ortiz")));
    }
}
