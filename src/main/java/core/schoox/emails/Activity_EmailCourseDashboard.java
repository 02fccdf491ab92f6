/*
 * Relays a link to a course's dashboard. Ids come from saved state, the link or the extras, with
 * -1 when missing, and the launch goes to SchooxUtils.setCacheBundle for replay after login. After
 * checkAcademy accepts acadId, openTarget clears that stored launch. It then opens the course's
 * members listing when courseId is positive, or else the courses dashboard, and finishes.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.dashboard.employees.course.Activity_CourseDashboardMembersListing;
import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.utils.SchooxUtils;

/**
 * Entry of a link to a course's dashboard ("acadId", "courseId", optional "courseName"): opens
 * the course's members listing, or the courses dashboard when the link names no course.
 */
public class Activity_EmailCourseDashboard extends Activity_EmailBase {

    private int acadId;
    private int courseId;
    /**
     * Null when the link has no courseName; openTarget sends an empty string in that case.
     */
    private String courseName;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("acadId", acadId);
        bundle.putInt("courseId", courseId);
        bundle.putString("courseName", courseName);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setCacheBundle(arguments);
    }

    @Override
    protected void loadContent() {
        if (checkAcademy(acadId)) {
            openTarget();
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent;
        // A missing or unparsable courseId becomes -1, and 0 also fails this test, so both open
        // the courses dashboard instead of a single course.
        if (courseId > 0) {
            intent = new Intent(this, Activity_CourseDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            bundle.putInt("courseId", courseId);
            bundle.putString("courseName", courseName == null ? "" : courseName);
            bundle.putInt("complianceDashboard", 0);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(this, Activity_CoursesDashboard.class);
        }
        // When this launch is the replay after login, the target clears the task and starts fresh,
        // so Back leads away from this relay screen.
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
        outState.putInt("courseId", courseId);
        outState.putString("courseName", courseName);
    }

    @Override
    protected void restoreFromBundle(Bundle bundle) {
        super.restoreFromBundle(bundle);
        acadId = bundle.getInt("acadId", -1);
        courseId = bundle.getInt("courseId", -1);
        courseName = bundle.getString("courseName");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        acadId = getIntParam(uri, "acadId", -1);
        courseId = getIntParam(uri, "courseId", -1);
        courseName = uri.getQueryParameter("courseName");
    }
}
