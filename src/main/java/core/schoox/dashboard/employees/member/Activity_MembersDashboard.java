/*
 * Screen showing the employees dashboard as a member list with a member detail view, in one or two
 * panes. Two-pane mode is chosen when the inflated layout contains the detail container. In that
 * mode the list and details sit side by side, and selecting an employee replaces the detail
 * fragment. In one-pane mode the detail fragment is added on top of the list in the same container
 * and removed again on back. Pane visibility, a first-load flag, the member status and the course
 * status list are saved across recreation so the fragments are not added twice.
 */
package core.schoox.dashboard.employees.member;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Employee;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.AnalyticsLogger;

import java.util.ArrayList;

public class Activity_MembersDashboard extends SchooxActivity implements MemberDashboardFragment.EmployeeSelectListener {
    private Application_Schoox app;
    private Activity_MembersDashboard activity;

    /**
     * twoPane is fixed in onCreate by the layout. detailVisible tracks whether showSecondPane has
     * run. loadedFirstTime is true only after a recreation, because onSaveInstanceState always
     * stores true.
     */
    private boolean twoPane, detailVisible,loadedFirstTime;
    private FrameLayout listContainer, detailContainer;
    private ImageView infoButton;
    /**
     * Member status passed to every fragment built here; it defaults to 1 when missing from the
     * extras or the saved state.
     */
    private int membersStatus;
    private ArrayList<MemberOption> courseStatusList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.o0);

        Bundle b = new Bundle();
        b.putString("selected_screen", "reporting_team_members");
        AnalyticsLogger.logEvent("pathway_screen", b);
        // A saved state means recreation, so values come from it. Otherwise they come from the
        // launching intent, whose extras must be present or getInt throws.
        if (savedInstanceState != null) {
            detailVisible = savedInstanceState.getBoolean("isSecondFragmentVisible");
            loadedFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
            membersStatus = savedInstanceState.getInt("acadMembersStatus", 1);
            // courseStatusList is written in onSaveInstanceState and read back here after recreation.
            courseStatusList = (ArrayList<MemberOption>) savedInstanceState.getSerializable("courseStatusList");
        } else {
            Bundle bundle = getIntent().getExtras();
            membersStatus = bundle.getInt("acadMembersStatus", 1);
            courseStatusList = (ArrayList<MemberOption>) getIntent().getExtras().getSerializable("courseStatusList");
        }
        app = (Application_Schoox) getApplication();
        activity = this;
        listContainer = (FrameLayout) findViewById(ViewIds.l8);
        // Two-pane mode is detected purely by whether this layout includes the detail container;
        // in one-pane mode detailContainer stays null.
        if (findViewById(ViewIds.n8) != null) {
            detailContainer = (FrameLayout) findViewById(ViewIds.n8);
            twoPane = true;
        }

        // This must run before any back press, because onBackPressed uses infoButton, which is
        // assigned here.
        setupToolbar();


        if (twoPane) {
            Fragment second;
            long memberId = -1;
            String memberName = "";
            String memberSurname = "";
            String memberPhoto = "";
            FragmentManager fm = getSupportFragmentManager();
            // After recreation, the existing details fragment's arguments are copied so the new
            // instance shows the same member. With no such fragment it falls back to id -1 and
            // empty strings.
            if (fm.findFragmentByTag("details") != null) {
                second = (MemberDashboardFragment2) fm.findFragmentByTag("details");
                memberId = second.getArguments().getLong("member");
                memberName = second.getArguments().getString("memberName");
                memberSurname = second.getArguments().getString("memberSurname");
                memberPhoto = second.getArguments().getString("memberPhoto");
            }
            MemberDashboardFragment2 detailsFragment = MemberDashboardFragment2.newInstanceMyDashboard(memberId, memberName, memberSurname, memberPhoto, twoPane, membersStatus, false);
            // Widens the panes before the fragment is placed, so a detail pane that was visible
            // before recreation reappears at half width.
            if (detailVisible) {
                showSecondPane();
            }
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            // commitNow runs the transaction synchronously, so the fragments exist when onCreate
            // returns. Both fragments are replaced rather than added so restored copies are not
            // duplicated.
            x.replace(ViewIds.n8, detailsFragment, "details").commitNow();

            MemberDashboardFragment memberListingFragment = MemberDashboardFragment.newInstance("members", app.getAcademy().getId(), membersStatus, activity,courseStatusList);
            FragmentTransaction y = getSupportFragmentManager().beginTransaction();
            y.replace(ViewIds.l8, memberListingFragment, "listing").commitNow();

        } else if(!loadedFirstTime){
            MemberDashboardFragment memberListingFragment = MemberDashboardFragment.newInstance("members", app.getAcademy().getId(), membersStatus, activity,courseStatusList);
            FragmentTransaction y = getSupportFragmentManager().beginTransaction();
            y.add(ViewIds.l8, memberListingFragment, "listing").commitNow();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Request code 1 is the permission request whose grant triggers the details fragment's
            // report download. It does nothing if that fragment is gone or the grant array is
            // empty.
            if (requestCode == 1) {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.findFragmentByTag("details") != null) {
                        ((MemberDashboardFragment2) fm.findFragmentByTag("details")).downloadReport();
                    }

                }
            }


    }

    /**
     * Set the text and actions of toolbar
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.TE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView t = (TextView) toolbar.findViewById(ViewIds.VE);
        t.setText(SchooxUtils.translate("Employees Dashboard"));
        t.setTextColor(SchooxUtils.getTextColor());

        // The info button opens a totals dialog. It is also made visible again when the one-pane
        // detail view is closed.
        infoButton = (ImageView) toolbar.findViewById(ViewIds.Ni);
        infoButton.setImageDrawable(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.e5,SchooxUtils.getTextColor()));
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TotalsDialog d = new TotalsDialog();
                d.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
            }
        });

        SchooxUtils.styleToolbar(toolbar);

    }

    /**
     * Builds a detail fragment for the chosen employee. In two-pane mode it replaces the right
     * pane after widening it. In one-pane mode it is added over the listing in the same container,
     * without a back stack, so onBackPressed removes it by tag.
     */
    @Override
    public void onEmployeeSelected(Employee employee) {
        Fragment f = MemberDashboardFragment2.newInstanceMyDashboard(employee.getId(), employee.getName(), employee.getSurname(), employee.getPhoto(), twoPane, membersStatus, false);
        FragmentTransaction x = getSupportFragmentManager().beginTransaction();
        if (twoPane) {
            showSecondPane();
            x.replace(ViewIds.n8, f, "details").commitNow();

        } else {
            x.add(ViewIds.l8, f, "details").commitNow();
        }


    }

    /**
     * Splits the row evenly: both containers get width 0 and weight 0.5, plus 10dp margins on
     * every side. Both receive the same LayoutParams instance, so lp and lpp refer to one object.
     */
    public void showSecondPane() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        listContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        lp.setMargins(SchooxUtils.dpToPxForContext(activity, 10), SchooxUtils.dpToPxForContext(activity, 10), SchooxUtils.dpToPxForContext(activity, 10), SchooxUtils.dpToPxForContext(activity, 10));
        detailContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams lpp = (ViewGroup.MarginLayoutParams) detailContainer.getLayoutParams();
        lpp.setMargins(SchooxUtils.dpToPxForContext(activity, 10), SchooxUtils.dpToPxForContext(activity, 10), SchooxUtils.dpToPxForContext(activity, 10), SchooxUtils.dpToPxForContext(activity, 10));
        listContainer.setLayoutParams(lp);
        detailContainer.setLayoutParams(lpp);
        detailContainer.setVisibility(View.VISIBLE);
        detailVisible = true;
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // loadsFirstTime is always written as true, so any recreated activity skips the one-pane
        // listing add in onCreate.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("isSecondFragmentVisible", detailVisible);
        savedInstanceState.putBoolean("loadsFirstTime", true);
        savedInstanceState.putInt("acadMembersStatus", membersStatus);
        savedInstanceState.putSerializable("courseStatusList", courseStatusList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            detailVisible = savedInstanceState.getBoolean("isSecondFragmentVisible");
            loadedFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
        }
    }

    @Override
    public void onBackPressed() {
        SchooxUtils.logDebug("backpressed");
        // In two-pane mode a back press always closes the screen. In one-pane mode it first
        // removes a visible details fragment, returning to the list, and finishes only when there
        // is none.
        if (twoPane) {
            finish();
        } else {
            Fragment f = (MemberDashboardFragment2) getSupportFragmentManager().findFragmentByTag("details");
            if (f != null && f.getUserVisibleHint()) {
                FragmentTransaction y = getSupportFragmentManager().beginTransaction();
                y.remove(f).commitNow();
                infoButton.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
        }
    }


}
