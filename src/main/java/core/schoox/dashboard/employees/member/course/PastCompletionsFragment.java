/*
 * Shows a member's past completions of one course in a list and lets the user save an external ID
 * for each one. newInstance stores the member, course and member type in the arguments.
 * onCreateView reads them, binds the views, observes four LiveData streams of the view model and
 * starts loading unless the member id is -1. Each delivered list replaces the adapter, and the
 * adapter calls back into onSave; the save result comes back through saveStatus as a snackbar.
 */
package core.schoox.dashboard.employees.member.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberCompletion;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class PastCompletionsFragment extends Fragment implements ExternalIdAdapter.ExternalIdListener {
    /**
     * Holds this fragment once onCreateView has finished, and showCompletions passes it to each
     * adapter as the save callback.
     */
    private PastCompletionsFragment listener;
    private ExternalIdAdapter adapter;
    private View view;
    private Context context;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private Button emptyButton;
    private MemberGeneralDashboardViewModel viewModel;
    private Application_Schoox application;
    private long memberId;
    private int courseId;
    private int memberType;

    /**
     * A new adapter is built for every list the view model delivers, replacing the previous one.
     */
    private void showCompletions(List<MemberCompletion> completions) {
        adapter = new ExternalIdAdapter(getContext(), completions, listener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The boxed parameters are unboxed into the bundle, so a null argument throws
     * NullPointerException. Passing -1 as memberId makes the fragment skip loading and show the
     * empty state.
     */
    public static PastCompletionsFragment newInstance(Long memberId, Integer courseId, Integer memberType) {
        PastCompletionsFragment fragment = new PastCompletionsFragment();
        Bundle bundleObject = new Bundle();
        bundleObject.putLong("member", memberId);
        bundleObject.putInt("courseId", courseId);
        bundleObject.putInt("memberType", memberType);
        fragment.setArguments(bundleObject);
        return fragment;
    }

    @Override
    public void onAttach(Context context_param) {
        super.onAttach(context_param);
        SchooxUtils.logDebug("onAttach");
        context = context_param;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutIds.fragment_past_completions, container, false);

        // Without arguments the ids keep their default 0, so memberId is not -1 and the load still
        // runs with zeros.
        if (getArguments() != null) {
            memberId = getArguments().getLong("member");
            courseId = getArguments().getInt("courseId");
            memberType = getArguments().getInt("memberType");
        }

        recyclerView = view.findViewById(ViewIds.recycler_view);
        progressBar = view.findViewById(ViewIds.progress_bar);
        contentLayout = view.findViewById(ViewIds.content_layout);
        emptyLayout = view.findViewById(ViewIds.empty_layout);
        emptyButton = view.findViewById(ViewIds.empty_button);
        emptyButton.setText(SchooxUtils.translate("No past completions to show"));

        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayout);

        application = (Application_Schoox) getActivity().getApplication();
        // Scoped to this fragment, so the view model outlives configuration changes but is not
        // shared with the activity.
        viewModel = ViewModelProviders.of(this).get(MemberGeneralDashboardViewModel.class);
        // Every progress emission shows the network error, whatever its value.
        viewModel.progress.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer progress_param) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // The progress bar and the content are shown inversely, so one is gone while the
                // other is visible.
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });
        viewModel.items.observe(getViewLifecycleOwner(), new Observer<List<MemberCompletion>>() {
            @Override
            public void onChanged(List<MemberCompletion> items) {
                // The empty state is hidden first and shown again only for an empty list, so a
                // non-empty reload clears it.
                emptyLayout.setVisibility(View.GONE);
                if (!items.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    showCompletions(items);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        viewModel.saveStatus.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                // A status of zero is taken as a successful external ID save; a null or nonzero
                // status shows nothing.
                if (status != null && status == 0) {
                    Snackbar.make(getActivity().findViewById(ViewIds.snackbar_container), SchooxUtils.translate("External ID saved"), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // -1 means no member, as passed to newInstance: no request is made and the empty layout
        // shows at once.
        if (memberId != -1L)
            viewModel.loadCompletions(application.getAcademy().getId(), memberId, courseId, memberType);
        else {
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Assigned after the observers are registered. LiveData delivers values only once the view
        // lifecycle has started, after this method returns, so showCompletions finds listener
        // already set.
        listener = this;

        return view;
    }

    @Override
    public void onSave(MemberCompletion completion, int position, String enteredId) {
        SchooxUtils.logDebug(enteredId);

        // The literal 3 is passed through to savePastCertificate unchanged.
        viewModel.savePastCertificate(application.getAcademy().getId(), memberId, 3, courseId, completion.getId(), enteredId);
    }
}
