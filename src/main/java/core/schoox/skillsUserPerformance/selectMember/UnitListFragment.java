/*
 * Lists units or jobs for choosing members, and opens a member list for the tapped entry as a
 * child of this fragment. The host, which must implement OnUnitsFragmentListener, is asked for
 * data in onActivityCreated and answers through showLoading, showUnits or filterUnits. A tap hides
 * the cell and slides and fades a header copy of it into the top of the list area. Once that
 * animation has run, a MemberListFragment is added in the members container, sharing the
 * selectedMembers list. hideMemberPanel plays the reverse animation back to the remembered cell
 * position and then removes the header.
 */
package core.schoox.skillsUserPerformance.selectMember;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnUnitsFragmentListener}
 * interface.
 */
public class UnitListFragment extends Fragment implements ItemListAdapter.ItemClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private OnUnitsFragmentListener listener;
    private RecyclerView recyclerView;
    private Button noUnitsButton;
    private Button noJobsButton;
    private ProgressBar progressBar;
    /**
     * Entries shown; kept when the view is destroyed so that onCreateView can rebuild the list
     * without asking the host again.
     */
    private ArrayList<TrainingOption> units;
    /**
     * Selection list received from the host and passed by reference to each member fragment opened
     * here.
     */
    private ArrayList<TrainingEvaluation> selectedMembers;
    private View rootView;
    private View contentView;
    /**
     * Length in milliseconds of both the open and close animations, and of the delay before the
     * step that follows each one.
     */
    private long animationDuration = 200;
    /**
     * Y position of the tapped cell, where the closing animation returns the header.
     */
    private float previousY;
    /**
     * Member fragment currently open, or null when none is open, in which case hideMemberPanel
     * does nothing.
     */
    private MemberListFragment memberFragment;
    /**
     * Adapter position of the tapped cell, used to hide and re-show it around the animations.
     */
    private int cellPosition;
    private boolean singleSelection;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UnitListFragment() {
    }

    /**
     * type 2 selects the job icon and the no-jobs message; any other value selects the unit ones.
     */
    @SuppressWarnings("unused")
    public static UnitListFragment newInstance(int columnCount, int type, boolean singleSelection) {
        UnitListFragment fragment = new UnitListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The tapped position must have a laid-out view, because the cell returned by
     * findViewByPosition is used without a check. The cell stays hidden while a header built from
     * the unitHeader layout animates in its place.
     */
    @Override
    public void onItemClicked(final TrainingOption unit, final int type, int position) {

        SchooxUtils.logDebug("recycler starts at:" + recyclerView.getY());
        this.cellPosition = position;
        final View cell = recyclerView.getLayoutManager().findViewByPosition(position);
        cell.setVisibility(View.GONE);
        float initialCellX = cell.getX();
        float initialCellY = cell.getY();
        SchooxUtils.logDebug("cell at:" + initialCellX + "," + initialCellY);
        View baloon = LayoutInflater.from(getContext()).inflate(LayoutIds.unitHeader, null);
        ImageView icon = (ImageView)baloon.findViewById(ViewIds.icon);
        if(getArguments().getInt("type") == 2){
            icon.setImageResource(DrawableIds.jobIcon);
        }
        else{
            icon.setImageResource(DrawableIds.unitIcon);
        }
        TextView title = (TextView)baloon.findViewById(ViewIds.title);
        title.setTypeface(SchooxUtils.typeface);
        title.setText(unit.getLabel());
        // A 40 dp strip pinned to the top of the list's parent, so that it overlays the list.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(),40));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup)recyclerView.getParent()).addView(baloon, params);

        // Remembered for hideMemberPanel, which slides the header back to this Y.
        this.previousY = initialCellY;

        AnimationSet set = new AnimationSet(true);

        // Horizontal position stays fixed. Vertically, the header starts at the cell's absolute Y
        // and ends at the balloon's Y, taken as a fraction of the parent's height.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,0, Animation.ABSOLUTE, initialCellY, Animation.RELATIVE_TO_PARENT, baloon.getY());
        animation.setDuration(animationDuration);
        // Keeps the header at its end state after the animation stops, because the view's own
        // layout position never changes.
        animation.setFillAfter(true);
        SchooxUtils.logDebug("x:" + baloon.getX() +"y:" +baloon.getY());
        SchooxUtils.logDebug("width:" + baloon.getWidth() +"height:" +baloon.getHeight());
        set.addAnimation(animation);

        // Fades in from 30% to full opacity over the same duration.
        AlphaAnimation animation1 = new AlphaAnimation(0.3f,1.0f);
        animation1.setDuration(animationDuration);
        animation1.setFillAfter(true);
        set.addAnimation(animation1);

        baloon.startAnimation(set);


        // Opening waits for the animation's duration before the member list is added.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to open once the user has left the screen.
                if (!isAdded()) {
                    return;
                }

                View tappedCell = UnitListFragment.this.recyclerView.getLayoutManager().findViewByPosition(cellPosition);
                if(tappedCell != null){
                    tappedCell.setVisibility(View.VISIBLE);
                }
                // The branch follows the clicked item's type, but the new fragment is created with
                // this fragment's own type argument; types other than 1 and 2 open nothing. Jobs
                // and units use separate back-stack names.
                if(type == 2){
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft;
                    ft = fm.beginTransaction();
                    // Opens in header mode with this unit. selectedMembers is handed over by
                    // reference, so picks made in the member list land in this fragment's list
                    // too.
                    memberFragment = MemberListFragment.newInstance(1, true, unit, getArguments().getInt("type"), selectedMembers, singleSelection);
                    ft.addToBackStack("jobsBack");
                    ft.add(ViewIds.membersContainer, memberFragment);
                    ft.commit();

                    // Called right after commit; because commit runs asynchronously, the member
                    // fragment may not yet be attached when the host receives it.
                    listener.showMembersFor(unit, getArguments().getInt("type"), memberFragment);
                }
                else if(type == 1){

                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft;
                    ft = fm.beginTransaction();
                    memberFragment = MemberListFragment.newInstance(1, true, unit, getArguments().getInt("type"), selectedMembers, singleSelection);
                    ft.addToBackStack("unitsBack");
                    ft.add(ViewIds.membersContainer, memberFragment);
                    ft.commit();

                    listener.showMembersFor(unit, getArguments().getInt("type"), memberFragment);
                }
            }
        }, animation.getDuration());

    }

    /**
     * Runs only while a member fragment is open. memberFragment is cleared at once, so a second
     * call before the animation ends does nothing; the member fragment itself is not removed here.
     */
    public void hideMemberPanel(){
        if(memberFragment != null) {
            // Hides the tapped cell during the return animation; any failure, such as a null view
            // for that position, is ignored.
            try{
                UnitListFragment.this.recyclerView.getLayoutManager().findViewByPosition(cellPosition).setVisibility(View.GONE);
            }
            catch(Exception e){

            }

            // Finds the header added in onItemClicked by its id under the root view.
            final View baloon = rootView.findViewById(ViewIds.header);
            SchooxUtils.logDebug("previous:" + this.previousY);

            AnimationSet set = new AnimationSet(true);
            // Slides from the top of the parent back to the saved cell Y while fading down to 30%
            // opacity.
            TranslateAnimation animation1 = new TranslateAnimation(Animation.ABSOLUTE, baloon.getX() , Animation.ABSOLUTE, baloon.getX(), Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, this.previousY);
            animation1.setFillBefore(true);
            animation1.setDuration(animationDuration);
            animation1.setFillAfter(true);
            set.addAnimation(animation1);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
            animation.setDuration(animationDuration);
            animation.setFillAfter(true);
            set.addAnimation(animation);

            baloon.startAnimation(set);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Re-shows the cell once the animation is over; a missing view is logged.
                        recyclerView.getLayoutManager().findViewByPosition(cellPosition).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        SchooxUtils.logError(e);

                    }
                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.header));
                }
            }, animationDuration);

            memberFragment = null;
        }
    }

    /**
     * Passes this fragment and its type to the host, which can then fill it through showUnits.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onUnitsViewCreated(this, getArguments().getInt("type"));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUnitsFragmentListener) {
            listener = (OnUnitsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            // Defaults to false when absent, and is passed on to every member fragment opened from
            // here.
            this.singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentUnitList, container, false);
        contentView = rootView.findViewById(ViewIds.content);
        progressBar = (ProgressBar)rootView.findViewById(ViewIds.progressBar);
        noUnitsButton = (Button)rootView.findViewById(ViewIds.noUnitsButton);
        noUnitsButton.setTypeface(SchooxUtils.typeface);
        noJobsButton = (Button)rootView.findViewById(ViewIds.noJobsButton);
        noJobsButton.setTypeface(SchooxUtils.typeface);

        progressBar.setVisibility(View.GONE);
        noUnitsButton.setVisibility(View.GONE);
        noJobsButton.setVisibility(View.GONE);

        recyclerView = (RecyclerView)rootView.findViewById(ViewIds.list);

        // Set the layout manager
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // When entries survived from an earlier view, the list or the matching empty button is
        // restored directly. Otherwise nothing is shown until the host calls showUnits or
        // showLoading.
        if(units != null && units.size() > 0){
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new ItemListAdapter(units, this, getArguments().getInt("type")));
        }
        else if(units != null && units.size() == 0){
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            if(getArguments().getInt("type") == 2){
                noJobsButton.setVisibility(View.VISIBLE);
            }
            else{
                noUnitsButton.setVisibility(View.VISIBLE);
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
     * units must not be null. The texts of both empty buttons are set first, so whichever one
     * becomes visible shows the right message: showSearchHint true gives the search hint on both,
     * false gives the type-specific not-found text.
     */
    public void showUnits(ArrayList<TrainingOption> units, ArrayList<TrainingEvaluation> members, boolean showSearchHint) {

        progressBar.setVisibility(View.GONE);

        this.units = units;
        this.selectedMembers = members;
        if(showSearchHint){
            noJobsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
            noUnitsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));

        }
        else{
            noJobsButton.setText(SchooxUtils.translate("No jobs found"));
            noUnitsButton.setText(SchooxUtils.translate("No units found"));
        }
        if(recyclerView != null && units.size() > 0){

            noJobsButton.setVisibility(View.GONE);
            noUnitsButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new ItemListAdapter(this.units, this, getArguments().getInt("type")));

        }
        else if(recyclerView != null && units.size() == 0){
            recyclerView.setVisibility(View.GONE);
            if(getArguments().getInt("type") == 2){
                noJobsButton.setVisibility(View.VISIBLE);
            }
            else{
                noUnitsButton.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnUnitsFragmentListener {
        void onUnitsViewCreated(UnitListFragment fragment, int type);
        void showMembersFor(TrainingOption unit, int type, MemberListFragment memberFragment);
    }


    /**
     * Filters the list passed in, not the one shown, using a case-insensitive substring match of
     * the trimmed term against each trimmed label. For example, " Sales " becomes "sales" and
     * keeps "Regional Sales", and an empty term keeps every entry. onSearch is passed as the
     * search-hint flag, so an empty result shows the search hint instead of a not-found message.
     */
    public void filterUnits(ArrayList<TrainingOption> units, ArrayList<TrainingEvaluation> members, String term, boolean onSearch){
        ArrayList<TrainingOption> result = new ArrayList<>();
        term = term.trim().toLowerCase();
        for(TrainingOption unit : units){
            if(unit.getLabel().trim().toLowerCase().contains(term)){
                result.add(unit);
            }
        }
        showUnits(result, members, onSearch);
    }

    /**
     * Before onCreateView has run, the view fields are null; the resulting exception is ignored
     * and no visibility changes.
     */
    public void showLoading(){
        try{
            this.recyclerView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.noUnitsButton.setVisibility(View.GONE);
            this.noJobsButton.setVisibility(View.GONE);
        }
        catch(Exception ignore){

        }
    }
}
