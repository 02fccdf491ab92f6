/*
 * Bottom sheet listing actions for one course, where each row hands the course to a
 * CourseActionListener and then dismisses the sheet. The course and a mode value arrive in the
 * arguments built by newInstance and are read back in onCreate. onAttach takes the listener from
 * the parent fragment or, with no parent, from the activity; onCreate tries the target fragment if
 * that left it null. A host of the wrong type gets a ClassCastException. Each row's label is
 * translated, and its visibility follows flags on the course.
 */
package core.schoox.course_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.Course;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

public class CourseActionsSheet extends BottomSheetDialogFragment {
    public interface CourseActionListener {
        void inviteToEnroll(Course course);

        void showPendingRequests(Course course);

        void viewCertificate(Course course);

        void editCourseInfo(Course course);

        void dropOut(Course course);

        void editLectures(Course course);

        void configureSteps(Course course);

        void assignCourse(Course course);

        void unassignCourse(Course course);

        void sendAnnouncements(Course course);

        void downloadDocuments(Course course);
    }

    public static final String TAG = CourseActionsSheet.class.getSimpleName();
    /**
     * Argument key for the serialized course, built from TAG.
     */
    private static final String courseArgKey = TAG + ".course";

    private Course course;
    private CourseActionListener listener;
    private int mode;

