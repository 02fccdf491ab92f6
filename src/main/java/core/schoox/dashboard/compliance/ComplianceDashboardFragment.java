/*
 * Shows an academy's compliance score, employee counts, and course and employee stats, and lets
 * the user pick a unit to filter them. onCreate restores state from the arguments or the saved
 * bundle and registers observers on ComplianceViewModel's LiveData. onCreateView then binds the
 * views and asks the view model to load with the current DashboardState. Picking a unit updates
 * state.selectedUnit and reloads. Each ComplianceResult refreshes the summary and stats, and
 * rebuilds the unit list only when the result is marked complete.
 */
package core.schoox.dashboard.compliance;

import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.anastr.speedviewlib.SpeedView;

import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.dashboard.employees.member.Activity_MembersDashboard;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.List;

public class ComplianceDashboardFragment extends Fragment {

    private Application_Schoox app;
    private ComplianceViewModel viewModel;

    private View rootView;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;

    private LinearLayout statsLayout;
    private TextView scoreView;
    private SpeedView speedView;

    private TextView totalEmployeesLabel, totalEmployeesValue;
    private TextView compliantLabel, compliantValue, nonCompliantLabel, nonCompliantValue;

    private LinearLayout coursesCard;
    private TextView coursesTitle, coursesValue, coursesLabel;

    private LinearLayout membersCard;
    private TextView membersTitle, hoursValue, hoursLabel,
            averageCoursesValue, averageCoursesLabel, averageRateValue, averageRateLabel;



    /**
     * Holds the current filters and selected unit. It is read in onCreate, changed when a unit is
     * picked, and saved in onSaveInstanceState so the pick survives recreation.
     */
    private DashboardState state;

    private FrameLayout expandContainer;
    private TextView unitNameView, unitHintView;
    private ImageView arrowView;
    private FrameLayout unitPanel;
    private RecyclerView unitList;
    private UnitAdapter unitAdapter;

