/*
 * Builds a user's home page from server-defined blocks. onResume asks HomePageViewModel to load
 * the blocks for the academy and user held in HomeArgs, and the view model's result LiveData
 * drives renderSections. renderSections adds one child fragment per block into sectionContainer,
 * in response order. The view model's loading LiveData swaps the scroll view for the loading
 * layout, and a null result shows a network error. A local broadcast with updateHomePageAction
 * clears the sections and loads again, and onStop clears them, so each resume rebuilds from fresh
 * data. Callbacks from the child fragments arrive through the implemented listener interfaces and
 * are passed on to a HomeListener.
 */
package core.schoox.home_page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.IntroPopupDialog;
import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.globalSearch.Activity_NewGlobalSearch;
import core.schoox.home_page.announcement.AnnouncementBlock;
import core.schoox.home_page.announcement.AnnouncementsFragment;
import core.schoox.home_page.calendar.CalendarFragment;
import core.schoox.home_page.calendar.CalendarSettings;
import core.schoox.home_page.certifications.CertificationsFragment;
import core.schoox.home_page.certifications.CertificationsSection;
import core.schoox.home_page.course_stats.CourseStatsData;
import core.schoox.home_page.course_stats.CourseStatsFragment;
import core.schoox.home_page.curricula.CurriculaFragment;
import core.schoox.home_page.gamification.GamesGadget;
import core.schoox.home_page.gamification.LevelsFragment;
import core.schoox.home_page.groups.GroupsFragment;
import core.schoox.home_page.groups.SectionGroups;
import core.schoox.home_page.html.HtmlBlock;
import core.schoox.home_page.html.HtmlPageFragment;
import core.schoox.home_page.inbox.InboxFragment;
import core.schoox.home_page.inbox.InboxSection;
import core.schoox.home_page.leaderboard.LeaderboardFragment;
import core.schoox.home_page.leaderboard.LeaderboardGadget;
import core.schoox.home_page.model.ContentSection;
import core.schoox.home_page.model.ResourcesFragment;
import core.schoox.home_page.polls.PollsFragment;
import core.schoox.home_page.polls.PollsResponse;
import core.schoox.home_page.summary.SummaryFragment;
import core.schoox.home_page.summary.SummaryResponse;
import core.schoox.home_page.team_stats.TeamStatsData;
import core.schoox.home_page.team_stats.TeamStatsFragment;
import core.schoox.home_page.tiles.HomeFragment;
import core.schoox.home_page.tiles.HomeLinks;
import core.schoox.home_page.training.ShowMoreSection;
import core.schoox.home_page.training.TrainingFragment;
import core.schoox.home_page.ui.CourseSection;
import core.schoox.home_page.ui.SectionFragment;
import core.schoox.home_page.viewmodel.WallFragment;
import core.schoox.home_page.viewmodel.WallSection;
import core.schoox.home_page.course.CoursesFragment;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.CategoryFragment;

import java.io.Serializable;

/**
 * Displays the users frontend homepage.
 */
public class HomePageFragment extends CategoryFragment implements ResourcesFragment.ShowMoreListener, PollsFragment.MoreClickListener, CoursesFragment.ContinueListener, SectionFragment.SectionActions, HomeFragment.HomeNavigator, GroupsFragment.ResultListener, CalendarFragment.OnGoToAllListener, WallFragment.OnShowMoreListener, TrainingFragment.TabSelectionListener, CurriculaFragment.ActionListener, IntroPopupDialog.ActionListener,LevelsFragment.RefreshListener {


