/*
 * Hosts a member's dashboard section screen in one of two modes, decided by whether the inflated
 * layout holds a section container. In dual pane, MemberDashboardFragment2 fills the main
 * container and reports row taps back through handleSectionClick, which calls showTab to swap the
 * matching section fragment into the section container. In single pane, only the on-the-job
 * training list fills the main container. Member identity and the current section's values arrive
 * as intent extras and live in fields. onSaveInstanceState writes them under the same keys that
 * onCreate reads back after recreation, so the two must stay in step.
 */
package core.schoox.dashboard.employees.member.job_training;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberDashboardFragment2;
import core.schoox.dashboard.employees.member.MemberSectionList;
import core.schoox.dashboard.employees.member.course.MemberCoursesFragment;
import core.schoox.dashboard.employees.member.curriculum.MemberCurriculaFragment;
import core.schoox.dashboard.employees.member.event.MemberEventsFragment;
import core.schoox.dashboard.employees.member.exams.MemberExamsFragment;
import core.schoox.dashboard.employees.member.vignette.MemberVignetteFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * Serves as the section listener for MemberDashboardFragment2, so taps on its section rows arrive
 * here as handleSectionClick calls.
 */
public class Activity_MemberDashboardJobTraining extends SchooxActivity implements MemberDashboardFragment2.SectionClickListener
{

    private long memberId;
    private String memberName;
    private String memberSurname;
    private String memberPhoto;
    /**
     * Not saved with the instance state; onCreate recomputes it from the layout every time.
     */
    private boolean twoPane;
    /**
     * Holds this same instance; it is handed to MemberDashboardFragment2.newInstance as the
     * section click listener.
     */
    private Activity_MemberDashboardJobTraining activity;
    private int rate;
    private int items;
    private String hours;
    private boolean canMark;
    private boolean canMarkRequired;
    /**
     * Section shown by showTab's switch: 1 courses, 2 curricula, 3 exams, 4 vignettes, 5
     * on-the-job training, 6 events; any other value adds no fragment.
     */
    private int viewId;
    private boolean canShow;
    private boolean isMyDashboard;
    private int defaultFilter;

    /**
     * These defaults hold when the launch intent carries no extras at all: no member (-1) and
     * section 5, the on-the-job training list.
     */
    public Activity_MemberDashboardJobTraining()
    {
        memberId = -1;
        viewId = 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.memberDashboardSectionActivity);

        activity = this;

