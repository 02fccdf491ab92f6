/*
 * Shows one announcement, received as a serializable extra together with the tab it came from. It
 * fills in the link to its course or curriculum, the sent date, the message, and the delete,
 * recipients and attachment controls. Results come back from AnnouncementViewModel through
 * LiveData: three delete-result streams all go to handleDeleteResult, and the attachment stream
 * goes to loadAttachments. A delete starts in DeleteMessageDialog and returns through
 * onDeleteOption. A download goes through a permission request with code 1 and resumes in
 * onRequestPermissionsResult.
 */
package core.schoox.announcements;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the listener for both the delete dialog (onDeleteOption) and the attachment adapter
 * (onDownloadClick).
 */
public class Activity_Announcement extends SchooxActivity implements DeleteMessageDialog.DeleteOptionListener, AttachmentAdapter.AttachmentListener {

    private Announcement                 announcement;
    private AnnouncementViewModel        viewModel;
    private ProgressBar                  progressBar;
    /**
     * Sent with every view-model request and forwarded to the recipients screen, so all of them
     * work on the same tab's data.
     */
    private int                          tab;
    private ArrayList<AnnouncementFile>  attachments;
    /**
     * Keeps the clicked file while a permission request is open, so the download can resume once
     * it is granted.
     */
    private AnnouncementFile             selectedAttachment;
    private Bundle                       extras;
    private RelativeLayout               linkCont;
    private TextView                     linkType;
    private TextView                     linkName;
    private TextView                     timeText;
    private TextView                     msgText;
    private LinearLayout                 deleteCont;
    private TextView                     deleteText;
    private LinearLayout                 recipientsCont;
    private TextView                     recipientsText;
    private TextView                     attachmentsTitle;
    private RecyclerView                 attachments_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAnnouncement);
        viewModel = ViewModelProviders.of(this).get(AnnouncementViewModel.class);
        setToolbarTitle(SchooxUtils.translate("Announcement"));

        // A first launch reads the intent extras. A re-creation reads the state that
        // onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        announcement = (Announcement) extras.getSerializable("announcement");
        // Bundle.getInt returns 0 when no tab was passed.
        tab = extras.getInt("tab");

        // Each of the three tab streams carries a delete result and ends in the same handler. They
        // are observed under this activity's lifecycle.
        viewModel.getFilesTab1().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String file) {
                handleDeleteResult(file);
            }
        });

        viewModel.getFilesTab2().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String file) {
                handleDeleteResult(file);
            }
        });

        viewModel.getFilesTab3().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String file) {
                handleDeleteResult(file);
            }
        });

        // Registered before setupViews, which starts the attachment request that feeds this
        // stream.
        viewModel.getAnnouncementFiles().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String file) {
                loadAttachments(file);
            }
        });

        setupViews();
    }

    private void downloadAttachment(AnnouncementFile file) {
        SchooxUtils.showSnackbar(this, SchooxUtils.translate("Download started") + "...");
        SchooxUtils.downloadFile(this, file.getFile(), file.getName(), null, true);
    }

    private String linkLabelFor(int type) {
        // Types outside 1 to 3 get an empty label. setupViews calls this only for types 2 and 3.
        switch (type) {
            case 1: return SchooxUtils.translate("For the academy:");
            case 2: return SchooxUtils.translate("For the course:");
            case 3: return SchooxUtils.translate("For the curriculum:");
        }
        return "";
    }

    private void setupViews() {
        // Link:
        linkCont = (RelativeLayout) findViewById(ViewIds.linkCont);
        linkType = (TextView) findViewById(ViewIds.linkType);
        linkName = (TextView) findViewById(ViewIds.linkName);
        // A link is shown only for course (2) and curriculum (3) announcements that have a
        // non-empty parent name.
        if (announcement.getType() == 2 || announcement.getType() == 3) {
            linkCont.setVisibility(StringUtils.isNullOrEmpty(announcement.getParentName()) ? View.GONE : View.VISIBLE);
            linkType.setText(linkLabelFor(announcement.getType()));
            linkName.setText(StringUtils.isNullOrEmpty(announcement.getParentName()) ? "" : announcement.getParentName());
            linkCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (announcement.getType() == 2) {
                        openCourse(announcement);
                    } else if (announcement.getType() == 3) {
                        openCurriculum(announcement);
                    }
                }
            });
        } else {
            linkCont.setVisibility(View.GONE);
        }

        // Sent on:
        timeText = (TextView) findViewById(ViewIds.timeText);
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        format.setTimeZone(SchooxUtils.getTimeZone());
        // The date is taken as seconds and scaled to milliseconds. For example, 86400 becomes
        // 86,400,000 ms, which prints as "Jan 2, 1970" in UTC. The long literal keeps the product
        // in long arithmetic.
        timeText.setText(SchooxUtils.translate("Sent on") + " " + format.format(new Date(announcement.getDate() * 1000L)));

        // Message:
        msgText = (TextView) findViewById(ViewIds.msgText);
        SchooxUtils.setHtmlTextLinked(msgText, announcement.getMessage());

        // Delete:
        deleteCont = (LinearLayout) findViewById(ViewIds.deleteCont);
        deleteText = (TextView) findViewById(ViewIds.deleteText);
        deleteText.setText(SchooxUtils.translate("Delete"));
        // INVISIBLE rather than GONE, so the row keeps its space in the layout when deletion is
        // not allowed.
        deleteCont.setVisibility(announcement.isCanDelete() || announcement.isDeleteAll() ? View.VISIBLE : View.INVISIBLE);
        deleteCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(announcement);
            }
        });

        // Recipients:
        recipientsCont = (LinearLayout) findViewById(ViewIds.recipientsCont);
        recipientsText = (TextView) findViewById(ViewIds.recipientsText);
        recipientsText.setText(SchooxUtils.translate("Recipients"));
        // Hidden with INVISIBLE, like the delete row, so the layout does not shift.
        recipientsCont.setVisibility(announcement.isCanRecipients() ? View.VISIBLE : View.INVISIBLE);
        recipientsCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Announcement.this, Activity_Recipients.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("announcement", announcement);
                bundle.putInt("tab", tab);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Attachments:
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        attachmentsTitle = (TextView) findViewById(ViewIds.attachmentsTitle);
        attachmentsTitle.setText(SchooxUtils.translate("Attachments"));
        attachments_list = (RecyclerView) findViewById(ViewIds.attachmentsList);
        attachments_list.setNestedScrollingEnabled(false);
        // The list stays hidden and the progress bar spins until loadAttachments receives the
        // response.
        if (announcement.isCanAttachments()) {
            attachmentsTitle.setVisibility(View.VISIBLE);
            attachments_list.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            viewModel.loadAnnouncementFiles(tab, announcement.getId());
        } else {
            attachmentsTitle.setVisibility(View.GONE);
            attachments_list.setVisibility(View.GONE);
        }
    }

    private void handleDeleteResult(String file) {
        progressBar.setVisibility(View.GONE);
        // Any non-empty response counts as a completed delete. The announcement lists are told to
        // refresh through a local broadcast, and this screen closes. A null or empty response
        // keeps the screen open and shows a network error.
        if (!StringUtils.isNullOrEmpty(file)) {
            Intent intent = new Intent("refreshAnnouncements");
            intent.putExtra("refresh", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else {
            SchooxUtils.showNetworkError(this);
        }
    }

    private void showDeleteDialog(Announcement announcement) {
        // The dialog receives both permission flags, so it can offer only the delete options this
        // announcement allows.
        DeleteMessageDialog dialog = new DeleteMessageDialog(this, announcement.isCanDelete(), announcement.isDeleteAll(), announcement.getId());
        dialog.show(getSupportFragmentManager(), "");
    }

    private void openCourse(Announcement announcement) {
        Intent intent = new Intent(this, Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        // The parent id is narrowed to int for the course card's courseId extra.
        bundle.putInt("courseId", (int) announcement.getParentId());
        bundle.putString("courseTitle", announcement.getParentName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openCurriculum(Announcement announcement) {
        Intent intent = new Intent(this, Activity_CurriculumCard.class);
        Bundle bundle = new Bundle();
        // These extras are put on the intent directly. The empty bundle added afterwards adds
        // nothing to them.
        intent.putExtra("id", (int) announcement.getParentId());
        intent.putExtra("available", true);
        intent.putExtra("title", announcement.getParentName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadAttachments(String file) {
        // Hides the progress bar and shows the list whether or not the request succeeded.
        progressBar.setVisibility(View.GONE);
        attachments_list.setVisibility(View.VISIBLE);
        if (StringUtils.isNullOrEmpty(file)) {
            SchooxUtils.showNetworkError(this);
            return;
        }
        try {
            // Expects an object under "data" whose "attachments" string holds the file list. Any
            // parse failure is logged and reported as a network error.
            JSONObject json = new JSONObject(file).getJSONObject("data");
            attachments = AnnouncementFile.listFromJson(json.getString("attachments"));
            // A null or empty list leaves the list view visible but without an adapter.
            if (attachments != null && !attachments.isEmpty()) {
                AttachmentAdapter mSlideAdapter = new AttachmentAdapter(this);
                attachments_list.setAdapter(mSlideAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                attachments_list.setLayoutManager(linearLayoutManager);
                mSlideAdapter.setItems(attachments);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
                Drawable mDivider = ContextCompat.getDrawable(this, DrawableIds.listDivider);
                // Tints the shared divider drawable with the app's divider colour before it is
                // attached to the list.
                DrawableCompat.setTint(mDivider, ContextCompat.getColor(this, ColorIds.dividerColor));
                dividerItemDecoration.setDrawable(mDivider);
                attachments_list.addItemDecoration(dividerItemDecoration);
                mSlideAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("announcement", announcement);
        outState.putInt("tab", tab);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onDownloadClick. The download resumes only if the
        // first permission was granted and a file is still selected.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && selectedAttachment != null)
                downloadAttachment(selectedAttachment);
        }
    }

    @Override
    public void onDownloadClick(AnnouncementFile announcementFile) {
        // Stored before the request, because when permission must be asked for, the download
        // continues later in onRequestPermissionsResult.
        selectedAttachment = announcementFile;
        // When this returns true, the download starts at once. Otherwise it waits for the
        // permission result.
        if (PermissionHelper.requestPermission(this, 1)) {
            downloadAttachment(selectedAttachment);
        }
    }

    @Override
    public void onDeleteOption(String option, long announcementId) {
        // The progress bar stays up until handleDeleteResult hides it. An option other than the
        // two below sends no request, and the progress bar then stays visible.
        progressBar.setVisibility(View.VISIBLE);
        switch (option) {
            case "delete_for_all":
                // true asks the view model to delete the announcement for all recipients. The
                // branch below passes false to delete it only for this user.
                viewModel.loadTabItems(tab, announcementId, true);
                break;
            case "delete_for_me":
                viewModel.loadTabItems(tab, announcementId, false);
                break;
        }
    }

}
