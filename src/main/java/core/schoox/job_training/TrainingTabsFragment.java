/*
 * Hosts three tabs for one training, members, units and jobs, in a ViewPager under a search box
 * that drives all three. The members tab fetches its own data and pushes each unsearched response
 * back through setData, which parses the unit and job lists and hands them to the two
 * OptionListFragment tabs; those tabs also pull the lists through getItemsForType when their views
 * are created. Typing sends the URL-encoded text to the members tab as a server search and to the
 * other tabs as a local filter, and clearing the box restores all three. TrainingPagerAdapter
 * caches the tab fragments, so these calls reach the instances on screen.
 */
package core.schoox.job_training;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class TrainingTabsFragment extends Fragment {
	/**
	 * Puts the unit (1) and job (2) tabs back to their full lists; failures, such as a tab whose
	 * view is not created yet, are logged.
	 */
	protected void refreshTabs() {
		try {
			((OptionListFragment) pagerAdapter.getItem(1)).reloadFromBackup();
			((OptionListFragment) pagerAdapter.getItem(2)).reloadFromBackup();

		} catch (Exception e) {
			SchooxUtils.logError(e);
		}
	}

	/**
	 * Sends the same text to the unit and job tabs, which filter locally.
	 */
	public void applySearchFilter(String param) {
		((OptionListFragment) pagerAdapter.getItem(1)).filterItems(param);
		((OptionListFragment) pagerAdapter.getItem(2)).filterItems(param);
	}

	private ImageView clearButton;
	View rootView;
	private EditText searchBox;
	/**
	 * Last parsed lists; both stay null until the members tab first calls setData.
	 */
	private ArrayList<TrainingOption> units;
	private ArrayList<TrainingOption> jobs;
	private ApiParser helper;
	TabLayout tabLayout;
	ViewPager viewPager;
	String trainingTitle;
	private TrainingPagerAdapter pagerAdapter;
	int trainingId;
	boolean canSeeEvaluation;
	private TextWatcher searchWatcher;

	/**
	 * parseJobs with 1 gives the list sent to the units tab and with 0 the one sent to the jobs
	 * tab. Each call replaces both lists, since the members tab sends every unsearched page.
	 */
	public void setData(JSONObject object) {
		units = helper.parseJobs(object, 1);
		jobs = helper.parseJobs(object, 0);
		((OptionListFragment) pagerAdapter.getItem(1)).showItems(units);
		((OptionListFragment) pagerAdapter.getItem(2)).showItems(jobs);
	}

	/**
	 * Any type other than "job" gets units. A null result leaves the asking tab showing its
	 * progress bar until setData runs.
	 */
	public ArrayList<TrainingOption> getItemsForType(String type) {
		if (type.equals("job"))
			return jobs;
		else
			return units;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(LayoutIds.training_viewpager_fragment, container, false);
		clearButton = (ImageView) rootView.findViewById(ViewIds.clear_search);
		clearButton.setVisibility(View.GONE);
		// Emptying the text makes the watcher's empty branch restore all three tabs.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				searchBox.setText("");
			}
		});
		searchBox = (EditText) rootView.findViewById(ViewIds.search_text);
		searchBox.setTypeface(SchooxUtils.typeface);
		searchBox.setHint(SchooxUtils.translate("Search"));
		super.onActivityCreated(savedInstanceState);
		// First creation reads the arguments; a restore reads the values written by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			trainingTitle = getArguments().getString("training_title");
			trainingId = getArguments().getInt("training_id");
			canSeeEvaluation=getArguments().getBoolean("training_evaluation");
		} else {
			canSeeEvaluation=savedInstanceState.getBoolean("training_evaluation");
			trainingTitle = savedInstanceState.getString("training_title");
			trainingId = savedInstanceState.getInt("training_id");
		}
		pagerAdapter = new TrainingPagerAdapter(getActivity(), getChildFragmentManager(), trainingId, trainingTitle,canSeeEvaluation);

		// Restoring the pager state before the adapter is attached lets it reuse the saved tab
		// fragments.
		if (savedInstanceState != null)
			((TrainingPagerAdapter) pagerAdapter).restoreState(savedInstanceState.getParcelable("pager"), this.getActivity().getClassLoader());
		helper = new ApiParser(getActivity());
		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewpager);
		tabLayout = (TabLayout) rootView.findViewById(ViewIds.tabs);
		// The pager gets its adapter only for a positive training id. A limit of 3 keeps all three
		// tabs alive, so hidden tabs can still receive data and filter calls.
		if (trainingId > 0) {

			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(3);
			tabLayout.setupWithViewPager(viewPager);

		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("pager", pagerAdapter.saveState());
		outState.putBoolean("training_evaluation", canSeeEvaluation);
		outState.putString("training_title", trainingTitle);
		outState.putInt("training_id", trainingId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Removing the old watcher keeps one listener on the box across restarts.
		if (searchWatcher != null)
			searchBox.removeTextChangedListener(searchWatcher);
		searchWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String query;
				try {
					// The length check counts encoded characters: "é" becomes "%C3%A9", six
					// characters, so it alone reaches the three-character limit.
					query = URLEncoder.encode(s.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					query = s.toString();
				}
				if (query.length() == 0) {
					clearButton.setVisibility(View.GONE);
					((TraineeListFragment) pagerAdapter.getItem(0)).showTrainees();
					refreshTabs();
				} else {
					clearButton.setVisibility(View.VISIBLE);
					// Search only from three characters on
					if (query.length() >= 3) {
						((TraineeListFragment) pagerAdapter.getItem(0)).applySearch(query);
						applySearchFilter(query);
					}
				}
			}
		};
		searchBox.addTextChangedListener(searchWatcher);
		// Clearing the box after attaching the watcher runs the empty branch, so every start shows
		// the tabs unfiltered.
		searchBox.setText("");
	}


	private static class TrainingPagerAdapter extends FragmentStatePagerAdapter {
		final private Context context;
		/**
		 * Tab fragments by position, filled by getItem on creation and by instantiateItem, so
		 * getItem returns the same instance on later calls.
		 */
		Fragment[] tabFragments = new Fragment[3];
		private int trainingId;
		private String trainingTitle;
		private boolean canSeeEvaluation;

		TrainingPagerAdapter(Context context, FragmentManager fm, int trainingId, String trainingTitle, boolean evaluation) {
			super(fm);
			this.trainingTitle = trainingTitle;
			this.trainingId = trainingId;
			this.context = context;
			this.canSeeEvaluation=evaluation;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Records the fragment the manager actually uses, including one restored from saved
			// state, so later getItem calls reach it instead of building a new one.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			tabFragments[position] = fragment;
			return fragment;
		}

		@Override
		public Fragment getItem(int i) {
			if (i == 0) {
				if (tabFragments[0] == null) {
					Fragment fragment = new TraineeListFragment();
					Bundle args = new Bundle();
					// The URL ends with "&all=0", which the members tab replaces for paging and
					// after which it appends "&search=".
					args.putString("url", SchooxUtils.mobileApiUrl + "course/training/actions.php?action=list_trainees&page=course_card&training_id=" + trainingId + "&sDropDowns%5BsType%5D=0&sDropDowns%5BsAboveUnit%5D=0&sDropDowns%5BsUnit%5D=0&sDropDowns%5BsJob%5D=0&all=0");
					args.putString("training", trainingTitle);
					args.putInt("trainingid", trainingId);
					args.putBoolean("canseeevaluation",canSeeEvaluation);
					fragment.setArguments(args);
					// A retained instance survives a configuration change instead of being
					// rebuilt.
					fragment.setRetainInstance(true);
					tabFragments[0] = fragment;
					return fragment;
				} else
					return tabFragments[0];

			} else if (i == 1) {
				if (tabFragments[1] == null) {
					Fragment fragment = new OptionListFragment();
					Bundle args = new Bundle();
					// A null items argument makes OptionListFragment ask this fragment for its
					// list.
					args.putSerializable("items", null);
					args.putString("type", "unit");
					args.putInt("trainingid", trainingId);
					args.putString("training", trainingTitle);
					args.putBoolean("canseeevaluation", canSeeEvaluation);
					fragment.setArguments(args);
					tabFragments[1] = fragment;
					fragment.setRetainInstance(true);
					return fragment;
				} else
					return tabFragments[1];

			} else {

				// Any index other than 0 or 1 yields the jobs tab.
				if (tabFragments[2] == null) {
					Fragment fragment = new OptionListFragment();
					Bundle args = new Bundle();
					args.putString("type", "job");
					args.putSerializable("items", null);
					args.putString("training",trainingTitle);
					args.putInt("trainingid", trainingId);
					args.putBoolean("canseeevaluation", canSeeEvaluation);
					fragment.setArguments(args);
					tabFragments[2] = fragment;
					fragment.setRetainInstance(true);
					return fragment;
				} else
					return tabFragments[2];
			}

		}

		@Override
		public String getPageTitle(int position) {
			if (position == 0) {
				return SchooxUtils.translate("Members");
			} else if (position == 1)
				return SchooxUtils.translate("Units");
			else
				return SchooxUtils.translate("Jobs");
		}

		@Override
		public int getCount() {
			return 3;
		}
	}


}
