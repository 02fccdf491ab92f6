/*
 * Shows the global search screen for one SearchState, taken from the saved instance state when the
 * activity is recreated and from the launching intent otherwise. The toolbar title depends on
 * whether the state names a group, and the screen's content is a GlobalSearchFragment built from
 * that state. onSaveInstanceState stores the same state under the "state" key so a recreated
 * activity rebuilds the same search.
 */
package core.schoox.globalSearch;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.SchooxActivity;

public class Activity_GlobalSearch extends SchooxActivity {

    private GlobalSearchFragment.SearchState searchState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle eventProperties = new Bundle();
        eventProperties.putString("selected_screen", "search_page");
        AnalyticsLogger.logEvent("pathway_screen", eventProperties);
        setContentView(LayoutIds.activity_global_search);

        // The saved copy takes precedence over the intent so a recreated activity restores its own
        // state.
        if (savedInstanceState != null) {
            searchState = (GlobalSearchFragment.SearchState) savedInstanceState.getSerializable("state");
        } else {
            // The launching intent must carry extras holding a SearchState under "state"; both
            // branches rely on it being non-null.
            searchState = (GlobalSearchFragment.SearchState) getIntent().getExtras().getSerializable("state");
        }

        // A groupId above 0 means the search is scoped to a group.
        if (searchState.groupId > 0) {
            setToolbarTitle("Group Content");
        } else {
            setToolbarTitle("Search");
        }

        setupToolbar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        GlobalSearchFragment fragment = GlobalSearchFragment.newInstance(searchState);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragment_container, fragment, "globalSearch");
        // commitNow runs the transaction at once, and each onCreate replaces the fragment under
        // the "globalSearch" tag with a new instance.
        fragmentTransaction.commitNow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", searchState);
    }
}
