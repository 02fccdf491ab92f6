/*
 * Shows a member's dashboard sections and opens on events. onCreate reads the member and section
 * values from the launch extras on first creation, or on recreation from the bundle that
 * onSaveInstanceState wrote under the same keys. When the layout has a section container the
 * screen runs two panes. loadViewFragment puts the section chosen by viewId in the section
 * container, MemberDashboardFragment2 fills the main container, and section clicks on that
 * fragment come back through handleSectionClick to swap the section pane. Without that container
 * only MemberEventsFragment is shown. A granted permission for request code 1 asks the fragment
 * tagged "details" to download its report.
 */
package core.schoox.dashboard.employees.member.event;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberDashboardFragment2;
import core.schoox.dashboard.employees.member.MemberSectionList;
import core.schoox.dashboard.employees.member.course.MemberCoursesFragment;
import core.schoox.dashboard.employees.member.curriculum.MemberCurriculaFragment;
import core.schoox.dashboard.employees.member.exams.MemberExamsFragment;
import core.schoox.dashboard.employees.member.job_training.MemberJobTrainingFragment;
import core.schoox.dashboard.employees.member.vignette.MemberVignetteFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_MemberDashboardEvents extends SchooxActivity implements MemberDashboardFragment2.SectionClickListener
{
    /**
     * Set to this in onCreate and handed to MemberDashboardFragment2 as its section click
     * listener.
     */
    private Activity_MemberDashboardEvents self;

    /**
     * Stays -1 when neither the extras nor the saved bundle carry a memberId.
     */
    private long memberId = -1;
    private String memberName;
    private String memberSurname;
    private String memberPhoto;
    private int items;
    private int rate;
    private String hours;
    private boolean dualPane;
    /**
     * Section to show. 6 selects the events case in loadViewFragment and is also the fallback when
     * no viewId is stored.
     */
    private int viewId = 6;

    private boolean canMark;
    private boolean canMarkRequired;
    private boolean canShow;
    private boolean isMyDashboard;

    /**
     * Copies the section's values onto the fields before swapping fragments, so
     * onSaveInstanceState saves whichever section is shown now. The member identity is passed
     * through but not stored. Each case replaces whatever is in the section container and commits
     * with commitNow, so the fragment is attached before the method returns. A viewId outside 1 to
     * 6 updates only the fields and leaves the pane as it was.
     */
    private void loadViewFragment( long memberId, String memberPhoto, String memberName, String memberSurname, int viewId, String hours, int items, int rate, boolean dualPane, boolean canMark, boolean canMarkRequired, boolean canShow, boolean isMyDashboard, int defaultFilter )
    {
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

        switch( viewId )
        {
            // Only the courses and curricula fragments receive defaultFilter. The exams, vignette
            // and job training fragments get isMyDashboard in place of canShow.
            case 1://courses
                MemberCoursesFragment memberCoursesFragment = MemberCoursesFragment.newInstance( memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, canShow, false, defaultFilter );
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace( ViewIds.section_container, memberCoursesFragment, "courses" );
                fragmentTransaction.commitNow();
                break;
            case 2://curricula
                MemberCurriculaFragment memberCurriculaFragment = MemberCurriculaFragment.createFragment( memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, canShow, defaultFilter );
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace( ViewIds.section_container, memberCurriculaFragment, "curricula" );
                fragmentTransaction.commitNow();
                break;
            case 3://exams
                MemberExamsFragment memberExamsFragment = MemberExamsFragment.newInstance( memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, isMyDashboard );

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace( ViewIds.section_container, memberExamsFragment, "exam" );
                fragmentTransaction.commitNow();
                break;
            case 4://vignette
                MemberVignetteFragment memberVignetteFragment = MemberVignetteFragment.newInstance( memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, isMyDashboard );

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace( ViewIds.section_container, memberVignetteFragment, "vignettes" );
                fragmentTransaction.commitNow();
                break;
            case 5://job training
                MemberJobTrainingFragment memberJobTrainingFragment = MemberJobTrainingFragment.newInstance( memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, isMyDashboard );

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace( ViewIds.section_container, memberJobTrainingFragment, "job_training" );
                fragmentTransaction.commitNow();
                break;
            case 6:
                // dualPane goes into the parameter that MemberEventsFragment.newInstance calls
                // compactMode, so in the section pane that fragment hides its sorting bar and
                // clears its list margins.
                MemberEventsFragment memberEventsFragment = MemberEventsFragment.newInstance( memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, canShow, isMyDashboard );
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace( ViewIds.section_container, memberEventsFragment, "event" );
                fragmentTransaction.commitNow();
                break;

            default:
                break;
        }
    }

    @Override
    public void handleSectionClick( MemberSectionList memberSectionList )
    {
        // The clicked entry supplies the section type and its hours, count, rate, flags and
        // filter. The member fields, the pane mode and isMyDashboard come from this activity.
        loadViewFragment( memberId, memberPhoto, memberName, memberSurname, memberSectionList.getType(), memberSectionList.getHours(), memberSectionList.getItemCount(), memberSectionList.getRate(), dualPane, memberSectionList.isCanMark(), memberSectionList.isCanMarkRequired(), memberSectionList.isCanShow(), isMyDashboard, memberSectionList.getDefaultFilter() );

    }

    /**
     * Initial filter handed to the courses and curricula fragments. It is read from the extras or
     * the saved state and replaced on each section change.
     */
    private int defaultFilter;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( LayoutIds.activity_member_dashboard_events );

        self = this;


        // A null bundle means a fresh launch, so values come from the intent extras. A missing key
        // leaves an int at 0, a boolean false and a string null, while viewId falls back to 6 and
        // memberId to -1. With no extras at all every field keeps its declared default.
        if( savedInstanceState == null )
        {
            Bundle extras = getIntent().getExtras();

            if( extras != null )
            {
                this.viewId = extras.getInt( "viewId", 6 );
                this.memberId = extras.getLong( "memberId", -1 );
                this.memberName = extras.getString( "memberName" );
                this.memberSurname = extras.getString( "memberSurname" );
                this.memberPhoto = extras.getString( "memberPhoto" );
                this.rate = extras.getInt( "rate" );
                this.items = extras.getInt( "items" );
                this.hours = extras.getString( "hours" );
                this.canMark = extras.getBoolean( "canMark" );
                this.canMarkRequired = extras.getBoolean( "canMarkRequired" );
                this.canShow = extras.getBoolean( "canShow" );
                this.isMyDashboard = extras.getBoolean( "isMyDashboard" );
                this.defaultFilter = extras.getInt( "defaultFilter" );
            }

        }
        else
        {
            // Restores the values onSaveInstanceState wrote, including the viewId of the section
            // opened last, so recreation reopens that section.
            this.viewId = savedInstanceState.getInt( "viewId", 6 );
            this.memberId = savedInstanceState.getLong( "memberId", -1 );
            this.memberName = savedInstanceState.getString( "memberName" );
            this.memberSurname = savedInstanceState.getString( "memberSurname" );
            this.memberPhoto = savedInstanceState.getString( "memberPhoto" );
            this.rate = savedInstanceState.getInt( "rate" );
            this.items = savedInstanceState.getInt( "items" );
            this.hours = savedInstanceState.getString( "hours" );
            this.canMark = savedInstanceState.getBoolean( "canMark" );
            this.canMarkRequired = savedInstanceState.getBoolean( "canMarkRequired" );
            this.canShow = savedInstanceState.getBoolean( "canShow" );
            this.isMyDashboard = savedInstanceState.getBoolean( "isMyDashboard" );
            this.defaultFilter = savedInstanceState.getInt( "defaultFilter" );
        }

        // The pane mode depends only on whether the inflated layout has a section container.
        // dualPane is set to true nowhere else.
        if( findViewById( ViewIds.section_container ) != null )
        {
            dualPane = true;
        }

        if( dualPane )
        {

            FragmentManager fragmentManager = getSupportFragmentManager();


            // The section pane is filled first. The dashboard fragment then goes into the main
            // container under the tag "details", which onRequestPermissionsResult looks up.
            loadViewFragment( memberId, memberPhoto, memberName, memberSurname, viewId, hours, items, rate, dualPane, canMark, canMarkRequired, canShow, isMyDashboard, defaultFilter );


            MemberDashboardFragment2 details = MemberDashboardFragment2.newInstance( memberId, memberName, memberSurname, memberPhoto, dualPane, 1, self );

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace( ViewIds.main_container, details, "details" );
            fragmentTransaction.commitNow();

        }
        else
        {
            // In single-pane mode viewId is not consulted. The events fragment always fills the
            // main container, and dualPane is false, so its sorting bar stays visible.
            FragmentManager fragmentManager = getSupportFragmentManager();

            MemberEventsFragment memberEventsFragment = MemberEventsFragment.newInstance( memberId, memberPhoto, memberName, memberSurname, hours, items, rate, dualPane, canMark, canMarkRequired, canShow, isMyDashboard );
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace( ViewIds.main_container, memberEventsFragment, "event" );
            fragmentTransaction.commitNow();
        }

        // In two-pane mode the toolbar names the whole dashboard. The single events screen gets
        // its own title and a back button.
        if( dualPane )
        {
            setToolbarTitle( SchooxUtils.translate( "Members Dashboard" ) );
        }
        else
        {
            setToolbarTitle( SchooxUtils.translate( "Events" ) );
            showBackButton();
        }

    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {

        switch( requestCode )
        {
            case 1:
            {
                // An interrupted permission request delivers an empty grantResults array, and the
                // length check keeps the index read from failing.
                if( grantResults.length > 0
                    && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
                {
                    FragmentManager fragmentManager = getSupportFragmentManager();


                    MemberDashboardFragment2 memberDashboardFragment2 = ( MemberDashboardFragment2 ) fragmentManager.findFragmentByTag( "details" );

                    // The report download can only start from the fragment added under "details"
                    // in two-pane mode. Single-pane mode adds no such fragment, so nothing happens
                    // there.
                    if( fragmentManager.findFragmentByTag( "details" ) != null )
                        memberDashboardFragment2.downloadReport();


                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        // The keys match those read in onCreate. viewId and the section values reflect the last
        // section loaded through loadViewFragment.
        outState.putLong( "memberId", memberId );
        outState.putString( "memberName", memberName );
        outState.putString( "memberSurname", memberSurname );
        outState.putString( "memberPhoto", memberPhoto );
        outState.putInt( "rate", rate );
        outState.putInt( "items", items );
        outState.putString( "hours", hours );
        outState.putBoolean( "canMark", canMark );
        outState.putBoolean( "canMarkRequired", canMarkRequired );
        outState.putInt( "viewId", viewId );
        outState.putBoolean( "canShow", canShow );
        outState.putBoolean( "isMyDashboard", isMyDashboard );
        outState.putInt( "defaultFilter", defaultFilter );
    }
}
