/*
 * Shows the user's certifications as a home-page section and downloads a certification's file when
 * it is tapped. newInstance puts a FragmentState into the arguments. onCreate restores it before
 * onCreateView builds the views, and its CertificationsSection list feeds CertificationsAdapter. A
 * tap stores the chosen certification and requests a permission with code 1. The download then
 * runs either at once or later in onRequestPermissionsResult. The state and the pending
 * certification are both written to the saved-instance bundle, so they survive recreation.
 */
package core.schoox.home_page.certifications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.Activity_Certifications;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CertificationsFragment extends CategoryFragment implements CertificationsAdapter.CertificationClickListener {

    private ImageView iconView;
    private RecyclerView recyclerView;
    private FrameLayout showMoreContainer;
    private TextView showMoreText;
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private CertificationsAdapter adapter;
    /**
     * Holds this fragment for use as the adapter's click listener. It is set in onCreate, which
     * runs before onCreateView calls setupViews.
     */
    private CertificationsFragment self;

    /**
     * The certification waiting on the permission result. It is saved with the instance state
     * because the download may only happen after the permission dialog returns.
     */
    private Certification selectedCertification;
    private FragmentState state;

    /**
     * Fetches the file from the certification's url, names it after the certification, and always
     * uses the extension pdf.
     */
    private void openCertification(Certification certification) {
        SchooxUtils.downloadFile(getContext(), certification.getUrl(), certification.getName(), "pdf", true);
    }

    /**
     * All view lookups and bindings run inside one try block. A failure logs the error and leaves
     * the remaining views unbound instead of ending the fragment.
     */
    private void setupViews(View view) {
        try {
            Context context = getContext();
            recyclerView = view.findViewById(ViewIds.certificationsList);
            adapter = new CertificationsAdapter(context, state.section.getCertifications(), self);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.addItemDecoration(new CertificationSpacingDecoration(SchooxUtils.dpToPxForContext(context, 6)));
            recyclerView.setLayoutManager(layoutManager);

            titleText = view.findViewById(ViewIds.certificationsTitle);
            titleText.setText(state.section.getTitle());
            titleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            showMoreText = view.findViewById(ViewIds.showMoreText);
            showMoreContainer = view.findViewById(ViewIds.showMoreContainer);
            showMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full list screen is opened with type 0 and an empty certification list.
                    Intent intent = new Intent(getActivity(), Activity_Certifications.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("certifications", new ArrayList<Certification>());
                    startActivity(intent);
                }
            });
            if (state.section.isShowMore()) {
                showMoreContainer.setVisibility(View.VISIBLE);
                showMoreText.setText(state.section.getShowMoreTitle());

            } else {
                showMoreContainer.setVisibility(View.GONE);
            }


            // Brand index 6 gets its own text color and background for the show-more control;
            // every other brand uses the default pair.
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                showMoreText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.showMoreBrandText));
                showMoreContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBrandBackground));
            } else {
                showMoreText.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), ColorIds.showMoreText));
                showMoreContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackground));
            }

            iconView = view.findViewById(ViewIds.certificationsIconView);
            iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.certificationsIcon));

        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
    }

    public static CertificationsFragment newInstance(FragmentState state) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        CertificationsFragment certificationsFragment = new CertificationsFragment();
        certificationsFragment.setArguments(bundle);
        return certificationsFragment;
    }

    private void restoreState(Bundle bundle) {
        this.state = (FragmentState) bundle.getSerializable("state");
        this.selectedCertification = (Certification) bundle.getSerializable("selectedCertification");
    }

    /**
     * Called by the adapter on a row tap. When the permission helper returns true, the file opens
     * immediately. Otherwise the stored selection is used once onRequestPermissionsResult receives
     * code 1.
     */
    @Override
    public void onCertificationClick(Certification certification) {
        this.selectedCertification = certification;
        if (PermissionHelper.requestPermissionFromFragment(this, 1)) {
            openCertification(selectedCertification);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        // A saved-instance bundle, when present, takes priority over the arguments, so a recreated
        // fragment keeps its saved selection as well as its state.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(LayoutIds.certificationsSection, null);
        setupViews(fragmentView);
        return fragmentView;
    }


    /**
     * Used to handle the Result when the user accepts or denies our permission request
     *
     * @param requestCode  The code we passed when requesting permissions
     * @param permissions  The permissions requested
     * @param grantResults The results of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // The download runs only when the first result is a grant. A denial, or an empty
            // results array (as on a cancelled request), does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCertification(selectedCertification);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        outState.putSerializable("selectedCertification", (Serializable) selectedCertification);
        super.onSaveInstanceState(outState);
    }

    private class CertificationSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private CertificationSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets spacing above and below, and every other item gets spacing below
            // only. With 6dp, the space above the first item and each gap between items are all
            // 6dp.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.bottom = outRect.top = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Serializable so it can be put into a Bundle, which requires the section it holds to be
     * serializable as well.
     */
    public static class FragmentState implements Serializable {
        final CertificationsSection section;
        final long userId;
        final long academyId;

        public FragmentState(long academyId, long userId, CertificationsSection section) {
            this.academyId = academyId;
            this.userId = userId;
            this.section = section;
        }
    }

}
