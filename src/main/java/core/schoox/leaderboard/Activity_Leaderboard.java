/*
 * Shows a leaderboard screen made of three parts: a top-ranked card, a header with the ranked
 * list, and a card for the current user's own rank. The screen's inputs live in a serializable
 * `LeaderboardState`, read from the saved bundle after recreation or from the intent extras on
 * first launch, and saved back in `onSaveInstanceState`. `onCreate` gets the ViewModel, restores
 * state and then calls `initViews`. That method looks up views, registers observers on the
 * ViewModel's LiveData and finally calls `loadData`. Data arrives through those observers, which
 * call the bind methods. The period toggles and the skill spinner update the state and ask the
 * ViewModel for a fresh ranking through `loadMoreLeaderboard`.
 */
package core.schoox.leaderboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.skillsManualAssessment.ItemSpinnerAdapter;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Activity_Leaderboard extends SchooxActivity {

    /**
     * Holds the ids, role, period and spinner position that every load call is built from. The
     * period toggles and the spinner listener change it, and it is saved with the instance state.
     */
    private LeaderboardState state;

    private LeaderboardViewModel viewModel;
    /**
     * Read from the bundle with -1 as the default when absent, and passed unchanged to every
     * ViewModel load.
     */
    private long leaderboardId;

    private ImageView topAvatar;
    private ImageView topImage;
    private TextView topName;
    private TextView topPoints;
    private TextView topDetail;
    private RecyclerView rankingList;
    private TextView emptyText;

    private RelativeLayout headerCard;
    private RelativeLayout currentUserCard;

    private TextView headerTitle;
    private ImageView headerImage;
    private TextView topLabel;
    private ToggleButton monthToggle;
    private ToggleButton allTimeToggle;
    private ProgressBar contentProgress;
    private ProgressBar listProgress;
    private View rankDivider;

    private ImageView currentUserImage;
    private TextView currentRank;
    private TextView currentRankLabel;
    private TextView currentName;
    private TextView currentScore;
    private ImageView currentRankIcon;
    private RelativeLayout rankingContainer;
    private AppCompatSpinner skillSpinner;
    private RelativeLayout contentLayout;
    private RelativeLayout topCard;
    private TextView monthLabel;
    private TextView allTimeLabel;

    /**
     * In role scope the header names the role, for example role "learner" gives the translated
     * "Learners". Other scopes use the label from the data. The list adapter must be the
     * `TopRankAdapter` set in `initViews`, or the cast fails.
     */
    private void bindRankings(LeaderboardData data) {
        if (state.scope() == LeaderboardState.SCOPE_ROLE) {
            headerTitle.setText(roleTitle(state.role));
        } else {
            headerTitle.setText(data.label);
        }
        Picasso.get()
                .load(data.getIconResource())
                .into(headerImage);
        headerCard.setVisibility(View.VISIBLE);
        // An empty leaders list shows the "no ranking" text and hides the list, so the previous
        // rows are not left visible.
        if (!data.leaders.isEmpty()) {
            emptyText.setVisibility(View.GONE);
            rankingContainer.setVisibility(View.VISIBLE);
            ((TopRankAdapter) rankingList.getAdapter()).setItems(data.leaders);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            rankingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Local scope shows the group name above the card with a divider. Global scope hides both, and
     * role scope hides the whole top-ranked card. The first entry of `leaders` is treated as the
     * top-ranked one.
     */
    private void bindTopRanked(LeaderboardData data) {
        int scope = state.scope();
        if (scope == LeaderboardState.SCOPE_LOCAL) {
            findViewById(ViewIds.rankDivider).setVisibility(View.VISIBLE);
            topLabel.setVisibility(View.VISIBLE);
            rankDivider.setVisibility(View.VISIBLE);
            topLabel.setText(state.groupName);
        } else {
            topLabel.setVisibility(View.GONE);
            rankDivider.setVisibility(View.GONE);
        }
        if (scope == LeaderboardState.SCOPE_LOCAL || scope == LeaderboardState.SCOPE_GLOBAL) {
            topCard.setVisibility(View.VISIBLE);
            topName.setText(data.label);
            Picasso.get()
                    .load(data.getIconResource())
                    .into(topAvatar);
            if (!data.leaders.isEmpty()) {
                LeaderboardData.LeaderEntry top = data.leaders.get(0);
                // The first leader's points go into `topDetail` and the "firstname lastname" text
                // into `topPoints`.
                topDetail.setText(top.points);
                topPoints.setText(String.format("%s %s", top.firstname, top.lastname));
                topAvatar.setImageDrawable(ContextCompat.getDrawable(this, data.getIconResource()));
                // The image currently in `topImage` is used as Picasso's placeholder while the new
                // photo loads, and the avatar placeholder is shown if loading fails.
                Picasso.get()
                        .load(top.photo)
                        .placeholder(topImage.getDrawable())
                        .error(DrawableIds.avatarPlaceholder)
                        .into(topImage);
            } else {
                // With no leaders, the card shows the placeholder avatar and "- -" in both text
                // fields instead of stale values.
                Picasso.get()
                        .load(DrawableIds.avatarPlaceholder)
                        .into(topImage);
                topDetail.setText("- -");
                topPoints.setText("- -");
            }
        } else {
            topCard.setVisibility(View.GONE);
        }
    }

    private void bindLeaderboard(LeaderboardData data) {
        bindTopRanked(data);
        bindRankings(data);
        bindCurrentUser(data);
    }

    /**
     * The card stays hidden in several cases: there is no rank for the user, the user already
     * appears in `leaders` (found through `equals` on the entries), or the points text is "null",
     * empty or "0". Otherwise the rank is shown with a trend icon.
     */
    private void bindCurrentUser(LeaderboardData data) {
        LeaderboardData.LeaderEntry me = data.myRank;
        if (me == null || data.leaders.indexOf(me) >= 0 ||
                "null".equalsIgnoreCase(data.myRank.points) || TextUtils.isEmpty(data.myRank.points) || "0".equalsIgnoreCase(data.myRank.points)) {
            currentUserCard.setVisibility(View.GONE);
            return;
        }
        currentUserCard.setVisibility(View.VISIBLE);
        Picasso.get()
                .load(data.myRank.photo)
                .into(currentUserImage);
        Drawable drawable = ContextCompat.getDrawable(this,
                data.myRank.trend == -1 ? DrawableIds.trendDown : DrawableIds.trendUp);
        currentRankIcon.setImageDrawable(drawable);
        currentRank.setText(data.myRank.rank);
        // The rank must be a plain integer string, such as "12", or `parseInt` throws here.
        currentRankLabel.setText(StringUtils.ordinalSuffix(Integer.parseInt(data.myRank.rank)));
        currentName.setText(data.myRank.firstname + " " + data.myRank.lastname);
        currentScore.setText(data.myRank.points);
    }

    /**
     * Returns null for a scope value other than the three constants, and the role branch can also
     * return null through `roleTitle`.
     */
    private String scopeTitle(int scope, String role) {
        switch (scope) {
            case LeaderboardState.SCOPE_LOCAL:
                return SchooxUtils.translate("Local Leaderboard");
            case LeaderboardState.SCOPE_GLOBAL:
                return SchooxUtils.translate("Global Leaderboard");
            case LeaderboardState.SCOPE_ROLE:
                return roleTitle(role);
        }
        return null;
    }

    private String roleTitle(String role) {
        // Only "learner", "instructor" and "contributor" are matched, and any other role,
        // including the default "", gives null. A null role would throw here because the switch is
        // on a String.
        switch (role) {
            case "learner":
                return SchooxUtils.translate("Learners");
            case "instructor":
                return SchooxUtils.translate("Instructors");
            case "contributor":
                return SchooxUtils.translate("Contributors");
        }
        return null;
    }

    private void initViews() {
        setActivityTitle(scopeTitle(state.scope(), state.role));
        contentLayout = findViewById(ViewIds.contentLayout);
        topLabel = findViewById(ViewIds.topLabel);
        topImage = findViewById(ViewIds.topImage);
        topPoints = findViewById(ViewIds.topPoints);
        topAvatar = findViewById(ViewIds.topAvatar);
        topName = findViewById(ViewIds.topName);
        topDetail = findViewById(ViewIds.topDetail);
        topCard = findViewById(ViewIds.topCard);
        headerCard = findViewById(ViewIds.headerCard);
        currentUserCard = findViewById(ViewIds.currentUserCard);
        headerTitle = findViewById(ViewIds.headerTitle);
        headerImage = findViewById(ViewIds.headerImage);
        monthToggle = findViewById(ViewIds.monthToggle);
        allTimeToggle = findViewById(ViewIds.allTimeToggle);
        monthLabel = findViewById(ViewIds.monthLabel);
        allTimeLabel = findViewById(ViewIds.allTimeLabel);
        contentProgress = findViewById(ViewIds.contentProgress);
        listProgress = findViewById(ViewIds.listProgress);
        rankDivider = findViewById(ViewIds.rankDivider);
        rankingList = findViewById(ViewIds.rankingList);
        skillSpinner = findViewById(ViewIds.skillSpinner);
        rankingContainer = findViewById(ViewIds.rankingContainer);
        emptyText = findViewById(ViewIds.emptyText);
        // Every result area starts hidden, so the screen shows no empty or partial cards before
        // the first data arrives.
        currentUserCard.setVisibility(View.GONE);
        emptyText.setVisibility(View.INVISIBLE);
        rankingContainer.setVisibility(View.INVISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rankingList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, DrawableIds.listDivider));
        rankingList.addItemDecoration(itemDecoration);
        // Rows are given a listener that does nothing, so tapping a ranking row has no effect.
        rankingList.setAdapter(new TopRankAdapter((entry) -> {}));
        emptyText.setText(SchooxUtils.translate("No ranking information available yet"));
        ((TextView) findViewById(ViewIds.topRankedTitle)).setText(SchooxUtils.translate("Top Ranked"));
        ((TextView) findViewById(ViewIds.rankHeader)).setText(SchooxUtils.translate("Rank"));
        ((TextView) findViewById(ViewIds.nameHeader)).setText(SchooxUtils.translate("Name"));
        ((TextView) findViewById(ViewIds.pointsHeader)).setText(SchooxUtils.translate("Points"));

        monthToggle = findViewById(ViewIds.monthToggle);
        // The toggle tags use the same strings as `state.sortPeriod`, "month" and "all". With the
        // default period "" neither toggle starts checked.
        monthToggle.setChecked(state.sortPeriod.equals("month"));
        monthToggle.setTag("month");
        allTimeToggle = findViewById(ViewIds.allTimeToggle);
        allTimeToggle.setChecked(state.sortPeriod.equals("all"));
        allTimeToggle.setTag("all");

        monthLabel.setText(SchooxUtils.translate("This month"));
        monthLabel.setTag("month");
        allTimeLabel.setText(SchooxUtils.translate("All time"));
        allTimeLabel.setTag("all");

        ToggleButton[] toggles = {monthToggle, allTimeToggle};
        // Acts like a radio group. The tapped toggle is checked and the other is unchecked, even
        // if the tapped one was already on and ToggleButton just switched it off. The period is
        // taken from the tapped view's tag before the ranking is reloaded.
        View.OnClickListener clickListener = v -> {
            for (ToggleButton button : toggles) {
                button.setChecked(v.equals(button));
            }
            state.sortPeriod = (String) v.getTag();
            reloadRanking();
        };
        monthToggle.setOnClickListener(clickListener);
        allTimeToggle.setOnClickListener(clickListener);

        topCard.setVisibility(View.INVISIBLE);
        headerCard.setVisibility(View.INVISIBLE);
        currentUserCard.setVisibility(View.INVISIBLE);
        listProgress.setVisibility(View.GONE);


        // The current-user views are looked up before any observer is registered, so
        // `bindCurrentUser` finds them assigned.
        currentUserImage = findViewById(ViewIds.currentUserImage);
        currentRankIcon = findViewById(ViewIds.currentRankIcon);
        currentRank = findViewById(ViewIds.currentRank);
        currentRankLabel = findViewById(ViewIds.currentRankLabel);
        currentName = findViewById(ViewIds.currentName);
        currentScore = findViewById(ViewIds.currentScore);

        viewModel.leaderboardData.observe(this, data -> {
            if (data == null) return;
            // `hasRankings` is copied from the data's `showLevelOfFocus` before binding, and it is
            // saved with the state.
            state.hasRankings = data.showLevelOfFocus;
            bindLeaderboard(data);
        });

        viewModel.secondaryLeaderboardData.observe(this, data -> {
            if (data == null) return;
            // Each emission rebuilds the spinner from scratch with a new adapter and listener.
            bindSkillFilter(data);
        });

        // While loading, the content is made invisible and every card is hidden, so old results do
        // not flash before the new ones are bound.
        viewModel.loading.observe(this, loading -> {
            if (loading == null) return;
            contentProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            if (loading) {
                topCard.setVisibility(View.GONE);
                headerCard.setVisibility(View.GONE);
                emptyText.setVisibility(View.INVISIBLE);
                rankingContainer.setVisibility(View.INVISIBLE);
                currentUserCard.setVisibility(View.GONE);
            }
        });

        // A reload from the toggles or spinner hides only the list, the empty text and the user
        // card, and leaves the top and header cards in place.
        viewModel.loadingMore.observe(this, loading -> {
            if (loading == null) return;
            listProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            if (loading) {
                emptyText.setVisibility(View.INVISIBLE);
                rankingContainer.setVisibility(View.INVISIBLE);
                currentUserCard.setVisibility(View.GONE);
            }
        });
        // Every emission shows the network error, whatever the error value is.
        viewModel.errorState.observe(this, error-> {
            SchooxUtils.showNetworkError(this);
        });
        // Called last, after every observer is registered, so the results of the first load reach
        // the bind methods.
        loadData();
    }

    /**
     * Receives either the saved instance bundle or the intent extras, both using the keys written
     * in `onSaveInstanceState`. `leaderboardId` falls back to -1 when absent.
     */
    private void restoreState(Bundle state) {
        this.state = (LeaderboardState) state.getSerializable("state");
        this.leaderboardId = state.getLong("leaderboardId", -1);
    }
    /**
     * Starts two requests. `loadLearnerLeaderboard` uses only the group, course and local ids.
     * `loadLeaderboard` uses the full filter, including assessment, skill, role and period.
     */
    private void loadData() {
        LeaderboardViewModel viewModel = this.viewModel;
        LeaderboardState state = this.state;
        long leaderboardId = this.leaderboardId;
        viewModel.loadLearnerLeaderboard(leaderboardId, state.groupId, state.courseId, state.localId);
        viewModel.loadLeaderboard(leaderboardId, state.groupId, state.courseId, state.assessmentId, state.skillId, state.localId, state.role, state.sortPeriod);
    }
    /**
     * Re-requests only the ranking through `loadMoreLeaderboard`, with the current state, so the
     * period chosen on the toggles is applied.
     */
    private void reloadRanking() {
        LeaderboardViewModel viewModel = this.viewModel;
        LeaderboardState state = this.state;
        long leaderboardId = this.leaderboardId;
        viewModel.loadMoreLeaderboard(leaderboardId, state.groupId, state.courseId, state.assessmentId, state.skillId, state.localId, state.role, state.sortPeriod);
    }

    /**
     * The list always starts with two fixed entries: "General" with code -1 and "By Expertise"
     * with code `Integer.MIN_VALUE`. After them comes one entry per category, using the category
     * id as its code. Position 0, "General", matches the default `spinnerPosition` and the default
     * `assessmentId` of -1.
     */
    private void bindSkillFilter(LeaderboardData data) {
        ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(this);
        List<ItemSpinnerAdapter.SpinnerItem> items = new ArrayList<>();
        items.add(new ItemSpinnerAdapter.SpinnerItem(String.valueOf(-1), SchooxUtils.translate("General"), true));
        items.add(new ItemSpinnerAdapter.SpinnerItem(String.valueOf(Integer.MIN_VALUE), SchooxUtils.translate("By Expertise"), true));
        for (LeaderboardData.Category category : data.categories) {
            items.add(new ItemSpinnerAdapter.SpinnerItem(String.valueOf(category.id), category.name, false));
        }
        adapter.setItems(items);
        skillSpinner.setAdapter(adapter);
        // The saved position is restored before the listener is attached. The listener also
        // compares against `spinnerPosition`, so the selection event for the restored position
        // does not trigger a second load.
        skillSpinner.setSelection(state.spinnerPosition);

        skillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ItemSpinnerAdapter.SpinnerItem item = (ItemSpinnerAdapter.SpinnerItem) adapter.getItem(position);
                // Choosing the position already stored does nothing. Choosing "By Expertise" also
                // does nothing: its code is never stored, and the spinner still shows it as the
                // selected item. Any other choice stores its position and parses its code as the
                // assessment id, so "General" gives -1 and a category with id 37 gives 37.
                if (state.spinnerPosition != position && !item.code.equals(String.valueOf(Integer.MIN_VALUE))) {
                    state.spinnerPosition = position;
                    state.assessmentId = Long.parseLong(item.code);
                    viewModel.loadMoreLeaderboard(leaderboardId, state.groupId, state.courseId, state.assessmentId, state.skillId, state.localId, state.role, state.sortPeriod);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(LayoutIds.activityLeaderboard);
        viewModel = ViewModelProviders.of(this).get(LeaderboardViewModel.class);
        // `savedInstanceState` is used after recreation and the intent extras on first launch.
        // Either bundle must hold the "state" entry, because `initViews` reads it straight away.
        restoreState(state == null ? getIntent().getExtras() : state);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that `restoreState` reads back.
        outState.putSerializable("state", state);
        outState.putLong("leaderboardId", leaderboardId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inputs of one leaderboard view. The ids use -1 to mean "not given", and `scope` derives
     * which kind of leaderboard is shown from them.
     */
    public static class LeaderboardState implements Serializable {
        public static final int SCOPE_GLOBAL = 0;
        public static final int SCOPE_LOCAL = 1;
        public static final int SCOPE_ROLE = 2;

        public long groupId = -1;
        public long courseId = -1;
        public long skillId = -1;
        public long localId = -1;
        public long assessmentId = -1;
        public String groupName = "";
        public String role = "";
        public String sortPeriod = "";
        public int spinnerPosition = 0;
        public boolean hasRankings;

        /**
         * A `groupId` of 0 selects role scope whatever `localId` is. Otherwise a `localId` other
         * than -1 selects local scope. For example, groupId=7 with localId=3 gives local, and
         * groupId=7 with localId=-1 gives global.
         */
        public int scope() {
            if (groupId == 0) return SCOPE_ROLE;
            return localId != -1 ? SCOPE_LOCAL : SCOPE_GLOBAL;
        }
    }
}
