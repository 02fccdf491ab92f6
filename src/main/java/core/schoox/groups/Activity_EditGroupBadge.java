/*
 * Form for creating or editing a badge with a title, description and image, scoped to a group or
 * academy. The badge, academy id, group id and chosen file name come from the intent or saved
 * bundle, and a null badge means create mode. Picking an image opens a system picker;
 * MediaFileUtils.FileLoadTask loads the result, and FileLoadCallback and FileTypeCheckTask hand it
 * to UploadManager, whose callbacks here show progress and then start BadgeImageUploadTask.
 * Submitting checks the form and starts SaveBadgeTask; delete asks for confirmation first, then
 * runs DeleteBadgeTask. onJoinStateChanged and onAdminStateChanged both close the screen with
 * RESULT_OK.
 */
package core.schoox.groups;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.MenuResources;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentElementData;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.UploadManager;

import java.io.Serializable;

public class Activity_EditGroupBadge extends SchooxActivity implements UploadManager.UploadCallback, GroupSettingsListener, AlertDialogFragment.OnDialogListener {

    /**
     * Holds the latest save, delete or image-upload task so onDestroy can cancel it.
     */
    private AsyncTask task;

    /**
     * Null in create mode, which changes the title, the button text, the image requirement and how
     * the select value is built.
     */
    private Badge badge;

    private long academyId;
    private int groupId;

    /**
     * File name of the uploaded image, set in onFileUrlReceived and sent to SaveBadgeTask. It
     * stays null until an upload finishes, and create mode refuses to submit without it.
     */
    private String filePath;

