/*
 * Lists units or jobs, chosen by the type argument (2 for jobs, 1 for units), and opens a
 * RequestListFragment for the one the user taps. The host context must implement
 * UnitPickerListener; once the activity is created, the fragment tells the host it is ready. The
 * host then supplies data through showLoading, showUnits or filterUnits. A tap slides a copy of
 * the cell's header from the cell up to the top. After the animation, a child RequestListFragment
 * is added on the child back stack and handed to the host. removeOverlay plays the slide in
 * reverse, and every opened child fragment receives the same request list to use as its selection.
 */
package core.schoox.credits.admin_user_list_requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class UnitPickerFragment extends Fragment implements UnitGridAdapter.OnUnitClickListener {
    private int columnCount = 1;

    private UnitPickerListener listener;
    private View headerView, rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RequestListFragment requestFragment;
    /**
     * The duration, in milliseconds, of both the opening and the closing slide, and also the delay
     * before the follow-up work runs.
     */
    private long animDuration = 200;
    /**
     * The tapped cell's y, saved so removeOverlay can slide the header back to where the cell was.
     */
    private float previousY;
    /**
     * Holds the units or jobs currently bound. After filterUnits it holds only the filtered items.
     */
    private ArrayList<TrainingOption> jobs;
    /**
     * Passed to each child RequestListFragment as its selection list.
     */
    private ArrayList<UserRequestSummary> requests;
    private int clickedPosition;
    private boolean singleSelection;
    private Button unitsEmptyButton;
    private Button jobsEmptyButton;

    @SuppressWarnings("rawtypes")
    public static UnitPickerFragment newInstance(int columnCount, int type, boolean singleSelection) {
        UnitPickerFragment fragment = new UnitPickerFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects the tapped cell to be laid out, since its view is fetched by position to read its
     * coordinates.
     */
    @Override
    public void onUnitClick(final TrainingOption unit, final int type, final int pos) {
        SchooxUtils.logDebug("recycler starts at:" + recyclerView.getY());
        clickedPosition = pos;
        View view = recyclerView.getLayoutManager().findViewByPosition(pos);
        // The cell is hidden so that only the sliding header is seen leaving the list.
        view.setVisibility(View.GONE);
        float x = view.getX();
        float y = view.getY();
        SchooxUtils.logDebug("cell at:" + x + "," + y);
        final View animView = LayoutInflater.from(getContext())
                .inflate(LayoutIds.unit_header, null);
        //set the header
        ImageView typeIcon = (ImageView) animView.findViewById(ViewIds.type_icon);
        // The header icon follows the fragment's type: 2 shows the job icon, anything else the
        // unit icon.
        if (getArguments().getInt("type") == 2) {
            typeIcon.setImageResource(DrawableIds.ic_job);
        } else {
            typeIcon.setImageResource(DrawableIds.ic_unit);
        }

        TextView unitName = (TextView) animView.findViewById(ViewIds.title_text);
        unitName.setTypeface(SchooxUtils.typeface);
        unitName.setText(unit.getLabel());

        //move to the top
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(), 40));
        // The header is pinned to the top of the list's parent at a height of 40dp, converted to
        // pixels for this screen.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup) recyclerView.getParent()).addView(animView, params);
        previousY = y;
        //animate

        AnimationSet set = new AnimationSet(true);
        // The header has only just been added and is not laid out yet, so its getY is 0 and the
        // slide ends at the top. For a cell at y=240, the header starts 240px down and rises to 0
        // over 200 ms.
        TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.ABSOLUTE, y,
                TranslateAnimation.RELATIVE_TO_PARENT, animView.getY());
        translate.setDuration(animDuration);
        // Keeps the header at its final position after the animation.
        translate.setFillAfter(true);
        SchooxUtils.logDebug("x:" + animView.getX() + "y:" + animView.getY());
        SchooxUtils.logDebug("width:" + animView.getWidth() + "height:" + animView.getHeight());

        set.addAnimation(translate);

        // The header fades in from 30% to full opacity during the slide.
        AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
        alpha.setDuration(animDuration);
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        set.addAnimation(alpha);
        animView.startAnimation(set);


        // Uses the calling thread's looper, so the follow-up runs on the UI thread once the slide
        // has finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to open once the user has left the screen.
                if (!isAdded()) {
                    return;
                }
                // The tapped cell is made visible again; it may no longer be laid out, so a null
                // result is skipped.
                View cell = recyclerView.getLayoutManager().findViewByPosition(clickedPosition);
                if (cell != null) {
                    cell.setVisibility(View.VISIBLE);
                }

                // type is the value given to the adapter, which is the fragment's own type. Both
                // branches open the same child fragment and differ only in the back-stack name;
                // any other type opens nothing.
                if (type == 2) {
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    requestFragment = RequestListFragment.newInstance(1, true, unit, getArguments().getInt("type"), requests, singleSelection);

                    trans.addToBackStack("jobsBack");
                    trans.add(ViewIds.fragment_container, requestFragment);
                    trans.commit();
                    // The host gets the new child fragment so it can load that unit's requests
                    // into it.
                    listener.onUnitSelected(unit, getArguments().getInt("type"), requestFragment);
                } else if (type == 1) {
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    requestFragment = RequestListFragment.newInstance(1, true, unit, getArguments().getInt("type"), requests, singleSelection);

                    trans.addToBackStack("unitsBack");
                    trans.add(ViewIds.fragment_container, requestFragment);
                    trans.commit();
                    listener.onUnitSelected(unit, getArguments().getInt("type"), requestFragment);
                }
            }
        }, translate.getDuration());
    }

    /**
     * Reverses the opening slide, and does nothing unless a child fragment was opened. It handles
     * only the header and the cell, not the child fragment.
     */
    public void removeOverlay() {
        if (requestFragment != null) {
            try {
                // The cell is hidden again during the reverse slide; if it is not laid out, the
                // failure is ignored.
                recyclerView.getLayoutManager().findViewByPosition(clickedPosition).setVisibility(View.GONE);
            } catch (Exception e) {

            }
            View toggleView = (View) rootView.findViewById(ViewIds.header_layout);
            //move to old position
            SchooxUtils.logDebug("previous:" + previousY);
            AnimationSet set = new AnimationSet(true);
            // Slides the header_layout view from the top back down to previousY while it fades to
            // 30%.
            TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.ABSOLUTE, toggleView.getX(), TranslateAnimation.ABSOLUTE, toggleView.getX(),
                    TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.ABSOLUTE, previousY);
            translate.setFillBefore(true);
            translate.setDuration(animDuration);
            translate.setFillAfter(true);
            set.addAnimation(translate);

            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
            alpha.setDuration(animDuration);
            alpha.setFillAfter(true); // Tell it to persist after the animation ends
            set.addAnimation(alpha);
            toggleView.startAnimation(set);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the slide, the cell is shown again and the header view is removed from
                    // the list's parent.
                    View cell = recyclerView.getLayoutManager().findViewByPosition(clickedPosition);
                    if (cell != null) {
                        cell.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup) recyclerView.getParent()).removeView((View) rootView.findViewById(ViewIds.header_layout));
                }
            }, animDuration);
            // Cleared right away, so a second call before the delayed work runs does nothing.
            requestFragment = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host that this picker is ready for data; the host answers through showLoading,
        // showUnits or filterUnits.
        listener.onPickerReady(this, getArguments().getInt("type"));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement UnitPickerListener fails at once.
        if (context instanceof UnitPickerFragment.UnitPickerListener) {
            listener = (UnitPickerFragment.UnitPickerListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_unit_picker, container, false);

        //init the headers
        headerView = rootView.findViewById(ViewIds.header);

        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);

        unitsEmptyButton = (Button)rootView.findViewById(ViewIds.units_empty_button);
        unitsEmptyButton.setTypeface(SchooxUtils.typeface);
        jobsEmptyButton = (Button)rootView.findViewById(ViewIds.jobs_empty_button);
        jobsEmptyButton.setTypeface(SchooxUtils.typeface);
        progressBar.setVisibility(View.GONE);
        unitsEmptyButton.setVisibility(View.GONE);
        jobsEmptyButton.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.list);

        // A column count of 1 or less gives a vertical list; a larger count gives a grid with that
        // many columns.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // Items delivered by showUnits before this view was created are bound here. With no items
        // yet, the list stays empty and the progress bar stays hidden.
        if (jobs != null && jobs.size() > 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new UnitGridAdapter(jobs, this, getArguments().getInt("type")));
        } else if (jobs != null && jobs.size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type") == 2) {
                jobsEmptyButton.setVisibility(View.VISIBLE);
            } else {
                unitsEmptyButton.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Stores the data even before the view exists, in which case it returns early and onCreateView
     * binds the stored items.
     */
    public void showUnits(ArrayList<TrainingOption> units, ArrayList<UserRequestSummary> requests, boolean search) {
        this.jobs = units;
        this.requests = requests;
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // With search set, both empty buttons prompt the user to pick a unit or search; otherwise
        // they say that no jobs or no units were found.
        if(search){
            jobsEmptyButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
            unitsEmptyButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
        }else{
            jobsEmptyButton.setText(SchooxUtils.translate("No jobs found"));
            unitsEmptyButton.setText(SchooxUtils.translate("No units found"));
        }
        if (recyclerView != null && units.size() > 0) {
            jobsEmptyButton.setVisibility(View.GONE);
            unitsEmptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new UnitGridAdapter(jobs, this, getArguments().getInt("type")));
        } else if (recyclerView != null && units.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            // Only the empty button that matches the type is shown: the jobs button for 2, the
            // units button for anything else.
            if (getArguments().getInt("type") == 2) {
                jobsEmptyButton.setVisibility(View.VISIBLE);
            } else {
                unitsEmptyButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Keeps the units whose trimmed label contains the trimmed query, ignoring case. The query "
     * Sal " becomes "sal" and matches "Sales Floor", and an empty query keeps every unit. Pass the
     * full list each time, because showUnits stores only the filtered result.
     */
    public void filterUnits(ArrayList<TrainingOption> units, ArrayList<UserRequestSummary> requests,
                            String pQuery, boolean search) {
        ArrayList<TrainingOption> filtered = new ArrayList<>();
        String query = pQuery.trim().toLowerCase();
        for (TrainingOption unit : units) {
            //search
            if (unit.getLabel().trim().toLowerCase().contains(query)) {
                filtered.add(unit);
            }
        }
        showUnits(filtered, requests, search);
    }

    public void showLoading() {
        // Any failure, such as a call made before the view exists, is ignored.
        try {
            recyclerView.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            unitsEmptyButton.setVisibility(View.GONE);
            jobsEmptyButton.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Callbacks the host context must implement: onPickerReady asks for data, and onUnitSelected
     * hands over the child fragment opened for the tapped item.
     */
    public interface UnitPickerListener {


        void onUnitSelected(TrainingOption pUnit, int type, RequestListFragment requestFragment);

        void onPickerReady(UnitPickerFragment unitPickerFragment, int type);
    }
}
