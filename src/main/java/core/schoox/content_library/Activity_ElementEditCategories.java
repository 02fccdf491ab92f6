/*
 * Builds a category picker in code, checks the categories passed in as already chosen, and on the
 * button posts the checked category ids to the library endpoint with the action that matches the
 * mode. List rows follow allCategories one to one, so a checked position maps straight back to a
 * category id. The post runs in a registered background task. Only a response without an "error"
 * key ends the screen with a result; anything else keeps it open and shows a network error.
 */
package core.schoox.content_library;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Copies a library element into categories (action "copy", several may be chosen) or moves it to
 * another category (action "move", one is chosen). A move returns RESULT_OK with the element's id,
 * so the list it came from can drop it.
 */
public class Activity_ElementEditCategories extends SchooxActivity {
    private String action;
    private int elementId;
    private int originalCategoryId;
    private ArrayList<Category> allCategories;
    private ListView categoriesList;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        action = data.getString("action");
        elementId = data.getInt("element_id");
        // Zero means no original category, and save then leaves originalCategoryId out of the
        // request.
        originalCategoryId = data.getInt("original_category_id", 0);
        allCategories = (ArrayList<Category>) data.getSerializable("all_categories");
        ArrayList<Category> selected = (ArrayList<Category>) data.getSerializable("selected_categories");
        // A missing list becomes empty so the adapter and loops still run; the screen then has no
        // rows and save always stops at the "Select some category" prompt.
        if (allCategories == null) {
            allCategories = new ArrayList<>();
        }
        boolean isMove = "move".equals(action);
        setTitle(SchooxUtils.translate(isMove ? "Move to Category" : "Copy to Category"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        categoriesList = new ListView(this);
        // With an id set, the ListView saves and restores its own checked rows across recreation,
        // which the preselection below relies on.
        categoriesList.setId(android.R.id.list);
        categoriesList.setChoiceMode(isMove ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Names are added in allCategories order, so row i is category i; both save and the
        // preselection loop depend on that.
        ArrayList<String> names = new ArrayList<>();
        for (Category category : allCategories) {
            names.add(category.getName());
        }
        categoriesList.setAdapter(new ArrayAdapter<>(this, isMove ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice, names));
        // Height 0 with weight 1 gives the list all the space left above the button.
        root.addView(categoriesList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        saveButton = new Button(this);
        saveButton.setText(SchooxUtils.translate(isMove ? "Move" : "Copy"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // Preselection runs only on first creation; after recreation the list restores its own
        // checks, so the user's changes are not replaced by the original selection.
        if (savedInstanceState == null && selected != null) {
            for (Category category : selected) {
                // Rows are matched by id, not by object. For example, a selected category with id
                // 12 that sits at index 3 of allCategories checks row 3.
                for (int i = 0; i < allCategories.size(); i++) {
                    if (allCategories.get(i).getId() == category.getId()) {
                        categoriesList.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    private void save() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "move".equals(action) ? "moveToCategory" : "copyToCategories");
        params.put("academyId", String.valueOf(Application_Schoox.getInstance().getAcademy().getAcademyId()));
        params.put("libraryElementId", String.valueOf(elementId));
        if (originalCategoryId != 0) {
            params.put("originalCategoryId", String.valueOf(originalCategoryId));
        }
        // position counts the checked rows and numbers the categories[] keys without gaps.
        // Checking rows 1 and 4 sends categories[0] and categories[1] with the ids from those
        // rows.
        int position = 0;
        for (int i = 0; i < allCategories.size(); i++) {
            if (categoriesList.isItemChecked(i)) {
                params.put("categories[" + position++ + "]", String.valueOf(allCategories.get(i).getId()));
            }
        }
        // With no checked row there is nothing to send, so no request is made.
        if (position == 0) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Select some category"));
            return;
        }
        // The button stays disabled while the request runs, so one tap sends one request;
        // onPostExecute enables it again.
        saveButton.setEnabled(false);
        registerTask(new SaveTask(params).execute(SchooxUtils.mobileApiUrl + "mobile/library.php"));
    }

    private class SaveTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        SaveTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread with the endpoint passed by save; a null result is handled
            // in onPostExecute.
            return ApiClient.INSTANCE.executePost(Activity_ElementEditCategories.this, urls[0], 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String response) {
            saveButton.setEnabled(true);
            try {
                // Success is any non-null response that parses as a JSON object with no "error"
                // key. A non-JSON body throws, is logged and falls through to the network error.
                if (response != null && !new JSONObject(response).has("error")) {
                    Intent result = new Intent();
                    // The element id is returned for copy as well as for move.
                    result.putExtra("element_id", elementId);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    return;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            SchooxUtils.showNetworkError(Activity_ElementEditCategories.this);
        }
    }
}
