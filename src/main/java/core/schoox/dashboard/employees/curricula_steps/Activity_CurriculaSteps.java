/*
 * Hosts CurriculaStepsFragment for one member's curriculum and keeps the values that configure it
 * across recreation. onCreate reads them from the saved state when present, and otherwise from the
 * launching intent's extras. It builds the fragment state from them plus the current academy
 * user's id, and adds the fragment unless one is already present. onSaveInstanceState writes the
 * same keys that restoreState reads, so the two must be changed together.
 */
package core.schoox.dashboard.employees.curricula_steps;

import android.os.Bundle;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_CurriculaSteps extends SchooxActivity {

    private String memberLastName;
    private String memberName;
    private String curriculumTitle;
    private int curriculumId;
    private boolean isPast;
    private boolean fromMember;
    private String memberPhoto;
    private long memberId;
    private int memberType;
    private int onlyUserRegisteredEvents;

    /**
     * Reads every field by key; a missing key leaves the Bundle default, which is false, 0 or
     * null.
     */
    private void restoreState(Bundle inSate) {
        isPast = inSate.getBoolean("past");
        memberType = inSate.getInt("memberType");
        memberId = inSate.getLong("memberId");
        curriculumId = inSate.getInt("curriculumId");
        onlyUserRegisteredEvents = inSate.getInt("onlyUserRegisteredEvents");
        curriculumTitle = inSate.getString("curriculumTitle");
        fromMember = inSate.getBoolean("fromMember");
        memberName = inSate.getString("memberName");
        memberLastName = inSate.getString("memberLastName");
        memberPhoto = inSate.getString("memberPhoto");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Saved state is preferred over the intent, so values kept across recreation are used
        // instead of the original extras.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        restoreState(bundle);

        setContentView(LayoutIds.layoutActivityCurriculaSteps);

        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();

        // Built on every onCreate, but only added below when no fragment with the tag exists yet.
        CurriculaStepsFragment fragmentCurriculumSteps = CurriculaStepsFragment.newInstance(new CurriculaStepsFragment.CurriculaStepsState(Application_Schoox.getInstance().getAcademy().getUserId(), isPast, memberType, memberId, curriculumId, onlyUserRegisteredEvents, fromMember, memberName, memberLastName, memberPhoto));

        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

        // The fragment is added with tag "curricula-steps" unless one was already restored
        // after recreation.
        if (fm.findFragmentByTag("curricula-steps") == null) {
            ft.add(ViewIds.viewFragmentContainer, fragmentCurriculumSteps, "curricula-steps");
        }
        // commitNow runs the transaction synchronously, so the fragment is attached before the
        // toolbar title and setup calls run.
        ft.commitNow();

        setToolbarTitle(curriculumTitle);

        setupToolbar();
    }

    /**
     * Key names here must match those in restoreState, or a recreated activity would read
     * defaults.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("past", isPast);
        outState.putInt("memberType", memberType);
        outState.putInt("memberType", memberType);
        outState.putLong("memberId", memberId);
        outState.putInt("curriculumId", curriculumId);
        outState.putInt("onlyUserRegisteredEvents", onlyUserRegisteredEvents);
        outState.putString("curriculumTitle", curriculumTitle);
        outState.putBoolean("fromMember", fromMember);
        outState.putString("memberName", memberName);
        outState.putString("memberLastName", memberLastName);
        outState.putString("memberPhoto", memberPhoto);
        super.onSaveInstanceState(outState);
    }
}
