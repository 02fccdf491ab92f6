/*
 * Shows the content categories an item belongs to, fetched from the server by element id. onCreate
 * starts the request task at once; its callback toggles the progress bar and list, builds display
 * strings from the response, and sets a string list adapter. A category that has a parent is shown
 * as "Parent / Child". When the server reports more categories than it returned, a final "N more"
 * line is appended. onDestroy cancels the task.
 */
package core.schoox.content_library;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ElementCategories extends SchooxActivity {

    private int elementId;
    private RecyclerView categoriesList;
    private ProgressBar progressBar;
    /**
     * Kept so onDestroy can cancel the request if the activity goes away before it finishes.
     */
    private AsyncTask loadTask;
    private ArrayList<String> categoryNames;
    /**
     * Explicit reference to this activity, used by the callback and by the background task for
     * dialogs, the adapter and the request context.
     */
    private Activity_ElementCategories activity;
    private TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(LayoutIds.activity_element_categories);

        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        categoriesList = (RecyclerView) findViewById(ViewIds.categories_list);
        categoriesList.setLayoutManager(new LinearLayoutManager(this));

        setToolbarTitle(SchooxUtils.translate("Categories"));
        setupToolbar();

        if (savedInstanceState == null) {
            // The "element_id" extra is required, since getExtras() must not be null. After
            // recreation the id comes from the saved bundle.
            elementId = getIntent().getExtras().getInt("element_id");
        } else {
            elementId = savedInstanceState.getInt("element_id");
        }

        headerText = findViewById(ViewIds.categories_header);

        // The callback's onStarted shows the progress bar and hides the list, and onFinished hides
        // the progress bar; onSuccess then shows the list.
        loadTask = new CategoriesLoadTask(new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                progressBar.setVisibility(View.VISIBLE);
                categoriesList.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                // Only a null error message triggers the dialog here. A non-null message is not
                // shown by this callback.
                if (error == null) {
                    SchooxUtils.showNetworkError(activity);
                }
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A null response shows the error and leaves the list hidden and without an
                // adapter.
                if (response == null) {
                    SchooxUtils.showNetworkError(activity);
                    return;
                }

                categoriesList.setVisibility(View.VISIBLE);
                categoryNames = new ArrayList<>();

                try {
                    // A missing "data" throws a JSONException, which shows the network error below.
                    final int countCategories = response.getJSONObject("data").optInt("countCategories");
                    if (countCategories == 1) {
                        headerText.setText(SchooxUtils.translate("This item can be found in the following content category"));
                    } else {
                        headerText.setText(SchooxUtils.translate("This item can be found in the following content categories"));
                    }

                    // A missing "categories" object throws like a missing "data"; a missing
                    // innermost array is checked.
                    JSONArray categories = response.getJSONObject("data").getJSONObject("categories").optJSONArray("data");
                    // A missing or non-array inner "data" shows the error and returns before an
                    // adapter is set.
                    if (categories == null) {
                        SchooxUtils.showNetworkError(activity);
                        return;
                    }

                    for (int i = 0; i < categories.length(); ++i) {
                        JSONObject categoryJSON = (JSONObject) categories.get(i);
                        Category category = parseCategory(categoryJSON);

                        categoryNames.add(category.getName());

                        JSONObject parentJSON = categoryJSON.optJSONObject("parent");
                        // The plain name was added first and is then swapped for the prefixed one.
                        // For example, parent "Sales" and child "Q1" give "Sales / Q1".
                        if (parentJSON != null) {
                           // Replace the plain name with the one prefixed by its parent.
                           categoryNames.remove(categoryNames.size() - 1);

                           Category parent = parseCategory(parentJSON);
                           String name = parent.getName() + " / " + category.getName();

                           categoryNames.add(name);
                        }
                    }

                    // Covers a response that returns fewer items than the total. For example, a
                    // count of 5 with 3 items adds "2 more categories"; a count of 4 with 3 items
                    // adds "1 more category".
                    if (countCategories > categories.length()) {
                        int remainingCount = countCategories - categories.length();
                        String text = remainingCount == 1
                                ? String.format(SchooxUtils.translate("%d more category"), remainingCount)
                                : String.format(SchooxUtils.translate("%d more categories"), remainingCount);
                        categoryNames.add(text);
                    }
                } catch (JSONException e) {
                    // The dialog is shown, and the adapter below is still set with any names
                    // parsed before the exception.
                    SchooxUtils.showNetworkError(activity);
                }

                categoriesList.setAdapter(new StringListAdapter(activity, categoryNames));
            }

        }).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Passing true lets a running request thread be interrupted. The callback handles the
            // outcome of the cancelled task.
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("element_id", elementId);
    }

    private class CategoriesLoadTask extends ApiClient.RequestTask {
        public CategoriesLoadTask(ApiClient.RequestCallback callback) {
            super(callback);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The academy id and element id go into the query string, and the request is a GET.
            String url = SchooxUtils.mobileApiUrl
                    + "library/ajax/v2/get_element_categories.php?action=getItemCategories"
                    + "&academyId=" + Application_Schoox.getInstance().getAcademy().getId()
                    + "&libraryElementId=" + elementId;

            return ApiClient.INSTANCE.executeGet(activity, url, true);
        }
    }

    /**
     * Each field is read separately inside one try block. If "id" is missing, "name" is not read
     * either. If only "name" is missing, the id is still set. In both cases the error is logged
     * and a partly filled Category is returned rather than null.
     */
    public static Category parseCategory(JSONObject json) {
        final Category category = new Category();
        try {
            category.setId(json.getInt("id"));
            category.setName(json.getString("name"));
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        return category;
    }

}