    private TextView titleLabel;
    private TextView descriptionLabel;
    private TextView imageLabel;
    private TextView maxSizeText;
    private TextView uploadLabel;
    private EditText titleInput;
    private EditText descriptionInput;
    private Button submitButton;
    private RelativeLayout imagePicker;
    private ProgressBar uploadProgress;
    private TextView progressLabel;
    private ImageView badgeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityEditGroupBadge);

        titleLabel = findViewById(ViewIds.badgeTitleLabel);
        descriptionLabel = findViewById(ViewIds.badgeDescriptionLabel);
        imageLabel = findViewById(ViewIds.badgeImageLabel);
        maxSizeText = findViewById(ViewIds.badgeMaxSizeLabel);
        uploadLabel = findViewById(ViewIds.uploadImageLabel);
        titleInput = findViewById(ViewIds.badgeTitleInput);
        descriptionInput = findViewById(ViewIds.badgeDescriptionInput);
        submitButton = findViewById(ViewIds.saveBadgeButton);
        imagePicker = findViewById(ViewIds.badgeImagePicker);
        uploadProgress = findViewById(ViewIds.uploadProgressBar);
        progressLabel = findViewById(ViewIds.uploadProgressLabel);
        badgeImage = findViewById(ViewIds.badgeImagePreview);

        // setupForm needs both the views found above and the arguments, so it runs last.
        readArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        setupForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.editBadgeMenu, menu);

        // The delete icon is tinted with the current text color before it is set on the menu item.
        Drawable deleteIcon = SchooxUtils.tintDrawable(
                Application_Schoox.getAppContext(),
                DrawableIds.deleteIcon, SchooxUtils.getTextColor()
        );
        menu.findItem(ViewIds.actionDelete).setIcon(deleteIcon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Delete only asks for confirmation here; the task starts in onDialogAction after the user
        // agrees.
        if (id == ViewIds.actionDelete) {
            confirmDelete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (task != null) {
            task.cancel(true);
            // Cleared so no reference to the cancelled task is kept.
            task = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match the ones readArguments reads, so the mode and an already uploaded file
        // name survive recreation.
        outState.putSerializable("badge", badge);
        outState.putLong("academyId", academyId);
        outState.putInt("groupId", groupId);
        outState.putString("filePath", filePath);
        super.onSaveInstanceState(outState);
    }

    private void confirmDelete() {
        // onDialogAction checks the id given to the builder to recognize this dialog's answer.
        final DialogFragment alertDialogFragment = new AlertDialogFragment.Builder()
                .setId("SchooxAlertDialogFragment")
                .setMessage(SchooxUtils.translate("Are you sure you want to delete badge?"))
                .setOkText(SchooxUtils.translate("yes"))
                .setCancelText(SchooxUtils.translate("cancel"))
                .build();

        alertDialogFragment.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
        alertDialogFragment.setCancelable(true);
    }

    private void readArguments(Bundle arguments) {
        badge = (Badge) arguments.getSerializable("badge");
        academyId = arguments.getLong("academyId");
        groupId = arguments.getInt("groupId");
        // getString gives null for a missing key, and submitBadge treats null as having no image.
        filePath = arguments.getString("filePath");
    }

    private void setupForm() {
        setToolbarTitle(badge == null ? SchooxUtils.translate("Create Badge") : SchooxUtils.translate("Edit Badge"));
        setupToolbar();

        titleLabel.setText(SchooxUtils.translate("Title"));
        descriptionLabel.setText(SchooxUtils.translate("Description"));
        titleInput.setHint(SchooxUtils.translate("Add badge's title"));
        descriptionInput.setHint(SchooxUtils.translate("Add badge's description"));
        uploadLabel.setText(SchooxUtils.translate("Upload Image"));
        imageLabel.setText(SchooxUtils.translate("Badge Image"));
        maxSizeText.setText(SchooxUtils.translate("Max upload file 850KB"));
        submitButton.setText(badge == null ? SchooxUtils.translate("Create Badge") : SchooxUtils.translate("Edit Badge"));

        uploadProgress.setVisibility(View.INVISIBLE);
        progressLabel.setVisibility(View.INVISIBLE);

        imagePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBadge();
            }
        });

        // In edit mode the inputs and the preview start from the existing badge.
        if (badge != null) {
            titleInput.setText(badge.getTitle());
            descriptionInput.setText(badge.getDetails());

            showImage(badge.getUrlImage());
        }
    }

    private void submitBadge() {

        // Each failing label is marked in the error color instead of showing a message, and the
        // chosen colors then decide whether to stop.
        int titleTextColor = TextUtils.isEmpty(titleInput.getText())
                ? ColorIds.errorText
                : ColorIds.defaultText;
        titleLabel.setTextColor(ResourcesCompat.getColor(getResources(), titleTextColor, getTheme()));

        // An image is required only in create mode, since an edit can keep the existing image. For
        // example, a null badge with no upload yet turns the label red and stops the submit.
        int imageTextColor = TextUtils.isEmpty(filePath) && badge == null
                ? ColorIds.errorText
                : ColorIds.defaultText;
        imageLabel.setTextColor(ResourcesCompat.getColor(getResources(), imageTextColor, getTheme()));

        if (titleTextColor == ColorIds.errorText || imageTextColor == ColorIds.errorText) {
            return;
        }

        // An edit keeps the badge's own select value. A create builds one from the scope: groupId
        // 0 gives "i_" plus the academy id, as in "i_42"; otherwise it is "g_" plus the group id,
        // as in "g_7".
        String select = badge != null
                ? badge.getSelect()
                : groupId == 0 ? "i_" + academyId : "g_" + groupId;
        // Disabled so the form cannot be submitted again while the save runs; onJoinStateChanged
        // enables it again.
        submitButton.setEnabled(false);

        // The badge id is sent as 0 when there is no badge, that is, in create mode.
        task = new SaveBadgeTask(
                this,
                titleInput.getText().toString(),
                descriptionInput.getText().toString(),
                badge != null ? badge.getId() : 0,
                select,
                filePath).execute();

        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "badge", "create", "");
    }

    @Override
    public void onJoinStateChanged(boolean joined) {
        // A false flag shows the network error, but the screen still closes with RESULT_OK either
        // way.
        if (!joined) {
            SchooxUtils.showNetworkError(this);
        }

        submitButton.setEnabled(true);

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onAdminStateChanged(boolean admin) {
        if (!admin) {
            SchooxUtils.showNetworkError(this);
        }

        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void showImage(String url) {
        Picasso.get().load(url).placeholder(DrawableIds.badgePlaceholder).error(DrawableIds.badgePlaceholder).into(badgeImage);
    }

    private void pickImage() {
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        getIntent.setType("image/*");
        // setAction replaces ACTION_PICK, so the intent sent is ACTION_GET_CONTENT for any image
        // type; request code 2 is the one onActivityResult checks.
        getIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(getIntent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 2) {
            // A cancelled pick can return no intent or no data, and both cases are ignored.
            if (intent == null) {
                return;
            }

            if (intent.getData() == null) {
                return;
            }

            // The load is not stored in the task field, so onDestroy does not cancel it; the
            // callback keeps the intent so the MIME type can later be read from its data uri.
            new MediaFileUtils.FileLoadTask(this, intent.getData(), new FileLoadCallback(this, intent))
                    .execute();
        }
    }

    @Override
    public void onDialogAction(String dialogId, boolean actionOk, Serializable data) {
        // Needs this dialog's id, a confirm, and an existing badge, so nothing is deleted in
        // create mode.
        if ("SchooxAlertDialogFragment".equals(dialogId) && actionOk && badge != null) {
            task = new DeleteBadgeTask(this, badge.getId()).execute();
        }
    }

    @Override
    public void onStateChanged(ContentElementData elementData, TransferState state) {

    }

    @Override
    public void onCompleted(ContentElementData elementData) {
        // The progress views are reset before BadgeImageUploadTask starts with the academy id and
        // the element's title.
        progressLabel.setVisibility(View.INVISIBLE);
        uploadProgress.setVisibility(View.INVISIBLE);
        uploadProgress.setProgress(0);

        task = new BadgeImageUploadTask(this, academyId, elementData.getTitle()).execute();
    }

    @Override
    public void onProgress(ContentElementData elementData) {
        progressLabel.setVisibility(View.VISIBLE);
        uploadProgress.setVisibility(View.VISIBLE);
        // The element's status is used directly as the progress bar value.
        uploadProgress.setProgress(elementData.getStatus());
    }

    @Override
    public void onFileUrlReceived(String filePath) {
        // Only the file name guessed from the URL is kept for the save, while the full URL (the
        // parameter shadowing the field) is loaded into the preview.
        this.filePath = URLUtil.guessFileName(filePath, null, null);

        showImage(filePath);
    }

    @Override
    public void onCanceled(ContentElementData elementData) {
        uploadProgress.setVisibility(View.INVISIBLE);
    }
}
