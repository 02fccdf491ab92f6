/*
 * Shows one user's profile, your own or another's, as a set of sections drawn from a single
 * UserProfile held in profileData. ProfileLoadTask fetches and parses the profile, replaces
 * profileData and calls updateAll, and each update method redraws one section from it. On your own
 * profile, the last fetched profile is first read from a cache file kept per academy, so the
 * screen fills before the network answers, and fetches and most edits write it back. The edit
 * button fetches EditPermissions, and applyPermissions then shows edit controls whose tags pick an
 * editor screen. Editors report changes through local broadcasts that profileUpdateReceiver
 * applies to profileData, redrawing only the affected section. A photo change goes from picker to
 * crop, file copy, FileUploader and UploadImageTask, which saves the image and reloads the avatar.
 */
package core.schoox.profile;

import static core.schoox.utils.SchooxUtils.translate;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import core.schoox.Academy;
import core.schoox.MenuHelper;
import core.schoox.R;
import core.schoox.content_library.UploadItem;
import core.schoox.credits.add.Activity_AddExternalCreditsCertificates;
import core.schoox.credits.pending_requests.Activity_CreditsPendingRequests;
import core.schoox.groups.Activity_GroupBadges;
import core.schoox.groups.Member;
import core.schoox.inbox.Activity_NewMessage;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.my_certificates.Activity_MyCertificates;
import core.schoox.my_certificates.CertificatesFragment;
import core.schoox.quick_tour.ImageFragment;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.FileUploader;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class ProfileFragment extends CategoryFragment implements InsightsAdapter.TopicListener, UserListAdapter.ItemClickListener,
        FriendRequestDialog.FriendRequestListener, FileUploader.UploadCallback, EditPermissionsCallback {

    /**
     * Replaced in onActivityCreated by this prefix plus an underscore and the academy id, so each
     * academy keeps its own cached profile; for academy 12 the key becomes USER_PROFILE_12.
     */
    private String cacheKey = "USER_PROFILE";
    /**
     * Every section reads from this object. ProfileLoadTask replaces it whole,
     * profileUpdateReceiver patches it in place, and onSaveInstanceState and onActivityCreated
     * carry it across recreation.
     */
    private UserProfile profileData;
    private long academyId;
    /**
     * Assigned only by loadProfile, so it always holds the most recent load; onPause and the home
     * menu item cancel it.
     */
    private ProfileLoadTask profileTask;
    /**
     * Flipped by the edit button. The education and experience adapters are editable only while
     * this is true and, once permissions are loaded, the matching permission also allows it.
     */
    private boolean editMode;
    /**
     * Null until a permissions load succeeds. After that, applyPermissions keeps the last set it
     * was given, so leaving edit mode can hide the controls without another request.
     */
    private EditPermissions editPermissions;
    private EducationAdapter educationAdapter;
    private EducationAdapter experienceAdapter;
    /**
     * Point at the same adapters as educationAdapter and experienceAdapter; the View More buttons
     * use them to expand or collapse the list.
     */
    private ViewMoreToggle educationToggle;
    private ViewMoreToggle experienceToggle;
    /**
     * True on your own profile. It chooses the cache over the passed profile, takes your id from
     * the login preferences, hides the friend and message actions, and enables cache writes.
     */
    private boolean isMe;
    /**
     * Built in initAnimations; growFillAnim and shrinkAnim both scale down to 0.4, while
     * shrinkFillAnim and growAnim scale back up to full size.
     */
    private ScaleAnimation growFillAnim, shrinkFillAnim, shrinkAnim, growAnim;
    private FrameLayout rootFrame;
    /**
     * Pending download details, read by onRequestPermissionsResult when a request code 1 result is
     * granted.
     */
    private boolean pendingFileFlag;
    private String pendingFileName, pendingFileType, pendingFilePath;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton toolbarActionButton;
    private TextView loadingText, bioText, educationTitle, noEducationText, experienceTitle, noExperienceText, rankingsEmptyText, viewMoreRankingsText, rankingsTitle, unitsTitle,
            noUnitsText, fullNameText, headlineText, countryText, totalScoreLabel,
            academyScoreText, socialBadgesTitle, latestBadgeTitle, latestBadgeName, badgeSectionTitle, noBadgesText, noBadgeText, shortBioTitle, certificatesTitle, noCreditsText, viewMoreCredits;
    private RelativeLayout certificatesContainer;
    private ImageView addEducationButton, addExperienceButton, coverImage, avatarImage, latestBadgeImage, latestBadgeIcon, certificatesIcon, certificatesIconSecondary, leaderboardButton;
    private TextView awardBadgeText, sendMessageText, languagesText, languagesTitle, knowledgeTitle, creditsTitle;
    private RecyclerView educationList, experienceList, badgesList, rankingsList, unitsList, knowledgeList, creditsList, friendsList, academyMembersList, customFieldsList;
    private RoundedImageView academyLogo;
    private FloatingActionButton editFab;
    private RelativeLayout friendActionContainer, messageButtonContainer, awardBadgeContainer,
            bioSection, educationSection, experienceSection, rankingsSection, unitsSection,
            latestBadgeSection, knowledgeSection, creditsSection, badgesSection, latestBadgeDetailsContainer, experienceHeader, academyMembersSection, experienceHeaderContainer, educationContainer, loadingContainer;
    private ProgressBar loadingSpinner, uploadProgress;
    private LinearLayout languagesRow, actionButtonsRow, pendingRequestsRow;
    private ImageButton editLanguagesButton, shareButton, editNameButton, uploadPhotoButton, customFieldsButton;
    private Button bioViewMoreButton, addCreditsButton, viewMoreExperience, viewMoreEducation, viewMoreUnits, viewBadgesButton,
            viewMoreFriends, viewMoreAcademyMembers, goToCertificatesButton;
    private TextView pendingRequestsText, friendStatusText, friendsTitle, academyMembersTitle;
    private CoordinatorLayout coordinatorLayout;
    private View bioDivider, educationDivider, experienceDivider, unitsDivider;
    private Snackbar downloadSnackbar;
    /**
     * Starts at -1 and is set by showDownloadStarted to the position it is given.
     */
    private int pendingRequestCode = -1;
    private Application_Schoox app;
    /**
     * Created in onActivityCreated; both ProfileLoadTask and UploadImageTask parse their responses
     * with it, so neither may run before that.
     */
    private ApiParser responseParser;

    /**
     * The container is only visible when the profile is pending or archived (see
     * updateFriendActions), so other states never reach this listener.
     */
    private OnClickListener friendActionListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // An archived state means this user has sent a request, which is accepted directly. A
            // pending but unlocked state opens the request dialog. Once a request is sent,
            // onRequestSent sets the locked flag, so a second tap does nothing.
            if (profileData.isArchived()) {
                ((SchooxActivity) getActivity()).addTask(new AcceptFriendshipTask(profileData.getTimestamp()).execute());
            } else {
                if (profileData.isPending() && !profileData.isLocked()) {
                    // The dialog reports back through onRequestSent, which sets the locked flag
                    // that stops this branch from opening it again.
                    FriendRequestDialog.newInstance(academyId, profileData.getTimestamp()).show(getChildFragmentManager(), FriendRequestDialog.TAG);
                }
            }
        }
    };
    private OnClickListener messageListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Activity_NewMessage.class);
            // The profile's timestamp value is what this class sends everywhere as the viewed
            // user's id.
            intent.putExtra("userId", profileData.getTimestamp());
            startActivity(intent);
        }
    };
    private OnClickListener awardBadgeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Activity_GroupBadges.class);
            // The badge screen takes a Member rather than a bare id, so the viewed user's id is
            // wrapped in an otherwise empty Member.
            Member member = new Member();
            member.setId(profileData.getTimestamp());
            Bundle params = new Bundle();
            params.putLong("academyId", academyId);
            params.putSerializable("member", member);
            intent.putExtras(params);
            startActivity(intent);
        }
    };
    /**
     * Registered in onAttach and unregistered in onDetach. Each branch matches an action string
     * made of a number, the same numbers used as edit-button tags, and applies the edited data
     * that the editor sends.
     */
    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Action 20 carries the new language list, which replaces the owner's languages before
            // the languages row is redrawn.
            if (intent.getAction().equals(String.valueOf(20))) {
                profileData.getOwner().setLanguages((List<Language>) intent.getSerializableExtra("selectedLanguages"));
                updateLanguages();
            } else if (intent.getAction().equals(String.valueOf(21))) {
                // Action 21 carries basic info. The country name changes only when it is sent, but
                // the id is always set and becomes -1 when the extra is missing.
                profileData.setTitle(intent.getStringExtra("name"));
                profileData.setSubtitle(intent.getStringExtra("surname"));
                if (intent.hasExtra("country_name"))
                    profileData.getProgress().setName(intent.getStringExtra("country_name"));
                profileData.getProgress().setId(intent.getIntExtra("country_id", -1));
                fullNameText.setText(profileData.getTitle() + " " + profileData.getSubtitle());
                countryText.setText(profileData.getProgress().getName());
                // The joined full name is stored under the login preferences' name key so it
                // matches the edited profile.
                SharedPreferences authPreferences = SchooxUtils.getAuthPrefs(context);
                SharedPreferences.Editor editor = authPreferences.edit();
                editor.putString("name", profileData.getTitle() + " " + profileData.getSubtitle());
                editor.apply();
            } else if (intent.getAction().equals(String.valueOf(22))) {
                // Action 22 carries only the bio text; updateBio handles empty and literal null
                // values.
                profileData.setNotes(intent.getStringExtra("bio"));
                updateBio();
            } else if (intent.getAction().equals(String.valueOf(24))) {
                // Action 24 carries the education list. With no adapter yet (the list was empty at
                // the last draw) the whole section is built; otherwise the entries are swapped
                // into the existing adapter and edit mode is applied again.
                profileData.setModules((List<LessonData>) intent.getSerializableExtra("list"));
                if (educationList.getAdapter() == null) {
                    updateEducationSection();
                } else {
                    ((EducationAdapter) educationList.getAdapter()).setEducationEntries(profileData.getModules());
                    setAdapterEditMode((EducationAdapter) educationList.getAdapter(), editPermissions != null ? editPermissions.canEditEducation() && editMode : editMode);
                }
                // Set here because the adapter path skips updateEducationSection; removing the
                // last entry keeps the adapter but must still switch to the empty text.
                educationList.setVisibility(profileData.getModules().size() == 0 ? View.GONE : View.VISIBLE);
                noEducationText.setVisibility(profileData.getModules().size() == 0 ? View.VISIBLE : View.GONE);
            } else if (intent.getAction().equals(String.valueOf(25))) {
                // Action 25 mirrors action 24 for experience, using setExperienceEntries and the
                // experience permission.
                profileData.setLessons((List<UserStats>) intent.getSerializableExtra("list"));
                if (experienceList.getAdapter() == null) {
                    updateExperienceSection();
                } else {
                    ((EducationAdapter) experienceList.getAdapter()).setExperienceEntries(profileData.getLessons());
                    setAdapterEditMode((EducationAdapter) experienceList.getAdapter(), editPermissions != null ? editPermissions.canEditExperience() && editMode : editMode);
                }
                experienceList.setVisibility(profileData.getLessons().size() == 0 ? View.GONE : View.VISIBLE);
                noExperienceText.setVisibility(profileData.getLessons().size() == 0 ? View.VISIBLE : View.GONE);
            } else if (intent.getAction().equals(String.valueOf(26))) {
                // Action 26 removes a friend; the id is -1 when the extra is missing. The count
                // always drops by one, but the row is redrawn only when the id matches a shown
                // entry.
                long friendId = intent.getLongExtra("removedFriendId", -1);
                UserSummary userToRemove = null;
                for (UserSummary checkpoint : profileData.getCheckpoints()) {
                    // No break, so with duplicate ids the last matching entry is the one removed.
                    if (checkpoint.getId() == friendId) userToRemove = checkpoint;
                }
                profileData.setCount(profileData.getCount() - 1);
                if (userToRemove != null) {
                    List<UserSummary> existing = profileData.getCheckpoints();
                    existing.remove(userToRemove);
                    profileData.setCheckpoints(existing);
                    updateFriendsSection();
                }
            } else if (intent.getAction().equals(String.valueOf(27))) {
                // Action 27 updates the pending credit requests count that updateCreditsSection
                // prints.
                int requestCount = intent.getIntExtra("requestCount", 0);
                profileData.getSettings().setRequestsCount(requestCount);
                updateCreditsSection();
            } else if (intent.getAction().equals(String.valueOf(28))) {
                // Action 28 replaces the custom attribute list and rebuilds its adapter.
                List<ProfileInfo> attributes = (List<ProfileInfo>) intent.getSerializableExtra("customAttributes");
                profileData.setCustomFields(attributes);
                updateCustomFields();
            } else if (intent.getAction().equals(String.valueOf(29))) {
                // Action 29 awards or revokes a badge and is ignored unless it concerns the user
                // shown here. A badge matches on the item's level, and the item's note holds its
                // count as a decimal string that must parse as an integer.
                long userId = intent.getLongExtra("userId", 0);
                if (userId == profileData.getTimestamp()) {
                    boolean existed = false;
                    int badgeId = intent.getIntExtra("badgeId", 0);
                    boolean awardedBadge = intent.getBooleanExtra("awarded", false);
                    SchooxUtils.logDebug(awardedBadge ? "Awarded" : "Revoke");
                    for (SkillItem item : profileData.getSkills()) {
                        if (badgeId == item.getLevel()) {
                            existed = true;
                            int total = Integer.parseInt(item.getNote());
                            // With note 2, an award makes it 3 and a revoke makes it 1; with note
                            // 1, a revoke removes the badge from the list.
                            if (total > 1 || awardedBadge)
                                item.setNote(String.valueOf(awardedBadge ? ++total : --total));
                            else
                                profileData.getSkills().remove(item);

                            updateBadgesSections();
                            break;
                        }
                    }
                    // a badge that is not in the list yet needs a fresh profile
                    if (awardedBadge && !existed) {
                        // Returning skips the cache write below; the fresh load saves the profile
                        // itself when it finishes.
                        loadProfile();
                        return;
                    }
                }
            }
            // Every handled broadcast on your own profile ends by writing the changed profile to
            // the cache, so a later cold start shows the edit without waiting for the network.
            if (isMe) {
                saveProfileToCache();
            }
        }
    };
    /**
     * Chooses an editor by the Integer tag that setupViews puts on each edit button, then starts
     * it.
     */
    private OnClickListener editClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent editIntent;
            // Tags 21 and 22 both open the basic info editor with the current values and the three
            // permission flags, so editPermissions must already be loaded.
            if ((Integer) v.getTag() == 21 || (Integer) v.getTag() == 22) {
                editIntent = new Intent(getActivity(), Activity_EditBasicInfo.class);
                editIntent.putExtra("bio", profileData.getNotes());
                editIntent.putExtra("name", profileData.getTitle());
                editIntent.putExtra("surname", profileData.getSubtitle());
                editIntent.putExtra("country_id", profileData.getProgress().getId());
                editIntent.putExtra("canEditName", editPermissions.canEditName());
                editIntent.putExtra("canEditCountry", editPermissions.canEditCountry());
                editIntent.putExtra("canEditBio", editPermissions.canEditBio());
            } else if ((Integer) v.getTag() == 20) {
                // The languages editor gets the current list and the level choices from
                // buildLanguageLevelOptions.
                editIntent = new Intent(getActivity(), Activity_EditLanguages.class);
                editIntent.putExtra("languages", (Serializable) profileData.getOwner().getLanguages());
                editIntent.putExtra("levels", (Serializable) buildLanguageLevelOptions());
            } else if ((Integer) v.getTag() == 24 || (Integer) v.getTag() == 25) {
                // Tags 24 and 25 share one editor. It gets the whole current list, the tag as its
                // type, an empty entry of the matching class and the add flag.
                editIntent = new Intent(getActivity(), Activity_EditEducationExperience.class);
                editIntent.putExtra("list", (Serializable) ((Integer) v.getTag() == 24 ? profileData.getModules() : profileData.getLessons()));
                editIntent.putExtra("type", (Integer) v.getTag());
                editIntent.putExtra("object", (Serializable) ((Integer) v.getTag() == 24 ? new LessonData() : new UserStats()));
                editIntent.putExtra("add", true);
            } else if ((Integer) v.getTag() == 23) {
                // Tag 23 changes the photo. It opens the picker when storage access is granted and
                // otherwise requests it with code 7, whose grant opens the picker in
                // onRequestPermissionsResult. It returns early because no editor is started.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    MediaFileUtils.pickImage((SchooxActivity) getActivity());
                } else {
                    PermissionHelper.requestPermission((SchooxActivity) getActivity(), 7);
                }
                return;
            } else if ((Integer) v.getTag() == 28) {
                // Tag 28 passes the current custom attribute list to its editor.
                editIntent = new Intent(getActivity(), Activity_EditCustomFields.class);
                editIntent.putExtra("customAttributes", (Serializable) profileData.getCustomFields());
            } else {
                editIntent = null;
            }
            startActivity(editIntent);
        }
    };
    private OnClickListener viewUnitsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the full units list, while the profile itself shows only the first rows.
            Intent intent = new Intent(getActivity(), Activity_AllUnits.class);
            intent.putExtra("units", (Serializable) profileData.getReviews());
            startActivity(intent);
        }
    };

    /**
     * Builds the level choices for the languages editor. Entry id 0 is a placeholder whose label
     * holds HTML italics, and the owner's badge list follows it as the real levels.
     */
    private List<Certification> buildLanguageLevelOptions() {
        List<Certification> result = new ArrayList<>();
        Certification defaultItem = new Certification();
        defaultItem.setId(0);
        defaultItem.setName(translate("Choose level") + " - <i>" + translate("Required") + "</i>");
        result.add(defaultItem);
        result.addAll(profileData.getOwner().getBadges());
        return result;
    }

    /**
     * Runs in two steps. The first animation shrinks the button to 0.4 over 40 ms, and once that
     * time has passed the icon and tint are swapped and the second animation restores its size. In
     * edit mode the background turns white.
     */
    private void updateFabState(final boolean editMode) {

        ScaleAnimation startAnim = editMode ? growFillAnim : shrinkAnim;
        final ScaleAnimation endAnim = editMode ? shrinkFillAnim : growAnim;

        editFab.startAnimation(startAnim);
        // A Handler built without a looper uses the calling thread's looper, here the main thread
        // because this runs from a click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editFab.setImageResource(editMode ? R.drawable.fab_edit_active : R.drawable.fab_edit_inactive);
                editFab.setBackgroundTintList(ColorStateList.valueOf(editMode ? Color.WHITE : Color.parseColor("#169BE6")));
                editFab.startAnimation(endAnim);
            }
        }, startAnim.getDuration());

    }

    /**
     * Sets up static labels, fonts, tags and listeners before any profile is drawn. The listeners
     * read profileData when clicked, not when set, so later reloads need no rewiring.
     */
    private void setupViews() {
        getActivity();

        // The friend, message and badge actions are only offered on someone else's profile.
        actionButtonsRow.setVisibility(isMe ? View.GONE : View.VISIBLE);
        friendStatusText.setTypeface(SchooxUtils.typeface);
        sendMessageText.setTypeface(SchooxUtils.typeface);
        awardBadgeText.setTypeface(SchooxUtils.typeface);
        sendMessageText.setText(translate("Send Message"));
        awardBadgeText.setText(translate("Award a Badge"));

        languagesTitle.setTypeface(SchooxUtils.typeface);

        socialBadgesTitle.setTypeface(SchooxUtils.typeface);

        shortBioTitle.setTypeface(SchooxUtils.typeface);
        bioText.setTypeface(SchooxUtils.typeface);

        bioViewMoreButton.setAllCaps(false);

        educationTitle.setTypeface(SchooxUtils.typeface);
        noEducationText.setTypeface(SchooxUtils.typeface);
        // These tags steer editClickListener, and the same numbers come back as broadcast actions
        // when the editors save.
        addEducationButton.setTag(24);
        addEducationButton.setOnClickListener(editClickListener);

        experienceTitle.setTypeface(SchooxUtils.typeface);
        viewMoreExperience.setAllCaps(false);
        noExperienceText.setTypeface(SchooxUtils.typeface);
        addExperienceButton.setTag(25);
        addExperienceButton.setOnClickListener(editClickListener);

        rankingsTitle.setTypeface(SchooxUtils.typeface);
        rankingsEmptyText.setTypeface(SchooxUtils.typeface);
        viewMoreEducation.setAllCaps(false);

        unitsTitle.setTypeface(SchooxUtils.typeface);
        noUnitsText.setTypeface(SchooxUtils.typeface);

        // The edit button stays hidden until a loaded profile reports it is editable (loadAvatar
        // and updateFriendActions).
        editFab.setVisibility(View.GONE);

        editLanguagesButton.setTag(20);
        editLanguagesButton.setOnClickListener(editClickListener);

        // Despite its field name, this button sits on the bio and opens the basic info editor
        // through tag 22.
        shareButton.setTag(22);
        shareButton.setOnClickListener(editClickListener);

        editNameButton.setTag(21);
        editNameButton.setOnClickListener(editClickListener);

        uploadPhotoButton.setTag(23);
        uploadPhotoButton.setOnClickListener(editClickListener);

        customFieldsButton.setOnClickListener(editClickListener);
        customFieldsButton.setTag(28);

        socialBadgesTitle.setText(translate("Social Badges"));
        shortBioTitle.setText(translate("Short Bio"));
        educationTitle.setText(translate("Education"));
        noEducationText.setText(translate("No Education to show"));
        experienceTitle.setText(translate("Experience"));
        noExperienceText.setText(translate("No Experience to show"));
        rankingsTitle.setText(translate("Ranking"));
        rankingsEmptyText.setText(translate("No Rankings to show"));
        viewMoreRankingsText.setText(translate("View More"));
        unitsTitle.setText(translate("Units/Jobs"));
        noUnitsText.setText(translate("No Units to show"));
        fullNameText.setTypeface(SchooxUtils.typeface);
        headlineText.setTypeface(SchooxUtils.typeface);
        countryText.setTypeface(SchooxUtils.typeface);
        totalScoreLabel.setTypeface(SchooxUtils.typeface);
        academyScoreText.setTypeface(SchooxUtils.typeface);

        // This overlay appears only while edit permissions are being fetched.
        loadingContainer.setVisibility(View.GONE);
        loadingText.setText(translate("Please Wait..."));

        languagesRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no languages there is nothing to list, so tapping the row does nothing.
                if (profileData.getOwner().getLanguages().size() > 0) {
                    ProfileInfoDialog dialog = ProfileInfoDialog.newInstance((ArrayList<Language>) profileData.getOwner().getLanguages());
                    dialog.show(getChildFragmentManager(), ProfileInfoDialog.TAG);
                }
            }
        });

        editFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode flips before the request, so the FAB turns active at once. Entering
                // shows the overlay and asks for permissions for the viewed user, and the answer
                // comes to onPermissionsLoaded or onPermissionsError. Leaving hides the controls
                // with no request.
                editMode = !editMode;
                updateFabState(editMode);
                if (editMode) {
                    loadingContainer.setVisibility(View.VISIBLE);
                    // On your own profile the id comes from the stored login, with 0 when it is
                    // missing; a stored value that is not a number makes parseLong throw.
                    long targetUserId = !isMe ? profileData.getTimestamp() : Long.parseLong(SchooxUtils.getAuthPrefs(getActivity()).getString("userid", "0"));
                    new EditPermissionsTask(ProfileFragment.this, String.valueOf(targetUserId)).execute();
                } else {
                    applyPermissions(false, editPermissions);
                }
            }
        });

        friendActionContainer.setOnClickListener(friendActionListener);
        messageButtonContainer.setOnClickListener(messageListener);
        awardBadgeContainer.setOnClickListener(awardBadgeListener);

        latestBadgeTitle.setTypeface(SchooxUtils.typeface);
        latestBadgeTitle.setText(translate("Latest badge earned"));
        latestBadgeName.setTypeface(SchooxUtils.typeface);

        knowledgeTitle.setTypeface(SchooxUtils.typeface);
        knowledgeTitle.setText(translate("Knowledge Profile"));

        viewMoreUnits.setAllCaps(false);

        noBadgeText.setTypeface(SchooxUtils.typeface);

        // Academy id 0 labels the list as plain Friends rather than Academy Friends.
        friendsTitle.setText(academyId == 0 ? translate("Friends") : translate("Academy Friends"));
        friendsTitle.setTypeface(SchooxUtils.typeface);

        academyMembersTitle.setText(translate("Academy Members"));
        academyMembersTitle.setTypeface(SchooxUtils.typeface);

        // Shown only on your own profile; INVISIBLE rather than GONE keeps the row's layout space.
        viewMoreRankingsText.setVisibility(isMe ? View.VISIBLE : View.INVISIBLE);
        viewMoreRankingsText.setCompoundDrawablesWithIntrinsicBounds(null, null, SchooxUtils.tintDrawable(getContext(), R.drawable.ic_chevron_right, ContextCompat.getColor(getContext(), R.color.link_arrow)), null);
        viewMoreRankingsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeaderboard();
            }
        });
        leaderboardButton.setVisibility(isMe ? View.VISIBLE : View.INVISIBLE);
        leaderboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeaderboard();
            }
        });

        addCreditsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddCredits();
            }
        });

        certificatesIcon.setImageDrawable(SchooxUtils.tintDrawable(getContext(), R.drawable.ic_certificate, Color.parseColor("#D8DCDE")));
        certificatesIconSecondary.setImageDrawable(SchooxUtils.tintDrawable(getContext(), R.drawable.ic_chevron_right, Color.parseColor("#a3acb1")));
        goToCertificatesButton.setText(translate("Go to Certificates"));
        certificatesTitle.setText(translate("Certificates"));

        // The inner button does not take taps, so every tap reaches the container's listener.
        goToCertificatesButton.setClickable(false);
        certificatesContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_MyCertificates.class);
                // The state carries the profile's duration value, its timestamp value as user id,
                // and whether it is your own profile.
                intent.putExtra("state", new CertificatesFragment.CertificatesState(profileData.getDuration(), profileData.getTimestamp(), isMe));
                startActivity(intent);
            }
        });

    }

    /**
     * Serializes the whole profile to the file named by cacheKey, which onActivityCreated reads
     * back. Failures are only logged so the screen keeps working without a cache.
     */
    private void saveProfileToCache() {
        try {
            SchooxUtils.writeObjectToFile(getActivity(), cacheKey, profileData);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    // one "0" for every zero digit of the score label
    private String getScoreLeadingZeros() {
        // Zeros anywhere in the label count, not just leading ones: label 1020 gives 00.
        // updateHeader puts the result in bold before the coloured score value, and the label must
        // not be null.
        String zero = "";
        char[] chars = profileData.getSummary().getLabel().toCharArray();
        for (char c : chars) if (c == '0') zero += "0";
        return zero;
    }

    private void cropImage(Uri uri) {
        // The 1 by 1 values ask for a square crop.
        MediaFileUtils.cropImage(getActivity(), uri, 1, 1);
    }

    /**
     * Shown only when the owner is public and has at least one language. Labels are joined with a
     * bar, starting a new line before every third one: A, B, C, D gives A | B | C, then D on the
     * next line. Otherwise the text is cleared and the title kept INVISIBLE to hold its space.
     */
    private void updateLanguages() {
        languagesTitle.setText(translate("Languages"));
        StringBuilder languages = new StringBuilder();
        if (!profileData.getOwner().getLanguages().isEmpty() && profileData.getOwner().isPublic()) {
            languagesText.setVisibility(View.VISIBLE);
            languagesTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < profileData.getOwner().getLanguages().size(); i++) {
                if (i < profileData.getOwner().getLanguages().size()) {
                    if (i == 0) {
                        languages = new StringBuilder(((Language) profileData.getOwner().getLanguages().get(i)).getLabel());
                    } else {
                        if (i % 3 == 0) languages.append("\n").append(((Language) profileData.getOwner().getLanguages().get(i)).getLabel());
                        else languages.append(" | ").append(((Language) profileData.getOwner().getLanguages().get(i)).getLabel());
                    }
                }
            }
        } else {
            languagesText.setVisibility(View.GONE);
            languagesTitle.setVisibility(View.INVISIBLE);
        }
        languagesText.setText(languages.toString());
    }

    /**
     * All four scale about the view's centre over 40 ms, which is the delay updateFabState waits
     * between its two steps.
     */
    private void initAnimations() {

        growFillAnim = new ScaleAnimation(1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growFillAnim.setFillAfter(true);
        growFillAnim.setDuration(40);

        shrinkFillAnim = new ScaleAnimation(0.4f, 1, 0.4f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkFillAnim.setFillAfter(true);
        shrinkFillAnim.setDuration(40);

        shrinkAnim = new ScaleAnimation(1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim.setDuration(40);

        growAnim = new ScaleAnimation(0.4f, 1, 0.4f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnim.setFillAfter(true);
        growAnim.setDuration(40);
    }

    /**
     * Several fields are backed by ids of another section: experienceHeaderContainer holds
     * friends_section, educationContainer holds academy_members_section, and academyMembersSection
     * holds education_header. Keep this in mind when changing the layout or the update methods.
     */
    private void bindViewIds(View view) {
        rootFrame = view.findViewById(R.id.root_frame);
        coordinatorLayout = view.findViewById(R.id.coordinator);
        coverImage = view.findViewById(R.id.cover_image);
        avatarImage = view.findViewById(R.id.avatar_image);
        academyLogo = view.findViewById(R.id.academy_logo);
        loadingSpinner = view.findViewById(R.id.loading_spinner);
        languagesRow = view.findViewById(R.id.languages_row);
        languagesText = view.findViewById(R.id.languages_text);
        languagesTitle = view.findViewById(R.id.languages_title);
        badgesList = view.findViewById(R.id.badges_list);
        fullNameText = view.findViewById(R.id.full_name_text);
        headlineText = view.findViewById(R.id.headline_text);
        countryText = view.findViewById(R.id.country_text);
        totalScoreLabel = view.findViewById(R.id.total_score_label);
        academyScoreText = view.findViewById(R.id.academy_score_text);
        socialBadgesTitle = view.findViewById(R.id.social_badges_title);
        badgesSection = view.findViewById(R.id.badges_section);
        noBadgesText = view.findViewById(R.id.no_badges_text);
        customFieldsList = view.findViewById(R.id.custom_fields_list);
        bioSection = view.findViewById(R.id.bio_section);
        shortBioTitle = view.findViewById(R.id.short_bio_title);
        bioText = view.findViewById(R.id.bio_text);
        bioViewMoreButton = view.findViewById(R.id.bio_view_more_button);
        bioDivider = view.findViewById(R.id.bio_divider);
        educationSection = view.findViewById(R.id.education_section);
        educationTitle = view.findViewById(R.id.education_title);
        educationList = view.findViewById(R.id.education_list);
        viewMoreEducation = view.findViewById(R.id.education_view_more_button);
        educationDivider = view.findViewById(R.id.education_divider);
        noEducationText = view.findViewById(R.id.no_education_text);
        addEducationButton = view.findViewById(R.id.add_education_button);
        experienceSection = view.findViewById(R.id.experience_section);
        experienceTitle = view.findViewById(R.id.experience_title);
        experienceList = view.findViewById(R.id.experience_list);
        viewMoreExperience = view.findViewById(R.id.experience_view_more_button);
        experienceDivider = view.findViewById(R.id.experience_divider);
        noExperienceText = view.findViewById(R.id.no_experience_text);
        addExperienceButton = view.findViewById(R.id.add_experience_button);
        rankingsSection = view.findViewById(R.id.rankings_section);
        rankingsTitle = view.findViewById(R.id.rankings_title);
        viewMoreRankingsText = view.findViewById(R.id.rankings_view_more_text);
        rankingsEmptyText = view.findViewById(R.id.no_rankings_text);
        rankingsList = view.findViewById(R.id.rankings_list);
        unitsList = view.findViewById(R.id.units_list);
        unitsSection = view.findViewById(R.id.units_section);
        unitsTitle = view.findViewById(R.id.units_title);
        noUnitsText = view.findViewById(R.id.no_units_text);
        editFab = view.findViewById(R.id.edit_fab);
        editLanguagesButton = view.findViewById(R.id.edit_languages_button);
        shareButton = view.findViewById(R.id.edit_bio_button);
        editNameButton = view.findViewById(R.id.edit_name_button);
        uploadPhotoButton = view.findViewById(R.id.edit_cover_button);
        latestBadgeSection = view.findViewById(R.id.latest_badge_section);
        latestBadgeTitle = view.findViewById(R.id.latest_badge_title);
        badgeSectionTitle = view.findViewById(R.id.badge_section_title);
        latestBadgeName = view.findViewById(R.id.latest_badge_name);
        latestBadgeImage = view.findViewById(R.id.latest_badge_image);
        latestBadgeIcon = view.findViewById(R.id.latest_badge_icon);
        actionButtonsRow = view.findViewById(R.id.action_buttons_row);
        friendActionContainer = view.findViewById(R.id.friend_action_container);
        awardBadgeContainer = view.findViewById(R.id.award_badge_container);
        messageButtonContainer = view.findViewById(R.id.message_button_container);
        friendStatusText = view.findViewById(R.id.friend_status_text);
        sendMessageText = view.findViewById(R.id.send_message_text);
        awardBadgeText = view.findViewById(R.id.award_badge_text);
        knowledgeSection = view.findViewById(R.id.knowledge_section);
        knowledgeList = view.findViewById(R.id.knowledge_list);
        knowledgeTitle = view.findViewById(R.id.knowledge_title);
        unitsDivider = view.findViewById(R.id.units_divider);
        viewMoreUnits = view.findViewById(R.id.units_view_more_button);
        latestBadgeDetailsContainer = view.findViewById(R.id.latest_badge_details);
        noBadgeText = view.findViewById(R.id.no_badge_text);
        experienceHeaderContainer = view.findViewById(R.id.friends_section);
        educationContainer = view.findViewById(R.id.academy_members_section);
        friendsTitle = view.findViewById(R.id.friends_title);
        academyMembersTitle = view.findViewById(R.id.academy_members_title);
        friendsList = view.findViewById(R.id.friends_list);
        academyMembersList = view.findViewById(R.id.academy_members_list);
        viewMoreFriends = view.findViewById(R.id.friends_view_more_button);
        viewMoreAcademyMembers = view.findViewById(R.id.academy_members_view_more_button);
        viewBadgesButton = view.findViewById(R.id.view_badges_button);
        uploadProgress = view.findViewById(R.id.upload_progress);
        leaderboardButton = view.findViewById(R.id.leaderboard_button);
        experienceHeader = view.findViewById(R.id.experience_header);
        academyMembersSection = view.findViewById(R.id.education_header);
        creditsSection = view.findViewById(R.id.credits_section);
        viewMoreCredits = view.findViewById(R.id.credits_view_more_text);
        pendingRequestsText = view.findViewById(R.id.pending_requests_text);
        addCreditsButton = view.findViewById(R.id.add_credits_button);
        noCreditsText = view.findViewById(R.id.no_credits_text);
        creditsList = view.findViewById(R.id.credits_list);
        creditsTitle = view.findViewById(R.id.credits_title);
        pendingRequestsRow = view.findViewById(R.id.pending_requests_row);
        certificatesContainer = view.findViewById(R.id.certificates_container);
        certificatesIcon = view.findViewById(R.id.certificates_icon);
        certificatesIconSecondary = view.findViewById(R.id.certificates_arrow);
        goToCertificatesButton = view.findViewById(R.id.go_to_certificates_button);
        certificatesTitle = view.findViewById(R.id.certificates_title);
        customFieldsButton = view.findViewById(R.id.edit_custom_fields_button);
        loadingContainer = view.findViewById(R.id.loading_container);
        loadingText = view.findViewById(R.id.loading_text);
    }

    /**
     * With enabled false the controls hide but the given permissions are still stored; with null
     * permissions every control hides and both adapters leave edit mode.
     */
    private void applyPermissions(boolean enabled, EditPermissions permissions) {
        if (permissions != null) {
            editPermissions = permissions;
            editLanguagesButton.setVisibility(permissions.canEditLanguage() && enabled ? View.VISIBLE : View.GONE);
            shareButton.setVisibility(permissions.canEditBio() && enabled ? View.VISIBLE : View.GONE);
            // The name button stays hidden unless edit mode is on and at least one of name,
            // country or bio may be edited, since it opens the editor for all three.
            editNameButton.setVisibility(!permissions.canEditName() && !permissions.canEditCountry() && !permissions.canEditBio() || !enabled ? View.GONE : View.VISIBLE);
            uploadPhotoButton.setVisibility(permissions.canUploadPhoto() && enabled ? View.VISIBLE : View.GONE);
            // The custom fields button needs a non-empty list with at least one editable entry;
            // the null check comes first because hasEditableCustomFields iterates the list.
            customFieldsButton.setVisibility(profileData.getCustomFields() != null && !profileData.getCustomFields().isEmpty() && hasEditableCustomFields() && enabled ? View.VISIBLE : View.GONE);
            addEducationButton.setVisibility(enabled && permissions.canEditEducation() ? View.VISIBLE : View.GONE);
            addExperienceButton.setVisibility(enabled && permissions.canEditExperience() ? View.VISIBLE : View.GONE);
            setAdapterEditMode(educationAdapter, permissions.canEditEducation() && enabled);
            setAdapterEditMode(experienceAdapter, permissions.canEditExperience() && enabled);
        } else {
            editLanguagesButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            editNameButton.setVisibility(View.GONE);
            uploadPhotoButton.setVisibility(View.GONE);
            customFieldsButton.setVisibility(View.GONE);
            addEducationButton.setVisibility(View.GONE);
            addExperienceButton.setVisibility(View.GONE);
            setAdapterEditMode(educationAdapter, false);
            setAdapterEditMode(experienceAdapter, false);
        }
    }

    /**
     * Returns true on the first editable attribute. The list must not be null, and an empty list
     * gives false.
     */
    private boolean hasEditableCustomFields() {
        for (ProfileInfo attribute : profileData.getCustomFields()) {
            if (attribute.isEditable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a GET for the profile with the academy id, version 2 and the user id, taking your own
     * id from the login preferences (0 when missing). The new task replaces profileTask so the
     * latest load is the one that gets cancelled.
     */
    private void loadProfile() {
        profileTask = new ProfileLoadTask();
        long userId = !isMe ? profileData.getTimestamp() : Long.parseLong(SchooxUtils.getAuthPrefs(getActivity()).getString("userid", "0"));
        profileTask.execute(SchooxUtils.mobileApiUrl + "mobile/profile.php?acadId=" + academyId
                + "&action=get_profile&version=2&userId=" + userId);
    }

    private void openLeaderboard() {
        Intent intent = new Intent(getActivity(), Activity_LeaderboardDashboard.class);
        Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
        // The leaderboard state gets the timestamp value as pathwayId, the duration value as
        // groupId, and the fixed name learner.
        state.pathwayId = profileData.getTimestamp();
        state.groupId = profileData.getDuration();
        state.pathwayName = "learner";
        intent.putExtra(Activity_LeaderboardDashboard.STATE_KEY, state);
        startActivity(intent);
    }

    private void openMemberList(boolean friends, long userId, long academyId) {
        Intent intent = new Intent(getActivity(), Activity_MemberList.class);
        Bundle params = new Bundle();
        // Mode 1 lists friends and mode 0 academy members.
        params.putInt("mode", friends ? 1 : 0);
        params.putLong("userId", userId);
        params.putLong("academyId", academyId);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * With useSavedImage the URL comes from the login preferences, which UploadImageTask updates
     * after your own upload; otherwise it comes from the profile. This also sets the FAB's
     * visibility and writes the title alone into the name text.
     */
    private void loadAvatar(boolean useSavedImage) {
        UserProfile profile = profileData;
        if (profile != null) {
            editFab.setVisibility(profile.isEditable() ? View.VISIBLE : View.GONE);
            fullNameText.setText(profileData.getTitle());
        }
        loadCoverImage();
        String imageUrl;
        if (useSavedImage) {
            imageUrl = SchooxUtils.getAuthPrefs(getActivity()).getString("imageUrl", "");
        } else {
            imageUrl = profileData.getImageUrl();
        }
        // An empty or one-character URL, or one that ends in a slash, is replaced by a fixed
        // default image; for example a bare folder path ending in a slash gets the default.
        if (imageUrl.length() == 0 || imageUrl.length() == 1 || imageUrl.endsWith("/")) {
            imageUrl = "https://www.app.example/user/images/no-user-image_small.gif";
        }
        // Spaces become %20, so a file name of a b.jpg loads as a%20b.jpg.
        String url = imageUrl.contains(" ") ? imageUrl.replace(" ", "%20") : imageUrl;
        Picasso.get().load(url).placeholder(R.drawable.user_placeholder).into(avatarImage);
    }

    private void updateFriendActions() {
        // The friend action is visible only for a pending or archived profile. The status text
        // checks the locked flag first, then archived, and otherwise offers Add as a Friend.
        boolean hideFriendAction = !profileData.isPending() && !profileData.isArchived();
        friendActionContainer.setVisibility(hideFriendAction ? View.GONE : View.VISIBLE);
        messageButtonContainer.setVisibility(profileData.canSendMessage() ? View.VISIBLE : View.GONE);
        awardBadgeContainer.setVisibility(profileData.canAwardBadges() ? View.VISIBLE : View.GONE);
        editFab.setVisibility(!profileData.isEditable() ? View.GONE : View.VISIBLE);
        if (profileData.isLocked()) {
            friendStatusText.setText(translate("Pending friendship request"));
        } else if (profileData.isArchived()) {
            friendStatusText.setText(translate("Accept friendship request"));
        } else {
            friendStatusText.setText(translate("Add as a Friend"));
        }
    }

    /**
     * Social badges always draw; the academy's system badge flag then picks system badges or game
     * badges for the latest badge area.
     */
    private void updateBadgesSections() {
        updateSocialBadges();
        if (Application_Schoox.getInstance().getAcademy().usesSystemBadges()) {
            updateSystemBadges();
        } else {
            updateGameBadges();
        }
    }

    private void updateHeader() {
        // The toolbar title changes only when both name parts are present, so a half-filled
        // profile keeps the previous title.
        if (!StringUtils.isNullOrEmpty(profileData.getTitle()) && !StringUtils.isNullOrEmpty(profileData.getSubtitle())) {
            toolbarTitle.setText(profileData.getTitle() + " " + profileData.getSubtitle());
        }
        loadCoverImage();
        if (!TextUtils.isEmpty(profileData.getImageUrl())) {
            // Spaces in the profile URL are encoded in place, so the avatar's load and the
            // full-screen viewer use the encoded form.
            profileData.setImageUrl(profileData.getImageUrl().replace(" ", "%20"));
            Picasso.get().load(profileData.getImageUrl()).placeholder(R.drawable.user_placeholder).into(avatarImage);
        } else {
            Picasso.get().load(R.drawable.user_placeholder).into(avatarImage);
        }
        // The logo shows only when it exists and is both enabled and visible; the same placeholder
        // stands in during loading and on error.
        if (profileData.getLogo() != null && profileData.getLogo().isEnabled() && profileData.getLogo().isVisible()) {
            academyLogo.setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.get().load(profileData.getLogo().getUrl());
            int placeholder = R.drawable.logo_placeholder;
            request.placeholder(placeholder).error(placeholder).into(academyLogo);
        } else {
            academyLogo.setVisibility(View.GONE);
        }
        fullNameText.setText(profileData.getTitle() + " " + profileData.getSubtitle());
        headlineText.setText(profileData.getHeadline());
        countryText.setText(profileData.getProgress().getName());
        totalScoreLabel.setText(translate("Total Academy Score"));
        // Without a summary the score text keeps whatever it showed before.
        if (profileData.getSummary() != null) {
            academyScoreText.setText(Html.fromHtml("<b>" + getScoreLeadingZeros() + "<font color='#59A31B'>" + profileData.getSummary().getValue() + "</font></b>"));
        }
        // The image URL must not be null here. Only a non-empty URL gets a tap listener: in edit
        // mode a tap picks a new image, otherwise ImageFragment is added over the coordinator to
        // show the image.
        if (!profileData.getImageUrl().equals("")) {
            avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        MediaFileUtils.pickImage((SchooxActivity) getActivity());
                    } else {
                        Fragment fragment = new ImageFragment();
                        Bundle args = new Bundle();
                        args.putString("url", profileData.getImageUrl());
                        fragment.setArguments(args);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.coordinator, fragment);
                        transaction.commit();
                    }
                }
            });
        }
        updateLanguages();
        // The score label, score and leaderboard button appear only when the academy has scores
        // enabled, and the leaderboard button only on your own profile.
        boolean scoresEnabled = app.getAcademy().isScoreEnabled();
        if (scoresEnabled) {
            leaderboardButton.setVisibility(isMe ? View.VISIBLE : View.INVISIBLE);
            academyScoreText.setVisibility(View.VISIBLE);
            totalScoreLabel.setVisibility(View.VISIBLE);
        } else {
            leaderboardButton.setVisibility(View.INVISIBLE);
            academyScoreText.setVisibility(View.INVISIBLE);
            totalScoreLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void updateBioSection() {
        // The whole bio section hides when the about flag is false, though the text is still
        // filled.
        bioSection.setVisibility(!profileData.getVisibility().isAboutVisible().booleanValue() ? View.GONE : View.VISIBLE);
        updateBio();
        // Ellipsizing is only known after layout, so this waits for the next layout pass, then
        // shows View More and makes the section toggle the bio. It removes itself afterwards so it
        // runs once per call.
        bioText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (SchooxUtils.isEllipsized(bioText)) {
                    bioDivider.setVisibility(View.VISIBLE);
                    bioViewMoreButton.setVisibility(View.VISIBLE);
                    bioViewMoreButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleBio();
                        }
                    });
                    bioSection.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleBio();
                        }
                    });
                }
                bioText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void toggleBio() {
        // Exactly three max lines counts as collapsed, and any other value as expanded.
        if (bioText.getMaxLines() == 3) {
            bioText.setMaxLines(Integer.MAX_VALUE);
            bioText.setEllipsize(null);
            bioViewMoreButton.setText(translate("View Less"));
        } else {
            bioText.setMaxLines(3);
            bioText.setEllipsize(TextUtils.TruncateAt.END);
            bioViewMoreButton.setText(translate("View More"));
        }
    }

    private void updateBio() {
        // A null string as text or an empty bio counts as no bio and shows a hint in the hint
        // colour; getNotes must not return null.
        if (!profileData.getNotes().equals("null") && !profileData.getNotes().equals("")) {
            try {
                bioText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_primary));
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            bioText.setText(profileData.getNotes());
        } else {
            bioText.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_hint));
            bioText.setText(translate("Write a few words about yourself"));
        }
    }

    private void updateCertificatesSection() {
        ProfileOptions visibility = profileData.getVisibility();
        // The container hides only when all four certificate flags are false; any one of them
        // keeps it visible.
        boolean hidden = !visibility.isCertificatesVisible().booleanValue() && !visibility.isCreditCertificatesVisible().booleanValue()
                && !visibility.isExternalCertificatesVisible().booleanValue() && !visibility.isTrainingCertificatesVisible();
        certificatesContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void loadCoverImage() {
        Academy academy = app.getAcademy();
        String coverUrl = academy.getCoverUrl();
        // An academy that uses system badges always gets one fixed cover image. Otherwise the
        // cover changes only when covers are enabled, and an empty URL falls back to the default
        // drawable.
        if (academy.usesSystemBadges()) {
            Picasso.get()
                    .load("https://cdn.app.example/content/adaptive_blur-gaussian-0-420-210/academies/29/09b8763e42f7213479a0d60d291da596.jpg")
                    .into(coverImage);
        } else if (academy.isCoverEnabled()) {
            if (TextUtils.isEmpty(coverUrl)) {
                coverImage.setBackgroundResource(R.drawable.cover_default);
            } else {
                Picasso.get().load(academy.getCoverUrl()).into(coverImage);
            }
        }
    }

    /**
     * Shows the credits list when there is at least one rule, and otherwise the empty text plus
     * the add button if the profile allows adding credits. With no credits settings the pending
     * row hides and the rest is skipped.
     */
    private void updateCreditsSection() {
        boolean creditsVisible = profileData.getVisibility().isCreditsVisible();
        if (creditsVisible) {
            FragmentActivity activity = getActivity();
            RulesSummary credits = profileData.getSettings();
            creditsSection.setVisibility(View.VISIBLE);
            creditsTitle.setText(translate("Credits"));
            if (credits != null && credits.getRules().size() > 0) {
                addCreditsButton.setVisibility(View.GONE);
                noCreditsText.setVisibility(View.GONE);
                creditsList.setVisibility(View.VISIBLE);
            } else {
                addCreditsButton.setVisibility(profileData.canAddCredits() ? View.VISIBLE : View.GONE);
                noCreditsText.setVisibility(View.VISIBLE);
                creditsList.setVisibility(View.GONE);
                noCreditsText.setText(translate("No Credits to show"));
            }
            if (credits == null) {
                pendingRequestsRow.setVisibility(View.GONE);
                return;
            }
            // A count of 3 gives (3 pending requests); a count of 0 or below gives (No pending
            // requests). Only your own profile shows this text.
            String pendingCount = credits.getRequestsCount() > 0 ? String.valueOf(credits.getRequestsCount()) : "No";
            pendingRequestsText.setText("(" + pendingCount + " " + translate("pending requests") + ")");
            pendingRequestsText.setVisibility(isMe ? View.VISIBLE : View.GONE);
            viewMoreCredits.setText(translate("View More"));
            // The row shows when there are pending requests or rules, and hides only when both are
            // zero or below.
            boolean hasCredits = !(credits.getRequestsCount() <= 0 && credits.getRules().size() <= 0);
            pendingRequestsRow.setVisibility(hasCredits ? View.VISIBLE : View.GONE);
            pendingRequestsRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_CreditsPendingRequests.class);
                    intent.putExtra("state", new Activity_CreditsPendingRequests.PendingRequestsState(profileData.canAddCredits(), academyId, profileData.getTimestamp(), 0));
                    startActivity(intent);
                }
            });
            ProfileDetailAdapter adapter = new ProfileDetailAdapter();
            adapter.setItems(credits.getRules());
            creditsList.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            creditsList.setLayoutManager(manager);
            while (creditsList.getItemDecorationCount() > 0) creditsList.removeItemDecorationAt(0);
            creditsList.invalidateItemDecorations();
            DividerItemDecoration divider = new DividerItemDecoration(activity, manager.getOrientation());
            divider.setDrawable(ContextCompat.getDrawable(activity, R.drawable.list_divider));
            creditsList.addItemDecoration(divider);
        } else {
            creditsSection.setVisibility(View.GONE);
        }
    }

    private void updateCustomFields() {
        // A null or empty list hides the custom fields; otherwise a new adapter is built on every
        // call.
        if (profileData.getCustomFields() != null && profileData.getCustomFields().size() != 0) {
            customFieldsList.setVisibility(View.VISIBLE);
            CustomFieldAdapter adapter = new CustomFieldAdapter(profileData.getCustomFields(), getActivity());
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            customFieldsList.setLayoutManager(manager);
            customFieldsList.setAdapter(adapter);
            customFieldsList.setNestedScrollingEnabled(false);
        } else {
            customFieldsList.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every section from profileData. It runs after a load, after a cached own profile is
     * restored, and after the add credits screen returns, so each update method must cope with any
     * field being redrawn again.
     */
    private void updateAll() {
        updateHeader();
        updateFriendActions();
        updateBadgesSections();
        updateCustomFields();
        updateBioSection();
        updateUnitsSection();
        updateEducationSection();
        updateExperienceSection();
        updateRankingsSection();
        updateCertificatesSection();
        updateKnowledgeSection();
        updateFriendsSection();
        updateAcademyMembersSection();
        updateCreditsSection();
    }

    private void updateEducationSection() {
        boolean aboutVisible = profileData.getVisibility().isAboutVisible();
        educationSection.setVisibility(!aboutVisible ? View.GONE : View.VISIBLE);
        // An empty list shows the empty text and keeps the previous adapter, if any, unchanged; a
        // non-empty list gets a new adapter on each call.
        if (profileData.getModules().size() == 0) {
            educationList.setVisibility(View.GONE);
            noEducationText.setVisibility(View.VISIBLE);
        } else {
            educationAdapter = new EducationAdapter(profileData.getModules(), getActivity());
            educationAdapter.setEditable(editPermissions != null ? editPermissions.canEditEducation() && editMode : editMode);
            educationToggle = educationAdapter;
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            educationList.setLayoutManager(manager);
            educationList.setAdapter(educationAdapter);
            educationList.setNestedScrollingEnabled(false);
            educationList.setVisibility(View.VISIBLE);
            noEducationText.setVisibility(View.GONE);
            // More than three entries shows View More and its divider: 4 entries show them and 3
            // hide them.
            viewMoreEducation.setVisibility(profileData.getModules().size() > 3 ? View.VISIBLE : View.GONE);
            educationDivider.setVisibility(profileData.getModules().size() <= 3 ? View.GONE : View.VISIBLE);
            viewMoreEducation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewMoreEducation.setText(educationToggle.toggleExpanded() ? translate("View Less") : translate("View More"));
                }
            });
        }
        // For user role 5 the education header (bound as academyMembersSection) and both the list
        // and its empty text are hidden, whatever the data.
        if (SchooxUtils.getUserRole(app) == 5) {
            academyMembersSection.setVisibility(View.GONE);
            educationList.setVisibility(View.GONE);
            noEducationText.setVisibility(View.GONE);
        }
    }

    private void updateExperienceSection() {
        boolean aboutVisible = profileData.getVisibility().isAboutVisible();
        experienceSection.setVisibility(!aboutVisible ? View.GONE : View.VISIBLE);
        if (profileData.getLessons().size() == 0) {
            experienceList.setVisibility(View.GONE);
            noExperienceText.setVisibility(View.VISIBLE);
        } else {
            // The trailing true builds the adapter for experience entries rather than education.
            experienceAdapter = new EducationAdapter(profileData.getLessons(), getActivity(), true);
            experienceAdapter.setEditable(editPermissions != null ? editPermissions.canEditExperience() && editMode : editMode);
            experienceToggle = experienceAdapter;
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            experienceList.setLayoutManager(manager);
            experienceList.setAdapter(experienceAdapter);
            experienceList.setNestedScrollingEnabled(false);
            experienceList.setVisibility(View.VISIBLE);
            noExperienceText.setVisibility(View.GONE);
            viewMoreExperience.setVisibility(profileData.getLessons().size() > 3 ? View.VISIBLE : View.GONE);
            experienceDivider.setVisibility(profileData.getLessons().size() <= 3 ? View.GONE : View.VISIBLE);
            viewMoreExperience.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewMoreExperience.setText(experienceToggle.toggleExpanded() ? translate("View Less") : translate("View More"));
                }
            });
        }
        // Role 5 hides the experience header, title, list and empty text, as it does for
        // education.
        if (SchooxUtils.getUserRole(app) == 5) {
            experienceHeader.setVisibility(View.GONE);
            experienceTitle.setVisibility(View.GONE);
            experienceList.setVisibility(View.GONE);
            noExperienceText.setVisibility(View.GONE);
        }
    }

    private void updateFriendsSection() {
        // Needs the visibility options to exist and allow friends. The button text shows the total
        // friend count, for example View More(12), while the list shows the entries the profile
        // holds.
        if (profileData.getVisibility() != null && profileData.getVisibility().isFriendsVisible()) {
            bindUserList(true, profileData.getCheckpoints(), experienceHeaderContainer, friendsList);
            viewMoreFriends.setText(translate("View More") + "(" + profileData.getCount() + ")");
            viewMoreFriends.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMemberList(true, profileData.getTimestamp(), profileData.getDuration());
                }
            });
        } else {
            experienceHeaderContainer.setVisibility(View.GONE);
        }
    }

    private void updateGameBadges() {
        badgeSectionTitle.setText(translate("Game Badges"));
        latestBadgeTitle.setText(translate("Latest Game Level reached"));
        // Without a game level the whole latest badge section hides; the View All button is still
        // wired, with games set to true.
        BadgeInfo level = profileData.getGameLevel();
        if (level != null) {
            latestBadgeSection.setVisibility(View.VISIBLE);
            latestBadgeDetailsContainer.setVisibility(View.VISIBLE);
            noBadgeText.setVisibility(View.GONE);
            Picasso.get().load(level.getPath()).into(latestBadgeImage);
            latestBadgeName.setText(level.getTitle());
            latestBadgeIcon.setImageResource(level.getIconRes());
        } else {
            latestBadgeSection.setVisibility(View.GONE);
        }
        viewBadgesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_SystemBadges.class);
                Bundle params = new Bundle();
                params.putLong("userId", profileData.getTimestamp());
                params.putBoolean("games", true);
                intent.putExtras(params);
                startActivity(intent);
            }
        });
    }

    private void updateKnowledgeSection() {
        // The section follows the knowledge flag, but the adapter is built only when topics are
        // present; topic taps come back to onTopicClick.
        knowledgeSection.setVisibility(profileData.getVisibility().isKnowledgeVisible().booleanValue() ? View.VISIBLE : View.GONE);
        if (profileData.getKnowledgeTopics() != null) {
            InsightsAdapter adapter = new InsightsAdapter(profileData.getKnowledgeTopics(), getActivity(), this);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            knowledgeList.setLayoutManager(manager);
            knowledgeList.setHasFixedSize(true);
            knowledgeList.setAdapter(adapter);
            knowledgeList.setNestedScrollingEnabled(false);
        }
    }

    private void updateAcademyMembersSection() {
        // Same as the friends section but with no count; the container is the academy members
        // section.
        if (profileData.getVisibility() != null && profileData.getVisibility().isAcademyMembersVisible()) {
            bindUserList(false, profileData.getAcademyMembers(), educationContainer, academyMembersList);
            viewMoreAcademyMembers.setText(translate("View More"));
            viewMoreAcademyMembers.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMemberList(false, profileData.getTimestamp(), profileData.getDuration());
                }
            });
        } else {
            educationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a horizontal list with user cards and shows the container, or hides it when the list
     * is null or empty. Existing dividers are removed first so redraws do not stack them.
     */
    private void bindUserList(boolean friends, List<UserSummary> users, RelativeLayout container, RecyclerView list) {
        if (users != null && users.size() != 0) {
            UserListAdapter adapter = new UserListAdapter(this, users, friends);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            DividerItemDecoration divider = new DividerItemDecoration(getContext(), manager.getOrientation());
            divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider));
            while (list.getItemDecorationCount() > 0) list.removeItemDecorationAt(0);
            list.addItemDecoration(divider);
            list.setLayoutManager(manager);
            list.setAdapter(adapter);
            list.setNestedScrollingEnabled(false);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void updateRankingsSection() {
        rankingsSection.setVisibility(!profileData.getVisibility().isRankingsVisible().booleanValue() ? View.GONE : View.VISIBLE);
        // Only the first section's items are checked: an empty first section shows the empty text
        // even if later sections have items.
        if (profileData.getAttachments().size() != 0 && ((ProfileSection) profileData.getAttachments().get(0)).getItems().size() != 0) {
            ProfileActivityAdapter adapter = new ProfileActivityAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rankingsList.setLayoutManager(manager);
            rankingsList.setAdapter(adapter);
            rankingsList.setNestedScrollingEnabled(false);
            adapter.setGroups(profileData.getAttachments());
        } else {
            rankingsList.setVisibility(View.GONE);
            rankingsEmptyText.setVisibility(View.VISIBLE);
        }
    }

    private void updateSocialBadges() {
        // The list fills whenever badges exist, even when the section itself is hidden by the
        // badges flag.
        badgesSection.setVisibility(!profileData.getVisibility().isBadgesVisible().booleanValue() ? View.GONE : View.VISIBLE);
        if (profileData.getSkills() != null && profileData.getSkills().size() > 0) {
            BadgeAdapter adapter = new BadgeAdapter(profileData.getSkills(), getActivity(), profileData.getTimestamp());
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            badgesList.setLayoutManager(manager);
            badgesList.setAdapter(adapter);
            badgesList.setNestedScrollingEnabled(false);
            badgesList.setVisibility(View.VISIBLE);
            noBadgesText.setVisibility(View.GONE);
        } else {
            badgesList.setVisibility(View.GONE);
            noBadgesText.setVisibility(View.VISIBLE);
            noBadgesText.setText(translate("No Badges to show"));
        }
    }

    private void updateSystemBadges() {
        badgeSectionTitle.setText(translate("System Badges"));
        // Unlike game badges, this area always shows; without a latest badge it hides the details
        // and shows a message instead.
        latestBadgeSection.setVisibility(View.VISIBLE);
        latestBadgeTitle.setText(translate("Latest Badge earned"));
        if (profileData.getLatestBadge() != null) {
            latestBadgeDetailsContainer.setVisibility(View.VISIBLE);
            noBadgeText.setVisibility(View.GONE);
            // On the latest badge, the note field holds the image path, name is prefixed with As
            // a, and iconRes is used as the icon's background.
            Picasso.get().load(profileData.getLatestBadge().note).into(latestBadgeImage);
            latestBadgeName.setText(translate("As a ") + profileData.getLatestBadge().name);
            latestBadgeIcon.setBackgroundResource(profileData.getLatestBadge().iconRes);
        } else {
            latestBadgeDetailsContainer.setVisibility(View.GONE);
            noBadgeText.setText(translate("No badge recently earned"));
        }
        viewBadgesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_SystemBadges.class);
                Bundle params = new Bundle();
                params.putLong("userId", profileData.getTimestamp());
                intent.putExtras(params);
                startActivity(intent);
            }
        });
    }

    private void updateUnitsSection() {
        boolean unitsVisible = profileData.getVisibility().isUnitsVisible();
        // Units need both the visibility flag and a non-zero academy id; the list is rebuilt only
        // in that case.
        unitsSection.setVisibility(unitsVisible && academyId != 0 ? View.VISIBLE : View.GONE);
        if (profileData.getVisibility().isUnitsVisible() && academyId != 0) {
            if (profileData.getReviews().size() == 0) {
                unitsList.setVisibility(View.GONE);
                noUnitsText.setVisibility(View.VISIBLE);
            } else {
                ExperienceAdapter adapter = new ExperienceAdapter(getActivity(), profileData.getReviews(), false);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                unitsList.setLayoutManager(manager);
                unitsList.setAdapter(adapter);
                unitsList.setNestedScrollingEnabled(false);
                viewMoreUnits.setText(translate("View More"));
                // As with education, more than three units shows View More and the divider, which
                // opens the full list.
                viewMoreUnits.setVisibility(profileData.getReviews().size() > 3 ? View.VISIBLE : View.GONE);
                unitsDivider.setVisibility(profileData.getReviews().size() > 3 ? View.VISIBLE : View.GONE);
                viewMoreUnits.setOnClickListener(viewUnitsListener);
            }
        }
    }

    private void showLoading(boolean show) {
        loadingSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the cropped image to a file off the main thread, then returns to the main looper to
     * check the type and start the upload. Progress and results come back through the FileUploader
     * callbacks on this fragment. A null URI shows the network error.
     */
    private void uploadCroppedImage(Uri uri) {
        final FragmentActivity activity = getActivity();
        if (uri != null) {
            new MediaFileUtils.CopyFileTask(activity, uri, new MediaFileUtils.FileCallback() {
                @Override
                public void onFileReady(final File file) {
                    new Handler(activity.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = StringUtils.normalizeFileName(file.getName());
                            // Unsupported files stop here with a toast, before any upload starts.
                            if (!MediaFileUtils.isSupportedImage(file)) {
                                SchooxUtils.showToast(getActivity(), translate("File type not supported"));
                                return;
                            }
                            FileUploader.getInstance().upload(file, fileName, 3, false, false, ProfileFragment.this);
                        }
                    });
                }
            }).execute();
        } else {
            SchooxUtils.showNetworkError(getActivity());
        }
    }

    /**
     * A null adapter means that list was empty when last drawn, so there is nothing to switch. The
     * notify makes existing rows redraw their edit controls.
     */
    private void setAdapterEditMode(EducationAdapter adapter, boolean enabled) {
        if (adapter != null) {
            SchooxUtils.logDebug("Edit Mode: " + enabled);
            adapter.setEditable(enabled);
            adapter.notifyDataSetChanged();
        }
    }

    private void openAddCredits() {
        Intent intent = new Intent(getActivity(), Activity_AddExternalCreditsCertificates.class);
        Activity_AddExternalCreditsCertificates.State state = new Activity_AddExternalCreditsCertificates.State();
        state.setAcademyId(academyId);
        state.setUserId(profileData.getTimestamp());
        // Reads the credit types from the credits settings, which must not be null. The result
        // comes back to onActivityResult under code 666.
        state.setCreditTypes(profileData.getSettings().getTypes());
        intent.putExtra("state", state);
        startActivityForResult(intent, 666);
    }

    @Override
    public void onPermissionsError(String message) {
        // The overlay hides, but editMode stays switched on and the FAB stays in its active look.
        loadingContainer.setVisibility(View.GONE);
        SchooxUtils.showNetworkError(getActivity());
    }

    @Override
    public void onPermissionsLoaded(EditPermissions permissions) {
        loadingContainer.setVisibility(View.GONE);
        // A null result counts as an error and shows the network error, leaving the edit controls
        // hidden.
        if (permissions == null) {
            SchooxUtils.showNetworkError(getActivity());
            return;
        }
        applyPermissions(true, permissions);
    }

    @Override
    public void onRequestSent() {
        // Locking stops friendActionListener from opening the request dialog again until the
        // profile is reloaded.
        profileData.setLocked(true);
        friendStatusText.setText(translate("Pending friendship request"));
    }

    @Override
    public void onItemClick(UserSummary user, boolean friend) {
        ProfileLauncher.launchProfile(getActivity(), user.getId());
    }

    @Override
    public void onUploadCompleted(UploadItem item) {
        // The uploaded file's name goes to the save endpoint; UploadImageTask gets the final image
        // URL and reloads the avatar.
        new UploadImageTask(item.getFileName()).execute(SchooxUtils.mobileApiUrl + "common/upload/saveimages.php");
        uploadProgress.setVisibility(View.GONE);
    }

    public void showDownloadStarted(int position) {
        Snackbar snackbar = downloadSnackbar = Snackbar.make(coordinatorLayout, translate("Download started\u2026"), Snackbar.LENGTH_LONG);
        // Keeps the passed position in pendingRequestCode and holds onto the snackbar it shows.
        pendingRequestCode = position;
        snackbar.show();
    }

    @Override
    public void onUploadProgress(UploadItem item) {
        uploadProgress.setVisibility(View.VISIBLE);
        uploadProgress.setProgress(item.getProgress());
    }

    @Override
    public void onTopicClick(String topicName) {
        Intent intent = new Intent(getActivity(), Activity_KnowledgeChart.class);
        ScoreGroup selected = null;
        // Picks the last topic whose name equals the tapped name; Objects.equals allows null
        // names, and with no match a null extra is passed.
        for (ScoreGroup topic : profileData.getKnowledgeTopics()) {
            if (Objects.equals(topic.getName(), topicName)) {
                selected = topic;
            }
        }
        intent.putExtra(Activity_KnowledgeChart.KEY_PROFILE, selected);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The academy id must be known before cacheKey is built, and setupViews needs isMe and
        // academyId, so these steps must stay in this order.
        app = (Application_Schoox) getActivity().getApplication();
        academyId = app.getAcademy().getAcademyId();
        responseParser = new ApiParser(getActivity());
        cacheKey = "USER_PROFILE" + "_" + String.valueOf(academyId);
        // On first creation the arguments decide; after recreation the saved state does.
        isMe = savedInstanceState == null ? getArguments().getBoolean("me") : savedInstanceState.getBoolean("me");
        // Your own profile comes from the cache file, which may not exist; another user's comes
        // from the userProfile argument. Saved state overrides both.
        profileData = savedInstanceState == null
                ? (UserProfile) (isMe ? SchooxUtils.readObjectFromFile(Application_Schoox.getInstance(), cacheKey)
                : getArguments().getSerializable("userProfile"))
                : (UserProfile) savedInstanceState.getSerializable("userProfile");
        setupViews();
        initAnimations();
        toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(SchooxUtils.getTextColor());
        // Another user's profile is not drawn until the fresh load arrives, so only the spinner
        // shows meanwhile.
        if (!isMe) {
            showLoading(true);
        } else if (profileData == null) {
            // With no cache, an empty profile stands in so listeners and the load path have an
            // object to work with.
            profileData = new UserProfile();
            showLoading(true);
        } else {
            updateAll();
            showLoading(false);
        }
        // A fresh load always starts, even when a cached or saved profile was just drawn.
        loadProfile();
        ImageButton button = getActivity().findViewById(R.id.toolbar_action_button);
        toolbarActionButton = button;
        // The menu button appears only on your own profile inside an academy; otherwise the
        // toolbar's action button hides.
        if (academyId != 0 && isMe) {
            button.setImageDrawable(SchooxUtils.getMenuDrawable());
            toolbarActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuHelper.open(getSchooxActivity());
                }
            });
            toolbarActionButton.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled: 2 sends the picked image to cropping, 7 uploads the
        // crop, and 666 updates the pending credit count and redraws all sections.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data != null && data.getData() != null) {
                    cropImage(data.getData());
                } else {
                    SchooxUtils.showToast(getActivity(), translate("Adding image failed. Please try another app to select a file"));
                }
            } else if (requestCode == 7) {
                if (data != null && data.getData() != null) {
                    uploadCroppedImage(data.getData());
                } else {
                    SchooxUtils.showToast(getActivity(), translate("Cropping failed. Please try another app to crop the image"));
                }
            } else if (requestCode == 666) {
                // This branch reads the intent without a null check, so the add credits screen
                // must return data with its OK result.
                profileData.getSettings().setRequestsCount(data.getIntExtra("requestCount", 0));
                updateAll();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The filter takes actions 20, 21, 22, 24, 25, 26, 28 and 29; a broadcast is delivered to
        // the receiver only for actions added here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(20));
        filter.addAction(String.valueOf(22));
        filter.addAction(String.valueOf(21));
        filter.addAction(String.valueOf(25));
        filter.addAction(String.valueOf(24));
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(28));
        filter.addAction(String.valueOf(29));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileUpdateReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and binds views; nothing is drawn until onActivityCreated,
        // which runs after this.
        super.onCreate(savedInstanceState);
        toolbar = getActivity().findViewById(R.id.toolbar);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        bindViewIds(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach so the receiver does not outlive the fragment's
        // attachment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileUpdateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving through home cancels the load so its onPostExecute does not draw;
            // onCancelled hides the spinner.
            profileTask.cancel(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any load still running is cancelled whenever the fragment pauses.
        profileTask.cancel(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String fileName = pendingFileName;
        // Code 1 results are acted on only while a pending file name is set. Code 1 starts the
        // stored download, and code 7 opens the image picker.
        if (requestCode == 7 || (fileName != null && !fileName.isEmpty())) {
            // Both branches act only on a granted first result; a denial does nothing.
            if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDownloadStarted(pendingRequestCode);
                SchooxUtils.downloadFile(getActivity(), pendingFileName, pendingFileType, pendingFilePath, pendingFileFlag);
            }
            if (requestCode == 7 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MediaFileUtils.pickImage((SchooxActivity) getActivity());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The profile and isMe are kept so recreation restores them without reading the cache or
        // arguments again.
        outState.putSerializable("userProfile", profileData);
        outState.putBoolean("me", isMe);
    }

    @Override
    public void onUploadFailed(UploadItem item) {
        uploadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onUploadMessage(String message) {
    }

    @Override
    public void onUploadStateChanged(UploadItem item, TransferState state) {
    }

    /**
     * Tells the server to store an uploaded file as the profile image and returns its URL. The
     * request parameters are built on the main thread in onPreExecute, posted in the background,
     * and parsed by responseParser; a null URL shows the network error.
     */
    private class UploadImageTask extends AsyncTask<String, Void, String> {

        private HashMap<String, String> params = new HashMap<>();
        private String fileName;

        UploadImageTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = NetworkClient.INSTANCE.postRequest(getActivity(), urls[0], 1, params, null, true);
            SchooxUtils.logDebug(response);
            return responseParser.parseImageUrl(response);
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            if (imageUrl == null) {
                SchooxUtils.showNetworkError(getActivity());
                return;
            }
            // The new URL replaces the profile's in memory but is not written to the profile cache
            // here.
            profileData.setImageUrl(imageUrl);
            // Your own new URL is also stored in the login preferences, which is where loadAvatar
            // reads your own image from.
            if (isMe)
                SchooxUtils.getAuthPrefs(getActivity()).edit().putString("imageUrl", imageUrl).apply();
            loadAvatar(isMe);
        }

        @Override
        protected void onPreExecute() {
            params.put("source", "user");
            params.put("type", "9");
            // The image is saved against the viewed user. Your own id comes from the stored login,
            // and "0" is used when none is stored.
            params.put("sourceId", isMe ? SchooxUtils.getAuthPrefs(getActivity()).getString("userid", "0") : String.valueOf(profileData.getTimestamp()));
            params.put("file", fileName);
        }
    }

    protected class AcceptFriendshipTask extends AsyncTask<String, String, String> {

        /**
         * The friend's id is appended to this URL in doInBackground.
         */
        private String url = SchooxUtils.mobileApiUrl + "profile/ajax/actions.php?action=acceptFriendship&userId=";
        private final long friendId;

        public AcceptFriendshipTask(long friendId) {
            this.friendId = friendId;
        }

        @Override
        protected String doInBackground(String... params) {
            return NetworkClient.INSTANCE.getRequest(getActivity(), url + friendId, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject json = new JSONObject(result);
                // A status other than ok shows the network error, and an ok status with an error
                // field shows that message; either way the friend action then hides. A response
                // that cannot be parsed keeps the action visible.
                if (!"ok".equals(json.getString("status"))) {
                    SchooxUtils.showNetworkError(getActivity());
                } else if (json.has("error")) {
                    SchooxUtils.showToast(getActivity(), json.getString("error"));
                }
                friendActionContainer.setVisibility(View.GONE);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
        }
    }

    /**
     * Fetches and parses the profile in the background; the parse result is null on failure.
     */
    private class ProfileLoadTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... urls) {
            String response = NetworkClient.INSTANCE.getRequest(getActivity(), urls[0], true);
            SchooxUtils.logDebug(response);
            return responseParser.parseProfile(response);
        }

        @Override
        protected void onCancelled() {
            showLoading(false);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The spinner hides even on failure, and a null result keeps the previous profile
                // on screen.
                showLoading(false);
                if (result == null) {
                    SchooxUtils.showNetworkError(getActivity());
                    return;
                }
                profileData = (UserProfile) result;
                // The parsed profile gets the current academy id before it is cached or drawn.
                profileData.setAcademyId(academyId);
                // A task cancelled after its fetch has still replaced profileData, but it neither
                // caches nor redraws.
                if (!isCancelled()) {
                    if (isMe) {
                        saveProfileToCache();
                    }
                    updateAll();
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
        }
    }

    // Implemented by list adapters that collapse to a few rows; returns true when the full list is shown.
    interface ViewMoreToggle {
        boolean toggleExpanded();
    }
}
