/*
 * Lets the user compose a post for a group wall, the academy wall or their own wall, and then
 * submits it in one request. The post can hold a text message, an optional link preview and
 * uploaded file attachments. onCreate picks the target wall from the intent or saved state, wires
 * up the views, and turns paused typing in the URL field into a background bookmark lookup whose
 * result is stored as the preview layout's tag. Picked files go through a permission check, the
 * system picker, a MIME check and UploadManager. Upload callbacks then keep contentElements up to
 * date, keyed by sort order, and the Post button stays disabled while any element's status is
 * below 100. buildPostParams turns the message, the preview tag, contentElements and the chosen
 * brand into the request, and going back or destroying the screen cancels the transfer of each
 * listed element.
 */
package core.schoox.wall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.assignments.Attachment;
import core.schoox.content_library.ContentElementData;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateUtils;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the listener for UploadManager progress, adapter delete and cancel actions, dialog
 * results, brand choices from the bottom sheet and dates from the picker, so most state changes
 * arrive through the overridden callbacks below.
 */
public class Activity_NewWallPost extends SchooxActivity implements UploadManager.UploadCallback, WallUploadAdapter.UploadActionListener, AlertDialogFragment.OnDialogListener, ActionsBottomSheet.ActionListener, DatePickerFragment.DateSetListener {

