/*
 * Shows a searchable single-choice list of named items that the calling screen supplies, and hands
 * the chosen item back. The filter type, the current selection and the list arrive as extras, or
 * from saved state after recreation, and getParameters stores them in fields shared by every other
 * method. The fields feed the header text and the adapter. Each keystroke in the search field
 * narrows the adapter's rows. Picking an item whose id differs from the current one returns it,
 * together with the echoed filter type, as RESULT_OK and closes the screen.
 */
package core.schoox.assignments.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_Filters extends SchooxActivity implements SingleMetricsAdapter.OnMetricSelectedListener {

    private RecyclerView               filtersRecycler;
    private EditText                   searchField;
    private SingleMetricsAdapter       adapter;
    /**
     * Received as a serializable extra or from saved state and given to the adapter as is; this
     * class never edits it.
     */
    private ArrayList<NamedItem> filtersList;
    private NamedItem                  selectedFilter;
    private String                     filterType;
    private TextView                   headerText;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same three keys that the caller's intent uses are saved here, so getParameters can
        // read either source with identical keys.
        outState.putString("filterType", filterType);
        outState.putSerializable("selectedFilter", selectedFilter);
        outState.putSerializable("filtersList", filtersList);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_filters);
        getParameters(savedInstanceState);
        setToolbarTitle(SchooxUtils.translate("Filters"));
        setupToolbar();

        headerText = (TextView) findViewById(ViewIds.filterTitle);
        // There is no default branch, so an unknown filter type leaves whatever text the layout
        // gives the header.
        switch (filterType) {
            case "filterTier":
                headerText.setText(SchooxUtils.translate("Choose Tier"));
                break;
            case "filterIndustry":
                headerText.setText(SchooxUtils.translate("Choose Industry"));
                break;
            case "filterCategory":
                headerText.setText(SchooxUtils.translate("Choose Category"));
                break;
        }

        filtersRecycler = (RecyclerView) findViewById(ViewIds.filtersRecycler);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        filtersRecycler.setLayoutManager(llm);
        adapter = new SingleMetricsAdapter(this);
        // The adapter gets the current selection along with the list, so it can show which entry
        // is already chosen.
        adapter.setSelectedMetric(selectedFilter);
        adapter.setMetrics(filtersList);
        filtersRecycler.setAdapter(adapter);

        searchField = (EditText) findViewById(ViewIds.searchField);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.setTypeface(SchooxUtils.typeface);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is passed on each change rather than the edited range, so
                // deleting characters widens the results again.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * A null bundle means a fresh start and the values come from the launching intent. Otherwise
     * they come from onSaveInstanceState, where a missing filter type falls back to "" and so
     * matches no header case.
     */
    private void getParameters(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            filterType = getIntent().getExtras().getString("filterType");
            selectedFilter = (NamedItem) getIntent().getExtras().getSerializable("selectedFilter");
            filtersList = (ArrayList<NamedItem>) getIntent().getExtras().getSerializable("filtersList");
        } else {
            filterType = savedInstanceState.getString("filterType", "");
            selectedFilter = (NamedItem) savedInstanceState.getSerializable("selectedFilter");
            filtersList = (ArrayList<NamedItem>) savedInstanceState.getSerializable("filtersList");
        }
    }


    @Override
    public void onMetricSelected(NamedItem metric) {
        // Only report back when a different filter was picked
        if (selectedFilter.getId() != metric.getId()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The filter type is echoed back so the caller can tell which of its fields the result
            // belongs to, since one request code serves all three.
            bundle.putString("filterType", filterType);
            bundle.putSerializable("selectedFilter", metric);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
