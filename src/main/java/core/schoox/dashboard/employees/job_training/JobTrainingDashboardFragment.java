/*
 * Shows one job training's title and task count above a child members list, and feeds that list
 * trainees page by page. The child list calls back through MembersCallback. Each request goes
 * through loadUsers to the view model with the academy's default organization filter. Answers come
 * back on the view model's static users and failure LiveData, which this fragment observes for the
 * lifetime of its view. Each DashboardEvent carries the list fragment that asked, so a result is
 * shown on that list only while it is still added. When the dashboard is opened from the home
 * page, the task count is fetched from the training totals; downloadSignatures and
 * downloadHomeAssignments start the two bulk downloads for the training.
 */
package core.schoox.dashboard.employees.job_training;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import core.schoox.dashboard.employees.member.job_training.Activity_MemberDashboardJobTraining;
import core.schoox.filters.SearchFilter;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The dashboard of one on-the-job training: its name and number of tasks, and its trainees, page
 * by page, with the academy's default organization filters. A trainee opens the member's job
 * trainings. The listing asks it to download the training's signatures and home assignments.
 */
public class JobTrainingDashboardFragment extends Fragment implements JobTrainingMembersFragment.MembersCallback {

    /**
     * Page size sent with each request through loadUsers.
     */
    private static final int PAGE_SIZE = 10;

    private int academyId;
    private int jobTrainingId;
    private int jobTrainingTasks;
    private String jobTrainingName;
    private long courseId;
    private boolean openFromHomePage;
    private int jobTrainingType;
    private boolean dualPane;
    private SearchFilter filter;
    private OnTheJobUsersViewModel viewModel;
    private int containerId;
    /**
     * The list fragment of the latest request; the failure observer gets only an error code, so it
     * uses this to stop that list's spinner.
     */
    private JobTrainingMembersFragment loadingFragment;

