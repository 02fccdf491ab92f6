/*
 * Shows the onboarding dashboard as a list of profile cards and opens a profile screen when one is
 * tapped. The academy id travels in a serializable DashboardArgs under the "state" key: it is read
 * from saved state on recreation, otherwise from the arguments, and written back in
 * onSaveInstanceState. Creating the view sets up the recycler, asks the view model to load the
 * dashboard for that academy and observes the result. Data fills the adapter, and a null result
 * shows a network error.
 */
package core.schoox.dashboard.onboarding;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.DashboardOnboardingBinding;
import core.schoox.dashboard.onboarding.model.OnboardingData;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.dashboard.onboarding.profile.Activity_OnBoardingProfile;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class OnBoardingDashboardFragment extends Fragment implements OnBoardingAdapter.ProfileClickListener {

    private OnBoardingDashboardViewModel viewModel;
    /**
     * Filled in onCreate from the "state" entry; newInstance always puts one into the arguments.
     */
    private DashboardArgs state;
    private View rootView;
    private RecyclerView recyclerView;
    private OnBoardingAdapter adapter;

    /**
     * Needs viewModel and state, so it must run after onCreate; it ends by starting the dashboard
     * load.
     */
    private void setupRecycler(DashboardOnboardingBinding binding) {

        recyclerView = binding.onboardingRecycler;
        adapter = new OnBoardingAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(OnBoardingDashboardFragment.this);

        // the grid layout is used only when the layout variant contains this view
        if (binding.tabletContainer != null) {
            // Two columns, with a 6dp spacing decoration applied to each item.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(getActivity(), 6)));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        binding.setViewModel(viewModel);
        // The type, above-unit, unit and job filters are all 0 for the initial load.
        viewModel.loadDashboard(state.academyId, 0, 0, 0, 0);
    }

    public static OnBoardingDashboardFragment newInstance(DashboardArgs args) {
        OnBoardingDashboardFragment fragment = new OnBoardingDashboardFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in restoreState and written in onSaveInstanceState.
        bundle.putSerializable("state", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void restoreState(Bundle args) {
        state = (DashboardArgs) args.getSerializable("state");
    }

    @Override
    public void onProfileClick(OnboardingProfile profile) {
        // The profile screen receives the name, id and last update time as extras.
        Intent intent = new Intent(getActivity(), Activity_OnBoardingProfile.class);
        Bundle bundle = new Bundle();
        bundle.putString("profileName", profile.getName());
        bundle.putString("profileId", profile.getId());
        bundle.putLong("lastUpdate", profile.getLastUpdate());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments on recreation; both store the args under the same
        // key.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Scoped to this fragment, so the same instance comes back after a configuration change.
        viewModel = ViewModelProviders.of(this).get(OnBoardingDashboardViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        DashboardOnboardingBinding binding = DataBindingUtil.inflate(inflater, LayoutIds.dashboard_onboarding, container, false);
        rootView = binding.getRoot();
        // Lets LiveData used in the layout bindings update the views while this fragment is
        // active.
        binding.setLifecycleOwner(this);

        setupRecycler(binding);

        viewModel.getDashboard().observe(this, new Observer<OnboardingData>() {
            @Override
            public void onChanged(OnboardingData data) {
                if (data != null) {
                    // Set before setItems, whose full refresh binds every row with the new flag.
                    adapter.setHighlighted(data.getShowPerformance());
                    adapter.setItems(data.getDetails().getObs());
                } else {
                    // The repository posts null when the request gives no response.
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * Serializable so it can be stored in both the arguments bundle and the saved-state bundle.
     */
    public static class DashboardArgs implements Serializable {
        final long academyId;

        public DashboardArgs(long academyId) {
            this.academyId = academyId;
        }
    }

    /**
     * Adds the same inset to the left and right of every item while top and bottom stay 0, so two
     * neighbouring items end up twice the spacing apart.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
