/*
 * Shows an event bundle and lists the sessions it offers. onCreate reads the ids from saved state
 * or extras, builds the scroll layout in code and starts a CatalogTask on the bundle's landing
 * page. The task fetches and parses the page in the background and hands the result to
 * showCatalog. showCatalog fills the content layout with rows, each opening the event card of its
 * session. onSaveInstanceState writes the same keys back, so a recreated screen loads the same
 * bundle.
 */
package core.schoox.events;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.lang.ref.WeakReference;

/**
 * An event bundle: its image and description and the events (sessions) it offers, each with its
 * time, place, seats and whether the user is registered; a tap on one opens its event card.
 * Extras: "master_id", "bundle_title", "type" (0 in person, 1 online), "sequencial_index", "image".
 */
public class Activity_EventBundles extends SchooxActivity {

    /**
     * Sent as masterId in the landing page query.
     */
    private int masterId;
    /**
     * 0 selects ilt_event and any other value vc_event; it is passed to the parser and to each
     * event card opened from here.
     */
    private int eventType;
    /**
     * Position of the row to focus once the list is built; 0 when not given.
     */
    private int sequentialIndex;
    private String bundleTitle;
    private String bundleImage;

    private ProgressBar progressBar;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent extras and uses the same keys; with neither
        // present, the fields keep their defaults.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            masterId = extras.getInt("master_id");
            eventType = extras.getInt("type");
            sequentialIndex = extras.getInt("sequencial_index", 0);
            bundleTitle = extras.getString("bundle_title", "");
            bundleImage = extras.getString("image", "");
        }

        ScrollView scrollView = new ScrollView(this);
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

        setToolbarTitle(bundleTitle);
        progressBar.setVisibility(View.VISIBLE);
        String mode = eventType == 0 ? "ilt_event" : "vc_event";
        registerTask(new CatalogTask(this, SchooxUtils.mobileApiUrl + "mobile/events.php?action=get_bundle_landing_page&type="
                + mode + "&masterId=" + masterId, eventType).execute());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("master_id", masterId);
        outState.putInt("type", eventType);
        outState.putInt("sequencial_index", sequentialIndex);
        outState.putString("bundle_title", bundleTitle);
        outState.putString("image", bundleImage);
    }

    private void showCatalog(EventCatalog catalog) {
        progressBar.setVisibility(View.GONE);
        // The task returns null when the request gives nothing or an error reply; only a snackbar
        // is shown and the content stays empty.
        if (catalog == null) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("You have no access to this event"));
            return;
        }
        // Cleared first, so a repeated call replaces the rows rather than appending to them.
        content.removeAllViews();
        // The server's image wins, the image from the extras is the fallback, and no image view is
        // added when both are empty.
        String image = !TextUtils.isEmpty(catalog.getImage()) ? catalog.getImage() : bundleImage;
        if (!TextUtils.isEmpty(image)) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            content.addView(imageView);
            Picasso.get().load(image).into(imageView);
        }
        addText(bundleTitle, 20);
        if (!TextUtils.isEmpty(catalog.getDescription())) {
            TextView description = addText("", 14);
            SchooxUtils.setHtmlTextLinked(description, catalog.getDescription());
        }
        // Title and description are already shown, so a bundle with no sessions still shows them
        // above the empty message.
        if (catalog.getEvents() == null || catalog.getEvents().isEmpty()) {
            addText(SchooxUtils.translate("No events to show"), 14);
            return;
        }
        TextView first = null;
        for (int i = 0; i < catalog.getEvents().size(); i++) {
            final PollDetails item = catalog.getEvents().get(i);
            // The seats are -1 when not limited.
            StringBuilder text = new StringBuilder(item.getTitle());
            text.append("\n").append(item.getFrom()).append(" - ").append(item.getTo());
            if (!TextUtils.isEmpty(item.getLocation()))
                text.append("\n").append(item.getLocation());
            // Only a positive count is shown, so both unlimited (-1) and 0 seats leave out the
            // seat line.
            if (item.getSeats() > 0)
                text.append("\n").append(SchooxUtils.translate("Seats available")).append(": ").append(item.getSeats());
            // Registered takes precedence, so a session shows at most one of the two status notes.
            if (item.isRegistered())
                text.append("\n").append(SchooxUtils.translate("Registered"));
            else if (!item.isAvailableNow())
                text.append("\n").append(SchooxUtils.translate("Not available yet"));
            TextView row = addText(text.toString(), 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEvent(item);
                }
            });
            // When sequentialIndex is past the last row, no row receives focus.
            if (i == sequentialIndex)
                first = row;
        }
        if (first != null)
            first.requestFocus();
    }

    /**
     * Opens the card of a single session, passing its id and title together with the bundle's type
     * and is_bundle set to false.
     */
    private void openEvent(PollDetails item) {
        Bundle b = new Bundle();
        b.putInt("event_id", item.getId());
        b.putString("event_title", item.getTitle());
        b.putInt("type", eventType);
        b.putBoolean("is_bundle", false);
        Intent intent = new Intent(this, Activity_EventCard.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Appends a text row with 8dp vertical padding to content and returns it, so callers can
     * attach a click listener or HTML text.
     */
    private TextView addText(String text, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTypeface(SchooxUtils.typeface);
        int padding = SchooxUtils.dpToPxForContext(this, 8);
        view.setPadding(0, padding, 0, padding);
        content.addView(view);
        return view;
    }

    /** Loads the bundle's landing page and parses it off the main thread. */
    private static class CatalogTask extends AsyncTask<Void, Void, EventCatalog> {
        /**
         * Held weakly, so a pending request does not keep a closed screen alive; a cleared
         * reference ends the task with null and no UI update.
         */
        private final WeakReference<Activity_EventBundles> activity;
        private final String url;
        private final int type;

        CatalogTask(Activity_EventBundles activity, String url, int type) {
            this.activity = new WeakReference<>(activity);
            this.url = url;
            this.type = type;
        }

        @Override
        protected EventCatalog doInBackground(Void... voids) {
            Activity_EventBundles a = activity.get();
            if (a == null)
                return null;
            String result = ApiClient.INSTANCE.executeGet(a.getApplicationContext(), url, true);
            // A null reply, a trimmed plain "error", or any text containing an "error" key
            // followed by a colon, such as {"error":"denied"}, gives null, which showCatalog
            // reports as no access.
            if (result == null || result.trim().equals("error") || result.matches("(?s).*\"error\"\\s*:.*"))
                return null;
            return EventJsonParser.parseEventCatalog(result, type);
        }

        @Override
        protected void onPostExecute(EventCatalog catalog) {
            Activity_EventBundles a = activity.get();
            // Skips the UI when the activity is gone or finishing, so the views of a closing
            // screen are not touched.
            if (a != null && !a.isFinishing())
                a.showCatalog(catalog);
        }
    }
}
