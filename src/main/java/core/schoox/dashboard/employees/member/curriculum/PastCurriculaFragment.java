/*
 * Shows a member's past completions of one curriculum in a list, loaded once through
 * CurriculumListViewModel. newInstance packs the member id, curriculum id and member type into
 * arguments, and onCreateView reads them back and starts the load. Observers on the view model
 * switch between the progress bar, the list and an empty state.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberCompletion;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class PastCurriculaFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private Button emptyButton;
    private Application_Schoox app;
    private CurriculumAdapter adapter;
    private View rootView;
    private PastCurriculaFragment fragment;
    private long memberId;
    private int curriculumId;
    private int memberType;
    private CurriculumListViewModel viewModel;
    private Context context;

    /**
     * Builds a new adapter for every result instead of updating an existing one.
     */
    private void showCurricula(List<MemberCompletion> curricula) {
        adapter = new CurriculumAdapter(curricula);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The boxed arguments are unboxed when stored, so passing null for any of them throws.
     */
    public static PastCurriculaFragment newInstance(Long memberId, Integer curriculumId, Integer memberType) {
        PastCurriculaFragment fragment = new PastCurriculaFragment();
        Bundle args = new Bundle();
        args.putLong("memberId", memberId);
        args.putInt("curriculumId", curriculumId);
        args.putInt("memberType", memberType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentPastCurricula, container, false);
        // Without arguments the three fields keep 0, and since 0 is not -1 the load still runs
        // with those values.
        if (getArguments() != null) {
            memberId = getArguments().getLong("memberId");
            curriculumId = getArguments().getInt("curriculumId");
            memberType = getArguments().getInt("memberType");
        }

        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        progressBar = rootView.findViewById(ViewIds.progressBar);
        contentLayout = rootView.findViewById(ViewIds.contentLayout);
        emptyLayout = rootView.findViewById(ViewIds.emptyLayout);
        emptyButton = rootView.findViewById(ViewIds.emptyButton);
        emptyButton.setText(SchooxUtils.translate("No past completions to show"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        app = (Application_Schoox) getActivity().getApplication();

        viewModel = ViewModelProviders.of(this).get(CurriculumListViewModel.class);
        // Any result code is handled the same way, by showing the network error.
        viewModel.resultCode.observe(getViewLifecycleOwner(), code -> {
            SchooxUtils.showNetworkError(getActivity());
        });
        viewModel.loading.observe(getViewLifecycleOwner(), isLoading -> {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        });
        // An empty list shows the empty state. Otherwise the list is shown and gets a fresh
        // adapter.
        viewModel.members.observe(getViewLifecycleOwner(), list -> {
            emptyLayout.setVisibility(View.GONE);
            if (!list.isEmpty() ) {
                recyclerView.setVisibility(View.VISIBLE);
                showCurricula(list);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

        // A member id of -1 skips the request and shows the empty state straight away, with the
        // progress bar hidden.
        if (memberId != -1) {
            viewModel.loadMembers(app.getAcademy().getId(), memberId, curriculumId, memberType);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        fragment = this;

        return rootView;
    }

}
