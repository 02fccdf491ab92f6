/*
 * Shows the employees and metrics picked on earlier screens and submits them as one assignment.
 * Both lists come from the intent or saved state and are shown read-only through two adapters. The
 * Assign button disables itself and starts AssignSkillsTask. An error re-enables the button, while
 * success shows the server's message in a dialog with a known id. Confirming that dialog through
 * onDialogAction sets RESULT_OK and closes the screen.
 */
package core.schoox.assignments.metrics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_ReviewAssignment extends SchooxActivity implements AlertDialogFragment.OnDialogListener {

    /**
     * These lists are filled from the intent or saved state before initViews passes them to the
     * adapters and submitAssignment sends them.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees = new ArrayList<>();
    private ArrayList<MetricsItem> selectedMetrics  = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_review_assignment);
        setToolbarTitle(SchooxUtils.translate("Metrics to Assign"));
        // A null bundle means first launch, so the lists come from the caller. Otherwise they come
        // from onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            selectedEmployees = (ArrayList<TrainingEvaluation>) getIntent().getSerializableExtra("selectedEmployees");
            selectedMetrics = (ArrayList<MetricsItem>) getIntent().getSerializableExtra("selectedMetrics");
        } else {
            selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");
            selectedMetrics = (ArrayList<MetricsItem>) savedInstanceState.getSerializable("selectedMetrics");
        }

        initViews();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putSerializable("selectedMetrics", selectedMetrics);
    }

    private void submitAssignment() {
        // The Assign button is disabled while a request is running and enabled again if it fails.
        new AssignSkillsTask(Application_Schoox.getInstance().getAcademy().getId(), selectedMetrics, selectedEmployees, new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // The dialog text comes from the response's alert field. The button stays
                // disabled, because the dialog's OK closes the screen.
                showResultDialog(response.optString("alert"));
            }

            @Override
            public void onError(String error) {
                // The button is looked up again by id because initViews keeps it only in a local
                // variable.
                findViewById(ViewIds.assignButton).setEnabled(true);
                SchooxUtils.showNetworkError(Activity_ReviewAssignment.this);
            }

            @Override
            public void onFinished() {

            }
        }).execute();
    }

    private void initViews() {
        TextView txtEmployee = (TextView) findViewById(ViewIds.employeesTitle);
        txtEmployee.setText(SchooxUtils.translate("Employees Selected"));
        EmployeeListAdapter employeesAdapter = new EmployeeListAdapter();
        employeesAdapter.setEmployees(selectedEmployees);
        LinearLayoutManager employeeLayoutManager = new LinearLayoutManager(this);
        RecyclerView employeeRecycler = (RecyclerView) findViewById(ViewIds.employeesRecycler);
        employeeRecycler.setAdapter(employeesAdapter);
        employeeRecycler.setLayoutManager(employeeLayoutManager);

        TextView txtMetrics = (TextView) findViewById(ViewIds.metricsTitle);
        txtMetrics.setText(SchooxUtils.translate("Metrics"));
        MetricsListAdapter metricsAdapter = new MetricsListAdapter();
        metricsAdapter.setMetrics(selectedMetrics);
        LinearLayoutManager metricsLayoutManager = new LinearLayoutManager(this);
        RecyclerView metricsRecycler = (RecyclerView) findViewById(ViewIds.assignedMetricsRecycler);
        metricsRecycler.setAdapter(metricsAdapter);
        metricsRecycler.setLayoutManager(metricsLayoutManager);
        Button assignMetrics = (Button) findViewById(ViewIds.assignButton);
        assignMetrics.setText(SchooxUtils.translate("Assign"));
        assignMetrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling before the request starts stops repeated taps from sending the same
                // assignment twice.
                view.setEnabled(false);
                submitAssignment();
            }
        });
    }

    private void showResultDialog(String message) {
        new AlertDialogFragment.Builder()
                .setMessage(message)
                .setId("dialogResponseMessage")
                .setOkText(SchooxUtils.translate("OK"))
                .build()
                .show(getSupportFragmentManager(), "dialogResponseMessage");
    }

    // Closes the screen once the result message has been confirmed
    @Override
    public void onDialogAction(String dialogId, boolean isOk, Serializable receiverObject) {
        // Other dialog ids are ignored, and a non-OK action leaves the screen open.
        if ("dialogResponseMessage".equals(dialogId)) {
            if (isOk) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
