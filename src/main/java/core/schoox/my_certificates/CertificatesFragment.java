/*
 * Shows a user's certificates in up to five sections: course, curriculum, event, external and
 * external-course. From here the user can open full lists, download a certificate or add external
 * credits. A CertificatesState, taken from the arguments or the saved bundle, carries the academy
 * and user ids. onCreateView either asks the view model to load the response or redraws from data
 * already in the state; the observer set in onCreate stores each non-null response in the state
 * and calls refreshViews. Tapping a certificate writes its url, name and extension into the same
 * state, which the download, the permission result and the finished-download snackbar all read.
 */
package core.schoox.my_certificates;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.binding.CertificateDetailBindingBase;
import core.schoox.credits.add.Activity_AddExternalCreditsCertificates;
import core.schoox.profile.Activity_Certifications;
import core.schoox.profile.CertificateAdapter;
import core.schoox.profile.ProfileItem;
import core.schoox.profile.ProfileOptions;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class CertificatesFragment extends CategoryFragment implements CertificateAdapter.OnCertificateClickListener {

    private CertificateViewModel viewModel;
    /**
     * Shared by every handler here. It holds the ids, the last loaded response and the last tapped
     * certificate, and it is the only thing saved across recreation.
     */
    private CertificatesState certificatesState;
    /**
     * Academy permissions, read once in onCreate and checked together with the response's tab
     * flags to decide which sections show.
     */
    private Academy permissions;

    /**
     * Set in onCreateView. The populate methods and snackbars write to its views, so they may run
     * only after inflation.
     */
    CertificateDetailBindingBase binding;

    /**
     * Each "View More" listener opens the full-list screen for one section, passing the user id, a
     * screen type code and that section's list. The codes here are 0 course, 1 curriculum, 2
     * event, 3 external and 4 external course, which differ from the 1 to 5 codes used by
     * CertificationGroup.parse.
     */
    private View.OnClickListener courseCertsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), Activity_Certifications.class);
            i.putExtra("userId", certificatesState.userId);
            i.putExtra("type", 0);
            // The list is cast to Serializable for the extra; CertificationGroup creates it as an
            // ArrayList, which is serializable.
            i.putExtra("certifications", (Serializable) certificatesState.getData().getCourseCerts().getCertifications());

            startActivity(i);
        }
    };

    private View.OnClickListener curriculumCertsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), Activity_Certifications.class);
            i.putExtra("userId", certificatesState.userId);
            i.putExtra("type", 1);
            i.putExtra("certifications", (Serializable) certificatesState.getData().getCurriculumCerts().getCertifications());

            startActivity(i);
        }
    };

    private View.OnClickListener externalCertsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), Activity_Certifications.class);
            i.putExtra("userId", certificatesState.userId);
            i.putExtra("type", 3);
            i.putExtra("certifications", (Serializable) certificatesState.getData().getExternalCerts().getCertifications());
            // Only the external list also carries the credit types and an add flag. The flag needs
            // both the server's canAddCredits and the launch-time canAddCertificates.
            i.putExtra("types", (Serializable) certificatesState.getData().getCredits().getTypes());
            i.putExtra("canAddCertificates", certificatesState.getData().getInfo().canAddCredits() && certificatesState.canAddCertificates);
            startActivity(i);
        }
    };

    private View.OnClickListener externalCourseCertsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), Activity_Certifications.class);
            i.putExtra("userId", certificatesState.userId);
            i.putExtra("type", 4);
            i.putExtra("certifications", (Serializable) certificatesState.getData().getExternalCourseCerts().getCertifications());
            startActivity(i);
        }
    };

    private View.OnClickListener eventCertsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), Activity_Certifications.class);
            i.putExtra("userId", certificatesState.userId);
            i.putExtra("type", 2);
            i.putExtra("certifications", (Serializable) certificatesState.getData().getEventCerts().getCertifications());

            startActivity(i);
        }
    };

    /**
     * Receives the system download-complete broadcast; it is registered in onCreate and
     * unregistered in onDestroy. The broadcast's download id is not read, so the VIEW action opens
     * the file of whichever certificate was tapped last.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the snackbar when the fragment has no view, because binding.rootLayout would
            // then not belong to a live layout.
            if (getView() == null)
                return;
            Snackbar s = Snackbar.make(binding.rootLayout, SchooxUtils.translate("Download finished"), Snackbar.LENGTH_LONG);
            s.setAction("VIEW", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchooxUtils.openDownloadedFile(getContext(), certificatesState.getFileName(), certificatesState.getPath());
                }
            });
            s.show();
        }
    };

    /**
     * Puts the state into the arguments, where onCreate reads it on first creation. A null state
     * is accepted and leads to the empty layout in refreshViews.
     */
    public static CertificatesFragment newInstance(CertificatesState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);

        CertificatesFragment f = new CertificatesFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Uses the same "state" key as newInstance and onSaveInstanceState; a bundle without that key
     * yields null.
     */
    private void restoreState(Bundle b) {
        certificatesState = (CertificatesState) b.getSerializable("state");
    }

    /**
     * Fills the course section. It is visible only when the academy grants some kind of course
     * access and the certifications tab flag is on. An empty group hides the list and shows the
     * message view instead. Otherwise the list gets a fresh adapter (type 0), and View More
     * appears only when the group reports paging; for example, paging false hides it however many
     * items there are.
     */
    private void populateCourseCerts() {
        CertificationGroup group = this.certificatesState.getData().getCourseCerts();
        boolean hasCourses = this.permissions.getHasAllCourses() || this.permissions.getHasMyTrainingCourses() || this.permissions.getHasNonCorpCourses();

        // Section visibility check
        binding.headerPanel.setVisibility(hasCourses && this.certificatesState.getData().getTabs().getCertifications() ? View.VISIBLE : View.GONE);

        if (group.getCertifications().size() == 0) {
            // hide list, show "no certificates message"
            binding.listView.setVisibility(View.GONE);
            binding.countText.setVisibility(View.VISIBLE);

        } else {
            // add adapter
            CertificateAdapter adapter = new CertificateAdapter(
                    group.getCertifications(),
                    getActivity(), 0, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            binding.listView.setLayoutManager(linearLayoutManager);
            binding.listView.setHasFixedSize(true);
            binding.listView.setAdapter(adapter);
            binding.listView.setNestedScrollingEnabled(false);

            // condition whether to display view more button or not
            binding.primaryButton.setText(SchooxUtils.translate("View More"));
            binding.primaryButton.setVisibility(group.isPaging() ? View.VISIBLE : View.GONE);
            binding.dividerTop.setVisibility(View.GONE);
            binding.primaryButton.setTag(0);
            binding.primaryButton.setOnClickListener(courseCertsClickListener);

            // add demarcate between items
            DividerItemDecoration dividerDecoration =
                    new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
            Drawable divider = ContextCompat.getDrawable(getContext(), DrawableIds.m3);
            dividerDecoration.setDrawable(divider);
            // The divider is added only once, so reloads do not stack decorations on the same list.
            if (binding.listView.getItemDecorationCount() == 0)
                binding.listView.addItemDecoration(dividerDecoration);
        }
    }

    /**
     * Curriculum section, following the course pattern. It is visible only with curriculum access
     * and the curriculum tab flag, uses adapter type 1, and shows both the View More button and
     * its divider only when the group pages.
     */
    private void populateCurriculumCerts() {
        CertificationGroup group = this.certificatesState.getData().getCurriculumCerts();

        boolean hasCurricula = this.permissions.getHasCurricula() || this.permissions.getHasMyTrainingCurricula();

        // Section visibility check
        binding.footerPanel.setVisibility(hasCurricula && this.certificatesState.getData().getTabs().getCurriculumCerts() ? View.VISIBLE : View.GONE);

        if (group.getCertifications().size() == 0) {
            // hide list, show "no certificates message"
            binding.secondListView.setVisibility(View.GONE);
            binding.descriptionText.setVisibility(View.VISIBLE);

        } else {
            // add adapter
            CertificateAdapter adapter = new CertificateAdapter(
                    group.getCertifications(),
                    getActivity(), 1, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            binding.secondListView.setLayoutManager(linearLayoutManager);
            binding.secondListView.setAdapter(adapter);
            binding.secondListView.setNestedScrollingEnabled(false);

            // condition whether to display view more button or not
            binding.secondaryButton.setVisibility(group.isPaging() ? View.VISIBLE : View.GONE);
            binding.dividerMiddle.setVisibility(group.isPaging() ? View.VISIBLE : View.GONE);
            binding.secondaryButton.setTag(1);
            binding.secondaryButton.setOnClickListener(curriculumCertsClickListener);
        }
    }

    /**
     * Redraws the screen from certificatesState. With no state, only the no-certificates view
     * stays visible, and every section and the loading bar are hidden. Otherwise the empty
     * message, the header and each section are rebuilt from the stored response, which must
     * already be set.
     */
    private void refreshViews() {
        if (certificatesState == null) {
            binding.submitButton.setVisibility(View.VISIBLE);
            binding.headerPanel.setVisibility(View.GONE);
            binding.detailPanel.setVisibility(View.GONE);
            binding.statusPanel.setVisibility(View.GONE);
            binding.footerPanel.setVisibility(View.GONE);
            binding.summaryPanel.setVisibility(View.GONE);
            binding.loadingBar.setVisibility(View.GONE);

            return;
        }

        // update page elements
        updateEmptyState();
        bindProfileHeader();
        populateCourseCerts();
        populateExternalCerts();
        populateExternalCourseCerts();
        populateCurriculumCerts();
        populateEventCerts();
    }

    /**
     * Shows the "no certs found" message when none of the certificate tabs is enabled
     */
    private void updateEmptyState() {
        ProfileOptions options = certificatesState.getData().getTabs();
        // Example: all five tab flags false gives isEmpty true, so the message shows. Enabling
        // only eventCerts hides the message, even if the event list itself is empty.
        boolean isEmpty = !options.getCertifications() && !options.getCurriculumCerts() && !options.getEventCerts() && !options.isExternalCerts() && !options.isExternalCourseCerts();
        binding.submitButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Event section: visible with event access and the event tab flag, using adapter type 2. The
     * View More button and the overlay view both follow the group's paging flag.
     */
    private void populateEventCerts() {
        CertificationGroup group = this.certificatesState.getData().getEventCerts();
        boolean hasEvents = this.permissions.getHasEvents() || this.permissions.getHasMyTrainingEvents();

        // Section visibility check
        binding.summaryPanel.setVisibility(hasEvents && this.certificatesState.getData().getTabs().getEventCerts() ? View.VISIBLE : View.GONE);

        if (group.getCertifications().size() == 0) {
            // hide list, show "no certificates message"
            binding.gridView.setVisibility(View.GONE);
            binding.linkText.setVisibility(View.VISIBLE);

        } else {
            // add adapter
            CertificateAdapter adapter = new CertificateAdapter(
                    group.getCertifications(),
                    getActivity(), 2, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            binding.gridView.setLayoutManager(linearLayoutManager);
            binding.gridView.setAdapter(adapter);
            binding.gridView.setNestedScrollingEnabled(false);

            // condition whether to display view more button or not
            binding.tertiaryButton.setVisibility(group.isPaging() ? View.VISIBLE : View.GONE);
            binding.overlayView.setVisibility(group.isPaging() ? View.VISIBLE : View.GONE);
            binding.tertiaryButton.setTag(2);
            binding.tertiaryButton.setOnClickListener(eventCertsClickListener);
        }
    }

    /**
     * External-course section. It reuses the course permission check with its own tab flag and
     * uses adapter type 4. It sets both the list and the message visibility in both branches, so a
     * reload that switches between empty and non-empty shows the matching view.
     */
    private void populateExternalCourseCerts() {
        CertificationGroup group = this.certificatesState.getData().getExternalCourseCerts();
        boolean hasCourses = this.permissions.getHasAllCourses() || this.permissions.getHasMyTrainingCourses() || this.permissions.getHasNonCorpCourses();

        // Section visibility check
        binding.statusPanel.setVisibility(hasCourses && this.certificatesState.getData().getTabs().isExternalCourseCerts() ? View.VISIBLE : View.GONE);
        if (group.getCertifications().size() == 0) {
            // hide list, show "no certificates message"
            binding.fourthListView.setVisibility(View.INVISIBLE);
            binding.typeText.setVisibility(View.VISIBLE);

        } else {
            // add adapter
            binding.typeText.setVisibility(View.GONE);
            CertificateAdapter adapter = new CertificateAdapter(
                    group.getCertifications(),
                    getActivity(), 4, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            binding.fourthListView.setLayoutManager(linearLayoutManager);
            binding.fourthListView.setHasFixedSize(true);
            binding.fourthListView.setAdapter(adapter);
            binding.fourthListView.setNestedScrollingEnabled(false);
            binding.fourthListView.setVisibility(View.VISIBLE);

            // condition whether to display view more button or not
            binding.extraButtonTwo.setVisibility(group.isPaging() ? View.VISIBLE : View.GONE);
            binding.spacerView.setVisibility(View.GONE);
            binding.extraButtonTwo.setTag(4);
            binding.extraButtonTwo.setOnClickListener(externalCourseCertsClickListener);

            // add demarcate between items
            DividerItemDecoration dividerDecoration =
                    new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
            Drawable divider = ContextCompat.getDrawable(getContext(), DrawableIds.m3);
            dividerDecoration.setDrawable(divider);

            // Added only once, so repeated refreshes of this list do not stack dividers.
            if (binding.fourthListView.getItemDecorationCount() == 0)
                binding.fourthListView.addItemDecoration(dividerDecoration);
        }
    }

    /**
     * External section, shown by its tab flag alone with no academy permission check. The add
     * button appears only when the list is empty and both canAddCredits and canAddCertificates
     * hold. A non-empty list always shows View More, whatever the paging flag.
     */
    private void populateExternalCerts() {
        CertificationGroup group = this.certificatesState.getData().getExternalCerts();

        // Section visibility check
        binding.detailPanel.setVisibility(this.certificatesState.getData().getTabs().isExternalCerts() ? View.VISIBLE : View.GONE);
        // Set again on every refresh, replacing the earlier listener; a tap opens the add-credits
        // form.
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddCredits();
            }
        });

        if (group.getCertifications().size() == 0) {
            // hide list, show "no certificates message"
            binding.thirdListView.setVisibility(View.INVISIBLE);
            binding.scoreText.setVisibility(View.VISIBLE);
            binding.frameContainer.setVisibility(View.VISIBLE);
            binding.backButton.setVisibility(this.certificatesState.getData().getInfo().canAddCredits() && certificatesState.canAddCertificates ? View.VISIBLE : View.GONE);

        } else {
            // hide the "no certificates message"
            binding.scoreText.setVisibility(View.GONE);
            binding.frameContainer.setVisibility(View.GONE);
            binding.backButton.setVisibility(View.GONE);

            // add adapter
            CertificateAdapter adapter = new CertificateAdapter(
                    group.getCertifications(),
                    getActivity(), 3, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            binding.thirdListView.setLayoutManager(linearLayoutManager);
            binding.thirdListView.setHasFixedSize(true);
            binding.thirdListView.setAdapter(adapter);
            binding.thirdListView.setNestedScrollingEnabled(false);
            binding.thirdListView.setVisibility(View.VISIBLE);

            // always show the view more button
            binding.extraButtonOne.setVisibility(View.VISIBLE);
            binding.dividerBottom.setVisibility(View.GONE);
            binding.extraButtonOne.setTag(3);
            binding.extraButtonOne.setOnClickListener(externalCertsClickListener);

            // add demarcate between items
            DividerItemDecoration dividerDecoration =
                    new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
            Drawable divider = ContextCompat.getDrawable(getContext(), DrawableIds.m3);
            dividerDecoration.setDrawable(divider);

            if (binding.thirdListView.getItemDecorationCount() == 0)
                binding.thirdListView.addItemDecoration(dividerDecoration);

        }
    }

    /**
     * Joins name and surname with a space; for example, "A" and "B" give "A B". The same drawable
     * is used as the placeholder while the photo loads and when it fails. info must be non-null
     * here.
     */
    private void bindProfileHeader() {
        CertificationsResponse.CertificationsUserInfo info = this.certificatesState.getData().getInfo();
        binding.certificateNameText.setText(info.getName() + " " + info.getSurname());

        Picasso.get().load(info.getPhoto()).error(DrawableIds.d6).placeholder(DrawableIds.d6).into(binding.certificateImage);
    }

    /**
     * Pre-fills the add-credits form with the academy id, the user id and the response's credit
     * types. Request code 666 lets onActivityResult recognise the form's return.
     */
    private void openAddCredits() {
        Intent intent = new Intent(getActivity(), Activity_AddExternalCreditsCertificates.class);
        Activity_AddExternalCreditsCertificates.AddCreditsFormState addCreditsFormState = new Activity_AddExternalCreditsCertificates.AddCreditsFormState();
        addCreditsFormState.setAcademyId(this.certificatesState.acadId);
        addCreditsFormState.setEmployeeId(this.certificatesState.userId);
        addCreditsFormState.setCreditTypes(this.certificatesState.getData().getCredits().getTypes());
        intent.putExtra("state", addCreditsFormState);

        startActivityForResult(intent, 666);

    }

    /**
     * Starts downloading the selected certificate, if it has a url
     */
    private void downloadCertificates() {
        // A null or empty url does nothing, and the parser gives an empty url to certificates
        // without one. Otherwise the started snackbar shows and the file is requested using the
        // tapped certificate's name and extension.
        if (certificatesState.getUrl() != null && !certificatesState.getUrl().isEmpty()) {
            showDownloadStarted();
            SchooxUtils.downloadFile(getContext(), certificatesState.getUrl(), certificatesState.getFileName(), certificatesState.getPath(), true);
        }
    }

    /**
     * Stores the tapped item in the state, reading fields filled by CertificationGroup.parse:
     * status holds the url, label the name and type the file extension. The download starts at
     * once if storage write permission is granted; otherwise it starts when the request with code
     * 1 returns.
     */
    @Override
    public void onCertificateClick(ProfileItem item) {
        // set the certificate fields
        certificatesState.setUrl(item.getStatus());
        certificatesState.setFileName(item.getLabel());
        certificatesState.setPath(item.getType());

        // opens download attempt
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            downloadCertificates();
        } else {
            PermissionHelper.requestPermissionFromFragment(this, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add-credits form reloads. The observer then stores the
        // new response and redraws, so the newly added entry appears.
        if (resultCode == Activity.RESULT_OK && requestCode == 666) {
            viewModel.loadCertificates(certificatesState.acadId, certificatesState.userId);
        }
    }

    /**
     * Takes the state from the arguments on first creation and from the saved bundle afterwards,
     * and reads the academy permissions once. It subscribes to the view model with the fragment's
     * own lifecycle, so the observer is set up once here rather than each time a view is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Capture the bundle, if we're being re-created and have one, capture it
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;

        // restore the state from the bundle
        restoreState(bundle);

        this.permissions = Application_Schoox.getInstance().getAcademy();


        viewModel = ViewModelProviders.of(this).get(CertificateViewModel.class);
        viewModel.getCertificates().observe(this, new Observer<CertificationsResponse>() {
            @Override
            public void onChanged(CertificationsResponse data) {
                // A null response, as the repository posts when the request or parsing fails, is
                // ignored and leaves the current views as they are.
                if (data == null)
                    return;

                // Stored before redrawing so that it is saved with the state. After recreation,
                // onCreateView then redraws from it instead of loading again.
                certificatesState.setData(data);
                refreshViews();
            }
        });

        // register the broadcast receiver
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Loads only when a state exists but has no response yet. A restored state that already has
     * data, or a null state, goes straight to refreshViews. The view model and this fragment are
     * handed to the binding so the layout's expressions can reach them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CertificateDetailBindingBase.inflate(inflater, container, false);
        binding.setCertificateModel(viewModel);
        binding.setListener(this);

        if (certificatesState != null && certificatesState.getData() == null) {
            viewModel.loadCertificates(certificatesState.acadId, certificatesState.userId);
        } else {
            refreshViews();
        }

        return binding.getRoot();
    }

    /**
     * Matches the registration in onCreate; both use the host activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister the broadcast receiver
        getActivity().unregisterReceiver(downloadReceiver);
    }

    /**
     * Saves the whole state, including any loaded response and the last tapped certificate, under
     * the key restoreState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", certificatesState);
    }

    /**
     * Code 1 matches the request sent from onCertificateClick; the download then uses the last
     * tapped certificate's fields.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                downloadCertificates();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows a message that downloading has started
     */
    public void showDownloadStarted() {
        Snackbar s = Snackbar.make(binding.rootLayout, SchooxUtils.translate("Download started..."), Snackbar.LENGTH_LONG);
        s.show();
    }

    /**
     * Serializable screen state that travels from the activity into the fragment and through saved
     * bundles. The ids and canAddCertificates are fixed at construction. data stays null until the
     * first load completes, and onCreateView uses that to decide whether to fetch. path, fileName
     * and url are written only by onCertificateClick, so they always describe the most recent tap.
     */
    public static class CertificatesState implements Serializable {
        public final long acadId;
        public final long userId;

        private String path;
        private String fileName;
        private String url;
        private CertificationsResponse data;
        public final boolean canAddCertificates;

        public CertificatesState(long acadId, long userId, boolean canAddCertificates) {
            this.acadId = acadId;
            this.userId = userId;
            this.canAddCertificates = canAddCertificates;
        }

        public CertificationsResponse getData() {
            return data;
        }

        public String getPath() {
            return path;
        }

        public String getFileName() {
            return fileName;
        }

        public String getUrl() {
            return url;
        }

        public void setData(CertificationsResponse data) {
            this.data = data;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
