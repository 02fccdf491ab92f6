/*
 * Runs a global search screen. Typed text is debounced, sent with the academy id to a mobile
 * search endpoint on a background task, and the JSON reply is split into course, curriculum,
 * content and event lists, one per section. While the field holds fewer than three characters,
 * recent searches show instead, and picking one refills the field and runs the same debounced
 * path. The watcher, the delayed check and the task's completion step all share the four result
 * lists, the current key, the keystroke deadline and the searching flag. Tapping a result opens
 * its card screen, and a see-all link reopens the home screen at the matching feature.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.Activity_Home;
import core.schoox.FeatureTarget;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Activity_SingleContent;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentItem2;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.courses.Course;
import core.schoox.courses2.Curriculum;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.events2.Event;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one SearchTask runs at a time, guarded by the searching flag. Results arrive by appending
 * to whichever result lists the fields hold at completion, and the delayed check replaces those
 * lists with new empty ones before each search.
 */
public class Activity_NewGlobalSearch extends SchooxActivity {

    /**
     * One adapter per section. Each gets its result list once when a search starts, which empties
     * the section, and again in showResults once the list is filled.
     */
    private SearchResultsAdapter coursesAdapter, curriculaAdapter, eventsAdapter, contentAdapter;
    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView scrollView;
    private EditText searchEdit;
    private Academy session;
    /**
     * Holds the last typed text of at least three characters, or an empty string once the field is
     * emptied. Text of one or two characters leaves it unchanged, so it can still hold an older,
     * longer query. SearchTask sends this key, rotation saves it, and the see-all links store it
     * as a recent search.
     */
    private String searchKey = "";
    /**
     * Holds a deadline rather than an input time: the time of the latest keystroke plus one
     * second. A delayed check searches only once the clock has reached it, so each new keystroke
     * pushes the search back.
     */
    private long lastInputTime;
    private Handler handler;
    /**
     * Column count for every section grid and the span a footer takes. At 1, each row holds one
     * item, and the footer span equals an item span.
     */
    private int spanCount = 1;
    /**
     * True from the start of a SearchTask until its onPostExecute, which may set it again when it
     * starts a follow-up search for a newer key.
     */
    private boolean searching = false;

    // Course layout
    private LinearLayout coursesLayout, coursesSeeAllLayout;
    private TextView coursesTitle, coursesSeeAllText, coursesEmptyText;
    private RecyclerView coursesRecycler;

    // Curricula layout
    private LinearLayout curriculaLayout, curriculaSeeAllLayout;
    private TextView curriculaTitle, curriculaSeeAllText, curriculaEmptyText;
    private RecyclerView curriculaRecycler;

    // Events layout
    private LinearLayout eventsLayout, eventsSeeAllLayout;
    private TextView eventsTitle, eventsSeeAllText, eventsEmptyText;
    private RecyclerView eventsRecycler;

    // Content layout
    private LinearLayout contentLayout, contentSeeAllLayout;
    private TextView contentTitle, contentSeeAllText, contentEmptyText;
    private RecyclerView contentRecycler;
     //Recent Layout
    private RelativeLayout recentContainer;
    private RecyclerView recentRecycler;
    private TextView recentTitle, clearButton, recentEmptyText;

    private SuggestionAdapter recentSearchAdapter;
    /**
     * Shortest text that is searched. Shorter text shows the recent searches instead.
     */
    private static int minQueryLength = 3;

    private ImageView clearIcon;

    private ProgressBar progressBar;

    /**
     * Replaced with new empty lists before each search and filled by SearchTask.onPostExecute.
     * showResults, openResult and the recent-search check all read whatever lists these fields
     * hold at that moment.
     */
    public List<SearchItem> courseResults = new ArrayList<>();
    public List<SearchItem> curriculumResults = new ArrayList<>();
    public List<SearchItem> contentResults = new ArrayList<>();
    public List<SearchItem> eventResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature flags read from this academy decide which sections and see-all links are
        // shown.
        session = Application_Schoox.getInstance().getAcademy();

