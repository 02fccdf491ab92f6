/*
 * Lists academies the user can pick from and keeps a separate list of the picked ones.
 * filteredAcademies is what the RecyclerView shows and academies is the selection. Both are passed
 * to a MemberSelectAdapter, which calls onAdd or onRemove as rows are checked or unchecked, and
 * each change reports the new count and list to the host. The host activity must implement
 * AcademyInteractionListener and is told through onFragmentReady once the activity is created. It
 * then drives the screen with showLoading, showAcademies and filterAcademies, which rely on the
 * views built in onCreateView.
 */
package core.schoox.content_library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class AcademyListFragment extends Fragment implements MemberSelectAdapter.OnMemberCheckListener {
    private AcademyInteractionListener listener;
    /**
     * filteredAcademies holds the rows on screen and academies holds the selected academies
     * reported to the host; both stay null until showAcademies runs.
     */
    private ArrayList<Academy> filteredAcademies, academies;
    private ProgressBar progressBar;
    private Button emptyButton;
    private RecyclerView recyclerView;
    private View rootView;
    private boolean groupMode;

    /**
     * groupMode is set on the instance rather than in the arguments bundle, and it is handed to
     * every MemberSelectAdapter this fragment builds.
     */
    public static AcademyListFragment newInstance(boolean isGroup) {
        AcademyListFragment memberListFragment = new AcademyListFragment();
        memberListFragment.groupMode = isGroup;
        return memberListFragment;
    }

    @Override
    public void onAdd(Academy academy, int position) {
        academies.add(academy);
        if (listener != null) {
            listener.onAcademyCountChanged(academies.size(), academies);
        }
    }

    /**
     * Matches by academy id rather than object identity, removes only the first match and stops
     * there; when no id matches, the host is not notified.
     */
    @Override
    public void onRemove(Academy academy) {
        for (int i = 0; i < academies.size(); i++) {
            if (academies.get(i).getAcademyId() == academy.getAcademyId()) {
                academies.remove(i);
                if (listener != null) {
                    listener.onAcademyCountChanged(academies.size(), academies);
                }
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.fragment_academy_list, container, false);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyButton = rootView.findViewById(ViewIds.empty_button);
        emptyButton.setText(SchooxUtils.translate("No academies found"));
        emptyButton.setTypeface(SchooxUtils.typeface);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(ViewIds.academy_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // If data arrived before the view was built, the adapter or empty state is restored from
        // the stored lists; while filteredAcademies is still null, the progress bar and empty
        // button stay hidden and the list has no adapter.
        if (filteredAcademies != null && filteredAcademies.size() > 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new MemberSelectAdapter(getContext(), filteredAcademies, this, academies, groupMode));
        } else if (filteredAcademies != null && filteredAcademies.size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host that the views now exist, so showLoading and showAcademies can be called
        // from then on.
        listener.onFragmentReady(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AcademyInteractionListener) {
            listener = (AcademyInteractionListener) context;
        } else {
            // Attaching to a context that does not implement AcademyInteractionListener fails
            // here, before any view is created.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The add and remove callbacks check for null, so clearing this stops them from reaching a
        // detached host.
        listener = null;
    }

    /**
     * Stores both lists as given and passes them to a new adapter; an empty recentAcademies hides
     * the list and shows the "No academies found" button instead.
     */
    public void showAcademies(ArrayList<Academy> recentAcademies, ArrayList<Academy> selectedAcademies) {
        this.filteredAcademies = recentAcademies;
        this.academies = selectedAcademies;
        recyclerView.setAdapter(new MemberSelectAdapter(getContext(), filteredAcademies, this, academies, groupMode));
        progressBar.setVisibility(View.GONE);
        if (recentAcademies.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }
    }

    public void filterAcademies(ArrayList<Academy> recentAcademies, String filter) {
        // Rebuilds filteredAcademies in place from recentAcademies. An empty or all-space filter
        // keeps every academy because contains("") is true; "SAL" keeps "Sales Team" but drops
        // "Support". When nothing matches, the previous adapter is kept but hidden behind the
        // empty button.
        filteredAcademies.clear();
        // The filter is lowercased and trimmed, then compared with contains against the lowercased
        // name. For example "Sales " becomes "sales".
        filter = filter.toLowerCase().trim();
        for (Academy academy : recentAcademies) {
            if (academy.getAcademyName().toLowerCase().contains(filter)) {
                filteredAcademies.add(academy);
            }
        }

        progressBar.setVisibility(View.GONE);
        if (filteredAcademies.size() > 0) {
            recyclerView.setAdapter(new MemberSelectAdapter(getContext(), filteredAcademies, this, academies, groupMode));
            recyclerView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any exception, for example from views that are not inflated yet, is swallowed, so an early
     * call changes nothing.
     */
    public void showLoading() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * onFragmentReady arrives after the activity is created; onAcademyCountChanged arrives after
     * each successful add or remove, with the current selection list.
     */
    public interface AcademyInteractionListener {
        void onFragmentReady(AcademyListFragment academyListFragment);

        void onAcademyCountChanged(int count, ArrayList<Academy> academies);
    }

}
