/*
 * Shows a list of jobs or units (type 2 selects jobs, any other type units) for picking employees,
 * and drills into an EmployeeListFragment when a row is tapped. The parent supplies the data
 * through updateJobs after onJobsFragmentReady, which fires from onActivityCreated once the view
 * exists. A tap hides the cell and slides a 40dp header from the cell to the top. After one
 * animation length it adds the child list in a back-stack transaction, tells the parent through
 * onDrillDown and hides the list container. dismissJobsOverlay plays the header back down to the
 * stored cell position, removes it and shows the list again.
 */
package core.schoox.dashboard.onboarding.employee;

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

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.TextListAdapter;
import core.schoox.dashboard.onboarding.model.OnboardingEmployee;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the click listener of its own TextListAdapter, so every tapped row arrives in
 * onItemClick with the row's item, item type and adapter position.
 */
public class JobSelectionFragment extends Fragment implements  TextListAdapter.OnItemClickListener{


    /**
     * Null until updateJobs runs. onCreateView reads it, so a view rebuilt after the data arrived
     * gets its rows or empty-state button back without another call.
     */
    private ArrayList<TrainingOption> jobs;

    /**
     * Set by newInstance, then overwritten by onAttach with the parent fragment; null after
     * onDetach.
     */
    private JobSelectionListener listener;

    /**
     * 1 gives a vertical list, anything above 1 a grid with that many columns; read from the
     * arguments in onCreate.
     */
    private int columnCount = 1;
    private ProgressBar progressBar;
    private Button unitsButton;
    private Button jobsButton;
    private RecyclerView recyclerView;

    /**
     * Non-null while a drill-down list is open. dismissJobsOverlay acts only when it is set and
     * then clears it, so a second call in a row does nothing.
     */
    private EmployeeListFragment childFragment;
    /**
     * Passed unchanged to every EmployeeListFragment created on drill-down; null until updateJobs
     * sets it.
     */
    private List<OnboardingEmployee> selectedMembers;

    private boolean singleSelection;
    private int selectionLimit;
    private EmployeeListFragment.EmployeeListListener selectionListener;
    private View rootView;
    /**
     * Length in ms of the open and close animations and of the delays that wait for them.
     */
    private long animationDuration = 200;

    public JobSelectionFragment() {
    }


