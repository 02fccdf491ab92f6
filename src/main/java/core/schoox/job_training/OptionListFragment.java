/*
 * Shows one list of training options, units or jobs as chosen by the "type" argument, and opens a
 * trainee search for the option tapped. The list comes from the arguments, from saved state, or
 * from the parent TrainingTabsFragment through getItemsForType. The parent then pushes newly
 * parsed lists through showItems, narrows them with filterItems and restores them with
 * reloadFromBackup. backupItems holds the last full list so a filter can be undone, while items is
 * what taps are indexed against. onCreateView must run before the public methods, since they use
 * the views it finds and the emptyButton it picks for the type.
 */
package core.schoox.job_training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

public class OptionListFragment extends Fragment {
	private View rootView;
	private String type;
	private int trainingId;
	private String training;
	private boolean canSeeEvaluation;
	/**
	 * Options that list positions map to; replaced by filter results or by copies of backupItems.
	 */
	ArrayList<TrainingOption> items = new ArrayList();
	/**
	 * Unfiltered list from the first creation or the last showItems call; reloadFromBackup copies
	 * it back into items.
	 */
	ArrayList<TrainingOption> backupItems=new ArrayList<>();
    private LoadMoreListView listView;
	private ProgressBar progressBar;
	private Button emptyButton;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps on positions past the items, such as rows the wrapping HeaderViewListAdapter
			// adds, are ignored.
			if (position >= items.size())
				return;
			// The search screen gets the option's label and id plus the training context; it
			// replaces the whole container and goes on the back stack under "search", so Back
			// returns to this list.
			Fragment newFragment = new TraineeSearchFragment();
			Bundle args = new Bundle();
			args.putString("type", type);
			args.putString("value", items.get(position).getLabel());
			args.putInt("id", items.get(position).getId());
			args.putInt("trainingid", trainingId);
			args.putString("training", training);
			args.putBoolean("canseeevaluation", canSeeEvaluation);
			newFragment.setArguments(args);

			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(ViewIds.fragment_container, newFragment);
			transaction.addToBackStack("search");
			transaction.commit();
		}
	};
	/**
	 * Undoes a filter: items becomes a copy of the backup and the adapter drops its own filter, so
	 * both agree on the full list again.
	 */
	public void reloadFromBackup()
	{
		if(listView==null)
			listView=(LoadMoreListView)rootView.findViewById(android.R.id.list);
		// clone copies the list but shares its elements, so later changes to items never reorder
		// or shrink backupItems.
		items=(ArrayList<TrainingOption>)backupItems.clone();
		if(listView.getAdapter()!=null)
		{

			((TaskFilterAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).resetFilter();
		}
		emptyButton.setVisibility(View.GONE);

	}
	/**
	 * Matching is done by the adapter's filter; nothing happens until the view exists and an
	 * adapter is set.
	 */
	public void filterItems(String text)
	{
		if(rootView==null)
			return;
		if(listView==null)
			listView=(LoadMoreListView)rootView.findViewById(android.R.id.list);
		ArrayList<TrainingOption> newOptions;
		if(listView!=null&&listView.getAdapter()!=null)
		{
			// LoadMoreListView wraps its adapter in a HeaderViewListAdapter, so the
			// TaskFilterAdapter has to be unwrapped first.
			newOptions=((TaskFilterAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).filter(text);
			// No match: show the empty message and keep the current items
			if(newOptions.isEmpty())
			{
				progressBar.setVisibility(View.GONE);
				emptyButton.setVisibility(View.VISIBLE);

			}
			else
			{
				items=newOptions;
				emptyButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Takes a parsed list from the parent, drops at most one entry whose id is 0, stores it as
	 * both current and backup list, then refills or creates the adapter. The list passed in is
	 * changed in place, so the parent's units or jobs list loses that entry too.
	 */
	public void showItems(ArrayList<TrainingOption> newItems) {
		if(listView==null)
			return;
        TrainingOption toRemove=null;
        for (TrainingOption option:newItems) {
            if(option.getId()==0)
                toRemove=option;
        }
        if (toRemove!=null)
            newItems.remove(toRemove);
		items=newItems;
		backupItems=(ArrayList<TrainingOption>)newItems.clone();
		// An existing adapter is refilled in place, keeping the list's wrapper; otherwise a new
		// adapter is built over newItems.
		if (listView.getAdapter() != null) {
			((TaskFilterAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).clear();
			((TaskFilterAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).addAll(newItems);
			((TaskFilterAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
		else
		{
			listView.setAdapter(new TaskFilterAdapter(getActivity(),LayoutIds.listrow_job,newItems));
			listView.onLoadMoreComplete();
		}
		// Example: an empty list shows the empty button and hides the list; any entry shows the
		// list instead.
		if(newItems.size()>0) {
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so layout params from a container are not applied.
		rootView = inflater.inflate(LayoutIds.mytab_noresults, null);
		listView = (LoadMoreListView) rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(onItemClickListener);
		progressBar=(ProgressBar) rootView.findViewById(ViewIds.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

        // First creation reads the arguments; a restore reads the state written by
        // onSaveInstanceState, including the backup list.
        if (savedInstanceState==null){
            items = (ArrayList<TrainingOption>)getArguments().getSerializable("items");
			type = getArguments().getString("type");
			trainingId = getArguments().getInt("trainingid");
			training = getArguments().getString("training");
			canSeeEvaluation = getArguments().getBoolean("canseeevaluation");
        }
			else
			{
				type=savedInstanceState.getString("type");
				items = (ArrayList<TrainingOption>)savedInstanceState.getSerializable("items");
				backupItems = (ArrayList<TrainingOption>)savedInstanceState.getSerializable("backup");
				trainingId = savedInstanceState.getInt("trainingid");
				training = savedInstanceState.getString("training");
				canSeeEvaluation = savedInstanceState.getBoolean("canseeevaluation");
			}
		// Only "job" and "unit" assign emptyButton; the text shown is the translated message for
		// that type.
		if (type.equals("job")) {
			emptyButton =(Button) rootView.findViewById(ViewIds.empty_jobs_button);
			emptyButton.setVisibility(View.GONE);
			emptyButton.setText(SchooxUtils.translate("No jobs found") );
		}
		else if (type.equals("unit")) {
			emptyButton =(Button) rootView.findViewById(ViewIds.empty_units_button);
			emptyButton.setVisibility(View.GONE);
			emptyButton.setText(SchooxUtils.translate("No units found") );
		}

		// Without passed items, take the ones the parent already parsed
		if (items==null)
			items=((TrainingTabsFragment)getParentFragment()).getItemsForType(type);
		// With no list yet, the progress bar stays visible until the parent calls showItems.
		if (items != null) {
			listView.setAdapter(new TaskFilterAdapter(getActivity(), LayoutIds.listrow_job, items));
			// On restore backupItems was already read from the saved state, so it is only cloned
			// on first creation.
			if (savedInstanceState==null)
				backupItems=(ArrayList<TrainingOption>)items.clone();
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (items.isEmpty()) {
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				emptyButton.setVisibility(View.VISIBLE);
			}
		}
		return rootView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// Both lists are saved so a filtered view and its unfiltered backup survive recreation.
		outState.putSerializable("items",items);
		outState.putSerializable("backup",backupItems);
		outState.putString("type",type);
		outState.putInt("trainingid", trainingId);
		outState.putString("training", training);
		outState.putBoolean("canseeevaluation", canSeeEvaluation);

    }
}
