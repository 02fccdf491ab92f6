/*
 * Lists every ServerEnvironment, marks the one currently in use, and switches the app to the one
 * the user taps. The current choice is read from the "schooxAuth" preferences under
 * "stagingParams", falling back to the environment that matches SchooxUtils.apiBaseUrl. A tap
 * applies the new environment at once through SchooxUtils.applyStaging, then shows a
 * non-cancelable notice asking the user to log in again, and any answer to that notice closes the
 * screen.
 */
package core.schoox.change_staging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.Arrays;

public class Activity_ChangeStaging extends SchooxActivity  implements AlertDialogFragment.OnDialogListener{

    private RecyclerView stagingList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityChangeStaging);

        final SharedPreferences preferences = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);

        // Both the stored value and the fallback are enum constant names, which
        // ServerEnvironment.valueOf turns back into a constant below.
        String selectedStaging = preferences.getString("stagingParams", ServerEnvironment.fromBaseUrl(SchooxUtils.apiBaseUrl).name());

        setActivityTitle("Change Staging");

        stagingList = (RecyclerView) findViewById(ViewIds.recyclerView);

        final StagingAdapter adapter = new StagingAdapter();
        adapter.setModes(Arrays.asList(ServerEnvironment.values()));

        adapter.setOnModeClickListener(new StagingAdapter.OnModeClickListener() {
            @Override
            public void onModeClick(ServerEnvironment mode) {

                showReloginAlert(mode);

            }
        });
        // The selection is set before the adapter is attached, because binding a row compares
        // against it.
        adapter.setSelectedMode(ServerEnvironment.valueOf(selectedStaging));

        stagingList.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        stagingList.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(this, DrawableIds.listDivider));
        stagingList.addItemDecoration(divider);
    }


    private void showReloginAlert(ServerEnvironment selectedMode) {
        // The switch takes effect before the dialog appears, so dismissing the dialog does not
        // undo the change.
        SchooxUtils.applyStaging(selectedMode);
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setId("SchooxAlertDialogFragment")
                .setOkText(SchooxUtils.translate("OK"))
                .setMessage(SchooxUtils.translate("Remember to login again"))
                .build();
        dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
        dialog.setCancelable(false);
    }


    @Override
    public void onDialogAction(String id, boolean isPositive, Serializable extras) {
        // Every button and dialog id ends here, since neither isPositive nor id is checked.
        finish();
    }


}