    /**
     * The listeners are kept in fields, not in the Bundle, so they are lost if the system
     * recreates the fragment; onAttach then sets both again from the parent.
     */
    public static JobSelectionFragment newInstance(int columnCount, int type, boolean singleSelection, int selectionLimit, JobSelectionListener listener, EmployeeListFragment.EmployeeListListener selectionListener) {
        JobSelectionFragment fragment = new JobSelectionFragment();
        fragment.listener = listener;
        fragment.selectionListener = selectionListener;
        Bundle args = new Bundle();
        args.putInt("selectionLimit", selectionLimit);
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Y of the tapped cell, kept so dismissJobsOverlay can slide the header back to where it came
     * from.
     */
    private float lastY;
    /**
     * Read by the delayed run in onItemClick to make the hidden cell visible again.
     */
    private int clickedPosition;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the parent can call updateJobs here with the views in
        // place; the type tells it whether to load jobs or units.
        listener.onJobsFragmentReady(this, getArguments().getInt("type"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no parent fragment this is null, fails the instanceof test and leads to the
        // exception below.
        EmployeeTabsFragment parent = ((EmployeeTabsFragment)getParentFragment());
        if (parent instanceof JobSelectionListener) {
            // The parent always replaces the listener given to newInstance, while a
            // selectionListener from newInstance is kept and the parent is only the fallback.
            listener = (JobSelectionListener)parent;
            if (selectionListener == null) selectionListener = parent;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the defaults stay: one column, multiple selection and a selection
            // limit of 0.
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
            selectionLimit = getArguments().getInt("selectionLimit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(LayoutIds.fragment_job_selection, container, false);
        this.rootView = rootView;
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);

        unitsButton = (Button)rootView.findViewById(ViewIds.units_button);
        unitsButton.setTypeface(SchooxUtils.typeface);

        jobsButton = (Button)rootView.findViewById(ViewIds.jobs_button);
        jobsButton.setTypeface(SchooxUtils.typeface);

        progressBar.setVisibility(View.GONE);
        unitsButton.setVisibility(View.GONE);
        jobsButton.setVisibility(View.GONE);

        // Set the adapter

        recyclerView = (RecyclerView)rootView.findViewById(ViewIds.job_list);
            // For example a column count of 3 gives a three-column grid, while 0 or 1 give a
            // single vertical list.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            }
        // With jobs still null neither branch runs, and the list stays empty until updateJobs
        // fills it.
        if(jobs != null && !jobs.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new TextListAdapter(jobs, this, getArguments().getInt("type")));
        }else if(jobs != null && jobs.isEmpty()){
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            if(getArguments().getInt("type") == 2){
                jobsButton.setVisibility(View.VISIBLE);
            }else {
                unitsButton.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Calls on listener must happen while attached; the delayed drill-down checks isAdded
        // before it reaches listener.
        listener = null;
    }

    @Override
    public void onItemClick(final TrainingOption item, final int itemType, int position) {

        SchooxUtils.logDebug("recycler starts at:"+recyclerView.getY());
        clickedPosition =  position;
        // Looks up the on-screen view for the adapter position and hides it, so the header seems
        // to lift out of the list.
        View childView = recyclerView.getLayoutManager().findViewByPosition(position);
        childView.setVisibility(View.GONE);


        float x = childView.getX();
        float y = childView.getY();
        SchooxUtils.logDebug("cell at:"+x+","+y);

        LayoutInflater vi = LayoutInflater.from(getContext());
        // Inflated without a parent; its size comes from the RelativeLayout params below, which
        // pin it to the top at 40dp high when it is added beside the recycler.
        View v = vi.inflate(LayoutIds.selected_item_header, null);


        TextView textView = (TextView) v.findViewById(ViewIds.item_title);
        textView.setTypeface(SchooxUtils.typeface);

        textView.setText(item.getLabel());

        ImageView imageView = (ImageView) v.findViewById(ViewIds.item_icon);
        if(getArguments().getInt("type") == 2){
            imageView.setImageResource(DrawableIds.ic_job);
        }else {
            imageView.setImageResource(DrawableIds.ic_unit);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(), 40));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup)recyclerView.getParent()).addView(v, layoutParams);


        lastY = y;

        AnimationSet animSet = new AnimationSet(true);
        // Vertical travel starts at the cell's absolute y, so a cell at y = 120 makes the header
        // begin 120 px down and end at the offset taken from v.getY(); x does not move.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,0
                , Animation.ABSOLUTE, y , Animation.RELATIVE_TO_PARENT, v.getY());

        animation.setDuration(animationDuration);

        // Fill-after keeps the header at its end position and full opacity once the animation
        // stops.
        animation.setFillAfter(true);
        SchooxUtils.logDebug("x:"+v.getX()+ "y:"+v.getY() );
        SchooxUtils.logDebug("width:"+v.getWidth()+ "height:"+v.getHeight() );

        animSet.addAnimation(animation);

        // Fades in from 30% to full opacity over the same duration as the slide.
        AlphaAnimation animation1 = new AlphaAnimation(0.3f,1f);
        animation1.setDuration(animationDuration);

        animation1.setFillAfter(true);

        animSet.addAnimation(animation1);


        v.startAnimation(animSet);

        // Waits one animation length, 200 ms by default, before drilling down, so the transition
        // plays first. If the fragment is detached in the meantime, the run returns without opening.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to open once the user has left the screen.
                if (!isAdded()) {
                    return;
                }
                // The cell is looked up again because the list may have laid out new views during
                // the delay; a null result means it is off screen and is skipped.
                View tappedCell = recyclerView.getLayoutManager().findViewByPosition(clickedPosition);
                if (tappedCell != null) {
                    tappedCell.setVisibility(View.VISIBLE);
                }
                // Item type 2 opens the list under the jobsBack entry and 1 under unitsBack; any
                // other type only restores the cell. The child gets the fragment's own type
                // argument, not itemType.
                if(itemType ==  2) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

                    childFragment = EmployeeListFragment.newInstance(1,true, item, getArguments().getInt("type"), selectedMembers, singleSelection, selectionLimit, selectionListener);
                    // The back-stack entry lets a back press pop the child list;
                    // dismissJobsOverlay restores this fragment's list.
                    fragmentTransaction.addToBackStack("jobsBack");
                    fragmentTransaction.add(ViewIds.child_fragment_container, childFragment);
                    fragmentTransaction.commit();

                    // commit is asynchronous, so the child may not be attached yet when the parent
                    // receives it here.
                    listener.onDrillDown(item, getArguments().getInt("type"), childFragment);
                    // Hides the list container so that only the header and the child list show.
                    rootView.findViewById(ViewIds.job_list_container).setVisibility(View.GONE);
                }else if(itemType == 1 ){
                    FragmentTransaction fragmentTransaction =getChildFragmentManager().beginTransaction();
                    childFragment = EmployeeListFragment.newInstance(1,true,item, getArguments().getInt("type"), selectedMembers,singleSelection, selectionLimit, selectionListener);
                    fragmentTransaction.addToBackStack("unitsBack");
                    fragmentTransaction.add(ViewIds.child_fragment_container, childFragment);
                    fragmentTransaction.commit();

                    listener.onDrillDown(item, getArguments().getInt("type"), childFragment);
                    rootView.findViewById(ViewIds.job_list_container).setVisibility(View.GONE);
                }
            }
        }, animation.getDuration());

    }

    /**
     * This interface is here to communicate back to the parent fragment of our fragment
     */
    public interface JobSelectionListener {
        void onJobsFragmentReady(JobSelectionFragment fragment, int type);

        void onDrillDown(TrainingOption item, int type, EmployeeListFragment fragment) ;
    }


    /**
     * Reverses onItemClick. It shows the list container and slides the header from the top back
     * toward lastY while fading to 30%. After one animation length it removes the header from the
     * recycler's parent.
     */
    public void dismissJobsOverlay(){
        if (childFragment != null) {
            rootView.findViewById(ViewIds.job_list_container).setVisibility(View.VISIBLE);
            final View lastChild = rootView.findViewById(ViewIds.selected_item);
            SchooxUtils.logDebug("previous:" + lastY);

            AnimationSet animSet = new AnimationSet(true);

            // X stays at the header's own x; y moves from 0 to lastY, the cell position stored
            // when the list was opened.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, lastChild.getX(), Animation.ABSOLUTE, lastChild.getX()
                    , Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, lastY);

            // Fill-before applies the start position as soon as the animation is set, before the
            // first frame.
            animation.setFillBefore(true);
            animation.setDuration(animationDuration);

            animation.setFillAfter(true);

            animSet.addAnimation(animation);

            AlphaAnimation animation1 = new AlphaAnimation(1f, 0.3f);
            animation1.setDuration(animationDuration);

            animation1.setFillAfter(true);

            animSet.addAnimation(animation1);

            lastChild.startAnimation(animSet);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The header is found again by id when the run fires, since it was added to
                    // the recycler's parent and never kept in a field.
                    ViewGroup parent = ((ViewGroup) recyclerView.getParent());
                    parent.removeView(rootView.findViewById(ViewIds.selected_item));

                }
            }, animationDuration);
            // Cleared at once, before the delayed removal runs.
            childFragment = null;
        }

    }


    /**
     * Needs onCreateView to have run, since progressBar and both buttons are used without a null
     * check; only recyclerView is checked. canOpenList only picks the empty-state texts: a prompt
     * to pick or search when true, a no-results message when false.
     */
    public void updateJobs(ArrayList<TrainingOption> jobs, List<OnboardingEmployee> selectedMembers, boolean canOpenList){
        progressBar.setVisibility(View.GONE);
        this.jobs = jobs;
        this.selectedMembers = selectedMembers;
        if(canOpenList) {
            jobsButton.setText(SchooxUtils.translate("Select job or use search to find members"));
            unitsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
        }else{
            jobsButton.setText(SchooxUtils.translate("No jobs found"));
            unitsButton.setText(SchooxUtils.translate("No units found"));
        }
        // A non-empty list hides both buttons and sets a fresh adapter. An empty one hides the
        // list and shows the button for the current type: type 2 shows the jobs button, any other
        // type the units button.
        if (recyclerView != null && !jobs.isEmpty()) {
            jobsButton.setVisibility(View.GONE);
            unitsButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new TextListAdapter(this.jobs, this, getArguments().getInt("type")));
        } else if(recyclerView != null && jobs.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            if(getArguments().getInt("type") == 2){
                jobsButton.setVisibility(View.VISIBLE);
            }else {
                unitsButton.setVisibility(View.VISIBLE);
            }
        }



    }

}
