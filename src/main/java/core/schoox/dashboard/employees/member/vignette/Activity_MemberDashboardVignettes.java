/*
 * Hosts a member's dashboard sections in one of two modes, chosen by the layout. When the layout
 * has the detail container, the activity runs in dual pane: a section list fragment goes in the
 * main container and the selected section's fragment goes in the detail container. Otherwise it
 * shows only the vignettes fragment. Member data, the selected section type and that section's
 * figures and permissions come from intent extras on first creation and from the saved state after
 * that. Section clicks return through handleSectionClick, which swaps the detail fragment and
 * updates the fields that onSaveInstanceState writes out.
 */
package core.schoox.dashboard.employees.member.vignette;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberDashboardFragment2;
import core.schoox.dashboard.employees.member.MemberSectionList;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_MemberDashboardVignettes extends SchooxActivity implements core.schoox.dashboard.employees.member.MemberDashboardFragment2.SectionClickListener {

    /**
     * The value -1 means no member id was supplied, and viewId starts at 4, the vignettes section;
     * these match the defaults used when reading extras and saved state.
     */
    private long memberId = -1;
    private int items, rate, viewId = 4, defaultFilter;
    private String memberName, memberSurname, memberPhoto, hours;
    private boolean dualPane, canMark, canMarkRequired, canShow, isMyDashboard;
    /**
     * Holds this same instance, which is handed to the section list fragment in dual pane.
     */
    private Activity_MemberDashboardVignettes activity;


    /**
     * Replaces whatever is in the detail container with the fragment for the section type: 1
     * courses, 2 curricula, 3 exams, 4 vignettes, 5 job training, 6 events. Any other type changes
     * nothing on screen, but viewId, hours, items, rate, permissions and filter are still updated.
     */
    private void showFragment(long memberId, String memberPhoto, String memberName, String memberSurname, int type, String hours, int items, int rate, boolean dualPane, boolean canMark, boolean canMarkRequired, boolean canShow, boolean isMyDashboard, int defaultFilter) {
        FragmentManager manager = getSupportFragmentManager();
        // Keeping the section's values in fields lets onSaveInstanceState save them, so after
        // recreation the detail pane reopens on the last clicked section with its figures. The
        // member identity arguments are passed on to the fragment but not stored here.
        this.viewId = type;
        this.hours = hours;
        this.items = items;
        this.rate = rate;
        this.canMark = canMark;
        this.canMarkRequired = canMarkRequired;
        this.canShow = canShow;
        this.defaultFilter = defaultFilter;

        switch (type) {
            case 1: //Courses
                FragmentTransaction t = manager.beginTransaction();
                core.schoox.dashboard.employees.member.course.MemberCoursesFragment smf = core.schoox.dashboard.employees.member.course.MemberCoursesFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, canShow,false, defaultFilter);
                t.replace(ViewIds.detailContainer, smf, "courses");
                // commitNow applies the replacement synchronously, so the new fragment is attached
                // by the time showFragment returns rather than in a later queued transaction.
                t.commitNow();
                break;
            case 2: //Curriculum
                FragmentTransaction t6 = manager.beginTransaction();
                core.schoox.dashboard.employees.member.curriculum.MemberCurriculaFragment curFrag = core.schoox.dashboard.employees.member.curriculum.MemberCurriculaFragment.createFragment(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, canShow, defaultFilter);
                t6.replace(ViewIds.detailContainer, curFrag, "curricula");
                t6.commitNow();
                break;
            case 3: //Exam
                FragmentTransaction t4 = manager.beginTransaction();
                core.schoox.dashboard.employees.member.exams.MemberExamsFragment af = core.schoox.dashboard.employees.member.exams.MemberExamsFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, isMyDashboard);
                t4.replace(ViewIds.detailContainer, af, "exam");
                t4.commitNow();
                break;
            case 4: //Vignette
                FragmentTransaction t5 = manager.beginTransaction();
                MemberVignetteFragment vf = MemberVignetteFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, isMyDashboard);
                t5.replace(ViewIds.detailContainer, vf, "vignettes");
                t5.commitNow();
                break;
            case 5: //Job training
                FragmentTransaction t7 = manager.beginTransaction();
                core.schoox.dashboard.employees.member.job_training.MemberJobTrainingFragment jobTrainingFrag = core.schoox.dashboard.employees.member.job_training.MemberJobTrainingFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, isMyDashboard);
                t7.replace(ViewIds.detailContainer, jobTrainingFrag, "job_training");
                t7.commitNow();
                break;
            case 6: //Events
                FragmentTransaction t8 = manager.beginTransaction();
                core.schoox.dashboard.employees.member.event.MemberEventsFragment smf8 = core.schoox.dashboard.employees.member.event.MemberEventsFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, canShow, isMyDashboard);
                t8.replace(ViewIds.detailContainer, smf8, "event");
                t8.commitNow();
                break;
        }
    }

    @Override
    public void handleSectionClick(MemberSectionList section) {
        showFragment(this.memberId, this.memberPhoto, this.memberName, this.memberSurname, section.getType(), section.getHours(), section.getItemCount(), section.getRate(), this.dualPane, section.isCanMark(), section.isCanMarkRequired(), section.isCanShow(), this.isMyDashboard, section.getDefaultFilter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.memberDashboardVignettesActivity);
        activity = this;

        // A null savedInstanceState means a fresh start, so values come from the intent. Without
        // extras, every field keeps its initializer, for example memberId -1 and viewId 4. The
        // keys read here must match those written in onSaveInstanceState.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                viewId = extras.getInt("viewId", 4);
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
                defaultFilter = extras.getInt("defaultFilter");
            }
        } else {
            viewId = savedInstanceState.getInt("viewId", 4);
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


        // dualPane is never saved; it is worked out again from the inflated layout each time, so
        // the mode always follows whichever layout was set above.
        if (findViewById(ViewIds.detailContainer) != null) {
            dualPane = true;
        }

        if(dualPane) {
            FragmentManager manager = getSupportFragmentManager();
            // The detail fragment is placed first, chosen by viewId, and the section list fragment
            // after it. Both use commitNow, so each one is attached before the next step runs.
            showFragment(this.memberId, this.memberPhoto, this.memberName, this.memberSurname, viewId, this.hours, this.items, this.rate, this.dualPane, this.canMark, this.canMarkRequired, this.canShow, this.isMyDashboard, this.defaultFilter);
            FragmentTransaction t3 = manager.beginTransaction();
            MemberDashboardFragment2 tf = MemberDashboardFragment2.newInstance(memberId, memberName, memberSurname, memberPhoto, dualPane, 1, activity);
            t3.replace(ViewIds.mainContainer, tf, "details");
            t3.commitNow();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction t = manager.beginTransaction();
            // In single pane the stored viewId is ignored, and the vignettes fragment always fills
            // the main container, using the values read above.
            MemberVignetteFragment vf = MemberVignetteFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, this.isMyDashboard);
            t.replace(ViewIds.mainContainer, vf, "vignettes");
            t.commitNow();
        }


        // The title follows the mode, and only the single pane screen sets up the action bar here.
        if(dualPane) {
            setScreenTitle(SchooxUtils.translate("Members Dashboard"));
        } else {
            setScreenTitle(SchooxUtils.translate("Vignettes"));
            setupActionBar();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same thirteen values that onCreate reads back, so a key added on one side
        // must be added on the other. viewId holds the last section shown by showFragment, which
        // may differ from the one in the intent.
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

}
