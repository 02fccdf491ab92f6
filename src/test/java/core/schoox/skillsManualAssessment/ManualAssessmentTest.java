/*
 * Drives the manager's "Perform Assessment" flow, and both tests start from openMembers, which
 * opens the member picker from the admin menu. The first test narrows the members through a unit,
 * opens one member's request list and expands a request. It then assesses the request's first
 * metric, saves it, checks the record in the test server's store and checks that the list shows it
 * once the form's result comes back. The second test changes the server store after the picker is
 * open but before a member is tapped, so the member's request loads with no metrics.
 */
package core.schoox.skillsManualAssessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.StartShellTest;
import core.schoox.ViewIds;
import core.schoox.content_library.JobUnitListFragment;
import core.schoox.skillsUserPerformance.SkillsTestBase;

/** Administration › Metrics › "Perform Assessment": a member's requests and metrics, assessed by the manager. */
@RunWith(RobolectricTestRunner.class)
public class ManualAssessmentTest extends SkillsTestBase {

    /**
     * Returns the picker only once "Lena Learner" is on screen, so each caller can tap a member
     * straight away.
     */
    private static Activity_SelectMember openMembers() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        openAdmin(home, "Perform Assessment");
        Activity_SelectMember picker = AppDriver.next(Activity_SelectMember.class);
        AppDriver.awaitText(picker, "Lena Learner");
        // Checked after the rows have loaded, so a picker with members must not also show its
        // empty-list message.
        assertFalse("the empty list's message stays hidden", AppDriver.shows(picker, "Empty message"));
        return picker;
    }

    /**
     * The manager picks a member, opens their request under "Required Metrics",
     * assesses its first metric and saves; the assessment is stored for the request and the list shows it.
     */
    @Test
    public void aManagerAssessesAMetricOfAMembersRequest() {
        Activity_SelectMember picker = openMembers();
        assertTrue(AppDriver.texts(picker.getWindow().getDecorView()).toString(), AppDriver.shows(picker, "Select Member") && AppDriver.shows(picker, "Marco Manager"));
        // the Units tab: a tap on Downtown Store opens its members (skillMembers of unit 21) in the unit's member panel
        View members = core.schoox.course_card.CourseCardTest.unitMembers(picker, JobUnitListFragment.class, "Downtown Store", ViewIds.member_container, "Lena Learner");
        // The panel holds Marco but not Sam, so it lists the unit's members and not every member
        // of the academy.
        assertTrue(AppDriver.texts(members).toString(), AppDriver.texts(members).contains("Marco Manager") && !AppDriver.texts(members).contains("Sam Seller"));
        AppDriver.touch(StartShellTest.withText(members, "Lena Learner"));
        Activity_ManualAssessmentList list = AppDriver.next(Activity_ManualAssessmentList.class);
        // The collapsed row names the request in the short month form, and the expanded one below
        // shows the numeric form of the same date.
        AppDriver.awaitText(list, "Request Apr 1, 2026");
        assertTrue(AppDriver.shows(list, "Perform Assessment") && AppDriver.shows(list, "Incomplete") && AppDriver.shows(list, "Active"));
        tap(list, "Request Apr 1, 2026");
        AppDriver.awaitText(list, "Request 2026-04-01");
        AppDriver.awaitText(list, "Product Knowledge");
        // "Assess" opens the form on the request's first metric, which the form shows as "Customer
        // Greeting".
        tap(list, "Assess");
        Activity_ManualAssessment form = AppDriver.next(Activity_ManualAssessment.class);
        AppDriver.awaitText(form, "Customer Greeting");
        tap(form, "Save");
        // The store is read only after the form finishes, so the check sees what Save sent.
        AppDriver.await(form::isFinishing);
        // The record is looked up by the request's datesId, 901, and its userId and skillId must
        // match the picked member and the assessed metric.
        JsonObject saved = AppDriver.server().store().find("skillAssessments", "datesId", 901);
        assertEquals("1001", saved.get("userId").getAsString());
        assertEquals(301, saved.get("skillId").getAsInt());
        // "(1) Previous Assessments" is awaited only after the form's result is handed back to the
        // list, so the list's count depends on that result.
        returnResult(list, form);
        AppDriver.awaitText(list, "(1) Previous Assessments");
    }

    /** An inactive request ignores taps; a request without metrics says "Associate with metrics to continue". */
    @Test
    public void anInactiveRequestIgnoresTapsAndOneWithoutMetricsSaysSo() {
        Activity_SelectMember picker = openMembers();
        // Request 901 gets an empty "skills" array before Lena's list is opened, so when the
        // request is expanded it has no metrics to show.
        AppDriver.server().store().find("skillRequests", "id", 901).add("skills", new JsonArray());
        tap(picker, "Nora Newhire");
        Activity_ManualAssessmentList nora = AppDriver.next(Activity_ManualAssessmentList.class);
        AppDriver.awaitText(nora, "Request May 10, 2026");
        assertTrue(AppDriver.shows(nora, "Inactive"));
        tap(nora, "Request May 10, 2026");
        // The numeric label would appear only if the tap had expanded the request, so its absence
        // shows that the inactive request ignored the tap.
        assertFalse(AppDriver.shows(nora, "Request 2026-05-10"));
        // The earlier picker is still usable, so the test goes back to it for Lena instead of
        // opening the admin menu again.
        tap(picker, "Lena Learner");
        Activity_ManualAssessmentList lena = AppDriver.next(Activity_ManualAssessmentList.class);
        AppDriver.awaitText(lena, "Request Apr 1, 2026");
        tap(lena, "Request Apr 1, 2026");
        AppDriver.awaitText(lena, "Associate with metrics to continue");
    }
}
