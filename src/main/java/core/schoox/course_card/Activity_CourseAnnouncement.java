/*
 * Lets a user write an announcement for a course, a curriculum or the whole academy, pick
 * recipient employees across Members, Units and Jobs tabs, attach files and post it. The mode
 * string read from the intent or from saved state decides which id goes into each request and
 * whether the high-priority controls appear. ItemsLoadTask fills the member, unit and job lists.
 * Search edits, tab fragments and paging callbacks start it, and it writes into the fragments the
 * activity keeps in fields. An attachment goes from a picker or camera result through
 * FileLoadedCallback and UploadFileTask to UploadManager, and onCompleted then starts
 * AttachmentUploadTask. onAttachmentUploaded parses a reply into an entry in filesToUpload, and
 * sending needs a selected count above zero and a non-empty message.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentElementData;
import core.schoox.content_library.JobUnitListFragment;
import core.schoox.content_library.MemberListFragment;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.UploadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attachments list, the unit and member fragments, the bottom sheet, announcement tasks and
 * uploads all call back into this one instance and its shared fields.
 */
public class Activity_CourseAnnouncement extends SchooxActivity implements AttachmentsAdapter.OnFileRemovedListener,
        JobUnitListFragment.OnUnitInteractionListener, MemberListFragment.OnMemberInteractionListener, ActionsBottomSheet.ActionListener, AnnouncementListener, UploadManager.UploadCallback {

    /**
     * These tags are handed to ActionsBottomSheet and matched again in onActionSelected, so the
     * three strings only need to differ from each other.
     */
    private static final String ACTION_ADD_PHOTO = "takePictureTag";
    private static final String ACTION_ADD_VIDEO = "takeVideoTag";
    private static final String ACTION_ADD_FILE = "uploadFileTag";
    /**
     * Holds attachments that are already uploaded and registered. They are sent with the
     * announcement and saved across recreation as a Serializable.
     */
    private ArrayList<AttachmentFile> filesToUpload;
    /**
     * Target of the camera capture set by createPhotoUri. It is read back for request code 6 and
     * kept in saved state under photoPath.
     */
    private Uri photoUri;
    private MemberListFragment membersFragment;
    private RelativeLayout selectedContainer; // shown while employees are selected
    private EditText messageInput;
    private TextView announceToLabel;
    private TextView employeesLabel;
    private TextView selectedCountText;
    private TextView attachButton;
    private ImageButton sendButton;
    private FrameLayout uploadProgressContainer;
    private ProgressBar progressBar;

    private AttachmentsAdapter itemsAdapter;
    private EditText searchInput;
    private ImageView clearSearchButton;
    private TabLayout tabLayout;
    private ViewPager tabPager;
    private String searchString = "";//search text to be applied on request
    /**
     * The list pages and the member panels opened inside them, set by TabsAdapter.getItem and
     * onUnitSelected; any of them may be null until then.
     */
    private JobUnitListFragment unitsListFragment, jobsListFragment;
    private MemberListFragment jobsFragment, unitsFragment;
    /**
     * Units and jobs parsed by the last full reload. onUnitsShown hands them to list pages when
     * those appear, and they stay empty lists until a reload has run.
     */
    private ArrayList<TrainingOption> unitsItems = new ArrayList<>(), jobsItems = new ArrayList<>();

    private ArrayList<TrainingEvaluation> loadedItems = new ArrayList<>();
    /**
     * Recipients chosen so far, passed to the member fragments and list pages, saved in state and
     * sent with AnnouncementTask.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees;
    /**
     * The member fragments report selectedCount, and it gates the send button. academyId, courseId
     * and curriculumId feed requests according to announcementType.
     */
    private int selectedCount, academyId, courseId, curriculumId;
    /**
     * Self reference for use inside anonymous classes and tasks.
     */
    private Activity_CourseAnnouncement activity;
    private RelativeLayout highPriorityContainer;
    private SwitchCompat highPrioritySwitch;
    private EditText highPriorityDaysInput;
    /**
     * Compared with courseAnnouncement, tpAnnouncement and announcement to pick ids, request
     * parameters and which controls show.
     */
    private String announcementType;
    /**
     * Set by ItemsLoadTask from the size of the last page it received.
     */
    private boolean hasMorePages;

    private void closeActivity() {
        finish();
    }

    /**
     * Handles results from the file picker, the camera and video capture (request codes 2, 6 and
     * 3). A camera result uses photoUri as set by createPhotoUri, and the others take the URI from
     * the returned intent. A missing URI ends here. The file is then loaded from the URI and
     * handed to FileLoadedCallback, which queues the upload check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == 2 || requestCode == 6 || requestCode == 3) {
            Uri uri = null;
            if(requestCode == 6 && !TextUtils.isEmpty(photoUri.toString())) {
                uri = photoUri;
            } else {
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
            }

            if (uri == null) {
                return;
            }

            new MediaFileUtils.FileLoadTask(this, uri, new FileLoadedCallback(this,this,uri)).execute();
        }
    }

    /**
     * Only the first grant result is checked, so a denial does nothing. Code 5 resumes video
     * capture and codes 8 and 9 the camera. Any other granted code, including 4 from
     * onActionSelected, opens the file picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 5:
                    startVideoCapture();
                    break;

                case 8:
                case 9:
                    createPhotoUri();
                    break;

                default:
                    pickFile();
                    break;
            }
        }
    }

    /**
     * A fresh start reads the academy from the application and the mode and id from intent extras.
     * A recreation restores the same values under the keys written in onSaveInstanceState.
     * announcementType must be set before initViews, which reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityCourseAnnouncement);

        setScreenTitle("Send Announcements");

        String messageText = "";
        activity = this;
        searchString ="";
        if (savedInstanceState == null) {
            academyId = ((Application_Schoox) getApplication()).getAcademy().getId();
            announcementType = getIntent().getExtras().getString("announcementType", "");
            if (announcementType.equals("courseAnnouncement")) {
                courseId = getIntent().getExtras().getInt("courseId", 0);
            } else if (announcementType.equals("tpAnnouncement")) {
                curriculumId = getIntent().getExtras().getInt("curriculumId", 0);
            }
            filesToUpload = new ArrayList<>();
            selectedEmployees = new ArrayList<>();
        } else {
            // Restores the count so the label and the send state set up in initViews match the
            // earlier selection.
            selectedCount = savedInstanceState.getInt("selectedSize");
            searchString = savedInstanceState.getString("searchString","");
            academyId = savedInstanceState.getInt("acadId");
            announcementType = savedInstanceState.getString("announcementType");
            if (announcementType.equals("courseAnnouncement")) {
                courseId = savedInstanceState.getInt("courseId");
            } else if (announcementType.equals("tpAnnouncement")) {
                curriculumId = savedInstanceState.getInt("curriculumId");
            }
            messageText = savedInstanceState.getString("message", "");
            photoUri = savedInstanceState.getParcelable("photoPath");
            // Unchecked casts; the stored values are the ArrayLists written in
            // onSaveInstanceState.
            filesToUpload = (ArrayList<AttachmentFile>) savedInstanceState.getSerializable("fileToUploadIds");
            selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");
        }

        // Views must exist before setupListeners attaches listeners to them.
        initViews();
        setupListeners();

        // This runs after setupListeners, so setting the text fires the message watcher and runs
        // updateSendState.
        messageInput.setText(messageText);
    }

    private void setupListeners() {
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Refreshes the member list of the page now shown: the units panel on page 1, the jobs
            // panel on page 2 and the Members tab otherwise. The panel fields stay null until a
            // unit or job has been opened.
            @Override
            public void onPageSelected(int position) {
                SchooxUtils.logDebug("onpage selected "+position);
                if (position == 1) {
                    if (unitsFragment != null) {
                        unitsFragment.refreshAdapter();
                    }
                } else if (position == 2) {
                    if (jobsFragment != null) {
                        jobsFragment.refreshAdapter();
                    }
                } else {
                    if (membersFragment != null) {
                        membersFragment.refreshAdapter();
                    }
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires the delayed search watcher, but this reload runs at
                // once with an empty search.
                searchInput.setText("");
                searchString = "";
                onMembersDismissed(membersFragment);
            }
        });
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tags in these items come back to onActionSelected when the user picks one.
                List<IconTextItem> iconTextItems = Arrays.asList(
                        new IconTextItem(SchooxUtils.translate("Take Video"), ACTION_ADD_VIDEO),
                        new IconTextItem(SchooxUtils.translate("Take Picture"), ACTION_ADD_PHOTO),
                        new IconTextItem(SchooxUtils.translate("Choose File"), ACTION_ADD_FILE)
                );
                ActionsBottomSheet sheet = ActionsBottomSheet.newInstance(new ArrayList(iconTextItems));
                showDialogFragment(sheet);
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the search box first closes any open job or unit member panel through
                // onHeaderClicked.
                if(jobsFragment!=null){
                onHeaderClicked(jobsFragment,2);}
                if(unitsFragment!=null){
                    onHeaderClicked(unitsFragment,1);}
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Each keystroke records its time and schedules a check 2000 ms later, and the
                // check goes on only if no newer keystroke came in between. With keys at 0 and
                // 1500 ms, the first check at 2000 sees 1500 > 0 and quits. The second check at
                // 3500 sees 1500 > 1500 as false and reloads with that keystroke's text.
                lastTypedTime = System.currentTimeMillis();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastTypedTime > (System.currentTimeMillis() - 2000)) {
                            return;
                        }
                        // Only the Members tab is reloaded directly. The units and jobs lists
                        // follow because the reload that onMembersDismissed starts also rebuilds
                        // them.
                        searchString = s.toString();
                        onMembersDismissed(membersFragment);
                    }
                }, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is checked here because updateSendState enables the button on the
                // selected count alone.
                if (TextUtils.isEmpty(messageInput.getText())) {
                    AlertDialogFragment dialog = new AlertDialogFragment.Builder().setOkText("OK").setMessage(SchooxUtils.translate("You must provide a message for the announcement")).build();
                    showDialogFragment(dialog);
                    return;
                }

                // The button stays disabled while the send runs; a failed send re-enables it
                // through updateSendState in onAnnouncementPosted.
                sendButton.setEnabled(false);
                // Course and curriculum sends carry no priority, so days is -1 and the flag is
                // false.
                if (announcementType.equals("courseAnnouncement")) {
                    registerTask(new AnnouncementTask(academyId, courseId, messageInput.getText().toString(), selectedEmployees, filesToUpload, announcementType, -1, false, activity).execute());
                } else if (announcementType.equals("tpAnnouncement")) {
                    registerTask(new AnnouncementTask(academyId, curriculumId, messageInput.getText().toString(), selectedEmployees, filesToUpload, announcementType, -1, false, activity).execute());
                } else if (announcementType.equals("announcement")) {
                    int days = -1;
                    boolean isChecked = false;
                    if (highPrioritySwitch.isChecked()) {
                        isChecked = true;
                        // clampHighPriorityDays first normalises the field, which may still
                        // have focus, so parseInt gets a number.
                        clampHighPriorityDays();
                        int userInputDays = Integer.parseInt(highPriorityDaysInput.getText().toString());
                        // After clamping, the parsed value lies between 1 and 1000, so this test
                        // passes. A switch left off keeps days at -1.
                        if (userInputDays > 0 && userInputDays < 1001) {
                            days = userInputDays;
                        }
                    }
                    registerTask(new AnnouncementTask(academyId, curriculumId, messageInput.getText().toString(), selectedEmployees, filesToUpload, announcementType, days, isChecked, activity).execute());
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the selected panel and the button state current as the message changes.
                updateSendState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Binds the views, sets the translated labels, and sets up the attachments list, the tabs and
     * the high-priority days controls.
     */
    private void initViews() {
        clearSearchButton = (ImageView) findViewById(ViewIds.searchClearButton);
        searchInput = (EditText) findViewById(ViewIds.searchInput);
        searchInput.setHint(SchooxUtils.translate("Search"));
        searchInput.clearFocus();
        tabPager = (ViewPager) findViewById(ViewIds.tabPager);
        // As the pager creates pages, getItem fills membersFragment, unitsListFragment and
        // jobsListFragment.
        tabPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);

        // There are three pages, so a limit of 3 keeps every page alive and the fragment fields
        // stay usable while other tabs are shown.
        tabPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(tabPager);

        attachButton = (TextView) findViewById(ViewIds.attachButton);
        selectedContainer = (RelativeLayout) findViewById(ViewIds.selectedContainer);
        messageInput = (EditText) findViewById(ViewIds.messageInput);
        messageInput.setHint(SchooxUtils.translate("Write a message..."));
        announceToLabel = (TextView) findViewById(ViewIds.announceToLabel);
        announceToLabel.setText(SchooxUtils.translate("Announce it to"));
        announceToLabel.setTypeface(SchooxUtils.typeface);
        employeesLabel = (TextView) findViewById(ViewIds.employeesLabel);
        employeesLabel.setText(SchooxUtils.translate("Employees"));
        employeesLabel.setTypeface(SchooxUtils.typeface);
        selectedCountText = (TextView) findViewById(ViewIds.selectedCountText);
        selectedCountText.setTypeface(SchooxUtils.typeface);
        // Shows the restored count, which is 0 on a fresh start.
        selectedCountText.setText(Integer.toString(selectedCount));
        sendButton = (ImageButton) findViewById(ViewIds.sendButton);
        sendButton.requestFocus();
        uploadProgressContainer = (FrameLayout) findViewById(ViewIds.uploadProgressContainer);
        // Upload progress stays hidden until onProgress shows it.
        uploadProgressContainer.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(ViewIds.uploadProgressBar);
        TextView uploadProgressText = (TextView) findViewById(ViewIds.uploadProgressText);
        uploadProgressText.setText(SchooxUtils.translate("Uploading..."));

        RecyclerView itemsRecycler = (RecyclerView) findViewById(ViewIds.attachmentsRecycler);

        itemsRecycler.setAdapter(itemsAdapter = new AttachmentsAdapter(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemsRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(this, DrawableIds.listDivider);
        DrawableCompat.setTint(divider, ContextCompat.getColor(this, ColorIds.dividerColor));
        itemDecoration.setDrawable(divider);
        itemsRecycler.addItemDecoration(itemDecoration);
        highPriorityContainer = findViewById(ViewIds.highPriorityContainer);
        highPrioritySwitch = findViewById(ViewIds.highPrioritySwitch);
        highPrioritySwitch.setText(SchooxUtils.translate("High Priority"));
        highPrioritySwitch.setChecked(false);
        highPrioritySwitch.setVisibility(View.VISIBLE);

        // The days row shows only while the switch is on.
        highPrioritySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    highPriorityContainer.setVisibility(View.VISIBLE);
                } else {
                    highPriorityContainer.setVisibility(View.GONE);
                }
            }
        });
        TextView daysText = findViewById(ViewIds.highPriorityLabel);
        daysText.setText(SchooxUtils.translate("The announcement will be in high priority for"));
        TextView daysInText = findViewById(ViewIds.daysLabel);
        daysInText.setText(SchooxUtils.translate("days"));
        highPriorityDaysInput = findViewById(ViewIds.daysInput);

        highPriorityDaysInput.setHint("eg. 1");
        // Days start at 1, the lower bound that clampHighPriorityDays and the arrow buttons use.
        highPriorityDaysInput.setText("1");
        Button upBtn = findViewById(ViewIds.daysUpButton);
        upBtn.setText("▲");
        Button downBtn = findViewById(ViewIds.daysDownButton);
        downBtn.setText("▼");
        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamping first turns the text into a valid number for parseInt.
                clampHighPriorityDays();
                int days = Integer.parseInt(highPriorityDaysInput.getText().toString());
                // The arrow buttons stop at the 1 to 1000 bounds. Typed text outside that range is
                // corrected by clampHighPriorityDays on focus change and before each step.
                if (days == 1000) {
                    return;
                }
                days++;
                highPriorityDaysInput.setText(String.valueOf(days));
                clampHighPriorityDays();
            }
        });
        downBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clampHighPriorityDays();
                int days = Integer.parseInt(highPriorityDaysInput.getText().toString());
                // Stops at the lower bound: 1 stays 1, and 5 becomes 4.
                if (days == 1) {
                    return;
                }
                days--;
                highPriorityDaysInput.setText(String.valueOf(days));
                clampHighPriorityDays();
            }
        });
        // Clamping when focus is gained or lost corrects typed values: 2500 becomes 1000 and an
        // empty field becomes 1.
        highPriorityDaysInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clampHighPriorityDays();
            }
        });

        // Only the plain announcement type offers high priority. The days row starts hidden in
        // both cases because the switch starts off.
        if (announcementType.equals("announcement")) {
            highPriorityContainer.setVisibility(View.GONE);
            highPrioritySwitch.setVisibility(View.VISIBLE);
        } else {
            highPriorityContainer.setVisibility(View.GONE);
            highPrioritySwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a registered attachment and gives the adapter the list. beginDelayedTransition
     * animates the layout change that the longer list causes.
     */
    private void addUploadedFile(String originalName, String filename, String filepath, String mimeType, String filesize) {
        ViewGroup container = findViewById(ViewIds.transitionRoot);
        TransitionManager.beginDelayedTransition(container);
        filesToUpload.add(new AttachmentFile(originalName, filename, filepath, mimeType, filesize));
        itemsAdapter.setFiles(filesToUpload);
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * setAction replaces ACTION_PICK with ACTION_GET_CONTENT, so the chooser asks for content of
     * any type. The result arrives in onActivityResult under code 2.
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    /**
     * Used on failure paths. It hides the progress bar and shows the network error message.
     */
    private void hideUploadProgress() {
        progressBar.setVisibility(View.GONE);
        SchooxUtils.showNetworkError(this);
    }

    /**
     * The returned URI is kept in photoUri, which onActivityResult reads for request code 6.
     */
    private void createPhotoUri() {
        photoUri = MediaFileUtils.launchCamera(this);
    }

    /**
     * When no app can handle video capture, nothing starts and no message is shown.
     */
    private void startVideoCapture() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the send state again each time the screen returns to the foreground.
        updateSendState();
    }

    /**
     * These keys must match those read in onCreate. Each id is saved only for its own announcement
     * type.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putInt("acadId", academyId);
        if (announcementType.equals("courseAnnouncement")) {
            outState.putInt("courseId", courseId);
        } else if (announcementType.equals("tpAnnouncement")) {
            outState.putInt("curriculumId", curriculumId);
        }
        outState.putString("announcementType", announcementType);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize", selectedCount);
        outState.putString("message", messageInput.getText().toString());
        outState.putParcelable("photoPath", photoUri);
        outState.putSerializable("fileToUploadIds", filesToUpload);
    }

    /**
     * Each action asks for its permission first and starts at once when requestPermission returns
     * true. Otherwise onRequestPermissionsResult starts it after a grant. An unknown tag takes the
     * file path.
     */
    @Override
    public void onActionSelected(String tag, Serializable data) {
        boolean canContinue = false;
        switch (tag) {
            case ACTION_ADD_VIDEO:
                canContinue = PermissionHelper.requestPermission(this, 5);
                if (canContinue) {
                    startVideoCapture();
                }

                break;

            case ACTION_ADD_PHOTO:
                canContinue = PermissionHelper.requestPermission(this, 8);
                if (canContinue) {
                    createPhotoUri();
                }

                break;

            case ACTION_ADD_FILE:
            default:
                canContinue = PermissionHelper.requestPermission(this, 4);
                if (canContinue) {
                    pickFile();
                }
                break;
        }

    }

    /**
     * The selected panel and the send button follow the selected count alone. A count of 0 hides
     * the panel and disables sending, and any positive count shows it and enables sending.
     */
    private void updateSendState() {
        ViewGroup container = findViewById(ViewIds.transitionRoot);
        TransitionManager.beginDelayedTransition(container);
        selectedContainer.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(selectedCount > 0);
    }

    /**
     * Removes the entry by equals from the list that addUploadedFile hands to the adapter, then
     * redraws the list.
     */
    @Override
    public void onFileRemoved(AttachmentFile file) {
        ViewGroup container = findViewById(ViewIds.transitionRoot);
        TransitionManager.beginDelayedTransition(container);
        filesToUpload.remove(file);
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * A reply counts as success when it is non-empty, is not the text null and has no error
     * substring, and success closes the screen. Anything else is thrown into the shared catch.
     * That catch logs, shows the network error and calls updateSendState, which enables sending
     * again when recipients are selected.
     */
    @Override
    public void onAnnouncementPosted(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.contains("error") && !response.equals("null")) {
                closeActivity();
            } else {
                throw new RuntimeException();
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            hideUploadProgress();
            updateSendState();
        }
    }

    /**
     * The member fragments call this when the selection changes. It updates the label and the send
     * state together.
     */
    @Override
    public void onMemberCountChanged(int selectedCount) {
        this.selectedCount = selectedCount;
        selectedCountText.setText(String.valueOf(selectedCount));
        updateSendState();
    }

    @Override
    public void onMemberAdded(TrainingEvaluation member) {

    }

    /**
     * Loads the next page for a member list. unitType 2 filters by job, 1 by unit and any other
     * value by neither. all becomes the task's allFlag, and a non-zero value makes the task append
     * instead of replace. A null fragment is only logged, and the load still starts with the
     * current search text.
     */
    @Override
    public void onLoadMore(MemberListFragment fragment, TrainingOption unit, int unitType, int all) {
        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }
        int unitId = 0;
        int jobId = 0;
        if (unitType == 2) {
            jobId = unit.getId();
        } else if (unitType == 1) {
            unitId = unit.getId();
        }
        new ItemsLoadTask(fragment,academyId, unitId, jobId, all,searchString,true).execute();
    }

    /**
     * Expects a reply whose src array holds an object with original, filename, filepath and size,
     * and adds the first entry as an attachment. A reply that fails the error check and a JSON
     * error both end in the catch, which logs and calls hideUploadProgress.
     */
    @Override
    public void onAttachmentUploaded(String response) {
        try {
            if (!TextUtils.isEmpty(response) && !response.contains("error") && !response.equals("null")) {
            } else {
                throw new RuntimeException();
            }

            JSONObject jsonObject = new JSONObject(response);

            JSONArray srcJson = jsonObject.getJSONArray("src");
            JSONObject fileObj = srcJson.getJSONObject(0);
            String op = fileObj.getString("original");
            // The extension is the second dot-separated part, so report.pdf gives pdf. A name with
            // no dot throws, and the catch below handles it.
            String ext = op.split("\\.")[1];
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String newMimeType = myMime.getMimeTypeFromExtension(ext);
            addUploadedFile(fileObj.getString("original"), fileObj.getString("filename"), fileObj.getString("filepath"), newMimeType, fileObj.getString("size"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            hideUploadProgress();
        }
    }

    /**
     * Opening a unit or job panel loads its first page of members with an empty search, whatever
     * is typed in the search box.
     */
    @Override
    public void onShowMembersHeader(MemberListFragment fragment, TrainingOption unit, int unitType) {
        if (fragment == null) {
            return;
        }
        int unitId = 0;
        int jobId = 0;
        if (unitType == 2) {
            jobId = unit.getId();
        } else if (unitType == 1) {
            unitId = unit.getId();
        }
        new ItemsLoadTask(fragment,academyId, unitId, jobId, 0,"",true).execute();
    }

    /**
     * Remembers the member panel opened under Jobs (unitType 2) or Units (any other type).
     * onPageSelected and the search box click use these fields.
     */
    @Override
    public void onUnitSelected(TrainingOption element, int unitType, MemberListFragment fragment) {
        if (unitType == 2) {
            jobsFragment = fragment;
        } else {
            unitsFragment = fragment;
        }
    }

    /**
     * A list page that appears gets the last parsed units or jobs, with showMessage false. Type 2
     * is Jobs and any other type is Units.
     */
    @Override
    public void onUnitsShown(JobUnitListFragment fragment, int type) {
        if (type == 2) {
            jobsListFragment = fragment;
            fragment.setUnits(jobsItems, selectedEmployees, false);
        } else {
            unitsListFragment = fragment;
            fragment.setUnits(unitsItems, selectedEmployees, false);
        }
    }

    /**
     * Closes an open member panel by dismissing the fragment and hiding the panel in the matching
     * list page: jobs for type 2, units otherwise. The back-stack count is only logged.
     * jobsListFragment or unitsListFragment must already be set.
     */
    @Override
    public void onHeaderClicked(MemberListFragment fragment, int type) {
        if (type == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            }else{
                SchooxUtils.logDebug("has not");}
            fragment.dismissFragment();
            jobsListFragment.hideMemberPanel();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            }else{
                SchooxUtils.logDebug("has not");}
            fragment.dismissFragment();
            unitsListFragment.hideMemberPanel();
        }
    }
    /**
     * Time of the last search keystroke in milliseconds from System.currentTimeMillis. The delayed
     * search check reads it.
     */
    public double lastTypedTime;
    /**
     * Three fixed tabs in the order Members, Units, Jobs; the page numbers in onPageSelected
     * follow this order.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Members");

                case 1:
                    return SchooxUtils.translate("Units");

                case 2:
                    return SchooxUtils.translate("Jobs");
            }
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Each created fragment is also stored in a field so the activity can push data to it.
         * Position 0 is a member list over selectedEmployees, and positions 1 and 2 are list pages
         * told apart by the second argument, 1 or 2.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return membersFragment = MemberListFragment.newInstance(1, false, null, -1, selectedEmployees, false);

                case 1:

                    return unitsListFragment = JobUnitListFragment.newInstance(1, 1, false);

                case 2:
                    return jobsListFragment = JobUnitListFragment.newInstance(1, 2, false);
            }
            return null;
        }
    }

    /**
     * Reloads the Members tab with the current search, no unit or job filter and from the first
     * page, and also rebuilds units and jobs. A null fragment, as before the first page exists, is
     * ignored.
     */
    @Override
    public void onMembersDismissed(MemberListFragment fragment) {
        if (fragment == null) {
            return;
        }
        new ItemsLoadTask(fragment,academyId, 0, 0,0,searchString,true).execute();
    }

    /**
     * An upload has finished, so progress is hidden and reset and the file is registered with the
     * server. The id sent is the course, curriculum or academy id, chosen by type, and any other
     * type registers nothing.
     */
    @Override
    public void onCompleted(ContentElementData data) {
        uploadProgressContainer.setVisibility(View.GONE);
        progressBar.setProgress(0);
        if (announcementType.equals("courseAnnouncement")) {
            registerTask(new AttachmentUploadTask(courseId, data.getImageUrl(), data.getTitle(), data.getRating().intValue(), data.getDate(), announcementType, activity).execute());
        } else if (announcementType.equals("tpAnnouncement")) {
            registerTask(new AttachmentUploadTask(curriculumId, data.getImageUrl(), data.getTitle(), data.getRating().intValue(), data.getDate(), announcementType, activity).execute());
        } else if (announcementType.equals("announcement")) {
            registerTask(new AttachmentUploadTask(academyId, data.getImageUrl(), data.getTitle(), data.getRating().intValue(), data.getDate(), announcementType, activity).execute());
        }
    }
    /**
     * Posts one employee query and pushes the parsed members into the given fragment, and with
     * reloadLists also the units and jobs into the list pages. announcementType, courseId,
     * curriculumId and searchString are read from the activity when the task runs. The other
     * filters are fixed when the task is built.
     */
    private class ItemsLoadTask extends AsyncTask<String, String, String> {
        private final int acadId;
        private final int unitId, jobId, allFlag;
        private final MemberListFragment fragment;
        private final boolean reloadLists;
        private final String searchText;
        ItemsLoadTask(MemberListFragment fragment,int acadId, int unitId, int jobId,int allFlag, String searchText, boolean reloadLists) {
            this.fragment = fragment;
            this.acadId = acadId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.allFlag = allFlag;
            this.reloadLists = reloadLists;
            this.searchText = searchText;
        }

        @Override
        protected String doInBackground(String... strings) {

            // The three types send the same filters. Only the course and curriculum types add an
            // id, and type names the mode.
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&only_assigned=0&page=individual";
            HashMap<String, String> params = new HashMap<>();
            if (announcementType.equals("courseAnnouncement")) {
                params.put("academyId", String.valueOf(acadId));
                params.put("id", String.valueOf(courseId));
                params.put("sorting_type", String.valueOf(1));
                params.put("sorting", "name");
                params.put("onlyReg", "0");
                params.put("returnDropDowns", "true");
                params.put("type", "courseAnnouncement");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", String.valueOf(unitId));
                params.put("sDropDowns[sJob]", String.valueOf(jobId));
                params.put("search", searchText);
                params.put("all", String.valueOf(allFlag));
                params.put("hasCompleted", "0");
            } else if (announcementType.equals("tpAnnouncement")) {
                params.put("academyId", String.valueOf(acadId));
                params.put("id", String.valueOf(curriculumId));
                params.put("sorting_type", String.valueOf(1));
                params.put("sorting", "name");
                params.put("onlyReg", "0");
                params.put("returnDropDowns", "true");
                params.put("type", "tpAnnouncement");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", String.valueOf(unitId));
                params.put("sDropDowns[sJob]", String.valueOf(jobId));
                params.put("search", searchText);
                params.put("all", String.valueOf(allFlag));
                params.put("hasCompleted", "0");
            } else if (announcementType.equals("announcement")) {
                // doInBackground runs off the main thread, so the EditText change is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clampHighPriorityDays();
                    }
                });
                params.put("academyId", String.valueOf(acadId));
                params.put("sorting_type", String.valueOf(1));
                params.put("sorting", "name");
                params.put("onlyReg", "0");
                params.put("returnDropDowns", "true");
                params.put("type", "announcement");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", String.valueOf(unitId));
                params.put("sDropDowns[sJob]", String.valueOf(jobId));
                params.put("search", searchText);
                params.put("all", String.valueOf(allFlag));
                params.put("hasCompleted", "0");
            }
            // A blocking POST on the background thread; onPostExecute treats a null result as a
            // network error.
            String result = ApiClient.INSTANCE.executePost(getApplicationContext(), url, 1, params, null, true);

            SchooxUtils.logDebug(result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    // Parsed before the flag check because the page size also sets hasMorePages.
                    loadedItems = SchooxUtils.getApiHelper(activity).parseEmployees(result);
                    boolean shouldShowMessage = false;
                    // showMessage is optional, and a missing or unreadable value leaves it false.
                    try {
                        shouldShowMessage = new JSONObject(result).getBoolean("showMessage");
                    } catch (Exception e){

                    }
                    // hasMorePages assumes pages of 10. A full page says more may follow. For
                    // example, 20 items gives true, and 7 or 0 gives false.
                    hasMorePages = loadedItems.size() > 0 && loadedItems.size() % 10 == 0;
                    // An allFlag of 0 means a fresh first page. The members are replaced, and with
                    // reloadLists the units and jobs lists are rebuilt too.
                    if (allFlag == 0) {
                        fragment.setMembers(loadedItems, hasMorePages, shouldShowMessage);
                        if(reloadLists) {
                             jobsItems = SchooxUtils.getApiHelper(activity).parseJobs(result);
                             unitsItems = SchooxUtils.getApiHelper(activity).parseUnits(result);

                            // Uses the activity's current searchString, not the text this task was
                            // sent with.
                            if (searchString.length() > 0) {
                                if (unitsListFragment != null) {
                                    unitsListFragment.filterUnits(unitsItems, selectedEmployees, searchString, shouldShowMessage);
                                }
                                if (jobsListFragment != null) {
                                    jobsListFragment.filterUnits(jobsItems, selectedEmployees, searchString, shouldShowMessage);
                                }
                            } else {
                                if (unitsListFragment != null) {
                                    unitsListFragment.setUnits(unitsItems, selectedEmployees, shouldShowMessage);
                                }
                                if (jobsListFragment != null) {
                                    jobsListFragment.setUnits(jobsItems, selectedEmployees, shouldShowMessage);
                                }
                            }
                        }

                    }else{
                        // A non-zero allFlag means a paging load, so the employees are parsed
                        // again and appended to the list already shown.
                        loadedItems = SchooxUtils.getApiHelper(activity).parseEmployees(result);
                        fragment.appendMembers(loadedItems, hasMorePages);
                    }

                } else {
                    SchooxUtils.showNetworkError(activity);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(activity);
            }
        }

        /**
         * Paging loads show no spinners. First-page loads show the member spinner, and with
         * reloadLists the list spinners too.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(allFlag>0){return;}
            if (jobsListFragment != null) {
                if(reloadLists){jobsListFragment.showLoading();}
            }
            if (unitsListFragment != null) {
                if(reloadLists){unitsListFragment.showLoading();}
            }
            if (fragment != null) {
                fragment.showLoading();
            }
        }
    }
    /**
     * Shows the upload bar and sets its progress from the element's status.
     */
    @Override
    public void onProgress(ContentElementData contentElementData) {
        uploadProgressContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(contentElementData.getStatus());
    }

    @Override
    public void onStateChanged(ContentElementData contentElementData, TransferState transferState) {

    }

    /**
     * A cancelled upload hides and resets the progress bar, and nothing is added to the
     * attachments.
     */
    @Override
    public void onCanceled(ContentElementData contentElementData) {
        uploadProgressContainer.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    /**
     * Keeps the days text a whole number from 1 to 1000: above 1000 becomes 1000 and below 1
     * becomes 1. Text that parseInt rejects, such as an empty field, letters or a number too large
     * for an int, becomes 1. Values in range are left as they are, and the method must run on the
     * UI thread because it edits a view.
     */
    private void clampHighPriorityDays() {
        try {
            int days = Integer.parseInt(highPriorityDaysInput.getText().toString());
            if (days > 1000) {
                highPriorityDaysInput.setText("1000");
            }
            if (days < 1) {
                highPriorityDaysInput.setText("1");
            }
        } catch (Exception e) {
            highPriorityDaysInput.setText("1");
        }
    }
}
