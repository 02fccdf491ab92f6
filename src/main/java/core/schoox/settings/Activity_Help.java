/*
 * Shows a support form with email, subject and message fields and sends it as a help ticket.
 * onCreate binds the views, applies translated texts and the shared typeface, and attaches the
 * listeners and the subject adapter. On submit, validateForm colours the labels of missing or
 * invalid fields. Only when it passes does the click handler collect device, app and user details,
 * URL-encode each value and build a GET query whose form depends on SchooxUtils.enabled.
 * SendTicketTask runs that request in the background and then, on the UI thread, shows a toast and
 * leaves the screen on an "ok" reply.
 */
package core.schoox.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Help extends SchooxActivity {
    Button submitButton;
    private Spinner subjectSpinner;
    private EditText emailField, messageField;
    private TextView emailLabel, subjectLabel, messageLabel;
    /**
     * Reference to this activity, used by the anonymous listeners, SendTicketTask and the adapter
     * wherever a Context is needed.
     */
    private Activity activity;
    /**
     * Labels are translated once, when the activity is constructed. Their order must match the
     * position-to-code switch in submitClickListener: position 3 here is sent as "bizdev", and so
     * on.
     */
    private final String[] subjects = new String[]{SchooxUtils.translate("Question"), SchooxUtils.translate("Problem"),
            SchooxUtils.translate("Issue"), SchooxUtils.translate("Business Development"),
            SchooxUtils.translate("Demo Request"), SchooxUtils.translate("Implementation and Success Services"), SchooxUtils.translate("Other")};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(LayoutIds.activityHelp);

        setToolbarTitle(SchooxUtils.translate("Help & Support"));

        emailField = findViewById(ViewIds.emailInput);
        emailField.setTypeface(SchooxUtils.typeface);
        emailField.setHint(SchooxUtils.translate("Email"));
        // Both listeners restore the email text colour that validateForm may have set to the error
        // colour.
        emailField.setOnFocusChangeListener(emailFocusListener);
        emailField.setOnClickListener(emailClickListener);

        messageField = findViewById(ViewIds.messageInput);
        messageField.setTypeface(SchooxUtils.typeface);
        messageField.setHint(SchooxUtils.translate("Write your message"));

        subjectSpinner = findViewById(ViewIds.subjectSpinner);
        // The adapter is a field initialiser, so it already exists when onCreate runs.
        subjectSpinner.setAdapter(subjectAdapter);

        submitButton = findViewById(ViewIds.submitButton);
        submitButton.setTypeface(SchooxUtils.typeface);
        submitButton.setText(SchooxUtils.translate("submit"));
        submitButton.setOnClickListener(submitClickListener);

        emailLabel = findViewById(ViewIds.emailLabel);
        emailLabel.setTypeface(SchooxUtils.typeface);
        emailLabel.setText(SchooxUtils.translate("Email"));

        subjectLabel = findViewById(ViewIds.subjectLabel);
        subjectLabel.setTypeface(SchooxUtils.typeface);
        subjectLabel.setText(SchooxUtils.translate("Subject"));

        messageLabel = findViewById(ViewIds.messageLabel);
        messageLabel.setTypeface(SchooxUtils.typeface);
        messageLabel.setText(SchooxUtils.translate("Message"));

        ImageView imageView = findViewById(ViewIds.helpImage);
        imageView.setImageDrawable(SchooxUtils.tintDrawable(this, DrawableIds.helpIcon, ContextCompat.getColor(this, ColorIds.helpIconTint)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        public void onClick(View view) {


            // Labels are reset first so a field fixed since the last attempt stops showing the
            // error colour; validateForm then recolours only what is still wrong.
            emailLabel.setTextColor(getResources().getColor(ColorIds.labelNormal));
            subjectLabel.setTextColor(getResources().getColor(ColorIds.labelNormal));
            messageLabel.setTextColor(getResources().getColor(ColorIds.labelNormal));
            if (validateForm() == false) {
                return;
            }

            // Stays empty if the package lookup fails, which leaves the version segment of
            // deviceInfo blank.
            String appVersion = "";
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
            }
            SharedPreferences prefs = getSharedPreferences("schooxAuth", MODE_PRIVATE);


            String login = "";
            // The login method is looked up only when SchooxUtils.enabled is false, the same case
            // that later sends an academy id instead of fromLoginPage.
            if (!SchooxUtils.enabled) {
                login = ApiClient.getLoginMethod();
            }
            // Segments are joined with "/", as in "Android <release>/<maker> <product> <model>/App
            // Version <v>/Login <m>/Brand <label>". The whole string is then encoded once, so its
            // slashes and spaces travel as a single query value.
            String deviceInfo = "Android " + Build.VERSION.RELEASE + "/" + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL + "/App Version " + appVersion + "/Login " + login + "/Brand " + SchooxUtils.getAppLabel(Application_Schoox.getInstance());
            try {
                // If encoding fails, the error is logged and the unencoded string is sent.
                deviceInfo = URLEncoder.encode(deviceInfo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }

            String subject = "";
            // Maps the spinner position to the subject code sent to the server. A position outside
            // 0 to 6 would leave subject empty; validateForm rejects -1 before this point.
            switch (subjectSpinner.getSelectedItemPosition()) {
                case 0:
                    subject = "question";
                    break;
                case 1:
                    subject = "problem";
                    break;
                case 2:
                    subject = "issue";
                    break;
                case 3:
                    subject = "bizdev";
                    break;
                case 4:
                    subject = "demo_request";
                    break;
                case 5:
                    subject = "services";
                    break;
                case 6:
                    subject = "other";
                    break;
            }

            // Defaults to an empty string when the "schooxAuth" preferences hold no "name" key.
            String name = prefs.getString("name", "");
            try {
                name = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }
            // When SchooxUtils.enabled is true, the encoded name is replaced by a fixed literal
            // that needs no encoding.
            if (SchooxUtils.enabled) name = "Unlogged_user";

            String email = emailField.getText().toString();
            try {
                email = URLEncoder.encode(email, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }

            String comment = messageField.getText().toString();
            try {
                comment = URLEncoder.encode(comment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }

            String queryUrl = "";
            // Both URL forms carry the same five encoded parameters and differ only in the last
            // one: fromLoginPage=true when SchooxUtils.enabled, otherwise the id of the
            // application's current academy.
            if (SchooxUtils.enabled) {
                queryUrl = SchooxUtils.mobileApiUrl + "help/ticket_mobile.php?deviceInfo=" + deviceInfo + "&subject=" + subject + "&name=" + name + "&email=" + email + "&comment=" + comment + "&fromLoginPage=true";
            } else {
                int aid = Application_Schoox.getInstance().getAcademy().getId();
                queryUrl = SchooxUtils.mobileApiUrl + "help/ticket_mobile.php?deviceInfo=" + deviceInfo + "&subject=" + subject + "&name=" + name + "&email=" + email + "&comment=" + comment + "&academyId=" + aid;
            }
            // The request runs off the UI thread. A new task instance is made on each submit
            // because an AsyncTask can be executed only once.
            new SendTicketTask().execute(queryUrl);
        }
    };

    private View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus resets the colour; losing focus leaves it as it is.
            if (hasFocus) {
                emailField.setTextColor(Color.parseColor("#2e2e2e"));
            }
        }
    };

    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also resets on click, which covers a tap on a field that already has focus and so
            // fires no focus change.
            emailField.setTextColor(Color.parseColor("#2e2e2e"));
        }
    };

    /**
     * Runs the ticket GET in the background and reports the outcome with a toast on the UI thread.
     */
    private class SendTicketTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            // The third argument is the inverse of SchooxUtils.enabled, the same switch that chose
            // the query form. A null result means no usable response came back.
            String json = ApiClient.INSTANCE.executeGet(activity, url[0], !SchooxUtils.enabled);

            return json;
        }

        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null result, unparsable JSON and any message other than "ok" all end in the same
            // failure toast.
            if (json != null) {
                try {
                    JSONObject jResponse = new JSONObject(json);
                    // Success is a message of "ok", in any case; a missing "message" key throws
                    // JSONException and shows the failure toast.
                    if (jResponse.getString("message").trim().equalsIgnoreCase("ok")) {
                        Toast.makeText(activity, SchooxUtils.translate("Message was sent successfully"), Toast.LENGTH_SHORT).show();
                        // Leaving the screen after success is guarded, so an exception there is
                        // only logged and the success toast is still shown.
                        try {
                            onBackPressed();
                        } catch (Exception e) {
                            SchooxUtils.logError(e);
                        }

                    } else
                        Toast.makeText(activity, SchooxUtils.translate("Unable to send message. Please try again later."), Toast.LENGTH_SHORT).show();
                } catch (JSONException ex) {
                    Toast.makeText(activity, SchooxUtils.translate("Unable to send message. Please try again later."), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(activity, SchooxUtils.translate("Unable to send message. Please try again later."), Toast.LENGTH_SHORT).show();
        }
    }

    // Highlights missing or invalid fields; returns true only when the form can be sent.
    private boolean validateForm() {
        // The case where all three fields are missing is checked first so all three labels are
        // flagged at once; otherwise a pair check below would return early and mark only two.
        if (emailField.getText().toString().equals("") && subjectSpinner.getSelectedItemPosition() == -1 && messageField.getText().toString().equals("")) {
            emailLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            subjectLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            messageLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            return false;
        }

        // Pair checks come next, then single checks. The email format is tested only in branches
        // where earlier checks prove the email is non-empty. For example, in the
        // message-and-subject branch an empty email would already have matched this first pair
        // check.
        if (emailField.getText().toString().equals("") && messageField.getText().toString().equals("")) {
            emailLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            messageLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            return false;
        } else if (emailField.getText().toString().equals("") && subjectSpinner.getSelectedItemPosition() == -1) {
            emailLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            subjectLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            return false;
        } else if (messageField.getText().toString().equals("") && subjectSpinner.getSelectedItemPosition() == -1) {
            messageLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            subjectLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches() == false) {
                emailField.setTextColor(getResources().getColor(ColorIds.fieldError));
            }
            return false;
        } else if (emailField.getText().toString().equals("")) {
            emailLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            return false;
        } else if (subjectSpinner.getSelectedItemPosition() == -1) {
            subjectLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches() == false) {
                emailField.setTextColor(getResources().getColor(ColorIds.fieldError));
            }
            return false;
        } else if (messageField.getText().toString().equals("")) {
            messageLabel.setTextColor(getResources().getColor(ColorIds.fieldError));
            if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches() == false) {
                emailField.setTextColor(getResources().getColor(ColorIds.fieldError));
            }
            return false;
        } else if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches() == false) {
            emailField.setTextColor(getResources().getColor(ColorIds.fieldError));
            return false;
        }
        return true;
    }

    /**
     * Adapter over the fixed subjects array. Since the list never changes, no observers are kept
     * and isEmpty always reports false.
     */
    SpinnerAdapter subjectAdapter = new SpinnerAdapter() {
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves, which stay stable because the array is fixed.
            return true;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are; only the text, typeface and colour are
            // rebound on each call.
            if (convertView == null) {
                convertView = ((LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.spinnerSelectedItem, null);
            }
            TextView tv = (TextView) convertView.findViewById(ViewIds.spinnerItemText);
            tv.setTypeface(SchooxUtils.typeface);
            tv.setText(getItem(position));
            tv.setTextColor(Color.rgb(109, 109, 109));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return subjects.length;
        }

        @Override
        public String getItem(int position) {
            return subjects[position];
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.spinnerDropdownItem, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(ViewIds.dropdownItemText);
            tv.setTypeface(SchooxUtils.typeface);
            tv.setText(getItem(position));

            View spinnerLine = convertView.findViewById(ViewIds.dropdownDivider);

            // The divider is hidden only on the last entry, which with seven subjects is position
            // 6. It is set visible otherwise because a recycled view may still carry the hidden
            // state.
            if (position == getCount() - 1) {
                spinnerLine.setVisibility(View.GONE);
            } else {
                spinnerLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    };
}
