/*
 * Shows one badge for a user and lets the viewer award or revoke it. Arguments come from the
 * intent or, after recreation, from the saved bundle. If no badge was saved, one of two loads
 * runs, chosen by the award/revoke mode flag, and onGroupInfoLoaded stores and renders the badge
 * it is given. Rendering fills the text, image and buttons, and the buttons start award or revoke
 * tasks. onGroupDeleted and onRefreshRequested send a local broadcast with userId, badgeId and an
 * awarded flag, then close the screen; all four task kinds share the single task field.
 */
package core.schoox.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_AwardBadge extends SchooxActivity implements GroupDetailsListener {

    /**
     * Holds the most recent load, award or revoke task, so that onPause can cancel a running load
     * and onDestroy can cancel whichever one is running.
     */
    private AsyncTask task;

    /**
     * badgeId and userId identify the badge and user that every task acts on, and both are sent in
     * the result broadcast.
     */
    private int badgeId;
    private long userId;
    /**
     * Null until a load result arrives or a saved badge is restored; onPause and onResume test
     * this null to tell whether a load is still pending.
     */
    private Badge2 memberBadge;
    /**
     * True selects the award view: the details load, the "Award Badge" title, the "By" and
     * award-count lines and the award button. False shows the plain badge view with the awarded-by
     * text.
     */
    private boolean awardRevokeMode;

    private RelativeLayout contentLayout;
    private TextView titleText;
    private TextView byText;
    private ImageView badgeImage;
    private TextView descriptionText;
    private TextView awardedText;
    private Button awardButton;
    private Button revokeButton;
    private ProgressBar progressBar;

    // ==========================================================================================
    // Interface Implementations
    // ==========================================================================================

    @Override
    public void onGroupDeleted() {
        // Reports awarded=false to broadcast receivers before the screen closes.
        broadcastResult(false);
        finish();
    }

    @Override
    public void onRefreshRequested() {
        // Same broadcast as onGroupDeleted but with awarded=true, then the screen closes.
        broadcastResult(true);
        finish();
    }

    @Override
    public void onGroupInfoLoaded(Badge2 badge) {
        // Stored so the badge shown matches the field, which onSaveInstanceState saves.
        memberBadge = badge;

        showBadge(memberBadge);
    }

    // ==========================================================================================
    // Base Overrides
    // ==========================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAwardBadge);

        // After recreation, values come from the saved bundle instead of the intent. The values
        // are written to that bundle in onSaveInstanceState.
        readArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        // initViews must run after readArguments because it picks the title and the load from
        // awardRevokeMode and memberBadge.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones readArguments reads, so the recreated activity comes back in the
        // same mode for the same badge and user.
        outState.putInt("badgeId", badgeId);
        outState.putLong("userId", userId);
        outState.putBoolean("awardRevokeBadgeMode", awardRevokeMode);
        // Skipped while nothing has loaded; readArguments then finds no key, memberBadge stays
        // null, and initViews starts a fresh load.
        if (memberBadge != null) {
            outState.putSerializable("memberBadge", memberBadge);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A load cancelled in onPause is started again here.
        if (memberBadge == null && task != null && task.isCancelled()) {
            if (awardRevokeMode) {
                loadAwardedBadgeDetails();
            } else {
                loadBadgeDetails();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a badge load is cancelled here, and onResume starts it again; an award or revoke
        // keeps running so its result still arrives. The reference is not cleared, so a second
        // cancel on the same task can happen later.
        if (task != null && memberBadge == null) {
            task.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike onPause, this cancels whatever task the field holds, including an award or
        // revoke.
        if (task != null) {
            task.cancel(true);
        }
    }

    // ==========================================================================================
    // Methods
    // ==========================================================================================

    private void readArguments(Bundle arguments) {
        // getInt and getLong give 0 for a missing key, and a missing mode flag gives the plain
        // badge view.
        this.badgeId = arguments.getInt("badgeId");
        this.userId = arguments.getLong("userId");
        this.awardRevokeMode = arguments.getBoolean("awardRevokeBadgeMode", false);

        // Restoring the badge here lets initViews show it at once instead of loading it again.
        if (arguments.containsKey("memberBadge")) {
            this.memberBadge = (Badge2) arguments.getSerializable("memberBadge");
        }
    }

    private void initViews() {
        if (awardRevokeMode) {
            setToolbarTitle(SchooxUtils.translate("Award Badge"));
        } else {
            setToolbarTitle(SchooxUtils.translate("Badge"));
        }

        setupToolbar();

        contentLayout = findViewById(ViewIds.awardBadgeContent);
        titleText = findViewById(ViewIds.awardBadgeTitle);
        byText = findViewById(ViewIds.awardBadgeBy);
        badgeImage = findViewById(ViewIds.awardBadgeImage);
        descriptionText = findViewById(ViewIds.awardBadgeDescription);
        awardedText = findViewById(ViewIds.awardBadgeTimes);
        awardButton = findViewById(ViewIds.awardBadgeButton);
        revokeButton = findViewById(ViewIds.revokeBadgeButton);
        progressBar = findViewById(ViewIds.awardBadgeProgress);

        // Without a badge the content stays hidden behind the progress bar until showBadge makes
        // it visible.
        if (memberBadge == null) {
            if (awardRevokeMode) {
                loadAwardedBadgeDetails();
            } else {
                loadBadgeDetails();
            }
        } else {
            showBadge(this.memberBadge);
        }
    }

    /**
     * The parameter shadows the field of the same name; both callers pass the field itself.
     */
    private void showBadge(Badge2 memberBadge) {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        SchooxUtils.setHtmlTextLinked(titleText, memberBadge.getTitle());

        if (awardRevokeMode) {
            byText.setVisibility(View.VISIBLE);
            byText.setText(SchooxUtils.translate("By") + " " + memberBadge.getOwnerType());

            // The count line appears only for a positive count: 1 gives "Awarded 1 time", 3 gives
            // "Awarded 3 times", each word passed through translate, and 0 hides the line.
            if (memberBadge.getNumOfAwards() > 0) {
                String times = SchooxUtils.translate(memberBadge.getNumOfAwards() == 1 ? "time" : "times");
                awardedText.setText(SchooxUtils.translate("Awarded") + " " + memberBadge.getNumOfAwards() + " " + times);
                awardedText.setVisibility(View.VISIBLE);
            } else {
                awardedText.setVisibility(View.GONE);
            }
        } else {
            byText.setVisibility(View.GONE);
            // In the plain view the same text view shows the awarded-by string instead of a count.
            awardedText.setText(memberBadge.getAwardedBy());
            awardedText.setVisibility(View.VISIBLE);
        }

        // The placeholder drawable is used both while the thumbnail loads and if it fails to load.
        Picasso.get().load(memberBadge.getThumb()).error(DrawableIds.badgePlaceholder).placeholder(DrawableIds.badgePlaceholder).into(badgeImage);

        SchooxUtils.setHtmlTextLinked(descriptionText, memberBadge.getDescription());

        updateButtons(memberBadge);
    }

    private void loadBadgeDetails() {
        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The task is kept in the field so onPause can cancel it while memberBadge is still null.
        task = new BadgeMiniPopupTask(
                this, badgeId, userId, ((Application_Schoox) getApplication()).getCurrentUser().getAcademyId())
                .execute();
    }

    private void loadAwardedBadgeDetails() {
        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Gets the same arguments as BadgeMiniPopupTask: this activity, the badge, the user and
        // the current user's academy id.
        task = new BadgeOpenTask(
                this, badgeId, userId, ((Application_Schoox) getApplication()).getCurrentUser().getAcademyId())
                .execute();
    }

    /**
     * The award button needs both the badge flag and award mode, but the revoke button depends
     * only on the badge flag, so it can appear in the plain view too.
     */
    private void updateButtons(Badge2 badge) {
        if (badge.getShowAwardButton() && awardRevokeMode) {
            setupAwardButton();
            awardButton.setVisibility(View.VISIBLE);
        } else {
            awardButton.setVisibility(View.GONE);
        }

        if (badge.getShowRevokeButton()) {
            setupRevokeButton(badge);
            revokeButton.setVisibility(View.VISIBLE);
        } else {
            revokeButton.setVisibility(View.GONE);
        }
    }

    private void setupRevokeButton(Badge2 badge) {
        revokeButton.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.revokeButtonBackground, getTheme()));

        if (awardRevokeMode) {
            // Appends the per-user award count, so a count of 2 gives "Revoke Badge (2)".
            revokeButton.setText(SchooxUtils.translate("Revoke Badge") + " (" + badge.getNumOfAwardsByUser() + ")");
        } else {
            revokeButton.setText(SchooxUtils.translate("Revoke"));
        }

        // Each showBadge call sets a new listener, which replaces the previous one.
        revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRevokeTask();
            }
        });
    }

    private void setupAwardButton() {
        awardButton.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.awardButtonBackground, getTheme()));
        awardButton.setText(SchooxUtils.translate("Award a Badge"));
        awardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAwardTask();
            }
        });
    }

    private void startRevokeTask() {
        // Overwrites the task field, so a task still running from before can no longer be
        // cancelled in onDestroy.
        task = new RevokeBadgeTask(
                this, badgeId, userId, ((Application_Schoox) getApplication()).getCurrentUser().getAcademyId())
                .execute();
    }

    private void broadcastResult(boolean awarded) {
        // The action is the number turned into text, and receivers must register for that same
        // action string.
        Intent intent = new Intent(String.valueOf(29));
        intent.putExtra("userId", userId);
        intent.putExtra("badgeId", badgeId);
        intent.putExtra("awarded", awarded);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startAwardTask() {
        // Like startRevokeTask, this replaces the reference to any earlier task.
        task = new AwardBadgeTask(
                this, badgeId, userId, ((Application_Schoox) getApplication()).getCurrentUser().getAcademyId())
                .execute();
    }
}
