/*
 * Shows one library element fetched by id, with its options sheet and the actions that sheet
 * offers. onCreate reads id, group_content and autoplay from saved state or the launching intent,
 * onResume starts LoadElementsTask on every resume, and onPause cancels it. On a non-empty result
 * the task builds a ContentListAdapter and opens a ContentOptionsSheet for the first item, whose
 * option taps go to ContentActionHandler; onActionPerformed routes the comment, favorite, rate,
 * download and delete ids. Deletes pass through an AlertDialogFragment that answers in
 * onDialogAction, downloads wait on permission request code 1, and favorite toggles come back
 * through onToggleResult to rebuild the sheet.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.content_library.browse.FavoriteResponse;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger2;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.wall.Activity_Comments;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity for displaying a single shared content item.
 */
public class Activity_SingleContent extends SchooxActivity implements ContentOptionsSheet.OptionSelectedListener, ContentActionHandler.ActionCallback, ContentListAdapter.ContentListener, OnToggleResultListener, RatingDialog.RatingListener, ContentActionListener, AlertDialogFragment.OnDialogListener {

  /**
   * The running element fetch, kept so onPause can cancel it; each onResume replaces it with a new
   * task.
   */
  private AsyncTask loadTask;
  private LoadMoreListView listView;
  private ProgressBar progressBar;
  private ContentListAdapter contentAdapter;
  private ApiParser contentParser;
  /**
   * Element id from the "id" extra or saved state; it is sent as the id parameter to get_elements
   * and written back in onSaveInstanceState.
   */
  private int contentId;
  private Button noContentButton;
  /**
   * Read from the "group_content" extra, false when absent, and persisted across recreation.
   */
  private boolean groupContent;
  /**
   * Item waiting for the storage permission, so onRequestPermissionsResult knows what to download
   * once access is granted.
   */
  private ContentItem2 currentItem;
  private ContentActionHandler menu;
  /**
   * Read from the "autoplay" extra; passed to each new adapter together with autoPlayStarted.
   */
  private boolean autoPlay;
  /**
   * Item whose options sheet is showing; null until showContentFragment first runs, and
   * onToggleResult reads it to rebuild the sheet.
   */
  private ContentItem2 selectedItem;
  /**
   * Main-looper handler, so finishRunnable runs on the UI thread.
   */
  final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Set the first time an item is opened while autoPlay is on, and handed to every adapter built
   * afterwards, so a reload on returning from the player receives true.
   */
  private boolean autoPlayStarted = false;

  /**
   * Closes the screen; posted with a 2500 ms delay from onItemChosen so the snackbar is visible
   * before the activity goes away.
   */
  final Runnable finishRunnable = new Runnable() {
    @Override public void run() {
      finish();
    }
  };

  @Override public void onCodeChosen(String code) {

  }

  @Override public void onTagChosen(String tag) {

  }

  @Override public void onTagSelected(String tag) {

  }

  @Override public void onPairChosen(String item, String value) {

  }

  @Override public int getProcessCount() {
    return 0;
  }

  @Override public void onNewFilesClicked() {

  }

  @Override
  public int getNewFileCount() {
    return 0;
  }
  @Override public void onMoveToCategory(ContentItem2 item) {

  }

  @Override public void onItemAction(boolean isPlaylist, ContentItem2 item) {

  }

  /**
   * Expects the storage permission to be held already; both callers call it only after
   * PermissionHelper returns true or the grant arrives. The item's thumbnail URL, title and file
   * extension are what downloadFile receives.
   */
  private void downloadItem(ContentItem2 item) {
    AnalyticsLogger2.trackAssetEvent("resource_download", item, "Singe Item");

    SchooxUtils.downloadFile(this, item.getThumbnailUrl(), item.getTitle(), item.getFileExtension(), true);
  }

  /**
   * The user id comes from the auth prefs, "0" when none is stored. Example: academy 12, content
   * 345 and user 67 give get_elements.php?acad_id=12&id=345&user_id=67 appended to the mobile API
   * base.
   */
  private void loadElements(int contentId) {
    String userId = SchooxUtils.getAuthPrefs(this).getString("userid", "0");
    String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/get_elements.php?acad_id=" + Application_Schoox.getInstance().getAcademy().getId() + "&id=" + contentId + "&user_id=" + userId;
    loadTask = new LoadElementsTask().execute(url);
  }

