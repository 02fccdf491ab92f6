/*
 * Shows a list of training options, either jobs (type 2) or units (any other type), in a list or
 * grid with a loading spinner and an empty-state button. Tapping an item hides its cell and adds a
 * header copy over the list, which slides from the cell to the top. After the slide, a
 * MemberListFragment is added as a child fragment, the units panel is hidden and the host activity
 * is told. hideMemberPanel plays the reverse: the panel comes back, the header slides down to the
 * cell's old position, and then the header is removed. The host must implement
 * OnUnitInteractionListener, and setUnits or filterUnits fill the list once the view exists.
 */
package core.schoox.content_library;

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
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnUnitInteractionListener}
 * interface.
 */
public class JobUnitListFragment extends Fragment implements TextListAdapter.OnItemClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Options shown by the adapter; also read by onCreateView when the view is created again, so a
     * list set earlier is shown without another setUnits call.
     */
    private ArrayList<TrainingOption> units;
    /**
     * Not shown here; passed unchanged to every MemberListFragment opened from a tap.
     */
    private ArrayList<TrainingEvaluation> members;
    private int columnCount = 1;

    private OnUnitInteractionListener listener;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the last tapped item, so the delayed tasks can find that cell again
     * after the animation.
     */
    private int lastPosition;
    /**
     * Y of the tapped cell inside the RecyclerView, kept so hideMemberPanel can slide the header
     * back to it; for a cell at 120px the header goes 120 to top, then top back to 120.
     */
    private float lastY;
    /**
     * Non-null only while a member list opened by a tap is showing; hideMemberPanel does nothing
     * while it is null.
     */
    private MemberListFragment memberFragment;
    private ProgressBar progressBar;
    private Button emptyUnitsButton,emptyJobsButton;
    /**
     * Milliseconds used for both animations and for the delays that wait for them to end.
     */
    private long animationDuration = 200;
    private View rootView;
    private View headerView;
    private boolean singleSelection;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public JobUnitListFragment() {
    }

    /**
     * The type key selects jobs when it is 2 and units otherwise, and it is also passed to the
     * adapter and to MemberListFragment.
     */
    @SuppressWarnings("unused")
    public static JobUnitListFragment newInstance(int columnCount,int type,boolean singleSelection) {
        JobUnitListFragment fragment = new JobUnitListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type",type);
        args.putBoolean("singleSelection",singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Slides a header from the tapped cell to the top, then opens the member list once the slide
     * has ended; the cell's own view is hidden so the header seems to lift out of it.
     */
    @Override
    public void onItemClick(final TrainingOption unit, final int itemType, final int position) {
        SchooxUtils.logDebug("recycler starts at:" + recyclerView.getY());
        lastPosition = position;
        View v = recyclerView.getLayoutManager().findViewByPosition(position);
        v.setVisibility(View.GONE);
        float xf = v.getX();
        float yf = v.getY();
        SchooxUtils.logDebug("cell at:" + xf + "," + yf);
        // Inflated without a parent, so the RelativeLayout params below decide its 40dp height and
        // its place at the top.
        final View newView = LayoutInflater.from(getContext()).inflate(LayoutIds.unit_header, null);
        ImageView typeImage = newView.findViewById(ViewIds.type_image);
        if (getArguments().getInt("type") == 2) {
            typeImage.setImageResource(DrawableIds.ic_job);

        } else {
            typeImage.setImageResource(DrawableIds.ic_unit);

        }

        TextView textView = newView.findViewById(ViewIds.title_text);
        textView.setTypeface(SchooxUtils.typeface);
        textView.setText(unit.getLabel());

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(), 40));
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup) recyclerView.getParent()).addView(newView, rl);
        // Stored before the animation starts because hideMemberPanel needs it for the return
        // slide.
        lastY = yf;

        AnimationSet animSet = new AnimationSet(true);

        // Starts at the cell's absolute Y and ends at the header's own top-aligned spot, so the
        // header moves up over the list.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.ABSOLUTE, yf,
                Animation.RELATIVE_TO_PARENT, newView.getY());
        translateAnimation.setDuration(animationDuration);
        translateAnimation.setFillAfter(true);
        SchooxUtils.logDebug("x:" + newView.getX() + "y:" + newView.getY());
        SchooxUtils.logDebug("width:" + newView.getWidth() + "height:" + newView.getHeight());

        animSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(animationDuration);
        alphaAnimation.setFillAfter(true);
        animSet.addAnimation(alphaAnimation);
        newView.startAnimation(animSet);
        // Posted with the slide duration as its delay so the fragment swap happens only after the
        // header reaches the top.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to open once the user has left the screen.
                if (!isAdded()) {
                    return;
                }

                // Looked up again because the tapped cell's view may have been recycled or
                // scrolled off during the delay; if it is gone, nothing is made visible.
                View tappedCell = recyclerView.getLayoutManager().findViewByPosition(lastPosition);
                if (tappedCell != null) {
                    tappedCell.setVisibility(View.VISIBLE);
                }
                // Types 2 and 1 differ only in the back-stack name and in whether the listener is
                // told before or after the panel is hidden; any other item type opens nothing but
                // still restores the cell.
                if (itemType== 2){
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    memberFragment = MemberListFragment.newInstance(1, true, unit, getArguments().getInt("type"), members,singleSelection);
                    ft.addToBackStack("jobsBack");
                    ft.add(ViewIds.member_container, memberFragment);
                    ft.commit();
                    rootView.findViewById(ViewIds.units_panel).setVisibility(View.GONE);
                    listener.onUnitSelected(unit, getArguments().getInt("type"),memberFragment);
                }else if(itemType== 1) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    memberFragment = MemberListFragment.newInstance(1, true, unit, getArguments().getInt("type"), members,singleSelection);
                    ft.addToBackStack("unitsBack");
                    ft.add(ViewIds.member_container, memberFragment);
                    ft.commit();
                    listener.onUnitSelected(unit, getArguments().getInt("type"),memberFragment);
                    rootView.findViewById(ViewIds.units_panel).setVisibility(View.GONE);
                }
            }
        }, translateAnimation.getDuration());

    }

    /**
     * Each call after the first does nothing, because memberFragment is cleared at the end.
     */
    public void hideMemberPanel() {
        if (memberFragment != null) {
            rootView.findViewById(ViewIds.units_panel).setVisibility(View.VISIBLE);

            // Hides the cell again while the header slides back onto it; any exception here, such
            // as when the cell is off screen, is swallowed so the animation still runs.
            try{
                recyclerView.getLayoutManager().findViewByPosition(lastPosition).setVisibility(View.GONE);

            }catch (Exception e){

            }
            View l = rootView.findViewById(ViewIds.header_layout);
            SchooxUtils.logDebug("previous:" + lastY);
            AnimationSet animSet = new AnimationSet(true);
            // The reverse of the opening slide: from the top back down to lastY, fading from full
            // to 0.3 alpha.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, l.getX(),
                    Animation.ABSOLUTE, l.getX(),
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.ABSOLUTE, lastY);
            translateAnimation.setFillBefore(true);
            translateAnimation.setDuration(animationDuration);
            translateAnimation.setFillAfter(true);
            animSet.addAnimation(translateAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
            alphaAnimation.setDuration(animationDuration);
            alphaAnimation.setFillAfter(true);
            animSet.addAnimation(alphaAnimation);
            l.startAnimation(animSet);
            Handler handler = new Handler();
            // Once the slide ends, the row is shown again and the header is removed from the
            // RecyclerView's parent, where onItemClick added it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View row = recyclerView.getLayoutManager().findViewByPosition(lastPosition);
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.header_layout));
                }
            }, animationDuration);
            // Cleared at once, not in the delayed task, so a second call during the animation does
            // not start a second reverse.
            memberFragment = null;
        }
    }

    /**
     * Reports the list type to the host once the activity is created; listener was set in
     * onAttach.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listener.onUnitsShown(JobUnitListFragment.this, getArguments().getInt("type"));
    }

    /**
     * Rejects any host that does not implement OnUnitInteractionListener, so later listener calls
     * can assume it is set while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUnitInteractionListener) {
            listener = (OnUnitInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, columnCount stays 1 and singleSelection stays false.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            singleSelection = getArguments().getBoolean("singleSelection",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The spinner and both empty buttons start hidden; with units still null, only the empty
        // list is shown.
        rootView = inflater.inflate(LayoutIds.fragment_unit_list, container, false);
        headerView = rootView.findViewById(ViewIds.units_panel);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyUnitsButton = rootView.findViewById(ViewIds.empty_units_button);
        emptyUnitsButton.setTypeface(SchooxUtils.typeface);
        emptyJobsButton = rootView.findViewById(ViewIds.empty_jobs_button);
        emptyJobsButton.setTypeface(SchooxUtils.typeface);
        progressBar.setVisibility(View.GONE);
        emptyUnitsButton.setVisibility(View.GONE);
        emptyJobsButton.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(ViewIds.list);

        // Set the adapter
        if (columnCount <= 1) {
            // One column gives a vertical list, and a larger count gives a grid with that many
            // columns.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }
        if (units != null && units.size() > 0) {

            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new TextListAdapter(units, this,getArguments().getInt("type")));
        } else if (units != null && units.size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            if (getArguments().getInt("type") == 2) {
                emptyJobsButton.setVisibility(View.VISIBLE);

            } else {
                emptyUnitsButton.setVisibility(View.VISIBLE);

            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; the delayed task in
        // onItemClick checks isAdded before it uses the listener.
        listener = null;
    }

    /**
     * Needs onCreateView to have run, since the spinner and empty buttons are used without a null
     * check; a fresh adapter replaces the old one on every call.
     */
    public void setUnits(ArrayList<TrainingOption> units, ArrayList<TrainingEvaluation> members,boolean showSelect) {
        progressBar.setVisibility(View.GONE);
        this.units = units;
        this.members = members;
        // showSelect picks the empty-state text: a prompt to select or search when true, a "none
        // found" message when false.
        if (showSelect){
            emptyJobsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
            emptyUnitsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
        }else{
            emptyJobsButton.setText(SchooxUtils.translate("No jobs found"));
            emptyUnitsButton.setText(SchooxUtils.translate("No units found"));
        }
        if (recyclerView != null && units.size() > 0) {
            emptyJobsButton.setVisibility(View.GONE);
            emptyUnitsButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new TextListAdapter(this.units, this,getArguments().getInt("type")));
        } else if (recyclerView != null && units.size() == 0) {
            recyclerView.setVisibility(View.GONE);

            if (getArguments().getInt("type") == 2) {
                emptyJobsButton.setVisibility(View.VISIBLE);

            } else {
                emptyUnitsButton.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Keeps options whose trimmed, lower-cased label contains the trimmed, lower-cased query; "
     * Sales " matches "Regional Sales", an empty query keeps all, and orig itself is not changed.
     */
    public void filterUnits(ArrayList<TrainingOption> orig, ArrayList<TrainingEvaluation> members, String query,boolean showSelect) {
        ArrayList<TrainingOption> temp = new ArrayList<>();
        query = query.trim().toLowerCase();
        for (TrainingOption u : orig) {
            if (u.getLabel().trim().toLowerCase().contains(query)) {
                temp.add(u);
            }
        }
        // An empty result goes through setUnits, so the empty-state button appears.
        setUnits(temp, members,showSelect);
    }

    /**
     * Any exception, such as calling before the view exists, is swallowed, and then nothing
     * changes.
     */
    public void showLoading() {
        try {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emptyUnitsButton.setVisibility(View.GONE);
            emptyJobsButton.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnUnitInteractionListener {
        /**
         * Receives the member fragment just added, so the host can work with it.
         */
        void onUnitSelected(TrainingOption unit, int type,MemberListFragment m);

        /**
         * Called from onActivityCreated with the same type passed to newInstance.
         */
        void onUnitsShown(JobUnitListFragment frag, int type);


    }
}
