/*
 * Screen that edits one library element. onCreate restores the fields from saved state, or on
 * first launch from the intent extras. It then builds a fragment container above a Save button and
 * places a LibraryItemFormFragment in it with this activity as listener. The form's callbacks
 * overwrite the fields as the user edits, and save posts them as an editElement request through a
 * SaveTask. The result is set and the activity finished only when the response parses as JSON
 * without an error key; otherwise a network error is shown and the button can be tapped again.
 */
package core.schoox.content_library;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Edits a library element: the user changes its title, description, image, language and tags in a
 * LibraryItemFormFragment and saves them. Returns RESULT_OK with the element's id and new values
 * once the server has stored them.
 */
public class Activity_ElementEdit extends SchooxActivity implements LibraryItemFormFragment.FormListener {
    private String title;
    private String description;
    private int elementId;
    private String image;
    private Language language;
    private ArrayList<String> tags = new ArrayList<>();
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the intent so edits made before recreation survive;
        // onSaveInstanceState writes the same keys.
        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        title = data.getString("title");
        description = data.getString("description");
        elementId = data.getInt("element_id");
        image = data.getString("image");
        language = (Language) data.getSerializable("language");
        // A missing list keeps the empty list from the field initializer.
        if (data.getStringArrayList("tags") != null) {
            tags = data.getStringArrayList("tags");
        }
        ArrayList<String> images = new ArrayList<>();
        // With no image path the form gets an empty list rather than a list holding an empty
        // string.
        if (image != null && !image.isEmpty()) {
            images.add(image);
        }

        setTitle(SchooxUtils.translate("Edit"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // generateViewId gives the container a unique id that the fragment transaction can target.
        container.setId(View.generateViewId());
        // A height of 0 with weight 1 lets the form take all the space the Save button leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        saveButton = new Button(this);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // replace runs on every onCreate, including after recreation, so a fresh form is built
        // from the restored fields.
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), LibraryItemFormFragment.newInstance(title, description, images, this, false))
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("description", description);
        outState.putInt("element_id", elementId);
        outState.putString("image", image);
        outState.putSerializable("language", language);
        outState.putStringArrayList("tags", tags);
    }

    private void save() {
        // Checks the stored title, which onTitleChanged keeps current; an empty or whitespace-only
        // title stops the save before any request.
        if (title == null || title.trim().isEmpty()) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Please enter a title"));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "editElement");
        params.put("libraryElementId", String.valueOf(elementId));
        params.put("title", title);
        // A null description or image is sent as an empty string, and the language key is left out
        // when none was chosen.
        params.put("description", description == null ? "" : description);
        params.put("thumb", image == null ? "" : image);
        if (language != null) {
            params.put("language", language.getId());
        }
        // Each tag gets an indexed key: tags [a, b] give tags[0]=a and tags[1]=b, which keeps them
        // distinct in the map.
        for (int i = 0; i < tags.size(); i++) {
            params.put("tags[" + i + "]", tags.get(i));
        }
        // The button stays disabled until onPostExecute, so a second tap cannot start a second
        // save.
        saveButton.setEnabled(false);
        registerTask(new SaveTask(params).execute(SchooxUtils.mobileApiUrl + "mobile/library.php"));
    }

    @Override
    public void onImageSelected(boolean isDefaultSelected, String path) {
        // Choosing the default image stores an empty path, which save sends as an empty thumb.
        image = isDefaultSelected ? "" : path;
    }

    @Override
    public void onExpiryToggled(boolean toggled) {
        // The expiration date has its own screen, Activity_EditExpirationDate.
    }

    @Override
    public void onDeleteFilesToggled(boolean isSelected) {
        // Set with the expiration date, on Activity_EditExpirationDate.
    }

    @Override
    public void onExpirationChanged(String exp) {
        // The expiration date has its own screen, Activity_EditExpirationDate.
    }

    @Override
    public void onTagsChanged(ArrayList<String> tags) {
        // The list is held by reference, so later changes the caller makes to it show up here.
        this.tags = tags;
    }

    @Override
    public void onTitleChanged(String title) {
        this.title = title;
    }

    @Override
    public void onLanguageSelected(Language language) {
        this.language = language;
    }

    @Override
    public void onDescriptionChanged(String description) {
        this.description = description;
    }

    private class SaveTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        SaveTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread; urls[0] is the library endpoint that save passed to
            // execute.
            return ApiClient.INSTANCE.executePost(Activity_ElementEdit.this, urls[0], 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String response) {
            // Re-enabled first, so the button works again whether the save succeeded or failed.
            saveButton.setEnabled(true);
            try {
                // A null response, or one with an error key, falls through to the network error.
                // Invalid JSON throws, is logged and ends there as well.
                if (response != null && !new JSONObject(response).has("error")) {
                    Intent result = new Intent();
                    // Sends back the values as currently held, which the server has just accepted.
                    result.putExtra("id", elementId);
                    result.putExtra("title", title);
                    result.putExtra("description", description);
                    result.putExtra("language", language);
                    result.putStringArrayListExtra("tags", tags);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    return;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            SchooxUtils.showNetworkError(Activity_ElementEdit.this);
        }
    }
}