  /**
   * The back button opens the home screen through HomeNavigator instead of finishing, and is
   * removed from layout when the settings hide back buttons.
   */
  private void setupHeader() {
    ImageButton back = (ImageButton) findViewById(ViewIds.backButton);
    back.setImageDrawable(SchooxUtils.getDefaultIcon());
    TextView headerText = (TextView) findViewById(ViewIds.headerTitle);
    headerText.setTextColor(SchooxUtils.getTextColor());
    headerText.setText(SchooxUtils.translate("Shared Content"));
    back.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        HomeNavigator.openHome(Activity_SingleContent.this);
      }
    });
    back.setVisibility(getSettings().isBackHidden() ? View.GONE : View.VISIBLE);


    // Clears the action bar title; the header TextView carries the translated title instead.
    setActionBarTitle("");
  }

  /**
   * Loading is left to onResume, which runs right after this on a fresh start.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.activitySingleContent);

    setupHeader();

    noContentButton = (Button) findViewById(ViewIds.noContentButton);
    noContentButton.setText(SchooxUtils.translate("No content to show"));
    noContentButton.setTypeface(SchooxUtils.typeface);

    listView = (LoadMoreListView) findViewById(android.R.id.list);
    progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

    contentParser = new ApiParser(this);
    menu = new ContentActionHandler(this, this);

    // Saved state wins over the intent so a recreated activity keeps the same id and flags; the
    // launching intent must carry extras, because readArguments reads from the bundle without a
    // null check.
    Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

    readArguments(extras);

  }

  private void readArguments(Bundle extras) {

    // A missing "id" yields 0, which is then sent unchanged to the server.
    this.contentId = extras.getInt("id");
    this.groupContent = extras.getBoolean("group_content", false);
    autoPlay = extras.getBoolean("autoplay", false);

  }

  /**
   * A task cancelled this way skips onPostExecute, so a paused screen is not rebuilt by a late
   * response.
   */
  @Override protected void onPause() {
    super.onPause();
    if (loadTask != null) {
      loadTask.cancel(true);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 1 matches the request made in startDownload; only the first permission result is
    // checked.
    if (requestCode == 1) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        downloadItem(currentItem);
      }
    }
  }

  /**
   * Runs on every resume, so returning from comments or the player refetches the element and
   * rebuilds the list and sheet.
   */
  @Override protected void onResume() {
    super.onResume();
    loadElements(contentId);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("id", this.contentId);
    outState.putBoolean("group_content", groupContent);
    outState.putBoolean("autoplay", autoPlay);
  }

  @Override public void onNameChosen(String title) {

  }

  /**
   * A response containing "error" shows a network error and returns without finishing. Null, a
   * JSON body without "message", or a body that fails to parse all show the default deletion text,
   * while a "message" field replaces it. Every path except the error one finishes the activity
   * after 2500 ms.
   */
  @Override public void onItemChosen(String response, int position, ContentItem2 item) {

    try {
      if (response != null && response.contains("error")) {
        SchooxUtils.showNetworkError(this);
        return;
      } else if (response == null) {
        SchooxUtils.showSnackbar(this, SchooxUtils.translate("The deletion process has started"));
      } else {
        JSONObject json = new JSONObject(response);
        SchooxUtils.showSnackbar(this, json.optString("message", SchooxUtils.translate("The deletion process has started")));
      }
    } catch (Exception e) {
      SchooxUtils.logError(e);
      SchooxUtils.showSnackbar(this, SchooxUtils.translate("The deletion process has started"));
    }
    handler.postDelayed(finishRunnable, 2500);
  }

  /**
   * The request asks for the opposite of the current bookmark state, and analytics logs only
   * additions, not removals.
   */
  @Override public void onItemFlagged(ContentItem2 item) {
    if (item.isBookmarked() == false) {
      AnalyticsLogger2.trackAssetEvent("resource_favorite", item, "Single Item");
    }
    new ToggleFavoriteTask(getApp().getAcademy().getId(), item.getItemId(), (item.isBookmarked() == false), this).execute();
  }

  /**
   * currentItem is stored before asking so the permission callback can reach it; when
   * requestPermission returns true the download starts at once, otherwise it waits for
   * onRequestPermissionsResult with code 1.
   */
  private void startDownload(ContentItem2 item) {

    currentItem = item;

    if (PermissionHelper.requestPermission(this, 1)) {
      downloadItem(currentItem);
    }
  }

  /**
   * The dialog id routes the answer to the "delete_element" branch of onDialogAction and the item
   * travels as its data; the dialog cannot be dismissed by tapping outside.
   */
  private void confirmDelete(ContentItem2 item) {

    DialogFragment deleteConfirmation =
            new AlertDialogFragment.Builder().setTheme(StyleIds.dialogTheme).setId("delete_element")
                    .setMessage(SchooxUtils.translate("Are you sure you want to delete all copies of this item from every category?"))
                    .setOkText(SchooxUtils.translate("OK")).setCancelText(SchooxUtils.translate("Cancel")).setData(item).build();

    deleteConfirmation.show(getSupportFragmentManager(), "delete_element");
    deleteConfirmation.setCancelable(false);
  }

  /**
   * Both buttons lead to a delete: OK removes the item from library and courses, Cancel from the
   * library only, as onDialogAction maps the positive flag to deleteCourseFiles.
   */
  private void confirmDeleteWithCourse(ContentItem2 item) {
    DialogFragment deleteConfirmation =
            new AlertDialogFragment.Builder().setTheme(StyleIds.dialogTheme).setMessage(SchooxUtils.translate("Are you sure you want to delete all copies of this item from every category and from all courses that it's part of?"))
                    .setOkText(SchooxUtils.translate("Library & Course")).setCancelText(SchooxUtils.translate("Only library"))
                    .setId("delete_element_from_content_and_course").setData(item).build();
    deleteConfirmation.show(getSupportFragmentManager(), "delete_element_from_content_and_course");
    deleteConfirmation.setCancelable(true);


  }

  @Override public void onDialogAction(String id, boolean positive, Serializable data) {
    // Example: item 42 answered with "Only library" in the course dialog requests
    // delete_elements.php?element_ids[]=42&deleteCourseFiles=false.
    switch (id) {
      case "delete_element": {

        // Only OK deletes here; Cancel does nothing.
        if (positive) {

          ContentItem2 item = (ContentItem2) data;
          String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/delete_elements.php?element_ids[]=" + item.getItemId();
          new LoadContentTask(item, -1, this).execute(url);
        }
        break;
      }
      case "delete_element_from_content_and_course": {

        ContentItem2 item = (ContentItem2) data;
        String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/delete_elements.php?element_ids[]=" + item.getItemId() + "&deleteCourseFiles=" + positive;
        new LoadContentTask(item, -1, this).execute(url);

        break;
      }

    }
  }

  /**
   * Recomputes every sheet flag from the item and academy, so calling it again after a change
   * redraws the sheet. Sharing needs both a save URL and saving enabled for the academy, and
   * featured also needs an academy id above 0; the sheet goes into the fragment container.
   */
  private void showContentFragment(ContentItem2 item) {
    selectedItem = item;
    boolean hasThumbnail = item.getThumbnailUrl() != null;
    boolean canShare = item.getSaveUrl() != null && ((Application_Schoox) getApplicationContext()).getAcademy().isSaveEnabled();
    boolean isFeatured = item.isFeatured() && ((Application_Schoox) getApplicationContext()).getAcademy().getId() > 0;
    boolean hasDuplicates = !groupContent && !item.isDownloaded() && item.isEditable();

    ContentOptionsSheet sheet =
            ContentOptionsSheet.newInstance(this, item, false, hasThumbnail, item.isEditable(), false, item.isDraft(), canShare, false, isFeatured, item.isArchived(), false, item.getCategory());
    showFragment(ViewIds.fragmentContainer, sheet);


  }

  @Override public void onActionPerformed(String id, ContentItem2 item) {
    switch (id) {
      case "comment": {

        // Request code 5 is used for the comments screen; onResume reloads the element when the
        // user comes back.
        Intent i = new Intent(this, Activity_Comments.class);

        i.putExtra("fromElement", true);
        i.putExtra("comments", item.getAttachments());
        i.putExtra("elementId", item.getItemId());

        startActivityForResult(i, 5);

        break;
      }
      case "favorite": {
        if (item.isBookmarked() == false) {
          AnalyticsLogger2.trackAssetEvent("resource_favorite", item, "Single Item");
        }
        new ToggleFavoriteTask(getApp().getAcademy().getId(), item.getItemId(), (item.isBookmarked() == false), this).execute();
        break;
      }
      case "rate": {
        new RatingDialog(this).setRatingTarget(this, item.getItemId()).show();
        break;
      }
      case "download": {
        startDownload(item);
        break;
      }
      case "delete": {
        // The plain dialog is used only when the item is neither part of a course nor locked;
        // otherwise the library-and-course dialog appears.
        if (!item.isPartOfCourse() && !item.isLocked()) {
          confirmDelete(item);
        } else {
          confirmDeleteWithCourse(item);
        }

        break;
      }
      default:
        break;
    }
  }

  @Override public void onOptionSelected(String id, ContentItem2 item) {
    // Every sheet option goes through ContentActionHandler with the "Single Item" source label and
    // null for the other two arguments.
    menu.handleAction(id, item, null, null, "Single Item");
  }

  @Override
  public void onApprovalChanged(ContentItem2 item, boolean newValue) {

  }

  @Override
  public void onDeletePermanently(ContentItem2 item) {

  }

  @Override public void onToggleResult(FavoriteResponse response) {

    // Depends on selectedItem set by showContentFragment; the server's favorite flag, not the
    // requested one, becomes the item's state before the sheet is rebuilt.
    selectedItem.setBookmarked(response.getData().isFavorite());
    showContentFragment(selectedItem);
  }

  @Override public void onRatingSubmitted(int itemId, double rating) {
    // Ratings that arrive before the list loads are dropped, since contentAdapter is still null.
    if (contentAdapter != null) {
      contentAdapter.onRatingSubmitted(itemId, rating);
    }
  }

  @Override
  public void onItemTargetPressed(int position) {

    // Always opens the adapter's first item; the position argument is not consulted.
    ContentItem2 item = (ContentItem2) listView.getAdapter().getItem(0);

    String url = item.getUrl();

    AnalyticsLogger2.trackAssetEvent("resource_view", item, "Singe Item");

    if (autoPlay) {
      autoPlayStarted = true;
    }

    Bundle b = new Bundle();

    boolean isPhoto = item.getMimeType() != null && item.getMimeType().toLowerCase().contains("photo");
    // Full brightness is requested when the provider name contains both "procedure" and "image",
    // or the MIME type contains "photo", all compared in lower case.
    b.putBoolean("fullBrightness", (item.getProviderName() != null && item.getProviderName().toLowerCase().contains("procedure") && item.getProviderName().toLowerCase().contains("image")) || isPhoto);
    b.putBoolean("wall", true);
    b.putString("nolecture", SchooxUtils.translate("Content"));
    b.putString("sendGA", "content");
    // An https TED embed prefix is rewritten to http; every other URL passes through unchanged.
    b.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
    Intent intent = new Intent(this, WebsiteViewLollipop.class);
    intent.putExtras(b);
    startActivity(intent);

  }

  /**
   * Runs the get_elements request off the UI thread and turns the reply into the list, the
   * empty-state button or a network error.
   */
  private class LoadElementsTask extends AsyncTask<String, Void, String> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
      // Shows only the spinner while loading, hiding both the list and the empty-state button from
      // any earlier result.
      progressBar.setVisibility(View.VISIBLE);
      listView.setVisibility(View.INVISIBLE);
      noContentButton.setVisibility(View.INVISIBLE);
    }

    @Override protected String doInBackground(String... params) {
      return ApiClient.INSTANCE.executeGet(Activity_SingleContent.this, params[0], true);
    }

    @Override protected void onPostExecute(String response) {
      Activity_SingleContent act = Activity_SingleContent.this;
      try {

        // A null or malformed response throws here and ends in the catch block, which logs it and
        // shows a network error.
        JSONObject json = new JSONObject(response);
        ArrayList<ContentItem2> items = contentParser.parseContentItems(json);
        if (items != null) {
          progressBar.setVisibility(View.INVISIBLE);
          if (items.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            contentAdapter = new ContentListAdapter(act, 0, items, true, Activity_SingleContent.this);
            contentAdapter.setAutoFlags(autoPlay, autoPlayStarted);
            listView.setAdapter(contentAdapter);
            // The first item's options sheet opens immediately, which also sets selectedItem for
            // later favorite toggles.
            showContentFragment(items.get(0));
          } else {
            noContentButton.setVisibility(View.VISIBLE);
          }
        } else {
          SchooxUtils.showNetworkError(act);
        }
      } catch (Exception e) {

        SchooxUtils.logError(e);

        SchooxUtils.showNetworkError(act);
      }

    }

  }

}