        // Brand index 6 gets its own layout. Both layouts must contain every view id looked up
        // below.
        if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
            setContentView(LayoutIds.B0);

        } else {
            setContentView(LayoutIds.A0);

        }

        // After recreation the saved key comes back into the field. One or two typed characters
        // are never restored, since searchKey never holds them.
        if (savedInstanceState != null) {
            searchKey = savedInstanceState.getString("search_key", "");
        }

        // Created on the main thread, so posted checks run there and can touch the views and
        // shared fields directly.
        handler = new Handler();
        coordinatorLayout = (CoordinatorLayout) findViewById(ViewIds.r8);
        setToolbarTitle(SchooxUtils.translate("Search"));
        setupToolbar();
        scrollView = findViewById(ViewIds.Ey);
        progressBar = (ProgressBar) findViewById(ViewIds.vm);

        // Each setup step reads the session flags once, and nothing else changes a section's outer
        // visibility. A section hidden here therefore stays hidden for the life of the screen.
        setupCoursesSection();
        setupCurriculaSection();
        setupContentSection();
        setupEventsSection();

        clearIcon = findViewById(ViewIds.xS);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text goes through the watcher with length 0, which shows recent
                // searches and resets the key to empty.
                searchEdit.setText("");
            }
        });

        searchEdit = findViewById(ViewIds.Gy);
        searchEdit.setHint(SchooxUtils.translate("Type to search (min 3 characters)"));
        // Set before the watcher is added, so this text, including a restored key, does not by
        // itself post a search.
        searchEdit.setText(searchKey);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
                // Deadline for the delayed check below. Keystrokes at t=0 and t=400 ms give
                // deadlines 1000 and 1400. The first check runs at about 1000, finds 1000 < 1400
                // and does nothing, so only the second check searches.
                lastInputTime = System.currentTimeMillis() + 1000L;
                TransitionManager.beginDelayedTransition(coordinatorLayout);

                // With three or more characters, the key follows the text and the delayed check is
                // posted.
                if (s.length() >= minQueryLength) {
                    searchKey = s.toString();
                    recentContainer.setVisibility(View.GONE);
                } else {
                    // With fewer than three characters, the results are hidden and the recent list
                    // is refreshed on every keystroke.
                    recentContainer.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    // Re-read and reversed for display, with the empty message shown when nothing
                    // is stored.
                    List<String> recentSearches = RecentSearches.getRecentSearches();
                    Collections.reverse(recentSearches);
                    recentSearchAdapter.setSuggestions(recentSearches);
                    recentEmptyText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
                    // An empty field resets the key and still posts the check, which then finds a
                    // zero-length key and starts nothing. One or two characters return before
                    // posting. Because the deadline was just moved, any checks posted earlier also
                    // do nothing.
                    if (s.length() == 0) {
                        searchKey = "";
                    } else {
                        return;
                    }
                }

                // Search only once typing has paused for the delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both conditions must hold. The current time must have reached the latest
                        // keystroke deadline, and the key must still be at least three characters
                        // long.
                        if (System.currentTimeMillis() >= (lastInputTime) && searchKey.length() >= minQueryLength) {
                            // Hides both the recent list and the old results while the new request
                            // is pending.
                            TransitionManager.beginDelayedTransition(coordinatorLayout);
                            recentContainer.setVisibility(View.GONE);
                            scrollView.setVisibility(View.GONE);

                            // Fresh lists are created and handed to the adapters before the
                            // request, so a new task appends into empty lists rather than onto the
                            // previous search's items.
                            courseResults = new ArrayList<>();
                            curriculumResults = new ArrayList<>();
                            contentResults = new ArrayList<>();
                            eventResults = new ArrayList<>();

                            coursesAdapter.setItems(courseResults);
                            curriculaAdapter.setItems(curriculumResults);
                            contentAdapter.setItems(contentResults);
                            eventsAdapter.setItems(eventResults);

                            // Only one SearchTask runs at a time. While one is in flight, further
                            // debounced checks clear the lists but start nothing; onPostExecute
                            // then searches the newer key, if still long enough, instead of
                            // showing the old results.
                            if (!searching) {
                                searching = true;
                                new SearchTask(searchKey).execute();
                                // The progress bar stays up until a completion step that does not
                                // start a follow-up search.
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 1000L);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TransitionManager.beginDelayedTransition(coordinatorLayout);
                // On gaining focus with at most three characters, the recent list is shown. Losing
                // focus, or gaining it with longer text, hides the list.
                if (hasFocus && searchEdit.getText().length() <= minQueryLength) {
                    showRecentSearches();
                } else {
                    recentContainer.setVisibility(View.GONE);
                }
            }
        });

        // These recent-search views are looked up after the listeners are attached. The listeners
        // only use them on later input or on the requestFocus at the end, so that call has to stay
        // after these lookups.
        recentContainer = findViewById(ViewIds.YB);
        recentRecycler = findViewById(ViewIds.XB);

        recentSearchAdapter = new SuggestionAdapter();
        recentSearchAdapter.setOnSuggestionClickListener(new SuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(String suggestion) {
                // Setting the text runs the watcher, so a suggestion of three or more characters
                // goes through the same one-second debounced search. The cursor is then moved to
                // the end.
                searchEdit.setText(suggestion);
                searchEdit.setSelection(suggestion.length());
            }
        });
        // Hidden until the field gains focus or its text drops below three characters.
        recentContainer.setVisibility(View.GONE);
        recentRecycler.setAdapter(recentSearchAdapter);
        recentRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        recentTitle = findViewById(ViewIds.cu);
        recentTitle.setText(SchooxUtils.translate("Recent Searches"));

        clearButton = findViewById(ViewIds.G6);
        clearButton.setText(SchooxUtils.translate("Clear"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored searches, then re-reads them so the adapter and the empty
                // message show what storage now holds.
                RecentSearches.clearRecentSearches();
                List<String> recentSearches = RecentSearches.getRecentSearches();
                Collections.reverse(recentSearches);
                TransitionManager.beginDelayedTransition(coordinatorLayout);
                recentSearchAdapter.setSuggestions(recentSearches);
                recentEmptyText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        recentEmptyText = findViewById(ViewIds.md);
        recentEmptyText.setText(SchooxUtils.translate("No recent searches"));

        // Focusing the field may run the focus listener, which shows recent searches while the
        // field holds three characters or fewer.
        searchEdit.requestFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the key survives recreation. The result lists are rebuilt only by a new search.
        outState.putString("search_key", searchKey);
    }

    private void setupCoursesSection() {
        coursesLayout = (LinearLayout) findViewById(ViewIds.W8);
        // The section shows when any of the four course flags is set. The same four-flag check
        // gates its see-all link in showResults.
        if (session.getHasAllCourses() || session.getHasMyTrainingCourses() || session.getHasNonCorpCourses() || session.getHasMyTrainingExternalCourses()) {
            coursesLayout.setVisibility(View.VISIBLE);
        } else {
            coursesLayout.setVisibility(View.GONE);
        }
        coursesEmptyText = findViewById(ViewIds.CI);
        coursesEmptyText.setText(SchooxUtils.translate("No courses found"));
        coursesTitle = findViewById(ViewIds.DI);
        coursesTitle.setText(SchooxUtils.translate("Courses"));
        coursesRecycler = (RecyclerView) findViewById(ViewIds.X8);
        coursesSeeAllLayout = (LinearLayout) findViewById(ViewIds.IR);
        coursesSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The default academy opens the home screen at the non-corporate courses feature.
                // Any other academy opens it at the courses feature.
                if (session.isDefaultAcademy()) {
                    bundle.putString("initialScreen", FeatureTarget.NON_CORP.key);
                } else {
                    bundle.putString("initialScreen", FeatureTarget.COURSES.key);
                }
                openHomeWithExtras(bundle);
            }
        });
        coursesSeeAllText = findViewById(ViewIds.cP);
        coursesSeeAllText.setText(SchooxUtils.translate("See All Course Results"));
        coursesAdapter = new SearchResultsAdapter();
        coursesRecycler.setAdapter(coursesAdapter);
        // One column, the same value as spanCount in the other sections.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        // Gives the last position the full row when the adapter reports a footer. Example: five
        // items plus a footer make getItemCount() 6, so position 5 spans spanCount columns and
        // positions 0 to 4 span one each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(coursesAdapter.isFooterShown() && position == coursesAdapter.getItemCount() - 1){
                    return spanCount; // Footer is full-width
                }
                return 1; // Other items are single-width
            }
        });

        // Spacing of 1 dp, converted to pixels for this screen, using the same column count as the
        // layout manager.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spanCount, SchooxUtils.dpToPxForContext(this, 1), true);
        coursesRecycler.setLayoutManager(layoutManager);
        coursesRecycler.addItemDecoration(itemDecoration);

        // Every section sends taps to openResult, which picks the screen from the item's type, not
        // from the section it was tapped in.
        coursesAdapter.setOnItemClickListener(new SearchResultsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchItem item) {
                openResult(item);
            }
        });
    }

    private void setupCurriculaSection() {
        curriculaLayout = (LinearLayout) findViewById(ViewIds.u9);
        // Shown if either curricula flag is set. showResults checks only getHasCurricula for this
        // section's see-all link.
        if (session.getHasCurricula() || session.getHasMyTrainingCurricula()) {
            curriculaLayout.setVisibility(View.VISIBLE);
        } else {
            curriculaLayout.setVisibility(View.GONE);
        }
        curriculaEmptyText = findViewById(ViewIds.QI);
        curriculaEmptyText.setText(SchooxUtils.translate("No curricula found"));
        curriculaTitle = findViewById(ViewIds.RI);
        curriculaTitle.setText(SchooxUtils.translate("Curricula"));
        curriculaRecycler = (RecyclerView) findViewById(ViewIds.v9);
        curriculaSeeAllLayout = (LinearLayout) findViewById(ViewIds.JR);
        curriculaSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("initialScreen", FeatureTarget.CURRICULA.key);
                openHomeWithExtras(bundle);
            }
        });
        curriculaSeeAllText = findViewById(ViewIds.dP);
        curriculaSeeAllText.setText(SchooxUtils.translate("See All Curriculum Results"));
        curriculaAdapter = new SearchResultsAdapter();
        curriculaRecycler.setAdapter(curriculaAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        // Same footer rule as the courses grid, checked against the curricula adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(curriculaAdapter.isFooterShown() && position == curriculaAdapter.getItemCount() - 1){
                    return spanCount; // Footer is full-width
                }
                return 1; // Other items are single-width
            }
        });
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spanCount, SchooxUtils.dpToPxForContext(this, 1), true);
        curriculaRecycler.setLayoutManager(layoutManager);
        curriculaRecycler.addItemDecoration(itemDecoration);

        curriculaAdapter.setOnItemClickListener(new SearchResultsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchItem item) {
                openResult(item);
            }
        });
    }

    private void setupContentSection() {
        contentLayout = (LinearLayout) findViewById(ViewIds.o8);
        // Shown only with the library flag. Its see-all link in showResults checks no flag, only
        // the result count.
        if (session.getHasLibrary()) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        contentEmptyText = findViewById(ViewIds.hI);
        contentEmptyText.setText(SchooxUtils.translate("No content found"));
        contentTitle = findViewById(ViewIds.iI);
        contentTitle.setText(SchooxUtils.translate("Content"));
        contentRecycler = (RecyclerView) findViewById(ViewIds.p8);
        contentSeeAllLayout = (LinearLayout) findViewById(ViewIds.HR);
        contentSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("initialScreen", FeatureTarget.CONTENT.key);
                // Opens the content feature at a category built here with id 0, parent id -1 and a
                // translated "All Content" name, passed as a serialized extra.
                Category allContent = new Category();
                allContent.setId(0);
                allContent.setParentId(-1);
                allContent.setName(SchooxUtils.translate("All Content"));
                bundle.putSerializable("category", allContent);
                openHomeWithExtras(bundle);
            }
        });
        contentSeeAllText = findViewById(ViewIds.bP);
        contentSeeAllText.setText(SchooxUtils.translate("See All Content Results"));
        contentAdapter = new SearchResultsAdapter();
        contentRecycler.setAdapter(contentAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(contentAdapter.isFooterShown() && position == contentAdapter.getItemCount() - 1){
                    return spanCount; // Footer is full-width
                }
                return 1; // Other items are single-width
            }
        });
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spanCount, SchooxUtils.dpToPxForContext(this, 1), true);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.addItemDecoration(itemDecoration);

        contentAdapter.setOnItemClickListener(new SearchResultsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchItem item) {
                openResult(item);
            }
        });
    }

    private void setupEventsSection() {
        eventsLayout = (LinearLayout) findViewById(ViewIds.he);
        // The section uses getHasEvents, while its see-all link in showResults uses
        // getHasILTEvents, so the section can show without the link.
        if (session.getHasEvents()) {
            eventsLayout.setVisibility(View.VISIBLE);
        } else {
            eventsLayout.setVisibility(View.GONE);
        }
        eventsEmptyText = findViewById(ViewIds.HJ);
        eventsEmptyText.setText(SchooxUtils.translate("No events found"));
        eventsTitle = findViewById(ViewIds.IJ);
        eventsTitle.setText(SchooxUtils.translate("Events"));
        eventsRecycler = (RecyclerView) findViewById(ViewIds.ke);
        eventsSeeAllLayout = (LinearLayout) findViewById(ViewIds.KR);
        eventsSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("initialScreen", FeatureTarget.EVENTS.key);
                openHomeWithExtras(bundle);
            }
        });
        eventsSeeAllText = findViewById(ViewIds.eP);
        eventsSeeAllText.setText(SchooxUtils.translate("See All Event Results"));
        eventsAdapter = new SearchResultsAdapter();
        eventsRecycler.setAdapter(eventsAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(eventsAdapter.isFooterShown() && position == eventsAdapter.getItemCount() - 1){
                    return spanCount; // Footer is full-width
                }
                return 1; // Other items are single-width
            }
        });
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spanCount, SchooxUtils.dpToPxForContext(this, 1), true);
        eventsRecycler.setLayoutManager(layoutManager);
        eventsRecycler.addItemDecoration(itemDecoration);

        eventsAdapter.setOnItemClickListener(new SearchResultsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchItem item) {
                openResult(item);
            }
        });
    }

    private void showResults() {
        // Each section shows either its list or its empty message. Example: two course results
        // show the list and hide the empty text. The see-all link stays hidden, because it needs
        // at least three results and a course flag.
        coursesRecycler.setVisibility(courseResults.isEmpty() ? View.GONE : View.VISIBLE);
        curriculaRecycler.setVisibility(curriculumResults.isEmpty() ? View.GONE : View.VISIBLE);
        contentRecycler.setVisibility(contentResults.isEmpty() ? View.GONE : View.VISIBLE);
        eventsRecycler.setVisibility(eventResults.isEmpty() ? View.GONE : View.VISIBLE);

        coursesEmptyText.setVisibility(courseResults.isEmpty() ? View.VISIBLE : View.GONE);
        curriculaEmptyText.setVisibility(curriculumResults.isEmpty() ? View.VISIBLE : View.GONE);
        contentEmptyText.setVisibility(contentResults.isEmpty() ? View.VISIBLE : View.GONE);
        eventsEmptyText.setVisibility(eventResults.isEmpty() ? View.VISIBLE : View.GONE);

        // See-all links need three or more results plus the flags checked on each line. Content
        // needs only the count.
        coursesSeeAllLayout.setVisibility(courseResults.size() >= 3 && (session.getHasAllCourses() || session.getHasMyTrainingCourses() || session.getHasNonCorpCourses() || session.getHasMyTrainingExternalCourses()) ? View.VISIBLE : View.GONE);
        curriculaSeeAllLayout.setVisibility(curriculumResults.size() >= 3 && session.getHasCurricula() ? View.VISIBLE : View.GONE);
        contentSeeAllLayout.setVisibility(contentResults.size() >= 3 ? View.VISIBLE : View.GONE);
        eventsSeeAllLayout.setVisibility(eventResults.size() >= 3 && session.getHasILTEvents() ? View.VISIBLE : View.GONE);

        // The transition starts before the scroll view becomes visible, so the change is animated.
        TransitionManager.beginDelayedTransition(coordinatorLayout);
        scrollView.setVisibility(View.VISIBLE);

        // The adapters get the filled lists last. These are the same list objects they were handed
        // when the search began, passed again now that they hold results.
        coursesAdapter.setItems(courseResults);
        curriculaAdapter.setItems(curriculumResults);
        contentAdapter.setItems(contentResults);
        eventsAdapter.setItems(eventResults);
    }

    /**
     * Used after a failed or cancelled request. Every section shows its empty message and no
     * see-all link, and the adapters are left as they are.
     */
    private void showNoResults() {
        coursesRecycler.setVisibility(View.GONE);
        curriculaRecycler.setVisibility(View.GONE);
        contentRecycler.setVisibility(View.GONE);
        eventsRecycler.setVisibility(View.GONE);

        coursesEmptyText.setVisibility(View.VISIBLE);
        curriculaEmptyText.setVisibility(View.VISIBLE);
        contentEmptyText.setVisibility(View.VISIBLE);
        eventsEmptyText.setVisibility(View.VISIBLE);

        coursesSeeAllLayout.setVisibility(View.GONE);
        curriculaSeeAllLayout.setVisibility(View.GONE);
        contentSeeAllLayout.setVisibility(View.GONE);
        eventsSeeAllLayout.setVisibility(View.GONE);

        TransitionManager.beginDelayedTransition(coordinatorLayout);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Used by the focus listener; the watcher and the clear button repeat these steps inline. The
     * list is shown in the reverse of the order getRecentSearches returns.
     */
    private void showRecentSearches() {
        recentContainer.setVisibility(View.VISIBLE);
        List<String> recentSearches = RecentSearches.getRecentSearches();
        Collections.reverse(recentSearches);
        recentSearchAdapter.setSuggestions(recentSearches);
        recentEmptyText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the target screen from item.type. A type outside the cases does nothing and logs
     * nothing. Each case logs the item's index in its own section list, which indexOf gives as -1
     * if the item is not there.
     */
    private void openResult(SearchItem item) {
        switch (item.type) {
            case 0: // course
                logSearchClick(searchKey, courseResults.indexOf(item));
                Intent courseCardIntent = new Intent(this, Activity_CourseCard.class);
                Bundle bundle = new Bundle();
                // The id is cast to int for the extra. Progress and coupon come from the wrapped
                // Course, so item.item must be a Course for this type.
                bundle.putInt("courseId", (int) item.id);
                bundle.putString("courseTitle", item.title);
                bundle.putString("imageUrl", item.imageUrl);
                bundle.putInt("progress", ((Course) item.item).getProgress());
                bundle.putString("coupon", ((Course) item.item).getCouponCode());
                courseCardIntent.putExtras(bundle);
                startActivity(courseCardIntent);
                break;
            case 1: // curriculum
                logSearchClick(searchKey, curriculumResults.indexOf(item));
                Intent curriculumCardIntent = new Intent(this, Activity_CurriculumCard.class);
                Bundle curriculumBundle = new Bundle();
                // The curriculum id is narrowed to int, and "available" is always the opposite of
                // "enrolled".
                curriculumBundle.putInt("id", Long.valueOf(((Curriculum) item.item).getId()).intValue());
                curriculumBundle.putString("image", ((Curriculum) item.item).getImage());
                curriculumBundle.putString("title", ((Curriculum) item.item).getTitle());
                curriculumBundle.putString("category", ((Curriculum) item.item).getCategoryName());
                curriculumBundle.putBoolean("enrolled", ((Curriculum) item.item).isEnrolled());
                curriculumBundle.putBoolean("available", !((Curriculum) item.item).isEnrolled());
                curriculumCardIntent.putExtras(curriculumBundle);
                startActivity(curriculumCardIntent);
                break;
            case 2: // event
            case 3: // events bundle
                logSearchClick(searchKey, eventResults.indexOf(item));
                // Both event types share one path, and the event's bundle id, not the item type,
                // picks the screen. Example: a type 2 item whose event has bundle id 7 opens the
                // bundles screen with master_id. Bundle id 0 opens the single event card with
                // event_id.
                Event event = (Event) item.item;
                Intent eventCardIntent;
                Bundle bundleData = new Bundle();
                if (event.getBundleId() > 0) {
                    eventCardIntent = new Intent(this, Activity_EventBundles.class);
                    bundleData.putInt("master_id", event.getId());
                    bundleData.putString("bundle_title", event.getTitle());
                } else {
                    eventCardIntent = new Intent(this, Activity_EventCard.class);
                    bundleData.putInt("event_id", event.getId());
                    bundleData.putString("event_title", event.getTitle());
                }
                // Both screens get index 0 and the event's own type.
                bundleData.putInt("sequencial_index", 0);
                bundleData.putInt("type", event.getType());
                eventCardIntent.putExtras(bundleData);
                startActivity(eventCardIntent);
                break;
            case 4: // content item
                logSearchClick(searchKey, contentResults.indexOf(item));
                ContentItem2 contentItem = (ContentItem2) item.item;
                Intent contentsCardIntent = new Intent(this, Activity_SingleContent.class);
                // Only the item id and a false group_content flag are passed.
                contentsCardIntent.putExtra("id", contentItem.getItemId());
                contentsCardIntent.putExtra("group_content", false);
                startActivity(contentsCardIntent);
                break;
        }
    }

    private void openHomeWithExtras(Bundle bundle) {
        // The current key is stored as a recent search before leaving, whether or not any results
        // were found. finish() closes this screen, so Back does not return to it.
        RecentSearches.saveSearchKeyword(searchKey);
        Intent home = new Intent(this, Activity_Home.class);
        home.putExtras(bundle);
        startActivity(home);
        finish();
    }

    /**
     * Logs the query and the tapped item's position under one event name. The position can be -1
     * when the item was not found in its list.
     */
    private void logSearchClick(String query, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("search_term", query);
        bundle.putInt("search_result_position", position);
        AnalyticsLogger.logEvent("search_result_click", bundle);
    }

    /**
     * Keeps the key it was started with in term, so onPostExecute can tell whether the text
     * changed while the request ran.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {

        private String term;

        SearchTask(String term) {
            this.term = term;
        }

        @Override
        protected String doInBackground(String... args) {
            String response = null;
            try {
                String url = SchooxUtils.mobileApiUrl + "mobile/search.php?";
                // The execute() arguments are unused and the key comes from term. The academy id
                // is read from the application when the request runs, not from the session field.
                int acadId = Application_Schoox.getInstance().getAcademy().getAcademyId();
                HashMap<String, String> params = new HashMap<>();
                params.put("acadId", String.valueOf(acadId));
                params.put("q", term);
                // Only a NullPointerException is caught here. A null or empty reply becomes null
                // below, so onPostExecute handles both the same way.
                response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,
                        1, params, null, true);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
            }
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared first so a follow-up search can be started from here.
            searching = false;
            // Example: a task for "java" returns after the key became "javas", so "javas" is
            // searched and the progress bar stays visible. If the key has since become empty, the
            // stale results fall through and are shown.
            if (!term.equals(searchKey) && searchKey.length() >= minQueryLength) {
                searching = true;
                new SearchTask(searchKey).execute();
                return;
            }
            progressBar.setVisibility(View.GONE);
            // With no reply, a network error and the empty state are shown, and nothing is stored
            // as a recent search.
            if (StringUtils.isNullOrEmpty(result)) {
                SchooxUtils.showNetworkError(Activity_NewGlobalSearch.this);
                showNoResults();
                return;
            }

            try {

                // A missing data object throws and lands in the catch below. Each of the four
                // arrays is optional and becomes an empty list when absent.
                JSONObject data = new JSONObject(result).getJSONObject("data");

                JSONArray coursesArray = data.optJSONArray("courses");
                List<Course> courseList = coursesArray != null ? Course.parseList(coursesArray) : new ArrayList<>();

                // Appends into the lists created when the search began, which showResults then
                // hands to the adapters.
                courseResults.addAll(SearchItem.fromCourses(courseList));

                JSONArray curriculaArray = data.optJSONArray("curricula");
                List<Curriculum> curriculumList = new ArrayList<>();
                if (curriculaArray != null) {
                    for (int i = 0; i < curriculaArray.length(); i++) {
                        curriculumList.add(Curriculum.fromJson(curriculaArray.optJSONObject(i)));
                    }
                }

                curriculumResults.addAll(SearchItem.fromCurricula(curriculumList));

                JSONArray contentItemsArray = data.optJSONArray("contentItems");
                List<ContentItem2> contentItemsList = new ArrayList<>();
                if (contentItemsArray != null) {
                    for (int i = 0; i < contentItemsArray.length(); i++) {
                        contentItemsList.add(ApiParser.parseContentItem(contentItemsArray.optJSONObject(i)));
                    }
                }

                contentResults.addAll(SearchItem.fromContent(contentItemsList));

                JSONArray eventArray = data.optJSONArray("events");
                List<Event> eventList = new ArrayList<>();
                if (eventArray != null) {
                    for (int i = 0; i < eventArray.length(); i++) {
                        eventList.add(Event.fromJson(eventArray.optJSONObject(i)));
                    }
                }

                eventResults.addAll(SearchItem.fromEventResults(eventList));

                showResults();

            } catch (Exception e) {
                // Any parsing failure shows the same error and empty state as a missing reply.
                // Lists filled before the failure keep their items.
                SchooxUtils.showNetworkError(Activity_NewGlobalSearch.this);
                SchooxUtils.logError(e);
                showNoResults();
            }
            // Runs after the try/catch, so the term is saved when any list holds items, even if
            // parsing failed partway. A search with no results at all is not saved. Plus signs in
            // the term are stored as spaces.
            if (!courseResults.isEmpty() || !curriculumResults.isEmpty() || !contentResults.isEmpty() || !eventResults.isEmpty()) {
                RecentSearches.addRecentSearch(term.replace("+", " "));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task shows the same network error and empty state as a failed one.
            SchooxUtils.showNetworkError(Activity_NewGlobalSearch.this);
            showNoResults();
        }
    }
}
