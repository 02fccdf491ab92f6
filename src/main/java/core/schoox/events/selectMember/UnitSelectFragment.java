/*
 * Lists the units or jobs given to setUnits in a RecyclerView. When the adapter reports a row
 * click, it slides a header from that row's position to the top, and for type 1 or 2 it then opens
 * a MemberSelectFragment for the unit in a child container. The host must implement
 * UnitSelectListener; it receives this fragment on activity creation and each member fragment as
 * it opens. lastPosition and lastY remember the tapped row so restoreUnitView can run the
 * animation backwards and remove the header. filterUnits narrows the units by label before passing
 * them to setUnits.
 */
package core.schoox.events.selectMember;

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

import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class UnitSelectFragment extends Fragment implements JobItemAdapter.ItemClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;

    private View rootView;
    private RecyclerView unitList;
    private UnitSelectListener listener;
	private ArrayList<TrainingOption> units;
	private ArrayList<TrainingEvaluation> members;
	/**
	 * Adapter position of the last tapped row, hidden and shown again around both animations.
	 */
	private int lastPosition;
	/**
	 * Y of the tapped cell in pixels; restoreUnitView sends the header back to this point.
	 */
	private float lastY;
	/**
	 * Milliseconds used for every animation and for the delays that wait for them to finish.
	 */
	private long animDuration = 200;
	/**
	 * Non-null once a member list has been opened from this fragment; restoreUnitView clears it.
	 */
	private MemberSelectFragment memberFragment;
	private ProgressBar progressBar;
	private Button emptyJobsButton;
    private Button emptyUnitsButton;
    private View headerView;
    private boolean singleSelection;
    private boolean allowUnregister;
    private boolean notifyFlag;


	public UnitSelectFragment() {
	}

    /**
     * Only options go into the arguments; units and members arrive later through setUnits. A type
     * of 2 selects the job icon and the jobs empty button, and any other value selects the unit
     * ones.
     */
    public static UnitSelectFragment newInstance(int columnCount, int type, boolean singleSelection, boolean allowUnregister, boolean notify) {
        UnitSelectFragment fragment = new UnitSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);
        args.putBoolean("unregister", allowUnregister);
        args.putBoolean("notify", notify);
        fragment.setArguments(args);
        return fragment;
    }

    public interface UnitSelectListener {
        void registerUnitFragment(UnitSelectFragment fragment, int type);
        void showMembers(TrainingOption unit, int type, MemberSelectFragment fragment);
    }

    @Override
    public void onItemClick(final TrainingOption unit, final int type, int position) {
    	SchooxUtils.logDebug("recycler starts at:"+unitList.getY());
		lastPosition = position;
		View view = unitList.getLayoutManager().findViewByPosition(position);
		view.setVisibility(View.GONE);
		float x = view.getX();
		float y = view.getY();
		SchooxUtils.logDebug("cell at:" + x + "," + y);
		View header = LayoutInflater.from(getContext()).inflate(LayoutIds.item_unit_header, null);
		ImageView icon = (ImageView) header.findViewById(ViewIds.icon);
		if (getArguments().getInt("type")==2) icon.setImageResource(DrawableIds.ic_job);
        else icon.setImageResource(DrawableIds.ic_unit);
		TextView title = (TextView) header.findViewById(ViewIds.title);
		title.setTypeface(SchooxUtils.typeface);
		title.setText(unit.getLabel());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SchooxUtils.dpToPxForContext(getContext(), 40));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((ViewGroup)unitList.getParent()).addView(header, params);
		lastY = y;
		// The set shares one interpolator between the move and the fade.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation panimation  = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0,
				Animation.ABSOLUTE , y, Animation.RELATIVE_TO_PARENT, header.getY());
		panimation.setDuration(animDuration);

		// fillAfter keeps the header at its end position once the move finishes instead of
		// snapping back.
		panimation.setFillAfter(true);
		SchooxUtils.logDebug("x:"+header.getX()+"y:"+header.getY());
		SchooxUtils.logDebug("width:"+header.getWidth()+"height:"+header.getHeight());
		set.addAnimation(panimation);

		// Start an alpha animation to fade the view in
		AlphaAnimation faAnimation  = new AlphaAnimation(0.3f, 1.0f);
		faAnimation.setDuration(animDuration);
		faAnimation.setFillAfter(true);
		set.addAnimation(faAnimation);
		header.startAnimation(set);
		// Delayed by the move's duration so the member list appears only after the header has
		// arrived.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Nothing to open once the user has left the screen.
				if (!isAdded()) {
					return;
				}
				// The cell may have been recycled or scrolled away by now, so it is shown again
				// only if the layout manager still holds it.
				View tappedCell = unitList.getLayoutManager().findViewByPosition(lastPosition);
				if (tappedCell != null) {
					tappedCell.setVisibility(View.VISIBLE);
				}
				// The clicked row's type picks the back stack name, 'jobsBack' for 2 and
				// 'unitsBack' for 1, and any other type opens nothing. Both branches pass the
				// fragment's own argument type on and share members as the selection.
				if (type == 2) {
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					memberFragment = (MemberSelectFragment)MemberSelectFragment.newInstance(1, true, unit, getArguments().getInt("type"), members, singleSelection, allowUnregister, notifyFlag);
					ft.addToBackStack("jobsBack");
					ft.add(ViewIds.member_container, memberFragment);
					ft.commit();
					listener.showMembers(unit, getArguments().getInt("type"), memberFragment);
				} else if (type ==1){
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					memberFragment = (MemberSelectFragment) MemberSelectFragment.newInstance(1, true, unit, getArguments().getInt("type"), members, singleSelection, allowUnregister, notifyFlag);
					ft.addToBackStack("unitsBack");
					ft.add(ViewIds.member_container, memberFragment);
					ft.commit();
					listener.showMembers(unit, getArguments().getInt("type"), memberFragment);
				}
			}
		}, panimation.getDuration());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands this fragment and its type to the host once the activity exists; the arguments
        // from newInstance must be present.
        listener.registerUnitFragment(this, getArguments().getInt("type"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host does not implement UnitSelectListener, since registering and
        // opening members go through it.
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
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The empty buttons and the progress bar start hidden. Units set before the view existed
        // are shown at once; while units is null the screen stays blank until setUnits or
        // showLoading runs.
        rootView = inflater.inflate(LayoutIds.fragment_select_unit, container, false);

        headerView = rootView.findViewById(ViewIds.header_view);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
		emptyUnitsButton = (Button) rootView.findViewById(ViewIds.empty_units_button);
		emptyUnitsButton.setTypeface(SchooxUtils.typeface);
		emptyJobsButton = (Button) rootView.findViewById(ViewIds.empty_jobs_button);
		emptyJobsButton.setTypeface(SchooxUtils.typeface);
        progressBar.setVisibility(View.GONE);
		emptyUnitsButton.setVisibility(View.GONE);
		emptyJobsButton.setVisibility(View.GONE);
        // Set the adapter
        unitList = (RecyclerView) rootView.findViewById(ViewIds.list);
        // A column count of one or less gives a vertical list; anything higher gives a grid with
        // that many columns.
        if (columnCount <= 1) {
            unitList.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            unitList.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }
        if (units!=null && units.size() > 0) {
			progressBar.setVisibility(View.GONE);
			unitList.setAdapter(new JobItemAdapter(units, this, getArguments().getInt("type")));
		} else if (units!=null && units.size() == 0){
			progressBar.setVisibility(View.GONE);
			unitList.setVisibility(View.GONE);
			if (getArguments().getInt("type")==2)emptyJobsButton.setVisibility(View.VISIBLE);
			else emptyUnitsButton.setVisibility(View.VISIBLE);
		}
    	// Read here rather than in onCreate; they are only used when a row is tapped, which
    	// happens after the view exists.
    	allowUnregister = getArguments().getBoolean("unregister");
        notifyFlag = getArguments().getBoolean("notify");
        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs only after a member list was opened. The tapped row is hidden again, and errors from a
     * row that is no longer laid out are ignored. The header_layout view slides from the top back
     * to lastY while fading to 0.3; after animDuration the row is shown and that view is removed
     * from the list's parent. memberFragment is cleared at once, so a second call does nothing.
     */
    public void restoreUnitView() {
    	if (memberFragment != null){
    		try {
				unitList.getLayoutManager().findViewByPosition(lastPosition).setVisibility(View.GONE);
			} catch (Exception e) {}
			View view = rootView.findViewById(ViewIds.header_layout);
			SchooxUtils.logDebug("previous:" + lastY);
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation panimation  = new TranslateAnimation(Animation.ABSOLUTE, view.getX(), Animation.ABSOLUTE, view.getX(),
					Animation.RELATIVE_TO_PARENT , 0.0f, Animation.ABSOLUTE, lastY );
			// fillBefore applies the starting transform before the first frame runs.
			panimation.setFillBefore(true);

			panimation.setDuration(animDuration);

			panimation.setFillAfter(true);
			set.addAnimation(panimation);

			// Start an alpha animation to fade the view out
			AlphaAnimation faAnimation  = new AlphaAnimation(1.0f, 0.3f);
			faAnimation.setDuration(animDuration);
			faAnimation.setFillAfter(true);
			set.addAnimation(faAnimation);
			view.startAnimation(set);

			new Handler().postDelayed(new Runnable() {
                public void run() {
                    View row = unitList.getLayoutManager().findViewByPosition(lastPosition);
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup)unitList.getParent()).removeView(rootView.findViewById(ViewIds.header_layout));
                }
            }, animDuration);
            memberFragment = null;
    	}
    }

	/**
	 * Stores the data first so a view created later can use it; before onCreateView, progressBar
	 * is null and nothing else happens. units must not be null. showSelectUnit swaps the
	 * empty-state texts for a prompt to pick a unit or search, and each non-empty list gets a new
	 * JobItemAdapter.
	 */
	public void setUnits(ArrayList<TrainingOption> units, ArrayList<TrainingEvaluation> members, boolean showSelectUnit) {
		this.units = units;
		this.members = members;
		if (progressBar == null) return;
		progressBar.setVisibility(View.GONE);
        if (!showSelectUnit) {
            emptyJobsButton.setText(SchooxUtils.translate("No jobs found"));
            emptyUnitsButton.setText(SchooxUtils.translate("No units found"));
        } else {
            emptyJobsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
            emptyUnitsButton.setText(SchooxUtils.translate("Select unit or use search to find members"));
        }
		if (unitList != null && units.size()>0) {
			emptyJobsButton.setVisibility(View.GONE);
			emptyUnitsButton.setVisibility(View.GONE);
			unitList.setVisibility(View.VISIBLE);
			unitList.setAdapter(new JobItemAdapter(this.units, this, getArguments().getInt("type")));
		} else if (unitList != null && units.size() == 0){
			unitList.setVisibility(View.GONE);
			if (getArguments().getInt("type")==2) emptyJobsButton.setVisibility(View.VISIBLE);
			else emptyUnitsButton.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Keeps the units whose trimmed label contains the trimmed term, ignoring case: ' Sales '
     * becomes 'sales' and matches 'Regional Sales Team'. The input list is left unchanged, and the
     * result goes through setUnits just like a full load.
     */
    public void filterUnits (ArrayList<TrainingOption> units, ArrayList<TrainingEvaluation> members, String term, boolean showSelectUnit) {
        ArrayList<TrainingOption> filtered = new ArrayList<>();
        String q = term.trim().toLowerCase();
        for (TrainingOption option : units){
            if (option.getLabel().trim().toLowerCase().contains(q)) filtered.add(option);
        }
        this.setUnits(filtered, members, showSelectUnit);
    }

	/**
	 * Exceptions are swallowed, so a call made before onCreateView has found the views does
	 * nothing.
	 */
	public void showLoading() {
        try {
            unitList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emptyUnitsButton.setVisibility(View.GONE);
            emptyJobsButton.setVisibility(View.GONE);
        }  catch (Exception e) {

        }
	}

}
