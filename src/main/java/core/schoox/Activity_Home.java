/*
 * Runs the main signed-in screen. It has a left navigation list, a right drawer that holds the
 * content-category fragment, a toolbar with title, subtitle, search and home buttons, and one
 * fragment container whose content is swapped for each menu choice. Menu taps, home-page and
 * content-drawer callbacks, saved state and intent extras all reach the show and open methods. The
 * show methods set selectedMenuItemId, the toolbar and the static currentTag, then replace the
 * fragment. The open methods start other activities. currentTag tags the shown fragment, is saved
 * as "lastAction", picks the search scope, and routes activity and permission results back to that
 * fragment. Logout goes through a confirm dialog and onDialogAction, with an offline sync first
 * when work is pending.
 */
package core.schoox;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import core.schoox.adminmenu.AdminMenuFragment;
import core.schoox.announcements.Activity_Announcements;
import core.schoox.app_rating.Activity_AppRatingFeedback;
import core.schoox.app_rating.RatingCounter;
import core.schoox.app_rating.RatingDialog;
import core.schoox.careerpath.CareerPathFragment;
import core.schoox.change_academy.Activity_ChangeAcademy;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.ContentElementData;
import core.schoox.content_library.ContentItem;
import core.schoox.courses.CourseListFragment;
import core.schoox.courses2.CurriculaFragment;
import core.schoox.dashboard.compliance.Activity_ComplianceDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboard;
import core.schoox.dashboard.employees.member.MemberDashboardFragment2;
import core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard;
import core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles;
import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.db.offline.OfflineSyncManager;
import core.schoox.events2.EventsFragment;
import core.schoox.globalSearch.Activity_NewGlobalSearch;
import core.schoox.goalListing.GoalListingFragment;
import core.schoox.goalListing.GoalsListingFragment;
import core.schoox.goalListing.GoalsListingFragment2;
import core.schoox.home_page.HomePageFragment;
import core.schoox.inbox.Activity_Inbox;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.my_certificates.Activity_MyCertificates;
import core.schoox.lessonlist.JobTrainingFragment;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.profile.Activity_FriendRequests;
import core.schoox.profile.ProfileFragment;
import core.schoox.push_notifications.Activity_Notifications;
import core.schoox.settings.Activity_ChangeLanguage;
import core.schoox.settings.Activity_Help;
import core.schoox.settings.Activity_HelpPathway;
import core.schoox.settings.Activity_NewSettings;
import core.schoox.settings.Activity_UltiSupport;
import core.schoox.settings.my_settings.Activity_MySettings;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsManualAssessment.AssessmentContext;
import core.schoox.skillsManualAssessment.ManualAssessmentFragment;
import core.schoox.skillsRequestAssessment.selectMember.Activity_SelectMember;
import core.schoox.utils.ActivityTracker;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.OfflineRequestQueue;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;
import core.schoox.utils.UploadsDao;
import core.schoox.wall.WallFragment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity takes care of the navigation (left drawer) and opens the corresponding screen
 * according to the selected option.
 */
public class Activity_Home extends SchooxActivity implements Marker, AlertDialogFragment.OnDialogListener, ContentCategoryFragment.CategoryListener, core.schoox.home_page.HomePageFragment.HomeListener, RatingDialog.OnRatingDialogListener
{
    /**
     * Holds both drawers: the navigation list on the START side and, once setupContentFragment
     * adds it, the content-category NavigationView on the END side.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Built in setupDrawer. It is synced again in onPostCreate and receives configuration changes
     * and toolbar option taps.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Toolbar button that opens and closes the END drawer. setDrawerLocked shows or hides it, and
     * several screens and onBlockCategoryChanged swap its icon.
     */
    private ImageButton drawerButton;
    /**
     * Bound in onCreate after bindViews, not in bindViews, so show methods must not run before
     * that point.
     */
    private ImageButton searchButton;
    private ImageButton homeButton;
    private Toolbar toolbar;
    /**
     * Created in setupContentFragment and looked up again by tag in onStart, so after recreation
     * it points at the fragment manager's instance.
     */
    private ContentCategoryFragment contentFragment;
    /**
     * Toolbar title. It also carries the up/down arrow that marks the My Training submenu toggle.
     */
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Dropdown of My Training tabs under the toolbar. It is shown and hidden through
     * setSubmenuVisible with a delayed transition.
     */
    private LinearLayout submenuLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout notificationsLayout;
    private RelativeLayout settingsLayout;
    /**
     * Holds only the wall built by showWall. The personal wall uses a local instance instead.
     */
    private WallFragment wallFragment;
    /**
     * Screen key from the launching intent's "initialScreen" extra. onCreate clears it when
     * restoring from saved state, so the saved screen wins over the extra.
     */
    private String initialScreen;

    // Submenu items
    private TextView coursesLabel;
    /**
     * Tappable title area. Its click listener opens the submenu only while My Training (menu id
     * 11) is the selected item, and setTitle hides it whenever the title is empty.
     */
    private LinearLayout myTrainingLayout;
    private TextView eventsLabel;
    private TextView curriculaLabel;
    private TextView externalCoursesLabel;

    private Application_Schoox app;

    /**
     * Current academy, taken from the application in onCreate. Nearly every show and open method
     * reads its flags, ids or colors.
     */
    private Academy academy;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set to this in onCreate and used as the Context inside anonymous listeners and callbacks.
     */
    private Activity_Home homeActivity;

    /**
     * Ids of expanded sections in the navigation list. They are restored from saved state (empty
     * list when absent), passed to every new adapter, and saved from the adapter's getExpandedIds.
     */
    private ArrayList<Integer> expandedSections;
    private View offlineBanner;
    /**
     * The "schooxAuth" private preferences, read for version gating, tutorial flags and the
     * auto-logout setting.
     */
    private SharedPreferences authPreferences;

    // Selected id to keep track of the current menu option
    private int selectedMenuItemId;
    /**
     * Tag of the shown screen in scope-menu or scope-menu-extra form, for example
     * "academy-courses-enrolled". It is static, so every instance of this activity shares it, and
     * it is also the fragment tag used for result routing.
     */
    private static String currentTag;
    /**
     * Time of the first back press in the double-press logout window. Being static, it outlives a
     * single instance.
     */
    private static long lastBackPressTime;

    /**
     * Left navigation list. refreshAdapter sets a fresh adapter on it, and other methods read that
     * adapter back to change the highlighted item.
     */
    private RecyclerView recyclerView;


    /**
     * Maps menu item ids to screens. The same numbers are stored in selectedMenuItemId, for
     * example 11 for My Training, 18 for the academy wall and 27 for the home page.
     */
    private NavigationMenuAdapter.MenuListener navigationListener = new NavigationMenuAdapter.MenuListener()
    {
        @Override
        public void onItemSelected(int itemId, String ga_pageId)
        {
            // The adapter is read before the drawer closes and the screen changes, and it is used
            // after the switch to move the highlight.
            NavigationMenuAdapter adapter = (NavigationMenuAdapter) recyclerView.getAdapter();
            drawerLayout.closeDrawer(Gravity.START);

            // The analytics event is sent only when the item carries a non-empty page id.
            if(!TextUtils.isEmpty(ga_pageId))
            {
                Bundle params = new Bundle();
                params.putString(AnalyticsLogger.menuItemKey,ga_pageId);
                AnalyticsLogger.logEvent(AnalyticsLogger.menuItemSelectedEvent,params);
            }

            // Shared rating counter. Some items bump it, and every selection may then show the
            // rating prompt.
            RatingCounter ratingCounter = Application_Schoox.getInstance().getAppRating();

            switch(itemId)
            {
                case 2:
                    showProfile();
                    break;

                case 3:
                    showLeaderboard();
                    break;

                case 4:
                    showSelfAssessments();
                    break;

                case 5:
                    openInbox();
                    break;

                case 6:
                    openFriendRequests();
                    break;

                case 7:
                    openChangeLanguage();
                    break;

                case 8:
                    confirmLogout();
                    break;

                // My Training opens the academy's configured default tab and always builds a new
                // pager fragment, because isInitialScreen is true.
                case 11:
                    if (academy == null)
                        showMyTraining("myCourses", true, false);

                    // The keys "courses", "curricula", "events" and "external" map to the pager's
                    // feature keys. Any other value falls back to "myCourses".
                    switch (academy.getMyTrainingDefaultScreen())
                    {
                        case "courses":
                            showMyTraining("myCourses", true, false);
                            break;
                        case "curricula":
                            showMyTraining("myCurricula", true, false);
                            break;
                        case "events":
                            showMyTraining("myEvents", true, false);
                            break;
                        case "external":
                            showMyTraining("myExternalCourses", true, false);
                            break;
                        default:
                            showMyTraining("myCourses", true, false);
                            break;
                    }

                    // The counter key includes the member id, so each member signed in on the
                    // device is counted separately for the rating prompt.
                    ratingCounter.incrementCounter("myTrainingCounter_" + app.getMemberId(),1);
                    break;

                case 12:
                    showCourses(academy, false);
                    break;

                case 13:
                    showNonCorporateCourses("enrolled");
                    break;

                case 14:
                	showCurricula(academy, true);
                	break;

                case 15:
                    showEvents(academy, true, false);
                    break;

                case 16:
                    showDownloads();
                    break;

                case 17:
                    showPersonalContent();
                    break;

                case 18:
                    showWall(false);
                    break;

                case 19:
                    showPersonalWall();
                    break;

                case 20:
                    showGroups(false, false);
                    break;

                case 22:
                    showPolls(false);
                    break;

                case 24:
                    openExternalUrl();
                    break;

                case 25:
                    showCareerPaths();
                    break;

                case 26:
                    openAnnouncements();
                    break;

                case 27:
                    showHomePage();
                    // Home page visits feed a separate per-member counter for the rating prompt.
                    ratingCounter.incrementCounter("homePageCounter_" + app.getMemberId(),1);
                    break;

                case 31:
                    showAdminManage();
                    break;

                case 32:
                    openMySettings();
                    break;

                case 33:
                    openCertificates();
                    break;

                case 35:
                    showMyGoals();
                    break;

                case 36:
                    showTeamsGoals();
                    break;

                case 37:
                    showOrganizationalGoals();
                    break;

                case 39:
                    showMyDashboard();
                    break;

                case 40:
                    showMyOnboarding();
                    break;

                case 41:
                    showOnTheJobTraining(academy);
                    break;

                default:
                    break;
            }

            // The show methods have already updated selectedMenuItemId. Items that only start
            // another activity leave it unchanged, so the previous highlight stays.
            adapter.setSelectedId(selectedMenuItemId, true);
            adapter.refreshItems();
            // Runs after the counters were bumped, so the visit just made counts toward the
            // prompt.
            ratingCounter.maybeShowRatingDialog(Activity_Home.this);
        }

        @Override
        public void onChangeClicked()
        {
            // The academy switch link in the list header opens the academy chooser.
            changeAcademy();
        }
    };

