/*
 * Relays a link, a notification or an extras bundle to a course card. The base class restores
 * courseId, acadId and coupon, then hands the launch to trackLaunch, which keeps only the course
 * id in SchooxUtils.pendingCount, and then calls loadContent. When checkAcademy accepts the
 * academy, openTarget resets pendingCount to 0 and starts the course card, then finishes.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.SchooxUtils;

/**
 * Opens a course card from an e-mail link, a notification or a course id typed in settings. A
 * launch interrupted by login is kept as the pending course id and replayed after login.
 */
public class Activity_EmailCourseCard extends Activity_EmailBase {

    /**
     * Stored under the key "courseid" in bundles but passed to the card as "courseId"; 0 when
     * absent.
     */
    private int courseId;
    private int acadId;
    /**
     * Null when absent; openTarget then sends no coupon extra.
     */
    private String coupon;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("courseid", courseId);
        bundle.putInt("acadId", acadId);
        bundle.putString("coupon", coupon);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle bundle) {
        // A null bundle, from openTarget or from the error dialog, resets the value to 0.
        SchooxUtils.pendingCount = bundle == null ? 0 : bundle.getInt("courseid");
    }

    @Override
    protected void loadContent() {
        if (!checkAcademy(acadId)) {
            return;
        }
        openTarget();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseid", courseId);
        outState.putInt("acadId", acadId);
        outState.putString("coupon", coupon);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        if (coupon != null) {
            bundle.putString("coupon", coupon);
        }
        intent.putExtras(bundle);
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        courseId = savedInstanceState.getInt("courseid");
        acadId = savedInstanceState.getInt("acadId", -1);
        coupon = savedInstanceState.getString("coupon");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        // The link may name the course as courseId or as cid; cid is read only when courseId is
        // missing, unparsable or 0, so a link with only cid=42 yields 42.
        if ((courseId = getIntParam(uri, "courseId", 0)) == 0)
            courseId = getIntParam(uri, "cid", 0);
        acadId = getIntParam(uri, "acadId", -1);
        coupon = uri.getQueryParameter("coupon");
    }
}
