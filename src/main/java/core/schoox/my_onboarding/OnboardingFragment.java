/*
 * Shows the onboarding dashboard. It inflates the bound layout, shows a loading state with
 * brand-dependent titles, asks the view model to load the summary, and renders whatever the
 * observed LiveData delivers. A null summary shows a network error. Otherwise showSummary fills
 * the totals, toggles the assessment rows and builds a grid of onboarding items with one or two
 * columns. Tapping an item opens the profile screen with its id and title. The view model is
 * obtained in onAttach, so it exists before onCreateView binds it.
 */
package core.schoox.my_onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingDashboardBinding;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.GridUtils;
import core.schoox.utils.SchooxUtils;

import java.text.DecimalFormat;

public class OnboardingFragment extends CategoryFragment implements MetricsAdapter.MetricClickListener {

    private boolean hasMore = false;
    /**
     * Prints at most two decimals and drops trailing zeros, so 72.456 gives 72.46 and 50.0 gives
     * 50.
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.##");
    private MetricsAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Kept as a field so the span lookup below reads the column count chosen for the current
     * layout.
     */
    private int spanCount;
    private OnboardingDashboardBinding binding;
    private OnboardingViewModel viewModel;
    private View rootView;

    private void showSummary(final OnboardingSummary summary) {
        // The loading bar is hidden first so it also disappears on the error path.
        binding.loadingBar.setVisibility(View.GONE);
        if (summary == null) {
            SchooxUtils.showNetworkError(getActivity());
            return;
        }
        hasMore = summary.hasMore();
        binding.toolbarLayout.setVisibility(View.VISIBLE);

        if (summary.shouldShowAssessments()) {
            binding.footerRow.setVisibility(View.VISIBLE);
            binding.fourthProgress.setVisibility(View.VISIBLE);
            binding.thirdProgress.setVisibility(View.VISIBLE);
            binding.actionText.setText(SchooxUtils.translate("Avg. Metric Assessment") + " " + percentFormat.format(summary.getRequestAssessmentCompleted()) + "%");
            binding.footerText.setText(SchooxUtils.translate("On Time") + ": " + percentFormat.format(summary.getRequestAssessmentOnTimeCompleted()) + "%");
            // The cast truncates, so 72.9 sets the bar to 72.
            binding.fourthProgress.setProgress((int) summary.getRequestAssessmentCompleted());
        } else {
            binding.footerRow.setVisibility(View.GONE);
            binding.fourthProgress.setVisibility(View.GONE);
            binding.thirdProgress.setVisibility(View.GONE);
        }

        binding.fourthValue.setText(SchooxUtils.translate("Avg. Training Completion") + " " + percentFormat.format(summary.getTrainingCompleted()) + "%");
        binding.thirdValue.setText(SchooxUtils.translate("On Time") + ": " + percentFormat.format(summary.getTrainingOnTimeCompleted()) + "%");
        binding.secondProgress.setProgress((int) summary.getTrainingCompleted());

        binding.detailText.setText(String.valueOf(summary.getTotalOnBoardings()));
        binding.firstValue.setText(SchooxUtils.translate("Days") + ": " + summary.getAverageDays());

        if (summary.getItems() == null || summary.getItems().isEmpty()) {
            binding.itemList.setVisibility(View.GONE);
        } else {
            binding.itemList.setVisibility(View.VISIBLE);
            // The tablet layout is detected by buttonRow existing in the binding; other layouts
            // leave it null, which gives one column.
            boolean isTablet = binding.buttonRow != null;
            // A new adapter is built for every summary, so assessment visibility in the rows
            // follows the latest data.
            adapter = new MetricsAdapter(this, summary.shouldShowAssessments());
            binding.itemList.setAdapter(adapter);

            spanCount = isTablet ? 2 : 1;
            layoutManager = new GridLayoutManager(getContext(), spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the footer spans the whole row
                    if (adapter.isFooterVisible() && position == adapter.getItemCount() - 1) {
                        return spanCount;
                    }
                    return 1;
                }
            });

            binding.itemList.setLayoutManager(layoutManager);

            GridUtils.GridSpacingDecoration gridSpacingDecoration = new GridUtils.GridSpacingDecoration(spanCount, SchooxUtils.dpToPxForContext(getContext(), 6), true);
            // Old decorations are removed first because showSummary can run more than once per
            // view, and each decoration added would add its spacing again.
            while (binding.itemList.getItemDecorationCount() > 0) {
                binding.itemList.removeItemDecorationAt(0);
            }
            binding.itemList.addItemDecoration(gridSpacingDecoration);
            // Cleared so repeated calls do not stack scroll listeners.
            binding.itemList.clearOnScrollListeners();

            binding.itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (totalItemCount <= lastVisibleItemPosition + 5 && !adapter.isFooterVisible()) {
                    }
                }
            });

            // The footer is turned off before the metrics are set, so the span lookup treats every
            // position as a single cell.
            adapter.setFooterVisible(false);
            adapter.setMetrics(summary.getItems());
        }
    }

    private void showTitles() {
        // The loading bar is shown and the toolbar hidden until showSummary runs.
        binding.loadingBar.setVisibility(View.VISIBLE);
        binding.toolbarLayout.setVisibility(View.GONE);
        // Brand index 5 selects the transition wording; every other brand gets the onboarding
        // wording.
        if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5) {
            binding.detailTitle.setText(SchooxUtils.translate("Transition Profiles"));
            binding.titleText.setText(SchooxUtils.translate("Average Transition Time"));
        } else {
            binding.detailTitle.setText(SchooxUtils.translate("Onboarding Profiles"));
            binding.titleText.setText(SchooxUtils.translate("Average Onboarding Time"));
        }
    }

    public static OnboardingFragment newInstance() {
        OnboardingFragment f = new OnboardingFragment();
        // An empty Bundle is attached so getArguments returns a bundle for this fragment.
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onMetricClick(OnboardingItem item) {
        // The profile screen receives the item's title and id under these two keys.
        Intent i = new Intent(getActivity(), Activity_MyOnBoardingProfile.class);
        Bundle b = new Bundle();
        b.putString("onBoardingTitle", item.getTitle());
        b.putString("onBoardingId", item.getId());
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to this fragment, so the same view model and its LiveData survive view recreation
        // and configuration changes.
        viewModel = ViewModelProviders.of(this).get(OnboardingViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.ONBOARDING_DASHBOARD, container, false);
        rootView = binding.getRoot();
        // Binding expressions on the view model observe LiveData with the fragment as owner.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        // The observer is tied to the view lifecycle, and it is re-added on each
        // onCreateView.
        viewModel.getSummary().observe(getViewLifecycleOwner(), new Observer<OnboardingSummary>() {
            @Override
            public void onChanged(OnboardingSummary summary) {
                showSummary(summary);
            }
        });

        showTitles();
        // A new request is made on every view creation. showTitles runs first, and a summary
        // already cached in the LiveData is delivered only once the view has started, so the
        // loading state is set first and then replaced.
        viewModel.loadSummary();

        return rootView;
    }
}
