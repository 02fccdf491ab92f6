/*
 * Shows a popup dialog with two actions and a "don't show again" checkbox. Tapping the logo or its
 * "click here" text calls the listener's onConfirm and then dismisses. Tapping the video icon or
 * its text loads the academy's custom intro video URL into an embedded WebView, which is prepared
 * by IntroVideoDialog.setupWebView. Toggling the checkbox flips its icon at once and starts
 * HideIntroVideoTask, which posts the choice to the server. On a status of 0, the task updates the
 * academy's showIntroPopup flag. onAttach replaces the listener given to newInstance with the
 * parent fragment or the host activity.
 */
package core.schoox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.TransitionManager;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroPopupDialog extends AppCompatDialogFragment {



    /**
     * The view's tag, "uncheck" or "check", is the only record of the checkbox state;
     * updateCheckState reads it to decide which way to flip.
     */
    private ImageView checkIcon;
    /**
     * Configured in onCreateDialog but loaded only when a video action is tapped and a video URL
     * exists.
     */
    private WebView webView;
    private RelativeLayout webContainer;
    private LinearLayout progressContainer;
    /**
     * Assigned in newInstance, then overwritten in onAttach. It is also restored on recreation,
     * because onAttach runs again for a recreated fragment.
     */
    private ActionListener listener;
    /**
     * onConfirm runs before dismiss, so the listener is told about the confirmation while the
     * dialog is still showing.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onConfirm();
            dismiss();
        }
    };
    private View.OnClickListener openVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The video opens only when an academy is loaded and its custom video URL is neither
            // null nor empty; in every other case the tap does nothing.
            if(Application_Schoox.getInstance().getAcademy() != null && Application_Schoox.getInstance().getAcademy().getCustomIntroVideoUrl() != null  &&
                    !Application_Schoox.getInstance().getAcademy().getCustomIntroVideoUrl().equals("") ) {

                webView.loadUrl(Application_Schoox.getInstance().getAcademy().getCustomIntroVideoUrl());

                // The transition root is looked up in the hosting activity's layout, not in the
                // dialog's content view. beginDelayedTransition animates the visibility changes
                // made on the next two lines.
                ViewGroup root = getActivity().findViewById(ViewIds.activityRoot);
                TransitionManager.beginDelayedTransition(root);
                webContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. That is why
     * the listener cannot be passed in here and is attached afterwards.
     */
    public IntroPopupDialog() {
    }


    public interface ActionListener {
        void onConfirm();
    }


    /**
     * The argument bundle stays empty. The listener is stored directly on the instance, so it does
     * not survive recreation unless onAttach supplies one.
     */
    public static IntroPopupDialog newInstance(IntroPopupDialog.ActionListener listener) {

        IntroPopupDialog frag = new IntroPopupDialog();
        Bundle args = new Bundle();

        frag.setArguments(args);
        frag.listener = listener;
        return frag;
    }


    /**
     * The parent fragment takes priority over the activity. Whichever is chosen must implement
     * ActionListener, otherwise a ClassCastException is thrown while attaching.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            try {
                listener = (IntroPopupDialog.ActionListener) parent;
            } catch (ClassCastException e) {
                throw new ClassCastException(parent.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (IntroPopupDialog.ActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();

        // Build the dialog and set up the button click handlers
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.introPopupDialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context, StyleIds.dialogTheme)
                .setView(contentView)
                .create();
        // Removing the title and making the window background transparent leaves only the inflated
        // layout visible.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Bundle args = getArguments();




        webContainer = contentView.findViewById(ViewIds.webContainer);
        progressContainer = contentView.findViewById(ViewIds.progressContainer);

        // The close button dismisses without calling onConfirm, unlike the logo and "click here"
        // actions.
        contentView.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });




        ImageView logoImage = contentView.findViewById(ViewIds.logoImage);
        TextView clickHere = contentView.findViewById(ViewIds.clickHere);
        clickHere.setText(SchooxUtils.translate("CLICK HERE"));
        TextView messageText = contentView.findViewById(ViewIds.messageText);

        // Each half of the message is translated separately and the two are joined by a newline,
        // so the text always appears on two lines.
        messageText.setText(SchooxUtils.translate("To Add Your T -Shirt Size") + "\n" + SchooxUtils.translate("Preference To Your Profile"));

        ImageView videoIcon = contentView.findViewById(ViewIds.videoIcon);
        TextView videoClickHere = contentView.findViewById(ViewIds.videoClickHere);
        videoClickHere.setText(SchooxUtils.translate("CLICK HERE"));
        TextView videoMessage = contentView.findViewById(ViewIds.videoMessage);
        videoMessage.setText(SchooxUtils.translate("To Listen To a Personal") + "\n" + SchooxUtils.translate("Message From Jordan"));

        // The logo and its text share the confirm-and-dismiss handler; the video icon and its text
        // share the open-video handler.
        logoImage.setOnClickListener(dismissClickListener);
        clickHere.setOnClickListener(dismissClickListener);
        videoIcon.setOnClickListener(openVideoClickListener);
        videoClickHere.setOnClickListener(openVideoClickListener);

        TextView checkText = contentView.findViewById(ViewIds.checkText);
        checkText.setText(SchooxUtils.translate("Don't  show this popup next time I login"));
        checkIcon = (ImageView) contentView.findViewById(ViewIds.checkIcon);

        // The checkbox always starts unchecked when the dialog is built; the academy's current
        // setting is not read here.
        checkIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.checkboxUnchecked));
        checkIcon.setTag("uncheck");
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                updateCheckState(tag);
            }
        });




        ProgressBar progressBar = contentView.findViewById(ViewIds.progressBar);
        webView = contentView.findViewById(ViewIds.webView);
        // Passing null as the close listener means that a window close from the page only
        // dismisses this dialog.
        IntroVideoDialog.setupWebView(webView, progressBar, this, null);
        return dialog;
    }

    /**
     * The call passes the current tag, not the new one. From "uncheck" the box becomes checked and
     * true is posted; from "check" the reverse happens. The icon changes before the server answers
     * and is not reverted if the request fails. Each tap starts its own request.
     */
    private void updateCheckState(String state) {
        if (state.equals("uncheck")) {
            checkIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.checkboxChecked));
            checkIcon.setTag("check");
            new HideIntroVideoTask(true).execute("");
        } else {
            checkIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.checkboxUnchecked));
            checkIcon.setTag("uncheck");
            new HideIntroVideoTask(false).execute("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * doInBackground runs on a worker thread and posts the preference; onPostExecute runs on the
     * main thread, where it interprets the response and updates the academy.
     */
    private class HideIntroVideoTask extends AsyncTask<String, Void, String> {
        private boolean checked;

        HideIntroVideoTask(boolean checked) {
            this.checked = checked;
        }


        @Override
        protected String doInBackground(String... params) {
            try {

                String restAPI_URL = SchooxUtils.mobileApiUrl + "academies/ajax/actions.php?action=hideCustomIntroVideo";
                // If no academy is loaded, this line throws a NullPointerException. It is caught
                // below and null is returned, which onPostExecute reports as a network error.
                int acadId = Application_Schoox.getInstance().getAcademy().getAcademyId();

                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("acadId", String.valueOf(acadId));
                postParams.put("checked", checked ? "true" : "false");

                ApiClient apiClient = ApiClient.INSTANCE;
                Application_Schoox application = Application_Schoox.getInstance();

                String json = apiClient.postRequest(application, restAPI_URL, 1, postParams, null, true);

                // An empty response is turned into null, so onPostExecute treats it the same as no
                // response.
                if (json == null || json.equalsIgnoreCase("")) {
                    json = null;
                }
                return json;

            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {

            if (result == null || "".equalsIgnoreCase(result)) {
                SchooxUtils.showNetworkError(getActivity());
                return;
            }


            try {
                JSONObject json1 = new JSONObject(result);
                // The status must be present and equal to 0. A missing or non-numeric status falls
                // back to -1 and is reported as an error. On success, checked true stores
                // showIntroPopup as false.
                if (json1.has("status") && json1.optInt("status", -1) == 0) {
                    Application_Schoox.getInstance().getAcademy().setShowIntroPopup(!checked);

                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }

            } catch (JSONException e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }

        }

    }


}
