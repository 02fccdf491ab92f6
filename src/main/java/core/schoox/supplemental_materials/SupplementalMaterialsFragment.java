/*
 * Shows the supplemental materials of one lecture, or of a course when no lecture is given, as a
 * header above a list. The host activity must implement FragmentInteractor. Once the activity
 * exists, the fragment registers itself so the host can push data through setMaterials, then binds
 * the header. Tapping a row opens its url in WebsiteViewLollipop. The action button downloads the
 * file, first asking for storage permission and keeping the material in pendingMaterial until
 * onRequestPermissionsResult sees request code 1 granted.
 */
package core.schoox.supplemental_materials;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.LessonDetails;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class SupplementalMaterialsFragment extends Fragment implements MaterialsAdapter.MaterialClickListener {

    /**
     * Implemented by the host activity, which receives this fragment in onActivityCreated and
     * later calls setMaterials on it.
     */
    interface FragmentInteractor {
        void registerFragment(SupplementalMaterialsFragment fragment);
    }

    private FragmentInteractor interactor;
    private TextView headerText, titleText, detailText;
    private ImageView thumbView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private MaterialsAdapter adapter;
    private ArrayList<SupplementalMaterial> materials;
    private LessonDetails lecture;
    private String courseName;
    /**
     * Material whose download is waiting for the storage permission. It is cleared once opened.
     */
    private SupplementalMaterial pendingMaterial;

    /**
     * Takes no arguments; all data arrives later through setMaterials.
     */
    public static SupplementalMaterialsFragment newInstance() {
        SupplementalMaterialsFragment fragment = new SupplementalMaterialsFragment();
        return fragment;
    }

    /**
     * With a lecture, the header shows lecture name, label, title and icon. Without one, it falls
     * back to the plain course name and hides the title and thumbnail.
     */
    private void bindHeader() {
        if (lecture != null) {
            headerText.setText(SchooxUtils.translate("Lecture") + " " + lecture.getName());
            titleText.setText(lecture.getLabel());
            detailText.setText(lecture.getTitle());
            thumbView.setImageResource(SchooxUtils.getCourseIconRes(lecture));
        } else {
            headerText.setText(SchooxUtils.translate("Course"));
            titleText.setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);
            detailText.setText(courseName);
        }
    }

    /**
     * Hands the material's download link and title to SchooxUtils.downloadFile.
     */
    private void openMaterial(SupplementalMaterial material) {
        SchooxUtils.downloadFile(getActivity(), material.getDownload(), material.getTitle(), null, true);
    }

    /**
     * Needs the views from onCreateView, so setMaterials must not be called before the view
     * exists. The progress bar is hidden only here, so it stays visible until a loaded list comes.
     */
    private void setupRecycler() {
        // setMaterials can arrive after bindHeader has already run with no course name, so the
        // course name is applied again here for the course case.
        if (lecture == null) {
            detailText.setText(courseName);
        }
        progressBar.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made for every loaded list, so each setMaterials call replaces the rows
        // instead of appending to them.
        adapter = new MaterialsAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItems(materials);
    }

    @Override
    public void onMaterialClick(SupplementalMaterial material) {
        String url = material.getUrl();
        Bundle bundle = new Bundle();
        bundle.putBoolean("wall", true);
        bundle.putString("nolecture", SchooxUtils.translate("Supplemental Materials"));
        bundle.putString("sendGA", "content");
        // Embedded TED talks are opened over http
        String tempUrl = url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/");
        bundle.putString("url", tempUrl);
        Intent intent = new Intent(getActivity(), WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActionClick(SupplementalMaterial material) {
        // Downloading needs write access to external storage. When that is already granted, the
        // file is fetched at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openMaterial(material);
        } else {
            // Remember the material until storage permission is granted
            pendingMaterial = material;
            // Request code 1 must match the check in onRequestPermissionsResult.
            PermissionHelper.requestPermission((SchooxActivity) getActivity(), 1);
        }
    }

    /**
     * A null list, which the host passes until its load has finished, skips setupRecycler and
     * leaves the spinner showing; a loaded list, even an empty one, replaces the spinner.
     */
    public void setMaterials(ArrayList<SupplementalMaterial> materials, LessonDetails lecture, String courseName) {
        this.materials = materials;
        this.lecture = lecture;
        this.courseName = courseName;
        if (materials != null) {
            setupRecycler();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration comes before bindHeader. A host that calls setMaterials during
        // registerFragment therefore has its lecture or course name shown by the first bind.
        interactor.registerFragment(this);
        bindHeader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without FragmentInteractor fails at once rather than later at
        // registration.
        if (context instanceof FragmentInteractor) {
            interactor = (FragmentInteractor) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentInteractor");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragment_lecture_materials, container, false);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        headerText = (TextView) view.findViewById(ViewIds.header_text);
        headerText.setTypeface(SchooxUtils.typeface);
        titleText = (TextView) view.findViewById(ViewIds.title_text);
        titleText.setTypeface(SchooxUtils.typeface);
        detailText = (TextView) view.findViewById(ViewIds.detail_text);
        detailText.setTypeface(SchooxUtils.typeface);
        thumbView = (ImageView) view.findViewById(ViewIds.thumb_image);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.materials_recycler);
        recyclerView.setHasFixedSize(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left.
        interactor = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults is checked. On denial pendingMaterial stays set,
        // and the next action click overwrites it.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingMaterial != null) {
                openMaterial(pendingMaterial);
                // Cleared after opening so a later grant does not download the same file again.
                pendingMaterial = null;
            }
        }
    }
}