    /**
     * Starts the inbox for the current academy. Closing the drawer here also covers calls that do
     * not come from the menu listener, such as the INBOX target.
     */
    private void openInbox()
    {
        Intent intent = new Intent(Activity_Home.this,Activity_Inbox.class);
        intent.putExtra("academyId",academy.getAcademyId());
        startActivity(intent);

        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Opens the manual-assessment screen about the signed-in member. A TrainingEvaluation built
     * from the stored name, photo and member id stands in as the assessed training.
     */
    private void showSelfAssessments()
    {
        setHomeButtonVisible(false);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 4;

        setCurrentTag("self-assessements");
        setTitle(SchooxUtils.translate("Self-Assessments"), null);

        // Both values default to an empty string when the auth preferences lack them.
        String name = (SchooxUtils.getAuthPrefs(this).getString("name", ""));
        String photoUrl = (SchooxUtils.getAuthPrefs(this).getString("imageUrl", ""));

        // An empty, one-character or trailing-slash photo value is replaced by the default
        // no-image URL.
        if ((photoUrl.length() == 0) || (photoUrl.length() == 1) || (photoUrl.endsWith("/"))) {
            photoUrl = "https://www.learning-host.example/user/images/no-user-image_small.gif";
        }
        // Spaces are percent-encoded, so "my photo.png" becomes "my%20photo.png". The same
        // normalisation is repeated in showMyDashboard and refreshAdapter.
        photoUrl = (photoUrl.contains(" ") ? photoUrl.replace(" ", "%20") : photoUrl);

        TrainingEvaluation training = new TrainingEvaluation();
        training.setId(getSchooxApplication().getMemberId());
        training.setName(name);
        // The photo URL travels in the evaluation's comment field.
        training.setComment(photoUrl);

        // Expanded is set to true so the assessment opens already expanded.
        AssessmentContext assessment = new AssessmentContext();
        assessment.setTraining(training);
        assessment.setExpanded(true);

        Fragment f = ManualAssessmentFragment.newInstance(assessment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Replacing with currentTag as the tag lets onActivityResult and
        // onRequestPermissionsResult find this fragment later.
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows the career path fragment for the current academy and the signed-in user id, with the
     * search button hidden.
     */
    private void showCareerPaths()
    {
        setHomeButtonVisible(false);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 25;

        SchooxUtils.logDebug("show career paths");

        setCurrentTag("academy-careerPaths");
        setTitle(SchooxUtils.translate("My Career Path"), null);

        // The state object carries the academy and user id into the fragment factory.
        CareerPathFragment.CareerPathState state = new CareerPathFragment.CareerPathState(academy, SchooxUtils.getUserId());
        Fragment f = CareerPathFragment.newInstance(state);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Starts the academy chooser with every academy the application holds, wrapped in a
     * serializable state under "state".
     */
    private void changeAcademy()
    {
        Intent intent = new Intent(this, Activity_ChangeAcademy.class);
        // The academy list comes from the application object at the moment of the tap.
        Activity_ChangeAcademy.AcademyState state = new Activity_ChangeAcademy.AcademyState(app.getAcademies());
        intent.putExtra("state",state);
        startActivity(intent);
    }

    /**
     * Home-page profile action. It does nothing when the academy hides the profile, because
     * showProfile checks that flag.
     */
    @Override
    public void onProfileClicked()
    {
        showProfile();
    }

    /**
     * The home page's courses action opens the curricula tab of My Training and pushes a
     * back-stack entry, so back returns to the home page.
     */
    @Override
    public void onCoursesClicked()
    {
        showMyTraining("myCurricula", false, true);
    }

    /**
     * Home-page reports action. It opens polls with a back-stack entry.
     */
    @Override
    public void onReportsClicked()
    {
        showPolls(true);
    }

    /**
     * Opens the courses tab of My Training with a back-stack entry.
     */
    @Override
    public void onMenuClicked()
    {
        showMyTraining("myCourses", false, true);
    }

    /**
     * Starts the compliance dashboard with no extras.
     */
    private void openComplianceDashboard()
    {
        Intent intent = new Intent(this, Activity_ComplianceDashboard.class);
        startActivity(intent);
    }

    /**
     * Shows the academy library. A category id string builds a synthetic root category, otherwise
     * an intent "category" extra is used, otherwise the library home is shown. The back-stack
     * entry is only added when the call comes from onFilterSelected.
     */
    private void showContent(boolean addToBackStack, String categoryId)
    {
        // Logs the "pathway_screen" event with "resources" before the screen changes.
        Bundle params = new Bundle();
        params.putString("selected_screen", "resources");
        AnalyticsLogger.logEvent("pathway_screen",params);

        setHomeButtonVisible(true);
        searchButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 17;

        SchooxUtils.logDebug("show content");

        refreshAdapter();
        setDrawerLocked(true);
        drawerButton.setImageDrawable(SchooxUtils.getTextIcon());
        setTitle(SchooxUtils.translate("Content"), null);

        Category rootCategory;

        // The id is parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException.
        if (categoryId != null)
        {
            rootCategory = new Category();
            rootCategory.setId(Integer.parseInt(categoryId));
            rootCategory.setParentId(-1);
            String categoryTitle = "";

            // Only the ids -3, -4, -5, -6 and -8 get a translated title. For example "-4" yields
            // id -4, parent -1 and the name "Most Popular", while any other id keeps an empty
            // name.
            switch (categoryId)
            {
                case "-3":
                    categoryTitle = SchooxUtils.translate("Favorites");
                    break;
                case "-4":
                    categoryTitle = SchooxUtils.translate("Most Popular");
                    break;
                case "-5":
                    categoryTitle = SchooxUtils.translate("Recently Viewed");
                    break;
                case "-6":
                    categoryTitle = SchooxUtils.translate("Items pending approval");
                    break;
                case "-8":
                    categoryTitle = SchooxUtils.translate("Promoted");
                    break;
            }

            // Parent id -1 was set above, which makes this synthetic category a root.
            rootCategory.setName(categoryTitle);
        }
        else if (getIntent().getExtras() != null)
        {
            Bundle extras = getIntent().getExtras();
            rootCategory = (Category) extras.getSerializable("category");
        }
        else
        {
            rootCategory = null;
        }

        setCurrentTag("academy-content");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The academy id passes to the pager whichever branch runs.
        int academyId = academy.getAcademyId();

        // A known root category opens with the home page flag false. Without one, the pager opens
        // with the flag true.
        if (rootCategory != null)
        {
            Fragment f = core.schoox.content_library.LibraryPagerFragment.newInstance(null, rootCategory, "", academyId, false);
            fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        }
        else
        {
            Fragment f = core.schoox.content_library.LibraryPagerFragment.newInstance(null, null, "", academyId, true);
            fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        }

        // The entry is named "content". onBackPressed pops it and resets the toolbar to the home
        // page state.
        if (addToBackStack)
            fragmentTransaction.addToBackStack("content");

        fragmentTransaction.commit();
    }

    /**
     * Shows courses saved for offline use in the current academy for the signed-in user, with the
     * search button hidden.
     */
    private void showDownloads()
    {
        setHomeButtonVisible(false);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 16;

        SchooxUtils.logDebug("show downloads");

        setCurrentTag("academy-downloads");
        setTitle(SchooxUtils.translate("Available Offline"), null);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Passes the current academy, no course filter, the user id and false into the offline
        // course card screen state.
        Fragment f = core.schoox.offline.course_card.OfflineCourseCardFragment.newInstance(new core.schoox.offline.course_card.OfflineCourseCardFragment.ScreenState(getCurrentAcademy(), null, SchooxUtils.getUserId(), false));

        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Personal variant of the library. It does not rebuild the navigation adapter and never adds a
     * back-stack entry.
     */
    private void showPersonalContent()
    {
        Bundle params = new Bundle();
        params.putString("selected_screen", "resources");
        AnalyticsLogger.logEvent("pathway_screen", params);

        setHomeButtonVisible(true);
        searchButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 17;

        setDrawerLocked(true);

        drawerButton.setImageDrawable(SchooxUtils.getTextIcon());
        setCurrentTag("personal-content");

        setTitle(SchooxUtils.translate("Content"), null);

        // Stays null unless the launching intent carries a "category" extra.
        Category rootCategory = null;

        if (getIntent().getExtras() != null)
        {
            Bundle extras = getIntent().getExtras();
            Category category = (Category) extras.getSerializable("category");
            rootCategory = category;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        int academyId = academy.getAcademyId();

        if (rootCategory != null)
        {
            Fragment f = core.schoox.content_library.LibraryPagerFragment.newInstance(null, rootCategory, "", academyId, false);
            fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        }
        else
        {
            // Without a root category, the academy's content-home-page flag decides whether the
            // pager starts on its home view.
            Fragment f = core.schoox.content_library.LibraryPagerFragment.newInstance(null, null, "", academyId, academy.getHasContentHomePage());
            fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        }

        fragmentTransaction.commit();
    }

    /**
     * Shows the member's personal wall under the "personal-feeds" tag, with the drawer button
     * hidden.
     */
    private void showPersonalWall()
    {
        setHomeButtonVisible(false);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 19;

        setDrawerLocked(false);
        setCurrentTag("personal-feeds");
        setTitle(SchooxUtils.translate("Wall"), null);

        // The instance is local, so the wallFragment field keeps pointing at the academy wall.
        WallFragment personalWallFragment = WallFragment.newInstance(0, true, 0, 0, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, personalWallFragment, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows the academy wall. It logs a "whats_new" pathway event and, when asked, pushes a
     * "feeds" back-stack entry, as onHomeRefreshed does.
     */
    private void showWall(boolean addToBackStack)
    {
        Bundle params = new Bundle();
        params.putString("selected_screen", "whats_new");
        AnalyticsLogger.logEvent("pathway_screen", params);

        setHomeButtonVisible(false);
        searchButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 18;

        setDrawerLocked(false);
        setCurrentTag("academy-feeds");
        setTitle(SchooxUtils.translate("Wall"), null);

        // The new instance replaces any earlier one kept in wallFragment.
        wallFragment = WallFragment.newInstance(0, true, 0, 0, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, wallFragment, currentTag);

        if (addToBackStack)
            fragmentTransaction.addToBackStack("feeds");

        fragmentTransaction.commit();
    }

    /**
     * Shows the academy course catalog. The parameter shadows the academy field, and callers pass
     * the field.
     */
    private void showCourses(Academy academy, boolean addToBackStack)
    {
        Bundle params = new Bundle();
        params.putString("selected_screen", "course");
        AnalyticsLogger.logEvent("pathway_screen", params);

        setHomeButtonVisible(true);
        searchButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 12;

        refreshAdapter();
        setDrawerLocked(true);
        drawerButton.setImageDrawable(SchooxUtils.getTextIcon());

        setCurrentTag("academy-courses");
        setTitle(SchooxUtils.translate("Courses"), null);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // List mode 1 is used here. showNonCorporateCourses builds the same list with mode 3.
        CourseListFragment.ListState state = new CourseListFragment.ListState(academy, Application_Schoox.getInstance().getMemberId(), 1);
        Fragment f = CourseListFragment.newInstance(state);
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);

        if (addToBackStack)
            fragmentTransaction.addToBackStack("courses");

        fragmentTransaction.commit();
    }

    /**
     * Starts the member picker for requesting an assessment, with the academy id as a long under
     * "acadId".
     */
    private void startSelectMemberActivity()
    {
        Intent intent = new Intent(this, Activity_SelectMember.class);
        intent.putExtra("acadId",(long)academy.getAcademyId());
        startActivity(intent);
    }

    /**
     * Starts the skills and jobs performance screen, with the academy id as a long under
     * "academyId".
     */
    private void startSkillsPerformanceActivity()
    {
        Intent intent = new Intent(this, Activity_SkillsAndJobsPerformance.class);
        intent.putExtra("academyId",(long)academy.getAcademyId());
        startActivity(intent);
    }

    /**
     * Starts the user performance member picker, with the academy id as a long under "acadId".
     */
    private void startUserPerformanceActivity()
    {
        Intent intent = new Intent(this, core.schoox.skillsUserPerformance.selectMember.Activity_SelectMember.class);
        intent.putExtra("acadId",(long)academy.getAcademyId());
        startActivity(intent);
    }

    /**
     * Starts the certificates screen. The drawer button is hidden first, since this screen keeps
     * no fragment of its own.
     */
    private void openCertificates()
    {
        setDrawerLocked(false);
        Intent intent = new Intent(this, Activity_MyCertificates.class);
        // The certificates state carries the academy id, the member id and true.
        intent.putExtra("state", new core.schoox.my_certificates.CertificatesFragment.CertificatesState(academy.getAcademyId(), app.getMemberId(), true));
        startActivity(intent);
    }

    private void openGeneralDashboard()
    {
        Intent intent = new Intent(this, Activity_GeneralDashboard.class);
        startActivity(intent);
    }

    /**
     * Starts the friend requests screen and closes the left drawer.
     */
    private void openFriendRequests()
    {
        Intent intent = new Intent(Activity_Home.this, Activity_FriendRequests.class);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Starts announcements. Whether the member may post comes from the academy flag, passed as
     * "canAnnounce".
     */
    private void openAnnouncements()
    {
        Intent intent = new Intent(homeActivity, Activity_Announcements.class);
        Bundle bundle = new Bundle();
        // The academy is read at call time, so a null academy here throws before the activity
        // starts.
        bundle.putBoolean("canAnnounce", academy.getCanSendAnnouncements());
        intent.putExtras(bundle);
        homeActivity.startActivity(intent);
    }

    /**
     * Shows the groups list. The default academy gets the "personal-groups" tag and a hidden
     * drawer button. Other academies get "academy-groups" and an unlocked right drawer.
     */
    private void showGroups(boolean addToBackStack, boolean showMyGroups)
    {
        setHomeButtonVisible(true);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 20;

        SchooxUtils.logDebug("show groups");

        // setDrawerLocked(true) makes the button visible and the right drawer usable, so only
        // non-default academies get it.
        setDrawerLocked(!academy.isDefaultAcademy());

        // The scope part of the tag decides how navigateToLastAction restores this screen later.
        String tag = academy.isDefaultAcademy() ? "personal-groups" : "academy-groups";
        setCurrentTag(tag);
        setTitle(SchooxUtils.translate("Groups"), null);

        // showMyGroups comes from onVisibilityChanged and is false from the menu.
        core.schoox.groups.GroupsFragment f = core.schoox.groups.GroupsFragment.newInstance(academy.getAcademyId(), showMyGroups);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);

        if (addToBackStack)
            fragmentTransaction.addToBackStack("groups");

        fragmentTransaction.commit();
    }

    /**
     * Shows standalone polls for the academy. onReportsClicked asks for a "polls" back-stack
     * entry.
     */
    private void showPolls(boolean addToBackStack)
    {
        setHomeButtonVisible(true);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 22;

        setDrawerLocked(false);

        setCurrentTag("academy-polls");
        setTitle(SchooxUtils.translate("Polls"), null);

        Fragment f = new core.schoox.standalone_polls.StandalonePollsFragment();
        Bundle args = new Bundle();
        // The fragment reads the academy id as an int argument named "acadId".
        args.putInt("acadId", academy.getAcademyId());
        f.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);

        if (addToBackStack)
            fragmentTransaction.addToBackStack("polls");

        fragmentTransaction.commit();
    }

    /**
     * Picks the help destination from the academy id, login way and brand index. The branches are
     * tried in order and the first match wins, so the academy-id check beats every brand check.
     */
    private void openHelp()
    {
        // Analytics and tracking fire before any destination is chosen, whichever branch runs.
        AnalyticsLogger.logEvent("help_initiated", null);


        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "app", "ticket send", "");

        // Matches one academy id combined with brand index 0 and opens a web ticket form in an
        // external viewer.
        if (Application_Schoox.getInstance().getAcademy().getAcademyId() == 570859353 && SchooxUtils.getBrandIndex(homeActivity) == 0)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/hc/en-us/requests/new?ticket_form_id=360000232572"));
            startActivity(intent);
        }
        else if (SchooxUtils.getLoginWay(Application_Schoox.getInstance()) == 2 && SchooxUtils.getBrandIndex(homeActivity) == 0)
        {
            // Login way 2 with brand index 0 opens an in-app web view without authentication,
            // titled "Help & Support".
            Bundle bundle = new Bundle();
            bundle.putBoolean("wall", true);
            bundle.putString("nolecture", SchooxUtils.translate("Help & Support"));
            bundle.putString("url", "https://support-portal.example/hc/en-us/categories/360000485591-Contact-Us");
            bundle.putBoolean("noAuth", true);
            Intent intent = new Intent(homeActivity, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            homeActivity.startActivity(intent);
        }
        else if (SchooxUtils.getBrandIndex(homeActivity) == 5) {
            Intent intent = new Intent(homeActivity, Activity_UltiSupport.class);
            startActivity(intent);
        } else if (SchooxUtils.getBrandIndex(homeActivity) == 6) {
            Intent intent = new Intent(homeActivity, Activity_HelpPathway.class);
            startActivity(intent);
        } else if (SchooxUtils.getBrandIndex(homeActivity) == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service-desk.example/"));
            startActivity(intent);
        }
        else
        {
            // Fallback for every case the checks above did not match.
            Intent intent = new Intent(homeActivity, Activity_Help.class);
            startActivity(intent);
        }
    }

    /**
     * Starts the member settings screen with the current academy wrapped in a SettingsState under
     * "state".
     */
    private void openMySettings()
    {
        Intent intent = new Intent(this, Activity_MySettings.class);
        Activity_MySettings.SettingsState state = new Activity_MySettings.SettingsState();
        state.setAcademy(academy);
        intent.putExtra("state", state);
        startActivity(intent);
    }

    /**
     * The home button stays hidden in the default academy, whatever the caller asks for. Each
     * screen starts without My Profile's menu button, which ProfileFragment shows on its own.
     */
    private void setHomeButtonVisible(boolean visible)
    {
        homeButton.setVisibility(academy.isDefaultAcademy() || !visible ? View.GONE : View.VISIBLE);
        findViewById(R.id.toolbar_action_button).setVisibility(View.GONE);
    }

    /**
     * Shows the administration menu, titled with the academy's own administration label.
     */
    private void showAdminManage()
    {
        setHomeButtonVisible(true);
        searchButton.setVisibility(View.GONE);
        selectedMenuItemId = 31;

        setDrawerLocked(false);

        setCurrentTag("academy-manage");
        setTitle(academy.getAdministrationLabel(), null);

        Fragment f = AdminMenuFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows the signed-in member's dashboard. The name, photo and an empty job title go into the
     * fragment factory.
     */
    private void showMyDashboard()
    {
        Bundle params = new Bundle();
        params.putString("selected_screen", "my_dashboard");
        AnalyticsLogger.logEvent("pathway_screen", params);

        // Update title in base to selected screen
        String title = SchooxUtils.translate("My Dashboard");
        setTitle(title, null);
        setHomeButtonVisible(true);
        String tag = "academy-myDashboard";
        setCurrentTag(tag);

        searchButton.setVisibility(View.GONE);
        setDrawerLocked(false);
        selectedMenuItemId = 39;

        // When no name is stored, the translated word "Profile" is used.
        String name = (SchooxUtils.getAuthPrefs(this).getString("name", SchooxUtils.translate("Profile")));
        String photoUrl = (SchooxUtils.getAuthPrefs(this).getString("imageUrl", ""));
        String userTitle = "";
        // Same photo fallback as showSelfAssessments: an empty, one-character or trailing-slash
        // value gets the default image.
        if ((photoUrl.length() == 0) || (photoUrl.length() == 1) || (photoUrl.endsWith("/")))
            photoUrl = "https://www.learning-host.example/user/images/no-user-image_small.gif";
        photoUrl = (photoUrl.contains(" ") ? photoUrl.replace(" ", "%20") : photoUrl);

        // Passes the member id, name, empty title, normalised photo URL, false, 1 and true into
        // the my-dashboard factory.
        MemberDashboardFragment2 f = MemberDashboardFragment2.newInstanceMyDashboard(((Application_Schoox) getApplication()).getMemberId(), name, userTitle, photoUrl, false, 1, true);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows the onboarding dashboard fragment under the "academy-myOnboarding" tag, with the
     * drawer button hidden.
     */
    private void showMyOnboarding()
    {
        // Update title in base to selected screen
        String title = SchooxUtils.translate("My Onboarding Dashboard");
        setTitle(title, null);
        setHomeButtonVisible(true);
        String tag = "academy-myOnboarding";
        setCurrentTag(tag);

        searchButton.setVisibility(View.GONE);
        setDrawerLocked(false);
        selectedMenuItemId = 40;

        core.schoox.my_onboarding.OnboardingFragment f = core.schoox.my_onboarding.OnboardingFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows the member's goals. Academies with goals but no pillars get the drawer button with the
     * text icon. Others get no drawer.
     */
    private void showMyGoals()
    {
        setHomeButtonVisible(true);
        selectedMenuItemId = 35;
        searchButton.setVisibility(View.GONE);

        // The same pillar check appears in showTeamsGoals and showOrganizationalGoals, so the
        // three goal screens share the drawer setup.
        if (academy.getGoalsNoPillars())
        {
            setDrawerLocked(true);
            drawerButton.setImageDrawable(SchooxUtils.getTextIcon());
        }
        else
            setDrawerLocked(false);

        setCurrentTag("academy-myGoals");
        setTitle(SchooxUtils.translate("My Goals"), null);

        Fragment f = GoalsListingFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows team goals through GoalListingFragment, with the same pillar-based drawer setup as
     * showMyGoals.
     */
    private void showTeamsGoals()
    {
        setHomeButtonVisible(true);
        selectedMenuItemId = 36;
        searchButton.setVisibility(View.GONE);

        if (academy.getGoalsNoPillars())
        {
            setDrawerLocked(true);
            drawerButton.setImageDrawable(SchooxUtils.getTextIcon());
        }
        else
            setDrawerLocked(false);

        setCurrentTag("academy-teamsGoals");
        setTitle(SchooxUtils.translate("Teams Goals"), null);

        Fragment f = GoalListingFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows organizational goals through GoalsListingFragment2, with the same pillar-based drawer
     * setup.
     */
    private void showOrganizationalGoals()
    {
        setHomeButtonVisible(true);
        selectedMenuItemId = 37;
        searchButton.setVisibility(View.GONE);

        if (academy.getGoalsNoPillars())
        {
            setDrawerLocked(true);
            drawerButton.setImageDrawable(SchooxUtils.getTextIcon());
        }
        else
            setDrawerLocked(false);

        setCurrentTag("academy-organizationalGoals");
        setTitle(SchooxUtils.translate("Organizational Goals"), null);

        Fragment f = GoalsListingFragment2.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows events in one of two modes. goToCatalog true selects menu item 15, tag
     * "academy-events", the title "Events" and list mode 1. False selects item 11, tag
     * "academy-events-enrolled", an empty title and list mode 2.
     */
    private void showEvents(Academy academy, boolean goToCatalog, boolean addToBackStack)
    {
        setHomeButtonVisible(true);

        // setTitle runs after this and replaces the subtitle with null.
        if (!goToCatalog)
            subtitleView.setText(SchooxUtils.translate("My Events"));

        searchButton.setVisibility(View.VISIBLE);
        // In catalog mode this is item 15. Otherwise the highlight moves to My Training (11).
        selectedMenuItemId = goToCatalog ? 15 : 11;

        refreshAdapter();
        setDrawerLocked(true);
        drawerButton.setImageDrawable(SchooxUtils.getTextIcon());

        // The "enrolled" suffix makes navigateToLastAction restore this screen through the My
        // Training pager.
        String tag = goToCatalog ? "academy-events" : "academy-events-enrolled";
        setCurrentTag(tag);
        String title = goToCatalog ? SchooxUtils.translate("Events") : "";
        setTitle(title, null);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // The member id comes from the application object, not from the auth preferences.
        EventsFragment.SearchState state = new EventsFragment.SearchState(academy, Application_Schoox.getInstance().getMemberId(), goToCatalog ? 1 : 2);

        Fragment f = EventsFragment.newInstance(state);
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);

        if (addToBackStack)
            fragmentTransaction.addToBackStack("events");

        fragmentTransaction.commit();
    }

    /**
     * Shows curricula in catalog mode (item 14, list mode 1) or in enrolled mode (item 11, list
     * mode 2). Unlike showEvents, it never adds a back-stack entry.
     */
    private void showCurricula(Academy academy, boolean goToCatalog)
    {
        Bundle params = new Bundle();
        params.putString("selected_screen", "training_plan");
        AnalyticsLogger.logEvent("pathway_screen", params);

        setHomeButtonVisible(true);

        // As in showEvents, the later setTitle call replaces this subtitle.
        if (!goToCatalog)
            subtitleView.setText(SchooxUtils.translate("My Curricula"));

        searchButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = goToCatalog ? 14 : 11;

        refreshAdapter();
        setDrawerLocked(true);
        drawerButton.setImageDrawable(SchooxUtils.getTextIcon());

        String tag = goToCatalog ? "academy-curricula" : "academy-curricula-enrolled";
        setCurrentTag(tag);
        String title = goToCatalog ? SchooxUtils.translate("Curricula") : "";
        setTitle(title, null);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // The list mode follows goToCatalog: 1 for the catalog, 2 otherwise.
        CurriculaFragment.ListState state = new CurriculaFragment.ListState(academy, Application_Schoox.getInstance().getMemberId(), goToCatalog ? 1 : 2);
        Fragment f = CurriculaFragment.newInstance(state);
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows the non-corporate course list for the current academy under the "personal-courses"
     * tag, using list mode 3.
     */
    private void showNonCorporateCourses(String source)
    {
        setHomeButtonVisible(false);
        searchButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 13;

        refreshAdapter();
        setDrawerLocked(true);
        drawerButton.setImageDrawable(SchooxUtils.getTextIcon());
        setCurrentTag("personal-courses");
        setTitle(SchooxUtils.translate("Non Corporate Courses"), null);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // The academy comes from getCurrentAcademy rather than the academy field.
        CourseListFragment.ListState state = new CourseListFragment.ListState(getCurrentAcademy(), Application_Schoox.getInstance().getMemberId(), 3);

        Fragment f = CourseListFragment.newInstance(state);
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows on-the-job training for the academy and member. It refreshes the navigation adapter,
     * but the drawer button keeps its current icon.
     */
    private void showOnTheJobTraining(Academy academy)
    {
        setCurrentTag("academy-ojt");
        setTitle(SchooxUtils.translate("On the Job Training"), null);
        selectedMenuItemId = 41;

        searchButton.setVisibility(View.GONE);
        refreshAdapter();

        setHomeButtonVisible(true);
        setDrawerLocked(true);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        JobTrainingFragment.JobTrainingState state = new JobTrainingFragment.JobTrainingState(academy, Application_Schoox.getInstance().getMemberId());
        Fragment f = JobTrainingFragment.newInstance(state);
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Starts performance reviews grouped by cycle, with no extras.
     */
    private void openReviewsByCycles()
    {
        Intent intent = new Intent(this, Activity_PerformanceReviewsByCycles.class);
        startActivity(intent);
    }

    /**
     * Starts performance reviews grouped by employee, with the translated title "Employees".
     */
    private void openReviewsByEmployees()
    {
        Intent intent = new Intent(this, Activity_PerformanceReviewsByEmployees.class);
        intent.putExtra("title",SchooxUtils.translate("Employees"));
        startActivity(intent);
    }

    /**
     * Starts the leaderboard with the academy id as groupId, the member id as pathwayId and the
     * fixed name "learner".
     */
    private void showLeaderboard()
    {
        setDrawerLocked(false);

        Intent intent = new Intent(this, Activity_LeaderboardDashboard.class);
        // The state is passed under the activity's own STATE_KEY constant.
        Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
        state.groupId = getCurrentAcademy().getAcademyId();
        state.pathwayId = getSchooxApplication().getMemberId();
        state.pathwayName = "learner";
        intent.putExtra(Activity_LeaderboardDashboard.STATE_KEY, state);
        startActivity(intent);
    }

    /**
     * Opens the academy's external link in an external viewer with the member's JWT token appended
     * as a query parameter.
     */
    private void openExternalUrl()
    {
        if (academy.getExternalLinkUrl() != null && !academy.getExternalLinkUrl().equals(""))
        {
            Intent i = new Intent(Intent.ACTION_VIEW);

            // The JWT token is appended with "&" when the configured URL already has a query
            // string, and with "?" otherwise. Empty or null URLs do nothing.
            i.setData(Uri.parse(academy.getExternalLinkUrl() + (academy.getExternalLinkUrl().contains("?") ? "&" : "?") + "token=" + SchooxUtils.getJwtToken(homeActivity)));
            startActivity(i);
        }
    }

    /**
     * Public entry that refreshes the navigation items and reopens the courses tab of My Training.
     * refreshItems sees id 16, and then showMyTraining sets the selection to 11.
     */
    public void refreshCourses(Academy academy)
    {
        selectedMenuItemId = 16;
        NavigationMenuAdapter adapter = (NavigationMenuAdapter) recyclerView.getAdapter();
        adapter.refreshItems();
        showMyTraining("myCourses", false, false);
    }

    /**
     * Binds the drawer, toolbar and drawer button, and inflates the right-side NavigationView
     * without a parent. setupContentFragment attaches that view to the drawer layout later.
     */
    private void setupDrawer()
    {
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // Inflated with a null parent, so no layout params apply until setupContentFragment adds
        // it with explicit ones.
        navigationView = (NavigationView) getLayoutInflater().inflate(LayoutIds.contentNavigationView, null);
        drawerButton = findViewById(ViewIds.drawerButton);

        // The button only drives the END drawer. Opening it first closes the START drawer, so both
        // are never open together.
        drawerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboard();
                setSubmenuVisible(false);

                try
                {
                    // Any exception while toggling falls back to setDrawerLocked(true), which
                    // shows the button and unlocks the right drawer.
                    boolean isOpen = drawerLayout.isDrawerOpen(Gravity.END);
                    if (isOpen)
                    {
                        drawerLayout.closeDrawer(Gravity.END);
                    }
                    else
                    {
                        drawerLayout.closeDrawer(Gravity.START);
                        drawerLayout.openDrawer(Gravity.END);
                    }
                }
                catch (Exception e)
                {
                    setDrawerLocked(true);
                }
            }
        });

        // The toggle hides the keyboard whenever a drawer opens or closes. Closing also collapses
        // the My Training submenu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, StringIds.drawerOpen, StringIds.drawerClose)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                hideKeyboard();
                setSubmenuVisible(false);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                hideKeyboard();
            }
        };

        // The toolbar must become the action bar before the toggle is synced, so the toggle's
        // indicator appears on it.
        setSupportActionBar(toolbar);

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();

        SchooxUtils.styleToolbar(this.toolbar);
    }

    /**
     * Rebuilds the last screen from a scope-menu-extra tag. The tag comes from saved state first,
     * then from the launching intent's "recreateView" extra, and otherwise the academy default is
     * used.
     */
    private void restoreLastScreen(Bundle savedInstanceState)
    {
        // This branch has no try block. A null or single-part "lastAction" throws, and the
        // exception reaches onCreate's catch, which clears user data and restarts.
        if (savedInstanceState != null)   // Check if activity is recreating
        {

            currentTag = savedInstanceState.getString("lastAction");
            // For example, "academy-courses-enrolled" splits into "academy", "courses" and
            // "enrolled", which reopens the My Courses tab.
            String[] lastAction = currentTag.split("-");

            // A two-part tag such as "academy-polls" passes a null extra.
            if (lastAction.length > 2)
                navigateToLastAction(lastAction[0], lastAction[1], lastAction[2]);
            else
                navigateToLastAction(lastAction[0], lastAction[1], null);

        }
        else if (getIntent().getExtras() != null)
        {
            // A missing "recreateView" extra or a malformed value throws here and falls back to
            // the academy's default screen.
            try
            {
                Bundle data = getIntent().getExtras();
                String recreateView = data.getString("recreateView");
                String[] lastAction = recreateView.split("-");

                if (lastAction.length > 2)
                    navigateToLastAction(lastAction[0], lastAction[1], lastAction[2]);
                else
                    navigateToLastAction(lastAction[0], lastAction[1], null);

            }
            catch (Exception e)
            {
                setAcademyAndNavigate(academy);
            }
        }
        else
        {
            setAcademyAndNavigate(academy);
        }

        // A pending reload opens the left drawer once and clears the flag, so later calls leave
        // the drawer closed.
        if (app.isReloadPending())
        {
            drawerLayout.openDrawer(Gravity.START);
            app.setReloadPending(false);
        }
    }

    /**
     * Stores the academy, then navigates to its default initial screen. Keys unknown to
     * FeatureTarget depend on what fromKey returns.
     */
    protected void setAcademyAndNavigate(Academy academy)
    {
        this.academy = academy;
        navigateTo(FeatureTarget.fromKey(academy.getDefaultInitialScreen()));
    }

    /**
     * Reopens a screen from the parts of currentTag. Only the "personal" and "academy" scopes are
     * handled, and a menu id with no case, such as "myOnboarding", leaves the current screen in
     * place.
     */
    public void navigateToLastAction(String scope, String menuId, String extra)
    {
        SchooxUtils.logDebug("LAST ACTION");
        // Tags whose scope is neither value, such as "self-assessements", restore nothing here.
        if (scope.equals("personal"))
        {
            switch (menuId)
            {
                case "feeds":
                    showPersonalWall();
                    break;
                case "content":
                    showPersonalContent();
                    break;
                case "downloads":
                    showDownloads();
                    break;
                case "leaderboard":
                    showLeaderboard();
                    break;
                case "groups":
                    showGroups(false, false);
                    break;
                case "profile":
                    showProfile();
                    break;
                case "courses":

                    // A null extra and "enrolled" lead to the same call. Any other extra passes
                    // "created".
                    if (extra == null)
                        showNonCorporateCourses("enrolled");
                    else
                    {
                        if (extra.equals("enrolled"))
                            showNonCorporateCourses("enrolled");
                        else
                            showNonCorporateCourses("created");
                    }

                    break;
                case "certificates":
                    openCertificates();
                    break;
            }
        }
        else if (scope.equals("academy"))
        {
            switch (menuId)
            {
                case "homePage":
                    showHomePage();
                    break;
                case "feeds":
                    showWall(false);
                    break;
                case "polls":
                    showPolls(false);
                    break;
                case "content":
                    showContent(false, null);
                    break;
                case "events":
                    // Comparing from the literal keeps a null extra safe. "academy-events" opens
                    // the catalog, and "academy-events-enrolled" opens the My Training events tab.
                    if ("enrolled".equals(extra))
                        showMyTraining("myEvents", false, false);
                    else
                        showEvents(academy, true, false);
                    break;
                case "curricula":
                    // Curricula follow the same rule: "enrolled" opens the My Training tab, and
                    // anything else opens the catalog.
                    if ("enrolled".equals(extra))
                        showMyTraining("myCurricula", false, false);
                    else
                        showCurricula(academy, true);
                    break;
                case "ojt":
                    showOnTheJobTraining(academy);
                    break;
                case "downloads":
                    showDownloads();
                    break;
                case "leaderboard":
                    showLeaderboard();
                    break;
                case "groups":
                    showGroups(false, false);
                    break;
                case "profile":
                    showProfile();
                    break;
                case "courses":

                    // "external" opens the external courses tab and "enrolled" opens My Courses. A
                    // plain "academy-courses" opens the catalog.
                    if ("external".equals(extra))
                        showMyTraining("myExternalCourses", false, false);
                    else if ("enrolled".equals(extra))
                        showMyTraining("myCourses", false, false);
                    else
                        showCourses(academy, false);

                    break;
                case "manage":
                    showAdminManage();
                    break;

                case "myGoals":
                    showMyGoals();
                    break;

                case "teamsGoals":
                    showTeamsGoals();
                    break;

                case "organizationalGoals":
                    showOrganizationalGoals();
                    break;

                case "myDashboard":
                    showMyDashboard();
                    break;

                case "certificates":
                    openCertificates();
                    break;

                case "careerPaths":
                    showCareerPaths();
                    break;
            }
        }
    }

    /**
     * Maps a FeatureTarget to its screen or activity. Targets with no case only refresh the list.
     */
    protected void navigateTo(FeatureTarget target)
    {
        switch (target)
        {
            case TRAINING_COURSES:
                showMyTraining("myCourses", true, false);
                break;
            case ON_THE_JOB_TRAINING:
                showOnTheJobTraining(academy);
                break;
            case TRAINING_CURRICULA:
                showMyTraining("myCurricula", true, false);
                break;
            case HOME_PAGE:
                showHomePage();
                break;
            case FEEDS:
                showWall(false);
                break;
            case COURSES:
                showCourses(academy, false);
                break;
            case CURRICULA:
                showCurricula(academy, true);
                break;
            case EVENTS:
                showEvents(academy, true, false);
                break;
            case NON_CORP:
                showNonCorporateCourses("enrolled");
                break;
            case CONTENT:
                showContent(false, null);
                break;
            case ANNOUNCEMENTS:
                openAnnouncements();
                break;
            case POLLS:
                showPolls(false);
                break;
            case ADMIN:
                showAdminManage();
                break;
            case MY_PROFILE:
                showProfile();
                break;
            case MY_ONBOARDING:
                showMyOnboarding();
                break;
            case ON_BOARDING_DASHBOARD:
                openOnBoardingDashboard();
                break;
            case MY_GOALS:
                showMyGoals();
                break;
            case TEAMS_GOALS:
                showTeamsGoals();
                break;
            case ORGANIZATIONAL_GOALS:
                showOrganizationalGoals();
                break;
            case MY_DASHBOARD:
                showMyDashboard();
                break;
            case MY_EVENTS:
                showMyTraining("myEvents", true, false);
                break;
            case CERTIFICATES:
                openCertificates();
                break;
            case GROUPS:
            case ME_IN_SCHOOX_GROUPS:
                showGroups(false, false);
                break;
            case EMPLOYEES_DASHBOARD:
                openGeneralDashboard();
                break;
            case MANUAL_ASSESSMENT:
                openManualAssessmentSelect();
                break;
            case REQUEST_ASSESSMENT:
                startSelectMemberActivity();
                break;
            case VIEW_SKILLS_PERFORMANCE:
                startSkillsPerformanceActivity();
                break;
            case SETTINGS:
                openSettings();
                break;
            case CAREER_PATHS:
                showCareerPaths();
                break;
            case LEADERBOARD:
                showLeaderboard();
                break;
            case COMPLIANCE_DASHBOARD:
                openComplianceDashboard();
                break;
            case SELF_ASSESSMENTS:
                showSelfAssessments();
                break;
            case ME_IN_SCHOOX_FEEDS:
                showPersonalWall();
                break;
            case ME_IN_SCHOOX_CONTENT:
                showPersonalContent();
                break;
            case REVIEW_BY_CYCLES:
                openReviewsByCycles();
                break;
            case REVIEW_BY_EMPLOYEES:
                openReviewsByEmployees();
                break;
            case INBOX:
                openInbox();
                break;
            case USER_PERFORMANCE:
                startUserPerformanceActivity();
                break;
            case PENDING_CREDITS:
                openPendingCredits();
                break;
            case NOTIFICATIONS:
                openNotifications();
                break;
        }
        // The adapter is null until refreshAdapter's observer has delivered once, so the check
        // covers navigation during onCreate.
        NavigationMenuAdapter adapter = (NavigationMenuAdapter) recyclerView.getAdapter();
        if(adapter!=null) adapter.refreshItems();
    }

    /**
     * Starts the manual assessment member picker for pending credits. Here the academy id goes in
     * as an int under "acadId".
     */
    private void openPendingCredits()
    {
        Intent intent = new Intent(this, core.schoox.skillsManualAssessment.Activity_SelectMember.class);
        intent.putExtra("acadId",academy.getAcademyId());
        startActivity(intent);
    }

    /**
     * Starts the onboarding dashboard with no extras.
     */
    private void openOnBoardingDashboard()
    {
        Intent intent = new Intent(this, Activity_OnBoardingDashboard.class);
        startActivity(intent);
    }

    /**
     * Starts the notifications screen. It is reachable from the drawer footer and the
     * NOTIFICATIONS target, and it closes the left drawer.
     */
    private void openNotifications()
    {
        Intent intent = new Intent(this, Activity_Notifications.class);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);

    }

    /**
     * Starts the settings screen and closes the left drawer. The drawer footer and the SETTINGS
     * target both call it.
     */
    private void openSettings()
    {
        Intent intent = new Intent(this, Activity_NewSettings.class);
        startActivity(intent);
        drawerLayout.closeDrawer(Gravity.START);
    }
    /**
     * Starts the language chooser with no extras.
     */
    private void openChangeLanguage()
    {
        Intent intent = new Intent(this, Activity_ChangeLanguage.class);
        startActivity(intent);
    }

    /**
     * Starts the global search screen. The search button calls it with a scope derived from
     * currentTag.
     */
    private void openGlobalSearch(String scope)
    {
        SchooxUtils.logDebug("show search");

        Intent intent = new Intent(this, Activity_NewGlobalSearch.class);
        startActivity(intent);
    }

    /**
     * Starts the manual assessment member picker, with the academy id as a long under "acadId".
     */
    private void openManualAssessmentSelect()
    {
        Intent intent = new Intent(this, core.schoox.skillsManualAssessment.Activity_SelectMember.class);
        intent.putExtra("acadId", (long)academy.getAcademyId());
        startActivity(intent);
    }

    /**
     * Asks the member to update the app. The dialog id "newVersionUpdate" sends an OK to
     * onDialogAction, which opens the store listing.
     */
    private void showOutdatedVersionDialog()
    {
        // The app label fills the %1$s placeholder in the translated message.
        String message = String.format(SchooxUtils.translate("This version of the %1$s app is outdated. Before proceeding, please update to the newest version which is now available from the app store."), SchooxUtils.getAppLabel(homeActivity));
        new AlertDialogFragment.Builder()
                .setId("newVersionUpdate")
                .setMessage(message)
                .setOkText(SchooxUtils.translate("Go to Play Store"))
                .setCancelText(SchooxUtils.translate("Later"))
                .build()
                .show(getSupportFragmentManager(), "newVersionUpdate");
    }

    /**
     * Chooses between two confirm dialogs. Pending offline work uses id "syncLogout" so OK syncs
     * before logging out. Otherwise id "logout" logs out directly.
     */
    private void confirmLogout()
    {
        String message;
        String positiveText;
        String negativeText;
        String id;

        // The offline sync manager decides whether unsubmitted progress exists.
        if (OfflineSyncManager.getInstance().hasPendingWork())
        {
            message = SchooxUtils.translate("You have unsubmitted progress");
            positiveText = SchooxUtils.translate("Sync and Logout");
            negativeText = SchooxUtils.translate("Cancel");
            id = "syncLogout";
        }
        else
        {
            message = SchooxUtils.translate("This will log you out of the application");
            positiveText = SchooxUtils.translate("OK");
            negativeText = SchooxUtils.translate("Cancel");
            id = "logout";
        }

        // The same id is both the dialog id and the fragment tag, and onDialogAction switches on
        // it.
        new AlertDialogFragment.Builder()
                .setId(id)
                .setMessage(message)
                .setOkText(positiveText)
                .setCancelText(negativeText)
                .build()
                .show(getSupportFragmentManager(), id);
    }

    /**
     * Places the content-category fragment in its container and attaches the NavigationView to the
     * drawer layout as the END drawer. The fragment receives the drawer layout and this activity
     * as its listener.
     */
    private void setupContentFragment()
    {
        contentFragment = ContentCategoryFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The fragment is tagged with its TAG constant, so onStart can find it again.
        fragmentTransaction.replace(ViewIds.contentCategoryContainer, contentFragment, ContentCategoryFragment.TAG);
        fragmentTransaction.commit();

        // The drawer is 280 dp wide, converted to pixels for this context, and fills the height.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                SchooxUtils.dpToPxForContext(this, 280), DrawerLayout.LayoutParams.MATCH_PARENT);

        params.gravity = Gravity.END;
        // Gravity END in the layout params makes this view the right-side drawer. It is inserted
        // at child index 2.
        drawerLayout.addView(navigationView, 2, params);
        drawerLayout.setFitsSystemWindows(true);

        // Giving the fragment the drawer layout and this listener lets it drive the drawer and
        // call onFilterSelected and onBlockCategoryChanged.
        contentFragment.setDrawerLayout(drawerLayout);
        contentFragment.setParentListener(this);
    }

    /**
     * Binds the toolbar, submenu and drawer footer views, sets their translated texts and click
     * listeners, and colors the navigation panel from the academy's section colors.
     */
    private void bindViews()
    {
        submenuLayout = findViewById(ViewIds.myTrainingSubmenu);
        titleView = findViewById(ViewIds.titleText);

        titleView.setTypeface(SchooxUtils.typeface);
        titleView.setTextColor(SchooxUtils.getTextColor());

        subtitleView = findViewById(ViewIds.subtitleText);
        subtitleView.setTextColor(SchooxUtils.getTextColor());

        myTrainingLayout = findViewById(ViewIds.myTrainingLayout);
        // Sets the starting title to "My Training". myTrainingLayout must already be bound, since
        // setTitle changes its visibility.
        setTitle(SchooxUtils.translate("My Training"), null);

        coursesLabel = findViewById(ViewIds.myCoursesOption);
        coursesLabel.setText(SchooxUtils.translate("My Courses"));

        curriculaLabel = findViewById(ViewIds.myCurriculaOption);
        curriculaLabel.setText(SchooxUtils.translate("My Curricula"));

        eventsLabel = findViewById(ViewIds.myEventsOption);
        eventsLabel.setText(SchooxUtils.translate("My Events"));

        externalCoursesLabel = findViewById(ViewIds.myExternalCoursesOption);
        externalCoursesLabel.setText(SchooxUtils.translate("My External Courses"));

        coordinatorLayout = (CoordinatorLayout) findViewById(ViewIds.coordinatorLayout);
        helpLayout = (RelativeLayout) findViewById(ViewIds.helpLayout);
        offlineBanner = findViewById(ViewIds.offlineBanner);
        notificationsLayout = (RelativeLayout) findViewById(ViewIds.notificationsLayout);
        settingsLayout = (RelativeLayout) findViewById(ViewIds.settingsLayout);
        // The navigation list is bound here, but its adapter arrives only when refreshAdapter's
        // observer delivers.
        recyclerView = (RecyclerView) findViewById(ViewIds.navigationMenuList);
        homeButton = findViewById(ViewIds.homeButton);
        homeButton.setImageDrawable(SchooxUtils.getDefaultIcon());

        // Tapping the open submenu outside a label closes it.
        submenuLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setSubmenuVisible(false);
            }
        });

        // The toggle works only while My Training is selected. Each tab label is shown or hidden
        // according to the academy's My Training flags before the submenu toggles.
        myTrainingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // For any other screen the tap is ignored, so the title acts as a plain label.
                if (selectedMenuItemId != 11)
                {
                    return;
                }

                coursesLabel.setText(SchooxUtils.translate("My Courses"));
                // An academy without My Training courses hides that label, and the same holds for
                // curricula, events and external courses.
                coursesLabel.setVisibility(academy.getHasMyTrainingCourses() ? View.VISIBLE : View.GONE);
                curriculaLabel.setText(SchooxUtils.translate("My Curricula"));
                curriculaLabel.setVisibility(academy.getHasMyTrainingCurricula() ? View.VISIBLE : View.GONE);
                eventsLabel.setText(SchooxUtils.translate("My Events"));
                eventsLabel.setVisibility(academy.getHasMyTrainingEvents() ? View.VISIBLE : View.GONE);
                externalCoursesLabel.setVisibility(academy.getHasMyTrainingExternalCourses() ? View.VISIBLE : View.GONE);

                // Inverts the current state: a hidden submenu opens and a visible one closes.
                boolean visible = submenuLayout.getVisibility() != View.VISIBLE;
                setSubmenuVisible(visible);
                hideKeyboard();
            }
        });

        // The labels map to the expandSection numbers 0, 1, 2 and 4.
        coursesLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                expandSection(0);
            }
        });

        curriculaLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                expandSection(1);
            }
        });

        eventsLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                expandSection(2);
            }
        });

        externalCoursesLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                expandSection(4);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openHelp();
            }
        });

        notificationsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openNotifications();
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSettings();
            }
        });

        // Color.parseColor throws IllegalArgumentException on a malformed academy color, which
        // reaches onCreate's catch.
        findViewById(ViewIds.navigationBackground).setBackgroundColor(Color.parseColor(academy.getBgColorSection()));
        recyclerView.setBackgroundColor(Color.parseColor(academy.getBgColorSection()));

        // The section text color also tints the divider, the footer icons and the footer labels.
        int textColor = Color.parseColor(academy.getTextColorSection());
        findViewById(ViewIds.footerDivider).setBackgroundColor(textColor);

        findViewById(ViewIds.notificationsIcon).setBackground(SchooxUtils.tintDrawable(this, DrawableIds.notificationsIcon, textColor));
        findViewById(ViewIds.settingsIcon).setBackground(SchooxUtils.tintDrawable(this, DrawableIds.settingsIcon, textColor));
        findViewById(ViewIds.helpIcon).setBackground(SchooxUtils.tintDrawable(this, DrawableIds.helpIcon, textColor));

        TextView notificationLabelTV = (TextView) findViewById(ViewIds.notificationsLabel);
        notificationLabelTV.setText(SchooxUtils.translate("Notifications"));
        notificationLabelTV.setTextColor(textColor);

        TextView settingLabelTV = (TextView) findViewById(ViewIds.settingsLabel);
        settingLabelTV.setText(SchooxUtils.translate("Settings"));
        settingLabelTV.setTextColor(textColor);

        TextView helpLabelTV = (TextView) findViewById(ViewIds.helpLabel);
        helpLabelTV.setText(SchooxUtils.translate("Help"));
        helpLabelTV.setTextColor(textColor);

        findViewById(ViewIds.footerBackground).setBackgroundColor(Color.parseColor(academy.getBgColorSection()));
    }

    /**
     * True shows the drawer button and unlocks the right drawer. False hides the button and locks
     * that drawer closed. The left drawer is not affected.
     */
    private void setDrawerLocked(boolean locked)
    {
        drawerButton.setVisibility(locked ? View.VISIBLE : View.GONE);
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    /**
     * Rebuilds the navigation list whenever the offline course list for the current academy and
     * user emits. Each emission creates a new layout manager and a new adapter.
     */
    private void refreshAdapter()
    {
        // First I get "areThereOfflineCourses"
        LiveData<List<OfflineCourse>> liveData = new OfflineRepository(Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao()).loadUserCourses(getCurrentAcademy(), SchooxUtils.getUserId());
        // The observer is bound to this activity's lifecycle, so updates stop when the activity is
        // destroyed.
        liveData.observe(this, new Observer<List<OfflineCourse>>()
        {
            @Override
            public void onChanged(List<OfflineCourse> value)
            {

                // Then I build the adapter
                Context context = getBaseContext();
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);

                String name = (SchooxUtils.getAuthPrefs(homeActivity).getString("name", SchooxUtils.translate("Profile")));
                String photoUrl = (SchooxUtils.getAuthPrefs(homeActivity).getString("imageUrl", ""));
                if ((photoUrl.length() == 0) || (photoUrl.length() == 1) || (photoUrl.endsWith("/")))
                    photoUrl = "https://www.learning-host.example/user/images/no-user-image_small.gif";
                photoUrl = (photoUrl.contains(" ") ? photoUrl.replace(" ", "%20") : photoUrl);

                String userTitle = SchooxUtils.getAuthPrefs(homeActivity).getString("jobAndUnit", "");

                // The offline flag is true when at least one offline course exists. The current
                // selection and expanded sections carry over into the new adapter.
                RecyclerView.Adapter newAdapter = new NavigationMenuAdapter(name, photoUrl, userTitle, academy, value.size() > 0
                        /*areThereOfflineCourses*/, selectedMenuItemId, navigationListener, expandedSections);
                recyclerView.setAdapter(newAdapter);

            }
        });
    }

    /**
     * Shows or hides the My Training dropdown. While on My Training, the title arrow points up
     * when open and down when closed. On other screens, the arrow is removed.
     */
    private void setSubmenuVisible(boolean visible)
    {
        // Only the My Training screen (id 11) gets an arrow on the title.
        if (selectedMenuItemId == 11)
        {
            Drawable downArrow = SchooxUtils.tintDrawable(this, DrawableIds.arrowDown, SchooxUtils.getTextColor());
            Drawable upArrow = SchooxUtils.tintDrawable(this, DrawableIds.arrowUp, SchooxUtils.getTextColor());
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, visible ? upArrow : downArrow, null);
        }
        else
        {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

        // The transition starts before the visibility change, so the show or hide is animated.
        TransitionManager.beginDelayedTransition(submenuLayout);

        submenuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the drawer toggle consume the toolbar navigation icon tap, and collapses the submenu
     * when it does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item))
        {
            // setSubmenuVisible starts the same transition again.
            TransitionManager.beginDelayedTransition(submenuLayout);
            setSubmenuVisible(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * User data is cleared before the restart. The analytics event runs first, so it reads the
     * user id before clearing.
     */
    private void logout()
    {

        // Both tracking calls run before user data is cleared, so they still see the current user.
        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "logout", "", "");

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", SchooxUtils.getUserId());
        AnalyticsLogger.logEvent("user_logout", bundle);

        // Log out
        SchooxUtils.clearUserData(this);
        HomeNavigator.restartActivity(homeActivity);
    }

    /**
     * Writes the static tag shared by every instance of this activity. Show methods call it before
     * their fragment transaction so the new fragment gets the new tag.
     */
    public void setCurrentTag(String tag)
    {
        currentTag = tag;
    }

    /**
     * Handles OK presses from this activity's dialogs by their ids. Cancel does nothing for every
     * id.
     */
    @Override
    public void onDialogAction(String tag, boolean okPressed, Serializable data)
    {
        // Only an OK press acts.
        if (okPressed)
        {
            switch (tag)
            {
                case "logout":
                    logout();
                    break;

                // Shows a progress dialog, registers the sync listener and starts a sync. The
                // listener then decides between a dialog and logging out.
                case "syncLogout":
                    showDialog(core.schoox.offline.course_card.ProgressDialogFragment.newInstance(1, SchooxUtils.translate("Syncing"), SchooxUtils.translate("Sending unsubmitted progress")), "DialogFragment_Offline");
                    OfflineSyncManager.getInstance().addCallback(syncListener);
                    OfflineSyncManager.getInstance().sync();
                    break;

                // Retries the sync without the progress dialog.
                case "retrySync":
                    OfflineSyncManager.getInstance().addCallback(syncListener);
                    OfflineSyncManager.getInstance().sync();
                    break;

                // Opens the store listing for this package through the market scheme.
                case "newVersionUpdate":
                    final String appPackageName = getPackageName();
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    }
                    catch (android.content.ActivityNotFoundException anfe)
                    {
                        // When no app handles the market scheme, the web store page for the same
                        // package is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;
            }
        }
    }

    /**
     * Receives the result of a sync started by onDialogAction. It is registered before each sync
     * and removes itself on the first result.
     */
    final OfflineSyncManager.SyncStatusListener syncListener = new OfflineSyncManager.SyncStatusListener()
    {
        @Override
        public void onSyncFinished(boolean success)
        {
            // Removing the callback first means each registration serves exactly one sync.
            OfflineSyncManager.getInstance().removeCallback(this);
            if (success)
            {
                // After a 1000 ms delay, a dialog with id "syncLogout" is shown, so an OK
                // re-enters the sync path in onDialogAction, and the progress dialog is dismissed.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialogFragment fragment2 = new AlertDialogFragment.Builder()
                                .setId("syncLogout")
                                .setMessage(SchooxUtils.translate("Syncing progress failed. Try again?"))
                                .setOkText(SchooxUtils.translate("Try again"))
                                .setCancelText(SchooxUtils.translate("Cancel"))
                                .build();
                        fragment2.show(getSupportFragmentManager(), "syncLogout");
                        dismissDialog("DialogFragment_Offline");
                    }
                }, 1000);
            }
            else
            {
                // On the other branch the member is logged out directly.
                logout();
            }
        }
    };

    /**
     * Sets the toolbar texts. An empty or null title hides both the title and the My Training tap
     * area. A subtitle shows only when it is non-empty.
     */
    public void setTitle(String title, String subtitle)
    {
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        titleView.setText(title);
        boolean titleIsEmpty = TextUtils.isEmpty(title);
        // The title's drawables were cleared first, so callers that need the arrow, like
        // showMyTraining, must add it after this call.
        titleView.setVisibility(titleIsEmpty ? View.GONE : View.VISIBLE);
        myTrainingLayout.setVisibility(titleIsEmpty ? View.GONE : View.VISIBLE);
        // A null subtitle clears any text set earlier, such as the one in showEvents.
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the My Training pager on one tab. The defaultScreen keys are "myCourses",
     * "myCurricula", "myEvents" and "myExternalCourses". An unknown key leaves currentTag
     * unchanged and the subtitle empty.
     */
    private void showMyTraining(String defaultScreen, boolean isInitialScreen, boolean addToBackStack)
    {
        setHomeButtonVisible(true);
        searchButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 11;

        refreshAdapter();
        setDrawerLocked(true);
        drawerButton.setImageDrawable(SchooxUtils.getTextIcon());

        // Brand 11 always starts on the curricula screen
        if(isInitialScreen && SchooxUtils.getBrandIndex(app) == 11)
            defaultScreen = "myCurricula";

        String title = "";
        // Each key sets its tag and subtitle. Only "myCourses" logs the "my_training" pathway
        // event.
        switch (defaultScreen)
        {
            case "myExternalCourses":
                setCurrentTag("academy-courses-external");
                title = SchooxUtils.translate("My External Courses");
                break;
            case "myCourses":
                setCurrentTag("academy-courses-enrolled");
                title = SchooxUtils.translate("My Courses");
                Bundle params = new Bundle();
                params.putString("selected_screen", "my_training");
                AnalyticsLogger.logEvent("pathway_screen",params);
                break;
            case "myCurricula":
                setCurrentTag("academy-curricula-enrolled");
                title = SchooxUtils.translate("My Curricula");
                break;
            case "myEvents":
                setCurrentTag("academy-events-enrolled");
                title = SchooxUtils.translate("My Events");
                break;
        }
        // "My Training" is the title, and the chosen tab's name becomes the subtitle.
        setTitle(SchooxUtils.translate("My Training"), title);


        // Update MY TRAINING toggle icon
        Drawable downArrow = SchooxUtils.tintDrawable(this, DrawableIds.arrowDown, SchooxUtils.getTextColor());
        // The down arrow marks the title as the closed submenu toggle.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, downArrow, null);

        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(ViewIds.fragmentContainer);

        // A new pager is built when this is an initial screen or when another fragment is showing.
        // Otherwise the existing pager only switches tabs, with no transaction and so no
        // back-stack entry even when addToBackStack is true.
        if(isInitialScreen || !(currentFragment instanceof MyLearningPagerFragment))
        {
            // Create new fragment
            MyLearningPagerFragment myTrainingFragment = MyLearningPagerFragment.newInstance(academy, defaultScreen);
            FragmentTransaction myTrainingFt = fm.beginTransaction();
            myTrainingFt.replace(ViewIds.fragmentContainer, myTrainingFragment, currentTag);

            if (addToBackStack)
                myTrainingFt.addToBackStack("curriculum");

            myTrainingFt.commit();
        }
        else
        {
            // reuse existing fragment
            ((MyLearningPagerFragment) currentFragment).selectFeature(defaultScreen);
        }
    }

    /**
     * Shows the academy home page. The first-run tutorial may run before the title is set.
     */
    private void showHomePage()
    {
        Bundle params = new Bundle();
        params.putString("selected_screen", "homepage");
        AnalyticsLogger.logEvent("pathway_screen", params);

        setHomeButtonVisible(false);
        searchButton.setVisibility(View.GONE);

        // The tutorial sets its own title and may be dismissed after the title set below.
        showHomeTutorial();

        selectedMenuItemId = 27;
        setDrawerLocked(false);
        setCurrentTag("academy-homePage");
        // The home page keeps the drawer button hidden and the right drawer locked closed.
        setTitle(SchooxUtils.translate("Home"), null);

        // The fragment gets the academy and member ids, plus this activity as its HomeListener.
        HomePageFragment f = HomePageFragment.newInstance(new HomePageFragment.HomeArgs(academy.getAcademyId(), Application_Schoox.getInstance().getMemberId()), homeActivity);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
        fragmentTransaction.commit();
    }

    /**
     * Shows a one-time tap-target tutorial over the title area. It runs only when tutorials are
     * enabled, this member has not seen it, the brand index is 6 and the app version is exactly
     * "8.0.2".
     */
    private void showHomeTutorial()
    {
        // Check if this tutorial has been shown before
        String key =  "showHomePageTutorial" + getSchooxApplication().getMemberId();
        // The per-member key defaults to true, so a member who has never dismissed the tutorial
        // passes this check.
        boolean disableTutorials = authPreferences.getBoolean("disableTutorials", false);
        if(disableTutorials || !authPreferences.getBoolean(key, true)) return;

        // Condition for the homepage release
        if(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) != 6) return;
        // The version must match the string exactly, so any other version skips the tutorial.
        if(!SchooxUtils.getAppVersion(Application_Schoox.getInstance()).equals("8.0.2")) return;

        // Config style of target
        setTitle(SchooxUtils.translate("Home"), null);   // Changes title to homepage
        // Removes the arrow so the highlighted target shows only the title.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

        String feature1 = SchooxUtils.translate("New mobile app homepage with a dashboard view");
        String feature2 = SchooxUtils.translate("Find answers quickly with a new Resources  page, including the ability to \u2018favorite\u2019 Resources that you use often");
        String feature3 = SchooxUtils.translate("Search improvements");
        String feature4 = SchooxUtils.translate("Many more under the hood improvements");

        // The target is the My Training title area, with an empty heading and the four features as
        // bullet lines.
        com.getkeepsafe.taptargetview.TapTarget tapTarget = com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(ViewIds.myTrainingLayout), "",
                        "\u2022 " + feature1 + "\n" +
                        "\u2022 " + feature2 + "\n" +
                        "\u2022 " + feature3 + "\n" +
                        "\u2022 " + feature4)
                        .outerCircleColor(ColorIds.tutorialBackground)
                        .outerCircleAlpha(.96f)
                        .targetCircleColor(ColorIds.tutorialText)
                        .titleTextSize(18)
                        .titleTextColor(ColorIds.tutorialText)
                        .descriptionTextSize(14)
                        .descriptionTextColor(ColorIds.tutorialText)
                        .dimColor(ColorIds.tutorialDim)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(false)
                        .targetRadius(60);

        // Not cancelable, so the overlay goes away only through a tap on its target.
        com.getkeepsafe.taptargetview.TapTargetView.showFor(this, tapTarget, new com.getkeepsafe.taptargetview.TapTargetView.Listener()
        {
            @Override
            public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView view)
            {
                // The super call dismisses the overlay. The key is then stored as false so the
                // tutorial never returns for this member.
                super.onTargetClick(view);

                // Keeps the tutorial from appearing again
                authPreferences.edit().putBoolean(key, false).apply();
                // Restore the "My Training" title and its arrow icon
                setTitle(SchooxUtils.translate("My Training"), null);
                Drawable downArrow = SchooxUtils.tintDrawable(Activity_Home.this, DrawableIds.arrowDown, SchooxUtils.getTextColor());
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, downArrow, null);
            }
        });
    }

    /**
     * Shows the member's own profile, only when the academy allows it. Otherwise nothing changes,
     * including the selected menu item.
     */
    private void showProfile()
    {
        // When the academy hides the profile, the menu selection and the home-page profile action
        // do nothing.
        if (academy.getShowGoToProfile())
        {
            Bundle params = new Bundle();
            params.putString("selected_screen", "my_profile");

            AnalyticsLogger.logEvent("pathway_screen", params);

            setHomeButtonVisible(true);
            searchButton.setVisibility(View.GONE);
            selectedMenuItemId = 2;

            setDrawerLocked(false);
            String tag = academy.isDefaultAcademy() ? "personal-profile" : "academy-profile";
            setCurrentTag(tag);

            setTitle(SchooxUtils.getAuthPrefs(homeActivity).getString("name", SchooxUtils.translate("Profile")), null);

            Fragment f = new ProfileFragment();
            Bundle args = new Bundle();
            args.putBoolean("me", true);
            f.setArguments(args);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(ViewIds.fragmentContainer, f, currentTag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Sets up the activity in order: version and relogin gates, layout and academy, saved or
     * intent state, views and drawers, navigation adapter, toolbar buttons, then the first screen.
     * Any exception clears user data and restarts the app.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every failure inside this block, including ones in bindViews or navigation, ends in the
        // catch below.
        try
        {
            // Set before anything else, since the later helpers use homeActivity as their context.
            homeActivity = this;
            app = (Application_Schoox) getApplication();
            authPreferences = getSharedPreferences("schooxAuth", MODE_PRIVATE);
            SchooxUtils.enabled = false;

            // A failure to set the crash-report user id is logged and startup continues.
            try
            {
                FirebaseCrashlytics.getInstance().setUserId(SchooxUtils.getAuthPrefs(this).getString("userid", ""));
            }
            catch (Exception e)
            {
                SchooxUtils.logError(e);
            }

            // A failure while clearing these preferences is logged and does not stop startup.
            try
            {
                getSharedPreferences("lostinternet", 0).edit().clear().apply();
            }
            catch (Exception e)
            {
                SchooxUtils.logError(e);
            }

            // The default "0.0.0" means a missing key always fails the 6.0.0 check. The first run
            // after install therefore records the app version, clears user data and restarts.
            String lastServerIsUpdated = authPreferences.getString("forceLogout", "0.0.0");
            // Both keys are set to the current app version, so the next start passes this check
            // and the relogin check below.
            if (!SchooxUtils.isVersionAtLeast(lastServerIsUpdated, "6.0.0"))
            {
                authPreferences.edit().putString("forceRelogin", SchooxUtils.getAppVersion(homeActivity)).apply();
                authPreferences.edit().putString("forceLogout", SchooxUtils.getAppVersion(homeActivity)).apply();
                SchooxUtils.clearUserData(homeActivity);
                Intent myIntent = HomeNavigator.intentProvider.createActivityIntent(homeActivity);
                homeActivity.startActivity(myIntent);
                homeActivity.finish();
                return;
            }

            // A stored relogin version different from the running app version sends the member to
            // the light login flow, and this activity finishes.
            if (!authPreferences.getString("forceRelogin", "").equals(SchooxUtils.getAppVersion(homeActivity)))
            {
                Intent intent = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("light", true);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return;
            }

            // The layout must be set before bindViews and setupDrawer look up their views.
            setContentView(LayoutIds.activityHome);
            academy = app.getAcademy();

            // On recreation, the selected item and expanded sections come back from the bundle.
            // initialScreen is cleared so the saved screen wins.
            if (savedInstanceState != null)
            {
                selectedMenuItemId = savedInstanceState.getInt("selectedMenuItemId");
                expandedSections = savedInstanceState.getIntegerArrayList("expandedSections");

                // A bundle without the list still yields an empty list, so the adapter always gets
                // a non-null list.
                if (expandedSections == null)
                {
                    expandedSections = new ArrayList<>();
                }

                initialScreen = null;
            }
            else
            {
                // A fresh start reads the optional "initialScreen" key. Without extras,
                // initialScreen keeps its null default.
                if (getIntent() != null && getIntent().getExtras() != null)
                {
                    initialScreen = getIntent().getExtras().getString(
                            "initialScreen",
                            null
                    );
                }
                expandedSections = new ArrayList<>();
            }

            // Tags crash reports with the current academy id. A null academy throws here and
            // reaches the catch.
            FirebaseCrashlytics.getInstance().setCustomKey("academyId", academy.getAcademyId());

            // bindViews, setupDrawer and setupContentFragment must run in this order, because the
            // content setup adds the NavigationView that setupDrawer inflated to the drawer
            // layout.
            bindViews();
            setupDrawer();
            setupContentFragment();

            // The adapter arrives asynchronously through the observer, so navigation below may run
            // while the list has no adapter.
            refreshAdapter();

            // Bound here and not in bindViews, so searchButton is usable only after this line.
            searchButton = findViewById(ViewIds.searchButton);
            searchButton.setImageDrawable(SchooxUtils.tintDrawable(this, DrawableIds.searchIcon, SchooxUtils.getTextColor()));
            searchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The second part of the tag picks the search scope. For example,
                    // "academy-curricula-enrolled" gives "curricula" and "personal-feeds" gives an
                    // empty scope.
                    String[] action = currentTag.split("-");
                    String scope = "";

                    // Only content, courses, curricula and events have a scope. Every other screen
                    // searches with an empty scope.
                    switch (action[1])
                    {
                        case "content":
                            scope = "library";
                            break;
                        case "courses":
                            scope = "courses";
                            break;
                        case "curricula":
                            scope = "curricula";
                            break;
                        case "events":
                            scope = "events";
                            break;
                    }

                    openGlobalSearch(scope);
                }
            });

            // The home button opens the home page, closes the submenu and moves the highlight to
            // the home item.
            homeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // showHomePage sets selectedMenuItemId to 27 before the adapter reads it
                    // below.
                    showHomePage();

                    submenuLayout.setVisibility(View.GONE);
                    NavigationMenuAdapter adapter = (NavigationMenuAdapter) recyclerView.getAdapter();
                    adapter.setSelectedId(selectedMenuItemId, false);
                    adapter.refreshItems();
                }
            });

            // Looks up the same view id bindViews used and installs an equivalent close-on-tap
            // listener.
            submenuLayout = (LinearLayout) findViewById(ViewIds.myTrainingSubmenu);
            submenuLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setSubmenuVisible(false);
                }
            });

            // An intent-supplied target wins. Otherwise the academy default is shown first, and
            // restoreLastScreen may then replace it with the saved or recreated screen.
            if (initialScreen != null)
            {
                FeatureTarget target = FeatureTarget.fromKey(initialScreen);
                navigateTo(target);
            }
            else
            {
                // This transaction is committed before restoreLastScreen runs, so a restored
                // screen replaces it.
                setAcademyAndNavigate(academy);
                // On a fresh start with no extras, restoreLastScreen calls setAcademyAndNavigate
                // again.
                restoreLastScreen(savedInstanceState);
            }


            // The update prompt appears only when the application object reports that an update is
            // due.
            if (app.consumeShouldUpdate())
            {
                showOutdatedVersionDialog();
            }
        }
        catch (Exception e)
        {
            // The error is logged before user data is cleared and the app restarts from the start
            // screen.
            SchooxUtils.logError(e);

            SchooxUtils.clearUserData(this);

            HomeNavigator.restartActivity(homeActivity);
        }
    }

    /**
     * Resets the activity tracker after the normal teardown.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ActivityTracker.reset();
    }

    /**
     * Syncs the drawer toggle after any saved state has been restored, so the indicator matches
     * the drawer.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred
        drawerToggle.syncState();
    }

    /**
     * Routes activity results by request code. Codes 0 (only with RESULT_OK) and 1 go to the
     * fragment tagged with currentTag. Codes 2 to 4 with a non-profile fragment start a file
     * upload. Everything else, including code 0 with another result, goes to the tagged fragment
     * at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up once here for the upload check. The branches above and below look it up again
        // by the same tag.
        Fragment f = getSupportFragmentManager().findFragmentByTag(currentTag);

        SchooxUtils.logDebug("called activity" + currentTag + " requestCode:" + requestCode + " resultCode:" + resultCode);

        // Request code 0 is forwarded only when the result is OK. Other results fall through to
        // the final forward.
        if (requestCode == 0 && resultCode == RESULT_OK)
        {
            getSupportFragmentManager().findFragmentByTag(currentTag).onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Code 1 is forwarded whatever the result code is.
        if (requestCode == 1)
        {
            getSupportFragmentManager().findFragmentByTag(currentTag).onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Requests 2 to 4 return a file to upload
        if (f != null && !(f instanceof ProfileFragment) && ((requestCode == 2) || (requestCode == 3) || (requestCode == 4)))
        {
            // A cancelled picker with no data returns without an upload.
            if (data == null)
                return;

            final Intent finalData = data;
            // Data without a Uri skips the upload, and the method still returns.
            if (finalData.getData() != null)
            {
                // The picked Uri is loaded into a File, and the listener continues once loading
                // finishes.
                new MediaFileUtils.FileLoadTask(this, finalData.getData(), new MediaFileUtils.OnFileLoadedListener()
                {
                    @Override
                    public void onFileLoaded(final File file)
                    {
                        // The rest runs on the main looper, so the snackbar and the upload start
                        // from the UI thread.
                        new Handler(Activity_Home.this.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The extension used in the MIME check comes from the generated
                                // name, not the original one.
                                String fileName = StringUtils.generateFileName(file.getName());
                                String mimeType = MediaFileUtils.getMimeType(Application_Schoox.getInstance().getApplicationContext(), finalData.getData());
                                SchooxUtils.logDebug("mime:" + mimeType);

                                // Files whose MIME type and extension pair is not allowed are
                                // rejected with a snackbar and are not uploaded.
                                if (!MediaFileUtils.isAllowedMimeType(mimeType, org.apache.commons.io.FilenameUtils.getExtension(fileName)))
                                {
                                    SchooxUtils.showSnackbar(Activity_Home.this, SchooxUtils.translate("File type not supported"));
                                    return;
                                }

                                // Starts the upload and returns element data whose fields are
                                // stored as the upload record.
                                ContentElementData mediaElement = UploadManager.getInstance().uploadFile(file, fileName, 0, true, true, null);
                                // The record keeps the element's subtitle, the MIME type, the
                                // title, the rating value and the current academy id.
                                UploadsDao.insertUpload(Activity_Home.this.homeActivity, mediaElement.getSubtitle(), mimeType, mediaElement.getTitle(), mediaElement.getRating(), Activity_Home.this.academy.getAcademyId(), null);
                            }
                        });
                    }
                }).execute();
            }
            return;
        }

        // Any other code, including 2 to 4 when the current fragment is the profile, reaches the
        // tagged fragment here.
        getSupportFragmentManager().findFragmentByTag(currentTag).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Back closes an open left drawer first. With auto logout on, two presses within 2000 ms log
     * out. Otherwise back pops the fragment back stack and resets to the home page state, or falls
     * through to the default handling.
     */
    @Override
    public void onBackPressed()
    {
        // Auto logout defaults to off. For brand index 1 the default becomes on, and a stored
        // value still wins in both cases.
        boolean logout = authPreferences.getBoolean("auto_logout", false);

        if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 1)
        {
            logout = authPreferences.getBoolean("auto_logout", true);
        }

        // Close the drawer when the system back button is pressed
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
        // Uses a fresh lookup of the drawer layout, which shadows the field but refers to the same
        // view id.
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else
        {
            // For example, a first press at 10,000 ms and a second at 11,500 ms satisfy 10,000 +
            // 2,000 > 11,500 and log out. A second press at 12,500 ms only restarts the window.
            if (lastBackPressTime + 2000 > System.currentTimeMillis() && logout)
            {
                SchooxUtils.clearUserData(homeActivity);
                super.onBackPressed();
            }
            else if (logout)
            {
                // Records the first press and tells the member that a second press logs out.
                lastBackPressTime = System.currentTimeMillis();
                Snackbar.make(coordinatorLayout, SchooxUtils.translate("Press back button again to log out"), Snackbar.LENGTH_SHORT).show();
            }
            else
            {
                // Back-stack entries come from the home-page callbacks and onFilterSelected.
                // Popping one returns to the screen under it.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0)
                {
                    getSupportFragmentManager().popBackStack();
                    searchButton.setVisibility(View.GONE);
                    // After the pop, the highlight, tag, drawer and title are set to the home page
                    // state.
                    selectedMenuItemId = 27;
                    NavigationMenuAdapter adapter = (NavigationMenuAdapter) recyclerView.getAdapter();
                    adapter.setSelectedId(selectedMenuItemId, false);
                    adapter.refreshItems();
                    setDrawerLocked(false);
                    setCurrentTag("academy-homePage");
                    // This title reads "Home Page", while showHomePage uses "Home".
                    setTitle(SchooxUtils.translate("Home Page"), null);
                }
                else
                {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Forwards configuration changes to the drawer toggle so its indicator stays correct.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * On each resume: update the offline banner, rebuild the menu, resend queued offline requests,
     * and show any pending Play Services error once.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        SchooxUtils.logDebug("RESUME HOME");
        // The banner is updated again on every resume, so network changes while the activity was
        // paused show up.
        updateOfflineBanner();
        // The list view is bound only after onCreate passes its gates, so the rebuild waits for
        // that.
        if (recyclerView != null)
            refreshAdapter();

        // Requests queued while offline are retried on every resume.
        OfflineRequestQueue.resendPendingRequests();

        try
        {
            // A non-zero value is a Play Services status recorded elsewhere.
            int status = SchooxUtils.pixelFlags;
            if (status != 0)
            {
                // Uses the library's error dialog when it has one for this status, passing 69 as
                // the request code.
                Dialog d = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(status, homeActivity, 69);
                // getErrorDialog returns null for statuses it has no dialog for, and the plain
                // alert is shown instead.
                if (d != null)
                    d.show();
                else
                    new AlertDialogFragment.Builder()
                            .setId("googlePlayServicesError")
                            .setMessage(getString(StringIds.playServicesError))
                            .setOkText(SchooxUtils.translate("OK"))
                            .build()
                            .show(getSupportFragmentManager(), "googlePlayServicesError");

                // Reset after showing, so the same error does not appear on the next resume.
                SchooxUtils.pixelFlags = 0;
            }
        }
        catch (Exception e)
        {
            SchooxUtils.logError(e);
        }
    }

    /**
     * Forwards permission results for request codes 1 and 4 to 7 to the fragment tagged with
     * currentTag. Other codes get only the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only these codes are forwarded, so fragments must request permissions with one of them
        // to get results through this activity.
        if (requestCode == 1 || requestCode == 4 || requestCode == 5
                || requestCode == 6 || requestCode == 7)
        {
            getSupportFragmentManager().findFragmentByTag(currentTag).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Saves currentTag as "lastAction", the selected menu id and the expanded section ids, which
     * onCreate and restoreLastScreen read back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // restoreLastScreen splits this value on "-" to rebuild the screen after recreation.
        savedInstanceState.putString("lastAction", currentTag);
        savedInstanceState.putInt("selectedMenuItemId", selectedMenuItemId);

        // Any failure reading the adapter, such as no adapter yet, saves an empty list instead.
        try
        {
            NavigationMenuAdapter adapter = (NavigationMenuAdapter) recyclerView.getAdapter();
            savedInstanceState.putIntegerArrayList("expandedSections", adapter.getExpandedIds());
        }
        catch (Throwable m)
        {
            savedInstanceState.putIntegerArrayList("expandedSections", new ArrayList<Integer>());
        }
    }

    /**
     * Finds the content-category fragment again by its tag, so after recreation the field points
     * at the fragment manager's restored instance.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        FragmentManager fm = getSupportFragmentManager();
        contentFragment = ((ContentCategoryFragment) fm.findFragmentByTag(ContentCategoryFragment.TAG));
    }

    /**
     * Content drawer filter callback. A null id opens the personal library. Any other id opens the
     * academy library with that category and a back-stack entry.
     */
    @Override
    public void onFilterSelected(String id)
    {
        // A null id leads to the personal library without a back-stack entry.
        if (id == null)
        {
            showPersonalContent();
        }
        else
        {
            showContent(true, id);
        }
    }

    /**
     * Handles a tap on a submenu label: close the dropdown, mark My Training as selected, then
     * open the chosen tab. Sections 0, 1, 2 and 4 map to courses, curricula, events and external
     * courses.
     */
    private void expandSection(int section)
    {
        // The transition starts here, and setSubmenuVisible starts it again before hiding the
        // submenu.
        TransitionManager.beginDelayedTransition(submenuLayout);
        setSubmenuVisible(false);

        // Set before showMyTraining, which sets the same value itself.
        selectedMenuItemId = 11;

        // Any other section number only closes the submenu.
        switch (section)
        {
            case 0:
                showMyTraining("myCourses", false, false);
                break;

            case 1:
                showMyTraining("myCurricula", false, false);
                break;

            case 2:
                showMyTraining("myEvents", false, false);
                break;

            case 4:
                showMyTraining("myExternalCourses", false, false);
                break;
        }
    }

    /**
     * Switches the drawer button icon between the text and accent icons as the content drawer's
     * category changes. A "Pillars" item uses id -2 for the text icon. Otherwise id 0 with an
     * empty description uses it.
     */
    @Override
    public void onBlockCategoryChanged(ContentItem contentItem, Category currentCategory, int academyId)
    {
        // The title match ignores case, so "pillars" and "PILLARS" also take this branch.
        if(contentItem != null && "Pillars".equalsIgnoreCase(contentItem.getTitle()))
            drawerButton.setImageDrawable(currentCategory.getId() == -2 ? SchooxUtils.getTextIcon() : SchooxUtils.getAccentIcon());
        else
            drawerButton.setImageDrawable(currentCategory.getId() == 0 && contentItem.getDescription().equalsIgnoreCase("") ? SchooxUtils.getTextIcon() : SchooxUtils.getAccentIcon());

    }

    /**
     * Home-page add action. It opens the courses tab of My Training with a back-stack entry.
     */
    @Override
    public void onAddClicked()
    {
        showMyTraining("myCourses", false, true);
    }

    /**
     * Home-page refresh action. It opens the academy wall with a "feeds" back-stack entry.
     */
    @Override
    public void onHomeRefreshed()
    {
        showWall(true);
    }

    /**
     * Opens the groups list with a back-stack entry. The visibility flag decides whether only the
     * member's groups are shown.
     */
    @Override
    public void onVisibilityChanged(boolean visible)
    {
        showGroups(true, visible);
    }

    /**
     * Opens the course catalog with a "courses" back-stack entry.
     */
    @Override
    public void onAllClicked()
    {
        showCourses(academy, true);
    }

    /**
     * Opens the events tab of My Training with a back-stack entry.
     */
    @Override
    public void onRefresh()
    {
        showMyTraining("myEvents", false, true);
    }

    /**
     * Starts the job training dashboard with the chosen tab number under "selectedFilter".
     */
    @Override
    public void onTabSelected(int tab)
    {
        Intent intent = new Intent(this, Activity_JobTrainingDashboard.class);
        // The empty bundle added next leaves the "selectedFilter" extra in place.
        intent.putExtra("selectedFilter", tab);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the curricula catalog. This path adds no back-stack entry.
     */
    @Override
    public void onEmptyState()
    {
        showCurricula(academy, true);
    }

    /**
     * Opens the member's dashboard. showMyDashboard adds no back-stack entry.
     */
    @Override
    public void onSettingsOpened()
    {
        showMyDashboard();
    }

    /**
     * Opens the onboarding dashboard. showMyOnboarding adds no back-stack entry.
     */
    @Override
    public void onPromoDismissed()
    {
        showMyOnboarding();
    }

    /**
     * Block updates from the content fragment need no action here.
     */
    @Override
    public void onBlocksUpdated(List<ContentItem> contentItems)
    {

    }

    /**
     * A member who chose to rate is sent to the store listing. Otherwise the in-app feedback
     * screen opens with the member id and name.
     */
    @Override
    public void onRatingSelected(boolean userRatedApp)
    {
        if (userRatedApp)
        {
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            // These flags open the store as a separate document task that leaves no history entry
            // behind it.
            int androidRFlag = Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent
                    .addFlags(androidRFlag);

            try
            {
                startActivity(marketIntent);
            }
            catch (ActivityNotFoundException e)
            {
                // When no app handles the market scheme, the web store page for this package is
                // opened.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        else
        {
            // The feedback state carries the member id and the stored name, which is empty when
            // none is stored.
            Intent intent = new Intent(this, Activity_AppRatingFeedback.class);
            intent.putExtra("state", new Activity_AppRatingFeedback.AppRatingState(app.getMemberId(), SchooxUtils.getAuthPrefs(homeActivity).getString("name", "")));
            startActivity(intent);
        }
    }

    /**
     * Defers the rating prompt through the shared rating counter.
     */
    @Override
    public void onNotNowClicked()
    {
        getSchooxApplication().getAppRating().postponeRating();
    }

    /**
     * The offline banner follows the network state and is re-evaluated on every resume.
     */
    private void updateOfflineBanner()
    {
        if (!SchooxUtils.hasNetwork(this))
        {
            offlineBanner.setVisibility(View.VISIBLE);
        }
        else
        {
            offlineBanner.setVisibility(View.GONE);
        }
    }
}
