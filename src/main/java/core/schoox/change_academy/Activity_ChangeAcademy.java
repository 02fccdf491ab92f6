/*
 * Lets the user pick one of several academies, then hands off to the login screen for it. The
 * academy list arrives wrapped in AcademyState under the key "state": from the launching Intent's
 * extras on first creation and from the saved instance state after recreation. The adapter shows
 * either the full list or a filtered copy rebuilt on each keystroke, and choosing an academy
 * starts the login flow and closes this screen.
 */
package core.schoox.change_academy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Activity_ChangeAcademy extends SchooxActivity {

    /**
     * Serializable so the list can be carried in an Intent extra and saved across recreation; this
     * screen only reads it.
     */
    public static final class AcademyState implements Serializable {
        final List<Academy> academies;

        public AcademyState(List<Academy> academies) {
            this.academies = academies;
        }
    }

    private AcademyState state;

    private AcademyAdapter adapter;
    private RecyclerView academyList;
    private RelativeLayout searchContainer;
    private EditText searchField;

    private void openAcademy(Academy academy) {
        // The login screen receives the chosen academy id and a "light" flag set to true;
        // finishing afterwards removes this screen from the back stack.
        Intent intent = new Intent(getApplicationContext(), Activity_LoggingIn.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("light", true);
        bundle.putInt("academyId", academy.getAcademyId());
        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    private void restoreState(Bundle savedInstanceState) {
        // The caller must have put an AcademyState under "state", because onCreate reads
        // state.academies right away.
        state = (AcademyState) savedInstanceState.getSerializable("state");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityChangeAcademy);
        // Saved state takes precedence, so after a configuration change the list comes from
        // onSaveInstanceState rather than the original Intent.
        restoreState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        setActivityTitle(SchooxUtils.translate("Change Academy"));
        initToolbar();

        academyList = (RecyclerView) findViewById(ViewIds.recyclerView);
        searchContainer = (RelativeLayout) findViewById(ViewIds.searchContainer);
        searchField = (EditText) findViewById(ViewIds.searchField);

        adapter = new AcademyAdapter();
        academyList.setAdapter(adapter);
        academyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter.setOnAcademyClickListener(new AcademyAdapter.OnAcademyClickListener() {
            @Override
            public void onAcademyClick(Academy academy) {
                openAcademy(academy);
            }
        });
        // subList over the full range passes a view backed by the state's list rather than the
        // list itself.
        adapter.setAcademies(state.academies.subList(0, state.academies.size()));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, DrawableIds.listDivider));
        academyList.addItemDecoration(divider);

        // The search box is only shown for longer lists
        searchContainer.setVisibility(state.academies.size() <= 10 ? View.GONE : View.VISIBLE);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.setTypeface(SchooxUtils.typeface);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field restores the whole list without running the filter.
                if(TextUtils.isEmpty(s)) {
                    adapter.setAcademies(state.academies.subList(0, state.academies.size()));
                }
                else {
                    List<Academy> temp = state.academies.subList(0, state.academies.size());
                    List<Academy> filtered = new ArrayList<>();

                    // Match by name or by id
                    for(final Academy academy : temp) {
                        // Name matching lowercases both sides, so typing "sales" finds "Sales
                        // Academy". The id test checks the id's decimal digits, so "12" matches id
                        // 3121. An academy is added at most once, because the id test runs only
                        // when the name test fails.
                        if(academy.getAcademyName().toLowerCase().contains(String.valueOf(s).toLowerCase())) {
                            filtered.add(academy);
                        }
                        else if(Integer.toString(academy.getAcademyId()).contains(String.valueOf(s).toLowerCase())) {
                            filtered.add(academy);
                        }
                    }
                    adapter.setAcademies(filtered);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the same AcademyState lets restoreState rebuild the list after recreation without
        // the launching Intent.
        outState.putSerializable("state", state);
    }

}
