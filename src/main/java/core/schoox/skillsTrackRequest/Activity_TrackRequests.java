/*
 * Hosts a pager of request-list tabs and keeps the sort choice that those tabs share. sortOptions
 * holds one SortField per entry of sortFields. The entry matching the chosen key carries 1 for
 * ascending or 0 for descending, and every other entry carries -1. buildFilter turns the active
 * entry into a TrackRequestsFilter. New pages get that filter when they are created, and after the
 * sorting dialog reports a choice, updateFilter pushes it to the cached pages. Admins get two
 * pages and the admin controls, while other users get one page. The sort choice and academy id are
 * saved with the instance state and read back in onRestoreInstanceState.
 */
package core.schoox.skillsTrackRequest;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.skillsManualAssessment.Request;
import core.schoox.skillsManualAssessment.RequestListAdapter;
import core.schoox.skillsUserPerformance.CachedFragmentAdapter;
import core.schoox.skillsUserPerformance.selectMember.SortField;
import core.schoox.skillsUserPerformance.selectMember.SortingDialog;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Activity_TrackRequests extends SchooxActivity implements SortingDialog.OnDialogInteractionListener, RequestListAdapter.RequestClickListener {
    /**
     * Each pair is a sort key and a display label, and buildSortOptions compares the first element
     * with the selected key.
     */
    private static final List<androidx.core.util.Pair<String, String>> sortFields =
            Arrays.asList(new androidx.core.util.Pair<>("date", "Date"),
                    new androidx.core.util.Pair<>("job", "Job"),
                    new androidx.core.util.Pair<>("unit", "Units"),
                    new androidx.core.util.Pair<>("name", "Name"));
    private ArrayList<SortField> sortOptions;
    private ImageView sortButton;
    private ViewPager viewPager;
    private long academyId;
    private boolean isAdmin;

    /**
     * For example, ("job", false) gives date -1, job 0, unit -1 and name -1. A key that matches no
     * entry leaves every entry at -1, and findActiveSort then returns null.
     */
    private ArrayList<SortField> buildSortOptions(String selectedSort, boolean isASC) {
        ArrayList<SortField> result = new ArrayList<>();
        for (androidx.core.util.Pair<String, String> p : sortFields) {
            result.add(new SortField(p.first, selectedSort.equals(p.first) ? (isASC ? 1 : 0) : -1, p.second));
        }
        return result;
    }

    /**
     * An active order of 0 maps to "desc" and any other active order maps to "asc", and the third
     * argument is always empty here. This throws a NullPointerException when no entry is active.
     */
    private TrackRequestsFilter buildFilter() {
        SortField activeSort = findActiveSort();
        return new TrackRequestsFilter(activeSort.title, activeSort.sortOrder == 0 ? "desc" : "asc", "");
    }

    /**
     * Returns the first entry whose order is not -1, or null if every entry is -1.
     */
    private SortField findActiveSort() {
        for (SortField sort : sortOptions) {
            if (sort.sortOrder != -1) {
                return sort;
            }
        }
        return null;
    }

    private void setupViews() {
        findViewById(ViewIds.admin_controls).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        viewPager = findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new TrackRequestsPagerAdapter(getSupportFragmentManager()));
        // Keeps up to two pages on each side of the current one alive, instead of the ViewPager
        // default of one.
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(ViewIds.tab_layout)).setupWithViewPager(viewPager);

        sortButton = findViewById(ViewIds.sort_button);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the current options, and the user's choice comes back
                // through onSortSelected.
                showDialogFragment(SortingDialog.newInstance(sortOptions));
            }
        });
    }

    private void updateSortButton() {
        SortField sortField = findActiveSort();
        // The button is selected unless the sort is date ascending. Date with order 1 gives false,
        // while date with order 0, or any other key, gives true.
        boolean isNormalSort = !"date".equals(sortField.title) || sortField.sortOrder == 0;
        sortButton.setSelected(isNormalSort);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_track_requests);
        // Needs intent extras; the keys here are "academyId" and "isADMIN".
        academyId = getIntent().getExtras().getLong("academyId");
        isAdmin = getIntent().getExtras().getBoolean("isADMIN");
        // The default sort is date ascending.
        sortOptions = buildSortOptions("date", true);
        setupViews();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so it replaces the defaults set there. isAdmin is not read
        // back here and keeps the value taken from the intent in onCreate.
        academyId = savedInstanceState.getLong("academyId");
        sortOptions = (ArrayList<SortField>) savedInstanceState.getSerializable("sortingFields");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(SchooxUtils.translate("Track Requests"));
        // Only admins get the sort button state refreshed.
        if (isAdmin) {
            updateSortButton();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("academyId", academyId);
        outState.putBoolean("isADMIN", isAdmin);
        // Storing the list as Serializable needs each SortField to be serializable.
        outState.putSerializable("sortingFields", sortOptions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSortSelected(String field, int sortOrder) {
        // Only an order of 1 counts as ascending; any other value rebuilds the options as
        // descending.
        sortOptions = buildSortOptions(field, sortOrder == 1);
        updateSortButton();
        ((TrackRequestsPagerAdapter) viewPager.getAdapter()).updateFilter(buildFilter());
    }

    @Override
    public void onRequestClick(Request request) {
    }

    /**
     * Page 0 is the individual request list and page 1 is the grouped list. Each page is given the
     * filter built at the moment it is created.
     */
    private class TrackRequestsPagerAdapter extends CachedFragmentAdapter<TrackRequestsTab> {
        private final int pageCount = 2;
        private final String[] titles = {
                SchooxUtils.translate("List View"),
                SchooxUtils.translate("Group View")};

        TrackRequestsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Non-admins see only page 0.
            return isAdmin ? pageCount : 1;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles[i];
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return TrackRequestPageFragment.newInstance(academyId, isAdmin, buildFilter(), "individual");
                case 1:
                    return TrackRequestListFragment.newInstance(academyId, isAdmin, buildFilter());
            }
            // Any index outside 0 and 1 yields null.
            return null;
        }

        /**
         * Calls applyFilter on each of the pageCount cached pages, and each page clears its list
         * and loads again under the new filter.
         */
        void updateFilter(TrackRequestsFilter filter) {
            for (int i = 0; i < pageCount; i++) {
                TrackRequestsTab tab = getCachedFragment(i);
                tab.applyFilter(filter);
            }
        }
    }
}
