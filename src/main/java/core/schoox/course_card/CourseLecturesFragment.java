/*
 * Lets a user edit a course's lectures and its playback and visibility options. onCreate takes the
 * CourseStepsData from the arguments and keeps its step list as course, the same list object when
 * the data has one, so changes to course also change the data returned by getCourseLecture.
 * onCreateView binds the views, builds the lecture list or its empty state, then sets the toggles
 * from the data; each row listener and switch then writes its option straight back into that data.
 * Lectures arrive through a local broadcast, and a tap on one opens an options sheet whose choice
 * removes it, flips its visibility or opens an edit dialog.
 */
package core.schoox.course_card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentItem2;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate must run before onCreateView, which reads course and courseLecture; both stay null if
 * the fragment has no arguments.
 */
public class CourseLecturesFragment extends Fragment implements LectureAdapter.LectureClickListener,
        LectureOptionsSheet.OptionSelectedListener, EditLectureDialog.SaveListener {

    private TextView employeesLabel, externalMembersLabel, marketplaceLabel, fastForwardLabel, downloadLabel;
    private ImageView expandArrow, fastForwardIcon, downloadIcon, employeesIcon;

    private LinearLayout optionsPanel, fastForwardRow, downloadRow, employeesRow, listContainer, listSection;
    private RelativeLayout optionsHeaderRow, emptyStateLayout;
    private Button emptyStateButton;
    // each flag is true when the next click on its row sets the option to true
    private boolean fastForwardOn;
    private boolean downloadAllowed;
    private boolean employeesVisible;
    /**
     * Used instead of employeesVisible when the visibility is not for employees; the two options
     * share one row and one icon.
     */
    private boolean instructorsVisible;

    private Switch visibilitySwitch, accessSwitch;

    private RecyclerView lecturesRecycler;
    private LectureAdapter lecturesAdapter;

    private CourseStepsData courseLecture;
    private ArrayList<CourseElement> course;

    private CourseLecturesFragment host;
    private AsyncTask pendingTask;

    /**
     * Expects the newLectures extra to hold a JSON array of ContentItem2 objects; an empty array
     * adds nothing.
     */
    private BroadcastReceiver addLecturesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("working addNewLecturesReceiver");
            String lectures = intent.getStringExtra("newLectures");
            Type listType = new TypeToken<List<ContentItem2>>() {
            }.getType();
            List<ContentItem2> contentLectures = new Gson().fromJson(lectures, listType);
            if (!contentLectures.isEmpty()) {
                addLectures(contentLectures);
            }
        }
    };

    private View.OnClickListener optionsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Angles come from the panel state before the toggle: a shown panel turns the arrow
            // from 180 to 360 as it collapses, a hidden one from 0 to 180, and fillAfter keeps the
            // arrow at the end angle.
            RotateAnimation animation = new RotateAnimation(
                    optionsPanel.getVisibility() == View.VISIBLE ? 180 : 0,
                    optionsPanel.getVisibility() == View.VISIBLE ? 360 : 180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setFillAfter(true);
            expandArrow.startAnimation(animation);
            optionsPanel.setVisibility(optionsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    };


    private View.OnClickListener employeesToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The single employees row writes to employeesSelected or instructorsSelected
            // depending on the course's visibility mode, each with its own next-click flag;
            // refreshToggles sets the row's label to match.
            if (courseLecture.getVisibility().isForEmployees()) {
                if (employeesVisible) {
                    employeesIcon.setImageResource(DrawableIds.checkboxChecked);
                    courseLecture.getVisibility().setEmployeesSelected(true);
                    employeesVisible = false;
                } else {
                    employeesIcon.setImageResource(DrawableIds.checkboxUnchecked);
                    courseLecture.getVisibility().setEmployeesSelected(false);
                    employeesVisible = true;
                }
            } else {
                if (instructorsVisible) {
                    employeesIcon.setImageResource(DrawableIds.checkboxChecked);
                    courseLecture.getVisibility().setInstructorsSelected(true);
                    instructorsVisible = false;
                } else {
                    employeesIcon.setImageResource(DrawableIds.checkboxUnchecked);
                    courseLecture.getVisibility().setInstructorsSelected(false);
                    instructorsVisible = true;

                }
            }
        }
    };

    private View.OnClickListener fastForwardToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // fastForwardOn true means this click disables fast forward, e.g. right after
            // refreshToggles found it enabled.
            if (fastForwardOn) {
                fastForwardIcon.setImageResource(DrawableIds.checkboxChecked);
                courseLecture.getVisibility().setFastForwardDisabled(true);
                fastForwardOn = false;
            } else {
                fastForwardIcon.setImageResource(DrawableIds.checkboxUnchecked);
                courseLecture.getVisibility().setFastForwardDisabled(false);
                fastForwardOn = true;
            }
        }
    };

    private View.OnClickListener downloadToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only professional instructors may change the download option; others get a snackbar
            // and nothing changes.
            if (courseLecture.getVisibility().isProfessionalInstructor()){
                if (downloadAllowed) {
                    downloadIcon.setImageResource(DrawableIds.checkboxChecked);
                    courseLecture.getVisibility().setDownloadAllowed(true);
                    downloadAllowed = false;
                } else {
                    downloadIcon.setImageResource(DrawableIds.checkboxUnchecked);
                    courseLecture.getVisibility().setDownloadAllowed(false);
                    downloadAllowed = true;
                }
            } else {
                SchooxUtils.showSnackbar(getActivity(), "Become a professional instructor to publish your courses");
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener visibilityListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                courseLecture.setDownloadDocs(1);
            } else {
                courseLecture.setDownloadDocs(0);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener accessListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The mapping is inverted: checked stores seek 0 and unchecked stores seek 1, matching
            // refreshToggles, which checks the switch for any seek other than 1.
            if (isChecked) {
                courseLecture.setSeek(0);
            } else {
                courseLecture.setSeek(1);
            }
        }
    };


    /**
     * Shows the list and hides the empty state; showEmptyState does the opposite.
     */
    private void showLecturesList() {
        listContainer.setVisibility(View.VISIBLE);
        emptyStateLayout.setVisibility(View.GONE);
        listSection.setVisibility(View.VISIBLE);
    }


    /**
     * The course data travels in the arguments; the snackbar takes the fragment's own activity.
     */
    public static CourseLecturesFragment newInstance(Activity_EditLecture activity, CourseStepsData courseLecture, int courseId) {

        Bundle args = new Bundle();

        args.putSerializable("editCourseLecture", courseLecture);
        args.putInt("courseId", courseId);

        CourseLecturesFragment fragment = new CourseLecturesFragment();
        fragment.setArguments(args);

        return fragment;
    }


    private void removeLecture(int position){
        // position must be a valid index in course, as passed from the options sheet; removing the
        // last lecture switches to the empty state.
        course.remove(position);
        lecturesAdapter.setLectures(course);
        lecturesAdapter.notifyDataSetChanged();
        if (lecturesAdapter.getItemCount() == 0){
            showEmptyState();
        }
    }

    private void setupLecturesList() {
        // An adapter is built only for a non-empty list; otherwise lecturesAdapter stays null
        // until addLectures calls this again, and getLectures returns an empty list.
        if (!course.isEmpty()) {
            lecturesAdapter = new LectureAdapter(getActivity(), course, host);
            StepDragCallback stepDragCallback = new StepDragCallback(lecturesAdapter);
            // The same ItemTouchHelper is handed to the adapter and attached to the recycler, so
            // both work with one helper.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(stepDragCallback);
            lecturesAdapter.setItemTouchHelper(itemTouchHelper);
            lecturesRecycler.setAdapter(lecturesAdapter);
            itemTouchHelper.attachToRecyclerView(lecturesRecycler);
            showLecturesList();
        } else {
            showEmptyState();
        }
    }


    private void showEmptyState() {
        listContainer.setVisibility(View.GONE);
        emptyStateLayout.setVisibility(View.VISIBLE);
        listSection.setVisibility(View.GONE);
        emptyStateButton.setText(SchooxUtils.translate("No Lectures added"));
    }

    /**
     * Added items are marked completed and visible. Only items with a file extension get a
     * category (also their type), image and thumbnail; others get an empty category and type.
     */
    private void addLectures(List<ContentItem2> contentLectures) {
        for (ContentItem2 c : contentLectures) {
            CourseElement lecture = new CourseElement();
            lecture.setId(c.getItemId());
            // For example, an item with extension "pdf" gets "pdf" as category and type and its
            // image URL as image and thumbnail, while an item without an extension gets "" for
            // both.
            if (c.getFileExtension() != null) {
                lecture.setCategory(c.getFileExtension());
                lecture.setImage(c.getImageUrl());
                lecture.setThumbnail(c.getImageUrl());
                lecture.setFile(true);
            } else {
                lecture.setCategory("");
                lecture.setFile(false);
            }
            lecture.setType(lecture.getCategory());
            lecture.setUrl(c.getUrl());
            lecture.setTitle(c.getTitle());
            lecture.setCompleted(true);
            lecture.setVisible(true);
            // Appending to course also appends to the course data's steps when the two share one
            // list.
            course.add(lecture);
        }

        // With no adapter yet, or an empty one, the list is rebuilt, which also swaps the empty
        // state for the list; otherwise the adapter just receives the longer list.
        if (lecturesAdapter ==null || lecturesAdapter.getItemCount() <= 0) {
            setupLecturesList();
        } else {
            lecturesAdapter.setLectures(course);
        }
    }

    private void refreshToggles() {
        // Each next-click flag is set to the opposite of the option's current value so the first
        // click flips it, e.g. fast forward already disabled gives a checked icon and
        // fastForwardOn false.
        boolean isDisabled = courseLecture.getVisibility().isFastForwardDisabled();
        if (isDisabled) {
            fastForwardIcon.setImageResource(DrawableIds.checkboxChecked);
            fastForwardOn = false;
        } else {
            fastForwardIcon.setImageResource(DrawableIds.checkboxUnchecked);
            fastForwardOn = true;
        }

        boolean isAllowed = courseLecture.getVisibility().isDownloadAllowed();
        if (isAllowed) {
            downloadIcon.setImageResource(DrawableIds.checkboxChecked);
            courseLecture.getVisibility().setDownloadAllowed(true);
            downloadAllowed = false;

        } else {
            downloadIcon.setImageResource(DrawableIds.checkboxUnchecked);
            courseLecture.getVisibility().setDownloadAllowed(false);
            downloadAllowed = true;
        }

        if (courseLecture.getVisibility().isForEmployees()) {
            // visibility is for employees
            if (courseLecture.getVisibility().isEmployeesSelected()) {
                employeesIcon.setImageResource(DrawableIds.checkboxChecked);
                employeesVisible = false;
            } else {
                employeesIcon.setImageResource(DrawableIds.checkboxUnchecked);
                employeesVisible = true;
            }
            employeesLabel.setText(SchooxUtils.translate("Employees"));
        } else {
            // visibility is for instructors
            if (courseLecture.getVisibility().isInstructorsSelected()) {
                employeesIcon.setImageResource(DrawableIds.checkboxChecked);
                instructorsVisible = false;
            } else {
                employeesIcon.setImageResource(DrawableIds.checkboxUnchecked);
                instructorsVisible = true;
            }
            employeesLabel.setText(SchooxUtils.translate("Instructors"));
        }

        // setChecked fires the switch listeners attached earlier in onCreateView whenever it
        // changes a switch's state, so the values are written back in their mapped form, e.g. a
        // seek of 2 checks the access switch and is then stored as 0.
        if (courseLecture.getDownloadDocs()==1) {
            visibilitySwitch.setChecked(true);
        } else {
            visibilitySwitch.setChecked(false);
        }

        if (courseLecture.getSeek() != 1) {
            accessSwitch.setChecked(true);
        } else {
            accessSwitch.setChecked(false);
        }
    }

    /**
     * Returns the object the toggles and switches write into; its steps include added and removed
     * lectures only when it had a step list at creation.
     */
    public CourseStepsData getCourseLecture() {
        return courseLecture;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            courseLecture = ((CourseStepsData) getArguments().getSerializable("editCourseLecture"));
            // With no steps in the data, a separate empty list is used, and the data does not see
            // lectures added to it.
            if (courseLecture.getSteps()!=null) {
                course = courseLecture.getSteps();
            } else {
                course = new ArrayList<>();
            }
        }

        // Registered with the application context for as long as the fragment stays attached;
        // onDetach unregisters it.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(addLecturesReceiver, new IntentFilter("add-lectures-to-course"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentEditCourseLectures, null);
        // host is this fragment, passed to the adapter as its lecture click listener.
        host = this;
        emptyStateButton = (Button) view.findViewById(ViewIds.emptyStateButton);
        emptyStateButton.setOnClickListener(v -> startActivity(new Intent(getActivity(), Activity_AddLecture.class)));

        fastForwardLabel = view.findViewById(ViewIds.fastForwardLabel);
        fastForwardLabel.setText(SchooxUtils.translate("Disable fast forward"));

        downloadLabel = view.findViewById(ViewIds.downloadLabel);
        downloadLabel.setText(SchooxUtils.translate("Allow Downloading"));


        optionsHeaderRow = view.findViewById(ViewIds.optionsHeaderRow);
        expandArrow = view.findViewById(ViewIds.expandArrow);
        optionsPanel = view.findViewById(ViewIds.optionsPanel);

        optionsHeaderRow.setOnClickListener(optionsToggleListener);

        fastForwardRow = view.findViewById(ViewIds.fastForwardRow);
        fastForwardIcon = view.findViewById(ViewIds.fastForwardIcon);
        fastForwardRow.setOnClickListener(fastForwardToggleListener);

        downloadRow = view.findViewById(ViewIds.downloadRow);
        downloadIcon = view.findViewById(ViewIds.downloadIcon);
        downloadRow.setOnClickListener(downloadToggleListener);

        employeesRow = view.findViewById(ViewIds.employeesRow);
        employeesIcon = view.findViewById(ViewIds.employeesIcon);
        employeesRow.setOnClickListener(employeesToggleListener);

        visibilitySwitch = view.findViewById(ViewIds.visibilitySwitch);
        visibilitySwitch.setOnCheckedChangeListener(visibilityListener);

        accessSwitch = view.findViewById(ViewIds.accessSwitch);
        accessSwitch.setOnCheckedChangeListener(accessListener);

        listContainer = view.findViewById(ViewIds.listContainer);
        emptyStateLayout = view.findViewById(ViewIds.emptyStateLayout);
        listSection = view.findViewById(ViewIds.listSection);
        lecturesRecycler = view.findViewById(ViewIds.recyclerView);
        lecturesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        employeesLabel = view.findViewById(ViewIds.employeesLabel);
        employeesLabel.setTypeface(SchooxUtils.typeface);
        employeesLabel.setText(SchooxUtils.translate("Employees"));

        externalMembersLabel = view.findViewById(ViewIds.externalMembersLabel);
        externalMembersLabel.setTypeface(SchooxUtils.typeface);
        externalMembersLabel.setText(SchooxUtils.translate("External Members"));

        marketplaceLabel = view.findViewById(ViewIds.marketplaceLabel);
        marketplaceLabel.setTypeface(SchooxUtils.typeface);
        marketplaceLabel.setText(SchooxUtils.translate("Schoox Marketplace"));

        // List setup must follow the view lookups above, and refreshToggles must follow the
        // listener setup, so its setChecked calls reach the switch listeners.
        setupLecturesList();
        refreshToggles();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters with the application context, the same one used for registration.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(addLecturesReceiver);

        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
    }

    public List<CourseElement> getLectures(){
        if (lecturesAdapter != null){
            return lecturesAdapter.getLectures();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onLectureSaved(CourseElement lecture, int position) {
        // The edited lecture is removed by equality and reinserted at its old position, so it
        // keeps its place; the adapter then receives the list.
        course.remove(lecture);
        course.add(position, lecture);
        lecturesAdapter.setLectures(course);
    }


    @Override
    public void onOptionSelected(String option, CourseElement lecture, Integer position) {
        // An unknown option does nothing except close the sheet.
        if (option.equals("delete")) {
            removeLecture(position);
        } else if (option.equals("visibility")){
            // Flips the lecture at position, so position must still match its index in course.
            course.get(position).setVisible(!course.get(position).isVisible());
            lecturesAdapter.setLectures(course);
        } else if (option.equals("edit")) {
            // This fragment is passed to the dialog as its SaveListener, together with the
            // position.
            EditLectureDialog.newInstance(this, lecture, position).show(getFragmentManager(), "new Dialog");
        }

        // The sheet is found by the tag that onLectureClick shows it under, and it is closed after
        // every option, delete included.
        BottomSheetDialogFragment bs = (BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_LectureOptions");
        bs.dismiss();
    }

    @Override
    public void onLectureClick(CourseElement lecture, int position) {
        LectureOptionsSheet.newInstance(this, lecture, position, true, true, true).show(getActivity().getSupportFragmentManager(), "Dialog_LectureOptions");
    }
}
