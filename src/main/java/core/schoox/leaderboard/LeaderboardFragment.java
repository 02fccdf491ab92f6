/*
 * Shows a leaderboard screen that works in one of two modes, chosen by LeaderboardArgs.isGlobal().
 * In global mode (userId 0) it shows the user's top-ranked list, audience filter toggles and a
 * global ranking list. Otherwise it shows a top user, a row of selectable local leaderboards and
 * general and best-category rank cards. Arguments arrive through newInstance, and
 * onSaveInstanceState stores them again under the same keys. initViews registers observers on the
 * view model's LiveData fields and then starts the first load, so every later redraw comes from
 * those observers. User actions (toggles, local entry taps, ranking options, view-more) only call
 * the view model and hide stale sections until new data is rebound.
 */
package core.schoox.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;

public class LeaderboardFragment extends CategoryFragment
        implements SelectableLeaderboardAdapter.OnEntrySelectedListener {

    /**
     * Bundle key for the serialized LeaderboardArgs, shared by newInstance, readArguments and
     * onSaveInstanceState so that each reads what the others write.
     */
    public static String STATE_KEY = "state";
    /**
     * Upper bound on rows shown in the personal top-ranked list; bindPersonalView trims the
     * leaders list to this many.
     */
    public static int MAX_VISIBLE_ITEMS = 3;
    private ImageView coverImage;
    private ImageView userImage;
    private ImageView rankIcon;
    private TextView userName;
    private TextView userRankLabel;
    /**
     * Currently chosen local leaderboard; starts at 0, is replaced by onEntrySelected and is saved
     * so that a recreated fragment reselects the same entry.
     */
    private long leaderboardId = 0;
    private LinearLayout contentContainer;

    private RelativeLayout categoryHeader;
    private TextView topRankText;
    private ImageView topAvatarImage;
    private TextView topScoreText;
    private RecyclerView globalRecycler;

    private ToggleButton learnerToggle;
    private ToggleButton instructorToggle;
    private ToggleButton contributorToggle;

    private TextView generalRank;
    private TextView generalRankSuffix;
    private TextView generalLabel;
    private TextView generalPointsToGo;
    private RelativeLayout generalSection;

    private TextView bestCategoryRank;
    private TextView bestCategoryRankSuffix;
    private TextView bestCategoryPoints;
    private TextView bestCategoryPointsToGo;
    private TextView bestCategoryName;
    private RelativeLayout bestCategorySection;

    private RelativeLayout personalSection;
    private TextView personalTitle;
    private ImageView personalBadge;
    private Button viewMoreButton;
    private RecyclerView personalRecycler;

    private RelativeLayout localSection;
    private RecyclerView localRecycler;
    private SelectableLeaderboardAdapter localAdapter;

    private ProgressBar progressBar;
    private LinearLayout filterLayout;
    private NestedScrollView scrollView;
    /**
     * Set to true at the end of initViews; the data observer reveals the scroll view only after
     * this flag is true.
     */
    private boolean initialized;

    /**
     * Packs the args and leaderboard id into the arguments bundle; readArguments expects exactly
     * these two keys.
     */
    public static LeaderboardFragment newInstance(LeaderboardArgs args, long leaderboardId) {
        LeaderboardFragment categoryLeaderboardFragment = new LeaderboardFragment();
        Bundle arguments = new Bundle();

        arguments.putSerializable(STATE_KEY, args);
        arguments.putLong("leaderboardId", leaderboardId);

        categoryLeaderboardFragment.setArguments(arguments);

        return categoryLeaderboardFragment;
    }

    /**
     * Serializable so it can travel in a Bundle; the fragment changes audience in place when a
     * filter toggle is tapped, and the saved copy then carries that change.
     */
    public static class LeaderboardArgs implements Serializable {
        public long userId;
        public long courseId;
        public String audience;

        public LeaderboardArgs(long userId, long courseId, String audience) {
            this.userId = userId;
            this.courseId = courseId;
            this.audience = audience;
        }
        /**
         * A zero userId selects global mode, which picks the global binding path, the global load
         * call and the visibility of the personal and filter sections.
         */
        public boolean isGlobal() {
            return userId == 0;
        }
    }

    private LeaderboardArgs args;
    private LeaderboardFilterViewModel viewModel;

    /**
     * Saved state wins over the original arguments, so after recreation the audience and
     * leaderboard id the user last picked are restored rather than the values given to
     * newInstance.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            args = (LeaderboardArgs) savedInstanceState.getSerializable(STATE_KEY);
            leaderboardId = savedInstanceState.getLong("leaderboardId");
        } else {
            Bundle arguments = getArguments();
            args = (LeaderboardArgs) arguments.getSerializable(STATE_KEY);
            leaderboardId = arguments.getLong("leaderboardId", 0);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so its LiveData outlives view recreation;
        // initViews relies on it already existing.
        viewModel = ViewModelProviders.of(this)
                .get(LeaderboardFilterViewModel.class);
        readArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.Q4, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        Context ctx = getContext();

        coverImage = (ImageView) view.findViewById(ViewIds.vi);
        userImage = (ImageView) view.findViewById(ViewIds.Ir);
        rankIcon = (ImageView) view.findViewById(ViewIds.cQ);
        userName = (TextView) view.findViewById(ViewIds.YQ);
        userRankLabel = (TextView) view.findViewById(ViewIds.iQ);
        contentContainer =  (LinearLayout) view.findViewById(ViewIds.SQ);

        // Header widgets and the content container start hidden; bindHeader and the loading
        // observer make them visible once data arrives.
        userImage.setVisibility(View.GONE);
        rankIcon.setVisibility(View.GONE);
        userName.setVisibility(View.GONE);
        userRankLabel.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);

        generalRank = (TextView) view.findViewById(ViewIds.hg);
        generalRankSuffix = (TextView) view.findViewById(ViewIds.gg);
        generalLabel = (TextView) view.findViewById(ViewIds.dg);
        generalPointsToGo = (TextView) view.findViewById(ViewIds.eg);
        generalSection = (RelativeLayout) view.findViewById(ViewIds.Zf);
        generalSection.setVisibility(View.GONE);

        TextView sectionTitle = (TextView) view.findViewById(ViewIds.ag);
        TextView rankLabel = (TextView) view.findViewById(ViewIds.fg);
        TextView pointsLabel = (TextView) view.findViewById(ViewIds.bg);
        TextView pointsToLabel = (TextView) view.findViewById(ViewIds.cg);


        sectionTitle.setText(SchooxUtils.translate("General Leaderboard"));
        rankLabel.setText(SchooxUtils.translate("Rank"));
        pointsLabel.setText(SchooxUtils.translate("Points"));
        pointsToLabel.setText(SchooxUtils.translate("Points to get to the leaderboard"));

        bestCategoryRank = (TextView) view.findViewById(ViewIds.I2);
        bestCategoryRankSuffix = (TextView) view.findViewById(ViewIds.H2);
        bestCategoryPoints = (TextView) view.findViewById(ViewIds.E2);
        bestCategoryPointsToGo = (TextView) view.findViewById(ViewIds.F2);
        bestCategoryName = (TextView) view.findViewById(ViewIds.ZB);
        bestCategorySection = (RelativeLayout) view.findViewById(ViewIds.x2);
        bestCategorySection.setVisibility(View.GONE);

        sectionTitle = (TextView) view.findViewById(ViewIds.y2);
        rankLabel = (TextView) view.findViewById(ViewIds.G2);
        pointsLabel = (TextView) view.findViewById(ViewIds.C2);
        TextView pointsToGoLabel = (TextView) view.findViewById(ViewIds.D2);

        sectionTitle.setText(SchooxUtils.translate("Best Score Category"));
        rankLabel.setText(SchooxUtils.translate("Rank"));
        pointsLabel.setText(SchooxUtils.translate("Points"));
        pointsToGoLabel.setText(SchooxUtils.translate("Points to get to the leaderboard"));

        topRankText = (TextView) view.findViewById(ViewIds.og);
        topScoreText = (TextView) view.findViewById(ViewIds.lg);
        topAvatarImage = (ImageView) view.findViewById(ViewIds.ng);
        categoryHeader =  (RelativeLayout) view.findViewById(ViewIds.jg);
        categoryHeader.setVisibility(View.GONE);

        // Tapping the category header requests the same user-specific load as the view-more
        // button.
        categoryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.loadForUser(args.userId, args.courseId, args.audience);
            }
        });

        TextView topRankedTitle = (TextView) view.findViewById(ViewIds.mg);
        topRankedTitle.setText(SchooxUtils.translate("Top Ranked"));

        TextView globalTitle = (TextView) view.findViewById(ViewIds.kg);
        globalTitle.setText(SchooxUtils.translate("Global Leaderboard"));

        globalRecycler = (RecyclerView) view.findViewById(ViewIds.Db);
        // Disables this recycler's own nested scrolling so it does not scroll separately from the
        // enclosing page.
        globalRecycler.setNestedScrollingEnabled(false);

        localSection = (RelativeLayout) view.findViewById(ViewIds.Em);
        TextView localTitle = (TextView) view.findViewById(ViewIds.Fm);
        localTitle.setText(SchooxUtils.translate("Local Leaderboard"));

        LinearLayoutManager lm = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);

        globalRecycler.setLayoutManager(lm);

        DividerItemDecoration divider = new DividerItemDecoration(ctx, lm.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(ctx, DrawableIds.m3));
        globalRecycler.addItemDecoration(divider);

        progressBar = (ProgressBar) view.findViewById(ViewIds.Qr);

        learnerToggle = (ToggleButton) view.findViewById(ViewIds.Tk);
        instructorToggle = (ToggleButton) view.findViewById(ViewIds.hj);
        contributorToggle = (ToggleButton) view.findViewById(ViewIds.q8);

        filterLayout = (LinearLayout) view.findViewById(ViewIds.ZP);
        filterLayout.setVisibility(View.GONE);

        scrollView =  (NestedScrollView) view.findViewById(ViewIds.Ey);

        learnerToggle.setTextOff(SchooxUtils.translate("Learners"));
        learnerToggle.setTextOn(SchooxUtils.translate("Learners"));
        learnerToggle.setTag("learner");
        learnerToggle.setChecked(true);

        instructorToggle.setTextOff(SchooxUtils.translate("Instructors"));
        instructorToggle.setTextOn(SchooxUtils.translate("Instructors"));
        instructorToggle.setTag("instructor");
        instructorToggle.setChecked(false);

        contributorToggle.setTextOff(SchooxUtils.translate("Contributors"));
        contributorToggle.setTextOn(SchooxUtils.translate("Contributors"));
        contributorToggle.setTag("contributor");
        contributorToggle.setChecked(false);

        final ToggleButton[] toggles = new ToggleButton[]{
                learnerToggle, instructorToggle, contributorToggle
        };

        // The toggles act as a single-choice audience filter; the tag holds the audience key.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ToggleButton toggle : toggles) {
                    toggle.setChecked(v.equals(toggle));
                }
                args.audience = (String) v.getTag();
                viewModel.loadLeaderboard(-1, args.userId, args.courseId, args.audience);
                // Filter and rank cards are hidden until the reload delivers new data; bindHeader
                // and the bind methods show them again.
                filterLayout.setVisibility(View.GONE);
                generalSection.setVisibility(View.GONE);
                bestCategorySection.setVisibility(View.GONE);
            }
        };

        learnerToggle.setOnClickListener(toggleListener);
        instructorToggle.setOnClickListener(toggleListener);
        contributorToggle.setOnClickListener(toggleListener);

        personalSection = (RelativeLayout) view.findViewById(ViewIds.dQ);
        personalTitle = (TextView) view.findViewById(ViewIds.jQ);
        viewMoreButton = (Button) view.findViewById(ViewIds.SR);
        personalBadge = (ImageView) view.findViewById(ViewIds.aQ);
        personalRecycler = (RecyclerView) view.findViewById(ViewIds.fQ);
        personalRecycler.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);

        personalRecycler.setLayoutManager(layoutManager);
        // The orientation comes from the global list's manager, which is also vertical, so both
        // lists get matching dividers.
        DividerItemDecoration dividerDecoration =
                new DividerItemDecoration(ctx, lm.getOrientation());
        dividerDecoration.setDrawable(ContextCompat.getDrawable(ctx, DrawableIds.m3));
        personalRecycler.addItemDecoration(dividerDecoration);

        TextView subtitle = (TextView) view.findViewById(ViewIds.Cq);
        TextView columnRank = (TextView) view.findViewById(ViewIds.Ft);
        TextView columnCategory = (TextView) view.findViewById(ViewIds.do_);
        TextView columnScore = (TextView) view.findViewById(ViewIds.dr);

        subtitle.setText(SchooxUtils.translate("This month"));
        columnRank.setText(SchooxUtils.translate("Rank"));
        columnCategory.setText(SchooxUtils.translate("Name"));
        columnScore.setText(SchooxUtils.translate("Points"));

        viewMoreButton.setText(SchooxUtils.translate("View more"));

        localRecycler = (RecyclerView) view.findViewById(ViewIds.Rk);

        // The fragment listens for taps on local entries through onEntrySelected.
        localAdapter = new SelectableLeaderboardAdapter(this);
        localRecycler.setAdapter(localAdapter);

        // Local leaderboards are laid out horizontally, unlike the other two lists.
        LinearLayoutManager localLayoutManager =
                new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);

        localRecycler.setLayoutManager(localLayoutManager);

        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadForUser(args.userId, args.courseId, args.audience);
            }
        });

        // Personal section shows only in global mode; the loading observer toggles it again in
        // that mode.
        personalSection.setVisibility(args.isGlobal() ? View.VISIBLE : View.GONE);

        // Each new LeaderboardData redraws the header and then exactly one of the two
        // mode-specific sections; the scroll view, set INVISIBLE below, becomes visible here on
        // the first delivery.
        viewModel.leaderboardData.observe(getViewLifecycleOwner(), new Observer<LeaderboardData>() {
            @Override
            public void onChanged(LeaderboardData model) {

                bindHeader(model);

                if (args.isGlobal()) {
                    bindPersonalView(model);
                } else {
                    bindGeneralView(model);
                }

                if (initialized) {
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        viewModel.dropdownData.observe(getViewLifecycleOwner(), new Observer<LeaderboardDropdowns>() {
            @Override
            public void onChanged(LeaderboardDropdowns dropdowns) {
                showGlobalRanking(dropdowns);
            }
        });

        // While loading, the progress bar replaces the content container and, in global mode, the
        // personal section.
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {

                if (args.isGlobal()) {
                    personalSection.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                }

                contentContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });

        // Any error value shows the same network error; the error type is not inspected.
        viewModel.errorState.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer errorType) {
                SchooxUtils.showNetworkError(getSchooxActivity());
            }
        });

        // A filters value opens the leaderboard activity with that state; outside global mode it
        // also passes the local adapter's selected id.
        viewModel.filters.observe(getViewLifecycleOwner(), new Observer<Activity_Leaderboard.LeaderboardState>() {
            @Override
            public void onChanged(Activity_Leaderboard.LeaderboardState data) {
                Intent intent = new Intent(getSchooxActivity(), Activity_Leaderboard.class);
                intent.putExtra("state", data);

                if (!args.isGlobal() && localAdapter != null) {
                    intent.putExtra("leaderboardId", localAdapter.getSelectedId());
                }
                startActivity(intent);
            }
        });

        // The flag is set and the scroll view hidden before the first load call, so the page
        // appears only when the first data is bound.
        initialized = true;
        scrollView.setVisibility(View.INVISIBLE);

        // Global mode starts with id -1, while category mode starts with the leaderboardId from
        // arguments or saved state.
        if (args.isGlobal()) {
            viewModel.loadLeaderboard(-1, args.userId, args.courseId, args.audience);
        } else {
            viewModel.loadLeaderboard(leaderboardId, args.userId, args.courseId, args.audience);
        }
    }

    /**
     * Fills the shared header: academy cover, the user's photo, name and rank label, and the rank
     * icon from model.getIconResource(); it then reveals these views and shows the filter row only
     * in global mode.
     */
    private void bindHeader(final LeaderboardData model) {
        Context ctx = getContext();
        View view = getView();
        Academy currentAcademy = getSchooxActivity().getAcademyManager()
                .getCurrentAcademy();

        // Prefer the academy matching the requested id, falling back to the current one.
        if (args.userId != currentAcademy.getAcademyId()){
            for (Academy item : getSchooxActivity().getAcademyManager().getAcademies()) {
                if (args.userId == item.getAcademyId()){
                    currentAcademy = item;
                    break;
                }
            }
        }

        // Cover is touched only when the academy allows it: an empty cover URL uses a fixed
        // background drawable, otherwise Picasso loads the URL, keeping the current image as
        // placeholder.
        if (currentAcademy.isCoverVisible()) {
            if (TextUtils.isEmpty(currentAcademy.getCover())) {
                coverImage.setBackgroundResource(DrawableIds.V0);
            } else {
                Picasso.get()
                        .load(currentAcademy.getCover())
                        .placeholder(coverImage.getDrawable())
                        .error(DrawableIds.d6)
                        .into(coverImage);
            }
        }

        Picasso.get()
                .load(model.me.photo)
                .placeholder(userImage.getDrawable())
                .error(DrawableIds.d6)
                .into(userImage);

        Picasso.get()
                .load(model.getIconResource())
                .into(rankIcon);

        userName.setText(String.format("%s %s", model.me.firstname, model.me.lastname));
        userRankLabel.setText(model.label);

        // A null, empty or literal "null" (any case) category name is shown as blank text.
        if (model.bestCategory != null &&
                !TextUtils.isEmpty(model.bestCategory.category) &&
                !"null".equalsIgnoreCase(model.bestCategory.category)) {
            bestCategoryName.setText(model.bestCategory.category);
        } else {
            bestCategoryName.setText("");
        }

        userImage.setVisibility(View.VISIBLE);
        rankIcon.setVisibility(View.VISIBLE);
        userName.setVisibility(View.VISIBLE);
        userRankLabel.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(args.isGlobal() ? View.VISIBLE : View.GONE);
    }

    /**
     * Category-mode binding: shows the first leader, the local leaderboard row and the general and
     * best-category cards, each card gated by its own checks on the model.
     */
    private void bindGeneralView(final LeaderboardData model) {
        Context ctx = getContext();
        View view = getView();

        personalSection.setVisibility(View.GONE);

        // With leaders present, topRankText gets the first leader's points and topScoreText the
        // full name; an empty list shows "--" in both and a default avatar.
        if (model.leaders.size() > 0) {
            LeaderboardData.LeaderEntry topUser = model.leaders.get(0);
            topRankText.setText(String.valueOf(topUser.points));
            topScoreText.setText(String.format("%s %s", topUser.firstname, topUser.lastname));

            Picasso.get()
                    .load(topUser.photo)
                    .placeholder(userImage.getDrawable())
                    .error(DrawableIds.d6)
                    .into(topAvatarImage);
        } else {
            topRankText.setText("--");
            topScoreText.setText("--");
            topAvatarImage.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.d6));
        }

        categoryHeader.setVisibility(model.showGlobal ? View.VISIBLE : View.GONE);
        localSection.setVisibility(model.showLocal ? View.VISIBLE : View.GONE);

        // The selected id is set before the items because setItems reapplies it to the new list;
        // an empty or null list hides the row instead.
        if (model.leaderboards == null || model.leaderboards.isEmpty()) {
            localRecycler.setVisibility(View.GONE);
        } else {
            localAdapter.setSelectedId(this.leaderboardId);
            localAdapter.setItems(model.leaderboards);
            localRecycler.setVisibility(View.VISIBLE);
        }

        // General card needs showAcademyBoard, a general block and points other than "0" or
        // "null"; the rank string is parsed as an integer to pick its ordinal suffix.
        if (model.showAcademyBoard &&
                model.general != null &&
                !"0".equalsIgnoreCase(model.general.points) &&
                !"null".equalsIgnoreCase(model.general.points) ) {
            generalSection.setVisibility(View.VISIBLE);

            generalRank.setText(model.general.rank);
            generalRankSuffix.setText(StringUtils.ordinalSuffix(Integer.valueOf(model.general.rank)));
            generalLabel.setText(model.general.points);

            // A positive toList shows points needed to enter the leaderboard; otherwise toTop is
            // shown with the "to top" label, e.g. toList 0 and toTop 120 gives "120" and "Points
            // to get to top".
            if (model.general.toList > 0) {
                generalPointsToGo.setText(String.valueOf(model.general.toList));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.cg);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to the leaderboard"));
            } else {
                generalPointsToGo.setText(String.valueOf(model.general.toTop));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.cg);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to top"));
            }
        } else {
            generalSection.setVisibility(View.GONE);
        }

        // Same card logic for the best category, but without the showAcademyBoard requirement.
        if (model.bestCategory != null &&
                !"0".equalsIgnoreCase(model.bestCategory.points) &&
                !"null".equalsIgnoreCase(model.bestCategory.points)) {
            bestCategorySection.setVisibility(View.VISIBLE);

            bestCategoryRank.setText(model.bestCategory.rank);
            bestCategoryRankSuffix.setText(StringUtils.ordinalSuffix(Integer.valueOf(model.bestCategory.rank)));
            bestCategoryPoints.setText(model.bestCategory.points);

            if (model.bestCategory.toList > 0) {
                bestCategoryPointsToGo.setText(String.valueOf(model.bestCategory.toList));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.D2);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to the leaderboard"));
            } else {
                bestCategoryPointsToGo.setText(String.valueOf(model.bestCategory.toTop));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.D2);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to top"));
            }
        } else {
            bestCategorySection.setVisibility(View.GONE);
        }
    }

    /**
     * Global-mode binding: hides category-only views, fills the personal top-ranked list and shows
     * the filter row and rank cards.
     */
    private void bindPersonalView(final LeaderboardData model) {
        Context ctx = getContext();
        View view = getView();

        personalSection.setVisibility(View.GONE);
        categoryHeader.setVisibility(View.GONE);
        localRecycler.setVisibility(View.GONE);

        // The list is trimmed to MAX_VISIBLE_ITEMS, e.g. 5 leaders show 3 and 2 leaders show 2;
        // the section stays hidden when there are none. The adapter gets no listener, so its rows
        // ignore taps.
        if (model.leaders.size() > 0) {
            TopRankAdapter adapter = new TopRankAdapter(null);
            personalRecycler.setAdapter(adapter);
            adapter.setItems(model.leaders.subList(0, Math.min(model.leaders.size(), MAX_VISIBLE_ITEMS)));
            personalBadge.setImageDrawable(ContextCompat.getDrawable(ctx, model.getIconResource()));
            personalTitle.setText(model.label);
            personalSection.setVisibility(View.VISIBLE);
        }

        filterLayout.setVisibility(View.VISIBLE);

        // Here the general card is gated on rank not being "0", unlike the points check used in
        // category mode.
        if (model.general != null &&
                !model.general.rank.equalsIgnoreCase("0")) {
            generalSection.setVisibility(View.VISIBLE);

            generalRank.setText(model.general.rank);
            generalRankSuffix.setText(StringUtils.ordinalSuffix(Integer.valueOf(model.general.rank)));
            generalLabel.setText(model.general.points);

            if (model.general.toList > 0) {
                generalPointsToGo.setText(String.valueOf(model.general.toList));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.cg);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to the leaderboard"));
            } else {
                generalPointsToGo.setText(String.valueOf(model.general.toTop));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.cg);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to top"));
            }
        } else {
            generalSection.setVisibility(View.GONE);
        }

        // Best-category card is likewise gated on its rank rather than its points.
        if (model.bestCategory != null &&
                !model.bestCategory.rank.equalsIgnoreCase("0")) {
            bestCategorySection.setVisibility(View.VISIBLE);

            bestCategoryRank.setText(model.bestCategory.rank);
            bestCategoryRankSuffix.setText(StringUtils.ordinalSuffix(Integer.valueOf(model.bestCategory.rank)));
            bestCategoryPoints.setText(model.bestCategory.points);

            if (model.bestCategory.toList > 0) {
                bestCategoryPointsToGo.setText(String.valueOf(model.bestCategory.toList));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.D2);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to the leaderboard"));
            } else {
                bestCategoryPointsToGo.setText(String.valueOf(model.bestCategory.toTop));
                TextView pointsToLabel = (TextView) view.findViewById(ViewIds.D2);
                pointsToLabel.setText(SchooxUtils.translate("Points to get to top"));
            }
        } else {
            bestCategorySection.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the global list adapter only when units are present; an empty units list leaves the
     * previous adapter in place.
     */
    private void showGlobalRanking(final LeaderboardDropdowns dropdown) {

        if (dropdown.units.size() > 0 ) {
            OptionAdapter adapter = new OptionAdapter(
                    dropdown.units,
                    new OptionAdapter.OnOptionClickListener() {
                        @Override
                        public void onItemClick(long id, String label) {
                            // Each option tap forwards the current args together with the
                            // dropdown's aboveIdForNextPage and the chosen id and label.
                            viewModel.applyFilters(args.userId, args.courseId, args.audience, dropdown.aboveIdForNextPage, id, label);
                        }
                    }
            );

            globalRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void onEntrySelected(LeaderboardData.LeaderboardOption option) {

        localRecycler.setVisibility(View.GONE);
        categoryHeader.setVisibility(View.GONE);
        localSection.setVisibility(View.GONE);

        leaderboardId = option.id;
        viewModel.loadLeaderboard(option.id, args.userId, args.courseId, args.audience);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same two keys as newInstance, so readArguments can restore either source in
        // the same way.
        outState.putSerializable(STATE_KEY, args);
        outState.putLong("leaderboardId", leaderboardId);
        super.onSaveInstanceState(outState);
    }
}
