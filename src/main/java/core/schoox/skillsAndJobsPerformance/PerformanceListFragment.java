/*
 * One tab of the performance screen, listing either skills or jobs. newInstance stores the kind in
 * the arguments, and onCreateView reads it before setupViews picks the empty-state icon and text
 * and builds the divided vertical list. The activity pushes data through filterItems, which picks
 * the matching list, applies the search prefix, hands the result to the adapter and switches
 * between list and empty message. Row taps pass from the adapter through this fragment to the host
 * activity's ActionListener.
 */
package core.schoox.skillsAndJobsPerformance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import core.schoox.R;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class PerformanceListFragment extends Fragment implements PerformanceAdapter.ItemClickListener {

    public static final int SKILLS = 0;
    public static final int JOBS = 1;

    private ActionListener listener;

    private PerformanceAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;
    private ImageView emptyIcon;
    private TextView emptyText;

    /**
     * Any value other than JOBS is handled as skills by both setupViews and filterItems.
     */
    private int ranking;

    private void setupViews(View v) {
        Context context = getContext();

        emptyContainer = (LinearLayout) v.findViewById(R.id.emptyContainer);
        emptyIcon = (ImageView) v.findViewById(R.id.emptyIcon);
        emptyIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), ranking == JOBS ? R.drawable.ic_jobs : R.drawable.ic_skills));
        emptyText = (TextView) v.findViewById(R.id.emptyText);
        if (ranking == JOBS) {
            emptyText.setText(SchooxUtils.translate("No jobs available"));
        } else {
            emptyText.setText(SchooxUtils.translate("No metrics available"));
        }

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        adapter = new PerformanceAdapter(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());

        // The list's divider is tinted with the list's text colour before it is set on the
        // decoration.
        Drawable dividerInMailsList = ContextCompat.getDrawable(context, R.drawable.divider_in_mails_list);
        int colorSkillsList = ContextCompat.getColor(context, R.color.skillsAndJobsList_text);
        DrawableCompat.setTint(dividerInMailsList, colorSkillsList);
        dividerItemDecoration.setDrawable(dividerInMailsList);

        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Kept in the arguments rather than a field, because Android restores arguments when it
     * recreates the fragment.
     */
    public static PerformanceListFragment newInstance(int ranking) {
        PerformanceListFragment fragment = new PerformanceListFragment();
        Bundle args = new Bundle();
        args.putInt("ranking", ranking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemSelected(PerformanceItem item) {
        listener.onItemSelected(item);
    }

    public void filterItems(PerformanceData data, String text) {
        // Null data, such as before the first load finishes, leaves the list as it is.
        if (data == null) {
            return;
        }
        List<PerformanceItem> items;
        if (ranking == JOBS) {
            items = data.jobs;
        } else {
            items = data.skills;
        }
        // For example, the text "ad" keeps "Admin" and "advanced" but drops "Lead"; null or empty
        // text keeps the whole list.
        if (!TextUtils.isEmpty(text)) {
            // Case-insensitive prefix match on the item name
            List<PerformanceItem> filtered = new ArrayList<>();
            for (PerformanceItem item : items) {
                if (item.name.toLowerCase().startsWith(text.toLowerCase())) {
                    filtered.add(item);
                }
            }
            items = filtered;
        }

        // Animates the coming switch between list and empty message; the view must already exist,
        // which the activity checks before calling.
        TransitionManager.beginDelayedTransition((ViewGroup) getView());
        adapter.setItems(items);

        // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
        if (items.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyContainer.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Failing early here means listener is set before any row can be tapped.
        if (!(getActivity() instanceof ActionListener)) {
            throw new RuntimeException("Activity " + getActivity().getClass().getName()
                    + " doesn't implemented Fragment_SkillsAndJobsList.ActionListener");
        }
        listener = (ActionListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_skills_and_jobs_performance_list, container, false);

        // Falls back to JOBS when no ranking argument was stored.
        ranking = getArguments().getInt("ranking", JOBS);

        setupViews(v);
        return v;
    }

    interface ActionListener {
        void onItemSelected(PerformanceItem item);
    }
}
