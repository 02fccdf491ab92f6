/*
 * Shows a member's learning dashboard, opening on curricula. On the phone layout a
 * MemberCurriculaFragment alone fills the main container. On the tablet layout, recognised by the
 * presence of the content container, the main container holds a MemberDashboardFragment2 section
 * list and the content container holds the selected section. Section clicks arrive through
 * handleSectionClick, which swaps the content fragment via showView. Member identity, section
 * figures and permission flags come from the intent or saved state and are written back in
 * onSaveInstanceState, so the same section returns after recreation.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberDashboardFragment2;
import core.schoox.dashboard.employees.member.MemberSectionList;
import core.schoox.dashboard.employees.member.course.MemberCoursesFragment;
import core.schoox.dashboard.employees.member.event.MemberEventsFragment;
import core.schoox.dashboard.employees.member.exams.MemberExamsFragment;
import core.schoox.dashboard.employees.member.job_training.MemberJobTrainingFragment;
import core.schoox.dashboard.employees.member.vignette.MemberVignetteFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_MemberDashboardCurriculum extends SchooxActivity implements MemberDashboardFragment2.SectionClickListener {

    private Activity_MemberDashboardCurriculum activity;

    /**
     * -1 means no member id was provided.
     */
    private long memberId = -1;
    private String memberName;
    private String memberSurname;
    private String memberPhoto;
    /**
     * rate, items, hours and the three permission flags describe the section currently shown.
     * showView overwrites them on every switch, so onSaveInstanceState saves the current section
     * rather than the launch values.
     */
    private int rate;
    private int items;
    private String hours;
    private boolean canMark;
    private boolean canMarkRequired;
    private boolean canShow;

    /**
     * Set only from the layout in onCreate and never read from the intent or saved state, so it
     * follows the current configuration.
     */
    private boolean tabletMode;
    /**
     * Selects the fragment in showView: 1 courses, 2 curricula, 3 exams, 4 vignettes, 5 job
     * training, 6 events. It is 2 both by default and when a bundle lacks the key.
     */
    private int viewId = 2;
    private boolean isMyDashboard;
    /**
     * Passed only to the courses and curricula fragments and never changed after onCreate reads
     * it.
     */
    private int defaultFilter;

    LinearLayout container;


    /**
     * Stores the section's values in fields, then replaces the content container's fragment with a
     * new one for viewId, tagged by section. A viewId outside 1 to 6 still stores the values but
     * leaves the current fragment in place. memberId, photo, names and isMyDashboard are passed
     * through without being stored. commitNow makes each swap complete before the method returns.
     */
    private void showView(long memberId, String memberPhoto, String memberName, String memberSurname, int viewId, String hours,
                          int items, int rate, boolean tabletMode, boolean canMark, boolean canMarkRequired,
                          boolean canShow, boolean isMyDashboard) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;

        this.viewId = viewId;
        this.hours = hours;
        this.items = items;
        this.rate = rate;
        this.canMark = canMark;
        this.canMarkRequired = canMarkRequired;
        this.canShow = canShow;

        Fragment f;

        switch (viewId) {
            case 1:
                f = MemberCoursesFragment.newInstanceWithMyDashboard(memberId, memberPhoto, memberName, memberSurname, hours,
                        items, rate, tabletMode, canMark, canMarkRequired, canShow, false, isMyDashboard, defaultFilter);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.contentContainer, f, "courses");
                fragmentTransaction.commitNow();
                break;
            case 2: //Curricula
                f = MemberCurriculaFragment.createFragmentWithFlags(memberId, memberPhoto, memberName, memberSurname, hours,
                        items, rate, tabletMode, canMark, canMarkRequired, canShow, isMyDashboard, defaultFilter);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.contentContainer, f, "curricula");
                fragmentTransaction.commitNow();
                break;
            case 3: //Exams
                f = MemberExamsFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate,
                        tabletMode, canMark, canMarkRequired, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.contentContainer, f, "exam");
                fragmentTransaction.commitNow();
                break;
            case 6:
                f = MemberEventsFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate,
                        tabletMode, canMark, canMarkRequired, canShow, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.contentContainer, f, "event");
                fragmentTransaction.commitNow();
                break;
            case 5:
                f = MemberJobTrainingFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate,
                        tabletMode, canMark, canMarkRequired, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.contentContainer, f, "job_training");
                fragmentTransaction.commitNow();
                break;
            case 4:
                f = MemberVignetteFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items, rate,
                        tabletMode, canMark, canMarkRequired, isMyDashboard);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ViewIds.contentContainer, f, "vignettes");
                fragmentTransaction.commitNow();
                break;
        }

    }

    @Override
    public void handleSectionClick(MemberSectionList section) {
        showView(memberId, memberPhoto, memberName, memberSurname, section.getType(), section.getHours(), section.getItemCount(),
                section.getRate(), tabletMode, section.isCanMark(), section.isCanMarkRequired(), section.isCanShow(), isMyDashboard);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the container lookups below, which decide tablet mode.
        setContentView(LayoutIds.activityMemberDashboardCurriculum);

        activity = this;
        container = (LinearLayout) findViewById(ViewIds.containerLayout);

        // On first launch the intent extras are used. After recreation the saved bundle is used
        // instead, so a section picked by a click survives rotation. With no extras the fields
        // keep their defaults: viewId 2, memberId -1, and nulls, zeros and false elsewhere.
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                viewId = b.getInt("viewId", 2);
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
            viewId = savedInstanceState.getInt("viewId", 2);
            memberId = savedInstanceState.getLong("memberId", -1);
            memberName = savedInstanceState.getString("memberName");
            memberSurname = savedInstanceState.getString("memberSurname");
            memberPhoto = savedInstanceState.getString("memberPhoto");
            rate = savedInstanceState.getInt("rate");
            items = savedInstanceState.getInt("items");
            hours = savedInstanceState.getString("hours");
            canMark = savedInstanceState.getBoolean("canMark");
            canMarkRequired = savedInstanceState.getBoolean("canMarkRequired");
            defaultFilter = savedInstanceState.getInt("defaultFilter");
            canShow = savedInstanceState.getBoolean("canShow");
            isMyDashboard = savedInstanceState.getBoolean("isMyDashboard");
        }

        // The second container only exists in the tablet layout
        if (findViewById(ViewIds.contentContainer) != null) tabletMode = true;

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;


        // On tablets the section content is committed first and the section list second, with the
        // activity passed as the click listener. Both commits finish before the toolbar title is
        // set.
        if (tabletMode) {
            fragmentManager = getSupportFragmentManager();
            showView(memberId, memberPhoto, memberName, memberSurname, viewId, hours, items, rate, tabletMode, canMark,
                    canMarkRequired, canShow, isMyDashboard);

            MemberDashboardFragment2 f = MemberDashboardFragment2.newInstance(memberId, memberName, memberSurname, memberPhoto, tabletMode, 1, activity);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(ViewIds.mainContainer, f, "details");
            fragmentTransaction.commitNow();
        } else {
            // viewId is ignored here because the phone layout always shows curricula. The saved
            // viewId still matters if the activity is recreated into the tablet layout.
            fragmentManager = getSupportFragmentManager();
            Fragment f = MemberCurriculaFragment.createFragmentWithFlags(memberId, memberPhoto, memberName, memberSurname, hours, items,
                    rate, tabletMode, canMark, canMarkRequired, canShow, isMyDashboard, defaultFilter);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(ViewIds.mainContainer, f, "curricula");
            fragmentTransaction.commitNow();

        }

        // setupToolbar is called only on the phone layout; the tablet path sets just the title.
        if (tabletMode) {
            setToolbarTitle(SchooxUtils.translate("Members Dashboard"));
        } else {
            setToolbarTitle(SchooxUtils.translate("Curricula"));
            setupToolbar();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant for request code 1, the fragment tagged "details" is asked to download its
        // report. That fragment exists only in the tablet layout, so a denial, an empty result or
        // the phone layout does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment f = fragmentManager.findFragmentByTag("details");
                if (f != null) {
                    ((MemberDashboardFragment2) f).downloadReport();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves every launch value plus the current viewId. tabletMode is left out because
        // onCreate derives it from the layout.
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
