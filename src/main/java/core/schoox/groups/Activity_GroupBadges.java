/*
 * Loads the badge list from the badges endpoint and hands it to BadgeListFragment, which reports
 * taps back through onBadgeSelected. The academy, the optional group and the optional member come
 * from the intent extras and shape both the request and what a tap does. Each creation starts a
 * load, and another load follows only when the edit screen returns RESULT_OK.
 */
package core.schoox.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import org.json.JSONObject;

/**
 * The badges of an academy (or of a group) in BadgeListFragment. Given a member, a chosen badge is
 * awarded to them (Activity_AwardBadge); otherwise it opens for editing (Activity_EditGroupBadge).
 */
public class Activity_GroupBadges extends SchooxActivity implements BadgeListFragment.ActionListener {

    /**
     * The only request code that onActivityResult checks.
     */
    private static final int EDIT_BADGE = 1;

    private long academyId;
    private int groupId;
    private Member member;
    private BadgeListFragment listFragment;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, an empty Bundle gives academyId 0, groupId 0 and member null, so the
        // screen falls back to the plain badge list with no group filter.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        academyId = extras.getLong("academyId");
        groupId = extras.getInt("groupId");
        member = (Member) extras.getSerializable("member");

        setContentView(LayoutIds.activity_group_badges);
        setToolbarTitle(SchooxUtils.translate(member != null ? "Award Badge" : "Badges"));
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        // On a fresh start the fragment is added with commitNow, so it is attached before
        // BadgesTask can deliver badges to it. After recreation the fragment manager has already
        // restored it, so it is looked up by its container instead of being added a second time.
        if (savedInstanceState == null) {
            listFragment = BadgeListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(ViewIds.badgesContainer, listFragment).commitNow();
        } else {
            listFragment = (BadgeListFragment) getSupportFragmentManager().findFragmentById(ViewIds.badgesContainer);
        }
        // This runs on every creation, including after rotation, so the list is always fetched
        // again.
        new BadgesTask().execute();
    }

    @Override
    public void onBadgeSelected(Badge badge) {
        // The award screen is started without a result, so awarding a badge does not reload this
        // list.
        if (member != null) {
            Intent intent = new Intent(this, Activity_AwardBadge.class);
            intent.putExtra("badgeId", badge.getId());
            intent.putExtra("userId", member.getId());
            intent.putExtra("awardRevokeBadgeMode", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, Activity_EditGroupBadge.class);
            intent.putExtra("badge", badge);
            intent.putExtra("academyId", academyId);
            intent.putExtra("groupId", groupId);
            startActivityForResult(intent, EDIT_BADGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit leaves the current list as it is.
        if (requestCode == EDIT_BADGE && resultCode == RESULT_OK)
            new BadgesTask().execute();
    }

    private class BadgesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Example: academyId 5, groupId 0 and a member with id 7 give
            // "…action=getBadges&academyId=5&userId=7". A groupId of 0 or less leaves out the
            // group parameter.
            String url = SchooxUtils.mobileApiUrl + "badges/ajax/badge.php?action=getBadges&academyId=" + academyId
                    + (groupId > 0 ? "&groupId=" + groupId : "")
                    + (member != null ? "&userId=" + member.getId() : "");
            return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen that is closing has its views and fragment left untouched.
            if (isFinishing())
                return;
            progressBar.setVisibility(View.GONE);
            try {
                // Any failure here, including a null response or a missing "badges" array, is
                // logged and shown as a network error, and the fragment keeps whatever it showed
                // before.
                listFragment.setBadges(Badge.fromJsonArray(new JSONObject(result).getJSONArray("badges")));
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_GroupBadges.this);
            }
        }
    }
}
