/*
 * Loads the earning rules of one game on a background task and lists them. onCreate sets up the
 * list with an empty adapter, hides the empty message and starts RulesTask. Its result is parsed
 * on the main thread into a RulesSummary whose rules go to the adapter. The progress bar is hidden
 * whether parsing succeeds or fails.
 */
package core.schoox.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

/**
 * The rules by which a game's credits are earned, listed with ProfileDetailAdapter.
 */
public class Activity_HowToEarnCredits extends SchooxActivity {

    private long gameId;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ProfileDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives game id 0, which is still sent to the server.
        gameId = getIntent().getLongExtra("gameId", 0);
        setContentView(LayoutIds.activity_how_to_earn_credits);
        setActionBarTitle(SchooxUtils.translate("How to earn"));

        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        emptyText = (TextView) findViewById(ViewIds.emptyText);
        emptyText.setText(SchooxUtils.translate("No Credits to show"));
        emptyText.setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) findViewById(ViewIds.rulesList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProfileDetailAdapter();
        list.setAdapter(adapter);

        new RulesTask().execute();
    }

    private class RulesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), SchooxUtils.mobileApiUrl
                    + "mobile/profile.php?action=get_how_to_earn&gameId=" + gameId
                    + "&acadId=" + Application_Schoox.getInstance().getAcademy().getId(), true);
        }

        @Override
        protected void onPostExecute(String result) {
            // The result can arrive after the screen has started closing; its views are then left
            // alone.
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            try {
                RulesSummary rules = RulesSummary.fromJson(new JSONObject(result));
                adapter.setItems(rules.getRules());
                adapter.notifyDataSetChanged();
                // The empty message appears only when the server returned a rule list with no
                // rules.
                emptyText.setVisibility(rules.getRules().isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_HowToEarnCredits.this);
            }
        }
    }
}
