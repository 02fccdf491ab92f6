/*
 * Shows the sections and steps of one curriculum for a member and refreshes them when progress
 * changes. Its configuration arrives as a CurriculaStepsState in the arguments and is saved again
 * under the same "state" key. Each new view asks CurriculumStepsViewModel to load the curriculum.
 * The steps observer sorts the sections, builds the section adapter on the first non-empty result
 * and afterwards only swaps its data, while the loading observer switches between spinner and
 * content. A local "updateCurriculaProgress" broadcast triggers the same load, and tapping a
 * course opens Activity_CourseSteps unless fromMember is set.
 */
package core.schoox.dashboard.employees.curricula_steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.course_steps.Activity_CourseSteps;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.GridUtils.GridSpacingDecoration;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.Collections;

public class CurriculaStepsFragment extends Fragment implements LoadMoreListView.LoadMoreListener, CurriculaSectionAdapter.SectionActionListener {


    /**
     * Carries every value needed to load the curriculum and open a course as one Serializable
     * object in the fragment's bundle; the fields are final, so a change means building a new
     * state.
     */
    public static class CurriculaStepsState implements Serializable {
        final long userId;
        final boolean past;
        final int memberType;
        final long memberId;
        final int curriculumId;
        final int onlyUserRegisteredEvents;
        final boolean fromMember;
        final String memberName;
        final String memberLastName;
        final String memberPhoto;

        public CurriculaStepsState(long userId, boolean past, int memberType, long memberId, int curriculum_id, int onlyUserRegisteredEvents, boolean fromMember, String memberName, String memberLastName, String memberPhoto) {
            this.userId = userId;
            this.past = past;
            this.memberType = memberType;
            this.memberId = memberId;
            this.curriculumId = curriculum_id;
            this.onlyUserRegisteredEvents = onlyUserRegisteredEvents;
            this.fromMember = fromMember;
            this.memberName = memberName;
            this.memberLastName = memberLastName;
            this.memberPhoto = memberPhoto;

        }
    }

    private RecyclerView sectionList;
    private CurriculaSectionAdapter sectionAdapter;
    private LinearLayoutManager layoutManager;

    private CurriculumStepsViewModel viewModel;
    private View rootView;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private boolean tabletMode;
    private boolean adapterCreated;
    /**
     * Holds this fragment, which is passed to the section adapter as both its load-more listener
     * and its section listener.
     */
    private CurriculaStepsFragment listener;


    /**
     * Reloads with the current arguments whenever the broadcast arrives; it is registered in
     * onCreate and unregistered in onDetach.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.loadCurriculum(args.userId, args.memberType, args.memberId, args.past, args.curriculumId, args.onlyUserRegisteredEvents);
        }
    };
    private CurriculaStepsState args;

    public static CurriculaStepsFragment newInstance(CurriculaStepsState state) {
        CurriculaStepsFragment instance = new CurriculaStepsFragment();

        // Stored under "state", the key that restoreArgs and onSaveInstanceState also use.
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        instance.setArguments(args);

        return instance;
    }

    private void restoreArgs(Bundle inState) {
        args = (CurriculaStepsState) inState.getSerializable("state");
    }


    /**
     * Must run after rootView is inflated and viewModel is set, since it reads views from the
     * former and starts a load through the latter.
     */
    private void initViews() {
        sectionList = (RecyclerView) rootView.findViewById(ViewIds.viewSectionListView);
        layoutManager = new LinearLayoutManager(getActivity());
        sectionList.setLayoutManager(layoutManager);

        GridSpacingDecoration sectionDecoration = new GridSpacingDecoration(1, SchooxUtils.dpToPxForContext(getActivity(), 4), true);
        sectionList.addItemDecoration(sectionDecoration);

        contentLayout = (RelativeLayout) rootView.findViewById(ViewIds.contentLayout);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.loadingProgress);
        viewModel.loadCurriculum(args.userId, args.memberType, args.memberId, args.past, args.curriculumId, args.onlyUserRegisteredEvents);
        // Tablet mode is inferred from whether the inflated layout contains the tablet indicator
        // view; the flag is passed on when a course is opened.
        tabletMode = rootView.findViewById(ViewIds.tabletIndicator) != null;

    }


    @Override
    public void onLoadMore() {
        sectionAdapter.finishLoading();
    }

    @Override
    public void scrollToSection(int position) {
        // Places the section's card 20 pixels below the top of the list.
        layoutManager.scrollToPositionWithOffset(position, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred, so arguments kept across recreation win over the original
        // ones.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        restoreArgs(bundle);
        // Scoped to this fragment, so the view model and its data outlive a recreated view.
        viewModel = ViewModelProviders.of(this).get(CurriculumStepsViewModel.class);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(progressReceiver, new IntentFilter("updateCurriculaProgress"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        listener = this;
        // Reset because a new view has a new RecyclerView, which needs a new adapter attached to
        // it on the first result.
        adapterCreated = false;
        rootView = inflater.inflate(LayoutIds.fragmentCurriculaSteps, container, false);
        initViews();
        // Observed with the view as owner, so observers are removed when the view is destroyed.
        viewModel.getSteps().observe(getViewLifecycleOwner(), new Observer<CurriculaAllSectionsResponse>() {
            @Override
            public void onChanged(CurriculaAllSectionsResponse response) {
                if (response != null) {
                    SchooxUtils.logDebug(response.toString());
                    if (!response.getSectionList().isEmpty()) {
                        // Sorts in place by section id before display, so the first adapter and
                        // later updates see the same order.
                        Collections.sort(response.getSectionList(), CurriculumSection.SECTION_ID_ORDER);
                        if (!adapterCreated) {
                            adapterCreated = true;
                            sectionAdapter = new CurriculaSectionAdapter(sectionList, response.getSectionList(), (Application_Schoox) getActivity().getApplication(), listener, listener);
                            sectionList.setAdapter(sectionAdapter);
                        } else {
                            sectionAdapter.setSections(response.getSectionList());
                        }

                        // Load-more is paused after each update, matching onLoadMore, which
                        // fetches nothing.
                        sectionAdapter.pauseLoadMore();
                        sectionList.setVisibility(View.VISIBLE);
                    } else {
                        // An empty section list hides the list, while a null response changes
                        // nothing.
                        sectionList.setVisibility(View.GONE);
                    }
                }
            }
        });

        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    // While loading, the spinner shows and the content is hidden; once loading
                    // ends, the reverse applies.
                    progressBar.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                    contentLayout.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                }

            }
        });


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", args);
    }

    @Override
    public void onCourseClick(CurriculumCourse course) {
        // When fromMember is set, course taps do nothing.
        if (args.fromMember)
            return;
        Intent newActivity = new Intent(getActivity(), Activity_CourseSteps.class);
        Bundle m = new Bundle();
        m.putLong("memberId", args.memberId);
        m.putInt("courseId", course.getCourseId());
        // First and last name are joined with a space into the single name extra.
        m.putString("memberName", args.memberName + " " + args.memberLastName);
        m.putString("memberPhoto", args.memberPhoto);
        m.putBoolean("tabletMode", tabletMode);
        m.putBoolean("fromCareer", false);
        newActivity.putExtras(m);


        startActivity(newActivity);
    }




}