    /**
     * The course and mode go into the arguments bundle so they survive recreation and reach
     * onCreate.
     */
    public static CourseActionsSheet newInstance(Course course, int mode) {
        CourseActionsSheet sh = new CourseActionsSheet();
        Bundle args = new Bundle();
        args.putSerializable(courseArgKey, course);
        args.putInt("mode", mode);
        sh.setArguments(args);
        return sh;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener already set is kept, so a second attach does not look it up again.
        if (listener != null) {
            return;
        }

        // A parent fragment takes priority over the activity; the cast is checked so the error
        // names the host that lacks the interface.
        Fragment targetFragment = getParentFragment();
        if (targetFragment != null) {
            try {
                listener = (CourseActionListener) targetFragment;
            } catch (ClassCastException cce) {
                throw new ClassCastException(targetFragment.toString() + " must implement " + CourseActionListener.class.getCanonicalName());
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (CourseActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement " + CourseActionListener.class.getCanonicalName());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) { //no parent, try fragment target
            // Reached only when onAttach left listener null; a target that is not a listener
            // throws, and a null target leaves listener null.
            Fragment targetFragment = getTargetFragment();
            try {
                listener = (CourseActionListener) targetFragment;
            } catch (ClassCastException cce) {
                throw new ClassCastException(targetFragment.toString() + " must implement " + CourseActionListener.class.getCanonicalName());
            }
        }
        // The arguments must come from newInstance, since course and mode are read back from that
        // bundle here.
        Bundle args = getArguments();
        course = (Course) args.getSerializable(courseArgKey);
        mode = args.getInt("mode");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each row below follows one pattern: a translated label, a click that calls the matching
        // listener method and then dismisses, and visibility set from a course flag.
        View view = inflater.inflate(LayoutIds.course_actions_sheet, null);

        ((TextView) view.findViewById(ViewIds.invite_to_enroll_text)).setText(SchooxUtils.translate("Invite to Enroll"));
        view.findViewById(ViewIds.invite_to_enroll_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.inviteToEnroll(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        view.findViewById(ViewIds.invite_to_enroll_row).setVisibility(course.canInvite() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(ViewIds.edit_course_info_text)).setText(SchooxUtils.translate("Edit Course Info"));
        view.findViewById(ViewIds.edit_course_info_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.editCourseInfo(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        // Set again further down, where a draft or a graded course shows the edit row.
        view.findViewById(ViewIds.edit_course_info_row).setVisibility(course.isDraft() ? View.VISIBLE : View.GONE);

        TextView assignText = view.findViewById(ViewIds.assign_course_text);
        // Tracked courses get the wording for employees on both the assign and unassign labels.
        if(course.isTracked()){
            assignText.setText(SchooxUtils.translate("Assign Course to Employees"));
        }else{
            assignText.setText(SchooxUtils.translate("Assign Course"));
        }
        view.findViewById(ViewIds.assign_course_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.assignCourse(course);
                CourseActionsSheet.this.dismiss();
            }
        });

        TextView unassignText = view.findViewById(ViewIds.unassign_course_text);
        if(course.isTracked()){
            unassignText.setText(SchooxUtils.translate("Unassign Course from Employees"));
        }else{
            unassignText.setText(SchooxUtils.translate("Unassign Course"));
        }


        view.findViewById(ViewIds.unassign_course_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.unassignCourse(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        // Both assign rows hide only when the course is neither locked nor tracked; locked false
        // and tracked true still shows them.
        view.findViewById(ViewIds.assign_course_row).setVisibility(!course.isLocked() && !course.isTracked() ? View.GONE : View.VISIBLE);
        view.findViewById(ViewIds.unassign_course_row).setVisibility(!course.isLocked() && !course.isTracked() ? View.GONE : View.VISIBLE);

        ((TextView) view.findViewById(ViewIds.send_announcements_text)).setText(SchooxUtils.translate("Send Announcements"));
        view.findViewById(ViewIds.send_announcements_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.sendAnnouncements(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        view.findViewById(ViewIds.send_announcements_row).setVisibility(course.isVisible() ? View.VISIBLE : View.GONE);
        // This later call decides the edit row: a draft course, as set above, or a graded one.
        view.findViewById(ViewIds.edit_course_info_row).setVisibility(course.isDraft() || course.isGraded() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(ViewIds.view_certificate_text)).setText(SchooxUtils.translate("View Certificate"));
        view.findViewById(ViewIds.view_certificate_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.viewCertificate(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        view.findViewById(ViewIds.view_certificate_row).setVisibility(course.isCertified() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(ViewIds.drop_out_text)).setText(SchooxUtils.translate("Drop out"));
        view.findViewById(ViewIds.drop_out_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.dropOut(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        view.findViewById(ViewIds.drop_out_row).setVisibility(course.isPrerequisite() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(ViewIds.edit_lectures_text)).setText(SchooxUtils.translate("Edit Lectures"));
        view.findViewById(ViewIds.edit_lectures_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.editLectures(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        // Edit Lectures follows the draft flag alone, unlike Edit Course Info, which also shows
        // for graded courses.
        view.findViewById(ViewIds.edit_lectures_row).setVisibility(course.isDraft() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(ViewIds.steps_configurator_text)).setText(SchooxUtils.translate("Steps Configurator"));
        view.findViewById(ViewIds.steps_configurator_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.configureSteps(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        // Steps Configurator shows for graded courses, the same flag that also reveals Edit Course
        // Info.
        view.findViewById(ViewIds.steps_configurator_row).setVisibility(course.isGraded() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(ViewIds.pending_requests_text)).setText(SchooxUtils.translate("Pending Enrollment Requests"));
        view.findViewById(ViewIds.pending_requests_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showPendingRequests(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        view.findViewById(ViewIds.pending_requests_row).setVisibility(course.isExpired() ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(ViewIds.download_documents_text)).setText(SchooxUtils.translate("Download Document Lectures"));
        view.findViewById(ViewIds.download_documents_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.downloadDocuments(course);
                CourseActionsSheet.this.dismiss();
            }
        });
        // Scans the enrollment steps for a LessonDetails with a non-empty message and stops at the
        // first one; other step types are skipped, and an empty list leaves hasMessage false.
        boolean hasMessage = false;
        for (StepItem item : course.getEnrollments()) {
            if (item instanceof LessonDetails) {
                if (!StringUtils.isNullOrEmpty(((LessonDetails) item).getMessage())) {
                    hasMessage = true;
                    break;
                }
            }
        }
        // The download row needs a downloadable course, such a message, and the course to be either
        // enrolled or a favourite.
        view.findViewById(ViewIds.download_documents_row).setVisibility(course.hasQuizValue() && hasMessage && (course.isEnrolled() || course.isFavorite()) ? View.VISIBLE : View.GONE);

        return view;
    }
}
