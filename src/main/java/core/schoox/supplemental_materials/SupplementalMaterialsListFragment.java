/*
 * Lists a course's supplemental materials page by page and lets the user narrow them with a filter
 * sheet. onCreateView starts two tasks. FilterLoadTask's reply reaches applyFilters through
 * onFiltersLoaded. MaterialsLoadTask fetches the first page, whose reply reaches showMaterials
 * through onMaterialsLoaded. Choosing a filter in CurriculumSheet restarts loading at offset 0,
 * with the filter id sent as the lecture id. Scrolling near the end fetches the next page while
 * hasMore is true. Row taps open the url in a web view, and action taps go to the host activity,
 * which must implement MaterialActionListener.
 */
package core.schoox.supplemental_materials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplementalMaterialsListFragment extends CategoryFragment implements CurriculumSheet.ItemSelectListener, MaterialsAdapter.MaterialClickListener, MaterialsCallback {

    /**
     * Implemented by the host activity, which decides what an action tap on a material does.
     */
    public interface MaterialActionListener {
        void onMaterialAction(SupplementalMaterial material);
    }

    private int courseId;
    /**
     * Set from the "more" flag of each materials reply; paging stops once it is false.
     */
    private boolean hasMore = false;
    /**
     * Id of the chosen filter option, sent as the lecture id of later loads. It starts at "0",
     * matching the lecture id 0 of the first load.
     */
    private String selectedFilterId = "0";
    /**
     * Stays 0 from onItemSelected and the first load. Scroll paging sets this field to
     * totalItemCount before starting the task, so onMaterialsLoaded hands showMaterials the offset
     * of the page requested.
     */
    private int offset = 0;
    private ArrayList<SupplementalMaterial> materials;
    private ArrayList<FilterOption> filterOptions;
    private MaterialActionListener listener;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private MaterialsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout filterLayout, emptyLayout;
    private View filtersView;
    private TextView headerText;
    private TextView emptyText;

    public static SupplementalMaterialsListFragment newInstance(int course) {
        SupplementalMaterialsListFragment fragment = new SupplementalMaterialsListFragment();
        Bundle args = new Bundle();
        args.putInt("course_id", course);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads filters.items from the reply. Its show flag decides whether the filter bar and its
     * view are visible, and its options list feeds the filter sheet.
     */
    private void applyFilters(String result) {
        JSONObject object = null;
        JSONObject itemObj = null;
        boolean show = false;
        if (result != null && !StringUtils.isNullOrEmpty(result)) {
            try {
                // A missing key throws, and parsing stops where it failed. For example, a reply
                // with show true but no options array still shows the bar, while filterOptions
                // keeps its earlier list.
                JSONObject jObj = new JSONObject(result);
                object = jObj.getJSONObject("filters");
                itemObj = object.getJSONObject("items");
                show = itemObj.optBoolean("show", false);
                filterOptions = FilterOption.fromJsonArray(itemObj.getJSONArray("options"));
            } catch (JSONException ex) {
                SchooxUtils.logError(ex);
            }
            filterLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            filtersView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            filterLayout.setVisibility(View.GONE);
            filtersView.setVisibility(View.GONE);
        }
    }

    /**
     * An offset of 0 means a fresh list, which replaces materials and decides between the empty
     * view and the list. Any other offset appends a page and hides the paging footer.
     */
    private void showMaterials(String result, int offset) {
        // The spinner is hidden for every reply, failures and cancellation included.
        progressBar.setVisibility(View.GONE);
        if (result != null && !StringUtils.isNullOrEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                hasMore = jsonObject.optBoolean("more", false);
                if (offset == 0) {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("materials");
                    materials = SupplementalMaterial.fromJsonArray(jsonArray, true);
                    if (materials.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setItems(materials);
                    }
                } else {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("materials");
                    ArrayList<SupplementalMaterial> materialList = SupplementalMaterial.fromJsonArray(jsonArray, true);
                    // The footer is hidden even when the page is empty. A further scroll can then
                    // start the next request if hasMore is still true.
                    adapter.setShowFooter(false);
                    // An empty or failed page leaves the current list as it is.
                    if (materialList != null && !materialList.isEmpty()) {
                        materials.addAll(materialList);
                        adapter.setItems(materials);
                    }
                }
            } catch (JSONException ex) {
                SchooxUtils.logError(ex);
            }
        } else {
            // A null or empty reply, such as the empty string from a cancelled task, shows the
            // empty view even when earlier pages were on screen.
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMaterialsLoaded(String result) {
        showMaterials(result, offset);
    }

    @Override
    public void onItemSelected(FilterOption filterOption) {
        // The old list stays hidden while the filtered first page loads.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        selectedFilterId = filterOption.getId();
        offset = 0;
        // With tpId -1 the request goes to the course card endpoint, and the parsed filter id is
        // sent there as lid.
        new MaterialsLoadTask(this, courseId, -1, Integer.valueOf(selectedFilterId), offset, "").execute();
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
        if (listener != null) {
            listener.onMaterialAction(material);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaterialActionListener) {
            listener = (MaterialActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ActionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_course_materials, null);
        // A restored state supplies the course id saved in onSaveInstanceState; otherwise it comes
        // from the arguments set by newInstance.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getInt("course_id");
        } else {
            courseId = getArguments().getInt("course_id");
        }
        // Both lists start empty, so the filter sheet and paging have lists to work with before
        // any reply arrives.
        filterOptions = new ArrayList<>();
        materials = new ArrayList<>();
        filterLayout = (LinearLayout) view.findViewById(ViewIds.filter_layout);
        headerText = (TextView) view.findViewById(ViewIds.filter_title);
        headerText.setText(SchooxUtils.translate("Choose Supplemental Material"));
        filtersView = (View) view.findViewById(ViewIds.filters_view);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        emptyLayout = (LinearLayout) view.findViewById(ViewIds.empty_layout);
        emptyText = (TextView) view.findViewById(ViewIds.empty_text);
        emptyText.setText((SchooxUtils.translate("No Supplemental Materials to show")));
        recyclerView = (RecyclerView) view.findViewById(ViewIds.materials_list);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MaterialsAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView r, int dx, int dy) {
                super.onScrolled(r, dx, dy);
                // Load the next page when the end of the list comes near
                int totalItemCount = layoutManager.getItemCount();
                // Fires when the last visible row is within five of the end. For example, with 20
                // items, reaching position 15 triggers it, since 20 <= 15 + 5.
                if (totalItemCount <= (layoutManager.findLastVisibleItemPosition() + 5)) {
                    // The footer doubles as an in-flight flag: while it shows, further scroll
                    // events start no new request.
                    if (!adapter.getShowFooter() && hasMore) {
                        adapter.setShowFooter(true);
                        offset = totalItemCount;
                        new MaterialsLoadTask(SupplementalMaterialsListFragment.this, courseId, -1, Integer.valueOf(selectedFilterId), totalItemCount, "").execute();
                    }
                }
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet gets the current options and selection, and reports the choice back
                // through onItemSelected.
                CurriculumSheet dialog = new CurriculumSheet(SupplementalMaterialsListFragment.this, filterOptions, selectedFilterId);
                showDialog(dialog);
            }
        });
        // Both requests start on every onCreateView, so a recreated view reloads the filters and
        // the first page.
        new FilterLoadTask(this, courseId).execute();
        new MaterialsLoadTask(this, courseId, -1, 0, offset, "").execute();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so action taps after detaching are dropped by onActionClick.
        listener = null;
    }

    @Override
    public void onFiltersLoaded(String result) {
        applyFilters(result);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView when the state is restored.
        outState.putInt("course_id", courseId);
        super.onSaveInstanceState(outState);
    }
}