    /**
     * Fragment tags that renderSections uses when adding each block's child fragment. A few are
     * public so other classes can look a block up by the same tag. When a block type repeats,
     * several fragments share one tag.
     */
    private static String promotedContentTag = "promotedContent";
    private static String promotedCurriculaTag = "promotedCurricula";
    public static String htmlBoxTag = "htmlBox";
    private static String myGroupsTag = "myGroups";
    private static String trainingDashboardTag = "trainingDashboard";
    private static String pollsTag = "polls";
    private static String certificatesTag = "certificates";
    private static String promotedCoursesTag = "promotedCourses";
    private static String suggestedCoursesTag = "suggestedCourses";
    private static String inProgressCoursesTag = "inProgressCourses";
    private static String latestContentTag = "latestContent";
    private static String popularContentTag = "popularContent";
    private static String favoritesTag = "favorites";
    private static String recentlySeenTag = "recentlySeen";
    private static String announcementsTag = "announcements";
    private static String newMessagesTag = "newMessages";
    private static String suggestedGroupsTag = "suggestedGroups";
    private static String inProgressCurriculumTag = "inProgressCurriculum";
    private static String newNewsFeedTag = "newNewsFeed";
    private static String teamsDashboardTag = "teamsDashboard";
    private static String calendarTag = "calendar";
    private static String highPriorityMessagesTag = "highPriorityMessages";
    private static String quickLinksTag = "quickLinks";
    public static String onJobTrainingTag = "onJobTraining";
    public static String zaxbysTag = "zaxbys";

    /**
     * Action for the local broadcast that refreshReceiver listens for. It is registered in
     * onAttach and unregistered in onDetach, so sending it only reaches an attached fragment.
     */
    public static String updateHomePageAction = "updateHomePage";

    /**
     * Arguments required by this Fragment.
     */
    public static class HomeArgs implements Serializable {

        // the current academy
        final int academyId;

        // the current user
        final long userId;

        /**
         * HomeArgs is Serializable so the whole object fits in a Bundle under the "state" key.
         * newInstance writes that key and onSaveInstanceState writes it again, so onCreate reads
         * the same key on both paths.
         */
        public HomeArgs(int academyId, long userId) {
            this.academyId = academyId;
            this.userId = userId;
        }

    }

    /**
     * Used to communicate actions from the homepage.
     */
    public interface HomeListener {

        /**
         * The fragment calls these methods from its child-fragment callbacks, each through a fixed
         * forwarding method further down; for example, onOpenFull calls onMenuClicked and
         * onGoToAllEvents calls onRefresh.
         */
        void onMenuClicked();

        void onProfileClicked();

        void onCoursesClicked();

        void onReportsClicked();

        void onHomeRefreshed();

        void onVisibilityChanged(boolean visible);

        void onAllClicked();

        void onAddClicked();

        void onTabSelected(int tab);

        void onEmptyState();

        void onFilterSelected(String filter);

        void onRefresh();

        void onSettingsOpened();

        void onPromoDismissed();

    }

    /**
     * Scoped to this fragment by ViewModelProviders.of(this), so it outlives view recreation and
     * keeps the LiveData that the observers in onCreate watch.
     */
    private HomePageViewModel homeViewModel;
    private HomeArgs homeArgs;
    /**
     * Set by newInstance, or by onAttach when the fragment was recreated without it. Every
     * forwarding method dereferences it, so one of those two paths must have supplied it.
     */
    private HomeListener listener;

    private FrameLayout loadingLayout;
    private RelativeLayout introVideoLayout;
    private Button playButton;
    private TextView watchHelpText;
    private FrameLayout introVideoCloseArea;
    private RelativeLayout headerLayout;
    private EditText searchInput;
    private FrameLayout searchBarLayout;

    private LinearLayout sectionContainer;
    private NestedScrollView scrollView;
    /**
     * Always equal to this. renderSections passes it to child fragments as their callback target,
     * because inside the anonymous observer and listener classes a bare this would name the wrong
     * object.
     */
    private HomePageFragment homeFragment;

