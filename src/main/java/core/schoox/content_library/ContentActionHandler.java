/*
 * Turns an action string chosen for one content item into its effect. Most actions log an
 * analytics event, build an Intent with extras for the screen that does the work, and launch it
 * through the fragment if one was given, else through the activity. Each then reports to the
 * ActionCallback. Rate, comment, delete, favorite and download go straight to the callback, so the
 * caller does that work itself. make_private/make_public and save run AsyncTasks that reach the
 * callback from onPostExecute; for save the callback fires once at once and again when the request
 * succeeds.
 */
package core.schoox.content_library;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.utils.AnalyticsLogger2;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentActionHandler {

    /**
     * Null when the activity constructor was used; startIntent and startIntentForResult launch
     * through the fragment when it is set, so results reach the fragment's onActivityResult.
     */
    private Fragment fragment;
    private ActionCallback callback;
    private SchooxActivity activity;


    /**
     * Package-private; fragment stays null here, so every launch goes through the activity.
     */
    ContentActionHandler(SchooxActivity activity, ActionCallback callback) {

        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The activity comes from fragment.getActivity(), so the fragment must already be attached,
     * and its host must be a SchooxActivity or the cast throws.
     */
    public ContentActionHandler(Fragment fragment, ActionCallback callback) {
        this.fragment = fragment;
        this.activity = (SchooxActivity) fragment.getActivity();
        this.callback = callback;
    }

    /**
     * content must be non-null because it is logged before the switch. categories is used only by
     * copy and move, category and categoryName by share analytics and category preselection. An
     * action string that matches no case does nothing and calls no callback.
     */
    public void handleAction(String action, ContentItem2 content, ArrayList<Category> categories, Category category, String categoryName) {


        Application_Schoox application_schoox = Application_Schoox.getInstance();

        SchooxUtils.logDebug("action:" + action + " pressed for item:" + content.getTitle() + "element id:" + content.getId());

        // A String switch compares with equals(), and a null action throws a NullPointerException
        // here.
        switch (action) {

            case "rate":
                callback.onActionPerformed(action, content);
                break;

            case "comment":
                callback.onActionPerformed(action, content);
                break;
            // Both strings share one path; TogglePublicTask decides the new public flag from which
            // one was passed.
            case "make_private":
            case "make_public":
                SchooxUtils.trackEvent(application_schoox, "content", "action", "make private/public");
                // No callback here: it runs only from TogglePublicTask.onPostExecute, after a
                // non-null response.
                new TogglePublicTask(action, content, activity, callback).execute();
                break;
            case "share_advanced":

                // The analytics category name comes from the Category object when there is one,
                // else from the categoryName string passed in.
                if (category == null) {

                    AnalyticsLogger2.trackAssetEvent("resource_share", content, categoryName);
                } else {
                    AnalyticsLogger2.trackAssetEvent("resource_share", content, category.getName());
                }

                SchooxUtils.trackEvent(application_schoox, "content", "action", "share in schoox");
                // contentId is stored with putLong, while the other screens get element_id with
                // putInt, so the receiving screen must read it as a long.
                Intent intent_share_advanced = new Intent(activity, Activity_Assignments.class);
                Bundle bundle_advanced = new Bundle();
                bundle_advanced.putLong("contentId", content.getId());
                bundle_advanced.putString("type", "share");
                bundle_advanced.putString("action", "share_advanced");
                intent_share_advanced.putExtras(bundle_advanced);
                startIntent(intent_share_advanced);
                callback.onActionPerformed(action, content);
                break;
            // Same launch as share_advanced but with action share_with_group and no asset
            // analytics event.
            case "share_with_group":
                SchooxUtils.trackEvent(application_schoox, "content", "action", "share with group in schoox");
                Intent intent_share_group = new Intent(activity, Activity_Assignments.class);
                Bundle bundle_group = new Bundle();
                bundle_group.putLong("contentId", content.getId());
                bundle_group.putString("type", "share");
                bundle_group.putString("action", "share_with_group");
                intent_share_group.putExtras(bundle_group);
                startIntent(intent_share_group);
                callback.onActionPerformed(action, content);
                break;
            case "delete":
                callback.onActionPerformed(action, content);
                break;
            case "favorite":
                callback.onActionPerformed(action, content);
                break;
            case "history":
                SchooxUtils.trackEvent(application_schoox, "content", "action", "view history");
                Intent intent_elementHistory = new Intent(activity, Activity_ElementHistory.class);
                Bundle bundleHist = new Bundle();
                bundleHist.putInt("element_id", content.getId());
                intent_elementHistory.putExtras(bundleHist);
                startIntent(intent_elementHistory);
                callback.onActionPerformed(action, content);
                break;
            case "edit":
                SchooxUtils.trackEvent(application_schoox, "content", "action", "edit");
                // The current description, title, image, language and tags are passed so the edit
                // screen can start filled in; its result returns with request code 0.
                Intent intent = new Intent(activity, Activity_ElementEdit.class);
                Bundle bundle = new Bundle();
                bundle.putInt("element_id", content.getId());
                bundle.putString("description", content.getDescription());
                bundle.putString("title", content.getTitle());
                bundle.putString("image", content.getImage());
                bundle.putSerializable("language", content.getLanguage());
                bundle.putStringArrayList("tags", content.getTags());
                intent.putExtras(bundle);
                startIntentForResult(intent, 0);
                callback.onActionPerformed(action, content);
                break;
            case "copy_to_category":
                // Without the full category list the copy screen has nothing to offer, so this
                // returns without tracking, launching or calling back.
                if (categories == null) {
                    return;
                }
                SchooxUtils.trackEvent(application_schoox, "content", "action", "copy to category");
                Intent intentCopy = new Intent(activity, Activity_ElementEditCategories.class);
                Bundle bundleCopy = new Bundle();
                bundleCopy.putString("action", "copy");
                bundleCopy.putInt("element_id", content.getId());
                bundleCopy.putSerializable("all_categories", categories);
                // Only a category with a non-zero id is preselected; otherwise an empty selected
                // list is passed rather than none.
                if (category != null && category.getId() != 0) {
                    ArrayList<Category> selected = new ArrayList<>();
                    selected.add(category);
                    bundleCopy.putSerializable("selected_categories", selected);
                } else {
                    bundleCopy.putSerializable("selected_categories", new ArrayList<Category>());
                }
                intentCopy.putExtras(bundleCopy);
                startIntent(intentCopy);
                callback.onActionPerformed(action, content);
                break;
            case "permanent":
                SchooxUtils.trackEvent(application_schoox, "content", "action", "copy permanent link");
                // Puts the item's permanent link on the system clipboard as plain text labelled
                // "permanent", then confirms with a snackbar.
                ClipboardManager cmPermanent = (ClipboardManager) application_schoox.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipPermanent = ClipData.newPlainText("permanent", content.getPermanentLink());
                cmPermanent.setPrimaryClip(clipPermanent);

                SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Link copied"));

                callback.onActionPerformed(action, content);
                break;
            case "expiration_date":
                // Passes the current expiration date, the delete-files flag and the id under the
                // edit screen's own extra keys. The result comes back with that screen's
                // REQUEST_CODE, and no analytics event is logged for this action.
                Intent intentExpirationDate = new Intent(activity, Activity_EditExpirationDate.class);
                Bundle bundleExpirationDate = new Bundle();

                bundleExpirationDate.putString(Activity_EditExpirationDate.EXPIRATION_DATE_EXTRA, content.getExpirationDate());
                bundleExpirationDate.putBoolean(Activity_EditExpirationDate.DELETE_FILES_EXTRA, content.isDeleteFiles());
                bundleExpirationDate.putInt(Activity_EditExpirationDate.ELEMENT_ID_EXTRA, content.getId());

                intentExpirationDate.putExtras(bundleExpirationDate);
                startIntentForResult(intentExpirationDate, Activity_EditExpirationDate.REQUEST_CODE);

                callback.onActionPerformed(action, content);
                break;

            case "move_to_category":
                // Same null guard as copy_to_category: a missing category list ends the call with
                // no effect.
                if (categories == null) {
                    return;
                }
                SchooxUtils.trackEvent(application_schoox, "content", "action", "move to category");
                Intent intentMove = new Intent(activity, Activity_ElementEditCategories.class);
                Bundle bundleMove = new Bundle();
                bundleMove.putString("action", "move");
                bundleMove.putInt("element_id", content.getId());
                bundleMove.putSerializable("all_categories", categories);
                // Unlike copy, a preselected category also sends its id as original_category_id,
                // and the screen is launched for a result with code 1024.
                if (category != null && category.getId() != 0) {
                    ArrayList<Category> selected = new ArrayList<>();
                    selected.add(category);
                    bundleMove.putSerializable("selected_categories", selected);
                    bundleMove.putInt("original_category_id", category.getId());
                } else {
                    bundleMove.putSerializable("selected_categories", new ArrayList<Category>());
                }
                intentMove.putExtras(bundleMove);
                startIntentForResult(intentMove, 1024);
                callback.onActionPerformed(action, content);
                break;
            case "categories":
                SchooxUtils.trackEvent(application_schoox, "content", "action", "view categories");
                Intent intentCategories = new Intent(activity, Activity_ElementCategories.class);
                Bundle bundleCategories = new Bundle();
                bundleCategories.putInt("element_id", content.getId());
                intentCategories.putExtras(bundleCategories);
                startIntent(intentCategories);
                callback.onActionPerformed(action, content);
                break;
            case "share":

                if (category == null) {

                    AnalyticsLogger2.trackAssetEvent("resource_share", content, categoryName);
                } else {
                    AnalyticsLogger2.trackAssetEvent("resource_share", content, category.getName());
                }

                SchooxUtils.trackEvent(application_schoox, "content", "action", "share in schoox");
                // The two branches build the same Activity_Share intent and differ only in the
                // share_type extra, 1024 for the default academy and 512 otherwise.
                if (application_schoox.getAcademy().isDefaultAcademy()) {

                    Intent intentShareDialog = new Intent(activity, Activity_Share.class);
                    Bundle bundleShareDialog = new Bundle();
                    bundleShareDialog.putSerializable("category", category);
                    bundleShareDialog.putSerializable("element", content);
                    bundleShareDialog.putInt("elementId", content.getId());
                    bundleShareDialog.putInt("share_type", 1024);
                    intentShareDialog.putExtras(bundleShareDialog);
                    startIntent(intentShareDialog);
                } else {
                    Intent share_intent_me = new Intent(activity, Activity_Share.class);
                    Bundle bundle_share_me = new Bundle();
                    bundle_share_me.putSerializable("category", category);
                    bundle_share_me.putSerializable("element", content);
                    bundle_share_me.putInt("elementId", content.getId());
                    bundle_share_me.putInt("share_type", 512);
                    share_intent_me.putExtras(bundle_share_me);
                    startIntent(share_intent_me);
                }
                callback.onActionPerformed(action, content);
                break;

            case "save":
                SchooxUtils.trackEvent(application_schoox, "content", "action", "save");

                String title = content.getTitle();
                String description = content.getDescription();
                String url = "";
                HashMap<String, String> params = new HashMap<>();
                // items without a file are saved as bookmarks, the rest as uploads
                if (content.getFile() == null) {

                    String thumb = content.getImage();
                    String url2 = content.getUrl();
                    // The bookmark request sends the item's image as thumb and its url, with libOn
                    // set to "on".
                    url = SchooxUtils.mobileApiUrl + "tools/bookmark/save.php";
                    params.put("title", title);
                    params.put("description", description);
                    params.put("privacy", "on");
                    params.put("thumb", thumb);
                    params.put("url", url2);
                    params.put("libOn", "on");

                } else {
                    // The upload request sends the item id as library_id instead of thumb and url,
                    // with libOn set to "true".
                    url = SchooxUtils.mobileApiUrl + "uploader/ajax/save.php";
                    params.put("title", title);
                    params.put("description", description);
                    params.put("privacy", "on");
                    params.put("library_id", String.valueOf(content.getId()));
                    params.put("libOn", "true");
                }

                // The URL is the task's only execute argument, read as urls[0]. The callback below
                // runs before the request finishes, so on success the caller sees "save" twice.
                new SaveToLibraryTask(content, activity, callback, params).execute(url);

                callback.onActionPerformed(action, content);
                break;

            case "download":
                callback.onActionPerformed(action, content);
                break;
        }


    }

    /**
     * Launch failures are logged and swallowed, so handleAction still calls the callback
     * afterwards; with both fragment and activity null nothing launches.
     */
    private void startIntent(Intent intent) {

        try {
            if (fragment != null) {
                fragment.startActivity(intent);
            } else if (activity != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    /**
     * No try/catch here, so a launch exception leaves handleAction before its callback. With
     * fragment null, activity must be non-null.
     */
    private void startIntentForResult(Intent intent, int requestCode) {


        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The request URL carries only the item id, not the action. The local isPublic flag is then
     * set from the action string, not from the response body.
     */
    private class TogglePublicTask extends AsyncTask<String, Void, String> {

        /**
         * The id is appended in doInBackground, so an item with id 42 requests
         * "...toggle_public.php?id=42".
         */
        private String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/toggle_public.php?id=";

        private final String action;
        private final ContentItem2 item;
        private final ActionCallback callback;
        private final SchooxActivity activity;


        TogglePublicTask(String action, ContentItem2 item, SchooxActivity activity, ActionCallback callback) {
            this.action = action;
            this.item = item;
            this.activity = activity;
            this.callback = callback;

        }

        @Override
        protected String doInBackground(String... params) {
            String response;
            try {

                String requestUrl = url + item.getId();
                response = ApiClient.INSTANCE.executeGet(activity, requestUrl, true);

                SchooxUtils.logDebug("RESPONSE:" + response);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);

                return null;
            }

            if (response != null) {
                return response;
            } else {

                return null;
            }


        }

        @Override
        protected void onPostExecute(String response) {

            if (response != null) {
                try {
                    // make_public sets isPublic to true, make_private sets it to false.
                    item.setPublic(action.equals("make_public"));
                    callback.onActionPerformed(action, item);
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                    SchooxUtils.showNetworkError(activity);
                }
            }

            return;
        }
    }

    /**
     * Called from handleAction and from the tasks' onPostExecute, which Android runs on the main
     * thread.
     */
    public interface ActionCallback {

        void onActionPerformed(String action, ContentItem2 item);
    }

    /**
     * POSTs the form fields built in handleAction to the URL passed to execute, then reports the
     * result on the main thread.
     */
    private class SaveToLibraryTask extends AsyncTask<String, Void, String> {

        private final SchooxActivity activity;
        private final ActionCallback callback;
        private final ContentItem2 item;
        private final HashMap<String, String> params;

        SaveToLibraryTask(ContentItem2 item, SchooxActivity activity, ActionCallback callback, HashMap<String, String> params) {
            this.activity = activity;
            this.callback = callback;
            this.item = item;
            this.params = params;

        }

        @Override
        protected String doInBackground(String... urls) {
            String response;
            try {
                String url = urls[0];

                response = ApiClient.INSTANCE.executePost(activity, url, 1, params, null, true);

            } catch (Exception e) {
                SchooxUtils.logError(e);
                return null;
            }
            return response;


        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            SchooxUtils.logDebug("RESPONSE" + response);
            try {
                // Success sends the fixed action "save" with the item. An exception from the
                // snackbar or the callback is also reported as a network error.
                if (response != null) {
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Content has been saved in your Personal Library"));
                    callback.onActionPerformed("save", item);
                } else {
                    SchooxUtils.showNetworkError(activity);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(activity);
            }

        }
    }
}
