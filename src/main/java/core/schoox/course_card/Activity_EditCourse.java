/*
 * Creates a new course or edits an existing one. onCreate takes isCreate and courseId, then
 * fetches form data from course_edit.php with UrlFetchTask. onItemsLoaded installs
 * CourseCardFragment, plus CategoryPickerFragment when the layout has a categories container, and
 * sets the save handler. The fragments report each field edit through listener callbacks that only
 * store the value. saveCourse checks the form, builds JSON with buildCourseJson and runs
 * CreateCourseTask or EditCourseInfoTask. onCourseUpdated, onCourseLoaded and onAccessChecked
 * either broadcast the change and move on, or show a network error and turn save back on. Without
 * the container the flow takes two steps: a button tagged "add" swaps in the category picker and
 * retags itself "save".
 */
package core.schoox.course_card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.Course;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.skillsManualAssessment.ItemSpinnerAdapter.SpinnerItem;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditCourse extends SchooxActivity implements NetworkCallback, CategoryPickerFragment.CategoryChoiceListener, CourseCardFragment.CourseCardListener {


    /**
     * hasContainer is true when the layout shows the info card and the categories together;
     * otherwise categories come as a second step.
     */
    private boolean isCreate, hasContainer;
    private Activity_EditCourse activity;
    private Application_Schoox application;
    private ProgressBar progressBar;
    /**
     * The form-data fetch; onResume starts one only when this is null.
     */
    private AsyncTask loadTask;
    private int courseId;
    private Button saveButton;
    /**
     * Null until a fragment reports a value; buildCourseJson substitutes defaults for some of
     * them.
     */
    private Integer complianceCourse, courseRating, courseDiscussions, expirationMonths, copyright, licence, licence2 ;
    private String title, description, level, language, licenceLink;
    /**
     * category comes from the picker and must be set before saving; academyCategory comes from the
     * info card.
     */
    private SpinnerItem category, academyCategory;

    /**
     * Only the chosen item is stored; toUpdate is not read.
     */
    @Override
    public void onCategoryChosen(boolean toUpdate, SpinnerItem category) {
        this.category = category;
    }

    @Override
    public void onCategoryChanged(SpinnerItem academyCategory) {
        this.academyCategory = academyCategory;
    }

    @Override
    public void onCommercialChanged(Integer licence) {
        this.licence = licence;
    }

    @Override
    public void onModifyChanged(Integer complianceCourse) {
        this.complianceCourse = complianceCourse;
    }

    @Override
    public void onModifySelected(Integer licence2) {
        this.licence2 = licence2;
    }

    @Override
    public void onReviewChanged(Integer courseRating) {
        this.courseRating = courseRating;
    }

    @Override
    public void onDiscussionChanged(Integer courseDiscussions) {
        this.courseDiscussions = courseDiscussions;
    }

    @Override
    public void onExpirationChanged(Integer expirationMonths) {
        this.expirationMonths = expirationMonths;
    }

    @Override
    public void onLanguageChanged(String language) {
        this.language = language;
    }

    @Override
    public void onLevelChanged(String value) {

        this.level = value;
    }

    @Override
    public void onLicenceTypeChanged(Integer copyright) {

        this.copyright = copyright;
    }

    @Override
    public void onLicenceUrlChanged(String url) {
        this.licenceLink = url;
    }

    @Override
    public void onDescriptionChanged(String text) {

        this.description = text;
    }

    @Override
    public void onTitleChanged(String text) {
        this.title = text;
    }

    /**
     * On success it broadcasts the whole course on "update-course" and its id, title and category
     * fields on "update-course-list", then closes. A null course re-enables save, which saveCourse
     * had disabled.
     */
    @Override
    public void onCourseUpdated(CourseInfo course) {
        if (course != null) {
            Intent local = new Intent("update-course");
            local.putExtra("course", course);

            LocalBroadcastManager.getInstance(this).sendBroadcast(local);

            Intent local2 = new Intent("update-course-list");
            local2.putExtra("courseId", course.getId());
            local2.putExtra("courseTitle", course.getTitle());
            local2.putExtra("academyCategoryId", course.getAcademyCategoryId());
            local2.putExtra("academyCategoryName", course.getAcademyCategoryName());
            local2.putExtra("categoryId", course.getCategoryId());
            local2.putExtra("categoryName", course.getCategoryName());

            LocalBroadcastManager.getInstance(this).sendBroadcast(local2);

            finish();
            SchooxUtils.logDebug(course.toString());
        } else {
            SchooxUtils.showNetworkError(activity);
            enableSave();
        }
    }

    /**
     * Marks the academy's courses as updated, then fetches the course card for the returned id
     * with LoadCourseTask.
     */
    @Override
    public void onCourseLoaded(CourseInfo value) {
        if (value != null) {
            application.getAcademy().setCoursesUpdated(true);
            String url = SchooxUtils.mobileApiUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" +
                    value.getId() + "&acadId=" + Application_Schoox.getInstance().getAcademy().getId();

            LoadCourseTask loadTask = new LoadCourseTask(value.getId(), activity, true);
            loadTask.execute(url);

        } else {

            SchooxUtils.showNetworkError(activity);
            enableSave();
        }

    }

    /**
     * Broadcasts the new course, then opens its course card and closes this screen. The mode is 4
     * when rating is shown, else 1 if enrolled, else 2; for example, no rating and enrolled gives
     * 1. The allowed flag is not read.
     */
    @Override
    public void onAccessChecked(Course c, boolean allowed) {
        if (c != null) {
            Intent local = new Intent("update-course-insert-new");
            local.putExtra("newCourse", c);
            SchooxUtils.logDebug(c.toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(local);

            Intent i = new Intent(activity, Activity_CourseCard.class);
            Bundle bundles = new Bundle();
            bundles.putInt("courseId", c.getParentKey());
            bundles.putString("courseTitle", c.getTitle());
            bundles.putString("imageUrl", c.getImageURL());
            bundles.putInt("progress", (int) c.getProgress());
            bundles.putInt("mode", (c.isShowRating() ? 4 :
                    c.isEnrolled() ? 1 : 2));
            bundles.putString("coupon", c.getDisplayName());
            i.putExtras(bundles);
            startActivity(i);
            finish();
        } else {
            SchooxUtils.showNetworkError(activity);
            enableSave();
        }
    }

    /**
     * Posts to the UI thread so the button can be changed from whatever thread calls this.
     */
    @Override
    public void onLoadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                disableSave();
            }
        });

    }

    /**
     * The click handler checks the view tag on each click, so retagging the button switches
     * between the category step and saving without a new listener. commitNow makes the fragments
     * findable by tag at once.
     */
    @Override
    public void onItemsLoaded(CreateCourseLists items) {
        if (items != null) {
            // set save button
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag().equals("add"))
                        onAddToCategory(v, items);
                    else
                        saveCourse();
                }
            });

            if (hasContainer) {
                CategoryPickerFragment cf = CategoryPickerFragment.newInstance(isCreate, items.getMarketplaceCategories(), items.getCourseInfo(), activity);
                androidx.fragment.app.FragmentTransaction cct = getSupportFragmentManager().beginTransaction();
                cct.add(ViewIds.categories_container, cf, "categories");
                cct.commitNow();
            }

            CourseCardFragment ccf = CourseCardFragment.newInstance(isCreate, courseId, items, activity, activity);
            androidx.fragment.app.FragmentTransaction cct = getSupportFragmentManager().beginTransaction();
            cct.add(ViewIds.content_container, ccf, "info");
            cct.commitNow();
            hideProgress();

        } else {
            SchooxUtils.showNetworkError(activity);
            hideProgress();
        }
    }

    public void onAddToCategory(View v, CreateCourseLists items) {
        if (title != null && title.length() >= 3 && title.length() <= 255) {

            if (copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(licenceLink).matches()) {
                ((CourseCardFragment) getSupportFragmentManager().findFragmentByTag("info")).highlightSection(2);
                return;
            }
        } else {
            ((CourseCardFragment) getSupportFragmentManager().findFragmentByTag("info")).highlightSection(1);
            return;
        }

        if (isCreate)
            saveButton.setText(SchooxUtils.translate("Create Course"));
        else
            saveButton.setText(SchooxUtils.translate("Save Course"));

        CategoryPickerFragment cf = CategoryPickerFragment.newInstance(isCreate, items.getMarketplaceCategories(), items.getCourseInfo(), activity);
        androidx.fragment.app.FragmentTransaction cct = getSupportFragmentManager().beginTransaction();
        // Putting the swap on the back stack lets Back return to the info card, and onBackPressed
        // then restores the "add" tag.
        cct.addToBackStack("info");
        cct.replace(ViewIds.content_container, cf, "categories");
        cct.commit();

        // The next click on the button now runs saveCourse.
        v.setTag("save");


    }

    /**
     * With the container the title and link checks run here, since no category step ran them. A
     * missing category shows a snackbar and stops.
     */
    public void saveCourse() {

        if (hasContainer) {
            if (title == null || title.length() < 3 || title.length() > 255) {
                ((CourseCardFragment) getSupportFragmentManager().findFragmentByTag("info")).highlightSection(1);
                return;
            }

            if (copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(licenceLink).matches()) {
                ((CourseCardFragment) getSupportFragmentManager().findFragmentByTag("info")).highlightSection(2);
                return;
            }

        }

        if (category == null) {
            SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Select some category"));
            return;
        }


        // Disabled before the task starts so repeated taps cannot submit twice; the failure
        // callbacks turn it back on.
        disableSave();


        JSONObject value = buildCourseJson(isCreate);


        if (isCreate) {
            CreateCourseTask createTask = new CreateCourseTask(activity);

            createTask.execute(value.toString());
        } else {
            EditCourseInfoTask createTask = new EditCourseInfoTask(activity);
            createTask.execute(value.toString());
        }

    }


    public void disableSave() {
        saveButton.setEnabled(false);

    }

    public void enableSave() {
        saveButton.setEnabled(true);

    }


    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public JSONObject buildCourseJson(Boolean isCreate) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("title", title);
            obj.put("description", description);
            JSONObject cat = new JSONObject();
            cat.put("id", Integer.parseInt(category.code));
            cat.put("name", category.label);
            obj.put("category", cat);

            JSONObject aCat = new JSONObject();
            aCat.put("id", Integer.parseInt(academyCategory.code));
            aCat.put("name", academyCategory.label);
            obj.put("academyCategory", aCat);

            obj.put("level", level);
            obj.put("academyId", application.getAcademy().getId());

            obj.put("complianceCourse", complianceCourse == null ? 1 : complianceCourse);
            obj.put("courseRating", courseRating == null ? 1 : courseRating);
            obj.put("courseDiscussions", courseDiscussions == null ? 0 : courseDiscussions);
            obj.put("copyright", copyright);

            if (copyright == 2) {
                obj.put("licence", licence == null ? 4 : licence);
                obj.put("licence2", licence2);
            }

            obj.put("language", language);
            obj.put("expirationMonths", expirationMonths);
            obj.put("licencelink", licenceLink == null ? "" : licenceLink);

            if (!isCreate)
                obj.put("id", courseId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;

    }

    /**
     * super runs first so that, in the two-step layout, the back stack pops from the picker to the
     * info card before the button reverts to "Add to Category".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SchooxUtils.logDebug("backpressed");
        if (hasContainer)
            finish();
        else {
            saveButton.setText(SchooxUtils.translate("Add to Category"));
            saveButton.setTag("add");
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_course);

        if (savedInstanceState == null) {

            // Defaults to creating when the intent has no flag; courseId defaults to 0.
            isCreate = getIntent().getBooleanExtra("isCreate", true);
            courseId = getIntent().getIntExtra("courseId", 0);
        } else {
            isCreate = savedInstanceState.getBoolean("isCreate");
            courseId = savedInstanceState.getInt("courseId");
        }

        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        showProgress();
        activity = this;
        application = (Application_Schoox) getApplication();

        setToolbarTitle(isCreate ? SchooxUtils.translate("Create Course") : SchooxUtils.translate("Edit Course"));

        enableHomeButton();

        if (findViewById(ViewIds.categories_container) != null)
            hasContainer = true;

        saveButton = (Button) findViewById(ViewIds.save_button);

        // With the container, the first click saves directly, labelled for create or edit.
        if (findViewById(ViewIds.categories_container) != null) {
            hasContainer = true;
            if (isCreate)
                saveButton.setText(SchooxUtils.translate("Create Course"));
            else
                saveButton.setText(SchooxUtils.translate("Save Course"));
            saveButton.setTag("save");
        } else
            saveButton.setTag("add");

        // The base URL and the query go in as two arguments: create sends the academy id, and edit
        // sends courseId.
        loadTask = new UrlFetchTask(this).execute(
                SchooxUtils.mobileApiUrl + "mobile/course_edit.php",
                isCreate ? "?action=get_create_course_info&acadId=" + application.getAcademy().getId() :
                        "?action=get_course_editing_info&courseId=" + courseId);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {

        super.onResume();


        if (loadTask == null)
            loadTask = new UrlFetchTask(this).execute(
                    SchooxUtils.mobileApiUrl + "mobile/course_edit.php",
                    isCreate ? "?action=get_create_course_info&acadId=" + application.getAcademy().getId() :
                            "?action=get_course_editing_info&courseId=" + courseId);
    }

    /**
     * Keeps isCreate and courseId so a recreated activity restores them rather than reading the
     * intent, and cancels the running fetch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCreate", isCreate);
        outState.putInt("courseId", courseId);
        if (loadTask != null)
            loadTask.cancel(true);

    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTitleReceived(String jResult) {

    }

    @Override
    public void onResponseReceived(String jResult) {

    }

    @Override
    public void onStatusReceived(String jResult) {

    }

    @Override
    public void onWarningReceived(String error) {

    }

    @Override
    public void onErrorReceived(String error) {

    }

    @Override
    public void onMessageReceived(String s) {

    }

    @Override
    public void onJsonReceived(JSONObject jsonResponse) {

    }

    @Override
    public void onLoadStarted() {

    }

    /**
     * Shows the progress bar again when a fragment asks for a refresh.
     */
    @Override
    public void onRefreshRequested() {
        showProgress();
    }

    @Override
    public void onEmptyResponse() {

    }

}
