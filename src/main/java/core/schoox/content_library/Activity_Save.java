/*
 * Keeps the bookmark's fields in the activity, updates them through the form fragment's
 * FormListener callbacks, and on Save posts them as one form to the bookmark endpoint. The layout
 * is built in code: a fragment container above a full-width button. Title, description, url,
 * group, images and categories survive recreation through onSaveInstanceState. Tags and language
 * do not and start again empty, and the thumbnail goes back to the first image.
 */
package core.schoox.content_library;

import android.app.Activity;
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
 * Saves a fetched web page to the library (or to a group's library) as a bookmark: the user edits
 * its title, description and image in a LibraryItemFormFragment, then saves it into the chosen
 * categories. Returns RESULT_OK once the server has stored it.
 */
public class Activity_Save extends SchooxActivity implements LibraryItemFormFragment.FormListener {
    private String title;
    private String description;
    private String url;
    private String image;
    private ArrayList<String> images;
    private Language language;
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<Category> categories;
    private int groupId;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first start reads the launch extras and later starts read the saved state. Both use
        // the same keys, so onSaveInstanceState must keep writing all of them.
        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        title = data.getString("title");
        description = data.getString("description");
        url = data.getString("url");
        groupId = data.getInt("groupId");
        images = (ArrayList<String>) data.getSerializable("images");
        categories = (ArrayList<Category>) data.getSerializable("categories");
        // The first image is the default thumbnail; with no images the thumbnail is an empty
        // string.
        image = images != null && !images.isEmpty() ? images.get(0) : "";

        setTitle(SchooxUtils.translate("Save to Library"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // A generated id gives the fragment transaction a container it can find in this hand-built
        // layout.
        container.setId(View.generateViewId());
        // Height 0 with weight 1 lets the form fill the space above the button.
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

        // This replace also runs on recreation, so the form is rebuilt from the restored title,
        // description and images. The last argument is true only when a group id is set.
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), LibraryItemFormFragment.newInstance(title, description, images, this, groupId > 0))
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("description", description);
        outState.putString("url", url);
        outState.putInt("groupId", groupId);
        outState.putSerializable("images", images);
        outState.putSerializable("categories", categories);
    }

    private void save() {
        // Only the title is required, and a title of whitespace alone counts as empty.
        if (title == null || title.trim().isEmpty()) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Please enter a title"));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        // A null description is sent as an empty string, and so is a null thumbnail below.
        params.put("description", description == null ? "" : description);
        params.put("privacy", "on");
        params.put("thumb", image == null ? "" : image);
        params.put("url", url);
        params.put("libOn", "on");
        // A groupId of 0 or below sends no groupId key at all.
        if (groupId > 0) {
            params.put("groupId", String.valueOf(groupId));
        }
        // Without a chosen language the key is left out.
        if (language != null) {
            params.put("language", language.getId());
        }
        // Tags are numbered by list position: ["a", "b"] sends tags[0]=a and tags[1]=b.
        for (int i = 0; i < tags.size(); i++) {
            params.put("tags[" + i + "]", tags.get(i));
        }
        // Only categories flagged selected are sent, numbered without gaps. If the second and
        // fourth are selected, they go out as categories[0] and categories[1].
        if (categories != null) {
            int position = 0;
            for (Category category : categories) {
                if (category.isSelected()) {
                    params.put("categories[" + position++ + "]", String.valueOf(category.getId()));
                }
            }
        }
        // Disabled while the request runs so one tap sends one save; onPostExecute enables it
        // again.
        saveButton.setEnabled(false);
        registerTask(new SaveTask(params).execute(SchooxUtils.mobileApiUrl + "tools/bookmark/save.php"));
    }

    @Override
    public void onImageSelected(boolean isDefaultSelected, String path) {
        // Picking the default image sends an empty thumb; any other pick sends its path.
        image = isDefaultSelected ? "" : path;
    }

    @Override
    public void onExpiryToggled(boolean toggled) {
        // Bookmarks do not expire.
    }

    @Override
    public void onDeleteFilesToggled(boolean isSelected) {
        // Bookmarks have no files to delete.
    }

    @Override
    public void onExpirationChanged(String exp) {
        // Bookmarks do not expire.
    }

    @Override
    public void onTagsChanged(ArrayList<String> tags) {
        // The list is stored as given, not copied, so save sends whatever it holds at that moment.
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
            return ApiClient.INSTANCE.executePost(Activity_Save.this, urls[0], 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String response) {
            saveButton.setEnabled(true);
            try {
                // Success is a non-null response that parses as a JSON object without an "error"
                // key. A parse failure is logged and ends in the network error.
                if (response != null && !new JSONObject(response).has("error")) {
                    // No data goes back, only RESULT_OK to show that the server accepted the save.
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            SchooxUtils.showNetworkError(Activity_Save.this);
        }
    }
}
