/*
 * Shows the prerequisites or equivalents of a course, tpId or event as a paged list and opens the
 * matching card screen when an item is tapped. newInstance stores the launch parameters in the
 * arguments bundle. onCreateView reads them back, starts the first load through
 * PrerequisitesViewModel and observes its static LiveData for loading state, errors, coursesResult
 * and eventsResult. A coursesResult value replaces data and rebuilds the adapter, an eventsResult
 * value is appended to data, and the loadingMore flag decides whether onLoadMore requests another
 * page. Local broadcasts about course, lecture, exam, poll and curriculum progress patch the
 * matching item, and a progress of 100 reloads the list from position 0.
 */
package core.schoox.prerequisites;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.Course;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.CourseModule;
import core.schoox.course_card.LectureProgress;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.exams.ExamDetails;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

public class PrerequisitesFragment extends CategoryFragment implements LoadMoreListView.LoadMoreListener, PrerequisitesAdapter.ItemClickListener {

    private PrerequisitesViewModel viewModel;
    private View                   view;

    private int    academyId;
    private int    tpId;
    private int    eventId;
    private String eventType;
    private int    courseId;
    private int    mode;

    /**
     * isEquivalent hides the completion header. Together with isManaged, it decides which taps
     * open a card.
     */
    private boolean isEquivalent;
    private boolean isManaged;

    private RecyclerView recyclerView;
    private TextView     statusText;
    private TextView     subtitleText;
    private ImageView    statusIcon;

    private RelativeLayout contentLayout;
    private RelativeLayout infoLayout;
    private ProgressBar    progressBar;

    /**
     * The current merged list. Each coursesResult value replaces it and appendPrerequisites grows
     * it. It is null until the first result arrives, which updateProgress checks for.
     */
    private PrerequisiteResponse data;
    private PrerequisitesAdapter adapter;

    /**
     * Once true, onLoadMore only calls finishLoading on the adapter instead of asking the view
     * model for more. A coursesResult or eventsResult with hasMore resets it to false.
     */
    private boolean         loadingMore      = false;
    /**
     * Self-reference used inside the anonymous observers, where this refers to the observer.
     */
    private PrerequisitesFragment fragment;

