/*
 * Logs a screen-view analytics event and restores a `DashboardState` from the saved bundle or the
 * intent extras. It then creates a `LeaderboardFragment` from the state's group and pathway fields
 * and the leaderboard id, and places it in the fragment container. The navigation bar is styled
 * with the app's back icon, text colour and translated title, and the back button is hidden when
 * the config asks for that.
 */
package core.schoox.leaderboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.HomeNavigator;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

/**
 * Hosts LeaderboardFragment under a custom nav bar. The back button opens home instead of popping
 * the activity.
 */
public class Activity_LeaderboardDashboard extends SchooxActivity {
    public static String STATE_KEY = "state";

    /**
     * Starts as a new empty state, whose ids are 0 and whose pathway name is null. It keeps that
     * state only on a first launch whose extras have no state entry.
     */
    private DashboardState dashboardState;
    private long leaderboardId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLeaderboardDashboard);
        Bundle params = new Bundle();
        params.putString("selected_screen", "leaderboard");
        AnalyticsLogger.logEvent("pathway_screen", params);
        dashboardState = new DashboardState();
        // After recreation both values come from the saved bundle. Otherwise the intent extras
        // must be non-null, and the leaderboard id is read only when the extras also hold a state,
        // defaulting to 0.
        if (savedInstanceState != null) {
            dashboardState = (DashboardState) savedInstanceState.getSerializable(STATE_KEY);
            leaderboardId = savedInstanceState.getLong("leaderboardId", 0);
        } else {
            if (getIntent().getExtras().getSerializable(STATE_KEY) != null) {
                dashboardState = (DashboardState) getIntent().getExtras().getSerializable(STATE_KEY);
                leaderboardId = getIntent().getExtras().getLong("leaderboardId", 0);
            }
        }
        LeaderboardFragment fragment = LeaderboardFragment.newInstance(
                new LeaderboardFragment.LeaderboardArgs(dashboardState.groupId, dashboardState.pathwayId, dashboardState.pathwayName),
                leaderboardId);
        // `replace` runs on every `onCreate`, including after recreation, so the container always
        // holds a fragment built from the restored arguments.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, fragment);
        transaction.commit();
        ImageButton btnBack = findViewById(ViewIds.btnBack);
        btnBack.setImageDrawable(SchooxUtils.getBackIcon());
        TextView txtNavTitle = findViewById(ViewIds.txtNavTitle);
        txtNavTitle.setTextColor(SchooxUtils.getTextColor());
        txtNavTitle.setText(SchooxUtils.translate("Leaderboard"));
        btnBack.setOnClickListener(v -> HomeNavigator.openHome(Activity_LeaderboardDashboard.this));
        btnBack.setVisibility(getConfig().hidesBackButton() ? View.GONE : View.VISIBLE);
        setActivityTitle("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys `onCreate` reads back, so the group, pathway and leaderboard id
        // survive recreation.
        outState.putSerializable(STATE_KEY, dashboardState);
        outState.putLong("leaderboardId", leaderboardId);
    }

    public static class DashboardState implements Serializable {
        public long groupId;
        public long pathwayId;
        public String pathwayName;
    }
}
