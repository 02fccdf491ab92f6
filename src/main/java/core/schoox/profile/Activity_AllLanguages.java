/*
 * Shows the Language list passed as the "langs" extra in a RecyclerView through SelectableAdapter,
 * then returns the adapter's items under "langs" with RESULT_OK. Both the back button and the
 * toolbar home button go through finishWithResult, so either way of leaving hands the list back to
 * the caller. The list is saved under the same key, so a recreated activity reads it from saved
 * state instead of the intent.
 */
package core.schoox.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_AllLanguages extends SchooxActivity {

    private RecyclerView recyclerView;
    private SelectableAdapter languagesAdapter;
    private ApiParser helper;
    private ArrayList<Language> languages;

    /**
     * Sends the adapter's items rather than the languages field, so the caller gets whatever the
     * adapter holds. It relies on languagesAdapter having been set in onCreate.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("langs", languagesAdapter.items);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before the super call so that it is already attached when the activity
        // finishes.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_all_languages);
        setScreenTitle(SchooxUtils.translate("Select Language"));

        helper = new ApiParser(this);

        // After recreation the saved bundle is used in place of the intent, and either one must
        // carry "langs".
        Bundle b = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        languages = (ArrayList<Language>) b.getSerializable("langs");

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        languagesAdapter = new SelectableAdapter(languages);
        recyclerView.setAdapter(languagesAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Matches onBackPressed so that the home button returns the same result.
            finishWithResult();
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("langs", languages);
    }
}
