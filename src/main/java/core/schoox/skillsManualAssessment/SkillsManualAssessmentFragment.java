/*
 * Edits one AssessmentDetails and posts it to the server. The details arrive as a serialized
 * argument and are kept in saved state, so edits survive recreation. The view, built in code,
 * hands them to AssessmentAdapter, whose callbacks write scores and notes back into the same
 * object. A score goes either to the whole assessment (global) or to one skill item by id. save
 * flattens the details into form fields and runs SaveTask; onSaved then either reports an error
 * and lets the user retry, or closes the activity with RESULT_OK.
 */
package core.schoox.skillsManualAssessment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Makes or shows one assessment of a member: of a metric or of a job (with a score per skill of
 * the job), on the academy's scale (score, ranking or level), with notes. Saving sends it and
 * closes the screen with RESULT_OK, so the list reloads. A locked assessment can only be read.
 */
public class SkillsManualAssessmentFragment extends Fragment implements AssessmentAdapter.AssessmentListener {

    private AssessmentDetails details;
    private AssessmentAdapter adapter;
    private ProgressBar progressBar;
    private Button saveButton;

    public static SkillsManualAssessmentFragment newInstance(AssessmentDetails details) {
        SkillsManualAssessmentFragment fragment = new SkillsManualAssessmentFragment();
        Bundle args = new Bundle();
        args.putSerializable("viewModel", details);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so scores and notes changed before a rotation are
        // not lost.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        details = (AssessmentDetails) source.getSerializable("viewModel");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("viewModel", details);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);

        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AssessmentAdapter();
        adapter.setListener(this);
        adapter.setLabel(details.getTitle());
        adapter.setScaleType(details.getRatingType());
        adapter.setMaxRating(details.getStars());
        adapter.setOptions(details.getLevels() == null ? new ArrayList<TitledItem>() : details.getLevels());
        list.setAdapter(adapter);
        // Zero height with weight 1 lets the list take the space left between the progress bar and
        // the button.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        saveButton = new Button(getContext());
        saveButton.setText(SchooxUtils.translate("Save"));
        // A locked assessment gets no save button, so it can only be read.
        saveButton.setVisibility(details.isFlagged() ? View.GONE : View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton);

        // Fills the list only after the adapter has its label, scale, maximum rating and level
        // options.
        adapter.updateData(details);
        return root;
    }

    /**
     * Linear search by skill id; returns null for an id with no item.
     */
    private AssessmentDetails.AssessmentItem findItem(int id) {
        for (AssessmentDetails.AssessmentItem item : details.getItems()) {
            if (item.getId() == id)
                return item;
        }
        return null;
    }

    /**
     * A global score replaces the assessment's overall value; otherwise the skill with that id
     * gets the score, and an unknown id changes nothing.
     */
    private void setScore(int id, double score, boolean global) {
        if (global) {
            details.setValue(score);
        } else {
            AssessmentDetails.AssessmentItem item = findItem(id);
            if (item != null)
                item.setValue(score);
        }
    }

    @Override
    public void onRatingSelected(final int id, final boolean global) {
        final ArrayList<TitledItem> levels = details.getLevels();
        // Without levels there is nothing to pick, so no dialog opens.
        if (levels == null || levels.isEmpty())
            return;
        String[] titles = new String[levels.size()];
        for (int i = 0; i < levels.size(); i++)
            titles[i] = levels.get(i).getTitle();
        new AlertDialog.Builder(requireContext())
                .setTitle(details.getTitle())
                .setItems(titles, (dialog, which) -> {
                    // The stored score is the level's id, not its position: picking the second
                    // entry of levels with ids 5 and 7 stores 7.0.
                    setScore(id, levels.get(which).getId(), global);
                    // The adapter is refreshed because the choice came from the dialog, not from
                    // the list itself.
                    adapter.updateData(details);
                })
                .show();
    }

    @Override
    public void onCommentChanged(String comment) {
        details.setNotes(comment);
    }

    @Override
    public void onScoreChanged(int id, int score, boolean global) {
        setScore(id, score, global);
    }

    @Override
    public void onDetailsClicked(int id) {
        ArrayList<TitledItem> levels = details.getLevels();
        if (levels == null || levels.isEmpty())
            return;
        StringBuilder text = new StringBuilder();
        for (TitledItem level : levels)
            text.append(level.getId()).append(". ").append(level.getTitle()).append("\n");
        AssessmentDetails.AssessmentItem item = findItem(id);
        new AlertDialog.Builder(requireContext())
                .setTitle(item != null ? item.getName() : details.getTitle())
                .setMessage(text.toString().trim())
                .setPositiveButton(SchooxUtils.translate("OK"), null)
                .show();
    }

    private void save() {
        HashMap<String, String> params = new HashMap<>();
        params.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
        // The member assessed is identified by the training's id, so details must carry a
        // training.
        params.put("userId", String.valueOf(details.getTraining().getId()));
        params.put("type", String.valueOf(details.getStatus()));
        params.put("assessmentId", String.valueOf(details.getReviewerId()));
        params.put("datesId", String.valueOf(details.getDatesId()));
        params.put("jobId", String.valueOf(details.getJobId()));
        params.put("newAssessment", String.valueOf(details.isNewAssessment()));
        // The overall value is sent for both types; for a job the per-skill scores follow as extra
        // fields.
        params.put("value", String.valueOf(details.getAverageScore()));
        // Missing notes are sent as an empty string.
        params.put("notes", details.getSummary() == null ? "" : details.getSummary());
        for (AssessmentDetails.AssessmentItem item : details.getItems())
            params.put("skills[" + item.getId() + "]", String.valueOf(item.getValue()));
        progressBar.setVisibility(View.VISIBLE);
        // The button stays disabled while the request runs, so a second tap cannot send the
        // assessment twice; onSaved enables it again.
        saveButton.setEnabled(false);
        new SaveTask(params).execute();
    }

    private void onSaved(String response) {
        // The reply may come after the fragment has been removed; nothing is touched then.
        if (!isAdded())
            return;
        progressBar.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        boolean saved = false;
        String message = null;
        try {
            JSONObject json = new JSONObject(response);
            // Either status 1 or success true counts as saved; a reply that is not JSON leaves
            // saved false.
            saved = json.optInt("status", 0) == 1 || json.optBoolean("success", false);
            message = json.optString("message", null);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        if (!saved) {
            // The server's message is shown when it sent one, otherwise a network error; the
            // screen stays open for another try.
            if (message != null && !message.isEmpty())
                SchooxUtils.showSnackbar(getActivity(), message);
            else
                SchooxUtils.showNetworkError(getActivity());
            return;
        }
        // Only a confirmed save closes the activity.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /** Sends the assessment. */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        private final HashMap<String, String> params;

        SaveTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = SchooxUtils.mobileApiUrl + "talentManagement/ajax/manual.php?action=saveAssessment_v2";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread, where onSaved may touch the views.
            onSaved(response);
        }
    }
}