        // First creation reads the launch extras, and recreation reads the saved bundle under
        // identical keys. Missing int keys fall back to 0, booleans to false and strings to null,
        // except viewId and memberId, which keep the constructor defaults 5 and -1.
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                viewId = b.getInt("viewId", 5);
                memberId = b.getLong("memberId", -1);
                memberName = b.getString("memberName");
                memberSurname = b.getString("memberSurname");
                memberPhoto = b.getString("memberPhoto");
                rate = b.getInt("rate");
                items = b.getInt("items");
                hours = b.getString("hours");
                canMark = b.getBoolean("canMark");
                canMarkRequired = b.getBoolean("canMarkRequired");
                canShow = b.getBoolean("canShow");
                isMyDashboard = b.getBoolean("isMyDashboard");
                defaultFilter = b.getInt("defaultFilter");
            }
        } else {
            viewId = savedInstanceState.getInt("viewId", 5);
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
            defaultFilter = savedInstanceState.getInt("defaultFilter");
        }


        // When the inflated layout contains the section container, the screen runs dual pane;
        // otherwise twoPane stays false and only the main container is used.
        if (findViewById(ViewIds.sectionContainer) != null) {
            //Dual pane
            twoPane = true;
        }

        //Prepare the details content view
        if (twoPane) {
            // showTab runs before the dashboard list is added, so the section container is filled
            // first. twoPane is true on this path, and MemberJobTrainingFragment takes that value
            // as its hideHeader flag.
            FragmentManager fm = getSupportFragmentManager();

            //show tab
            showTab(memberId,
                    memberPhoto,
                    memberName,
                    memberSurname,
                    viewId,
                    hours,
                    items,
                    rate,
                    twoPane,
                    canMark,
                    canMarkRequired,
                    canShow,
                    isMyDashboard,
                    defaultFilter);

            //fill container
            Fragment f = MemberDashboardFragment2.newInstance(memberId,
                    memberName,
                    memberSurname,
                    memberPhoto,
                    twoPane,
                    1,
                    activity);
            // Tagged details so onRequestPermissionsResult can find it later. commitNow runs the
            // transaction at once instead of queuing it. Because this replace also runs after
            // recreation, fresh fragments take the place of any the fragment manager restored.
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ViewIds.mainContainer, f, "details");
            ft.commitNow();

        } else {

            FragmentManager fm = getSupportFragmentManager();

            // Single pane shows only the training list, and twoPane false is passed as hideHeader,
            // so the member header stays visible there.
            Fragment f = MemberJobTrainingFragment.newInstance(memberId,
                    memberPhoto,
                    memberName,
                    memberSurname,
                    hours,
                    items,
                    rate,
                    twoPane,
                    canMark,
                    canMarkRequired,
                    isMyDashboard);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ViewIds.mainContainer, f, "job_training");
            ft.commitNow();
        }


        // Single pane gets the section title and a back button; dual pane keeps the dashboard
        // title and no back button.
        if (twoPane) {
            setScreenTitle(SchooxUtils.translate("Members Dashboard"));
        } else {
            setScreenTitle(SchooxUtils.translate("On the job Training"));
            enableBackButton();
        }


    }

    /**
     * Builds the fragment for viewId and replaces whatever sits in the section container,
     * committing at once. An unknown viewId leaves the container as it was, though the fields
     * below are still overwritten. Member identity is passed in but not stored, since callers pass
     * the activity's own fields.
     */
    private void showTab(long memberId,
                         String memberPhoto,
                         String memberName,
                         String memberSurname,
                         int viewId,
                         String hours,
                         int items,
                         int rate,
                         boolean twoPane,
                         boolean canMark,
                         boolean canMarkRequired,
                         boolean canShow,
                         boolean isMyDashboard,
                         int defaultFilter)
    {

        FragmentManager fm = getSupportFragmentManager();

        Fragment f = null;
        // These are stored so a later save restores the last section picked, not the one the
        // activity was launched with.
        this.viewId = viewId;
        this.hours = hours;
        this.items = items;
        this.rate = rate;
        this.canMark = canMark;
        this.canMarkRequired = canMarkRequired;
        this.canShow = canShow;
        this.defaultFilter = defaultFilter;

        // For example, a viewId of 3 builds MemberExamsFragment from the member values and the
        // section's hours, count and rate, and commits it under the tag exam.
        switch (viewId) {
            case 1:
                f = MemberCoursesFragment.newInstance(memberId,
                        memberPhoto,
                        memberName,
                        memberSurname,
                        hours,
                        items,
                        rate,
                        twoPane,
                        canMark,
                        canMarkRequired,
                        canShow,
                        false,
                        defaultFilter);
                FragmentTransaction t = fm.beginTransaction();
                t.replace(ViewIds.sectionContainer, f, "courses");
                t.commitNow();
                break;

            case 2:
                f = MemberCurriculaFragment.createFragment(memberId,
                        memberPhoto,
                        memberName,
                        memberSurname,
                        hours,
                        items,
                        this.rate,
                        twoPane,
                        canMark,
                        canMarkRequired,
                        canShow,
                        defaultFilter);
                FragmentTransaction t2 = fm.beginTransaction();
                t2.replace(ViewIds.sectionContainer, f, "curricula");
                t2.commitNow();
                break;
            case 3:
                f = MemberExamsFragment.newInstance(memberId,
                        memberPhoto,
                        memberName,
                        memberSurname,
                        hours,
                        items,
                        rate,
                        twoPane,
                        canMark,
                        canMarkRequired,
                        isMyDashboard);
                FragmentTransaction t3 = fm.beginTransaction();
                t3.replace(ViewIds.sectionContainer, f, "exam");
                t3.commitNow();
                break;
            case 4:
                f = MemberVignetteFragment.newInstance(memberId,
                        memberPhoto,
                        memberName,
                        memberSurname,
                        hours,
                        items,
                        rate,
                        twoPane,
                        canMark,
                        canMarkRequired,
                        isMyDashboard);
                FragmentTransaction t4 = fm.beginTransaction();
                t4.replace(ViewIds.sectionContainer, f, "vignettes");
                t4.commitNow();
                break;
            case 5:
                f = MemberJobTrainingFragment.newInstance(memberId,
                        memberPhoto,
                        memberName,
                        memberSurname,
                        hours,
                        items,
                        rate,
                        twoPane,
                        canMark,
                        canMarkRequired,
                        isMyDashboard);
                FragmentTransaction t5 = fm.beginTransaction();
                t5.replace(ViewIds.sectionContainer, f, "job_training");
                t5.commitNow();
                break;

            case 6:
                f = MemberEventsFragment.newInstance(memberId,
                        memberPhoto,
                        memberName,
                        memberSurname,
                        hours,
                        items,
                        rate,
                        twoPane,
                        canMark,
                        canMarkRequired,
                        canShow,
                        isMyDashboard
                );
                FragmentTransaction t6 = fm.beginTransaction();
                t6.replace(ViewIds.sectionContainer, f, "event");
                t6.commitNow();
                break;

            default:
                break;
        }

    }

    /**
     * The tapped row supplies the section type, used as viewId, plus its own hours, item count,
     * rate, mark flags and default filter. Member identity, twoPane and isMyDashboard come from
     * this activity's fields instead.
     */
    @Override
    public void handleSectionClick(MemberSectionList mSectionList)
    {


        showTab(memberId,
                memberPhoto,
                memberName,
                memberSurname,
                mSectionList.getType(),
                mSectionList.getHours(),
                mSectionList.getItemCount(),
                mSectionList.getRate(),
                twoPane,
                mSectionList.isCanMark(),
                mSectionList.isCanMarkRequired(),
                mSectionList.isCanShow(),
                isMyDashboard,
                mSectionList.getDefaultFilter());

    }


    /**
     * twoPane and activity are left out because onCreate rebuilds both; every other field is
     * written under the key onCreate reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putLong("memberId", memberId);
        outState.putString("memberName", memberName);
        outState.putString("memberSurname", memberSurname);
        outState.putString("memberPhoto", memberPhoto);
        outState.putInt("rate", rate);
        outState.putInt("items", items);
        outState.putString("hours", hours);
        outState.putBoolean("canMark", canMark);
        outState.putBoolean("canMarkRequired", canMarkRequired);
        outState.putInt("viewId", viewId);
        outState.putBoolean("canShow", canShow);
        outState.putBoolean("isMyDashboard", isMyDashboard);
        outState.putInt("defaultFilter", defaultFilter);

    }

    /**
     * Only request code 1 is handled, and only when the first result is a grant; a cancelled
     * request gives an empty array and does nothing. The dashboard list, found by its details tag,
     * is then asked to download its report. In single pane no details fragment exists, so nothing
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.findFragmentByTag("details") != null) {
                        MemberDashboardFragment2 frag = (MemberDashboardFragment2) fm.findFragmentByTag("details");
                        frag.downloadReport();
                    }

                }
                return;
            }
        }
    }

}
