package core.schoox.job_training;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Rows of the units or jobs of a training, one label each, filtered by the text typed in the
 * search box. The full list is kept so that clearing the search brings every row back.
 */
class TaskFilterAdapter extends ArrayAdapter<TrainingOption> {
	private final ArrayList<TrainingOption> allItems = new ArrayList<>();

	TaskFilterAdapter(Context context, int layoutId, ArrayList<TrainingOption> items) {
		super(context, layoutId, android.R.id.text1, new ArrayList<>(items));
		allItems.addAll(items);
	}

	/**
	 * Shows only the options whose label contains the text, ignoring case, and returns them.
	 */
	public ArrayList<TrainingOption> filter(String text) {
		String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
		ArrayList<TrainingOption> matches = new ArrayList<>();
		for (TrainingOption option : allItems) {
			String label = option.getLabel();
			if (query.isEmpty() || (label != null && label.toLowerCase(Locale.getDefault()).contains(query)))
				matches.add(option);
		}
		super.clear();
		super.addAll(matches);
		notifyDataSetChanged();
		return matches;
	}

	public void resetFilter() {
		super.clear();
		super.addAll(allItems);
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		allItems.clear();
		super.clear();
	}

	@Override
	public void addAll(Collection<? extends TrainingOption> collection) {
		allItems.addAll(collection);
		super.addAll(collection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView label = view.findViewById(android.R.id.text1);
		label.setText(getItem(position).getLabel());
		return view;
	}
}
