/*
 * Lists the metrics of one group and lets the user tick any number of them, returning the full
 * selection on back. The group id, group name and previously selected metrics come from the intent
 * or saved state. loadMetrics fetches the group's skills, and the adapter is given both the loaded
 * list and the selection to mark ticked rows. The adapter reports each row change through
 * selectMetric and deselectMetric, which edit the shared selection list and each item's active
 * flag. A select-all checkbox drives the adapter, and the adapter reports whole-list changes back
 * through onAllSelectionChanged.
 */
package core.schoox.assignments.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_GroupedSingleMetrics extends SchooxActivity implements MultiMetricsAdapter.MetricSelectionListener {
    private RelativeLayout loadingLayout;
    private long    groupId;
    private String  groupName;
    private MultiMetricsAdapter              metricsAdapter;
    private RecyclerView                     metricsRecycler;
    /**
     * This holds the last successfully loaded list, which setupSelectAll checks against the
     * selection.
     */
    private ArrayList<MetricsItem> metrics         = new ArrayList<>();
    private RelativeLayout                   emptyLayout;
    /**
     * This list is shared: the caller fills it, the adapter callbacks edit it, and onBackPressed
     * returns it. It may hold metrics from other groups too.
     */
    private ArrayList<MetricsItem> selectedMetrics = new ArrayList<>();
    /**
     * One listener instance is kept in a field so onAllSelectionChanged can detach and reattach
     * exactly this listener.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            metricsAdapter.selectAll(isChecked);
        }
    };
    private CheckBox                                 selectAllCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_grouped_single_metrics);
        getParameters(savedInstanceState);
        setToolbarTitle(groupName);
        initViews();

        // The load starts after initViews because its callbacks use the adapter and layouts that
        // initViews creates.
        loadMetrics();


    }

    private void getParameters(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            groupId = getIntent().getLongExtra("groupId", 0);
            groupName = getIntent().getStringExtra("groupName");
            // The list is cast unchecked from the extra and is then used as the live selection.
            selectedMetrics = (ArrayList<MetricsItem>) getIntent().getSerializableExtra("selectedMetrics");
        } else {
            groupId = savedInstanceState.getLong("groupId", 0);
            groupName = savedInstanceState.getString("groupName");
            selectedMetrics = (ArrayList<MetricsItem>) savedInstanceState.getSerializable("selectedMetrics");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("groupId", groupId);
        outState.putString("groupName", groupName);
        outState.putSerializable("selectedMetrics", selectedMetrics);

    }

    private void loadMetrics() {
        ApiClient.RequestCallback callback = new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                setLoading(true);

            }

            @Override
            public void onSuccess(JSONObject response) {
                // The adapter gets the current selection with the list, so metrics chosen earlier
                // appear ticked.
                SkillsResult result = SkillsResult.parse(response);
                if (result.getSkills() != null && !result.getSkills().isEmpty()) {
                    metrics = result.getSkills();
                    emptyLayout.setVisibility(View.GONE);
                    metricsRecycler.setVisibility(View.VISIBLE);
                    metricsAdapter.setMetrics(result.getSkills(), selectedMetrics);
                    // The select-all checkbox is only set up after a non-empty load, so before
                    // that selectAllCheckBox is still unassigned.
                    setupSelectAll();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    metricsRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                SchooxUtils.showNetworkError(Activity_GroupedSingleMetrics.this);
                emptyLayout.setVisibility(View.VISIBLE);
                metricsRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }
        };

        // The request depends only on the academy and the group id, so the list does not change
        // while this screen is open.
        new GroupSkillsTask(Application_Schoox.getInstance().getAcademy().getId(), groupId, callback).execute();

    }

    private void initViews() {

        loadingLayout = (RelativeLayout) findViewById(ViewIds.loadingLayout);
        emptyLayout = (RelativeLayout) findViewById(ViewIds.emptyLayout);
        TextView txtEmpty = (TextView) findViewById(ViewIds.emptyText);
        txtEmpty.setText(SchooxUtils.translate("No Metrics have been added in this group yet"));
        metricsAdapter = new MultiMetricsAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        metricsRecycler = (RecyclerView) findViewById(ViewIds.metricsRecycler);
        metricsRecycler.setAdapter(metricsAdapter);
        metricsRecycler.setLayoutManager(llm);
    }


    private void setupSelectAll() {
        TextView headerText = (TextView) findViewById(ViewIds.selectAllText);
        headerText.setText(SchooxUtils.translate("Select All"));
        selectAllCheckBox = (CheckBox) findViewById(ViewIds.selectAllCheckBox);
        // The box starts ticked only when every loaded metric is active in the selection. With 3
        // metrics and 2 of them selected, it starts unticked.
        selectAllCheckBox.setChecked(!selectedMetrics.isEmpty() && allSelected(metrics));
        // The listener is attached after the initial setChecked, so restoring the tick does not
        // call selectAll.
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
        RelativeLayout checkboxContainer = (RelativeLayout) findViewById(ViewIds.selectAllContainer);
        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the container toggles the checkbox, which fires the listener just as a
                // direct tap would.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            }
        });
    }

    private void setLoading(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public void selectMetric(MetricsItem metric) {
        // The id check stops the same metric from being added twice when the adapter reports it
        // again.
        if (!isMetricSelected(metric)) {
            metric.setActive(true);
            selectedMetrics.add(metric);
        }
    }

    // Updates the checkbox without triggering the select-all listener
    @Override
    public void onAllSelectionChanged(boolean isSelected) {
        // If the listener stayed attached, this setChecked would call selectAll and change every
        // row when only one row changed.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        selectAllCheckBox.setChecked(isSelected);
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
    }

    @Override
    public void deselectMetric(MetricsItem metric) {
        // Only the first entry with a matching id is removed. The active flag is cleared on the
        // object passed in, not on the stored entry.
        for (int i = 0; i < selectedMetrics.size(); i++) {
            if (selectedMetrics.get(i).getId() == metric.getId()) {
                metric.setActive(false);
                selectedMetrics.remove(i);
                break;
            }
        }
    }

    /**
     * This returns true for an empty list, which is why setupSelectAll also checks that the
     * selection is non-empty.
     */
    private boolean allSelected(ArrayList<MetricsItem> list) {
        for (MetricsItem item : list) {
            if (!isMetricSelected(item)) {
                return false;
            }
        }
        return true;
    }

    private boolean isMetricSelected(MetricsItem metric) {
        for (MetricsItem item : selectedMetrics) {
            // A stored entry counts only while its active flag is set, not just because its id
            // matches.
            if (metric.getId() == item.getId() && item.isActive()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onMetricInfoClicked(MetricsItem metric) {
        // The info tap only shows a dialog and leaves the selection as it is.
        showDescription(metric);
    }

    private void showDescription(MetricsItem metric) {
        new AlertDialogFragment.Builder()
                .setTheme(StyleIds.dialogTheme)
                .setTitle(SchooxUtils.translate("Description"))
                .setMessage(SchooxUtils.translate(metric.getDescription()))
                .setOkText(SchooxUtils.translate("OK"))
                .build()
                .show(getSupportFragmentManager(), "description");
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bandle = new Bundle();
        bandle.putSerializable("selectedMetrics", selectedMetrics);
        intent.putExtras(bandle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
