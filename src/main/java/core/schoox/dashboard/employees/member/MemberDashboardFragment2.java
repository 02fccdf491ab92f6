/*
 * Shows one member's learning dashboard: a header with name and photo above a list of section rows
 * fed by MemberDashboardViewModel. onCreateView reads the member and mode flags from the
 * arguments, starts the load and observes the view model's error, loading and data LiveData. The
 * data observer stamps the header values from the arguments onto the response and drops events
 * rows when the academy has no events, then bindSummary builds the ActivityAdapter. A tap on a
 * section either goes to a SectionClickListener given to newInstance or opens a per-type activity.
 * Settings broadcasts from other screens update the adapter's progress in place. Exporting a
 * report needs a loaded summary and storage write permission.
 */
package core.schoox.dashboard.employees.member;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.MenuResources;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.ItemResponse;
import core.schoox.dashboard.employees.member.career_path.Activity_MemberDashboardCareerPath;
import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses;
import core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum;
import core.schoox.dashboard.employees.member.event.Activity_MemberDashboardEvents;
import core.schoox.dashboard.employees.member.exams.Activity_MemberDashboardExams;
import core.schoox.dashboard.employees.member.job_training.Activity_MemberDashboardJobTraining;
import core.schoox.dashboard.employees.member.vignette.Activity_MemberDashboardVignettes;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class MemberDashboardFragment2 extends Fragment implements ActivityAdapter.OnActivitySelectedListener, SkillAdapter.OnSkillSelectedListener {
    private View rootView;
    private RoundedImageView avatarImage;
    private TextView nameText;
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    /**
     * -1 means no member is selected, and onCreateView then shows the empty layout instead of
     * loading. It stays 0 when the fragment has no arguments.
     */
    private long memberId;
    /**
     * Tablet mode zeroes the list margins, keeps the toolbar drawer button visible, and lets
     * section launches finish the host activity.
     */
    private boolean tabletMode;
    /**
     * True when the dashboard is the viewer's own: the export menu and the settings row are then
     * hidden.
     */
    private boolean isMyDashboard;
    /**
     * Set at the end of onCreateView, then passed to the adapter as both the activity listener and
     * the skill listener.
     */
    private MemberDashboardFragment2 self;
    private ProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;
    private RelativeLayout settingsLayout;
    private View contentView;

    private Application_Schoox application;
    private MemberDashboardViewModel viewModel;

    /**
     * Becomes true on the first data delivery and is never reset; it gates the export menu action.
     */
    private boolean summaryLoaded;
    /**
     * Passed through to the dashboard load and to the courses screen. For exports it is reduced to
     * one flag: whether it equals 4.
     */
    private int acadMembersStatus;
    /**
     * Header values come from the arguments, not from the server, and they overwrite the name,
     * surname and photo in each response.
     */
    private String memberName;
    private String memberSurname;
    private String memberPhoto;

    /**
     * Set only by newInstance. When it is not null, section taps are forwarded to it instead of
     * starting activities.
     */
    private SectionClickListener sectionClickListener;
    /**
     * When it is not null, loading changes drive the summary tab instead of the progress bar.
     */
    private TabListener tabListener;

    /**
     * Reacts to updateSettingsCourse broadcasts that carry a MemberMarkStatus extra and passes 0
     * to updateProgress, where the curriculum receiver passes 1. The broadcast is ignored before
     * the first bind has created the adapter, or when the extra is missing.
     */
    private BroadcastReceiver courseSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("courseSettingsReceiver");
            MemberMarkStatus settingsResult = (MemberMarkStatus) intent.getSerializableExtra("userSettingsResult");
            if (adapter == null || settingsResult == null) {
                return;
            }

            adapter.updateProgress(settingsResult, 0);
        }
    };

    /**
     * Same as the course receiver, but for updateSettingsCurriculum broadcasts and passing 1 to
     * updateProgress.
     */
    private BroadcastReceiver curriculumSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("curriculumSettingsReceiver");
            MemberMarkStatus settingsResult = (MemberMarkStatus) intent.getSerializableExtra("userSettingsResult");
            if (adapter == null || settingsResult == null) {
                return;
            }

            adapter.updateProgress(settingsResult, 1);
        }
    };

    /**
     * Receivers are registered for the whole attached lifetime, not just while the view exists,
     * and onDetach removes both of them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateSettingsCourse");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(courseSettingsReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("updateSettingsCurriculum");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(curriculumSettingsReceiver, intentFilter2);
    }

    /**
     * Unregisters both receivers from the same LocalBroadcastManager they were registered with in
     * onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(courseSettingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(curriculumSettingsReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items the host or other fragments added, so only this
        // fragment's export item can appear.
        menu.clear();

        // Only another member's dashboard gets the export item. On phones, the toolbar's drawer
        // button is also hidden.
        if (!isMyDashboard) {
            inflater.inflate(MenuResources.memberDashboard, menu);
            // The export icon is tinted with the app text color so it matches the toolbar theme.
            menu.findItem(ViewIds.exportReport).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.exportIcon, SchooxUtils.getTextColor()));
            if (!tabletMode) {
                Toolbar toolbar = getActivity().findViewById(ViewIds.toolbar);
                View drawer = toolbar.findViewById(ViewIds.toolbarDrawer);
                drawer.setVisibility(View.GONE);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentMemberDashboard, container, false);
        avatarImage = rootView.findViewById(ViewIds.memberAvatar);
        nameText = rootView.findViewById(ViewIds.memberName);
        nameText.setTypeface(SchooxUtils.typeface);
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        progressBar = rootView.findViewById(ViewIds.progressBar);
        loadingLayout = rootView.findViewById(ViewIds.loadingLayout);
        emptyLayout = rootView.findViewById(ViewIds.emptyLayout);
        settingsLayout = rootView.findViewById(ViewIds.settingsLayout);
        contentView = rootView.findViewById(ViewIds.contentView);

        settingsLayout.setOnClickListener(settingsClickListener);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        application = (Application_Schoox) getActivity().getApplication();
        // The view model is scoped to this fragment, so it survives configuration changes, while
        // the observers below are tied to the view lifecycle and detach when the view is
        // destroyed.
        viewModel = ViewModelProviders.of(this).get(MemberDashboardViewModel.class);
        viewModel.resultCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer resultCode) {
                // Every result code delivered shows the network error; the value itself is not
                // inspected.
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // With a tab host, loading toggles the summary tab; without one, it toggles the
                // progress bar.
                if (tabListener != null) {
                    if (loading) {
                        tabListener.showTab("MemberDashboardSummary");
                    } else {
                        tabListener.hideTab("MemberDashboardSummary");
                    }
                } else {
                    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                }

                loadingLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });

        viewModel.dashboardData.observe(getViewLifecycleOwner(), new Observer<ItemResponse>() {
            @Override
            public void onChanged(ItemResponse dashboardData) {
                // Any delivery reveals the content and hides the empty layout. The settings row
                // appears only on someone else's dashboard.
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(isMyDashboard ? View.GONE : View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);

                // Header fields are replaced by the argument values. The member id is stored as
                // text, so 1234 becomes "1234".
                dashboardData.setName(memberName);
                dashboardData.setSurname(memberSurname);
                dashboardData.setPhoto(memberPhoto);
                dashboardData.setMemberId(Long.toString(memberId));

                summaryLoaded = true;

                // Events rows are kept when the academy has either events or events management,
                // and removed only when it has neither.
                if (!Application_Schoox.getInstance().getAcademy().hasEvents() && !Application_Schoox.getInstance().getAcademy().hasEventsManagement()) {
                    // type 6 is the events section
                    for (int i = dashboardData.getSections().size() - 1; i >= 0; i--) {
                        MemberSectionList sectionList = (MemberSectionList) dashboardData.getSections().get(i);
                        if (sectionList.getType() == 6) {
                            // Counting down, so removing shifts only elements already checked.
                            // Two type 6 sections in a row are both removed.
                            dashboardData.getSections().remove(i);
                        }
                    }
                }

                // Each delivery builds a new adapter, so the broadcast receivers always update the
                // latest one.
                bindSummary(dashboardData);
            }
        });

        // With no arguments nothing loads, and the mode flags stay false.
        if (getArguments() != null) {
            memberId = getArguments().getLong("member");
            memberName = getArguments().getString("memberName");
            memberSurname = getArguments().getString("memberSurname");
            memberPhoto = getArguments().getString("memberPhoto");
            tabletMode = getArguments().getBoolean("tabletMode");
            isMyDashboard = getArguments().getBoolean("isMyDashboard");
            acadMembersStatus = getArguments().getInt("acadMembersStatus");

            // -1 marks that no member is selected: no request is made and the empty layout is
            // shown.
            if (memberId != -1) {
                viewModel.loadGeneralDashboard(application.getAcademy().getId(), memberId, "active", "", 0, acadMembersStatus);
            } else {
                progressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // In tablet mode the list's margins are set to zero on every side.
            if (tabletMode) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                marginLayoutParams.setMargins(0, 0, 0, 0);
                recyclerView.setLayoutParams(marginLayoutParams);
            }
        }
        // Observers deliver only once the view lifecycle is started, which is after this method
        // returns, so self is already set when bindSummary hands it to the adapter.
        self = this;

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Export runs only after a summary has loaded; otherwise a translated snackbar asks the
        // user to select an employee first. The item counts as handled either way.
        if (item.getItemId() == ViewIds.exportReport) {
            if (summaryLoaded) {
                downloadReport();
            } else {
                String text = SchooxUtils.translate("Please select an employee first");
                SchooxUtils.showSnackbar(getActivity(), text);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("member", memberId);
    }

    /**
     * Builds a fragment with no section listener, so section taps start activities. isMyDashboard
     * hides the export menu and the settings row.
     */
    public static MemberDashboardFragment2 newInstanceMyDashboard(Long memberId, String memberName, String memberSurname, String memberPhoto, boolean tabletMode, int acadMembersStatus, boolean isMyDashboard) {
        MemberDashboardFragment2 fragment = new MemberDashboardFragment2();
        Bundle args = new Bundle();
        args.putLong("member", memberId);
        args.putString("memberName", memberName);
        args.putString("memberSurname", memberSurname);
        args.putString("memberPhoto", memberPhoto);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("acadMembersStatus", acadMembersStatus);
        args.putBoolean("isMyDashboard", isMyDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike newInstanceMyDashboard, this sets no isMyDashboard argument, so it reads back as
     * false. The listener is kept in a field rather than in the arguments.
     */
    public static MemberDashboardFragment2 newInstance(Long memberId, String memberName, String memberSurname, String memberPhoto, boolean tabletMode, int acadMembersStatus, SectionClickListener sectionClickListener) {
        MemberDashboardFragment2 fragment = new MemberDashboardFragment2();
        Bundle args = new Bundle();
        args.putLong("member", memberId);
        args.putString("memberName", memberName);
        args.putString("memberSurname", memberSurname);
        args.putString("memberPhoto", memberPhoto);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("acadMembersStatus", acadMembersStatus);
        fragment.sectionClickListener = sectionClickListener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every open*Section method follows the same pattern. With no listener, it starts the per-type
     * activity with the member header and the section's counters and flags. On tablets it then
     * finishes the host, unless the host is Activity_MembersDashboard. With a listener, it only
     * forwards the section.
     */
    private void openCoursesSection(MemberSectionList activity) {
        if (sectionClickListener == null) {
            Intent intent = new Intent(getActivity(), Activity_MemberDashboardCourses.class);
            Bundle bundle = new Bundle();
            bundle.putLong("memberId", memberId);
            bundle.putString("memberName", memberName);
            bundle.putString("memberSurname", memberSurname);
            bundle.putString("memberPhoto", memberPhoto);
            bundle.putString("hours", activity.getHours());
            bundle.putInt("items", activity.getItemCount());
            bundle.putInt("rate", activity.getRate());
            bundle.putBoolean("canMark", activity.isCanMark());
            bundle.putBoolean("canMarkRequired", activity.isCanMarkRequired());
            bundle.putBoolean("canShow", activity.isCanShow());
            bundle.putBoolean("isMyDashboard", isMyDashboard);
            bundle.putInt("acadMembersStatus", acadMembersStatus);
            // Only the courses screen also gets acadMembersStatus, and only courses and curriculum
            // get defaultFilter.
            bundle.putInt("defaultFilter", activity.getDefaultFilter());

            intent.putExtras(bundle);
            startActivity(intent);

            // Skipping finish when the host is Activity_MembersDashboard keeps that screen in the
            // back stack under the new one.
            if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) {
                getActivity().finish();
            }
        } else {
            sectionClickListener.handleSectionClick(activity);
        }
    }

    /**
     * Same extras as courses, except acadMembersStatus.
     */
    private void openCurriculumSection(MemberSectionList activity) {
        if (sectionClickListener == null) {
            Intent intent = new Intent(getActivity(), Activity_MemberDashboardCurriculum.class);
            Bundle bundle = new Bundle();
            bundle.putLong("memberId", memberId);
            bundle.putString("memberName", memberName);
            bundle.putString("memberSurname", memberSurname);
            bundle.putString("memberPhoto", memberPhoto);
            bundle.putString("hours", activity.getHours());
            bundle.putInt("items", activity.getItemCount());
            bundle.putInt("rate", activity.getRate());
            bundle.putBoolean("canMark", activity.isCanMark());
            bundle.putBoolean("canMarkRequired", activity.isCanMarkRequired());
            bundle.putBoolean("canShow", activity.isCanShow());
            bundle.putBoolean("isMyDashboard", isMyDashboard);
            bundle.putInt("defaultFilter", activity.getDefaultFilter());

            intent.putExtras(bundle);
            startActivity(intent);

            if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) {
                getActivity().finish();
            }
        } else {
            sectionClickListener.handleSectionClick(activity);
        }
    }

    /**
     * Same extras as curriculum, except defaultFilter.
     */
    private void openExamsSection(MemberSectionList activity) {
        if (sectionClickListener == null) {
            Intent intent = new Intent(getActivity(), Activity_MemberDashboardExams.class);
            Bundle bundle = new Bundle();
            bundle.putLong("memberId", memberId);
            bundle.putString("memberName", memberName);
            bundle.putString("memberSurname", memberSurname);
            bundle.putString("memberPhoto", memberPhoto);
            bundle.putString("hours", activity.getHours());
            bundle.putInt("items", activity.getItemCount());
            bundle.putInt("rate", activity.getRate());
            bundle.putBoolean("canMark", activity.isCanMark());
            bundle.putBoolean("canMarkRequired", activity.isCanMarkRequired());
            bundle.putBoolean("canShow", activity.isCanShow());
            bundle.putBoolean("isMyDashboard", isMyDashboard);

            intent.putExtras(bundle);
            startActivity(intent);

            if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) {
                getActivity().finish();
            }
        } else {
            sectionClickListener.handleSectionClick(activity);
        }
    }

    /**
     * Same extras as exams.
     */
    private void openVignettesSection(MemberSectionList activity) {
        if (sectionClickListener == null) {
            Intent intent = new Intent(getActivity(), Activity_MemberDashboardVignettes.class);
            Bundle bundle = new Bundle();
            bundle.putLong("memberId", memberId);
            bundle.putString("memberName", memberName);
            bundle.putString("memberSurname", memberSurname);
            bundle.putString("memberPhoto", memberPhoto);
            bundle.putString("hours", activity.getHours());
            bundle.putInt("items", activity.getItemCount());
            bundle.putInt("rate", activity.getRate());
            bundle.putBoolean("canMark", activity.isCanMark());
            bundle.putBoolean("canMarkRequired", activity.isCanMarkRequired());
            bundle.putBoolean("canShow", activity.isCanShow());
            bundle.putBoolean("isMyDashboard", isMyDashboard);

            intent.putExtras(bundle);
            startActivity(intent);

            if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) {
                getActivity().finish();
            }
        } else {
            sectionClickListener.handleSectionClick(activity);
        }
    }

    /**
     * Job training sends its whole-number duration as the hours text, so 90 becomes "90". It
     * passes no canShow flag.
     */
    private void openJobTrainingSection(MemberSectionList activity) {
        if (sectionClickListener == null) {
            Intent intent = new Intent(getActivity(), Activity_MemberDashboardJobTraining.class);
            Bundle bundle = new Bundle();
            bundle.putLong("memberId", memberId);
            bundle.putString("memberName", memberName);
            bundle.putString("memberSurname", memberSurname);
            bundle.putString("memberPhoto", memberPhoto);
            bundle.putString("hours", String.valueOf(activity.getDuration()));
            bundle.putInt("items", activity.getItemCount());
            bundle.putInt("rate", activity.getRate());
            bundle.putBoolean("canMark", activity.isCanMark());
            bundle.putBoolean("canMarkRequired", activity.isCanMarkRequired());
            bundle.putBoolean("isMyDashboard", isMyDashboard);

            intent.putExtras(bundle);
            startActivity(intent);

            if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) {
                getActivity().finish();
            }
        } else {
            sectionClickListener.handleSectionClick(activity);
        }
    }

    /**
     * Same extras as exams.
     */
    private void openEventsSection(MemberSectionList activity) {
        if (sectionClickListener == null) {
            Intent intent = new Intent(getActivity(), Activity_MemberDashboardEvents.class);
            Bundle bundle = new Bundle();
            bundle.putLong("memberId", memberId);
            bundle.putString("memberName", memberName);
            bundle.putString("memberSurname", memberSurname);
            bundle.putString("memberPhoto", memberPhoto);
            bundle.putString("hours", activity.getHours());
            bundle.putInt("items", activity.getItemCount());
            bundle.putInt("rate", activity.getRate());
            bundle.putBoolean("canMark", activity.isCanMark());
            bundle.putBoolean("canMarkRequired", activity.isCanMarkRequired());
            bundle.putBoolean("canShow", activity.isCanShow());
            bundle.putBoolean("isMyDashboard", isMyDashboard);

            intent.putExtras(bundle);
            startActivity(intent);

            if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) {
                getActivity().finish();
            }
        } else {
            sectionClickListener.handleSectionClick(activity);
        }
    }

    /**
     * This opens the career path activity even when a SectionClickListener is set. The path's
     * integer progress is stored as a double, so 75 becomes 75.0, and the fixed past, memberType,
     * fromMember and tpGroupId values go with it.
     */
    @Override
    public void onSkillSelected(MemberSectionList.SectionItem skillPath) {
        Intent intent = new Intent(getActivity(), Activity_MemberDashboardCareerPath.class);
        Bundle bundle = new Bundle();
        bundle.putLong("memberId", memberId);
        bundle.putString("memberName", memberName);
        bundle.putString("memberSurname", memberSurname);
        bundle.putString("memberPhoto", memberPhoto);
        bundle.putString("jobTitle", skillPath.getTitle());
        bundle.putDouble("jobProgress", skillPath.getProgress());
        bundle.putInt("jobId", skillPath.getId());
        bundle.putBoolean("past", false);
        bundle.putInt("memberType", 3);
        bundle.putBoolean("fromMember", true);
        bundle.putInt("tpGroupId", 0);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivitySelected(MemberSectionList activity) {
        // Types 1 to 6 map to courses, curricula, exams, vignettes, job training and events. Any
        // other type is ignored.
        switch (activity.getType()) {
            case 1:
                openCoursesSection(activity);
                break;
            case 2:
                openCurriculumSection(activity);
                break;
            case 3:
                openExamsSection(activity);
                break;
            case 4:
                openVignettesSection(activity);
                break;
            case 5:
                openJobTrainingSection(activity);
                break;
            case 6:
                openEventsSection(activity);
                break;
        }
    }

    private void bindSummary(ItemResponse summary) {
        // String concatenation turns a null part into the text "null" in the header.
        String name = summary.getName();
        name += " " + summary.getSurname();
        nameText.setText(name);

        // Picasso loads the photo asynchronously and shows the avatar placeholder if loading
        // fails.
        com.squareup.picasso.Picasso.get().load(summary.getPhoto()).error(DrawableIds.avatarPlaceholder).into(avatarImage);

        adapter = new ActivityAdapter(getContext(), summary.getSections(), self, self);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The report is requested only when write storage permission is already granted. Otherwise
     * permission is requested with request code 1 and no export starts in this call.
     */
    public void downloadReport() {
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            // The last argument is true only when acadMembersStatus equals 4.
            viewModel.exportMembers(3, application.getAcademy().getId(), memberId, application.getAcademy().getUserId(), acadMembersStatus == 4);
            SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("The report is on the way! Please check your downloads"));
        } else {
            PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1);
        }
    }

    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The settings row opens the profile of the member shown on this dashboard.
            ProfileLauncher.launchProfile(getActivity(), memberId);
        }
    };

    /**
     * Receives section taps in place of the fragment's own activity launches.
     */
    public interface SectionClickListener {
        void handleSectionClick(MemberSectionList section);
    }

    /**
     * Lets a host with tabs show and hide the summary tab as the loading state changes.
     */
    public interface TabListener {
        void showTab(String title);

        void hideTab(String title);
    }
}
