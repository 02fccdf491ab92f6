/*
 * Shows a list of goals passed in by the caller as progress cards, one column on phones and two
 * when the layout has a tablet container, and opens a goal card on tap. Two local broadcast
 * receivers keep the shown list in step with changes made elsewhere: one updates a goal's
 * progress, the other removes a deleted goal and passes a reload broadcast on. The receivers are
 * registered in onCreate and unregistered in onDestroy. Both edit cascadedGoals and then ask the
 * adapter to redraw.
 */
package core.schoox.goalCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.goalListing.Goal2;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.GridUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_CascadedGoals extends SchooxActivity implements GoalProgressAdapter.ProgressItemListener {

    private ArrayList<Goal2> cascadedGoals;

    private GoalProgressAdapter adapter;
    private RecyclerView recyclerView;
    private boolean isTablet;
    /**
     * Received from the caller and passed on unchanged to each goal card this screen opens.
     */
    private String viewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cascaded_goals);

        // Registered before the list is built, so updates sent while the screen exists are not
        // missed; the matching unregister calls are in onDestroy.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(updateStatusReceiver, new IntentFilter("updateGoalsListAfterUpdateStatus"));

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(deleteGoalReceiver, new IntentFilter("updateGoalsListAfterDeleteGoal"));

        if (savedInstanceState == null) {
            cascadedGoals = (ArrayList<Goal2>) getIntent().getSerializableExtra("cascaded_goals");
            viewType = getIntent().getExtras().getString("view_type", "");
        } else {
            cascadedGoals = (ArrayList<Goal2>) savedInstanceState.getSerializable("cascaded_goals");
            viewType = savedInstanceState.getString("view_type", "");
        }

        setupTopBar();

        recyclerView = findViewById(R.id.recyclerView);

        // The tablet container exists only in the tablet layout variant, so its presence picks the
        // two-column grid.
        isTablet = findViewById(R.id.tabletLayout) != null;

        adapter = new GoalProgressAdapter(this);
        recyclerView.setAdapter(adapter);

        int mSpanCount = 1;
        if (isTablet) {
            mSpanCount = 2;
        }

        final GridLayoutManager layoutManager = new GridLayoutManager(this, mSpanCount);

        recyclerView.setLayoutManager(layoutManager);

        if (isTablet) {
            // Tablets get 6 dp spacing between grid cells instead of divider lines.
            final GridUtils.GridSpacingDecoration gridSpacingDecoration = new GridUtils.GridSpacingDecoration(mSpanCount, SchooxUtils.dpToPxForContext(this, 6), true);
            recyclerView.addItemDecoration(gridSpacingDecoration);
        } else {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        adapter.setItems(cascadedGoals);

    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers before super.onDestroy so the broadcast manager holds no
        // reference to a finished activity.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(updateStatusReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteGoalReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cascaded_goals", cascadedGoals);
        outState.putString("view_type", viewType);
    }

    private void setupTopBar() {
        String translatedTitle = SchooxUtils.translate("Cascaded Goals");
        setToolbarTitle(translatedTitle);
        enableBackNavigation();
    }

    /**
     * Opens the goal card with the goal's id, its title and this screen's view type.
     */
    @Override
    public void onItemClicked(Goal2 goal) {

        Intent intent = new Intent(this, Activity_GoalCard.class);
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goal.getId());
        bundle.putString("view_type", viewType);
        bundle.putString("goal_title", goal.getTitle());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private BroadcastReceiver updateStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "goal_id" extra becomes 0, which matches a goal only if one has id 0.
            long goalId = intent.getExtras().getLong("goal_id", 0l);
            long progressValue = intent.getExtras().getLong("progress_value", 0l);

            if (cascadedGoals != null) {

                for (Goal2 goal : cascadedGoals) {
                    // Only the first goal with the id is updated; with no match the list is
                    // unchanged but still redrawn.
                    if (goal.getId() == goalId) {
                        goal.setProgress(progressValue);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver deleteGoalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            long goalId = intent.getExtras().getLong("goal_id", 0l);

            if (cascadedGoals != null) {

                for (Goal2 goal : cascadedGoals) {
                    if (goal.getId() == goalId) {
                        // Removing inside the for-each is followed at once by break, since
                        // continuing the iteration after a removal would throw
                        // ConcurrentModificationException.
                        cascadedGoals.remove(goal);
                        // The reload broadcast goes out only when the deleted goal was in this
                        // list.
                        sendReloadBroadcast(goalId);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Sends "reloadGoal" with the deleted goal's id.
     */
    private void sendReloadBroadcast(long goalId) {
        Intent intent = new Intent("reloadGoal");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        intent.putExtras(bundle);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
