/*
 * Lets the user type or paste a web address, asks the library API to fetch it, then opens the save
 * screen with what came back. A click on fetch builds the request URL, scoped to a group or to the
 * current academy, and starts FetchTask. The task runs the GET in the background and then, on the
 * UI thread, parses the info.fetch object and the categories into extras for Activity_Save. While
 * a request runs, the fetch button is disabled and has no click listener, and onPostExecute
 * restores both. Cancelling the dialog goes through cancel(), which cancels the task if one was
 * started.
 */
package core.schoox.content_library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements DialogInterface so that its cancel() can stop the running fetch; onCancel routes the
 * user's cancel through it.
 */
public class FetchUrlDialog extends AppCompatDialogFragment implements View.OnClickListener, DialogInterface {
    public static final String TAG = FetchUrlDialog.class.getSimpleName();
    private Button fetchButton, pasteButton;
    private TextView discoveryLabel;
    private EditText urlInput;
    private Application_Schoox app;
    /**
     * Holds the task most recently started by the fetch button, so cancel() can stop it.
     */
    private FetchTask fetchTask;
    /**
     * Stays 0 when no arguments are given, which selects the academy branch when the request is
     * built.
     */
    private int groupId;

    @Override
    public void cancel() {
        // Passing true lets the task interrupt its background thread; before the first fetch this
        // does nothing.
        if (this.fetchTask != null)
            this.fetchTask.cancel(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The user's cancel also cancels a fetch in progress, so its result never reaches a
        // detached dialog.
        cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.fetchButton) {
            // Removing the listener blocks a second fetch while one is running; onPostExecute puts
            // it back.
            fetchButton.setOnClickListener(null);
            String url;
            try {
                // The typed address is URL-encoded so that its own ? and & characters do not split
                // the query string.
                url = SchooxUtils.mobileApiUrl + "mobile/library.php?action=fetchUrl&url=" + URLEncoder.encode(urlInput.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                url = SchooxUtils.mobileApiUrl + "mobile/library.php?action=fetchUrl&url=" + urlInput.getText().toString();
            }
            // Group scope wins over academy scope: groupId 7 gives "&acadId=0&groupId=7", and
            // groupId 0 gives "&acadId=12" for a non-personal academy with id 12 or "&acadId=0"
            // for a personal academy.
            if (groupId > 0)
                url += "&acadId=0&groupId=" + groupId;
            else
                url += "&acadId=" + (app.getAcademy().isPersonal() ? 0 : app.getAcademy().getId());
            fetchTask = new FetchTask();
            fetchTask.execute(url);
        } else {
            // Only the paste button reaches this branch, since the two buttons are the only views
            // using this listener.
            urlInput.setText(SchooxUtils.pasteFromClipboard(getContext(), pasteButton));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            groupId = getArguments().getInt("groupId");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialogFetchUrl, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        // Cached for the academy lookup in onClick and for the parser in FetchTask.
        app = (Application_Schoox) context.getApplicationContext();
        fetchButton = (Button) dialogView.findViewById(ViewIds.fetchButton);
        fetchButton.setText(SchooxUtils.translate("Fetch"));
        fetchButton.setTypeface(SchooxUtils.typeface);
        pasteButton = (Button) dialogView.findViewById(ViewIds.pasteButton);
        pasteButton.setText(SchooxUtils.translate("Paste"));
        pasteButton.setTypeface(SchooxUtils.typeface);
        urlInput = (EditText) dialogView.findViewById(ViewIds.inputText);
        urlInput.setTypeface(SchooxUtils.typeface);
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s))
                    fetchButton.setEnabled(s.toString().length() > 3);
            }
        });
        urlInput.setHint("http://");
        fetchButton.setEnabled(false);
        fetchButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        discoveryLabel = (TextView) dialogView.findViewById(ViewIds.discoveryText);
        discoveryLabel.setText(SchooxUtils.translate("Discovered an interesting resource? Be the first to submit it!"));
        discoveryLabel.setTypeface(SchooxUtils.typeface);
        setCancelable(true);
        onCancel(this);
        return dialog;
    }

    public static FetchUrlDialog newInstance(int groupId) {
        FetchUrlDialog dialog = new FetchUrlDialog();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Runs the fetch request off the UI thread, then turns the JSON reply into extras for the save
     * screen on the UI thread.
     */
    private class FetchTask extends AsyncTask<String, Void, String> {
        private ArrayList<Category> results;

        @Override
        protected String doInBackground(String... url) {
            String response = null;
            try {
                response = ApiClient.INSTANCE.executeGet(getActivity(), url[0], true);
                this.results = app.getApiParser().parseContentCategories(response);
                SchooxUtils.logDebug("RESPONSE:" + response);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }
            if (response != null) {
                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            FragmentActivity context = getActivity();
            // The button state and listener are restored first so the user can retry whatever the
            // outcome.
            fetchButton.setEnabled(true);
            fetchButton.setPressed(false);
            fetchButton.setOnClickListener(FetchUrlDialog.this);
            try {
                if (response != null) {
                    ArrayList<String> imageUrls = new ArrayList();
                    new ArrayList<>();
                    JSONObject responseJson = new JSONObject(response);
                    // The reply must hold info.fetch with url, title, description and an images
                    // array. A missing key throws JSONException, which the catch below reports as
                    // a network error.
                    String url = responseJson.getJSONObject("info").getJSONObject("fetch").getString("url");
                    String title = responseJson.getJSONObject("info").getJSONObject("fetch").getString("title");
                    String description = responseJson.getJSONObject("info").getJSONObject("fetch").getString("description");
                    // Categories are parsed again from the same reply with a new parser and passed
                    // on in the extras.
                    ArrayList<Category> categories = new ApiParser(context).parseContentCategories(response);
                    for (int i = 0; i < responseJson.getJSONObject("info").getJSONObject("fetch").getJSONArray("images").length(); i++) {
                        imageUrls.add(responseJson.getJSONObject("info").getJSONObject("fetch").getJSONArray("images").getString(i));
                    }
                    Bundle data = new Bundle();
                    data.putString("title", title);
                    data.putString("description", description);
                    data.putString("url", url);
                    data.putSerializable("images", imageUrls);
                    data.putSerializable("categories", categories);
                    data.putInt("groupId", groupId);
                    SchooxUtils.logDebug(title);
                    // The extras carry the title, description, url, image list, categories and
                    // groupId. The activity is started for result with request code 1, so the
                    // result returns to the host activity, and then the dialog closes.
                    Intent intent = new Intent(context, Activity_Save.class);
                    intent.putExtras(data);
                    context.startActivityForResult(intent, 1);
                    dismiss();
                } else {
                    // Reached by a null response, which comes from a failed request or a caught
                    // NullPointerException.
                    SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Nothing to fetch from this URL"));
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled and shown pressed while the request runs.
            fetchButton.setEnabled(false);
            fetchButton.setPressed(true);
        }
    }
}