    private WallUploadAdapter uploadAdapter;
    private RecyclerView recyclerView;
    private LinearLayout selectImageLayout;
    private RelativeLayout chooseBrandWrapper;
    private TextView title;
    private ProgressBar pb;
    private ProgressBar brandsProgressBar;
    private NestedScrollView scrollView;
    private RelativeLayout post_loading_layout, loading_layout;
    private ImageView post_image;
    private TextView post_title, post_message;
    private EditText message, url;
    private Button share_update;
    /**
     * Deadline in milliseconds that a pending URL runnable must pass before it may act; each
     * keystroke moves it one second past the current time.
     */
    private long lastTextEditTime = 0L;
    private Handler handler;
    private ApiParser bookmarkParser;
    /**
     * Attachments in display order, one entry per sort order; after an upload completes, an entry
     * with a non-empty language is sent as an image and any other entry as a file.
     */
    private ArrayList<ContentElementData> contentElements;
    private ContentElementData previousSelectedContentElement;
    private Application_Schoox app;
    private int groupId;
    /**
     * wallType and theId go into the post parameters; all four values are derived together from
     * groupId or the academy in onCreate.
     */
    private String wallQuery, theIdQuery, wallType, theId;
    /**
     * Defaults to true when neither the intent nor the saved state supplies it, so a missing value
     * means group posts are treated as needing review.
     */
    private boolean groupPostsShouldBeApproved;
    private TextView publishingDateView;
    private TextView publishingDateHint;
    private TextView publishingDateLabel;
    private LinearLayout publishingDateContainer;
    private ImageView clearPublishingDate;
    private TextView msgTxtv, fileNameTv, orTxtv, selectImgTxtv;
    private boolean isMyWall;
    /**
     * String id of the chosen brand, sent as brandId only for the academy whose id matches the
     * fixed value checked in onCreate and buildPostParams.
     */
    private String selectedBrandId;
    private ArrayList<WallOption> brands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_new_wall_post);
        setToolbarTitle(SchooxUtils.translate("New Post"));
        setupToolbar();

        app = (Application_Schoox) getApplication();

        // A null bundle means a first launch, so values come from the intent extras; after
        // recreation they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            groupId = getIntent().getIntExtra("groupId", 0);
            isMyWall = getIntent().getBooleanExtra("isMyWall", false);
            groupPostsShouldBeApproved = getIntent().getBooleanExtra("groupPostsShouldBeApproved", true);
        } else {
            groupId = savedInstanceState.getInt("groupId");
            isMyWall = savedInstanceState.getBoolean("isMyWall");
            groupPostsShouldBeApproved = savedInstanceState.getBoolean("groupPostsShouldBeApproved", true);
        }

        // Picks the target wall in order of priority: a group when groupId is non-zero, otherwise
        // the academy when its id is positive, otherwise the user's own wall using the stored user
        // id ("0" if absent). Example: groupId 0 with academy id 12 gives wallType "academy" and
        // theId "12".
        if (groupId != 0) {
            wallQuery = "&wall=group";
            theIdQuery = "&theId=" + groupId;
            theId = String.valueOf(groupId);
            wallType = "group";
        } else if (app.getAcademy().getId() > 0) {
            wallQuery = "&wall=academy";
            theIdQuery = "&theId=" + app.getAcademy().getId();
            theId = String.valueOf(app.getAcademy().getId());
            wallType = "academy";
        } else {
            wallQuery = "&wall=myWall";
            theIdQuery = "&theId=" + SchooxUtils.getAuthPrefs(Activity_NewWallPost.this).getString("userid", "0");
            theId = SchooxUtils.getAuthPrefs(Activity_NewWallPost.this).getString("userid", "0");
            wallType = "myWall";
        }


        // Created during onCreate on the main thread, so the debounced URL runnables run on the UI
        // thread and may touch views.
        handler = new Handler();
        bookmarkParser = new ApiParser(this);
        contentElements = new ArrayList<>();
        previousSelectedContentElement = new ContentElementData();
        scrollView = (NestedScrollView) findViewById(ViewIds.scroll_view);


        msgTxtv = (TextView) findViewById(ViewIds.message_label);
        msgTxtv.setText(SchooxUtils.translate("Message"));

        fileNameTv = (TextView) findViewById(ViewIds.attachments_label);
        fileNameTv.setText(SchooxUtils.translate("Attachments"));
        orTxtv = (TextView) findViewById(ViewIds.optional_label);
        orTxtv.setText(SchooxUtils.translate("(Optional)"));
        selectImgTxtv = (TextView) findViewById(ViewIds.add_attachments_label);
        selectImgTxtv.setText(SchooxUtils.translate("Add Attachments"));

        selectImageLayout = (LinearLayout) findViewById(ViewIds.add_attachments_layout);
        // Adding an attachment always goes through the storage permission check, which either
        // opens the file picker or asks for permission.
        selectImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkStoragePermission();
            }
        });


        recyclerView = (RecyclerView) findViewById(ViewIds.attachments_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports delete and cancel actions back to this activity through
        // onDeleteUpload and onCancelUpload.
        uploadAdapter = new WallUploadAdapter(this);
        recyclerView.setAdapter(uploadAdapter);

        loading_layout = (RelativeLayout) findViewById(ViewIds.link_preview_layout);
        pb = (ProgressBar) findViewById(ViewIds.link_preview_progress);
        post_image = (ImageView) findViewById(ViewIds.link_preview_image);
        post_message = (TextView) findViewById(ViewIds.link_preview_description);
        post_title = (TextView) findViewById(ViewIds.link_preview_title);
        post_loading_layout = (RelativeLayout) findViewById(ViewIds.post_loading_layout);

        message = (EditText) findViewById(ViewIds.message_input);
        message.setHint(SchooxUtils.translate("Write here..."));
        url = (EditText) findViewById(ViewIds.url_input);
        url.setHint(SchooxUtils.translate("Add URL"));

        url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Load the preview only once typing has paused for a second
                lastTextEditTime = System.currentTimeMillis() + 1000;

                // Each keystroke posts its own runnable, but only one that runs after the latest
                // deadline acts. Example: keystrokes at 0 ms and 500 ms set the deadline to 1500;
                // the first runnable runs near 1000 and does nothing, which leaves the second one,
                // posted at 500, to check the text.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (System.currentTimeMillis() > lastTextEditTime) {
                            // The trimmed text must match the platform's web URL pattern; anything
                            // else hides the preview and clears its tag, so a stale link is not
                            // posted.
                            if (Patterns.WEB_URL.matcher(editable.toString().trim()).matches()) {
                                loadUrlPreview(editable.toString().trim());
                            } else {
                                setPreviewVisible(false);
                            }
                        }

                    }
                }, 1000);

            }
        });

        share_update = (Button) findViewById(ViewIds.post_button);
        share_update.setText(SchooxUtils.translate("Post"));
        share_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Content means a non-empty message, a preview stored as the tag, or at least one
                // attachment.
                if (hasPostContent()) {
                    submitPost();
                } else {
                    // The warning dialog appears only when the message, the preview tag and a
                    // non-null attachment list are all empty; a null list returns without showing
                    // it.
                    if (!message.getText().toString().equals("") || loading_layout.getTag() != null || contentElements == null || !contentElements.isEmpty()) {
                        return;
                    } else {

                        AlertDialogFragment thisDialog = new AlertDialogFragment.Builder()
                                .setId("empty_fields")
                                .setMessage(SchooxUtils.translate("You must fill in at least one optional field."))
                                .setOkText(SchooxUtils.translate("OK"))
                                .build();
                        showDialogFragment(thisDialog);
                    }
                }
            }
        });
        title = (TextView) findViewById(ViewIds.brand_chooser);
        brandsProgressBar = (ProgressBar) findViewById(ViewIds.brands_progress);
        chooseBrandWrapper = (RelativeLayout) findViewById(ViewIds.brands_layout);
        title.setVisibility(View.GONE);
        publishingDateContainer = (LinearLayout) findViewById(ViewIds.publishing_date_layout);
        // The publishing date can only be set for a group wall that is not flagged as the user's
        // own wall.
        publishingDateContainer.setVisibility(groupId != 0 && !isMyWall ? View.VISIBLE : View.GONE);
        publishingDateLabel = (TextView) findViewById(ViewIds.publishing_date_label);
        publishingDateLabel.setText(SchooxUtils.translate("Publishing Date"));
        publishingDateHint = (TextView) findViewById(ViewIds.publishing_date_hint);
        publishingDateHint.setText(SchooxUtils.translate("Leave date empty to post now"));
        publishingDateView = (TextView) findViewById(ViewIds.publishing_date);
        publishingDateView.setHint(SchooxUtils.translate("eg.2020-07-06"));
        publishingDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String date = publishingDateView.getText().toString();

                // Opens the picker seeded with the current text; the chosen date comes back
                // through onDateChosen.
                DateUtils.showDatePickerToday(date, Activity_NewWallPost.this, getSupportFragmentManager());
            }
        });
        clearPublishingDate = (ImageView) findViewById(ViewIds.clear_publishing_date);
        clearPublishingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clearPublishingDate();

            }
        });

        // Brands are fetched only for the academy with this exact id. Otherwise the wrapper is
        // shown while the chooser title stays hidden, as set above.
        if (Application_Schoox.getInstance().getAcademy().getId() == 387773583) {
            loadBrands();
        } else {
            chooseBrandWrapper.setVisibility(View.VISIBLE);
        }


    }

    /**
     * An empty date makes buildPostParams send an empty publishingDate, which the hint describes
     * as posting now.
     */
    private void clearPublishingDate() {
        publishingDateView.setText("");
        publishingDateView.setHint("eg.2020-07-06");
    }

    /**
     * Runs BrandsTask. A parsed response fills the chooser, while an error passes null to
     * showBrands, which hides the chooser.
     */
    private void loadBrands() {
        {

            BrandsTask brandsTask = new BrandsTask(new ApiClient.RequestCallback() {
                @Override
                public void onStarted() {

                    brandsProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinished() {

                    brandsProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(JSONObject response) {

                    brandsProgressBar.setVisibility(View.GONE);

                    showBrands(WallBrands.parse(response.toString()));
                }

                @Override
                public void onError(String message) {

                    brandsProgressBar.setVisibility(View.GONE);

                    showBrands(null);
                }
            });
            brandsTask.execute();

        }
    }

    /**
     * Turns the brand list into bottom-sheet items and preselects the brand whose id equals the
     * server's selected id. The title is visible only when active is 1. Example: brands 3 and 5
     * with selected 5 show brand 5's title and set selectedBrandId to "5".
     */
    private void showBrands(WallBrands wallBrands) {
        if (wallBrands != null) {
            brands = new ArrayList<>();
            final ArrayList<IconTextItem> items = new ArrayList<>();
            if (wallBrands.getItems() != null && !wallBrands.getItems().isEmpty()) {
                brands = wallBrands.getItems();
                for (WallOption wallOption : wallBrands.getItems()) {
                    items.add(new IconTextItem(wallOption.getTitle(), String.valueOf(wallOption.getId())));
                    if (wallOption.getId() == wallBrands.getSelected()) {
                        title.setText(wallOption.getTitle());
                        selectedBrandId = String.valueOf(wallOption.getId());
                    }
                }
            } else {
                // With no brands the placeholder title is shown and brands stays an empty list, so
                // onActionSelected finds no match.
                title.setText(SchooxUtils.translate("Choose Brand"));
            }


            // The listener captures the items built above, so the sheet always offers the list
            // from the last successful load.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(ActionsBottomSheet.newInstance(items), String.valueOf(wallBrands.getSelected()));
                }
            });
            title.setVisibility(wallBrands.getActive() == 1 ? View.VISIBLE : View.GONE);
        } else {
            title.setVisibility(View.GONE);
        }
        chooseBrandWrapper.setVisibility(View.VISIBLE);

    }

    /**
     * A preview is worth showing when it has a name, a URL or at least one file; name and URL are
     * compared directly, so they must be non-null.
     */
    private boolean hasPreviewContent(AttachmentInfo info) {
        if (!info.getName().equals("") || !info.getUrl().equals("") || info.getFiles().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests an image through the content picker with request code 1.
     */
    private void pickImage() {

        Intent intent = new Intent();
        intent.putExtra(Intent.ACTION_PICK, true);

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, 1);


    }

    /**
     * When offline, a dialog is shown and no picker opens. Otherwise any file type is requested
     * with code 2, which onActivityResult handles.
     */
    private void pickFile() {

        if (!SchooxUtils.isOnline()) {
            AlertDialogFragment thisDialog = new AlertDialogFragment.Builder()
                    .setId("noNetDialog")
                    .setMessage(SchooxUtils.translate("You need internet connection"))
                    .setOkText(SchooxUtils.translate("OK"))
                    .setData(null)
                    .build();

            thisDialog.show(getSupportFragmentManager(), "noNetDialog");

        } else {

            // setAction replaces the PICK action given to the constructor, so the picker actually
            // runs as GET_CONTENT.
            Intent intent = new Intent(Intent.ACTION_PICK);

            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, 2);
        }
    }

    /**
     * Clears the old preview first so the tag stays null while the lookup runs. The URL is encoded
     * because it travels as a query parameter; if encoding fails, the raw text is sent.
     */
    private void loadUrlPreview(String websiteUrl) {
        clearPreview();
        loading_layout.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        try {
            websiteUrl = URLEncoder.encode(websiteUrl, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            SchooxUtils.logError(e1);
        }
        new BookmarkPreviewTask().execute(SchooxUtils.mobileApiUrl + "api/v1/bookmark/parse?url=" + websiteUrl);
        // Posted so the scroll runs after layout, when the preview's bottom position is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, loading_layout.getBottom());
            }
        });
    }

    /**
     * A granted permission opens the file picker directly; otherwise the request uses code 4, and
     * onRequestPermissionsResult reopens the picker once access is granted.
     */
    private void checkStoragePermission() {
        SchooxUtils.logDebug("upload file called");
        int permissionStatus = androidx.core.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            SchooxUtils.logDebug("permission granted");
            pickFile();
        } else {
            SchooxUtils.logDebug("permission NOT granted");
            PermissionHelper.requestPermission(this, 4);
        }
    }

    /**
     * Builds the form fields for the post from the current screen state at the moment Post is
     * tapped. Images and files get separate index counters. Example: message "Hi", an uploaded png
     * with a thumb and a pdf without one give status=Hi, images[0][...] and files[0][...].
     */
    private HashMap<String, String> buildPostParams() {

        HashMap<String, String> map = new HashMap<String, String>();
        if (Application_Schoox.getInstance().getAcademy().getId() == 387773583) {
            map.put("brandId", selectedBrandId);
        }
        map.put("type", "status");
        map.put("wall", wallType);
        map.put("publishingDate", publishingDateView.getText().toString());
        map.put("theId", theId);


        SharedPreferences myPrefs = SchooxUtils.getAuthPrefs(this);
        // Unlike the wall id in onCreate, the user id here falls back to an empty string.
        map.put("user", myPrefs.getString("userid", ""));
        if (!message.getText().toString().equals("")) {
            map.put("status", message.getText().toString());
        }
        // The tag is set only by showPreview, so its presence means a finished preview is on
        // screen; its fields are mapped to the keys exactly as written below.
        if (loading_layout.getTag() != null) {
            final AttachmentInfo info = (AttachmentInfo) loading_layout.getTag();
            map.put("description", info.getUrl());
            map.put("link", info.getType());
            map.put("photo", info.getFiles().size() > 0 ? info.getFiles().get(0) : "");
            map.put("provider", info.getThumbnail());
            map.put("title", info.getName());
        }

        int count = 0;
        int imageCount = 0;

        if (contentElements != null && !contentElements.isEmpty()) {
            for (int i = 0; i < contentElements.size(); i++) {
                // The thumb stored in the language field after upload marks the element as an
                // image; an element without one is sent as a file.
                if (!StringUtils.isNullOrEmpty(contentElements.get(i).getLanguage())) {
                    map.put("images[" + imageCount + "][filename]", contentElements.get(i).getTitle());
                    map.put("images[" + imageCount + "][original]", contentElements.get(i).getImageUrl());
                    // The rating field holds the file size, and the subtitle holds the file path,
                    // as set after a completed upload.
                    map.put("images[" + imageCount + "][size]", "" + contentElements.get(i).getRating());
                    map.put("images[" + imageCount + "][thumb]", "" + contentElements.get(i).getLanguage());
                    imageCount++;
                } else {
                    map.put("files[" + count + "][filename]", contentElements.get(i).getTitle());
                    map.put("files[" + count + "][original]", contentElements.get(i).getImageUrl());
                    map.put("files[" + count + "][filepath]", contentElements.get(i).getSubtitle());
                    map.put("files[" + count + "][size]", "" + contentElements.get(i).getRating());
                    count++;
                }
            }
        }

        return map;
    }

    /**
     * Hides the spinner, loads the first image, if any, through Glide with a placeholder, and
     * stores the info as the tag that hasPostContent and buildPostParams read.
     */
    private void showPreview(AttachmentInfo info) {

        pb.setVisibility(View.GONE);
        if (info.getFiles().size() > 0) {
            com.bumptech.glide.Glide.with(Activity_NewWallPost.this).load(info.getFiles().get(0)).placeholder(DrawableIds.link_preview_placeholder).centerCrop().into(post_image);
        }
        setPreviewVisible(true);
        post_title.setText(info.getName());
        post_message.setText(info.getUrl());
        loading_layout.setTag(info);

    }

    private boolean hasPostContent() {
        if (!message.getText().toString().equals("") || loading_layout.getTag() != null || (contentElements != null && !contentElements.isEmpty())) {
            return true;
        }

        return false;
    }

    /**
     * Removes the first element with the same sort order, then recomputes the button state and
     * refreshes the list with a transition. If nothing matches, the list is unchanged but still
     * redrawn.
     */
    private void removeAttachment(ContentElementData contentElementData) {
        for (int i = 0; i < contentElements.size(); i++) {
            if (contentElements.get(i).getSortOrder() == contentElementData.getSortOrder()) {
                contentElements.remove(i);
                break;
            }
        }
        updatePostButtonState(contentElements);

        androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) findViewById(ViewIds.attachments_container));
        uploadAdapter.setItems(contentElements);
    }

    /**
     * Cancels the transfer for each listed element by sort order; the list itself is left as is.
     */
    private void discardUploadedFiles() {

        for (ContentElementData contentElementData : contentElements) {
            UploadManager.getInstance().cancelTransfer(contentElementData.getSortOrder());
        }

    }

    /**
     * Parameters are captured once, when the task is created. A server response re-enables nothing
     * and either shows the review dialog or finishes, while a null response or an error restores
     * the button and hides the overlay.
     */
    private void submitPost() {

        PostParamsTask postTask = new PostParamsTask(buildPostParams(), new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                share_update.setEnabled(false);
                post_loading_layout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFinished() {
                share_update.setEnabled(false);
                post_loading_layout.setVisibility(View.VISIBLE);


            }

            @Override
            public void onSuccess(JSONObject response) {


                if (response != null) {

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("new_post", true);
                    setResult(RESULT_OK, returnIntent);

                    // Tells local listeners that a post was made so their group card can refresh.
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Activity_NewWallPost.this).sendBroadcast(new Intent("updateGroupCard"));

                    // Group walls follow the group's approval flag, and other walls follow the
                    // academy setting. Example: groupId 7 with the flag false finishes at once,
                    // while groupId 0 with academy approval on shows the review dialog.
                    if ((app.getAcademy().wallPostsRequireApproval() && groupId == 0) || (groupId != 0 && groupPostsShouldBeApproved)) {
                        AlertDialogFragment thisDialog = new AlertDialogFragment.Builder()
                                .setId("SchooxAlertDialogFragment")
                                .setMessage(SchooxUtils.translate("Your wall post has been submitted for review"))
                                .setOkText(SchooxUtils.translate("OK"))
                                .build();
                        thisDialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
                        // Made non-cancelable so the user can only leave through OK, which
                        // onDialogAction handles by returning the result and finishing.
                        thisDialog.setCancelable(false);
                    } else {
                        finish();
                    }
                } else {
                    share_update.setEnabled(true);
                    post_loading_layout.setVisibility(View.GONE);
                    SchooxUtils.showNetworkError(Activity_NewWallPost.this);
                }

            }

            @Override
            public void onError(String message) {
                share_update.setEnabled(true);
                post_loading_layout.setVisibility(View.GONE);
                SchooxUtils.showNetworkError(Activity_NewWallPost.this);

            }
        });
        postTask.execute();

    }

    /**
     * Fetches and parses the bookmark preview off the main thread. Any exception or null response
     * yields null, and onPostExecute then hides the preview area; the tag stays null because
     * loadUrlPreview cleared it.
     */
    private class BookmarkPreviewTask extends AsyncTask<String, Void, AttachmentInfo> {

        @Override
        protected AttachmentInfo doInBackground(String... params) {

            try {
                if (isCancelled())
                    return null;


                String response = ApiClient.INSTANCE.executeGet(Activity_NewWallPost.this, params[0], true);

                if (response != null) {
                    return bookmarkParser.parseLinkPreview(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(AttachmentInfo info) {
            super.onPostExecute(info);

            if (info != null && hasPreviewContent(info)) {
                showPreview(info);
            } else {
                loading_layout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces the element whose sort order matches, keeping its position, or appends a new one.
     * Only new elements get a transition, so frequent progress updates redraw without animating.
     * Example: progress updates 40 then 80 for sort order 3 overwrite the same slot.
     */
    private void addOrUpdateAttachment(ContentElementData contentElementData) {

        boolean updated = false;
        if (!contentElements.isEmpty()) {

            for (int i = 0; i < contentElements.size(); i++) {
                if (contentElements.get(i).getSortOrder() == contentElementData.getSortOrder()) {
                    contentElements.remove(i);
                    contentElements.add(i, contentElementData);
                    updated = true;
                    break;
                }
            }

            if (!updated) {
                contentElements.add(contentElementData);
            }
        } else {
            contentElements.add(contentElementData);
        }

        updatePostButtonState(contentElements);

        if (!updated) {
            androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) findViewById(ViewIds.attachments_container));
        }
        uploadAdapter.setItems(contentElements);
    }

    /**
     * A status below 100 means an upload is still running, and any such element disables Post.
     * Example: statuses 100 and 60 disable it, while an empty list enables it.
     */
    private void updatePostButtonState(ArrayList<ContentElementData> contentElements) {
        for (ContentElementData contentElementData : contentElements) {
            if (contentElementData.getStatus() < 100) {
                share_update.setEnabled(false);
                return;
            }
        }

        share_update.setEnabled(true);
    }

    /**
     * Removes the element from the list first, then cancels its transfer by sort order.
     */
    @Override
    public void onCancelUpload(ContentElementData contentElementData) {

        removeAttachment(contentElementData);
        UploadManager.getInstance().cancelTransfer(contentElementData.getSortOrder());

    }

    /**
     * Only the review dialog acts here; confirming it returns new_post and closes the screen, and
     * other dialog ids are ignored.
     */
    @Override
    public void onDialogAction(String id, boolean confirmed, Serializable data) {

        if ("SchooxAlertDialogFragment".equals(id)) {
            if (confirmed) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("new_post", true);
                setResult(RESULT_OK, returnIntent);
                finish();

            }
        }

    }

    @Override
    public void onCompleted(final ContentElementData upload) {

        // The completed element is remembered as the most recent upload. The error callbacks below
        // remove their own upload from the list.
        previousSelectedContentElement = upload;

        // The extension check ignores case, so "JPG" and "jpg" both count as images, and only
        // these seven extensions do.
        boolean isImage = org.apache.commons.lang3.StringUtils.equalsIgnoreCase(upload.getExtension(), "tif") ||
                org.apache.commons.lang3.StringUtils.equalsIgnoreCase(upload.getExtension(), "tiff") ||
                org.apache.commons.lang3.StringUtils.equalsIgnoreCase(upload.getExtension(), "bmp") ||
                org.apache.commons.lang3.StringUtils.equalsIgnoreCase(upload.getExtension(), "jpg") ||
                org.apache.commons.lang3.StringUtils.equalsIgnoreCase(upload.getExtension(), "jpeg") ||
                org.apache.commons.lang3.StringUtils.equalsIgnoreCase(upload.getExtension(), "gif") ||
                org.apache.commons.lang3.StringUtils.equalsIgnoreCase(upload.getExtension(), "png");

        // Registers the finished upload with the wall using its URL, title, size truncated to int,
        // date and sort order; the server's answer then replaces the in-progress element.
        WallFileUploadTask fileUploadTask = new WallFileUploadTask(isImage, groupId, upload.getImageUrl(), upload.getTitle(), upload.getRating().intValue(), upload.getDate(), upload.getSortOrder(), new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(JSONObject response) {


                if (response != null) {

                    // The rebuilt element takes its sort order from the attachment's source id, so
                    // addOrUpdateAttachment replaces the element with that sort order or appends
                    // if none matches. Status 100 marks it done for updatePostButtonState.
                    Attachment attachment = Attachment.parse(response.toString(), upload.getSortOrder());
                    ContentElementData contentElementDataAfterUpload = new ContentElementData();
                    contentElementDataAfterUpload.setSortOrder((int) attachment.getSourceId());
                    contentElementDataAfterUpload.setType(8);
                    contentElementDataAfterUpload.setImageUrl(attachment.getOriginal());
                    contentElementDataAfterUpload.setRating(Double.parseDouble(attachment.getSize()));
                    contentElementDataAfterUpload.setTitle(attachment.getFilename());
                    contentElementDataAfterUpload.setSubtitle(attachment.getFilepath());
                    contentElementDataAfterUpload.setLanguage(attachment.getThumb());
                    contentElementDataAfterUpload.setStatus(100);
                    addOrUpdateAttachment(contentElementDataAfterUpload);

                } else {
                    removeAttachment(upload);
                    SchooxUtils.showNetworkError(Activity_NewWallPost.this);
                }
            }

            // Removing the element on failure also re-runs the button check, so a failed upload
            // cannot keep Post disabled.
            @Override
            public void onError(String message) {

                removeAttachment(upload);
                SchooxUtils.showNetworkError(Activity_NewWallPost.this);
            }
        });
        fileUploadTask.execute();


    }

    /**
     * The picker returns seconds, so the value is multiplied by 1000 before formatting as
     * yyyy-MM-dd; the end of the range is not used.
     */
    @Override
    public void onDateChosen(long dateStart, long dateEnd) {

        String startDate = DateUtils.formatTimestamp(dateStart * 1000, "yyyy-MM-dd");
        publishingDateView.setText(startDate);
    }

    /**
     * Stores the id even when no brand matches. The title changes only for a brand whose id string
     * matches, ignoring case, and falls back to the placeholder when no brands were loaded.
     */
    @Override
    public void onActionSelected(String brandId, Serializable data) {
        this.selectedBrandId = brandId;
        if (brands != null) {
            for (WallOption wallOption : brands) {
                if (String.valueOf(wallOption.getId()).equalsIgnoreCase(brandId)) {
                    title.setText(wallOption.getTitle());
                }
            }
        } else {
            title.setText(SchooxUtils.translate("Choose Brand"));
        }

    }

    /**
     * Same as a canceled upload: the list entry goes first, then the transfer is canceled.
     */
    @Override
    public void onDeleteUpload(ContentElementData item) {
        removeAttachment(item);
        UploadManager.getInstance().cancelTransfer(item.getSortOrder());
    }

    /**
     * Each progress report overwrites the element with the same sort order, so the list shows the
     * latest status.
     */
    @Override
    public void onProgress(ContentElementData contentElementData) {
        addOrUpdateAttachment(contentElementData);
    }


    /**
     * Matches on the state's name; in-progress and failed states both update the element, and any
     * other state is ignored here.
     */
    @Override
    public void onStateChanged(ContentElementData contentElementData, TransferState state) {

        if ("IN_PROGRESS".equalsIgnoreCase(state.name())) {
            addOrUpdateAttachment(contentElementData);
        } else if ("FAILED".equalsIgnoreCase(state.name())) {
            addOrUpdateAttachment(contentElementData);
        }
    }

    /**
     * Only file picks with code 2 and an OK result are handled, and a missing Intent or Uri ends
     * quietly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (null == data) return;
            Uri originalUri = data.getData();

            if (null == originalUri) return;
            // Loads the picked Uri into a File in the background and reports it through the
            // listener.
            new MediaFileUtils.FileLoadTask(this, originalUri, new MediaFileUtils.OnFileLoadedListener() {

                @Override
                public void onFileLoaded(final File file) {

                    // Moves back to the main looper so the snackbar and the upload start run on
                    // the UI thread.
                    new Handler(getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // The MIME type is read from the original Uri, while the extension
                            // comes from the generated name; both must be allowed, or the file is
                            // rejected with a snackbar.
                            String filename = StringUtils.generateFileName(file.getName());

                            String mimeType = MediaFileUtils.getMimeType(Application_Schoox.getInstance().getApplicationContext(), data.getData());
                            SchooxUtils.logDebug("mime:" + mimeType);


                            if (!MediaFileUtils.isAllowedMimeType(mimeType, org.apache.commons.io.FilenameUtils.getExtension(filename))) {

                                SchooxUtils.showSnackbar(Activity_NewWallPost.this, SchooxUtils.translate("File type not supported"));

                                return;
                            }

                            // Starts the upload with this activity as the callback, so progress,
                            // state changes and completion come back through onProgress,
                            // onStateChanged and onCompleted.
                            UploadManager.getInstance().uploadFileWithTag(
                                    file,
                                    filename,
                                    0,
                                    false,
                                    false,
                                    Activity_NewWallPost.this,
                                    null,
                                    "");

                        }
                    });

                }
            }).execute();

        }
    }

    /**
     * Cancels pending transfers and returns RESULT_OK without the new_post extra that a successful
     * post adds.
     */
    @Override
    public void onBackPressed() {
        discardUploadedFiles();
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Also runs after a back press, so the transfers may be canceled a second time.
        discardUploadedFiles();
        super.onDestroy();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button goes through onBackPressed, so uploads are discarded the same
        // way.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;


        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 4 opens the file picker and code 7 the image picker. Other request codes are
            // ignored.
            case 4: {
                // An empty results array counts as a denial; a denial for code 4 does nothing,
                // while code 7 shows a snackbar.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFile();
                }
                return;
            }
            case 7: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickImage();


                } else {

                    SchooxUtils.showSnackbar(this, SchooxUtils.translate("Provide access to select images."));
                }
                return;
            }
        }
    }

    /**
     * Keeps only the wall target and the approval flag, from which onCreate recomputes the wall
     * fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isMyWall", isMyWall);
        outState.putInt("groupId", groupId);
        outState.putBoolean("groupPostsShouldBeApproved", groupPostsShouldBeApproved);

    }

    /**
     * Removes the element only; unlike onCancelUpload, it does not call cancelTransfer.
     */
    @Override
    public void onCanceled(ContentElementData contentElementData) {
        removeAttachment(contentElementData);

    }

    /**
     * Hiding also drops the tag, so a hidden preview is never included in the post.
     */
    private void setPreviewVisible(boolean show) {
        loading_layout.setVisibility(show ? View.VISIBLE : View.GONE);
        post_image.setVisibility(show ? View.VISIBLE : View.GONE);
        post_message.setVisibility(show ? View.VISIBLE : View.GONE);
        post_title.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            loading_layout.setTag(null);
        }
    }

    /**
     * Resets the preview content and tag before a new lookup, and leaves the layout's visibility
     * to the caller.
     */
    private void clearPreview() {
        post_image.setVisibility(View.GONE);
        post_message.setText("");
        post_title.setText("");
        loading_layout.setTag(null);
    }
}