    /**
     * Opens the members dashboard on its members tab with acadMembersStatus 4; none of this
     * fragment's filters or its selected unit are passed along.
     */
    private View.OnClickListener membersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Activity_MembersDashboard.class);
            Bundle extras = new Bundle();
            extras.putString("selectedTab", "members");
            extras.putInt("acadMembersStatus", 4);
            intent.putExtras(extras);
            startActivity(intent);
        }
    };
    /**
     * Opens the courses dashboard with the complianceDashboard extra set to 1, again without the
     * current unit or filters.
     */
    private View.OnClickListener coursesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Activity_CoursesDashboard.class);
            Bundle extras = new Bundle();
            extras.putInt("complianceDashboard", 1);
            intent.putExtras(extras);
            startActivity(intent);
        }
    };

    /**
     * Looks up every view in rootView, so it must run after inflation. It also needs viewModel and
     * state from onCreate, because the listeners it wires read them and it ends by starting the
     * first load.
     */
    private void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.GONE);

        statsLayout = (LinearLayout) rootView.findViewById(ViewIds.stats_layout);
        scoreView = (TextView) rootView.findViewById(ViewIds.compliance_score);
        speedView = (SpeedView) rootView.findViewById(ViewIds.speed_view);
        totalEmployeesValue = (TextView) rootView.findViewById(ViewIds.total_employees_value);
        totalEmployeesValue.setTypeface(SchooxUtils.typeface);
        totalEmployeesLabel = (TextView) rootView.findViewById(ViewIds.total_employees_label);
        totalEmployeesLabel.setTypeface(SchooxUtils.typeface);
        totalEmployeesLabel.setText(SchooxUtils.translate("Total Employees"));
        compliantValue = (TextView) rootView.findViewById(ViewIds.compliant_value);
        compliantValue.setTypeface(SchooxUtils.typeface);
        compliantLabel = (TextView) rootView.findViewById(ViewIds.compliant_label);
        compliantLabel.setTypeface(SchooxUtils.typeface);
        compliantLabel.setText(SchooxUtils.translate("Compliant"));
        nonCompliantValue = (TextView) rootView.findViewById(ViewIds.non_compliant_value);
        nonCompliantValue.setTypeface(SchooxUtils.typeface);
        nonCompliantLabel = (TextView) rootView.findViewById(ViewIds.non_compliant_label);
        nonCompliantLabel.setTypeface(SchooxUtils.typeface);
        nonCompliantLabel.setText(SchooxUtils.translate("Non Compliant"));


        coursesCard = (LinearLayout) rootView.findViewById(ViewIds.courses_card);
        coursesCard.setOnClickListener(coursesClickListener);
        coursesTitle = (TextView) rootView.findViewById(ViewIds.courses_title);
        coursesTitle.setTypeface(SchooxUtils.typeface);
        coursesTitle.setText(SchooxUtils.translate("Compliance Dashboard by Course"));
        coursesValue = (TextView) rootView.findViewById(ViewIds.courses_value);
        coursesValue.setTypeface(SchooxUtils.typeface);
        coursesLabel = (TextView) rootView.findViewById(ViewIds.courses_label);
        coursesLabel.setTypeface(SchooxUtils.typeface);
        coursesLabel.setText(SchooxUtils.translate("Compliance Courses"));


        membersCard = (LinearLayout) rootView.findViewById(ViewIds.members_card);
        membersCard.setOnClickListener(membersClickListener);
        membersTitle = (TextView) rootView.findViewById(ViewIds.members_title);
        membersTitle.setTypeface(SchooxUtils.typeface);
        membersTitle.setText(SchooxUtils.translate("Compliance Dashboard by Employee"));
        hoursValue = (TextView) rootView.findViewById(ViewIds.hours_value);
        hoursValue.setTypeface(SchooxUtils.typeface);
        hoursLabel = (TextView) rootView.findViewById(ViewIds.hours_label);
        hoursLabel.setTypeface(SchooxUtils.typeface);
        hoursLabel.setText(SchooxUtils.translate("Total Time"));
        averageCoursesValue = (TextView) rootView.findViewById(ViewIds.average_courses_value);
        averageCoursesValue.setTypeface(SchooxUtils.typeface);
        averageCoursesLabel = (TextView) rootView.findViewById(ViewIds.average_courses_label);
        averageCoursesLabel.setTypeface(SchooxUtils.typeface);
        averageCoursesLabel.setText(SchooxUtils.translate("Average Courses"));
        averageRateValue = (TextView) rootView.findViewById(ViewIds.average_rate_value);
        averageRateValue.setTypeface(SchooxUtils.typeface);
        averageRateLabel = (TextView) rootView.findViewById(ViewIds.average_rate_label);
        averageRateLabel.setTypeface(SchooxUtils.typeface);
        averageRateLabel.setText(SchooxUtils.translate("Average Compliance Rate"));


        unitNameView = (TextView) rootView.findViewById(ViewIds.selected_unit_name);
        unitHintView = (TextView) rootView.findViewById(ViewIds.selected_unit_hint);
        arrowView = (ImageView) rootView.findViewById(ViewIds.arrow);
        expandContainer = (FrameLayout) rootView.findViewById(ViewIds.unit_selector);
        unitList = (RecyclerView) rootView.findViewById(ViewIds.unit_list);
        unitPanel = (FrameLayout) rootView.findViewById(ViewIds.unit_list_panel);

        // The adapter is created here, so its click listener must be set below before any row can
        // be tapped.
        unitList.setAdapter(unitAdapter = new UnitAdapter());
        emptyView = (RelativeLayout) rootView.findViewById(ViewIds.empty_view);
        emptyView.setVisibility(View.GONE);
        unitList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // On a pick, this stores the unit, reloads with its id, collapses the panel and shows the
        // name. The unit id must parse as an int or Integer.parseInt throws.
        unitAdapter.setOnUnitClickListener(new UnitAdapter.OnUnitClickListener() {
            @Override
            public void onUnitClick(ComplianceUnit unit) {
                state.selectedUnit = unit;
                // The last argument is false here, unlike the true passed for the first load at
                // the end of this method.
                viewModel.loadData(state.academyId, state.membersType, state.sortType,
                        state.search, state.typeFilter, state.aboveUnitFilter, state.unitFilter,
                        state.jobFilter, Integer.parseInt(state.selectedUnit.getId()),
                        state.allFlag, state.membersStatus, state.pastFilter, false);

                TransitionManager.beginDelayedTransition(expandContainer);
                unitPanel.setVisibility(View.GONE);
                arrowView.setBackgroundResource(DrawableIds.ic_arrow_down);
                showUnit(unit);
            }
        });
        // Tapping the panel itself closes it the same way a selection does, but without reloading.
        unitPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(expandContainer);
                unitPanel.setVisibility(View.GONE);
                arrowView.setBackgroundResource(DrawableIds.ic_arrow_down);
            }
        });
        expandContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(expandContainer);
                // Toggles between VISIBLE and INVISIBLE. A panel closed elsewhere is GONE, which
                // also counts as not visible, so the next tap opens it. The arrow icon follows the
                // visibility just set.
                unitPanel.setVisibility(unitPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                arrowView.setBackgroundResource(unitPanel.getVisibility() == View.VISIBLE ? DrawableIds.ic_arrow_up : DrawableIds.ic_arrow_down);
            }
        });
        // The first load uses the state restored from arguments or saved state and passes true as
        // the last flag.
        viewModel.loadData(state.academyId, state.membersType, state.sortType, state.search,
                state.typeFilter, state.aboveUnitFilter, state.unitFilter, state.jobFilter,
                Integer.parseInt(state.selectedUnit.getId()), state.allFlag, state.membersStatus,
                state.pastFilter, true);
    }

    /**
     * Serializable so it can travel in both the arguments bundle and the saved state. Every field
     * is final except selectedUnit, which unit picks replace.
     */
    public static class DashboardState implements Serializable {
        final long academyId;
        final int membersType;
        final int sortType;
        final String search;
        final int typeFilter;
        final int aboveUnitFilter;
        final int unitFilter;
        final int jobFilter;
        ComplianceUnit selectedUnit;
        final int allFlag;
        final int membersStatus;
        final int pastFilter;


        /**
         * allFlag and membersStatus come before selectedUnit in the parameter list, and membership
         * is stored as membersType.
         */
        public DashboardState(long academyId, int membership, int sortType, String search,
                              int typeFilter, int aboveUnitFilter, int unitFilter, int jobFilter,
                              int allFlag, int membersStatus, ComplianceUnit selectedUnit,
                              int pastFilter) {
            this.academyId = academyId;
            this.membersType = membership;
            this.sortType = sortType;
            this.search = search;
            this.typeFilter = typeFilter;
            this.aboveUnitFilter = aboveUnitFilter;
            this.unitFilter = unitFilter;
            this.jobFilter = jobFilter;
            this.allFlag = allFlag;
            this.membersStatus = membersStatus;

            this.selectedUnit = selectedUnit;
            this.pastFilter = pastFilter;
        }
    }

    /**
     * The state goes into the arguments under the key "state", the same key onSaveInstanceState
     * writes, so readState can read either bundle.
     */
    public static ComplianceDashboardFragment newInstance(DashboardState state) {
        ComplianceDashboardFragment fragment = new ComplianceDashboardFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces state wholesale. A bundle without the key gives a null state, which bindViews then
     * dereferences.
     */
    private void readState(Bundle args) {
        state = (DashboardState) args.getSerializable("state");
    }

    /**
     * The hint is shown only for the unit whose id is "0", as with the placeholder the activity
     * starts with; any other unit hides it.
     */
    private void showUnit(ComplianceUnit unit) {
        state.selectedUnit = unit;
        unitNameView.setText(unit.getName());
        unitHintView.setText(SchooxUtils.translate("Select to view unit's compliance rate"));
        unitHintView.setVisibility(unit.getId().equals("0") ? View.VISIBLE : View.GONE);
    }

    /**
     * Progress is truncated, not rounded. For example, 87.9 sets the gauge to 87 and the label to
     * the translated "Compliance Score" followed by " 87%".
     */
    private void showSummary(ComplianceSummary summary) {
        speedView.setSpeedAt((int) summary.getProgress());
        String rate = SchooxUtils.translate("Compliance Score") + " " + ((int) summary.getProgress()) + "%";
        scoreView.setText(rate);

        coursesValue.setText(String.valueOf(summary.getCourses()));
        totalEmployeesValue.setText(String.valueOf(summary.getTotalEmployees()));
        compliantValue.setText(String.valueOf(summary.getCompliant()));
        nonCompliantValue.setText(String.valueOf(summary.getNonCompliant()));
    }

    /**
     * Hours and compliance rate are shown as the server's strings; only the course count is
     * converted.
     */
    private void showGeneralStats(GeneralStats generalStats) {
        hoursValue.setText(generalStats.getHours());
        averageCoursesValue.setText(String.valueOf(generalStats.getCourses()));
        averageRateValue.setText(generalStats.getComplianceRate());
    }

    /**
     * Shows the selected unit, or the first one if it is not listed, only when more than one comes
     * back; with zero or one units the arrow is hidden, and the label keeps whatever was shown before.
     */
    private void showUnits(List<ComplianceUnit> units) {
        unitAdapter.setUnits(units);

        // The loop keeps the last unit whose id matches, and falls back to the first row when none
        // does.
        if(units.size() > 1) {
            ComplianceUnit shown = units.get(0);
            for (ComplianceUnit unit : units) {
                if (unit.getId().equals(state.selectedUnit.getId()))
                    shown = unit;
            }
            showUnit(shown);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
        }

        // List height: 62dp per row, capped at five and a half rows
        double lines = units.size() > 5 ? 5.5 : units.size();
        int height = SchooxUtils.dpToPxForContext(getContext(), (int) (62 * lines));
        ViewGroup.LayoutParams layoutParams = unitList.getLayoutParams();
        layoutParams.height = height;
        unitList.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a unit picked before recreation is kept.
        readState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // ViewModelProviders scopes the view model to this fragment, so it outlives configuration
        // changes and keeps its LiveData.
        viewModel = ViewModelProviders.of(this).get(ComplianceViewModel.class);
        app = (Application_Schoox) getActivity().getApplication();

        // Observers are registered here, before onCreateView, yet they touch views. LiveData only
        // delivers to an owner that is at least started, which happens after the views exist.
        viewModel.getComplianceData().observe(this, new Observer<ComplianceResult>() {
            @Override
            public void onChanged(ComplianceResult result) {
                if (result == null) return;

                // Units are rebuilt only for a complete result. Otherwise the list and label stay
                // as they were, while the summary and stats still refresh.
                if (result.isComplete()) {
                    showUnits(result.getSummary().getUnits());
                }
                // getSummary and getStats are used without null checks, so the view model must
                // supply both.
                showSummary(result.getSummary());
                showGeneralStats(result.getStats());
            }
        });

        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inProgress) {
                if (inProgress == null) return;

                // Animates only the change that happens when loading ends.
                if (!inProgress) {
                    TransitionManager.beginDelayedTransition(emptyView);
                }

                // The progress bar and the empty view are swapped, so exactly one of them is
                // visible at a time.
                emptyView.setVisibility(!inProgress ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(!inProgress ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        // Inflated without attaching; the fragment manager adds the view to the container.
        rootView = inflater.inflate(LayoutIds.fragment_compliance_dashboard, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the possibly changed state, including the last picked unit, under the key
        // readState expects.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }
}
