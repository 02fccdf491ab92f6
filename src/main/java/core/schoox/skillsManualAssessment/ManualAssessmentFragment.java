/*
 * Shows a trainee's skill assessments and opens an assessment screen for a metric, a job or one
 * metric of a request. Once the view exists, UserFetchTask loads the user; the result either
 * builds the spinner menu or, when the context carries a request entry, opens that request at
 * once. Picking a menu item switches the lists between all metrics, jobs, and required metrics or
 * requests. Choosing a request runs RequestSkillsTask, which stores the request's metrics on it.
 * The shared AssessmentContext holds the label, the loaded user and the position, which is -1 with
 * no request open or else the request's datesId. Its position decides which builder fills the
 * details sent to Activity_ManualAssessment, and a successful result reloads either the user or
 * the request.
 */
package core.schoox.skillsManualAssessment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the metric and job rows, for request clicks and for paging of the
 * request list.
 */
public class ManualAssessmentFragment extends CategoryFragment implements SkillsManualAdapter.AssessmentActionListener, RequestListAdapter.RequestClickListener, LoadMoreListView.LoadMoreListener {
    /**
     * Read from the saved state or the arguments in onCreateView and written back in
     * onSaveInstanceState, so label, position and loaded user survive recreation.
     */
    private AssessmentContext viewModel;
    private ProgressBar progressBar;
    private TextView jobNameView;
    private TextView requestDateView;
    private ImageView jobImage;
    private RecyclerView jobsRecycler;
    private RecyclerView skillsRecycler;
    private LinearLayout requiredMetricsRow;
    private LinearLayout menuJobRow;
    private LinearLayout skillsContainer;
    private AppCompatSpinner menuSpinner;

    private ViewGroup headerContainer;
    private TextView viaLabel;

    /**
     * Fetches the user's assessment data for one academy and user id, then hands it to
     * handleUserLoaded on the main thread.
     */
    private class UserFetchTask extends AsyncTask<String, String, String> {
        private final int acadId;

        private final long userId;

        UserFetchTask(int acadId, long userId) {
            this.acadId = acadId;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "talentManagement/ajax/manual.php?action=getUser_v2&acadId=" + acadId + "&userId=" + userId;
            // Every fetch sends self=1 for the user's own training and self=0 otherwise.
            if (viewModel.isOwnTraining()) {
                url += "&self=1";
            } else {
                url += "&self=0";
            }

            String htmlString = ApiClient.INSTANCE.getRequest(getSchooxActivity().getApiContext(), url, true);
            SchooxUtils.logDebug(htmlString);
            return htmlString;
        }

