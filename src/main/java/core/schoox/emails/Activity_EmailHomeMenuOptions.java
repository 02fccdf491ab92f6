/*
 * Turns an email link into the home screen opened on one section, without any network request.
 * restoreFromUri maps the link's path to a FeatureTarget key in initialScreen and reads acadId
 * from the query. loadContent then passes acadId to checkAcademy and checks that the current
 * academy has the matching feature before openTarget starts Activity_Home with that key. Both
 * values are saved and restored, so the same checks run again after recreation.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.Activity_Home;
import core.schoox.FeatureTarget;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class Activity_EmailHomeMenuOptions extends Activity_EmailBase {

    private int acadId;
    /**
     * Holds a FeatureTarget key; both restore paths fall back to the HOME_PAGE key.
     */
    private String initialScreen;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        // fromEmail is true only when the base arguments' "from" value equals "email" exactly.
        boolean fromEmail = bundle.getString("from").contentEquals("email");
        bundle.putBoolean("fromEmail", fromEmail);
        bundle.putString("initialScreen", initialScreen);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle bundle) {
        SchooxUtils.setLessonBundle(bundle);
    }

    @Override
    protected void loadContent() {
        // When checkAcademy rejects acadId, no feature check is made and no screen is opened from
        // here.
        if (!checkAcademy(acadId)) {
            return;
        }

        // Each branch opens the target only when the current academy offers that feature. For
        // example, the courses key opens when either courses or the course catalog is enabled.
        // When the feature is off, no screen starts and no message is shown.
        if (initialScreen.equals(FeatureTarget.COURSES.key)) {
            if (Application_Schoox.getInstance().getAcademy().hasCourses() || Application_Schoox.getInstance().getAcademy().hasCourseCatalog()) {
                openTarget();
            }
        } else if (initialScreen.equals(FeatureTarget.CURRICULA.key)) {
            if (Application_Schoox.getInstance().getAcademy().hasCurricula() || Application_Schoox.getInstance().getAcademy().hasCurriculaCatalog()) {
                openTarget();
            }
        } else if (initialScreen.equals(FeatureTarget.GROUPS.key)) {
            if (Application_Schoox.getInstance().getAcademy().hasGroups()) {
                openTarget();
            }
        } else if (initialScreen.equals(FeatureTarget.HOME_PAGE.key)) {
            if (Application_Schoox.getInstance().getAcademy().hasHomePage()) {
                openTarget();
            }
        } else if (initialScreen.equals(FeatureTarget.FEEDS.key)) {
            if (Application_Schoox.getInstance().getAcademy().hasFeeds()) {
                openTarget();
            }
        } else if (initialScreen.equals(FeatureTarget.LEADERBOARD.key)) {
            if (Application_Schoox.getInstance().getAcademy().hasLeaderboard()) {
                openTarget();
            }
        } else {
            // Reached only when initialScreen matches none of the six keys. The restore paths
            // always produce one of them unless a saved bundle held another string.
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Something unexpected happened"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
        outState.putString("initialScreen", initialScreen);
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent intent = new Intent(Activity_EmailHomeMenuOptions.this, Activity_Home.class);
        Bundle bundle = new Bundle();
        bundle.putString("initialScreen", initialScreen);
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
        // A missing saved value (-1) falls back to the id of the academy currently held by the
        // application.
        acadId = savedInstanceState.getInt("acadId", -1);
        if (acadId == -1) {
            acadId = ((Application_Schoox) getApplicationContext()).getAcademy().getId();
        }
        initialScreen = savedInstanceState.getString("initialScreen", FeatureTarget.HOME_PAGE.key);
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        try {
            // A missing or non-numeric acadId makes parseInt throw, and the value becomes -1.
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }

        String uriPath = uri.getPath();
        // The tests are substring matches and the first one wins. For example, a path ending in
        // "/academies/groups/5" gives GROUPS. Any unmatched path opens the home page.
        if (uriPath.contains("academies/courses")) {
            initialScreen = FeatureTarget.COURSES.key;
        } else if (uriPath.contains("academies/tp")) {
            initialScreen = FeatureTarget.CURRICULA.key;
        } else if (uriPath.contains("academies/groups")) {
            initialScreen = FeatureTarget.GROUPS.key;
        } else if (uriPath.contains("academies/home")) {
            initialScreen = FeatureTarget.HOME_PAGE.key;
        } else if (uriPath.contains("academies/wall")) {
            initialScreen = FeatureTarget.FEEDS.key;
        } else if (uriPath.contains("gamification/leaderboard")) {
            initialScreen = FeatureTarget.LEADERBOARD.key;
        } else {
            initialScreen = FeatureTarget.HOME_PAGE.key;
        }
    }

}
