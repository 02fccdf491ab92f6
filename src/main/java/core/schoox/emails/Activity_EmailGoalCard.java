/*
 * Opens a goal card from an emailed link without any server request. restoreFromUri reads "acadId"
 * and "goalId". loadContent checks the academy with checkAcademy and then calls openTarget
 * directly, which launches Activity_GoalCard with the goal id.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.goalCard.Activity_GoalCard;
import core.schoox.utils.SchooxUtils;

public class Activity_EmailGoalCard extends Activity_EmailBase {

    /**
     * Held as a long, so it is saved with putLong and parsed with Long.parseLong, unlike the int
     * academy id.
     */
    private long goalId;
    private int academyId;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("acadId", academyId);
        bundle.putLong("goalId", goalId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setMenuBundle(arguments);
    }

    @Override
    protected void loadContent() {
        if (!checkAcademy(academyId))
            return;

        // No content is fetched; an accepted academy is enough to open the goal card.
        openTarget();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", academyId);
        outState.putLong("goalId", goalId);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_GoalCard.class);
        Bundle bundle = new Bundle();
        // The target expects "goal_id", while this activity's own state uses "goalId".
        bundle.putLong("goal_id", goalId);

        intent.putExtras(bundle);
        if(super.buildArguments().getBoolean("retry"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        academyId = savedInstanceState.getInt("acadId");
        goalId = savedInstanceState.getLong("goalId");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        try{
            academyId=Integer.parseInt(uri.getQueryParameter("acadId"));
            goalId = Long.parseLong(uri.getQueryParameter("goalId"));
        }catch(Exception e){
            academyId=-1;
            goalId=0;
        }
    }

}