        /**
         * A null, non-JSON or unparsable body shows a network error, but the progress bar is
         * hidden either way.
         */
        protected void onPostExecute(String result) {
            try {
                // A null body becomes "", which makes the JSONObject constructor throw
                // JSONException, so a failed request takes the network-error path.
                JSONObject json = new JSONObject(result == null ? "" : result);
                UserSkillsAssessment user = UserSkillsAssessment.fromJson(json);
                // The context's entry is added to the user's requests so that request is part of
                // the loaded data.
                if (viewModel.getEntry() != null) {
                    user.getRequests().add(viewModel.getEntry());
                }
                handleUserLoaded(user);
            } catch (JSONException e) {
                SchooxUtils.showNetworkError(getSchooxActivity());
            }
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the metrics of one request, named by datesId. The action chooses both the endpoint and
     * where the skills sit in the response.
     */
    private class RequestSkillsTask extends AsyncTask<String, String, String> {
        private final int acadId;

        private final long userId;

        private String action;

        private final int datesId;

        RequestSkillsTask(int acadId, long userId, int datesId, String action) {
            this.acadId = acadId;
            this.userId = userId;
            this.datesId = datesId;
            this.action = action;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "talentManagement/ajax/manual.php?action=" + action + "&acadId=" + acadId + "&userId=" + userId + "&datesId=" + datesId;

            // Only the user's own training adds self=1 here; otherwise no self parameter is sent.
            if (viewModel.isOwnTraining())
                url += "&self=1";

            if (action.equalsIgnoreCase("getUser_v2"))
                url += "&page=individual";

            String htmlString = ApiClient.INSTANCE.getRequest(getSchooxActivity().getApiContext(), url, true);
            SchooxUtils.logDebug(htmlString);
            return htmlString;
        }

        protected void onPostExecute(String result) {
            try {
                JSONObject response = new JSONObject(result == null ? "" : result);
                JSONArray skillsArray;
                // For getUser_v2 the skills are nested under "user", and getJSONObject throws
                // JSONException when "user" is missing, which shows the network error.
                if (action.equalsIgnoreCase("getUser_v2"))
                    skillsArray = response.getJSONObject("user").optJSONArray("skills");
                else
                    skillsArray = response.optJSONArray("skills");

                // With no skills the request's metrics are left unchanged, a snackbar is shown and
                // the method returns early, after hiding the progress bar itself.
                if (skillsArray != null && skillsArray.length() != 0) {
                    List<AssessedSkill> metrics = new ArrayList<>();
                    for (int i = 0; i < skillsArray.length(); i++) {
                        // Each metric is parsed with the loaded user's rating type and levels, so
                        // the user must already be stored in the context; handleUserLoaded stores
                        // it before any request is opened.
                        metrics.add(AssessedSkill.fromJson(skillsArray.getJSONObject(i), viewModel.getUserAssessment().getRatingType(), viewModel.getUserAssessment().getRating().getLevels()));
                    }
                    // Storing the metrics on the request lets buildAssessmentViewModel find them
                    // later through findRequest and getMetric.
                    viewModel.getUserAssessment().findRequest(datesId).setMetrics(metrics);
                    showRequestDetails(metrics);
                } else {
                    SchooxUtils.showSnackbar(getSchooxActivity(), "Associate with metrics to continue");
                    progressBar.setVisibility(View.GONE);
                    return;
                }
            } catch (JSONException e) {
                SchooxUtils.showNetworkError(getSchooxActivity());
            }
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * fullLoad shows the progress bar for the fetch; otherwise it is hidden at once. onPostExecute
     * hides it when the fetch ends.
     */
    private void loadUser(boolean fullLoad) {
        int acadId = ((Application_Schoox) getSchooxActivity().getApplication()).getCurrentUser().getAcademyId();
        long userId = viewModel.getTraining().getId();

        new UserFetchTask(acadId, userId).execute();
        progressBar.setVisibility(fullLoad ? View.VISIBLE : View.GONE);
    }

    private void loadRequest(boolean fullLoad) {
        int acadId = ((Application_Schoox) getSchooxActivity().getApplication()).getCurrentUser().getAcademyId();
        long userId = viewModel.getTraining().getId();

        // Without an entry, the position, which onRequestClick sets to the request's datesId, goes
        // to getRequestSkills_v2; with an entry, the entry's datesId goes to getUser_v2.
        if (viewModel.getEntry() == null) {
            // The task is registered with the activity, unlike the user fetch.
            getSchooxActivity().addTask(new RequestSkillsTask(acadId, userId, viewModel.getPosition(), "getRequestSkills_v2").execute());
        } else {
            getSchooxActivity().addTask(new RequestSkillsTask(acadId, userId, viewModel.getEntry().getDatesId(), "getUser_v2").execute());
        }

        progressBar.setVisibility(fullLoad ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds type-1 details for a metric with no request open. newAssessment chooses between the
     * two lookups of the skill and its assessment on the loaded user.
     */
    private AssessmentDetails buildMetricViewModel(int assessmentId, int skillId, boolean newAssessment) {
        Pair<AssessedSkill, Assessment> pair;
        if (newAssessment) {
            pair = viewModel.getUserAssessment().findNewSkillAssessment(skillId, assessmentId);
        } else {
            pair = viewModel.getUserAssessment().findSkillAssessment(skillId, assessmentId);
        }

        AssessmentDetails details = new AssessmentDetails();
        details.setType(1);
        details.setRatingType(viewModel.getUserAssessment().getRatingType());
        details.setStars(viewModel.getUserAssessment().getRating().getStars());
        details.setLevels(viewModel.getUserAssessment().getRating().getLevels());
        details.setTraining(viewModel.getTraining());
        details.setNewAssessment(newAssessment);
        // The title and item both read pair.first, so the lookup must find the skill.
        details.setTitle((pair.first).getName());

        AssessmentDetails.AssessmentItem item = new AssessmentDetails.AssessmentItem();
        item.setName(pair.first.getName());
        item.setSkillId(pair.first.getSkillId());
        if (pair.second != null) {
            details.setAssessmentId(assessmentId);
            details.setNotes(pair.second.getNotes());
            details.setDate(pair.second.getDate());
            details.setByName(pair.second.getByName());
            details.setLocked(pair.second.isLocked());

            // A non-empty reviewer name is replaced with the translated "by %1$s" form, so "X"
            // becomes "by X"; an empty name stays as stored.
            if (!TextUtils.isEmpty(pair.second.getByName())) {
                details.setByName(String.format(SchooxUtils.translate("by %1$s"), pair.second.getByName()));
            }

            item.setValue(pair.second.getValue());
        } else {
            // With no existing assessment the score starts at 100.0 and the date is now in
            // seconds, for example 1,700,000,000,000 ms divided by 1000 gives 1,700,000,000.
            item.setValue(100.0);
            details.setDate(System.currentTimeMillis() / 1000L);
        }

        details.setValue(item.getValue());
        details.getItems().add(item);

        return details;
    }

    /**
     * Builds type-1 details for one metric of an open request. assessmentId is the request's
     * datesId and reviewerId picks the assessment within that metric.
     */
    private AssessmentDetails buildAssessmentViewModel(int assessmentId, int skillId, int reviewerId) {
        AssessmentDetails details = new AssessmentDetails();
        details.setTraining(viewModel.getTraining());
        details.setType(1);
        details.setDatesId(assessmentId);
        details.setRatingType(viewModel.getUserAssessment().getRatingType());
        details.setStars(viewModel.getUserAssessment().getRating().getStars());
        details.setLevels(viewModel.getUserAssessment().getRating().getLevels());

        // The request's metrics must already be loaded by RequestSkillsTask, and the metric must
        // be present, or this line fails on a null.
        AssessedSkill skill = viewModel.getUserAssessment().findRequest(assessmentId).getMetric(skillId);
        Assessment assessment = skill.findAssessment(reviewerId);

        details.setTitle(skill.getName());

        AssessmentDetails.AssessmentItem item = new AssessmentDetails.AssessmentItem();
        item.setName(skill.getName());
        item.setSkillId(skillId);
        if (assessment != null) {
            details.setNotes(assessment.getNotes());
            details.setAssessmentId(reviewerId);
            details.setDate(assessment.getDate());
            details.setLocked(assessment.isLocked());
            item.setValue(assessment.getValue());
        } else {
            details.setDate(System.currentTimeMillis() / 1000L);
            item.setValue(100.0);
        }

        details.setValue(item.getValue());
        details.getItems().add(item);

        return details;
    }

    /**
     * Builds type-2 details for a job, with one item per skill. Its dates are in milliseconds: a
     * stored date is multiplied by 1000, and a new one uses the current milliseconds, unlike the
     * metric builders, which use seconds.
     */
    private AssessmentDetails buildJobViewModel(int assessmentId, int jobId) {
        Pair<JobAssessment, Assessment> pair = viewModel.getUserAssessment().findJobAssessment(jobId, assessmentId);
        AssessmentDetails details = new AssessmentDetails();
        details.setJobId(jobId);
        details.setType(2);
        details.setTraining(viewModel.getTraining());
        details.setTitle(pair.first.getName());
        details.setRatingType(viewModel.getUserAssessment().getRatingType());
        details.setStars(viewModel.getUserAssessment().getRating().getStars());
        details.setLevels(viewModel.getUserAssessment().getRating().getLevels());

        if (pair.second != null) {
            details.setAssessmentId(assessmentId);
            details.setDate(pair.second.getDate() * 1000L);
            details.setValue(pair.second.getValue());
            details.setNotes(pair.second.getNotes());
            details.setLocked(pair.second.isLocked());
        } else {
            details.setDate(System.currentTimeMillis());
            details.setValue(100.0);
        }

        // An existing assessment lists its own skill scores; a new one lists the job's skills,
        // each starting at 100.0. Every item is editable and carries its weight and level-info
        // flag.
        List<SkillScore> completeList = pair.second != null ? pair.second.getSkills() : pair.first.getSkills();
        List<AssessmentDetails.AssessmentItem> items = new ArrayList<>();
        for (SkillScore skill : completeList) {
            AssessmentDetails.AssessmentItem item = new AssessmentDetails.AssessmentItem();
            item.setSkillId(skill.getSkillId());
            item.setName(skill.getName());
            if (pair.second != null) {
                item.setValue(skill.getValue());
            } else {
                item.setValue(100.0);
            }
            item.setWeight(skill.getWeight());
            item.setEditable(true);
            item.setHasLevelInfo(skill.hasLevelInfo());

            items.add(item);
        }

        details.setItems(items);

        return details;
    }

    /**
     * onCreateView reads this "viewModel" argument whenever there is no saved state.
     */
    public static ManualAssessmentFragment newInstance(AssessmentContext model) {
        ManualAssessmentFragment f = new ManualAssessmentFragment();

        Bundle args = new Bundle();

        args.putSerializable("viewModel", model);
        f.setArguments(args);

        return f;
    }

    private void openAssessment(AssessmentDetails details) {
        Intent accessManual = new Intent(getSchooxActivity(), Activity_ManualAssessment.class);
        accessManual.putExtra("viewModel", details);
        // Request code 1 is the one onActivityResult checks before reloading.
        startActivityForResult(accessManual, 1);
    }

    @Override
    public void onViewResult(int assessmentId, int skillId, boolean newAssessment) {
        AssessmentDetails details;
        // Position -1 means no request is open, so the metric builder is used; otherwise the
        // request's datesId is passed, and the row's assessmentId is used as the reviewer id.
        if (viewModel.getPosition() == -1) {
            details = buildMetricViewModel(assessmentId, skillId, newAssessment);
        } else {
            details = buildAssessmentViewModel(viewModel.getPosition(), skillId, assessmentId);
        }

        openAssessment(details);
    }

    @Override
    public void onViewDetail(int assessmentId, int jobId) {
        openAssessment(buildJobViewModel(assessmentId, jobId));
    }

    /**
     * Applies a menu code to the lists. "menuSkills" is the Metrics item: choosing it moves the
     * spinner back to the item whose code equals the previous label and changes nothing else.
     */
    private void showMenu(String menuCode, UserSkillsAssessment user) {
        // Keeps the label from before this call; the code below overwrites the label but still
        // compares against the old one.
        String oldLabel = viewModel.getLabel().concat("");
        if ("menuSkills".equals(menuCode)) {
            int index = ((ItemSpinnerAdapter) menuSpinner.getAdapter()).indexOfCode(oldLabel);
            menuSpinner.setSelection(index);
            return;
        } else {
            // Every other code stores the label and user and closes any open request by resetting
            // the position to -1.
            viewModel.setLabel(menuCode);
            viewModel.setUserAssessment(user);
            viewModel.setPosition(-1);
        }

        RequestListAdapter requestListAdapter = (RequestListAdapter) jobsRecycler.getAdapter();
        SkillsManualAdapter skillsAdapter = (SkillsManualAdapter) skillsRecycler.getAdapter();

        // Animates the header rows as their visibility changes below.
        TransitionManager.beginDelayedTransition(headerContainer);
        requiredMetricsRow.setVisibility(View.GONE);
        // A code that matches no case, such as "requestDetails", only hides the required-metrics
        // row after the state update above.
        switch (menuCode) {
            case "menuAllSkills":
                skillsAdapter.setShowPrevious(false);
                skillsAdapter.setSkills(user.getSkills());
                skillsContainer.setVisibility(View.VISIBLE);
                menuJobRow.setVisibility(View.GONE);
                // Coming back from a request's metric list scrolls the full list to its top.
                if (oldLabel.equals("requestDetails")) {
                    skillsRecycler.scrollToPosition(0);
                }
                break;
            case "menuJob":
                skillsAdapter.setShowPrevious(false);
                skillsAdapter.setGroups(user.getJobs());
                skillsContainer.setVisibility(View.VISIBLE);
                menuJobRow.setVisibility(View.GONE);
                break;
            case "menuRequiredSkills":
                // Three cases: an entry outside own training reopens that entry's request by its
                // datesId; otherwise, requests outside own training show the request list;
                // otherwise the assigned metrics are shown.
                if (viewModel.getEntry() != null && !viewModel.isOwnTraining()) {
                    skillsAdapter.setShowPrevious(true);
                    viewModel.setPosition(viewModel.getEntry().getDatesId());
                    requiredMetricsRow.setVisibility(View.VISIBLE);
                    skillsContainer.setVisibility(View.VISIBLE);
                    menuJobRow.setVisibility(View.GONE);
                } else if (user.getRequests().size() > 0 && !viewModel.isOwnTraining()) {
                    skillsAdapter.setShowPrevious(false);
                    requestListAdapter.setRequests(user.getRequests());
                    skillsContainer.setVisibility(View.GONE);
                    menuJobRow.setVisibility(View.VISIBLE);
                    requiredMetricsRow.setVisibility(View.GONE);
                } else {
                    skillsAdapter.setSkills(user.getAssignedSkills());
                    skillsContainer.setVisibility(View.VISIBLE);
                    menuJobRow.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * With an entry the menu is built and the entry's request is opened; on the first load the
     * menu is built; on a reload the current label is applied again with the new user.
     */
    private void handleUserLoaded(UserSkillsAssessment user) {
        if (viewModel.getEntry() != null) {
            buildMenu(user);
            onRequestClick(viewModel.getEntry());
        } else if (viewModel.getUserAssessment() == null) {
            buildMenu(user);
        } else {
            showMenu(viewModel.getLabel(), user);
        }
    }

    private void showRequestDetails(List<AssessedSkill> metrics) {
        // This label is what showMenu checks for when it scrolls the full list back to the top.
        viewModel.setLabel("requestDetails");
        SkillsManualAdapter skillsAdapter = (SkillsManualAdapter) skillsRecycler.getAdapter();
        skillsAdapter.setShowPrevious(true);
        skillsAdapter.setSkills(metrics);
    }

    /**
     * Stores the user and fills the spinner. Jobs appears only outside own training, then the
     * Metrics item, then All Metrics when there are skills, then Required Metrics when there are
     * assigned skills or requests.
     */
    private void buildMenu(UserSkillsAssessment user) {
        viewModel.setUserAssessment(user);

        Context context = getContext();
        ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(context);

        List<ItemSpinnerAdapter.SpinnerItem> items = new ArrayList<>();
        if (!viewModel.isOwnTraining())
            items.add(new ItemSpinnerAdapter.SpinnerItem("menuJob", SchooxUtils.translate("Jobs"), true, user.getJobs().isEmpty()));

        items.add(new ItemSpinnerAdapter.SpinnerItem("menuSkills", SchooxUtils.translate("Metrics"), true));

        if (!user.getSkills().isEmpty()) {
            items.add(new ItemSpinnerAdapter.SpinnerItem("menuAllSkills", SchooxUtils.translate("All Metrics"), false));
        }

        if (!user.getAssignedSkills().isEmpty() || !user.getRequests().isEmpty()) {
            items.add(new ItemSpinnerAdapter.SpinnerItem("menuRequiredSkills", SchooxUtils.translate("Required Metrics"), false));
        }

        adapter.setItems(items);

        menuSpinner.setAdapter(adapter);
        // Selects the last item, for example index 3 of Jobs, Metrics, All Metrics and Required
        // Metrics; the spinner's listener then calls showMenu with that item's code.
        menuSpinner.setSelection(items.size() - 1);
    }

    @Override
    public void onRequestClick(Request item) {
        // Inactive requests are ignored.
        if (!item.isActive()) {
            return;
        }
        // startDate is in seconds. It is formatted in the device's default locale and time zone; a
        // missing date (negative) is left out.
        String date = item.getStartDate() < 0 ? "" : " " + new SimpleDateFormat("yyyy-MM-dd").format(item.getStartDate() * 1000L);
        String requestText = SchooxUtils.translate("Request") + date;

        TransitionManager.beginDelayedTransition(headerContainer);
        requestDateView.setText(requestText);
        requiredMetricsRow.setVisibility(View.VISIBLE);
        skillsContainer.setVisibility(View.VISIBLE);
        menuJobRow.setVisibility(View.GONE);
        // The request's datesId becomes the position, so later row taps use
        // buildAssessmentViewModel and a result reloads this request.
        viewModel.setPosition(item.getDatesId());
        loadRequest(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // No open request and no entry reloads the user; otherwise only the open request is
            // reloaded, without a progress bar.
            if (viewModel.getPosition() == -1 && viewModel.getEntry() == null) {
                loadUser(false);
            } else {
                loadRequest(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutIds.fragment_manual_assessment, container, false);

        // Saved state wins over the arguments, so changes to the context made after creation are
        // kept across recreation.
        if (savedInstanceState != null) {
            viewModel = (AssessmentContext) savedInstanceState.getSerializable("viewModel");
        } else {
            viewModel = (AssessmentContext) getArguments().getSerializable("viewModel");
        }

        progressBar = (ProgressBar) v.findViewById(ViewIds.progress_bar);

        jobNameView = (TextView) v.findViewById(ViewIds.job_name);
        jobNameView.setText(viewModel.getTraining().getName());

        jobImage = (ImageView) v.findViewById(ViewIds.job_image);
        Context context = getContext();
        // The training's comment string is loaded as the image path, and the placeholder is shown
        // both while loading and on error.
        Picasso.get().load(viewModel.getTraining().getComment()).placeholder(DrawableIds.job_placeholder).error(DrawableIds.job_placeholder).into(jobImage);

        headerContainer = (ViewGroup) v.findViewById(ViewIds.header_container);
        menuJobRow = (LinearLayout) v.findViewById(ViewIds.menu_job_row);
        skillsContainer = (LinearLayout) v.findViewById(ViewIds.skills_container);

        skillsRecycler = (RecyclerView) v.findViewById(ViewIds.skills_list);

        LinearLayoutManager skillsManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        skillsRecycler.setLayoutManager(skillsManager);

        SkillsManualAdapter skillsAdapter = new SkillsManualAdapter();
        skillsAdapter.setListener(this);
        // The own-training flag is passed to the adapter as its manager-view setting.
        skillsAdapter.setManagerView(viewModel.isOwnTraining());
        skillsRecycler.setAdapter(skillsAdapter);

        jobsRecycler = (RecyclerView) v.findViewById(ViewIds.jobs_list);

        // This manager only supplies the orientation for the divider; the recycler gets its own
        // new manager on the next line.
        LinearLayoutManager jobsManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        jobsRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        LoadMoreAdapter<Request> jobAdapter = new RequestListAdapter(jobsRecycler, new ArrayList<>(), this, this);
        // Paging is turned off for the request list.
        jobAdapter.disableLoadMore();
        jobsRecycler.setAdapter(jobAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                context,
                jobsManager.getOrientation()
        );
        Drawable divider = ContextCompat.getDrawable(context, DrawableIds.list_divider);
        DrawableCompat.setTint(divider, ContextCompat.getColor(context, ColorIds.divider_color));
        dividerItemDecoration.setDrawable(divider);
        jobsRecycler.addItemDecoration(dividerItemDecoration);

        requiredMetricsRow = (LinearLayout) v.findViewById(ViewIds.required_metrics_row);
        requestDateView = (TextView) v.findViewById(ViewIds.request_date);

        menuSpinner = (AppCompatSpinner) v.findViewById(ViewIds.menu_spinner);
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ItemSpinnerAdapter.SpinnerItem item = (ItemSpinnerAdapter.SpinnerItem) menuSpinner.getAdapter().getItem(position);
                // Each selection reapplies the menu with the user already stored in the context.
                showMenu(item.code, viewModel.getUserAssessment());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        viaLabel = (TextView) v.findViewById(ViewIds.via_label);
        // Without an entry, tapping the required-metrics row goes back to the required metrics or
        // request list. With an entry, the menu header and spinner arrow are hidden, and the label
        // gets a bottom margin of 8 dp.
        if (viewModel.getEntry() == null) {
            requiredMetricsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu("menuRequiredSkills", viewModel.getUserAssessment());
                }
            });
            viaLabel.setText(SchooxUtils.translate("Assess via"));
        } else {
            v.findViewById(ViewIds.menu_header).setVisibility(View.GONE);
            v.findViewById(ViewIds.menu_spinner_arrow).setVisibility(View.GONE);

            viaLabel.setText(SchooxUtils.translate("Assess via required metrics"));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viaLabel.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, SchooxUtils.dpToPxForContext(getSchooxActivity(), 8));
            viaLabel.setLayoutParams(params);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("viewModel", viewModel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user is loaded only after the view exists, because the task's callbacks update these
        // views.
        loadUser(true);
    }

    /**
     * The position is used as the skill id, with 0 passed as the assessment or reviewer id.
     */
    @Override
    public void onToggleItem(int position, boolean newAssessment) {
        AssessmentDetails details;
        if (viewModel.getPosition() == -1) {
            details = buildMetricViewModel(0, position, newAssessment);
        } else {
            details = buildAssessmentViewModel(viewModel.getPosition(), position, 0);
        }

        openAssessment(details);
    }

    /**
     * The position is used as the job id, with 0 passed as the assessment id.
     */
    @Override
    public void onRemoveGroup(int position) {
        AssessmentDetails details = buildJobViewModel(0, position);
        openAssessment(details);
    }

    @Override
    public void onLoadMore() {

    }
}
