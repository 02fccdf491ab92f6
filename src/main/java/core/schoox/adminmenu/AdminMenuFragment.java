/*
 * Shows the admin menu for the current academy. onCreateView starts AdminMenuTask, and the
 * callback shows a progress view while the request runs. On success it parses the response into
 * AdminMenuPermissions, builds a new AdminMenuAdapter from it and registers this fragment as the
 * adapter's listener. Taps come back as integer ids through onItemClicked and onHeaderClicked,
 * which map each id to one open method that starts an Activity, usually with the academy id from
 * the application singleton as an extra. These ids must match the ones the adapter assigns in
 * rebuildItems; an id with no case does nothing.
 */
package core.schoox.adminmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.award_badges.Activity_AwardBadges;
import core.schoox.binding.RecyclerPageBinding;
import core.schoox.dashboard.compliance.Activity_ComplianceDashboard;
import core.schoox.dashboard.credits.Activity_CreditsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard;
import core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles;
import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsManualAssessment.Activity_SelectMember;
import core.schoox.skillsTrackRequest.Activity_TrackRequests;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

public class AdminMenuFragment extends CategoryFragment implements AdminMenuAdapter.MenuListener {
    /**
     * Created in onCreateView and used later by the request callbacks to switch between the
     * progress view and the list.
     */
    RecyclerPageBinding binding;
    private AdminMenuAdapter adapter;
    /**
     * Null until the request succeeds. It is read only from tap handlers, and those can fire only
     * after the adapter has been built from the same response.
     */
    private AdminMenuPermissions permissions;

    private void openSelectMember() {
        Context c = getContext();
        Intent intent = new Intent(c, Activity_SelectMember.class);
        // The cast selects the long overload of putExtra. Each target Activity has its own key,
        // either "acadId" or "academyId".
        intent.putExtra("acadId", (long) Application_Schoox.getInstance().getAcademy().getId());
        c.startActivity(intent);
    }

    private void openRequestAssessment() {
        // Fully qualified because a different Activity_SelectMember, from skillsManualAssessment,
        // is already imported. The same applies to the SelectMember classes used for user
        // performance and credit requests.
        Intent intent = new Intent(getSchooxActivity(), core.schoox.skillsRequestAssessment.selectMember.Activity_SelectMember.class);
        intent.putExtra("acadId", (long) Application_Schoox.getInstance().getAcademy().getId());
        startActivity(intent);
    }

    private void openSkillsPerformance() {
        Context c = getContext();
        Intent intent = new Intent(c, Activity_SkillsAndJobsPerformance.class);
        intent.putExtra("academyId", (long) Application_Schoox.getInstance().getAcademy().getId());
        c.startActivity(intent);
    }

    private void openTrackRequests() {
        Context c = getContext();
        Intent intent = new Intent(c, Activity_TrackRequests.class);
        intent.putExtra("academyId", (long) Application_Schoox.getInstance().getAcademy().getId());
        // Passes the admin mode for the track-requests screen, taken from the server flag
        // trackRequestsAsAdmin.
        intent.putExtra("isADMIN", permissions.isTrackRequestsAsAdmin());
        c.startActivity(intent);
    }

    private void openUserPerformance() {
        Context c = getContext();
        Intent intent = new Intent(c, core.schoox.skillsUserPerformance.selectMember.Activity_SelectMember.class);
        intent.putExtra("acadId", Application_Schoox.getInstance().getAcademy().getId());
        c.startActivity(intent);
    }

    private void openAwardBadges() {
        Intent intent = new Intent(getSchooxActivity(), Activity_AwardBadges.class);
        intent.putExtra("academyId", (long) Application_Schoox.getInstance().getAcademy().getId());
        startActivity(intent);
    }

    private void openComplianceDashboard() {
        startActivity(new Intent(getSchooxActivity(), Activity_ComplianceDashboard.class));
    }

    private void openCreditsDashboard() {
        startActivity(new Intent(getSchooxActivity(), Activity_CreditsDashboard.class));
    }