    /**
     * Handles curriculum progress. The float extra is truncated to an int, so 99.7 becomes 99 and
     * only a value from 100.0 up to just under 101 triggers the reload in updateProgress.
     */
    private BroadcastReceiver updateProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("updateCurriculaProgress")) {
                SchooxUtils.logDebug("Fragment_Prerequisites: update-prerequisite-curriculum");
                int   progress                                 = (int) intent.getFloatExtra("curriculumProgress", 0);
                int   id                                       = intent.getIntExtra("curriculumId", 0);
                updateProgress(id, progress);
            }
        }
    };

    /**
     * Maps four progress broadcasts to updateProgress. A course update uses the course's parent
     * key and score value. Lecture, exam and poll updates use the course id and course progress of
     * their payload. An intent without its payload is ignored.
     */
    private BroadcastReceiver courseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("Fragment_Prerequisites");
            if (intent.getAction()
                    .equalsIgnoreCase("update-course-from-server")) {
                Course course = (Course) intent.getSerializableExtra("course");
                if (course != null) {
                    SchooxUtils.logDebug("Fragment_Prerequisites: update-course-from-server");
                    SchooxUtils.logDebug(Integer.toString(course.getParentKey()));
                    SchooxUtils.logDebug(Integer.toString((int) course.getScoreValue()));
                    updateProgress(course.getParentKey(), (int) course.getScoreValue());
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("update-lecture")) {
                LectureProgress lectureProgress = (LectureProgress) intent.getSerializableExtra("progressObject");
                if (lectureProgress != null) {
                    SchooxUtils.logDebug("Fragment_Prerequisites: update-lecture");
                    SchooxUtils.logDebug(Integer.toString(lectureProgress.getCourseId()));
                    SchooxUtils.logDebug(Integer.toString(lectureProgress.getCourseProgress()));
                    updateProgress(lectureProgress.getCourseId(), lectureProgress.getCourseProgress());
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("update-exam")) {
                ExamDetails examProgress = (ExamDetails) intent.getSerializableExtra("examProgress");
                if (examProgress != null) {
                    SchooxUtils.logDebug("Fragment_Prerequisites: update-exam");
                    SchooxUtils.logDebug(Integer.toString(examProgress.getCourseId()));
                    SchooxUtils.logDebug(Integer.toString(examProgress.getCourseProgress()));
                    updateProgress(examProgress.getCourseId(), examProgress.getCourseProgress());
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("update-poll")) {
                // The extra is cast to CourseModule and held as a LectureProgress. A payload of
                // any other class throws ClassCastException here.
                LectureProgress pollProgress = (CourseModule) intent.getSerializableExtra("pollProgressObject");
                if (pollProgress != null) {
                    SchooxUtils.logDebug("Fragment_Prerequisites: update-poll");
                    SchooxUtils.logDebug(Integer.toString(pollProgress.getCourseId()));
                    SchooxUtils.logDebug(Integer.toString(pollProgress.getCourseProgress()));
                    updateProgress(pollProgress.getCourseId(), pollProgress.getCourseProgress());
                }
            }
        }
    };

    /**
     * Marks paging as finished, so later onLoadMore calls take the finishLoading branch instead of
     * requesting another page.
     */
    private void loadNextPage() {
        loadingMore = true;
        adapter.pauseLoadMore();
    }

    /**
     * Stores every launch parameter in the arguments bundle. onCreateView reads them back under
     * the same keys, so the keys in both places must match.
     */
    public static PrerequisitesFragment newInstance(int academyId, int courseId, int tpId, int eventId,
                                                    String eventType, int mode, boolean isEquivalent,
                                                    boolean isManaged) {
        PrerequisitesFragment fragment = new PrerequisitesFragment();
        Bundle      b = new Bundle();
        b.putInt("academyId", academyId);
        b.putInt("courseId", courseId);
        b.putInt("tpId", tpId);
        b.putInt("eventId", eventId);
        b.putString("eventType", eventType);
        b.putInt("mode", mode);
        b.putBoolean("isEquivalent", isEquivalent);
        b.putBoolean("isManaged", isManaged);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Unless isEquivalent is set, data must already hold a result, because the non-equivalent
     * branch reads data.isAllCompleted().
     */
    private void updateStatusViews() {
        statusText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        subtitleText.setTypeface(SchooxUtils.typeface, Typeface.ITALIC);

        // Equivalent lists hide the header and return before data is read. subtitleText keeps its
        // layout visibility.
        if (isEquivalent) {
            infoLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            return;
        }

        if (data.isAllCompleted()) {
            statusIcon.setVisibility(View.GONE);
            subtitleText.setText("");
            String translatedText = SchooxUtils.translate("All prerequisites are completed!");
            statusText.setText(translatedText);
            statusText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.completedColor));
        } else {
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setText(SchooxUtils.translate("Prerequisites Remaining"));
            statusText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.remainingColor));
            subtitleText.setText(SchooxUtils.translate("Steps will be available after you complete prerequisites"));
        }
    }

    /**
     * Adds the new page to the existing list in place and takes hasMore from the newest page only.
     * For example, 20 items plus a page of 10 with hasMore false leave 30 items and stop paging.
     */
    private void appendPrerequisites(PrerequisiteResponse response) {
        data.getPrerequisites()
                .addAll(response.getPrerequisites());
        data.setHasMore(response.hasMore());
    }

    @Override
    public void onItemClick(Prerequisite prerequisite) {
        if ((prerequisite.getIcon() != null && prerequisite.getIcon()
                .equalsIgnoreCase("Event")) || (prerequisite.getType() != null && prerequisite.getType()
                .equalsIgnoreCase("Event"))) {
            if (prerequisite.isBundle()) {
                Bundle  extras = new Bundle();
                extras.putInt("master_id", prerequisite.getId());
                extras.putString("bundle_title", prerequisite.getTitle());
                extras.putInt("sequencial_index", 0);
                // context must be non-null here. iltEvents maps to type 0 and any other context
                // maps to 1.
                extras.putInt("type", prerequisite.getContext()
                        .equalsIgnoreCase("iltEvents") ? 0 : 1);
                Intent intent = new Intent(getActivity(), Activity_EventBundles.class);
                intent.putExtras(extras);
                startActivity(intent);
            } else {
                Bundle  extras = new Bundle();
                extras.putInt("event_id", prerequisite.getId());
                extras.putString("event_title", prerequisite.getTitle());
                extras.putInt("sequencial_index", 0);
                extras.putInt("type", prerequisite.getContext()
                        .equalsIgnoreCase("iltEvents") ? 0 : 1);
                Intent intent = new Intent(getActivity(), Activity_EventCard.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        // Unmanaged equivalents that are not events open only when enrolled
        } else if (isManaged || (!isEquivalent || prerequisite.isEnrolled() || ((prerequisite.getIcon() == null || prerequisite.getIcon()
                .equalsIgnoreCase("Event")) && (prerequisite.getType() == null || prerequisite.getType()
                .equalsIgnoreCase("Event"))))) {
            // Course detection mirrors the event test: icon or type equals Course, ignoring case.
            if ((prerequisite.getIcon() != null && prerequisite.getIcon()
                    .equalsIgnoreCase("Course")) || (prerequisite.getType() != null && prerequisite.getType()
                    .equalsIgnoreCase("Course"))) {
                Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
                Bundle bundle = new Bundle();
                bundle.putInt("courseId", prerequisite.getId());
                bundle.putString("courseTitle", prerequisite.getTitle());
                bundle.putString("imageUrl", prerequisite.getImage());
                bundle.putInt("progress", prerequisite.getProgress());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Bundle  extras = new Bundle();
                extras.putInt("id", prerequisite.getId());
                extras.putString("image", prerequisite.getImage());
                extras.putString("title", prerequisite.getTitle());
                extras.putBoolean("enrolled", prerequisite.isEnrolled());
                // The curriculum card receives available as the inverse of enrolled.
                extras.putBoolean("available", !prerequisite.isEnrolled());
                Intent intent = new Intent(getActivity(), Activity_CurriculumCard.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }

    /**
     * Scans every item, so each entry with a matching id is updated. A progress of exactly 100
     * asks the view model to load again from position 0. Any other value only refreshes that row
     * through the adapter. Nothing happens before the first result has set data.
     */
    public void updateProgress(int id, final int progress) {
        if (data != null && data.getPrerequisites() != null) {
            for (int i = 0; i < data.getPrerequisites()
                    .size(); ++i) {
                if (data.getPrerequisites()
                        .get(i)
                        .getId() == id) {
                    data.getPrerequisites()
                            .get(i)
                            .setProgress(progress);
                    if (progress == 100) {
                        viewModel.loadPrerequisites(academyId, courseId, tpId, eventId, eventType, mode, 0, isEquivalent);
                    } else {
                        adapter.updateProgress(i, progress);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadingMore) {
            viewModel.loadEvents(academyId, courseId, tpId, mode, data.getPrerequisites()
                    .size(), isEquivalent);
        } else {
            adapter.finishLoading();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("update-lecture");
        filter.addAction("update-course-from-server");
        filter.addAction("update-exam");
        filter.addAction("update-poll");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.courseUpdateReceiver, filter);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("updateCurriculaProgress");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.updateProgressReceiver, mFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(LayoutIds.fragmentPrerequisites, container, false);

        viewModel = ViewModelProviders.of(this)
                .get(PrerequisitesViewModel.class);

        academyId = getArguments().getInt("academyId");
        tpId = getArguments().getInt("tpId");
        eventId = getArguments().getInt("eventId");
        eventType = getArguments().getString("eventType");
        courseId = getArguments().getInt("courseId");
        mode = getArguments().getInt("mode");
        isEquivalent = getArguments().getBoolean("isEquivalent");
        isManaged = getArguments().getBoolean("isManaged");
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        statusText = (TextView) view.findViewById(ViewIds.statusText);
        subtitleText = (TextView) view.findViewById(ViewIds.subtitleText);
        statusIcon = (ImageView) view.findViewById(ViewIds.statusIcon);
        contentLayout = (RelativeLayout) view.findViewById(ViewIds.contentLayout);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        infoLayout = (RelativeLayout) view.findViewById(ViewIds.infoLayout);

        // The view model's LiveData are static, so a value left by an earlier screen reaches new
        // observers at once. These flags are captured before the new load starts and swallow that
        // first replayed error or page. They are one-element arrays so that the anonymous
        // observers can clear them.
        final boolean[] skipStaleError = {PrerequisitesViewModel.errorCode.getValue() != null};
        final boolean[] skipStalePage = {PrerequisitesViewModel.eventsResult.getValue() != null};
        viewModel.loadPrerequisites(academyId, courseId, tpId, eventId, eventType, mode, 0, isEquivalent);

        fragment = this;
        PrerequisitesViewModel.errorCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (skipStaleError[0]) {
                    skipStaleError[0] = false;
                    return;
                }
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        PrerequisitesViewModel.isLoading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // The spinner and the content swap visibility, so only one of them shows at a
                // time.
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
        });

        PrerequisitesViewModel.coursesResult.observe(getViewLifecycleOwner(), new Observer<PrerequisiteResponse>() {
            @Override
            public void onChanged(PrerequisiteResponse response) {
                // A null value is ignored and leaves the current list in place.
                if (response == null) {
                    return;
                }

                data = response;
                updateStatusViews();

                // An empty list with everything completed closes the screen. After 600 ms it then
                // broadcasts update-course through the Application captured beforehand, because
                // the activity is finishing.
                if (data.getPrerequisites()
                        .isEmpty() && data.isAllPrerequisitesCompleted()) {
                    getActivity().finish();
                    final Application application = getSchooxActivity().getApplication();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("update-course");
                            LocalBroadcastManager.getInstance(application)
                                    .sendBroadcast(intent);
                        }
                    }, 600);
                }

                // The adapter is rebuilt for every coursesResult value, including the reload
                // triggered by a progress of 100.
                adapter = new PrerequisitesAdapter(recyclerView, data.getPrerequisites(), fragment, fragment, isEquivalent, isManaged);

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


                recyclerView.setAdapter(adapter);

                // Resetting the flag matters on reloads, since an earlier list may already have
                // ended paging.
                if (data.hasMore()) {
                    loadingMore = false;
                } else {
                    loadNextPage();
                }
            }
        });

        PrerequisitesViewModel.eventsResult.observe(getViewLifecycleOwner(), new Observer<PrerequisiteResponse>() {
            @Override
            public void onChanged(PrerequisiteResponse response) {
                if (response == null) {
                    return;
                }
                // Drops the one value replayed from before this view existed, as captured above.
                if (skipStalePage[0]) {
                    skipStalePage[0] = false;
                    return;
                }

                appendPrerequisites(response);

                // Null-checked because only the coursesResult observer creates the adapter.
                if (adapter != null) {
                    adapter.finishLoading();
                }

                if (data.hasMore()) {
                    loadingMore = false;
                } else {
                    loadNextPage();
                }

                if (adapter != null) {
                    // The merged list is handed back to the adapter and the whole list is redrawn.
                    adapter.setItems(data.getPrerequisites());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.courseUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.updateProgressReceiver);
    }

}
