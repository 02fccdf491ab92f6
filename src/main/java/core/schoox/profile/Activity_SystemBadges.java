/*
 * Lists a user's badges: system badges, or game badges for one academy when the "games" flag is
 * set. Arguments come from the intent extras or saved state. A badge list passed under "level" is
 * shown as it is; otherwise onResume runs LoadBadgesTask, and its parsed array replaces the
 * adapter's items. The how-to-earn action on a badge opens Activity_HowToEarnCredits for that
 * badge.
 */
package core.schoox.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_SystemBadges extends SchooxActivity implements BadgeAdapter2.BadgeClickListener{

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private BadgeAdapter2 adapter;
    private ArrayList<ProfileProgress> badges;
    private long userId;
    private long acadId;
    private boolean showGames;

    private void readArguments(Bundle args){
        // A list under "level" is shown without a request; null means fetch. A missing acadId
        // reads as -1.
        badges = (ArrayList<ProfileProgress>) args.getSerializable("level");
        userId = args.getLong("userId");
        acadId = args.getLong("acadId", -1);
        showGames = args.getBoolean("games", false);
    }

    private void setBadges(ArrayList<ProfileProgress> badges){
        this.badges = badges;
        adapter.setItems(this.badges);
        adapter.notifyDataSetChanged();
    }

    private void setLoading(boolean loading){
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * This async task retrieves the user's badges
     */
    private class LoadBadgesTask extends AsyncTask<String, Void, String>{

        private final long userId;
        private final long acadId;

        public LoadBadgesTask(long userId, long acadId){
            this.userId = userId;
            this.acadId = acadId;
        }

        protected String doInBackground(String...params){
            String url;
            if(showGames){
                // -1 falls back to the academy currently selected in the app; the system-badges
                // URL needs no academy.
                long acid = acadId == -1 ? Application_Schoox.getInstance().getAcademy().getId() : acadId;
                url = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=get_badges_games" + "&userId=" + userId + "&acadId=" + acid;
            }else{
                url = SchooxUtils.mobileApiUrl + "mobile/profile.php?action=get_badges_system" + "&userId=" + userId;
            }
            String result = ApiClient.INSTANCE.get(Activity_SystemBadges.this, url, true);
            SchooxUtils.logDebug(result);
            return result;
        }

        protected void onPostExecute(String result){
            final Activity_SystemBadges activity = Activity_SystemBadges.this;
            try{
                ArrayList<ProfileProgress> items = new ArrayList<>();
                // The response must be a top-level JSON array, and each element's index k goes to
                // ProfileProgress.fromJson along with the games flag.
                JSONArray array = new JSONArray(result);
                for(int k = 0;k < array.length();k++){
                    items.add(ProfileProgress.fromJson(array.getJSONObject(k),showGames,k));
                }
                // Replaces the list rather than appending to it.
                setBadges(items);
                // On a parse failure, the catch below hides the progress bar instead.
                setLoading(false);
                if(result == null){
                    SchooxUtils.showNetworkError(activity);
                }
            }catch(Exception e){
                SchooxUtils.logError(e);
                setLoading(false);
                SchooxUtils.showNetworkError(activity);
            }
        }

        @Override
        protected void onCancelled(){
            setLoading(false);
            super.onCancelled();
        }

    }

    @Override
    public void onHowToEarnClick(long badgeId){
        Intent intent = new Intent(this,Activity_HowToEarnCredits.class);
        // The badge id is passed under the "gameId" key.
        intent.putExtra("gameId",badgeId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_system_badges);
        readArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        if(showGames){
            setToolbarTitle(SchooxUtils.translate("Game Badges"));
        }else{
            setToolbarTitle(SchooxUtils.translate("System Badges"));
        }
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        androidx.recyclerview.widget.RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new BadgeAdapter2(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A non-null list, whether from the arguments, saved state or an earlier load, is shown
        // without a request.
        if(badges != null){
            adapter.setItems(badges);
            adapter.notifyDataSetChanged();
        }else{
            // An empty list is set before the request, so another onResume while the request runs
            // does not start a second one.
            badges = new ArrayList<>();
            setLoading(true);
            LoadBadgesTask task = new LoadBadgesTask(userId, acadId);
            addTask(task.execute());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saving the loaded badges under "level" lets a recreated activity skip the request.
        outState.putSerializable("level", badges);
        outState.putLong("userId", userId);
        outState.putLong("acadId", acadId);
        outState.putBoolean("games",showGames);
    }

}
