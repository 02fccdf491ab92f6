/*
 * Lets the user narrow metrics by industry, tier and category, where each choice can change the
 * options offered for the others. Starting ids come from the intent or saved state and become
 * placeholder items. loadFilters asks the server for option lists based on the academy, industry
 * and tier, and handleResponse shows each non-empty list and swaps each selection for the matching
 * server item. Tapping a value opens Activity_Filters; the chosen item comes back in
 * onActivityResult, replaces the selection and triggers another load. Apply returns the three ids,
 * and reset zeroes them and reloads.
 */
package core.schoox.assignments.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_FiltersSelection extends SchooxActivity {


    private RelativeLayout loadingLayout;
    private Button         applyButton;
    private TextView tierValue;
    private TextView tierLabel;
    private TextView categoryValue;
    private TextView categoryLabel;
    private TextView industryValue;
    private TextView               industryLabel;
    /**
     * These start empty, so a value tapped before the first response opens the picker with no
     * rows.
     */
    private ArrayList<NamedItem> industries = new ArrayList<>();
    private ArrayList<NamedItem> tiers      = new ArrayList<>();
    private ArrayList<NamedItem> categories = new ArrayList<>();
    /**
     * Raw ids are used only while building the placeholder items in getParameters; from then on
     * the selected items carry the ids.
     */
    private long                   industryId;
    private long                   tierId;
    private long                   categoryId;
    private NamedItem              selectedIndustry;
    private NamedItem              selectedTier;
    private NamedItem              selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_filters_selection);
        getParameters(savedInstanceState);
        setToolbarTitle(SchooxUtils.translate("Filters"));
        setupToolbar();

        initViews();


        // This runs after initViews because the request callbacks touch the views that initViews
        // looks up.
        loadFilters();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ids are saved. On recreation getParameters builds bare items from them, and the
        // names return once the next load matches them against the server lists.
        outState.putLong("industryId", selectedIndustry.getId());
        outState.putLong("tierId", selectedTier.getId());
        outState.putLong("categoryId", selectedCategory.getId());
    }

    private void getParameters(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Missing extras default to 0, the same value resetFilters uses, so a launch without
            // ids starts in the reset state.
            industryId = getIntent().getLongExtra("industryId", 0);
            tierId = getIntent().getLongExtra("tierId", 0);
            categoryId = getIntent().getLongExtra("categoryId", 0);
        } else {
            industryId = savedInstanceState.getLong("industryId", 0);
            tierId = savedInstanceState.getLong("tierId", 0);
            categoryId = savedInstanceState.getLong("categoryId", 0);
        }

        // These items hold only an id. handleResponse replaces them with full list entries before
        // their names are shown.
        selectedIndustry = new NamedItem(industryId);
        selectedTier = new NamedItem(tierId);
        selectedCategory = new NamedItem(categoryId);
    }

    private void loadFilters() {


        ApiClient.RequestCallback callback = new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                // setLoading(true) shows the spinner and disables Apply, so stale ids cannot be
                // returned while new options load.
                setLoading(true);

            }

            @Override
            public void onSuccess(JSONObject response) {
                handleResponse(response);


            }

            @Override
            public void onError(String error) {
                // On error the rows keep whatever lists and selections they had before this
                // request.
                SchooxUtils.showNetworkError(Activity_FiltersSelection.this);
            }

            @Override
            public void onFinished() {
                setLoading(false);
            }
        };

        // The request carries the academy, industry and tier ids; the category id is not sent.
        new FieldsDropdownsTask(Application_Schoox.getInstance().getAcademy().getId(), selectedIndustry.getId(), selectedTier.getId(), callback).execute();
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(ViewIds.loadingLayout);
        TextView txtInfoMessage = (TextView) findViewById(ViewIds.infoMessage);
        txtInfoMessage.setText(SchooxUtils.translate("Make your selection from top to bottom to unlock next options."));
        TextView txtReset = (TextView) findViewById(ViewIds.resetDefaults);
        txtReset.setText(SchooxUtils.translate("Reset to Defaults"));
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset link goes through resetFilters, which skips the request when nothing
                // is selected.
                resetFilters();
            }
        });

        industryLabel = (TextView) findViewById(ViewIds.industryLabel);
        industryLabel.setText(SchooxUtils.translate("Choose Industry"));

        industryValue = (TextView) findViewById(ViewIds.industryValue);
        industryValue.setText(SchooxUtils.translate("Choose Industry"));
        industryValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the current list and selection, so it can mark the current
                // choice and return a different one.
                openFilter("filterIndustry", industries, selectedIndustry);
            }
        });

        tierLabel = (TextView) findViewById(ViewIds.tierLabel);
        tierLabel.setText(SchooxUtils.translate("Choose Tier"));

        tierValue = (TextView) findViewById(ViewIds.tierValue);
        tierValue.setText(SchooxUtils.translate("Choose Tier"));
        tierValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter("filterTier", tiers, selectedTier);
            }
        });

        categoryLabel = (TextView) findViewById(ViewIds.categoryLabel);
        categoryLabel.setText(SchooxUtils.translate("Choose Category"));

        categoryValue = (TextView) findViewById(ViewIds.categoryValue);
        categoryValue.setText(SchooxUtils.translate("Choose Category"));
        categoryValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter("filterCategory", categories, selectedCategory);
            }
        });

        applyButton = (Button) findViewById(ViewIds.applyButton);
        applyButton.setText(SchooxUtils.translate("Apply"));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result uses the same key names that getParameters reads and
                // onSaveInstanceState writes.
                Intent intent = new Intent();
                Bundle bandle = new Bundle();
                bandle.putLong("industryId", selectedIndustry.getId());
                bandle.putLong("tierId", selectedTier.getId());
                bandle.putLong("categoryId", selectedCategory.getId());
                intent.putExtras(bandle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // The chosen filter comes back in onActivityResult with request code 2000
    private void openFilter(String filterType, ArrayList<NamedItem> list, NamedItem selectedMetric) {
        Intent filtersIntent = new Intent(this, Activity_Filters.class);
        Bundle bundle = new Bundle();
        bundle.putString("filterType", filterType);
        bundle.putSerializable("selectedFilter", selectedMetric);
        // Both objects travel as serializable extras, so the picker works on copies; that is why
        // it matches the selection by id.
        bundle.putSerializable("filtersList", list);
        filtersIntent.putExtras(bundle);
        startActivityForResult(filtersIntent, 2000);
    }

    private void resetFilters() {
        // If all three ids are already 0, nothing has changed and no request is sent.
        if (selectedIndustry.getId() != 0 || selectedTier.getId() != 0 || selectedCategory.getId() != 0) {
            selectedIndustry = new NamedItem(0);
            selectedTier = new NamedItem(0);
            selectedCategory = new NamedItem(0);
            // After the reload, findMatching falls back to each list's first item when no entry
            // has id 0.
            loadFilters();
        }
    }

    /**
     * Searches the list for an entry with the same id and falls back to the first entry when none
     * matches. For ids [3, 8] and a selection with id 5, it returns the item with id 3. Callers
     * only use it after checking that the list is non-empty.
     */
    private NamedItem findMatching(ArrayList<NamedItem> list, NamedItem metric) {
        for (NamedItem item : list) {
            if (metric.getId() == item.getId()) {
                return item;
            }
        }
        return list.get(0);
    }

    private void handleResponse(JSONObject response) {
        // The loading state is cleared here as well as in onFinished, so Apply is re-enabled
        // before the checks below may disable it again.
        setLoading(false);
        if (response != null) {
            MetricsReport report = MetricsReport.parse(response);
            // If the response cannot be parsed, every selector row is hidden and Apply stays
            // disabled until a later response parses.
            if (report == null) {
                SchooxUtils.showNetworkError(this);
                industryLabel.setVisibility(View.GONE);
                industryValue.setVisibility(View.GONE);
                tierLabel.setVisibility(View.GONE);
                tierValue.setVisibility(View.GONE);
                categoryLabel.setVisibility(View.GONE);
                categoryValue.setVisibility(View.GONE);
                applyButton.setEnabled(false);
                return;
            } else {
                applyButton.setEnabled(true);
            }
            // A null or empty list hides that row. The field then keeps its earlier list, which is
            // what a tap on the row would open.
            if (report.getIndustries() != null && !report.getIndustries().isEmpty()) {
                industryLabel.setVisibility(View.VISIBLE);
                industryValue.setVisibility(View.VISIBLE);
                industries = report.getIndustries();

                // This swaps the placeholder or stale selection for the server's item, so the
                // shown name matches the new options.
                selectedIndustry = findMatching(industries, selectedIndustry);
                industryValue.setText(selectedIndustry.getName());

            } else {
                industryLabel.setVisibility(View.GONE);
                industryValue.setVisibility(View.GONE);
            }
            if (report.getTiers() != null && !report.getTiers().isEmpty()) {
                tierLabel.setVisibility(View.VISIBLE);
                tierValue.setVisibility(View.VISIBLE);
                tiers = report.getTiers();

                selectedTier = findMatching(tiers, selectedTier);
                tierValue.setText(selectedTier.getName());
            } else {
                tierLabel.setVisibility(View.GONE);
                tierValue.setVisibility(View.GONE);
            }
            if (report.getCategories() != null && !report.getCategories().isEmpty()) {
                categoryLabel.setVisibility(View.VISIBLE);
                categoryValue.setVisibility(View.VISIBLE);
                categories = report.getCategories();

                selectedCategory = findMatching(categories, selectedCategory);
                categoryValue.setText(selectedCategory.getName());
            } else {
                categoryLabel.setVisibility(View.GONE);
                categoryValue.setVisibility(View.GONE);
            }

        } else {
            SchooxUtils.showNetworkError(this);
        }
    }

    private void setLoading(boolean show) {
        // Apply is disabled whenever loading is shown, so its state always mirrors the request in
        // progress.
        applyButton.setEnabled(!show);
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code, or cancelled pickers, are ignored.
        if (resultCode == RESULT_OK && requestCode == 2000) {
            if (data != null && data.getExtras() != null) {
                String filterType = data.getExtras().getString("filterType", "");
                NamedItem selected = (NamedItem) data.getExtras().getSerializable("selectedFilter");
                if (selected != null) {
                    // The keys match the filter types that openFilter sends, so each result
                    // updates its own row.
                    switch (filterType) {
                        case "filterIndustry":
                            selectedIndustry = selected;
                            industryValue.setText(selected.getName());
                            break;
                        case "filterTier":
                            selectedTier = selected;
                            tierValue.setText(selected.getName());
                            break;
                        case "filterCategory":
                            selectedCategory = selected;
                            categoryValue.setText(selected.getName());
                            break;
                    }

                    // Every accepted choice reloads the options. Picking industry 4, for example,
                    // sends industry 4 with the current tier, and handleResponse then revalidates
                    // all three selections against the new lists.
                    loadFilters();
                }
            }
        }
    }
}