    public static JobTrainingDashboardFragment newInstance(String selectedTab, int academyId, int jobTrainingId, int jobTrainingTasks,
                                                           String jobTrainingName, long courseId, boolean openFromHomePage,
                                                           int jobTrainingType, boolean dualPane) {
        JobTrainingDashboardFragment fragment = new JobTrainingDashboardFragment();
        Bundle args = new Bundle();
        args.putString("selectedTab", selectedTab);
        args.putInt("academyId", academyId);
        args.putInt("jobTrainingId", jobTrainingId);
        args.putInt("jobTrainingTasks", jobTrainingTasks);
        args.putString("jobTrainingName", jobTrainingName);
        args.putLong("courseId", courseId);
        args.putBoolean("openFromHomePage", openFromHomePage);
        args.putInt("jtType", jobTrainingType);
        args.putBoolean("dualPane", dualPane);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        academyId = args.getInt("academyId");
        jobTrainingId = args.getInt("jobTrainingId");
        jobTrainingTasks = args.getInt("jobTrainingTasks");
        jobTrainingName = args.getString("jobTrainingName", "");
        courseId = args.getLong("courseId");
        openFromHomePage = args.getBoolean("openFromHomePage");
        jobTrainingType = args.getInt("jtType");
        dualPane = args.getBoolean("dualPane");
        // Starts from the academy's default dropdown selection; an empty SearchFilter is used when
        // none is set, so the later getter calls never meet a null filter.
        filter = Application_Schoox.getInstance().getAcademy().getDefaultDropdowns();
        if (filter == null)
            filter = new SearchFilter();
        // Scoped to this fragment; its results are observed through the class's static LiveData in
        // onViewCreated.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(OnTheJobUsersViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The layout is built in code; 12dp is converted to pixels once and shared by the header
        // views.
        int padding = SchooxUtils.dpToPxForContext(getContext(), 12);

        TextView title = new TextView(getContext());
        title.setText(jobTrainingName);
        title.setTextSize(18);
        title.setTypeface(SchooxUtils.typeface);
        title.setPadding(padding, padding, padding, 0);
        root.addView(title);

        TextView tasks = new TextView(getContext());
        tasks.setText(SchooxUtils.translate("Tasks") + ": " + jobTrainingTasks);
        tasks.setTypeface(SchooxUtils.typeface);
        tasks.setPadding(padding, 0, padding, padding);
        root.addView(tasks);
        // the home page's block knows no task count: the training's totals give it
        if (openFromHomePage)
            new TrainingTotalsTask(academyId, 0, 1, 0, 0, jobTrainingName, new ProgressTaskCallback<TrainingsResponse, Object>() {
                @Override
                public void onProgress(android.os.AsyncTask task, TrainingsResponse response, int code) {
                    // Only the training whose id matches this dashboard's updates the label; a
                    // reply without it leaves the count taken from the arguments.
                    for (JobTrainingItem item : response.getTrainings())
                        if (item.getId() == jobTrainingId)
                            tasks.setText(SchooxUtils.translate("Tasks") + ": " + item.getTasksCount());
                }

                @Override
                public void onError(android.os.AsyncTask task, Object error) {
                }

                @Override
                public void onCancel(android.os.AsyncTask task) {
                }
            }).execute();

        FrameLayout listContainer = new FrameLayout(getContext());
        // The generated id gives the child fragment manager a container to place the members list
        // into.
        containerId = View.generateViewId();
        listContainer.setId(containerId);
        // Zero height with weight 1 lets the list take all the height left under the two header
        // lines.
        root.addView(listContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OnTheJobUsersViewModel.users.observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                // The users LiveData is static and typed Object, so any value that is not a
                // DashboardEvent is ignored.
                if (!(value instanceof DashboardEvent))
                    return;
                DashboardEvent event = (DashboardEvent) value;
                // Events that carry no list, or whose list was removed, are dropped so that no
                // detached fragment is updated.
                if (event.getFragment() == null || !event.getFragment().isAdded())
                    return;
                List<TrainingTrainee> trainees = TrainingTrainee.parseList(event.getData(), jobTrainingType);
                // A full page means more may follow: with a page size of 10, 10 trainees offer
                // loading more and 7 do not; a null list offers none.
                boolean hasMore = trainees != null && trainees.size() >= event.getPageSize();
                event.getFragment().showLoading(false);
                event.getFragment().showMembers(trainees, hasMore, isFiltered(), event.getOffset());
            }
        });
        // A failure does not say which list asked, so the list from the last loadUsers call stops
        // its spinner and a network error is shown.
        OnTheJobUsersViewModel.failure.observe(getViewLifecycleOwner(), code -> {
            if (loadingFragment != null && loadingFragment.isAdded())
                loadingFragment.showLoading(false);
            SchooxUtils.showNetworkError(getActivity());
        });

        // The members list is added only on first creation, starting with no trainees and with
        // this fragment as its callback.
        if (savedInstanceState == null) {
            JobTrainingMembersFragment members = JobTrainingMembersFragment.newInstance(1, false, null, -1,
                    new ArrayList<TrainingTrainee>(), true, this);
            getChildFragmentManager().beginTransaction().replace(containerId, members, "members").commit();
        }
    }

    /** Whether a unit or job filter narrows the trainees shown. */
    private boolean isFiltered() {
        // Null, empty or "0" means no selection; for example, unit "0" with job "15" counts as
        // filtered because of the job.
        return (filter.getSUnit() != null && !filter.getSUnit().isEmpty() && !filter.getSUnit().equals("0"))
                || (filter.getSJob() != null && !filter.getSJob().isEmpty() && !filter.getSJob().equals("0"));
    }

    private void loadUsers(JobTrainingMembersFragment fragment, int offset) {
        // Recorded before the request so the failure observer knows which spinner to stop.
        loadingFragment = fragment;
        fragment.showLoading(true);
        // The filter's type, above unit, unit and job narrow the trainees; offset selects the page
        // and PAGE_SIZE its length.
        viewModel.loadUsers(fragment, academyId, jobTrainingId, filter.getSType(), filter.getSAboveUnit(), filter.getSUnit(),
                filter.getSJob(), offset, "", "", "", "", 0, false, PAGE_SIZE, jobTrainingType);
    }

    @Override
    public void onRequestMemberList(JobTrainingMembersFragment fragment) {
        loadUsers(fragment, 0);
    }

    @Override
    public void onOpenUnitMembers(JobTrainingMembersFragment fragment, TrainingOption unit, int type, int offset) {
        // The unit and type are not passed on: the page at offset is loaded with the dashboard's
        // own filter.
        loadUsers(fragment, offset);
    }

    @Override
    public void onMemberClick(TrainingTrainee trainee) {
        Intent intent = new Intent(getActivity(), Activity_MemberDashboardJobTraining.class);
        Bundle bundle = new Bundle();
        // Only the id, name, photo and item count come from the trainee; surname, hours and rate
        // are sent blank or zero, and both marking flags are false.
        bundle.putLong("memberId", trainee.getId());
        bundle.putString("memberName", trainee.getName());
        bundle.putString("memberSurname", "");
        bundle.putString("memberPhoto", trainee.getPhoto());
        bundle.putString("hours", "0");
        bundle.putInt("items", trainee.getTraineeAll());
        bundle.putInt("rate", 0);
        bundle.putBoolean("canMark", false);
        bundle.putBoolean("canMarkRequired", false);
        bundle.putBoolean("isMyDashboard", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onHeaderClicked(JobTrainingMembersFragment fragment, int type) {
        // Tapping the header closes that list instead of loading anything.
        fragment.dismissFragment();
    }

    @Override
    public void onShowHeaderMembers(JobTrainingMembersFragment fragment, TrainingOption unit, int type) {
        // Reloads from the first page; the given unit and type are not used.
        loadUsers(fragment, 0);
    }

    /** Asks the server to collect the trainees' signatures of this training and mail them. */
    public void downloadSignatures() {
        // Sends the same filter values the listing uses.
        new BulkDownloadSignaturesTask(academyId, 0, "", jobTrainingId, jobTrainingType, "",
                filter.getSAboveUnit(), filter.getSJob(), filter.getSType(), filter.getSUnit(),
                new ApiClient.RequestCallback() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity; in that
                        // case nothing is shown.
                        if (getActivity() == null)
                            return;
                        String message = response.optString("message", "");
                        // The server's message is preferred; an empty or absent one is replaced by
                        // the generic notice.
                        SchooxUtils.showSnackbar(getActivity(), !message.isEmpty() ? message
                                : SchooxUtils.translate("The report is on the way! Please check your downloads"));
                    }

                    @Override
                    public void onError(String error) {
                        if (getActivity() != null)
                            SchooxUtils.showNetworkError(getActivity());
                    }
                }).execute();
    }

    /** Downloads the trainees' home assignments of this training (a zip file). */
    public void downloadHomeAssignments() {
        // The request is a plain URL whose query names the academy, the training and the
        // training's type.
        String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=bulkDownloadHomeAssignments&page=dashboard"
                + "&acadId=" + academyId + "&jid=" + jobTrainingId + "&jtType=" + jobTrainingType;
        // The saved file is named after the training with a fixed suffix and a zip extension.
        SchooxUtils.downloadFile(Application_Schoox.getInstance(), url, jobTrainingName + "_Home_Assignments", "zip", true);
        // The notice appears right after the download is handed off, without waiting for any
        // result from it.
        SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("The report is on the way! Please check your downloads"));
    }
}
