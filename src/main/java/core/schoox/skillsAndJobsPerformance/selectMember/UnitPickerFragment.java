/*
 * Lists the options of one type and opens a member list for the option the user taps. Type 2 uses
 * the job icon; other types use the unit icon. The host learns the picker is ready through
 * onUnitPickerReady, then supplies options with setUnits or filterUnits. A tap hides the cell,
 * slides a header copy of it to the top, and after the animation adds a MemberSelectFragment to
 * the child container and reports it through onUnitSelected. animateBack reverses the header
 * animation and clears memberFragment. The members passed in with the options become the selection
 * list of each member fragment opened.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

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
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class UnitPickerFragment extends Fragment implements JobListAdapter.ItemClickListener {

    private int columnCount = 1;
    private UnitSelectListener listener;

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Null until setUnits; onCreateView uses it to rebuild the list when the view is recreated.
     */
    private ArrayList<TrainingOption> units;
    /**
     * Handed by reference to each MemberSelectFragment as its selection list, so selections made
     * there land in this list.
     */
    private ArrayList<MemberItem> members;
    /**
     * Set while a member list opened by a tap is showing; animateBack runs only while it is set,
     * and then clears it.
     */
    private MemberSelectFragment memberFragment;
    /**
     * Milliseconds used by both animations and by the delayed steps that follow them.
     */
    private long animationDuration = 200;
    /**
     * Position of the tapped cell, used to hide it and show it again around both animations.
     */
    private int clickedPosition;
    /**
     * The tapped cell's Y when the header was created; animateBack slides the header back down to
     * it.
     */
    private float previousY;
    private ProgressBar progressBar;
    private Button emptyUnitsButton;
    private Button emptyJobsButton;
    private View headerView;
    private boolean singleSelection;

    public UnitPickerFragment() {
    }

    /**
     * singleSelection is read into a field in onCreate and forwarded to each member fragment.
     */
    public static UnitPickerFragment newInstance(int columnCount,int type, boolean singleSelection) {
        UnitPickerFragment fragment = new UnitPickerFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(final TrainingOption unit, final int type, int position) {

        SchooxUtils.logDebug("recycler starts at:" + recyclerView.getY());
        clickedPosition = position;
        // The tapped cell must currently be laid out, since its view is fetched by position and
        // used without a null check.
        View cell = recyclerView.getLayoutManager().findViewByPosition(position);
        // Hidden so that the sliding header looks like the cell itself moving up.
        cell.setVisibility(View.GONE);
        float cellx = cell.getX();
        float celly = cell.getY();
        SchooxUtils.logDebug("cell at:"+cellx+","+celly);
        // Inflated with no parent, then added to the recycler view's parent, pinned to its top at
        // 40dp high.
        View popupCell = LayoutInflater.from(getContext()).inflate(LayoutIds.item_unit_header, null);


        ImageView unitIconView = popupCell.findViewById(ViewIds.unit_icon);
        // Type 2 shows the job icon; every other type shows the unit icon.
        if (getArguments().getInt("type") == 2){
            unitIconView.setImageResource(DrawableIds.ic_job);
        }else{
            unitIconView.setImageResource(DrawableIds.ic_unit);

        }

        TextView unitNameView = popupCell.findViewById(ViewIds.unit_name);
        unitNameView.setTypeface(SchooxUtils.typeface);
        unitNameView.setText(unit.getLabel());

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(),40));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup)recyclerView.getParent()).addView(popupCell, rlp);
        previousY = celly;

        AnimationSet animationSet = new AnimationSet(true);
        // Y runs from the cell's absolute Y to popupCell.getY() read as a fraction of the parent.
        // The header has just been added and not yet laid out, so getY is 0: a cell at y=240
        // slides from 240 up to the top in 200 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, celly, Animation.RELATIVE_TO_PARENT, popupCell.getY());
        animation.setDuration(animationDuration);
        animation.setFillAfter(true);
        SchooxUtils.logDebug("x:" + popupCell.getX() + "y:" + popupCell.getX());
        SchooxUtils.logDebug("width:" + popupCell.getWidth() + "height:" + popupCell.getHeight());
        animationSet.addAnimation(animation);

        // Fades in from 30% to full opacity alongside the slide; AnimationSet(true) makes both
        // parts share one interpolator.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f,1f);
        alphaAnimation.setDuration(animationDuration);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);

        popupCell.startAnimation(animationSet);

        // Open the member list once the animation has finished
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to open once the user has left the screen.
                if (!isAdded()) {
                    return;
                }
                // Brings back the hidden cell under the header, if it is still laid out.
                View tappedCell = recyclerView.getLayoutManager().findViewByPosition(clickedPosition);
                if (tappedCell != null) {
                    tappedCell.setVisibility(View.VISIBLE);
                }
                // Types 2 and 1 open the same member fragment and differ only in back-stack name.
                // Any other type opens nothing and never calls onUnitSelected.
                if(type == 2) {

                    FragmentTransaction jobsFragmentManager = getChildFragmentManager().beginTransaction();

                    memberFragment = MemberSelectFragment.newInstance(1, true, unit, getArguments().getInt("type"), members, singleSelection);

                    jobsFragmentManager.addToBackStack("jobsBack");
                    jobsFragmentManager.add(ViewIds.member_container, memberFragment);
                    jobsFragmentManager.commit();
                    // Reported right after commit, which runs asynchronously, so the member
                    // fragment's views may not exist yet when the host receives it.
                    listener.onUnitSelected(unit, getArguments().getInt("type"), memberFragment);
                }else if( type == 1){
                    FragmentTransaction unitsFragmentManager = getChildFragmentManager().beginTransaction();

                    memberFragment = MemberSelectFragment.newInstance(1, true, unit, getArguments().getInt("type"), members, singleSelection);

                    unitsFragmentManager.addToBackStack("unitsBack");
                    unitsFragmentManager.add(ViewIds.member_container, memberFragment);
                    unitsFragmentManager.commit();
                    listener.onUnitSelected(unit, getArguments().getInt("type"), memberFragment);
                }

            }
        }, animation.getDuration());
    }

    /**
     * Plays the open animation in reverse: hides the tapped cell again, slides the header from the
     * top back to previousY while fading it to 30%, then after the same delay shows the cell and
     * removes the header. It does not remove the member fragment, and it does nothing when none
     * was opened.
     */
    public void animateBack() {
        if (memberFragment != null) {
            try {
                // The cell may have scrolled away or been recycled and come back null; the
                // exception is ignored and the animation still runs.
                recyclerView.getLayoutManager().findViewByPosition(clickedPosition).setVisibility(View.GONE);
            }catch (Exception e){

            }
            View popupCell = rootView.findViewById(ViewIds.unit_header);
            SchooxUtils.logDebug("previous:"+previousY);

            AnimationSet animationSet = new AnimationSet(true);

            // Y moves from the parent's top to previousY in absolute pixels, so a cell that sat at
            // 240 gets the header back at 240; X keeps one fixed offset.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, popupCell.getX(), Animation.ABSOLUTE, popupCell.getX(), Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, previousY);
            animation.setFillBefore(true);
            animation.setDuration(animationDuration);
            animation.setFillAfter(true);
            animationSet.addAnimation(animation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1f,0.3f);
            alphaAnimation.setDuration(animationDuration);
            alphaAnimation.setFillAfter(true);
            animationSet.addAnimation(alphaAnimation);
            popupCell.startAnimation(animationSet);

            // Remove the header cell once the animation has finished
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View tappedCell = recyclerView.getLayoutManager().findViewByPosition(clickedPosition);
                    if (tappedCell != null) {
                        tappedCell.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup)recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.unit_header));
                }
            }, animationDuration);
            // Cleared at once, before the delayed removal runs, so a second call during the
            // animation does nothing.
            memberFragment = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the host this picker and its type once the activity is created, so it can supply
        // options.
        listener.onUnitPickerReady(this, getArguments().getInt("type"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once unless the host activity implements UnitSelectListener.
        if (context instanceof UnitSelectListener) {
            listener = (UnitSelectListener) context;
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
        rootView = inflater.inflate(LayoutIds.fragment_unit_picker, container, false);
        headerView = rootView.findViewById(ViewIds.header_view);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyJobsButton = rootView.findViewById(ViewIds.empty_button);
        emptyJobsButton.setTypeface(SchooxUtils.typeface);
        emptyUnitsButton = rootView.findViewById(ViewIds.empty_alt_button);
        emptyUnitsButton.setTypeface(SchooxUtils.typeface);

        progressBar.setVisibility(View.GONE);
        emptyJobsButton.setVisibility(View.GONE);
        emptyUnitsButton.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(ViewIds.list);

        // One column gives a vertical list; more columns give a grid with that many columns.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // Rebuilds from units kept in the field when the view is recreated. While units is still
        // null, nothing shows until setUnits arrives, since the spinner was hidden above.
        if(units !=  null && units.size() > 0){
            progressBar.setVisibility(View.GONE);

            recyclerView.setAdapter(new JobListAdapter(units, this ,  getArguments().getInt("type")));
        }else if( units!= null && units.size() == 0){
            progressBar.setVisibility(View.GONE);

            recyclerView.setVisibility(View.GONE);
            // Type 2 shows emptyUnitsButton and other types show emptyJobsButton. With the texts
            // set in setUnits, type 2 reads "No jobs found" and other types read "No units found".
            if (getArguments().getInt("type") == 2) {
                emptyUnitsButton.setVisibility(View.VISIBLE);
            }else{
                emptyJobsButton.setVisibility(View.VISIBLE);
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
     * Stores the options and members, sets both empty messages, then shows either the list or this
     * type's empty button. progressBar is used first, so onCreateView must have run; options must
     * not be null, since units.size() is read.
     */
    public void setUnits(ArrayList<TrainingOption> options, ArrayList<MemberItem> members,boolean showSearchHint){
        progressBar.setVisibility(View.GONE);
        units = options;
        this.members = members;

        // With the hint, both empty buttons show the same search prompt whatever the type.
        if(showSearchHint) {
            emptyUnitsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
            emptyJobsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
        }else{
            emptyUnitsButton.setText(SchooxUtils.translate("No jobs found"));
            emptyJobsButton.setText(SchooxUtils.translate("No units found"));
        }

        if(recyclerView != null && units.size() > 0){
            emptyUnitsButton.setVisibility(View.GONE);
            emptyJobsButton.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);
            // Each call installs a new JobListAdapter built from the current units.
            recyclerView.setAdapter(new JobListAdapter(units, UnitPickerFragment.this,  getArguments().getInt("type")));
        }else if(recyclerView != null && units.size() == 0){
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type") == 2) {
                emptyUnitsButton.setVisibility(View.VISIBLE);
            }else{
                emptyJobsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps options whose trimmed, lower-cased label contains the trimmed, lower-cased text: " Sal
     * " keeps "Retail Sales". An empty text keeps every option, since every string contains "".
     * The options list passed in is not changed, and members and the hint flag go straight to
     * setUnits.
     */
    public void filterUnits(ArrayList<TrainingOption> options, ArrayList<MemberItem> members, String text,boolean showSearchHint){
        ArrayList<TrainingOption> searchArrays = new ArrayList<>();
        String searchedString = text.trim().toLowerCase();
        for( TrainingOption option: options){

            if(option.getLabel().trim().toLowerCase().contains(searchedString)){
                searchArrays.add(option);

            }
        }
        setUnits(searchArrays, members,showSearchHint);

    }

    /**
     * Leaves only the spinner visible. Exceptions, such as views not yet created, are swallowed,
     * so it can be called before onCreateView.
     */
    public void showLoading(){
        try{
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emptyJobsButton.setVisibility(View.GONE);
            emptyUnitsButton.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    /**
     * Host callbacks: readiness once the activity is created, and each member fragment opened
     * after a tap.
     */
    public interface UnitSelectListener {
        void onUnitSelected(TrainingOption job, int type, MemberSelectFragment unitPickerFragment);

        void onUnitPickerReady(UnitPickerFragment unitPickerFragment, int type);


    }
}
