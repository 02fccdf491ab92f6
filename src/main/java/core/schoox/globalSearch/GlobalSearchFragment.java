/*
 * Hosts the global search screen: a text field whose input is debounced and passed on to a pager
 * of per-tab search fragments, plus a recent-searches panel shown while fewer than three
 * characters are typed. The SearchState, restored from saved state or the arguments, holds the
 * query, scope, ids and tab ids. SearchPagerAdapter builds one fragment per tab id from that state
 * and records each live fragment by tab. After a second of idle input with a query of three or
 * more characters, every recorded tab is cleared and given the query, but only the visible tab
 * loads at once; the others load when their page is selected.
 */
package core.schoox.globalSearch;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class GlobalSearchFragment extends CategoryFragment implements ViewPager.OnPageChangeListener {

    private ImageView clearButton;
    private Handler handler;
    private EditText searchInput;
    private RelativeLayout recentContainer ;
    private RecyclerView recentList;
    private SuggestionAdapter recentAdapter;
    private TextView recentTitle;
    private TextView clearHistoryButton;
    private TextView emptyView;
    private SearchPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The earliest time, in epoch milliseconds, at which a pending delayed search may run. Each
     * keystroke pushes it to one second past that keystroke.
     */
    private long lastInputTime;
    private RelativeLayout rootLayout;
    /**
     * Handed to this instance's pager adapter, whose getItem reads it to build each tab's request.
     */
    private SearchState searchState;

    public static GlobalSearchFragment newInstance(SearchState state) {
        final Bundle bundle = new Bundle();

        GlobalSearchFragment fragment = new GlobalSearchFragment();
        bundle.putSerializable("state", state);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.W5, null);

        if (savedInstanceState != null) {
            searchState = (SearchState) savedInstanceState.getSerializable("state");
        }
        else {
            searchState = (SearchState) getArguments().getSerializable("state");
        }

        handler = new Handler();

        rootLayout = v.findViewById(ViewIds.Qx);

        clearButton = v.findViewById(ViewIds.xS);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput = v.findViewById(ViewIds.Gy);
        searchInput.setTypeface(SchooxUtils.typeface);
        searchInput.setText(searchState.query);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The delayed search only runs once the input has been idle for a second
                lastInputTime = System.currentTimeMillis() + 1000;
                TransitionManager.beginDelayedTransition(rootLayout);

                // From three characters on, the query is stored and the recent searches are
                // hidden. Below three the recent searches are shown, and one or two characters
                // stop here without touching the query or scheduling a search.
                if (s.length() >= 3) {

                    searchState.query = s.toString();
                    recentContainer.setVisibility(View.GONE);

                }
                else if (s.length() < 3) {
                    recentContainer.setVisibility(View.VISIBLE);
                    List<String> recentSearches = RecentSearches.getRecentSearches();
                    Collections.reverse(recentSearches);

                    recentAdapter.setSuggestions(recentSearches);
                    emptyView.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);

                    if (s.length() != 0) {
                        return;
                    }
                    // An emptied field clears the query. The delayed task below then finds the
                    // query shorter than three characters and does nothing.
                    searchState.query = "";
                }

                // Debounce by timestamp: typing at t=0 ms and t=400 ms sets lastInputTime to 1000
                // and then 1400. The first task runs around 1000 and skips; the second runs around
                // 1400 and searches.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The length check also drops a pending search if the query was cleared
                        // while the task was waiting.
                        if (System.currentTimeMillis() >= lastInputTime && searchState.query.length() >= 3) {


                            for (BaseSearchFragment fragment : pagerAdapter.fragmentsByTab.values()) {
                                // clearResults resets searchTerm, so the new term has to be
                                // assigned after it.
                                fragment.clearResults();
                                fragment.state.searchTerm = searchState.query;

                                // Only the fragment reported as visible loads right away. The
                                // others load through loadIfEmpty when onPageSelected brings them
                                // on screen.
                                if (fragment.getUserVisibleHint()) {
                                    fragment.loadIfEmpty();
                                }
                                TransitionManager.beginDelayedTransition(rootLayout);

                                recentContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TransitionManager.beginDelayedTransition(rootLayout);

                // Focus shows recent searches only below three characters, matching
                // onTextChanged, which hides them from three characters up.
                if (hasFocus && searchInput.getText().length() < 3) {
                    refreshRecentSearches();
                }
                else  {
                    recentContainer.setVisibility(View.GONE);
                }
            }
        });

        final ViewPager viewPager = this.viewPager = (ViewPager) v.findViewById(ViewIds.be);

        final TabLayout tabLayout = this.tabLayout = (TabLayout) v.findViewById(ViewIds.TC);
        // Keeps up to four pages on each side of the current one alive. With the four known tab
        // ids, every tab's fragment therefore stays instantiated and present in fragmentsByTab.
        viewPager.setOffscreenPageLimit(4);

        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), searchState.tabs);
        // searchState must be assigned before setAdapter, because the pager can call getItem,
        // which reads it, while populating.
        pagerAdapter.searchState = searchState;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabLayout.setupWithViewPager(viewPager);

        recentContainer = (RelativeLayout) v.findViewById(ViewIds.YB);

        RecyclerView recentList = this.recentList = (RecyclerView) v.findViewById(ViewIds.XB);
        final SuggestionAdapter recentAdapter = this.recentAdapter = new SuggestionAdapter();
        // Choosing a suggestion only sets the text, so the search goes through the same watcher
        // and debounce as typing.
        recentAdapter.setOnSuggestionClickListener(new SuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(String suggestion) {
                searchInput.setText( suggestion);
                // Moves the cursor to the end of the inserted suggestion.
                searchInput.setSelection(suggestion.length());
            }
        });

        recentContainer.setVisibility(View.GONE);
        recentList.setAdapter(recentAdapter);
        recentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recentTitle = v.findViewById(ViewIds.cu);
        recentTitle.setText(SchooxUtils.translate("Recent Searches"));

        clearHistoryButton = v.findViewById(ViewIds.G6);
        clearHistoryButton.setText(SchooxUtils.translate("Clear History"));
        // Clears the stored history, then reloads the list, which shows the empty label when
        // nothing is left.
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentSearches.clearRecentSearches();
                List<String> recentSearches = RecentSearches.getRecentSearches();
                Collections.reverse(recentSearches);
                TransitionManager.beginDelayedTransition(rootLayout);

                recentAdapter.setSuggestions(recentSearches);
                emptyView.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        emptyView = v.findViewById(ViewIds.md);
        emptyView.setText(SchooxUtils.translate("No recent searches"));


        // A positive groupId means searching within one group. The tab strip is hidden, so the
        // tabs can no longer be switched by tapping.
        if (searchState.groupId > 0) {
            searchInput.setHint(SchooxUtils.translate("Search Group Content"));
            tabLayout.setVisibility(View.GONE);
        }
        else {
            searchInput.setHint(SchooxUtils.translate("Type to search (min 3 characters)"));
            tabLayout.setVisibility(View.VISIBLE);
        }

        searchInput.requestFocus();

        // Runs after 300 ms, once the pager has its adapter and pages. It selects the tab whose id
        // matches selectedTab; indexOf gives -1 for an unknown id, which ViewPager treats as the
        // first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(pagerAdapter.tabs.indexOf(searchState.selectedTab));

                // The recent searches are shown here whatever the field currently holds.
                refreshRecentSearches();

            }
        }, 300);

        return v;
    }

    /**
     * Shows the recent panel and refills it. The list is reversed before display, and the empty
     * label appears when the list has no entries.
     */
    private void refreshRecentSearches() {
        recentContainer.setVisibility(View.VISIBLE);
        List<String> recentSearches = RecentSearches.getRecentSearches();
        Collections.reverse(recentSearches);
        recentAdapter.setSuggestions(recentSearches);
        emptyView.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Saves the same SearchState object, so the current query and tab setup come back when the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", searchState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position is mapped to the page through its tab id, so the order pages were
        // instantiated does not matter.
        BaseSearchFragment fragment = pagerAdapter.fragmentsByTab.get(pagerAdapter.tabs.get(position));
        if (fragment != null) {
            fragment.loadIfEmpty();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    /**
     * Serializable state for the whole screen. Only query changes after construction, updated by
     * the text watcher.
     */
    public static class SearchState implements  Serializable {

        final int scope;
        final long userId;
        final long groupId;
        final List<String> tabs;
        final String selectedTab;
        String query = "";

        public SearchState(int scope, long userId, long groupId, List<String> tabs, String selectedTab) {
            this.scope = scope;
            this.userId = userId;
            this.groupId = groupId;
            this.tabs = tabs;
            this.selectedTab = selectedTab;
        }
    }



    /**
     * Builds one search fragment per tab id and tracks the live ones in fragmentsByTab, which the
     * outer fragment iterates over and looks up by tab id.
     */
    public static class SearchPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        final List<String> tabs;
        SearchState searchState;
        /**
         * An insertion-ordered map from tab id to fragment. Entries are added or replaced in
         * instantiateItem and never removed in this class.
         */
        private LinkedHashMap<String, BaseSearchFragment> fragmentsByTab = new LinkedHashMap<>();

        public SearchPagerAdapter(FragmentManager fm, List<String> tabs) {
            super(fm);

            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Application_Schoox.getInstance();
            String id = tabs.get(position);

            // Any tab id other than the four listed gets an empty title.
            switch (id) {

                case "courses": return SchooxUtils.translate("Courses");
                case "curricula": return SchooxUtils.translate("Curricula");
                case "events": return SchooxUtils.translate("Events");
                case "library": return SchooxUtils.translate("Content");
                default: return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // instantiateItem runs for both new and restored fragments, unlike getItem, so
            // recording here also covers fragments the FragmentManager brings back after
            // recreation. The cast requires every page to be a BaseSearchFragment.
            BaseSearchFragment fragment = (BaseSearchFragment)super.instantiateItem(container, position);
            fragmentsByTab.put(tabs.get(position), fragment);

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Application_Schoox.getInstance().getAcademy();
            String id = tabs.get(position);

            Fragment fragment = null;

            // Each tab id maps to a fragment class and a SearchRequest type code: courses 0,
            // curricula 1, events 2, library 4. Any other id leaves the fragment null.
            switch (id) {

                case "courses": {
                    fragment = CourseSearchFragment.newInstance(new BaseSearchFragment.SearchRequest(0, searchState.scope, searchState.userId, searchState.groupId));
                    break;
                }

                case "curricula": {
                    fragment = CurriculumSearchFragment.newInstance(new BaseSearchFragment.SearchRequest(1, searchState.scope, searchState.userId, searchState.groupId));
                    break;
                }

                case "events": {
                    fragment = EventSearchFragment.newInstance(new BaseSearchFragment.SearchRequest(2, searchState.scope, searchState.userId, searchState.groupId));
                    break;
                }
                case "library": {
                    fragment = ContentSearchFragment.newInstance(new BaseSearchFragment.SearchRequest(4, searchState.scope, searchState.userId, searchState.groupId));
                    break;
                }
                default: {}
            }

            return fragment;
        }
    }
}
