package core.schoox.dashboard.credits;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.filters.SearchFilter;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * The credits dashboard: the academy's credit rules with the academy's default organization
 * filters and a search, page by page; a rule shows the members it applies to and their credits.
 * The credits can be exported (the export is prepared in the background and mailed).
 */
public class Activity_CreditsDashboard extends SchooxActivity implements RulesAdapter.OnRuleClickListener {

    private static final int PAGE_SIZE = 10;

    private CreditsViewModel viewModel;
    private SearchFilter filter;
    private int cycle = 0;
    private String searchText = "";
    private int rulesOffset = 0;

    private final ArrayList<CreditRule> rules = new ArrayList<>();
    private final ArrayList<CreditUser> users = new ArrayList<>();
    private CreditRule selectedRule;

    private RulesAdapter rulesAdapter;
    private UsersAdapter usersAdapter;
    private RecyclerView list;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(SchooxUtils.translate("Credits Dashboard"));
        filter = Application_Schoox.getInstance().getAcademy().getDefaultDropdowns();
        if (filter == null)
            filter = new SearchFilter();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = SchooxUtils.dpToPxForContext(this, 12);
        root.setPadding(padding, padding, padding, padding);

        EditText search = new EditText(this);
        search.setHint(SchooxUtils.translate("Search"));
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString().trim();
                reload();
            }
        });
        root.addView(search);

        Button export = new Button(this);
        export.setText(SchooxUtils.translate("Export"));
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.exportCredits(filter.getSType(), filter.getSAboveUnit(), filter.getSUnit(), filter.getSJob(), cycle);
            }
        });
        root.addView(export);

        titleText = new TextView(this);
        titleText.setTextSize(16);
        titleText.setText(SchooxUtils.translate("Rules"));
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedRule != null)
                    showRules();
            }
        });
        root.addView(titleText);
        progressBar = new ProgressBar(this);
        root.addView(progressBar);
        emptyText = new TextView(this);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);

        list = new RecyclerView(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy <= 0 || progressBar.getVisibility() == View.VISIBLE)
                    return;
                if (layoutManager.findLastVisibleItemPosition() < layoutManager.getItemCount() - 2)
                    return;
                if (selectedRule == null && rulesAdapter.isHasMore())
                    loadRules(rules.size());
                else if (selectedRule != null && usersAdapter.isHasMore())
                    loadUsers(users.size());
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        rulesAdapter = new RulesAdapter(this);
        usersAdapter = new UsersAdapter();
        list.setAdapter(rulesAdapter);

        viewModel = new ViewModelProvider(this).get(CreditsViewModel.class);
        viewModel.getRulesResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                progressBar.setVisibility(View.GONE);
                CreditRulesResponse response = json == null ? null : CreditRulesResponse.fromJson(json);
                if (response == null) {
                    SchooxUtils.showNetworkError(Activity_CreditsDashboard.this);
                    return;
                }
                if (rulesOffset == 0)
                    rules.clear();
                rules.addAll(response.getRules());
                rulesAdapter.setRules(rules);
                rulesAdapter.setHasMore(response.isHasMore());
                showEmpty(rules.isEmpty(), SchooxUtils.translate("No rules to show"));
            }
        });
        viewModel.getRuleUsersResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                progressBar.setVisibility(View.GONE);
                CreditUsersResponse response = json == null ? null : CreditUsersResponse.fromJson(json);
                if (response == null) {
                    SchooxUtils.showNetworkError(Activity_CreditsDashboard.this);
                    return;
                }
                users.addAll(response.getUsers());
                usersAdapter.setUsers(users);
                usersAdapter.setHasMore(response.isHasMore());
                showEmpty(users.isEmpty(), SchooxUtils.translate("No members to show"));
            }
        });
        viewModel.getExportResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String result) {
                if (result == null)
                    SchooxUtils.showNetworkError(Activity_CreditsDashboard.this);
                else
                    SchooxUtils.showSnackbar(Activity_CreditsDashboard.this,
                            SchooxUtils.translate("The report is on the way! You will receive it by email"));
            }
        });
        loadRules(0);
    }

    private void showEmpty(boolean empty, String text) {
        emptyText.setText(text);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void reload() {
        if (selectedRule == null) {
            rules.clear();
            rulesAdapter.setRules(rules);
            loadRules(0);
        } else {
            users.clear();
            usersAdapter.setUsers(users);
            loadUsers(0);
        }
    }

    private void loadRules(int offset) {
        rulesOffset = offset;
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadRulesDashboard(filter.getSType(), filter.getSAboveUnit(), filter.getSUnit(), filter.getSJob(),
                searchText, offset, cycle);
    }

    private void loadUsers(int offset) {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadRuleUsers(filter.getSType(), filter.getSAboveUnit(), filter.getSUnit(), filter.getSJob(),
                searchText, offset, cycle, selectedRule.getId(), "asc");
    }

    private void showRules() {
        selectedRule = null;
        titleText.setText(SchooxUtils.translate("Rules"));
        list.setAdapter(rulesAdapter);
        showEmpty(rules.isEmpty(), SchooxUtils.translate("No rules to show"));
    }

    @Override
    public void onRuleClick(CreditRule rule) {
        selectedRule = rule;
        titleText.setText("< " + rule.getCategoryName());
        users.clear();
        usersAdapter.setUsers(users);
        list.setAdapter(usersAdapter);
        loadUsers(0);
    }

    @Override
    public void onBackPressed() {
        if (selectedRule != null) {
            showRules();
            return;
        }
        super.onBackPressed();
    }
}