    private void openGeneralDashboard() {
        startActivity(new Intent(getSchooxActivity(), Activity_GeneralDashboard.class));
    }

    private void openOnboardingDashboard() {
        startActivity(new Intent(getSchooxActivity(), Activity_OnBoardingDashboard.class));
    }

    private void openCreditRequests() {
        Intent intent = new Intent(getActivity(), core.schoox.credits.admin_user_list_requests.Activity_SelectMember.class);
        intent.putExtra("acadId", (long) Application_Schoox.getInstance().getAcademy().getId());
        startActivity(intent);
    }

    private void openReviewsByCycles() {
        startActivity(new Intent(getSchooxActivity(), Activity_PerformanceReviewsByCycles.class));
    }

    private void openReviewsByEmployees() {
        Intent intent = new Intent(getSchooxActivity(), Activity_PerformanceReviewsByEmployees.class);
        // The screen title is sent as an already translated string.
        intent.putExtra("title", SchooxUtils.translate("Employees"));
        startActivity(intent);
    }

    /**
     * Takes no arguments; all data is loaded when the view is created.
     */
    public static AdminMenuFragment newInstance() {
        return new AdminMenuFragment();
    }

    private void openAssignments() {
        Intent intent = new Intent(getSchooxActivity(), Activity_Assignments.class);
        Bundle bundle = new Bundle();
        // The target screen gets its mode through two string extras bundled together.
        bundle.putString("type", "skills");
        bundle.putString("action", "assing");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // Only the onboarding header opens a screen; the others just expand or collapse
    @Override
    public void onHeaderClicked(int id) {
        if (id == 10) {
            openOnboardingDashboard();
        }
    }

    @Override
    public void onItemClicked(int id) {
        // Each case matches a child row id from the adapter. For example, tapping the Credits
        // Dashboard row (id 18) calls openCreditsDashboard. Header ids never arrive here, because
        // header taps go to onHeaderClicked.
        switch (id) {
            case 2:
                openTrackRequests();
                break;
            case 3:
                openSkillsPerformance();
                break;
            case 4:
                openUserPerformance();
                break;
            case 5:
                openSelectMember();
                break;
            case 6:
                openRequestAssessment();
                break;
            case 19:
                openAssignments();
                break;
            case 8:
                openGeneralDashboard();
                break;
            case 9:
                openComplianceDashboard();
                break;
            case 18:
                openCreditsDashboard();
                break;
            case 12:
                openCreditRequests();
                break;
            case 14:
                openAwardBadges();
                break;
            case 16:
                openReviewsByCycles();
                break;
            case 17:
                openReviewsByEmployees();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through DataBindingUtil so binding is typed. setFragment makes this fragment
        // available to the layout's binding expressions.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_admin_menu, container, false);
        this.binding.setFragment(this);
        this.binding.recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // onStarted hides the list and shows the progress view, and onFinished does the reverse.
        // onError only shows the network error and does not change visibility itself.
        ApiClient.RequestCallback callback = new ApiClient.RequestCallback() {

            @Override
            public void onFinished() {
                binding.progress.setVisibility(View.GONE);
                binding.recycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String msg) {
                SchooxUtils.showNetworkError(getSchooxActivity());
            }

            @Override
            public void onStarted() {
                binding.progress.setVisibility(View.VISIBLE);
                binding.recycler.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject data) {
                AdminMenuFragment.this.permissions = AdminMenuPermissions.fromJson(data);
                // Each success creates a new adapter, so the expand or collapse state resets to
                // the adapter's defaults.
                AdminMenuFragment.this.adapter = new AdminMenuAdapter(permissions);
                AdminMenuFragment.this.binding.recycler.setAdapter(adapter);
                // Registers this fragment so header and row taps reach onHeaderClicked and
                // onItemClicked.
                AdminMenuFragment.this.adapter.setListener(AdminMenuFragment.this);
            }
        };

        // The request runs each time the view is created, so permissions are fetched again
        // whenever the view is rebuilt.
        new AdminMenuTask(Application_Schoox.getInstance().getAcademy().getId(), callback).execute();

        return binding.getRoot();
    }
}