    /**
     * Called from onCreateView. The observers registered in onCreate write to these fields, and
     * LiveData only delivers to a started owner, which is after the view exists. The search hint
     * joins the translated word "Search" with a string resource suffix.
     */
    private void bindViews(final View view) {
        headerLayout = view.findViewById(ViewIds.header_layout);
        loadingLayout = view.findViewById(ViewIds.loading_layout);
        scrollView = view.findViewById(ViewIds.scroll_view);
        sectionContainer = view.findViewById(ViewIds.section_container);
        searchBarLayout = view.findViewById(ViewIds.search_bar);
        searchInput = view.findViewById(ViewIds.search_input);
        searchInput.setHint(SchooxUtils.translate("Search") + " " + getString(StringIds.search_hint_suffix));
        introVideoLayout = view.findViewById(ViewIds.intro_video_layout);
        introVideoCloseArea = view.findViewById(ViewIds.intro_video_close);
        introVideoCloseArea.setOnClickListener(introVideoCloseListener);
        watchHelpText = view.findViewById(ViewIds.watch_help_text);
        watchHelpText.setText(SchooxUtils.translate("Watch help video"));
        playButton = view.findViewById(ViewIds.play_button);
        playButton.setText(SchooxUtils.translate("Play"));
    }

    /**
     * The listener is kept in a plain field, not in the bundle, so it does not survive recreation;
     * onAttach then recovers it from the parent fragment or the host context.
     */
    public static HomePageFragment newInstance(HomeArgs args, HomeListener listener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", args);

        HomePageFragment fragment = new HomePageFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A bundle without a HomeArgs under "state" leaves homeArgs null, and onResume then fails when
     * it reads academyId.
     */
    private void readArguments(Bundle bundle) {
        homeArgs = (HomeArgs) bundle.getSerializable("state");
    }

    /**
     * Opens the global search screen. The search bar's click listener, set in each renderSections
     * call, is the caller.
     */
    private void openGlobalSearch() {
        startActivity(new Intent(getActivity(), Activity_NewGlobalSearch.class));
    }

    /**
     * Dismisses the intro video banner and gives its reserved space back: renderSections sets an
     * 80dp bottom margin on the scroll view while the banner shows, and this resets it to 0.
     */
    private View.OnClickListener introVideoCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            introVideoLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewLayoutParams.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(scrollViewLayoutParams);
        }
    };


    /**
     * Reloads on the updateHomePageAction broadcast. getBooleanExtra defaults to true, so an
     * intent without a "refresh" extra also reloads, and only an explicit false is ignored.
     */
    private BroadcastReceiver refreshReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("refresh",true)){
                // Every child fragment, dialogs included, is removed and the container is cleared
                // before reloading, so a failed reload leaves no sections; renderSections itself
                // removes only the section fragments (non-zero id) and clears the container again.
                if (sectionContainer!=null&&sectionContainer.getChildCount()>0){
                    // The removals below are queued with commitAllowingStateLoss rather than run
                    // at once, so the "after" count logged next can still include the fragments
                    // being removed.
                    SchooxUtils.logDebug("=========before "+getChildFragmentManager().getFragments().size());

                    for (Fragment asd :getChildFragmentManager().getFragments()){
                        getChildFragmentManager().beginTransaction().remove(asd).commitAllowingStateLoss();
                    }
                    SchooxUtils.logDebug("=========after "+getChildFragmentManager().getFragments().size());
                    sectionContainer.removeAllViewsInLayout();
                }
                // Starts a new load; the result arrives through the result observer registered in
                // onCreate, which calls renderSections again.
                homeViewModel.load(homeArgs.academyId, homeArgs.userId);
            }
        }
    };

    /**
     * onAttach has already run by this point, so the listener is resolved before any observer can
     * fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state is read instead of the arguments; both hold HomeArgs
        // under the same "state" key.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        readArguments(bundle);
        homeFragment = this;
        homeViewModel = ViewModelProviders.of(this).get(HomePageViewModel.class);
        // Observed with the fragment as owner, so updates stop after onStop and resume when the
        // fragment is started again. A null value is ignored.
        homeViewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) {
                    return;
                }

                // INVISIBLE rather than GONE keeps the scroll view's place in the layout while the
                // loading layout covers it.
                scrollView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                loadingLayout.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // A null result counts as a failed load: the network error is shown and the container is
        // left as it is, which is empty after a refresh broadcast or an onStop.
        homeViewModel.getResult().observe(this, new Observer<HomePageResponse>() {
            @Override
            public void onChanged(HomePageResponse result) {
                if (result == null) {
                    SchooxUtils.showNetworkError(getActivity());
                    return;
                }
                renderSections(result);
            }
        });

        // Shown once per fragment creation when the session asks for it. It is not cancelable, so
        // the user must act through the dialog, whose ActionListener is this fragment.
        if (Application_Schoox.getInstance().getSession() != null && Application_Schoox.getInstance().getSession().shouldShowIntroPopup()) {
            IntroPopupDialog introPopupDialog = IntroPopupDialog.newInstance(this);
            introPopupDialog.setCancelable(false);
            showDialog(introPopupDialog);
        }
    }


    /**
     * Registers with the activity's LocalBroadcastManager, which is reachable here because the
     * host is attached. The explicit listener from newInstance wins; otherwise the parent fragment
     * is tried before the host context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(updateHomePageAction));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,intentFilter);
        if (listener == null) {
            if (getParentFragment() instanceof HomeListener) {
                listener = (HomeListener) getParentFragment();
            } else if (context instanceof HomeListener) {
                listener = (HomeListener) context;
            }
        }
    }

    /**
     * Passes the chosen category straight on as the filter.
     */
    @Override
    public void onCategorySelected(final String category) {
        listener.onFilterSelected(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Inflated with a null parent, so the root view's layout_* attributes from XML are not
        // applied against the container.
        View view = inflater.inflate(LayoutIds.fragment_home_page, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so a detached fragment receives no refresh
        // broadcasts.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Loads on every resume. Together with the clearing in onStop, returning to this screen always
     * rebuilds all sections from a new response.
     */
    @Override
    public void onResume() {
        super.onResume();
        homeViewModel.load(homeArgs.academyId, homeArgs.userId);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Writes under the key that onCreate reads when savedInstanceState is non-null.
        state.putSerializable("state", homeArgs);
        super.onSaveInstanceState(state);
    }


    /**
     * Opens Activity_SystemBadges for the current user with the "games" flag set, instead of going
     * through the listener like the other callbacks.
     */
    @Override
    public void onRefresh() {
        Intent intent =new Intent(getActivity(),Activity_SystemBadges.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId",homeArgs.userId);
        bundle.putBoolean("games",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Removes the block views and queues removal of every child fragment, so the reload in
     * onResume starts from an empty container and adds no duplicates. Dialog fragments are removed
     * here too.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (sectionContainer!=null&&sectionContainer.getChildCount()>0){
            sectionContainer.removeAllViewsInLayout();
        }

        for (Fragment asd :getChildFragmentManager().getFragments()){
            getChildFragmentManager().beginTransaction().remove(asd).commitAllowingStateLoss();
        }
    }

    /**
     * Each method from here down to onShowMore only forwards a child-fragment callback to one
     * HomeListener method, with no logic of its own.
     */
    @Override
    public void onGoToAllEvents() {
        listener.onRefresh();
    }

    @Override
    public void onOpenFull() {
        listener.onMenuClicked();
    }

    @Override
    public void onConfirm() {
        listener.onProfileClicked();
    }

    @Override
    public void onContinue() {
        listener.onCoursesClicked();
    }

    @Override
    public void onMoreClicked() {
        listener.onReportsClicked();
    }

    /**
     * The boolean from the groups callback is passed on unchanged as the visibility flag.
     */
    @Override
    public void onResult(boolean more) {
        listener.onVisibilityChanged(more);
    }

    @Override
    public void onOpenPreview() {
        listener.onAllClicked();
    }

    @Override
    public void onMyTrainingSelected() {
        listener.onAddClicked();
    }

    @Override
    public void onAction() {
        listener.onEmptyState();
    }

    @Override
    public void onShowMore() {
        listener.onHomeRefreshed();
    }

    /**
     * The mapping follows the block types from renderSections. A section of type 16, added under
     * favoritesTag, sends "-3". A section of type 4, added under latestContentTag, has no case and
     * sends null.
     */
    @Override
    public void onShowMoreSelected(ContentSection section) {
        // each resource section type opens its own filter
        switch (section.getType()) {
            case 16:
                listener.onFilterSelected("-3");
                break;
            case 15:
                listener.onFilterSelected("-4");
                break;
            case 17:
                listener.onFilterSelected("-5");
                break;
            case 27:
                listener.onFilterSelected("-8");
                break;
            default:
                listener.onFilterSelected(null);
        }
    }

    /**
     * Passes the tab index on unchanged.
     */
    @Override
    public void onTabSelected(int tab) {
        listener.onTabSelected(tab);
    }

    /**
     * Builds one FrameLayout per block, in the order given by the response, and puts the fragment
     * for that block type inside it. The container's view id equals the block type; fragments are
     * added by that id, so a second block of a type (two HTML boxes) gets a free generated id. Block
     * types with no case are skipped and get no container.
     */
    private void renderSections(HomePageResponse response) {

        // Fragments added without a container view have id 0. They are skipped here, so a dialog
        // such as the intro popup survives a re-render.
        FragmentManager fm = getChildFragmentManager();
        for (Fragment child : fm.getFragments()) {
            if (child.getId() != 0) {
                fm.beginTransaction().remove(child).commitAllowingStateLoss();
            }
        }
        // Clears the wrappers from the previous render; their fragments were queued for removal
        // just above.
        sectionContainer.removeAllViews();
        // The response decides whether the search header shows. The bar's click listener is
        // replaced on each render.
        headerLayout.setVisibility(response.isSearchEnabled() ? View.VISIBLE : View.GONE);
        searchBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGlobalSearch();
            }
        });

        // The same params object is changed in either branch and applied once afterwards. The play
        // listener keeps a reference to it and changes it again when tapped.
        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The banner shows only for a session with a non-null, non-empty intro video URL. Its 80
        // dp is turned into pixels for this activity so the scroll view's bottom margin leaves
        // room for it.
        if (Application_Schoox.getInstance().getSession() != null && Application_Schoox.getInstance().getSession().getIntroVideoUrl() != null && !Application_Schoox.getInstance().getSession().getIntroVideoUrl().equals("")) {
            introVideoLayout.setVisibility(View.VISIBLE);
            scrollViewLayoutParams.setMargins(0, 0, 0, SchooxUtils.dpToPxForContext(getActivity(),80));
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the video in a dialog, then hides the banner and sets the bottom
                    // margin to 20 on the captured params.
                    showDialog(IntroVideoDialog.newInstance(Application_Schoox.getInstance().getSession().getIntroVideoUrl(), SchooxUtils.translate("Intro Video"),true));
                    introVideoLayout.setVisibility(View.GONE);
                    scrollViewLayoutParams.setMargins(0, 0, 0, 20);
                }
            });
        } else {
            introVideoLayout.setVisibility(View.GONE);
            // Without the banner the bottom margin is 20, passed as raw pixels.
            scrollViewLayoutParams.setMargins(0, 0, 0, 20);
        }
        scrollView.setLayoutParams(scrollViewLayoutParams);

        // Wrappers are added in the order of response.getBlocks(), so that list decides the
        // on-screen order. Each element is cast to HomeSection, and each case below casts it again
        // to its own block class, so a block whose type does not match its class throws
        // ClassCastException.
        for (int i = 0; i < response.getBlocks().size(); i++) {
            HomeSection section = (HomeSection) response.getBlocks().get(i);
            // One wrapper per block: full width, height of its content, and a 12 dp bottom margin
            // between blocks.
            FrameLayout linearLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams layoutParams  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(SchooxUtils.dpToPx(0), SchooxUtils.dpToPx(0), SchooxUtils.dpToPx(0), SchooxUtils.dpToPx(12));
            linearLayout.setLayoutParams(layoutParams);
            // The first block of a type gets the type itself as its id. For example, a first HTML
            // block gets id 25, and a later one finds 25 taken and loops until generateViewId
            // returns an id not yet in the container.
            int containerId = section.getType();
            while (sectionContainer.findViewById(containerId) != null) containerId = View.generateViewId();
            // Each case adds the fragment by the wrapper's id before the wrapper joins the
            // container. The commit is asynchronous, so the view is in place when the transaction
            // runs.
            switch (section.getType()) {
                // This block and type 9 pass the HomeListener itself to their fragments, while
                // most other cases pass homeFragment and let this fragment forward the calls.
                case 28:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), SummaryFragment.newInstance(listener, new SummaryFragment.SavedState((SummaryResponse) section)), "onboarding").commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                // Types 4, 15, 16, 17 and 27 all use ResourcesFragment; only the tag differs.
                // Their show-more callback comes back to onShowMoreSelected, which maps 27 to
                // "-8".
                case 27:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), ResourcesFragment.newInstance(new ResourcesFragment.ResourceState(homeArgs.academyId, homeArgs.userId, (ContentSection) section), homeFragment), promotedContentTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                // Types 29 and 11 cast to core.schoox.home_page.course.CourseSection. Types 2, 3,
                // 12 and 33 cast to the imported core.schoox.home_page.ui.CourseSection, which is
                // a different class.
                case 29:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), CurriculaFragment.newInstance(new CurriculaFragment.CurriculaState(homeArgs.academyId, homeArgs.userId, (core.schoox.home_page.course.CourseSection) section), homeFragment), promotedCurriculaTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 18:
                    //team data widget
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), TeamStatsFragment.newInstance(new TeamStatsFragment.TeamStatsState(homeArgs.academyId, homeArgs.userId, (TeamStatsData) section)), teamsDashboardTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;
                // Unlike the other cases this uses commit(), which throws IllegalStateException if
                // it runs after the fragment's state has been saved. Type 24 builds the same
                // AnnouncementsFragment under a different tag.
                case 1:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), AnnouncementsFragment.newInstance(new AnnouncementsFragment.Args(homeArgs.academyId, homeArgs.userId, (AnnouncementBlock) section)), announcementsTag).commit();
                    sectionContainer.addView(linearLayout);
                    break;

                case 9:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), CourseStatsFragment.newInstance(this.listener, new CourseStatsFragment.CourseStatsState(homeArgs.academyId, homeArgs.userId, (CourseStatsData) section)), trainingDashboardTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 31:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), LevelsFragment.newInstance(new LevelsFragment.LevelsState(homeArgs.academyId,homeArgs.userId,(GamesGadget)section),homeFragment), "gamification").commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                // Types 2, 3, 12 and 33 share SectionFragment with the same arguments; the tag is
                // the only difference.
                case 2:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), SectionFragment.newInstance(new SectionFragment.CourseArgs(homeArgs.academyId, homeArgs.userId, (CourseSection) section), homeFragment), promotedCoursesTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;
                case 33:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), SectionFragment.newInstance(new SectionFragment.CourseArgs(homeArgs.academyId, homeArgs.userId, (CourseSection) section), homeFragment), "overdueCourses").commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;
                case 30:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), LeaderboardFragment.newInstance(new LeaderboardFragment.LeaderboardState(homeArgs.academyId, homeArgs.userId, (LeaderboardGadget) section)), "leaderboard").commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 11:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), CoursesFragment.newInstance(new CoursesFragment.CoursesState(homeArgs.academyId, homeArgs.userId, (core.schoox.home_page.course.CourseSection) section), homeFragment), inProgressCurriculumTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 8:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), PollsFragment.newInstance(new PollsFragment.PollsState(homeArgs.academyId, homeArgs.userId, (PollsResponse) section), homeFragment), pollsTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 12:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), SectionFragment.newInstance(new SectionFragment.CourseArgs(homeArgs.academyId, homeArgs.userId, (CourseSection) section), homeFragment), inProgressCoursesTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 13:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), InboxFragment.newInstance(new InboxFragment.InboxState(homeArgs.academyId, homeArgs.userId, (InboxSection) section)), newMessagesTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 4:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), ResourcesFragment.newInstance(new ResourcesFragment.ResourceState(homeArgs.academyId, homeArgs.userId, (ContentSection) section), homeFragment), latestContentTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 15:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), ResourcesFragment.newInstance(new ResourcesFragment.ResourceState(homeArgs.academyId, homeArgs.userId, (ContentSection) section), homeFragment), popularContentTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 16:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), ResourcesFragment.newInstance(new ResourcesFragment.ResourceState(homeArgs.academyId, homeArgs.userId, (ContentSection) section), homeFragment), favoritesTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 17:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), ResourcesFragment.newInstance(new ResourcesFragment.ResourceState(homeArgs.academyId, homeArgs.userId, (ContentSection) section), homeFragment), recentlySeenTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 3:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), SectionFragment.newInstance(new SectionFragment.CourseArgs(homeArgs.academyId, homeArgs.userId, (CourseSection) section), homeFragment), suggestedCoursesTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 10:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), CertificationsFragment.newInstance(new CertificationsFragment.FragmentState(homeArgs.academyId, homeArgs.userId, (CertificationsSection) section)), certificatesTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                // Types 5 and 32 both use GroupsFragment; its result callback reaches onResult.
                case 5:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), GroupsFragment.newInstance(new GroupsFragment.GroupsState(homeArgs.academyId, homeArgs.userId, (SectionGroups) section), homeFragment), suggestedGroupsTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 6:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), CalendarFragment.newInstance(new CalendarFragment.CalendarState(homeArgs.academyId, homeArgs.userId, (CalendarSettings) section), homeFragment), calendarTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                // Same fragment as type 1, under the high-priority messages tag and with
                // commitAllowingStateLoss.
                case 24:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), AnnouncementsFragment.newInstance(new AnnouncementsFragment.Args(homeArgs.academyId, homeArgs.userId, (AnnouncementBlock) section)), highPriorityMessagesTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                case 32:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), GroupsFragment.newInstance(new GroupsFragment.GroupsState(homeArgs.academyId, homeArgs.userId, (SectionGroups) section), homeFragment), myGroupsTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                // Types 20 and 23 both build HomeFragment from a HomeLinks block and differ only
                // by tag.
                case 20:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), HomeFragment.newInstance(new HomeFragment.HomeState(homeArgs.academyId, homeArgs.userId, (HomeLinks) section), homeFragment), quickLinksTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;
                case 23:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), HomeFragment.newInstance(new HomeFragment.HomeState(homeArgs.academyId, homeArgs.userId, (HomeLinks) section), homeFragment), zaxbysTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;
                case 25:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), HtmlPageFragment.newInstance(new HtmlPageFragment.HtmlPageState(homeArgs.academyId,  homeArgs.userId,  (HtmlBlock) section)), htmlBoxTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;
                case 26:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), TrainingFragment.newInstance(new TrainingFragment.TrainingFragmentState(homeArgs.academyId,  homeArgs.userId,  (ShowMoreSection) section),homeFragment), onJobTrainingTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;

                // Any type not listed in this switch falls through without a case: its wrapper is
                // never added and it gets no fragment.
                case 14:
                    linearLayout.setId(containerId);
                    fm.beginTransaction()
                            .add(linearLayout.getId(), WallFragment.newInstance(new WallFragment.WallState(homeArgs.academyId,  homeArgs.userId,  (WallSection) section), homeFragment), newNewsFeedTag).commitAllowingStateLoss();
                    sectionContainer.addView(linearLayout);

                    break;
            }
        }
        // Logged after the loop has queued every transaction, not after the fragments are created.
        SchooxUtils.logDebug("finish");
    }
}
