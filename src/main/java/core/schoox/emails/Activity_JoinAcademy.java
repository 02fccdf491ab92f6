/*
 * Shows an invitation to join an academy and sends the join request. onCreate reads acad_id and
 * linker from the intent, or from saved state, and starts AcademyInfoLoader to fill in the name,
 * logo and role. The buttons get listeners only once a non-empty role arrives. Join runs
 * JoinAcademyTask, which turns off both buttons while it runs and restarts the home screen when it
 * finishes. If the task is cancelled, bindActions restores the buttons. Cancel restarts the home
 * screen directly.
 */
package core.schoox.emails;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.StringUtils;

import org.json.JSONObject;

public class Activity_JoinAcademy extends SchooxActivity {

    private ApiParser helper;

    private ImageView logoView;
    private TextView  inviteText;
    private Button    joinButton;
    private Button    cancelButton;

    /**
     * Kept as strings and placed into request URLs as they are.
     */
    private String acadId;
    private String linker;
    private String role;
    /**
     * A reference to this activity, used by the listeners and background tasks as their context.
     */
    private Activity_JoinAcademy activity;

    private View.OnClickListener joinClickListener   = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Turns on SchooxUtils logging before the join request.
            SchooxUtils.loggingOn = true;
            // Sends the academy id together with the invitation linker.
            new JoinAcademyTask().execute(SchooxUtils.mobileApiUrl + "mobile.php?action=join_academy&acadId=" + acadId + "&linker=" + linker);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomeNavigator.restartActivity(activity);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        helper = new ApiParser(this);

        setContentView(LayoutIds.activity_join_academy);

        if (savedInstanceState == null) {
            // Expects the launching intent to carry extras; a fresh start reads both keys from
            // them.
            acadId = getIntent().getExtras().getString("acad_id");
            linker = getIntent().getExtras().getString("linker");
        } else {
            acadId = savedInstanceState.getString("acad_id");
            linker = savedInstanceState.getString("linker");
        }

        joinButton = (Button) findViewById(ViewIds.join_button);
        joinButton.setTypeface(SchooxUtils.typeface);
        // Shows a placeholder label until the role arrives from AcademyInfoLoader.
        joinButton.setText(SchooxUtils.translate("Join as") + " ");

        cancelButton = (Button) findViewById(ViewIds.cancel_button);
        cancelButton.setTypeface(SchooxUtils.typeface);
        cancelButton.setText(SchooxUtils.translate("Cancel"));

        logoView = (ImageView) findViewById(ViewIds.academy_image);

        inviteText = (TextView) findViewById(ViewIds.invite_text);
        inviteText.setTypeface(SchooxUtils.typeface);

        // Until this finishes with a role, neither button has a click listener.
        new AcademyInfoLoader().execute(SchooxUtils.mobileApiUrl + "mobile.php?action=get_academy_info&acadId=" + acadId);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("acad_id", acadId);
        outState.putString("linker", linker);
    }

    /**
     * Called when a join is cancelled; it restores both listeners and the role label that
     * onPreExecute replaced.
     */
    private void bindActions() {
        cancelButton.setOnClickListener(cancelClickListener);
        joinButton.setOnClickListener(joinClickListener);
        joinButton.setText(SchooxUtils.translate("Join as") + " " + role);
    }

    private class AcademyInfoLoader extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... urls) {
            try {
                // A null or non-JSON response throws. The task is then cancelled, so onPostExecute
                // does not run.
                return new JSONObject(ApiClient.INSTANCE.executeGet(activity, urls[0], true));

            } catch (Exception e) {
                // Posted to the UI thread, as JoinAcademyTask does with its snackbar.
                activity.runOnUiThread(() -> SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened")));
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                try {
                    String name = result.getString("name");
                    // A blank name (empty or one space) leaves the invite text as the layout set
                    // it.
                    if (name != null && !name.equals(" ") && !name.equals("")) {
                        inviteText.setText(SchooxUtils.translate("You are invited to join") + " " + " " + name + " " + " " + SchooxUtils.translate("on schooX"));
                    }
                    // A missing key makes getString throw, which goes to the catch below and shows
                    // the snackbar.
                    Picasso.get().load(result.getString("profile_image")).into(logoView);

                    role = result.getString("role");

                    // An empty role leaves both buttons without listeners, so the screen stays
                    // inert.
                    if (!StringUtils.isNullOrEmpty(role)) {
                        joinButton.setText(SchooxUtils.translate("Join as") + " " + role);
                        joinButton.setOnClickListener(joinClickListener);
                        cancelButton.setOnClickListener(cancelClickListener);
                    }

                } catch (Exception e) {
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
                    cancel(true);
                }

            }
        }
    }

    private class JoinAcademyTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Removing both listeners while the request runs stops repeated taps and a cancel partway
         * through.
         */
        @Override
        protected void onPreExecute() {
            cancelButton.setOnClickListener(null);

            joinButton.setText(SchooxUtils.translate("Please wait"));
            joinButton.setOnClickListener(null);
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            try {
                return new JSONObject(ApiClient.INSTANCE.executeGet(activity, urls[0], true));

            } catch (Exception e) {
                activity.runOnUiThread(() -> SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened")));
                // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, which
                // re-enables the buttons.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // The result is not inspected; any request that is not cancelled ends by
                // restarting the home screen.
                HomeNavigator.restartActivity(activity);
            } catch (Exception e) {
                SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
                cancel(true);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Restores both listeners and the "Join as" label after a failed request.
            bindActions();
        }
    }

}
