/*
 * Shows the requests of one group in a single TrackRequestPageFragment in "group" mode. It reads
 * the academy id, admin flag and filter from the intent on first start and from saved state after
 * recreation, and it saves them again for the next recreation.
 */
package core.schoox.skillsTrackRequest;

import android.os.Bundle;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;

public class Activity_TrackRequestsList extends SchooxActivity {
    private TrackRequestsFilter trackRequestsFilter;
    private long academyId;
    private boolean isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_fragment_container);
        setToolbarTitle("Track Requests");
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            academyId = extras.getLong("academyId");
            isAdmin = extras.getBoolean("isAdmin");
            // These keys match the extras put by TrackRequestListFragment.onRequestSelected, whose
            // filter carries the chosen group's value.
            trackRequestsFilter = (TrackRequestsFilter) extras.getSerializable("TrackRequestsFilter");
        } else {
            academyId = savedInstanceState.getLong("academyId");
            isAdmin = savedInstanceState.getBoolean("isAdmin");
            trackRequestsFilter = (TrackRequestsFilter) savedInstanceState.getSerializable("TrackRequestsFilter");
        }
        addFragment(ViewIds.fragment_container, TrackRequestPageFragment.newInstance(academyId, isAdmin, trackRequestsFilter, "group"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("academyId", academyId);
        outState.putBoolean("isAdmin", isAdmin);
        outState.putSerializable("TrackRequestsFilter", trackRequestsFilter);

    }
}
