/*
 * Shows a read-only search bar that names a job or unit filter, and embeds a trainee list for that
 * filter in a child container. The filter values (type, value, id, training id, training name and
 * the evaluation flag) come from the arguments on first creation and from the saved bundle after
 * recreation. onSaveInstanceState writes them back under the same keys. The type decides which
 * dropdown query parameter carries the id in the list URL. That URL and the training details are
 * then handed to a TraineeListFragment.
 */
package core.schoox.job_training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class TraineeSearchFragment extends Fragment {

	EditText searchField;
	private int id;
	private String type;
	private String value;
	private int trainingId;
	private String training;
	private boolean canSeeEvaluation;
	ImageView backButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(LayoutIds.fragmentTraineeSearch,
				container, false);

		// Arguments are read only on first creation; after recreation the bundle written by
		// onSaveInstanceState under the same keys is used instead.
		if (savedInstanceState == null) {
			type = getArguments().getString("type");
			value = getArguments().getString("value");
			id = getArguments().getInt("id");
			trainingId = getArguments().getInt("trainingid");
			training = getArguments().getString("training");
			canSeeEvaluation = getArguments().getBoolean("canseeevaluation");
		}
		else
		{
			type = savedInstanceState.getString("type");
			value = savedInstanceState.getString("value");
			trainingId = savedInstanceState.getInt("trainingid");
			id = savedInstanceState.getInt("id");
			training = savedInstanceState.getString("training");
			canSeeEvaluation = savedInstanceState.getBoolean("canseeevaluation");
		}
		
		String url = null;
		// "job" puts the id in sJob and sets sUnit to 0; "unit" does the reverse. For example,
		// type "unit", id 7 and trainingId 3 give training_id=3 and sDropDowns%5BsUnit%5D=7, where
		// %5B and %5D are the encoded brackets. Any other type leaves url null, and null is what
		// the list receives.
		if(type.equals("job"))
			url = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=list_trainees&all=0&page=course_card&training_id=" + trainingId + "&sDropDowns%5BsType%5D=0&sDropDowns%5BsAboveUnit%5D=0&sDropDowns%5BsUnit%5D=0&sDropDowns%5BsJob%5D=" + id;
		else if(type.equals("unit"))
			url = SchooxUtils.mobileApiUrl + "course/training/actions.php?action=list_trainees&all=0&page=course_card&training_id=" + trainingId + "&sDropDowns%5BsType%5D=0&sDropDowns%5BsAboveUnit%5D=0&sDropDowns%5BsUnit%5D=" + id + "&sDropDowns%5BsJob%5D=0";
		
		backButton = (ImageView) rootView.findViewById(ViewIds.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		searchField = (EditText) rootView.findViewById(ViewIds.searchField);
		// The field is disabled because it only displays the active filter; it is not used for
		// typing.
		searchField.setEnabled(false);
	    searchField.setTypeface(SchooxUtils.typeface);
		searchField.setHint(SchooxUtils.translate("Search"));
		// Every type other than "job" is labelled as a unit here.
		if(type.equals("job"))
			searchField.setText(SchooxUtils.translate("Job: ") + value);
		else
			searchField.setText(SchooxUtils.translate("Unit: ") + value);
		
		// Create new fragment to add
		Fragment ListFragment = new TraineeListFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putInt("trainingid", trainingId);
		args.putString("training", training);		
		args.putBoolean("canseeevaluation", canSeeEvaluation);
		ListFragment.setArguments(args);
		
		// Execute a transaction putting the list fragment inside the frame.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// This runs on each onCreateView, and replace swaps out any list already in the container,
		// so only one list fragment is shown.
		ft.replace(ViewIds.fragmentContainer, ListFragment);
		ft.commit();
		
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // These keys must stay identical to those read in the restore branch of onCreateView.
	    savedInstanceState.putString("type", type);
	    savedInstanceState.putString("value", value);
	    savedInstanceState.putInt("id", id);
	    savedInstanceState.putInt("trainingid", trainingId);
	    savedInstanceState.putString("training", training);
	    savedInstanceState.putBoolean("canseeevaluation", canSeeEvaluation);
	}

}
