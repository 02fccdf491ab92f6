/*
 * Read-only screen that lists the ContactInfo units passed as the "units" extra through
 * ExperienceAdapter. The list is saved under the same key, so a recreated activity rebuilds from
 * saved state instead of the intent. The home button simply goes back and sets no result.
 */
package core.schoox.profile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_AllUnits extends SchooxActivity {

    private ArrayList<ContactInfo> units;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_allunits_experiences);
        // The saved bundle takes priority after recreation; on first launch the intent extras must
        // supply "units".
        Bundle b = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        units = (ArrayList<ContactInfo>) b.getSerializable("units");
        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new ExperienceAdapter(this, units, true));
        setScreenTitle(SchooxUtils.translate("All Units/Jobs"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("units", units);
    }
}
