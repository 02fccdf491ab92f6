/*
 * Builds the recipients screen in code: a progress bar and a content column inside a
 * NestedScrollView. onCreate asks AnnouncementViewModel for the recipients of the announcement.
 * RecipientList parses the observed JSON, and each non-empty section becomes a header plus a
 * RecyclerView. Each of those lists has its own AnnouncementAdapter, which reports picture taps
 * back to this activity.
 */
package core.schoox.announcements;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * Who an announcement was sent to: the above units, units, jobs and individual members, each in
 * its own section; a tap on a member's picture opens the profile.
 * Extras: "announcement" (the Announcement) and "tab" (the announcements tab it was opened from).
 */
public class Activity_Recipients extends SchooxActivity implements AnnouncementAdapter.ClickListener {

    private Announcement announcement;
    private int tab;
    private ProgressBar progressBar;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle is preferred over the intent; onSaveInstanceState writes the same two
        // keys, so both sources read alike.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            announcement = (Announcement) extras.getSerializable("announcement");
            // When no tab is stored, 1 is used.
            tab = extras.getInt("tab", 1);
        }
        setToolbarTitle(SchooxUtils.translate("Recipients"));

        NestedScrollView scrollView = new NestedScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = SchooxUtils.dpToPxForContext(this, 16);
        root.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(this);
        root.addView(progressBar);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        scrollView.addView(root);
        setContentView(scrollView);

        AnnouncementViewModel viewModel = new ViewModelProvider(this).get(AnnouncementViewModel.class);
        // A null JSON stands for a failed load and ends in the network error; after re-creation
        // the new observer also receives the last value again.
        viewModel.getRecipients().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                showRecipients(json == null ? null : RecipientList.fromJson(json));
            }
        });
        // Without an announcement nothing is requested, and the progress bar keeps spinning.
        if (announcement != null)
            viewModel.loadRecipients(tab, announcement.getId(), 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("announcement", announcement);
        outState.putInt("tab", tab);
    }

    private void showRecipients(RecipientList recipients) {
        progressBar.setVisibility(View.GONE);
        // Clearing first lets a later delivery replace the sections instead of adding a second
        // set.
        content.removeAllViews();
        if (recipients == null) {
            SchooxUtils.showNetworkError(this);
            return;
        }
        addSection(SchooxUtils.translate("Above Units"), recipients.getAboves());
        addSection(SchooxUtils.translate("Units"), recipients.getUnits());
        addSection(SchooxUtils.translate("Jobs"), recipients.getJobs());
        addSection(SchooxUtils.translate("Members"), recipients.getIndividuals());
        // Reached when all four lists were null or empty, since addSection adds nothing for those.
        if (content.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText(SchooxUtils.translate("No recipients"));
            content.addView(empty);
        }
    }

    private void addSection(String title, ArrayList<Recipient> items) {
        // A header is added only when there are rows to put under it.
        if (items == null || items.isEmpty())
            return;
        TextView header = new TextView(this);
        header.setText(title);
        header.setTextSize(16);
        header.setTypeface(SchooxUtils.typeface);
        int padding = SchooxUtils.dpToPxForContext(this, 8);
        header.setPadding(0, padding, 0, padding);
        content.addView(header);

        RecyclerView list = new RecyclerView(this);
        // With nested scrolling off, the list hands scrolling to the outer NestedScrollView, which
        // scrolls all the sections as one page.
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Each section gets its own adapter, with this activity as the click listener.
        AnnouncementAdapter adapter = new AnnouncementAdapter(this);
        adapter.setItems(items);
        list.setAdapter(adapter);
        content.addView(list);
    }

    @Override
    public void onThumbnailClick(long id) {
        // The id from the tapped picture opens that member's profile.
        ProfileLauncher.launchProfile(this, id);
    }
}
