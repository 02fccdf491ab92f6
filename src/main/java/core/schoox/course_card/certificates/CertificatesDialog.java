/*
 * Hosts a full-screen dialog that fetches the certificates of one course from the mobile API,
 * hands the one the user taps to a CertificatesActionListener, and then closes. newInstance stores
 * the course id in the arguments, onCreateDialog reads it and builds the views, and onStart
 * launches a CertificatesLoadTask with it. The task shows the progress bar in onPreExecute,
 * downloads and parses the JSON off the main thread, and in onPostExecute either hands the list to
 * the adapter or shows a snackbar. onPause cancels a load still in progress, and taps flow from
 * CertificateAdapter through onCertificateClicked to the listener resolved in onAttach.
 */
package core.schoox.course_card.certificates;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Certificate;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificatesDialog extends AppCompatDialogFragment implements CertificateAdapter.CertificateClickListener {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private CertificatesActionListener listener;
    private int courseId;
    private FrameLayout headerLayout;
    /**
     * Handle on the current load; onPause cancels it, onResume checks isCancelled to decide
     * whether to start a new one, and onStart replaces it each time the dialog starts.
     */
    private AsyncTask loadTask;

    public interface CertificatesActionListener {
        void onCertificateChosen(Certificate certificate);
    }

    public static CertificatesDialog newInstance(int courseId) {
        CertificatesDialog frag = new CertificatesDialog();
        Bundle b = new Bundle();
        b.putInt("courseId", courseId);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCertificateClicked(Certificate certificate) {
        // Reports first, then closes; the adapter only calls this for certificates that are not
        // expired.
        listener.onCertificateChosen(certificate);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Once set, the listener is kept across later attaches of the same instance.
        if (listener != null) {
            return;
        }
        // A parent fragment takes priority over the activity as the receiver; whichever one is
        // used must implement CertificatesActionListener, or attaching fails with a
        // ClassCastException naming it.
        Fragment f = getParentFragment();
        if (f != null) {
            try {
                listener = (CertificatesActionListener) f;
            } catch (ClassCastException e) {
                throw new ClassCastException(f.toString()
                        + " must implement Dialog_Certificates.ActionListener");
            }
        }
        else {
            FragmentActivity activity = getActivity();
            try {
                listener = (CertificatesActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement Dialog_Certificates.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context c = getContext();
        View v = LayoutInflater.from(c).inflate(LayoutIds.certificatesDialog, null);
        // The dialog must be created through newInstance, since the course id is read from its
        // arguments here.
        courseId = getArguments().getInt("courseId");
        setupViews(v);
        return new AlertDialog.Builder(c, StyleIds.dialogTheme).setView(v).create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a load that is still pending or running is cancelled; cancel(true) also interrupts
        // the background thread, and a cancelled AsyncTask skips onPostExecute.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that was stopped in onPause starts again once the dialog resumes.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new CertificatesLoadTask(courseId).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("courseId", courseId);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (null != d) {
            // The window exists only once the dialog has been created, so the full-screen size is
            // applied here, each time the dialog starts.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A fresh load runs on every start, so the list is fetched again each time the dialog
        // comes back into view.
        loadTask = new CertificatesLoadTask(courseId).execute();
    }

    private void setupViews(View layout) {
        Context c = getContext();
        TextView headerTitle = (TextView) layout.findViewById(ViewIds.title);
        headerTitle.setTextColor(SchooxUtils.getTextColor());
        headerTitle.setText(SchooxUtils.translate("Certificates"));

        headerLayout = (FrameLayout) layout.findViewById(ViewIds.header);
        headerLayout.setBackgroundColor(SchooxUtils.getPrimaryColor());

        ImageView closeDialogButton = (ImageView) layout.findViewById(ViewIds.closeButton);
        closeDialogButton.setImageDrawable(SchooxUtils.getWarningIcon());
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        progressBar = (ProgressBar) layout.findViewById(ViewIds.progressBar);

        recyclerView = (RecyclerView) layout.findViewById(ViewIds.certificatesList);
        CertificateAdapter adapter = new CertificateAdapter(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager lm = new LinearLayoutManager(c, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(new CertificateAdapter(this));

        // Rows are separated by the shared list divider drawable, which is tinted with the divider
        // colour before it is handed to the decoration.
        DividerItemDecoration dg =
                new DividerItemDecoration(c, lm.getOrientation());
        Drawable divider = ContextCompat.getDrawable(c, DrawableIds.listDivider);
        DrawableCompat.setTint(divider, ContextCompat.getColor(c, ColorIds.dividerColor));
        dg.setDrawable(divider);
        recyclerView.addItemDecoration(dg);

        adapter.notifyDataSetChanged();
    }

    private class CertificatesLoadTask extends AsyncTask<String, Void, ArrayList<Certificate>> {

        /**
         * Built once per task from the API base URL, with the course id as a query parameter; for
         * course 42 the URL ends in "&courseId=42".
         */
        private final String url;

        public CertificatesLoadTask(int courseId) {
            url = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=get_course_certifications&courseId=" + courseId;
        }

        @Override
        protected ArrayList<Certificate> doInBackground(String... params) {
            try {
                // Runs on a background thread; a null body from the client skips parsing and leads
                // straight to the null return below.
                String jsonResult = ApiClient.INSTANCE.executeGet(getActivity(), url, true);
                if (jsonResult != null) {
                    JSONObject jsonObj = new JSONObject(jsonResult);
                    ArrayList<Certificate> appList = new ArrayList<>();
                    // optJSONArray returns null when the key is missing or is not an array;
                    // content.length() then throws, the catch logs it, and the task returns null,
                    // so the caller takes the same path as for a failed request.
                    JSONArray content = jsonObj.optJSONArray("certifications");
                    for (int i = 0; i < content.length(); ++i) {
                        final Certificate item = Certificate.fromJson(
                                content.getJSONObject(i));
                        appList.add(item);
                    }
                    return appList;
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Certificate> appList) {
            FragmentActivity acty = getActivity();
            try {
                if (appList != null) {
                    // An empty list hides both the progress bar and the list, leaving only the
                    // header visible.
                    if (appList.size() == 0) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        CertificateAdapter cardAdapter = (CertificateAdapter) recyclerView.getAdapter();
                        cardAdapter.setItems(appList);
                    }
                }
                else {
                    // The message depends on whether the device is online
                    if (SchooxUtils.hasNetwork(acty)) {
                        SchooxUtils.showSnackbarRes(acty,
                                StringIds.uploadVideoLabel);
                    }
                    else {
                        SchooxUtils.showSnackbarRes(acty,
                                StringIds.showTakeVideoAnim);
                    }
                }
            } catch (Exception ex) {
                SchooxUtils.logError(ex);
                if (SchooxUtils.hasNetwork(acty)) {
                    SchooxUtils.showSnackbarRes(acty,
                            StringIds.uploadVideoLabel);
                }
                else {
                    SchooxUtils.showSnackbarRes(acty,
                            StringIds.showTakeVideoAnim);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download, so the spinner replaces the list at the
            // start of every load, including one restarted after a resume.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

}
