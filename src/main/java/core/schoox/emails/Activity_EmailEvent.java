/*
 * Opens either an event card or an event-bundle screen from an emailed link. restoreFromUri
 * derives the event type from the path: 1 when it contains "virtual", otherwise 0. It treats the
 * event as a bundle when the path contains "bundle.php", and reads the id, the title ("alert") and
 * the academy id from query parameters. loadContent turns the type into an API mode and runs
 * either BundleLandingTask or EventLandingTask. Each task treats error bodies and empty arrays as
 * no access; a successful parse calls openTarget. The fields are saved under the same keys in
 * buildArguments and onSaveInstanceState, so restoreFromBundle can read either.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.events.EventDetails;
import core.schoox.events.EventJsonParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class Activity_EmailEvent extends Activity_EmailBase {

    private int eventId;
    /**
     * 0 or 1 as set in restoreFromUri; it selects the API mode and is passed to the target screen
     * as "type".
     */
    private int eventType;
    /**
     * Taken from the link's "alert" parameter and shown to the target as the event or bundle
     * title; it may be null.
     */
    private String title;
    private boolean isBundle;
    private int academyId;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("id", eventId);
        bundle.putInt("event_type", eventType);
        bundle.putString("alert", title);
        bundle.putBoolean("is_bundle", isBundle);
        // Stored as "acadId", as onSaveInstanceState does, for restoreFromBundle.
        bundle.putInt("acadId", academyId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setThemeBundle(arguments);
    }

    @Override
    protected void loadContent() {
        // A negative event id has already shown its error dialog in restoreFromUri, so nothing is
        // requested.
        if (eventId < 0 || !checkAcademy(academyId))
            return;

        String mode;
        // Only 0 maps to "ilt_event"; every other type value maps to "vc_event".
        if (eventType == 0) mode = "ilt_event";
        else mode = "vc_event";

        // For a bundle link with eventId 30 and type 1, the request ends in
        // "get_bundle_landing_page&type=vc_event&masterId=30". Note that a bundle id is sent as
        // "masterId".
        if (isBundle)
            new BundleLandingTask(SchooxUtils.mobileApiUrl + "mobile/events.php?action=get_bundle_landing_page&type=" + mode + "&masterId=" + eventId, eventType).execute();
        else
            new EventLandingTask(SchooxUtils.mobileApiUrl + "mobile/events.php?action=get_landing_page&type=" + mode + "&eventId=" + eventId, eventType).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", eventId);
        outState.putInt("event_type", eventType);
        outState.putString("alert", title);
        outState.putBoolean("is_bundle", isBundle);
        outState.putInt("acadId", academyId);

    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Bundle bundle = new Bundle();
        Intent intent;
        if (isBundle) {
            intent = new Intent(this, Activity_EventBundles.class);
            bundle.putInt("master_id", eventId);
            bundle.putString("bundle_title", title);
            // A bundle always opens at index 0.
            bundle.putInt("sequencial_index", 0);
            bundle.putInt("type", eventType);
        } else {
            intent = new Intent(this, Activity_EventCard.class);
            bundle.putInt("event_id", eventId);
            bundle.putInt("type", eventType);
            bundle.putString("event_title", title);
        }
        // Both targets receive "is_bundle", while the id and title keys differ between them.
        bundle.putBoolean("is_bundle", isBundle);

        intent.putExtras(bundle);
        // A "retry" launch clears the existing task so the event screen becomes its root.
        if (super.buildArguments().getBoolean("retry"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        eventId = savedInstanceState.getInt("id");
        eventType = savedInstanceState.getInt("event_type");
        title = savedInstanceState.getString("alert");
        isBundle = savedInstanceState.getBoolean("is_bundle");
        // A saved academy id of -1 is replaced by the id of the application's current academy when
        // one is set; otherwise it stays -1.
        if((academyId=savedInstanceState.getInt("acadId"))==-1
                && ((Application_Schoox) getApplicationContext()).getAcademy()!=null)
            academyId=((Application_Schoox) getApplicationContext()).getAcademy().getId();
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        String path = uri.getPath();
        eventId = getIntParam(uri, "eventId", -1);
        if (eventId < 0)
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));
        // Any path containing "virtual" gives type 1, e.g. a path with "virtual" and "bundle.php"
        // is a bundle of type 1.
        eventType = path.contains("virtual") ? 1 : 0;
        title = uri.getQueryParameter("alert");
        isBundle = path.contains("bundle.php");
        try{
            // A missing or non-numeric academy id becomes -1 for checkAcademy; an eventId that is
            // missing or not a number shows an error above.
            academyId=Integer.parseInt(uri.getQueryParameter("acadId"));
        }catch (Exception e){academyId=-1;}
    }

    /**
     * Fetches a single event's landing page; it keeps eventType so the parser reads the body for
     * the right kind of event.
     */
    private class EventLandingTask extends AsyncTask<String, Void, String> {
        private String url;
        private int eventType;

        EventLandingTask(String url, int eventType) {
            this.url = url;
            this.eventType = eventType;
        }

        @Override
        protected String doInBackground(String... strings) {
            return ApiClient.INSTANCE.executeGet(Activity_EmailEvent.this, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            Activity_EmailEvent activity = Activity_EmailEvent.this;

            // A body that starts with "error" (which includes exactly "error"), or an empty array,
            // is treated as no access.
            if ((result != null && (result.trim().equalsIgnoreCase("error") || result.trim().startsWith("error") || result.trim().equalsIgnoreCase("[]"))))
                activity.showErrorDialog(SchooxUtils.translate("You have no access to this event"));
            else {
                EventDetails event = null;

                try {
                    // The parsed event is used only as a success test and is not stored. A parse
                    // exception is logged and leaves event null.
                    event = EventJsonParser.parseEventDetails(result, eventType);
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                }

                // After a failed parse, a missing network offers a retry; with a network present,
                // the failure is reported as no access.
                if (event != null)
                    activity.openTarget();
                else if (!SchooxUtils.hasNetwork(activity)) {
                    showRetryDialog();
                } else
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("You have no access to this event"));
            }
        }
    }

    /**
     * Fetches a bundle's landing page and succeeds when parseEventCatalog returns a non-null
     * catalog for the body.
     */
    private class BundleLandingTask extends AsyncTask<String, Void, String> {
        private String url;
        private int eventType;

        BundleLandingTask(String url, int eventType) {
            this.url = url;
            this.eventType = eventType;
        }

        @Override
        protected String doInBackground(String... strings) {
            return ApiClient.INSTANCE.executeGet(Activity_EmailEvent.this, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            Activity_EmailEvent activity = Activity_EmailEvent.this;

            // Uses the same no-access test as EventLandingTask before parsing.
            if ((result != null && (result.trim().equalsIgnoreCase("error") || result.trim().startsWith("error") || result.trim().equalsIgnoreCase("[]"))))
                activity.showErrorDialog(SchooxUtils.translate("You have no access to this event"));
            else if (EventJsonParser.parseEventCatalog(result, eventType) != null)
                activity.openTarget();
            else if (!SchooxUtils.hasNetwork(activity)) {
                showRetryDialog();
            } else
                SchooxUtils.showSnackbar(activity, SchooxUtils.translate("You have no access to this event"));
        }
    }


}
