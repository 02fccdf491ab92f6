package core.schoox.wall;

import android.os.Bundle;
import android.view.MenuItem;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * The wall of one group, opened from the group's overview. It shows the group's WallFragment with
 * the approval and scheduling counts and the posting permission the overview passes along.
 */
public class Activity_Feeds extends SchooxActivity {

    private static final String TAG_WALL = "group-feeds";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_fragment_holder);
        setupToolbar(SchooxUtils.translate("Wall"));

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // After recreation the fragment manager restores the wall itself.
        if (getSupportFragmentManager().findFragmentByTag(TAG_WALL) == null) {
            WallFragment wall = WallFragment.newInstance(
                    extras.getInt("groupId"),
                    extras.getBoolean("groupPostsShouldBeApproved"),
                    extras.getInt("groupPostsPendingApproval"),
                    extras.getInt("groupScheduledPosts"),
                    extras.getBoolean("groupCanCreate"));
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, wall, TAG_WALL)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
