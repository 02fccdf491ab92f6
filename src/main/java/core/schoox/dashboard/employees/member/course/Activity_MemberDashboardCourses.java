/*
 * Hosts a member's learning dashboard: a single course list on phones, or a section list beside a
 * detail pane on tablets. onCreate reads the member's data from the launching intent or from the
 * saved state, then picks tablet mode by whether the detail container exists in the inflated
 * layout. On tablets it fills the detail pane through showView and the content pane with the
 * dashboard fragment, which reports taps back through handleSectionClick; on phones only the
 * courses fragment is placed. showView both swaps the detail fragment and records the shown
 * section's values, so onSaveInstanceState saves whichever section was last displayed.
 */
package core.schoox.dashboard.employees.member.course;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberDashboardFragment2;
import core.schoox.dashboard.employees.member.MemberSectionList;
import core.schoox.dashboard.employees.member.curriculum.MemberCurriculaFragment;
import core.schoox.dashboard.employees.member.event.MemberEventsFragment;
import core.schoox.dashboard.employees.member.exams.MemberExamsFragment;
import core.schoox.dashboard.employees.member.job_training.MemberJobTrainingFragment;
import core.schoox.dashboard.employees.member.vignette.MemberVignetteFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_MemberDashboardCourses extends SchooxActivity implements MemberDashboardFragment2.SectionClickListener {

    /**
     * Passed as the last argument to the dashboard fragment's factory; the activity implements the
     * section click listener that fragment calls back.
     */
    private Activity_MemberDashboardCourses activity;

    LinearLayout container;

    private boolean tabletMode;
    /**
     * -1 marks a member id that came neither from the intent nor from saved state.
     */
    private long memberId = -1;
    private String memberName;
    private String memberSurname;
    private String memberPhoto;
    private int rate;
    private int items;
    private String hours;
    private boolean canMarkRequired;
    private boolean canMark;
    private boolean isMyDashboard;
    private boolean canShow;
    /**
     * Section type shown in the detail pane; 1 selects the courses fragment in showView and is the
     * default when no value was supplied.
     */
    private int viewId = 1;
    /**
     * Passed raw to the dashboard fragment and compared with 4 to build the boolean flag given to
     * the section fragments.
     */
    private int acadMembersStatus;
    private int defaultFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.memberDashboardCourses);
        activity = this;

        container = (LinearLayout) findViewById(ViewIds.container);

        // A fresh start reads the intent; after recreation the saved bundle, written by
        // onSaveInstanceState under the same keys, takes its place. If the intent has no extras,
        // every field keeps its default, including memberId -1 and viewId 1.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                viewId = extras.getInt("viewId", 1);
                memberId = extras.getLong("memberId", -1);
                memberName = extras.getString("memberName");
                memberSurname = extras.getString("memberSurname");
                memberPhoto = extras.getString("memberPhoto");
                rate = extras.getInt("rate");
                items = extras.getInt("items");
                hours = extras.getString("hours");
                canMark = extras.getBoolean("canMark");
                canMarkRequired = extras.getBoolean("canMarkRequired");
                canShow = extras.getBoolean("canShow");
                isMyDashboard = extras.getBoolean("isMyDashboard");
                acadMembersStatus = extras.getInt("acadMembersStatus");
                defaultFilter = extras.getInt("defaultFilter");
            }
        } else {
            viewId = savedInstanceState.getInt("viewId", 1);
            memberId = savedInstanceState.getLong("memberId", -1);
            memberName = savedInstanceState.getString("memberName");
            memberSurname = savedInstanceState.getString("memberSurname");
            memberPhoto = savedInstanceState.getString("memberPhoto");
            rate = savedInstanceState.getInt("rate");
            items = savedInstanceState.getInt("items");
            hours = savedInstanceState.getString("hours");
            canMark = savedInstanceState.getBoolean("canMark");
            canMarkRequired = savedInstanceState.getBoolean("canMarkRequired");
            canShow = savedInstanceState.getBoolean("canShow");
            isMyDashboard = savedInstanceState.getBoolean("isMyDashboard");
            acadMembersStatus = savedInstanceState.getInt("acadMembersStatus");
            defaultFilter = savedInstanceState.getInt("defaultFilter");
        }

        // The detail container only exists in the tablet layout
        if (findViewById(ViewIds.detailContainer) != null) {
            tabletMode = true;
        }

        // Tablet mode fills both panes: the detail pane with the section named by viewId, and the
        // content pane with the section list.
        if (tabletMode) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            showView(memberId, memberPhoto, memberName, memberSurname, viewId, hours, items, rate, tabletMode, canMark, canMarkRequired, canShow, acadMembersStatus == 4, isMyDashboard, defaultFilter);

            // The dashboard fragment gets the raw status and this activity, and is tagged details
            // so the permission callback can find it later.
            MemberDashboardFragment2 newFragment = MemberDashboardFragment2.newInstance(memberId, memberName, memberSurname, memberPhoto, tabletMode, acadMembersStatus, activity);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(ViewIds.contentContainer, newFragment, "details");
            // commitNow attaches the fragment synchronously instead of posting the transaction for
            // later.
            fragmentTransaction.commitNow();

        } else {
            // On phones only the courses list is shown, in the content pane, whatever viewId was
            // passed in.
            FragmentManager fragmentManager = getSupportFragmentManager();

            MemberCoursesFragment newFragment = MemberCoursesFragment.newInstanceWithMyDashboard(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, tabletMode, canMark, canMarkRequired, canShow, acadMembersStatus == 4, isMyDashboard, defaultFilter);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(ViewIds.contentContainer, newFragment, "courses");
            fragmentTransaction.commitNow();
        }

        // Phones get the toolbar setup in addition to the title; the tablet branch only sets the
        // title.
        if (tabletMode) {
            setToolbarTitle(SchooxUtils.translate("Members Dashboard"));
        } else {
            setToolbarTitle(SchooxUtils.translate("Courses"));
            setupToolbar();
        }
    }

    @Override
    public void handleSectionClick(MemberSectionList section) {
        // The section's own values come from the tapped entry, while member identity, status and
        // dashboard ownership stay as read in onCreate.
        showView(memberId, memberPhoto, memberName, memberSurname, section.getType(), section.getHours(), section.getItemCount(), section.getRate(), tabletMode, section.isCanMark(), section.isCanMarkRequired(), section.isCanShow(), acadMembersStatus == 4, isMyDashboard, section.getDefaultFilter());
    }

    /**
     * Stores the section's values in the fields before swapping, so a later state save restores
     * this same section. Courses, curricula and events receive canShow, while exams, vignettes and
     * job training do not. Only courses and curricula receive defaultFilter, and only courses
     * receives the status-four flag. A viewId outside 1 to 6 still stores the values but leaves
     * the detail pane unchanged.
     */
    private void showView(long memberId, String memberPhoto, String memberName, String memberSurname, int viewId, String hours, int items, int rate, boolean tabletMode
            , boolean canMark, boolean canMarkRequired, boolean canShow, boolean isMemberStatusFour, boolean isMyDashboard, int defaultFilter) {
        MemberCoursesFragment coursesFragment;
        MemberExamsFragment examsFragment;
        MemberCurriculaFragment curriculumFragment;
        MemberVignetteFragment vignetteFragment;
        MemberJobTrainingFragment jobtrainingFragment;
        MemberEventsFragment eventsFragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;

        this.viewId = viewId;
        this.hours = hours;
        this.items = items;
        this.rate = rate;
        this.canMark = canMark;
        this.canMarkRequired = canMarkRequired;
        this.canShow = canShow;
        this.defaultFilter = defaultFilter;

        switch (viewId) {
            case 1:
                coursesFragment = MemberCoursesFragment.newInstanceWithMyDashboard(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, tabletMode, canMark, canMarkRequired, canShow, isMemberStatusFour, isMyDashboard, defaultFilter);
                fragmentTransaction = fragmentManager.beginTransaction();
                // Each case replaces whatever fragment is in the detail container, under a tag
                // naming the section, so only one section is shown at a time.
                fragmentTransaction.replace(ViewIds.detailContainer, coursesFragment, "courses");
                fragmentTransaction.commitNow();

                break;
            case 2:
                curriculumFragment = MemberCurriculaFragment.createFragmentWithFlags(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, tabletMode, canMark, canMarkRequired, canShow, isMyDashboard, defaultFilter);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.detailContainer, curriculumFragment, "curricula");
                fragmentTransaction.commitNow();

                break;
            case 3:
                examsFragment = MemberExamsFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, tabletMode, canMark, canMarkRequired, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.detailContainer, examsFragment, "exam");
                fragmentTransaction.commitNow();

                break;
            case 4:
                vignetteFragment = MemberVignetteFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, tabletMode, canMark, canMarkRequired, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.detailContainer, vignetteFragment, "vignettes");
                fragmentTransaction.commitNow();

                break;
            case 5:
                jobtrainingFragment = MemberJobTrainingFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, tabletMode, canMark, canMarkRequired, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.detailContainer, jobtrainingFragment, "job_training");
                fragmentTransaction.commitNow();

                break;
            case 6:
                eventsFragment = MemberEventsFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, tabletMode, canMark, canMarkRequired, canShow, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.detailContainer, eventsFragment, "event");
                fragmentTransaction.commitNow();

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MemberDashboardFragment2 dashboardFragment;
        FragmentManager fragmentManager;

        // Request code 1 is the only one handled. On a grant, the report download runs on the
        // dashboard fragment found by its tag, which this activity adds only in tablet mode. Any
        // other code, a denial or an empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    fragmentManager = getSupportFragmentManager();
                    if (fragmentManager.findFragmentByTag("details") != null) {
                        dashboardFragment = (MemberDashboardFragment2) fragmentManager.findFragmentByTag("details");
                        dashboardFragment.downloadReport();
                    }

                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Every field read in onCreate is written back under the same key, so recreation restores
        // the last shown section rather than the one the activity was launched with.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("memberId", memberId);
        savedInstanceState.putString("memberName", memberName);
        savedInstanceState.putString("memberSurname", memberSurname);
        savedInstanceState.putString("memberPhoto", memberPhoto);
        savedInstanceState.putInt("rate", rate);
        savedInstanceState.putInt("items", items);
        savedInstanceState.putString("hours", hours);
        savedInstanceState.putBoolean("canMark", canMark);
        savedInstanceState.putBoolean("canMarkRequired", canMarkRequired);
        savedInstanceState.putBoolean("canShow", canShow);
        savedInstanceState.putBoolean("isMyDashboard", isMyDashboard);
        savedInstanceState.putInt("viewId", viewId);
        savedInstanceState.putInt("acadMembersStatus", acadMembersStatus);
        savedInstanceState.putInt("defaultFilter", defaultFilter);
    }
}
