/*
 * Opens one content-library item, or the academy content list, from launch arguments or a link,
 * and then closes itself. restoreFromBundle or restoreFromUri fill contentId, acadId, categoryId
 * and autoplay, and loadContent and openTarget read them. When contentId is positive, loadContent
 * first runs ElementsLoader, which calls openTarget only if the response parses to at least one
 * element. Otherwise it goes straight to openTarget, which starts Activity_Home.
 * onSaveInstanceState writes the same keys that restoreFromBundle reads.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.Activity_Home;
import core.schoox.content_library.Activity_SingleContent;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentItem2;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_EmailSingleContent extends Activity_EmailBase {

    /**
     * A value of 0 or less means there is no item, so loadContent skips the fetch and openTarget
     * opens the home screen instead.
     */
    private int        contentId;
    private long       acadId;
    /**
     * -666 is the "no category" default in both restore paths; with it, openTarget passes no
     * category to Activity_Home.
     */
    private int        categoryId;
    private boolean autoplay = false;

    @Override
    protected Bundle buildArguments() {
        Bundle args = super.buildArguments();
        args.putInt("id", contentId);
        args.putLong("acadId", acadId);
        // Stored with putInt to match the getInt in restoreFromBundle.
        args.putInt("category", categoryId);
        args.putBoolean("autoplay", autoplay);

        return args;
    }

    @Override
    protected void trackLaunch(Bundle args) {
        SchooxUtils.setSettingsBundle(args);
    }

    @Override
    protected void loadContent() {
        // acadId is cast to int for checkAcademy; when the check fails, nothing is loaded or
        // opened.
        if (!checkAcademy((int) acadId))
            return;

        // Example: id=42 fetches the elements of item 42 first; an absent id becomes 0 and opens
        // the target directly.
        if (contentId > 0)
            new ElementsLoader(contentId).execute();
        else {
            openTarget();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", contentId);
        outState.putLong("acadId", acadId);
        outState.putInt("category", categoryId);
        outState.putBoolean("autoplay", autoplay);
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Class activityClass;
        Bundle args = new Bundle();

        if (contentId > 0) {
            activityClass = Activity_SingleContent.class;

            args.putInt("id", contentId);
            args.putBoolean("group_content",false);
            args.putBoolean("autoplay", autoplay);
        } else {
            activityClass = Activity_Home.class;

            args.putString("recreateView", "academy-content");
            // With -666 no Category is sent. Category -6 gets the translated "Items pending
            // approval" name, and any other id gets an empty name; all of them use parent -1.
            if (categoryId != -666) {
                Category category = new Category();
                category.setId(categoryId);

                category.setParentId(-1);
                category.setName(categoryId == -6 ? SchooxUtils.translate("Items pending approval") : "");

                args.putSerializable("category", category);
            }
        }
        Intent contentActivity = new Intent(this, activityClass);
        contentActivity.putExtras(args);
        // retry is read from the base arguments. When it is set, the target starts as the root of
        // a fresh task.
        if (super.buildArguments().getBoolean("retry")) {
            contentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(contentActivity);
        // Finishing here means Back from the target does not return to this launcher screen.
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle bundle) {
        super.restoreFromBundle(bundle);
        contentId = bundle.getInt("id", 0);
        // a notification gives the academy as an int, a saved or replayed launch as a long
        acadId = bundle.getLong("acadId", bundle.getInt("acadId", -1));
        categoryId = bundle.getInt("category", -666);
        autoplay = bundle.getBoolean("autoplay", false);
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);

        // Moves parameters that come after a "#?" fragment into the query: "…?id=5#?acadId=7"
        // becomes "…?id=5&acadId=7".
        uri = Uri.parse(uri.toString().replace("#?", "&"));

        String contentIdS = uri.getQueryParameter("id");
        String acadIdS = uri.getQueryParameter("acadId");
        String categoryIdS = uri.getQueryParameter("category");
        String autoplayS = uri.getQueryParameter("autoplay");

        // A missing id gives 0, a missing acadId gives 0 and a missing category gives -666. A
        // non-numeric value makes parseInt throw out of this method.
        contentId = Integer.parseInt(contentIdS == null ? "0" : contentIdS);
        acadId = Integer.parseInt(acadIdS == null ? "0" : acadIdS);
        categoryId = Integer.parseInt(categoryIdS == null ? (-666) + "" : categoryIdS);
        autoplay = Boolean.parseBoolean(autoplayS);

        // An explicit acadId of -1 means the current academy; a missing acadId stays 0.
        if (acadId == -1)
            acadId = getCurrentAcademy().getId();
    }

    private class ElementsLoader extends AsyncTask<String, Void, String> {

        /**
         * This copy of the outer contentId is fixed when loadContent creates the task.
         */
        private final int contentId;

        public ElementsLoader(int contentId) {
            this.contentId = contentId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The request uses the outer acadId and the stored userid, which defaults to "0".
                final String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/get_elements.php?" + "&id=" + contentId + "&acad_id=" + acadId + "&user_id=" + SchooxUtils.getAuthPrefs(Activity_EmailSingleContent.this).getString("userid", "0");

                return ApiClient.INSTANCE.executeGet(Activity_EmailSingleContent.this, url, true);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String actvItemResult) {
            Activity_EmailSingleContent cntxt = Activity_EmailSingleContent.this;

            // An error response (plain "error" or an "error" key) or exactly "[]" means no access;
            // a null response falls through to the network/parse handling below.
            if (actvItemResult != null && (isErrorResponse(actvItemResult) || actvItemResult.trim().equalsIgnoreCase("[]"))) {
                cntxt.showErrorDialog(SchooxUtils.translate("You have no access to this content"));
                return;
            }

            ArrayList<ContentItem2> elements = null;

            try {
                // A null or non-JSON response throws here; elements then stays null.
                elements = cntxt.getCourseParser().parseContentItems(new JSONObject(actvItemResult));
            } catch (Exception e) {
                // an unparseable response is handled below like an empty one
            }

            // Any empty result leaves this screen open. Without a network it offers a retry;
            // otherwise it shows a snackbar.
            if (elements != null && elements.size() > 0) {
                cntxt.openTarget();
            } else {
                if (!SchooxUtils.hasNetwork(cntxt)) {
                    showRetryDialog();
                } else {
                    SchooxUtils.showSnackbar(cntxt, SchooxUtils.translate("Something unexpected happened"));
                }
            }

        }
    }
}
