/*
 * Shows a course's steps in a list under a prerequisites header, with all data supplied through
 * updateData rather than fetched here. The host activity must implement
 * OnLectureFragmentInteraction: onAttach checks that, onActivityCreated registers the fragment
 * with it, and its status and block-message answers decide which alert a tap shows. Each
 * updateData call stores the steps and course flags, then redraws the list through updateStepList
 * and the header through updateHeaderVisibility. Tapping the header opens Activity_Prerequisites
 * for courseId unless the header is shown and all prerequisites are completed.
 */
package core.schoox.course_card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import core.schoox.db.offline.OfflineLecture;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A simple {@link CategoryFragment} subclass.
 * Use the {@link CoursePrerequisitesFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CoursePrerequisitesFragment extends CategoryFragment implements AdapterView.OnItemClickListener, CourseStepAdapter.LectureClickListener {


    /**
     * Must be implemented by the activity hosting this fragment; onAttach throws a
     * RuntimeException otherwise, and the reference is dropped again in onDetach.
     */
    protected interface OnLectureFragmentInteraction {

        /**
         * Registers the fragment with its host once the activity is created
         */
        void registerFragment(CoursePrerequisitesFragment fragment);

        /**
         * @param el The lesson element
         * @return The lesson status
         */
        int getStepStatus(LessonDetails el);

        /**
         * @param el the lesson element. If it's locked, the relevant message is returned, otherwise null or empty
         * @return message
         */
        String getStepBlockMessage(StepItem el);
    }

    // UI
    private ListView listView;
    private ProgressBar progressBar;
    private Button emptyButton;
    private CourseStepAdapter adapter;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private TextView messageText;
    private ImageView leftIcon;
    private ImageView statusIcon;

    // Data
    private ArrayList<StepItem> steps;
    /**
     * Offline lectures keyed by id, passed straight to the adapter together with the steps.
     */
    private Map<Long, OfflineLecture> offlineItems;
    /**
     * Null before onAttach and after onDetach, so the click handlers that call it depend on the
     * fragment being attached.
     */
    private OnLectureFragmentInteraction interactionListener;

    /**
     * Whether the header is shown at all; when true, allCompleted picks between its completed and
     * pending looks.
     */
    private boolean prerequisitesVisible;
    private boolean allCompleted;
    private boolean expanded;
    private boolean sequential;
    private boolean inProgress;
    private boolean loading;
    private boolean canView;
    private boolean compact;
    private boolean showDetails;
    private int listMode;
    private boolean viewOnly;
    /**
     * Read only by the header click listener, which forwards it to Activity_Prerequisites.
     */
    private int courseId;
    private View rootView;


    public CoursePrerequisitesFragment() {
        // Required empty public constructor
    }

    /**
     * Opens Activity_Prerequisites unless prerequisitesVisible and allCompleted are both true, so
     * a shown, completed header does nothing on tap; academyId is read from the current user
     * session's academy at click time.
     */
    private View.OnClickListener prerequisitesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!prerequisitesVisible || !allCompleted) {
                Intent intent2 = new Intent(getActivity(), Activity_Prerequisites.class);
                Bundle b = new Bundle();
                b.putInt("mode", 1);
                b.putInt("courseId", courseId);
                b.putInt("academyId", getSchooxActivity().getUserSession().getAcademy().getId());
                intent2.putExtras(b);

                startActivity(intent2);
            }
        }
    };
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CoursePrerequisitesFragment.
     */
    public static CoursePrerequisitesFragment newInstance() {
        // Takes no arguments: every value the fragment shows arrives later through updateData.
        CoursePrerequisitesFragment fragment = new CoursePrerequisitesFragment();
        return fragment;
    }

    protected void showAlertDialog(String message) {
        DialogFragment dlgFrag = new AlertDialogFragment.Builder()
                .setMessage(message)
                .setOkText(core.schoox.utils.SchooxUtils.translate("OK"))
                .build();
        dlgFrag.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
        // Applied after show; it stops back presses and outside touches from dismissing the
        // dialog.
        dlgFrag.setCancelable(false);
    }

    private void updateHeaderState() {
        titleText.setTypeface(core.schoox.utils.SchooxUtils.typeface, Typeface.BOLD);
        messageText.setTypeface(core.schoox.utils.SchooxUtils.typeface, Typeface.ITALIC);

        // The completed branch hides the header and its icons even though updateHeaderVisibility
        // has just made it visible, because this call runs after that one; the pending branch
        // never sets the header's own visibility and relies on that earlier call.
        if (allCompleted) {
            headerLayout.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            headerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), core.schoox.ColorIds.prerequisites_completed_background));
            leftIcon.setVisibility(View.GONE);
            statusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), core.schoox.DrawableIds.ic_prerequisites_completed));
            statusIcon.setVisibility(View.GONE);
            String completedPrerequisitesMessage = core.schoox.utils.SchooxUtils.translate("All prerequisites are completed!");
            titleText.setText(completedPrerequisitesMessage);
            titleText.setTextColor(ContextCompat.getColor(getActivity(), core.schoox.ColorIds.prerequisites_completed_text));
        } else {
            messageText.setVisibility(View.VISIBLE);
            leftIcon.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), core.schoox.DrawableIds.ic_prerequisites));
            headerLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), core.schoox.ColorIds.prerequisites_pending_background));
            titleText.setText(core.schoox.utils.SchooxUtils.translate("Prerequisites"));
            titleText.setTextColor(ContextCompat.getColor(getActivity(), core.schoox.ColorIds.prerequisites_pending_text));
            messageText.setText(core.schoox.utils.SchooxUtils.translate("Steps will be available after you complete prerequisites"));

        }
    }

    /**
     * Calls updateHeaderState only when the header is shown, so a hidden header keeps whatever
     * texts and colours it had before.
     */
    private void updateHeaderVisibility() {
        if (prerequisitesVisible) {
            headerLayout.setVisibility(View.VISIBLE);
            updateHeaderState();
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses among three displays: steps null while not loading shows only the empty button;
     * otherwise the adapter is created or refreshed and the list shown, then swapped back to the
     * empty button if the list has no items. Example: updateData with an empty list and loading
     * false ends with the list hidden and "No steps to show" visible.
     */
    private void updateStepList() {
        if (steps == null && !loading) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        } else {
            // The adapter is built with all flags and rebuilt only when showDetails changes; later
            // calls push the other current values through its setters instead of recreating it.
            if (adapter == null) {
                adapter = new CourseStepAdapter(getContext(), steps, offlineItems, listMode, viewOnly, prerequisitesVisible, allCompleted, inProgress, sequential, expanded, compact, showDetails, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setSteps(steps);
                adapter.setOfflineItems(offlineItems);
                adapter.setViewMode(listMode);
                adapter.setCompact(viewOnly);
                adapter.setFlagged(inProgress);
                adapter.setPinned(sequential);
                adapter.setHighlighted(allCompleted);
                adapter.setGated(prerequisitesVisible);
                adapter.setLocked(expanded);
                adapter.setEditable(compact);
                adapter.notifyDataSetChanged();
            }

            listView.setOnItemClickListener(this);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);
            // An empty list still leaves the adapter attached, so a later non-empty update only
            // has to show the list again.
            if (steps.size() == 0) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Redraws rows without passing new data; before the first updateData there is no adapter, so
     * it only logs and returns.
     */
    protected void refreshAdapter() {
        if (adapter == null) {
            core.schoox.utils.SchooxUtils.logDebug("lecture adapter is null");
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLectureClick(LessonDetails li) {

        // The status comes from the host, not from the LessonDetails itself.
        int status = interactionListener.getStepStatus(li);

        // status 2: the step is locked
        if (status == 2) {
            // In view-only mode a locked step stays silent; otherwise the lesson's own message is
            // shown, not the host's block message that onItemClick uses.
            if (!viewOnly) {
                showAlertDialog(li.getMessage());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(core.schoox.LayoutIds.fragment_course_steps, container, false);
        // Starts empty; updateData later replaces this list with the one it is given.
        steps = new ArrayList<>();
        emptyButton = (Button) rootView.findViewById(core.schoox.ViewIds.empty_button);
        emptyButton.setTypeface(SchooxUtils.typeface);
        emptyButton.setText(core.schoox.utils.SchooxUtils.translate("No steps to show"));

        progressBar = (ProgressBar) rootView.findViewById(core.schoox.ViewIds.progress_bar);
        // Loading state until the first updateData: spinner visible, list hidden.
        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setVisibility(View.GONE);

        headerLayout = (RelativeLayout) rootView.findViewById(core.schoox.ViewIds.prerequisites_header);
        titleText = (TextView) rootView.findViewById(core.schoox.ViewIds.prerequisites_title);
        messageText = (TextView) rootView.findViewById(core.schoox.ViewIds.prerequisites_message);
        leftIcon = (ImageView) rootView.findViewById(core.schoox.ViewIds.prerequisites_left_icon);
        statusIcon = (ImageView) rootView.findViewById(core.schoox.ViewIds.prerequisites_status_icon);
        headerLayout.setOnClickListener(prerequisitesClickListener);

        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Enforcing the interface at attach time lets the later callbacks use interactionListener
        // without type checks.
        if (context instanceof OnLectureFragmentInteraction) {
            interactionListener = (OnLectureFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLectureFragmentInteraction");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // The position is used directly as an index into steps; a null or empty message means the
        // step is open and nothing happens.
        String blockMessage = interactionListener.getStepBlockMessage(steps.get(position));
        if (blockMessage != null && !"".equalsIgnoreCase(blockMessage)){
            showAlertDialog(blockMessage);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering needs interactionListener, which onAttach has already set by this point in
        // the lifecycle.
        interactionListener.registerFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders rows on return to the foreground; there is nothing to do if no data has
        // arrived yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the views from onCreateView, since both update methods touch them; it stores every
     * value first, then refreshes the list before the header.
     */
    protected void updateData(ArrayList<StepItem> stepItems, Map<Long, OfflineLecture> offlineItems, int listMode, boolean viewOnly, int courseId, boolean prerequisitesVisible,
                              boolean allCompleted,
                              boolean inProgress,
                              boolean sequential,
                              boolean canView,
                              boolean expanded,
                              boolean compact,
                              boolean showDetails,
                              boolean loading) {
        this.steps = stepItems;
        this.offlineItems = offlineItems;
        this.listMode = listMode;
        this.viewOnly = viewOnly;
        this.courseId = courseId;
        this.prerequisitesVisible = prerequisitesVisible;
        this.allCompleted = allCompleted;
        this.sequential = sequential;
        this.inProgress = inProgress;
        this.canView = canView;
        this.expanded = expanded;
        this.compact = compact;
        // Example: a previous call with showDetails false and this one with true nulls the adapter
        // here, so updateStepList builds a fresh one; two calls both with true keep the existing
        // adapter.
        if (adapter != null && this.showDetails != showDetails) {
            adapter = null;
        }
        this.showDetails = showDetails;
        this.loading = loading;
        updateStepList();
        updateHeaderVisibility();
    }


}
