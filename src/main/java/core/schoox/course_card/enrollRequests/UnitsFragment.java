/*
 * Lists the units of one type, as a single column or a grid, and opens a member panel for
 * whichever unit is tapped. The hosting activity is asked for data in onActivityCreated and
 * answers through showUnits or filterUnits, which also store the units and the shared selection
 * list for a later rebuild of the view. A tap hides the cell, slides a new header from the cell's
 * position to the top, and after the animation adds a child EnrollRequestsFragment and reports it
 * through onUnitOpened. hideMembersPanel plays the reverse slide back to the remembered cell
 * position, then removes the header; selectedPosition and previousY carry state between the two.
 */
package core.schoox.course_card.enrollRequests;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

import core.schoox.job_training.TrainingOption;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class UnitsFragment extends Fragment implements MemberListAdapter.OnMemberClickListener {
    private UnitsListener listener;
    private int columnCount = 1;
    /**
     * The last list given to showUnits, filtered or not; onCreateView rebuilds the adapter from
     * it.
     */
    private ArrayList<TrainingOption> units;
    /**
     * Selection list handed unchanged to each opened EnrollRequestsFragment, which adds members to
     * it in place.
     */
    private ArrayList<EnrollMember> members;
    private ProgressBar progressBar;
    private Button jobsEmptyButton, unitsEmptyButton;
    private View rootView, headerView;
    private RecyclerView recyclerView;
    private EnrollRequestsFragment membersFragment;
    /**
     * Milliseconds, used for both slide animations and for the delays that wait for them to
     * finish.
     */
    private long animationDuration = 200;
    /**
     * Y of the tapped cell, where hideMembersPanel slides the header back to.
     */
    private float previousY;
    /**
     * Adapter position of the tapped cell, kept so its view can be found again after the delay and
     * on close.
     */
    private int selectedPosition;
    /**
     * Passed to each members panel so that only one member can be selected there.
     */
    private boolean singleSelection;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UnitsFragment() {
    }

    public static UnitsFragment newInstance(int columnCount, int type, boolean singleSelection) {
        UnitsFragment fragment = new UnitsFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called from here with this fragment's type; the units arrive later through showUnits or
        // filterUnits.
        listener.onUnitsAttached(this, getArguments().getInt("type"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof UnitsListener) {
            listener = (UnitsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_units_list, container, false);
        headerView = rootView.findViewById(ViewIds.headerView);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar);
        jobsEmptyButton = (Button) rootView.findViewById(ViewIds.jobsEmptyButton);
        jobsEmptyButton.setTypeface(SchooxUtils.typeface);
        unitsEmptyButton = (Button) rootView.findViewById(ViewIds.unitsEmptyButton);
        unitsEmptyButton.setTypeface(SchooxUtils.typeface);
        progressBar.setVisibility(View.GONE);
        jobsEmptyButton.setVisibility(View.GONE);
        unitsEmptyButton.setVisibility(View.GONE);
        // Set the adapter

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.list);
        // One column or fewer gives a vertical list; a count of 3, for example, gives a
        // three-column grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }
        // A view rebuilt with units already stored reuses them instead of waiting for the
        // listener; with none stored, only an empty list shows until showUnits runs.
        if (units != null && units.size() > 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new MemberListAdapter(units, this, getArguments().getInt("type")));
        } else if (units != null && units.size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // Type 2 shows the units empty button; any other type shows the jobs one.
            if (getArguments().getInt("type") == 2)
                unitsEmptyButton.setVisibility(View.VISIBLE);
            else
                jobsEmptyButton.setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Sets the text of both empty buttons first, so whichever one is shown below has current text.
     * The stored list is the one displayed, so a rebuilt view starts from the last filter result.
     */
    public void showUnits(ArrayList<TrainingOption> units, ArrayList<EnrollMember> members, boolean hintToSelect) {
        progressBar.setVisibility(View.GONE);
        this.units = units;
        this.members = members;

        if (hintToSelect) {
            unitsEmptyButton.setText(SchooxUtils.translate("Select unit or use search to find employees"));
            jobsEmptyButton.setText(SchooxUtils.translate("Select unit or use search to find employees"));

        } else {
            unitsEmptyButton.setText(SchooxUtils.translate("No jobs found"));
            jobsEmptyButton.setText(SchooxUtils.translate("No units found"));
        }
        if (recyclerView != null && units.size() > 0) {
            unitsEmptyButton.setVisibility(View.GONE);
            jobsEmptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new MemberListAdapter(this.units, this, getArguments().getInt("type")));

        } else if (recyclerView != null && units.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type") == 2)
                unitsEmptyButton.setVisibility(View.VISIBLE);
            else
                jobsEmptyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps units whose trimmed label contains the trimmed query, ignoring case; a query of "
     * Sales " becomes "sales" and matches "North Sales". A blank query keeps every unit, since any
     * string contains the empty one. The filtered list replaces the stored one through showUnits.
     */
    public void filterUnits(ArrayList<TrainingOption> units, ArrayList<EnrollMember> members, String query, boolean hintToSelect) {
        ArrayList<TrainingOption> tempUnits = new ArrayList<>();

        query = query.trim().toLowerCase();

        for (TrainingOption unit : units) {
            if (unit.getLabel().trim().toLowerCase().contains(query))
                tempUnits.add(unit);
        }
        showUnits(tempUnits, members, hintToSelect);
    }

    @Override
    public void onMemberClicked(final TrainingOption unit, final int type, int position) {
        // The tapped cell is hidden so the header seems to lift out of the list; its view must be
        // laid out, since findViewByPosition returns null for positions without a view.
        SchooxUtils.logDebug("recycler starts at:" + recyclerView.getY());
        selectedPosition = position;
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        view.setVisibility(View.GONE);
        float startX = view.getX(), startY = view.getY();
        SchooxUtils.logDebug("cell at:" + startX + "," + startY);
        // Each tap inflates a fresh header and adds it to the recycler's parent, pinned to the top
        // at 40 dp high.
        View headerLayout = LayoutInflater.from(getContext()).inflate(LayoutIds.unit_header, null);
        ImageView iconView = (ImageView) headerLayout.findViewById(ViewIds.imageView);
        if (getArguments().getInt("type") == 2)
            iconView.setImageResource(DrawableIds.tag_c_back);
        else
            iconView.setImageResource(DrawableIds.unit_blue);

        TextView titleView = (TextView) headerLayout.findViewById(ViewIds.titleView);
        titleView.setTypeface(SchooxUtils.typeface);
        titleView.setText(unit.getLabel());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(), 40));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ((ViewGroup) recyclerView.getParent()).addView(headerLayout, layoutParams);
        // Remembered so the closing slide can return the header to this cell's Y.
        previousY = startY;
        AnimationSet set = new AnimationSet(true);

        // Slides vertically from the cell's absolute Y toward the top while fading in from 30
        // percent opacity; fillAfter keeps the end state.
        TranslateAnimation controlPanelAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.ABSOLUTE, startY, Animation.RELATIVE_TO_PARENT, headerLayout.getY());
        controlPanelAnimation.setDuration(animationDuration);
        controlPanelAnimation.setFillAfter(true);

        SchooxUtils.logDebug("x:" + headerLayout.getX() + "y:" + headerLayout.getX());
        SchooxUtils.logDebug("width:" + headerLayout.getWidth() + "height:" + headerLayout.getHeight());
        set.addAnimation(controlPanelAnimation);

        AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
        alpha.setDuration(animationDuration);
        alpha.setFillAfter(true);
        set.addAnimation(alpha);
        headerLayout.startAnimation(set);

        // Waits for the slide to end before showing the cell again and opening the panel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to open once the user has left the screen.
                if (!isAdded()) {
                    return;
                }
                View tappedCell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                if (tappedCell != null) {
                    tappedCell.setVisibility(View.VISIBLE);
                }

                // Types 1 and 2 differ only in their back stack name; any other type opens no
                // panel. The panel is always in unit mode, gets this fragment's own type argument
                // and shares the members list as its selection.
                if (type == 2) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    membersFragment = EnrollRequestsFragment.newInstance(1, true, unit, getArguments().getInt("type"), members, singleSelection);
                    fragmentTransaction.addToBackStack("jobsBack");
                    fragmentTransaction.add(ViewIds.flFragment, membersFragment);
                    fragmentTransaction.commit();
                    listener.onUnitOpened(unit, getArguments().getInt("type"), membersFragment);
                } else if (type == 1) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    membersFragment = EnrollRequestsFragment.newInstance(1, true, unit, getArguments().getInt("type"), members, singleSelection);
                    fragmentTransaction.addToBackStack("unitsBack");
                    fragmentTransaction.add(ViewIds.flFragment, membersFragment);
                    fragmentTransaction.commit();
                    listener.onUnitOpened(unit, getArguments().getInt("type"), membersFragment);
                }

            }
        }, controlPanelAnimation.getDuration());

    }

    /**
     * Shows only the progress bar; any exception, such as from views not yet created, is ignored.
     */
    public void showLoading() {
        try {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            jobsEmptyButton.setVisibility(View.GONE);
            unitsEmptyButton.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing unless a panel was opened. The cell is hidden again, the header found by id in
     * rootView slides from the top back to previousY while fading to 30 percent, and after the
     * animation time the cell reappears and the header is removed.
     */
    public void hideMembersPanel() {
        if (membersFragment != null) {
            try {
                recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility(View.GONE);
            } catch (Exception e) {

            }
            final View headerLayout = rootView.findViewById(ViewIds.unitsHeaderLayout);
            SchooxUtils.logDebug("previous:" + previousY);
            AnimationSet set = new AnimationSet(true);

            TranslateAnimation controlPanelAnimation = new TranslateAnimation(Animation.ABSOLUTE, headerLayout.getX(), Animation.ABSOLUTE, headerLayout.getX(),
                    Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, previousY);
            controlPanelAnimation.setFillBefore(true);
            controlPanelAnimation.setDuration(animationDuration);
            controlPanelAnimation.setFillAfter(true);
            set.addAnimation(controlPanelAnimation);

            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
            alpha.setDuration(animationDuration);
            alpha.setFillAfter(true);
            set.addAnimation(alpha);
            headerLayout.startAnimation(set);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View tempView = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (tempView != null)
                        tempView.setVisibility(View.VISIBLE);
                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.unitsHeaderLayout));

                }
            }, animationDuration);
            // Cleared at once rather than after the delay, so a second call before the animation
            // ends does nothing.
            membersFragment = null;

        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface UnitsListener {
        void onUnitsAttached(UnitsFragment fragment, int type);

        /**
         * Called with the newly added members panel right after its transaction is committed.
         */
        void onUnitOpened(TrainingOption unit, int type, EnrollRequestsFragment fragment);


    }
}
