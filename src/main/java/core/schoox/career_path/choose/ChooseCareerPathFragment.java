/*
 * Shows the jobs of a CareerPathData in a vertical list and turns row actions into requests.
 * Ranking and follow requests go to ChooseCareerPathViewModel with the data's academy and user ids
 * plus the job's id and position. Their results return through LiveData observers, which update
 * that job in the shared list and redraw the adapter. Preview opens Activity_PreviewPath for the
 * chosen job. A job leaves the list either after a successful follow here or when a local
 * broadcast with the update action names its position.
 */
package core.schoox.career_path.choose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.careerpath.CareerJob;
import core.schoox.career_path.preview_path.Activity_PreviewPath;
import core.schoox.career_path.preview_path.FollowResult;
import core.schoox.career_path.preview_path.JobInfo;
import core.schoox.career_path.preview_path.PreviewPathFragment;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.List;

public class ChooseCareerPathFragment extends CategoryFragment implements CareerPathAdapter.PathActionListener {

    private View rootView;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private ChooseCareerPathViewModel viewModel;

    private CareerPathAdapter adapter;
    private ChooseCareerPathFragment fragment;
    LinearLayoutManager layoutManager;

    /**
     * Read back from the arguments; its jobs list is the very list the adapter reads, so removing
     * from data.jobs is what removes a row.
     */
    private CareerPathData data;
    private List<CareerJob> jobs;
    /**
     * The follow result already acted on, compared by identity in the follow observer.
     */
    private FollowResult handledFollowResult;

    /**
     * Action of the local broadcast that removes a job; the sender puts the job's position in the
     * "position" extra.
     */
    public static String updatePathAction = "updatePathList";

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra yields -1, meaning there is nothing to remove.
            int position = intent.getIntExtra("position", -1);

            if (position == -1) {
                return;
            }

            // The removal has to come before the redraw, since the adapter only redraws and leaves
            // the list untouched.
            data.jobs.remove(position);
            adapter.onJobRemoved(position);
        }
    };

    /**
     * Passes the data through fragment arguments, which onCreateView reads back under the same
     * key.
     */
    public static ChooseCareerPathFragment newInstance(CareerPathData data) {
        ChooseCareerPathFragment fragment = new ChooseCareerPathFragment();
        Bundle args = new Bundle();
        args.putSerializable("allJobs", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void loadRanking(int position) {
        viewModel.requestRanking(
                data.academyId, data.userId, data.jobs.get(position).getJobId(), position
        );
    }

    @Override public void onItemToggled(int position) {
    }

    /**
     * Builds a JobInfo from the row's job with setMyJob(false) and sends it, the academy and user
     * ids and the row position under the "state" key.
     */
    @Override public void previewPath(int position) {
        Intent intent = new Intent(getSchooxActivity(), Activity_PreviewPath.class);
        Bundle bundle = new Bundle();

        JobInfo jobInfo = new JobInfo();
        jobInfo.setId(data.jobs.get(position).getJobId());
        jobInfo.setName(data.jobs.get(position).getName());
        jobInfo.setMyJob(false);

        bundle.putSerializable("state", new PreviewPathFragment.PreviewArgs(
                true, data.academyId, data.userId, jobInfo, position)
        );
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Registered on attach and unregistered in onDetach, so removals are heard for as long as the
     * fragment is attached, even while its view is gone.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(updatePathAction));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        fragment = this;
        rootView = inflater.inflate(LayoutIds.fragment_choose_career_path, container, false);
        // Scoped to the fragment, so requests in flight and their last results are kept when the
        // view is rebuilt.
        viewModel = ViewModelProviders.of(this).get(ChooseCareerPathViewModel.class);

        Bundle bundle = getArguments();
        data = (CareerPathData)bundle.getSerializable("allJobs");
        jobs = data.jobs;

        recyclerView = rootView.findViewById(ViewIds.jobs_recycler);
        adapter = new CareerPathAdapter(getActivity(), jobs, fragment);
        recyclerView.setAdapter(adapter);

        scrollView = rootView.findViewById(ViewIds.scroll_view);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // Each row gets 6 dp below it, converted to pixels for this screen.
        recyclerView.addItemDecoration(new ChooseCareerPathFragment.SpacingDecoration(
                SchooxUtils.dpToPxForContext(getActivity(), 6)));

        recyclerView.setLayoutManager(layoutManager);

        viewModel.getRankResult().observe(this, new Observer<JobPathResult>() {
            @Override
            public void onChanged(JobPathResult result) {
                // Non-null details mean both the load and the parse succeeded; the job is updated
                // in the shared list and the adapter redraws.
                if (result.getDetails() != null) {
                    if (adapter != null) {
                        data.jobs.get(result.getPosition()).setChoice(result.getDetails());
                        data.jobs.get(result.getPosition()).setSelected(true);
                        adapter.setJobDetails(result.getDetails(), result.getPosition());
                    }
                } else {
                    // A failed load clears the locked flag so the row collapses on redraw, and
                    // since the job is still not selected a later tap requests the ranking again.
                    if (adapter != null) {
                        data.jobs.get(result.getPosition()).setLocked(false);
                        adapter.notifyDataSetChanged();
                    }
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        // Tied to the view lifecycle, so a rebuilt view observes anew and LiveData hands it the
        // latest value again.
        viewModel.getFollowResult().observe(getViewLifecycleOwner(), new Observer<FollowResult>() {
            @Override
            public void onChanged(FollowResult result) {
                // That redelivered object was already handled and is skipped; acting on it again
                // would remove whatever job now sits at the same position.
                if (result != null && result == handledFollowResult) {
                    return;
                }
                handledFollowResult = result;
                // A null result means the follow failed, so only the network error is shown and
                // the list is left as is.
                if (result != null) {
                    if (adapter != null) {
                        data.jobs.remove(result.getPosition());
                        adapter.onJobRemoved(result.getPosition());

                        // Announces the change with an "updateView" local broadcast carrying
                        // update=true.
                        Intent intent = new Intent("updateView");
                        intent.putExtra("update", true);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override public void followPath(int position) {
        viewModel.requestFollow(
                data.academyId, data.userId, data.jobs.get(position).getJobId(), position
        );
    }

    /**
     * Serializable so it can travel in intent extras, saved state and fragment arguments; the ids
     * stay fixed while the job list is edited in place.
     */
    public static class CareerPathData implements Serializable {
        final long academyId;
        final long userId;
        List<CareerJob> jobs;

        public CareerPathData(long academyId, long userId, List<CareerJob> jobs) {
            this.academyId = academyId;
            this.userId = userId;
            this.jobs = jobs;
        }
    }

    /**
     * Adds vertical gaps between rows, with the first row also getting space on top.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                      @NonNull View view,
                      @NonNull RecyclerView parent,
                      @NonNull RecyclerView.State state) {

            // The first item gets extra space above it
            if (parent.getChildAdapterPosition(view) == 0) {
                // Twice the spacing: with the 6 dp passed in, the first row has 12 dp above it.
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }

}
