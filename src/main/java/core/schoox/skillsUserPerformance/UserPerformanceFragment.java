/*
 * List page that shows either the jobs or the skills of a PerformanceData, chosen by the ranking
 * argument passed to newInstance: 0 selects jobs, and any other value selects skills. onCreateView
 * reads that argument before initViews, so the empty-state icon and text match the kind of list.
 * The host activity must implement ActionListener, which onActivityCreated checks. Item taps flow
 * from PerformanceAdapter through onItemClick to the host. showData relies on the views set in
 * initViews, so it only works once the view exists.
 */
package core.schoox.skillsUserPerformance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class UserPerformanceFragment extends Fragment implements PerformanceAdapter.OnItemClickListener {

    /**
     * 0 means jobs and anything else means skills; set from the arguments in onCreateView and read
     * by initViews and showData.
     */
    private int rankingType;

    interface ActionListener {
        void onItemClicked(PerformanceItem ranking);
    }

    private ActionListener listener;

    private RecyclerView recyclerView;
    private PerformanceAdapter adapter;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout emptyLayout;

    private void initViews(View view) {
        Context context = getContext();
        emptyLayout = view.findViewById(ViewIds.empty_layout);
        emptyImage = view.findViewById(ViewIds.empty_image);
        // The icon is chosen by rankingType, which onCreateView sets before calling initViews.
        emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), rankingType == 0 ? DrawableIds.ic_no_job : DrawableIds.ic_no_metrics));
        emptyText = view.findViewById(ViewIds.empty_text);
        if (rankingType == 0)
            emptyText.setText(SchooxUtils.translate("User has no Job"));
        else
            emptyText.setText(SchooxUtils.translate("User has no assigned Metrics"));
        recyclerView = view.findViewById(ViewIds.recycler_view);
        adapter = new PerformanceAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
        // The divider drawable is tinted before it is handed to the decoration, so every row
        // separator uses divider_color.
        Drawable drawable = ContextCompat.getDrawable(context, DrawableIds.list_divider);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, ColorIds.divider_color));
        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Stores the ranking in the arguments, so the choice survives when the FragmentManager
     * re-creates the fragment through its no-argument constructor.
     */
    public static UserPerformanceFragment newInstance(int ranking) {
        UserPerformanceFragment fragment = new UserPerformanceFragment();
        Bundle args = new Bundle();
        args.putInt("ranking", ranking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws a RuntimeException when the host activity is not an ActionListener, so a wrong
        // host is reported at creation instead of at the first tap.
        if (!(getActivity() instanceof UserPerformanceFragment.ActionListener))
            throw new RuntimeException("Activity " + getActivity().getClass().getName() +
                    " doesn't implemented Fragment_UserPerformanceList.ActionListener");

        listener = (UserPerformanceFragment.ActionListener) getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_user_performance_list, container, false);
        // Defaults to 0 (jobs) when the key is absent; this must be read before initViews, which
        // depends on it.
        rankingType = getArguments().getInt("ranking", 0);

        initViews(view);
        return view;
    }

    @Override
    public void onItemClick(PerformanceItem ranking) {
        // Passes the tapped item unchanged to the host activity.
        listener.onItemClicked(ranking);
    }

    public void showData(PerformanceData data) {
        // Example: rankingType 0 with an empty jobs list shows the empty layout, even if skills
        // has entries.
        List<PerformanceItem> source = rankingType == 0 ? data.jobs : data.skills;
        if (source.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space in the layout, and the adapter
            // keeps whatever items it already had.
            recyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.INVISIBLE);
        // The items are set before the list is made visible.
        adapter.setItems(source);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
