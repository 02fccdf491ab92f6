/*
 * Shows one event and the actions open to the user. onCreate reads the event from saved state or
 * extras, builds the scroll layout in code and calls loadEvent, which hides the content and starts
 * an EventTask. The task's parsed result reaches showEvent, which stores it in event and rebuilds
 * every view. The Register button starts a RegisterTask, and onRegistered reloads the whole card
 * through loadEvent when the server reports success, so the buttons match the new state. The other
 * buttons open URLs taken from the loaded event.
 */
package core.schoox.events;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
 * The card of one event: its image, title, description and instructors, its days (with the
 * segments of an in-person day), the venue, and the actions the user has: register, join or start
 * an online event, add it to the calendar.
 * Extras: "event_id", "type" (0 in person, 1 online), "event_title", "event_image".
 */
public class Activity_EventCard extends SchooxActivity {

    /**
     * Sent as eventId in both the landing page request and the register request.
     */
    private int eventId;
    /**
     * 0 for in person, any other value for online; it also decides whether the venue is shown.
     */
    private int eventType;
    /**
     * Starts as the title from the extras and is replaced by the server's title when that is not
     * empty.
     */
    private String eventTitle;
    private String eventImage;
    /**
     * The last loaded details; the click listeners read this field, so they act on the event
     * currently shown.
     */
    private EventDetails event;

    private ProgressBar progressBar;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state uses the same keys as the extras, so a recreated card reloads the same
        // event.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            eventId = extras.getInt("event_id");
            eventType = extras.getInt("type");
            eventTitle = extras.getString("event_title", "");
            eventImage = extras.getString("event_image", "");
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

        setToolbarTitle(eventTitle);
        loadEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("event_id", eventId);
        outState.putInt("type", eventType);
        outState.putString("event_title", eventTitle);
        outState.putString("event_image", eventImage);
    }

    /** "ilt_event" for an in-person event, "vc_event" for an online one. */
    private String mode() {
        return eventType == 0 ? "ilt_event" : "vc_event";
    }

    private void loadEvent() {
        progressBar.setVisibility(View.VISIBLE);
        // Content stays hidden while loading, so the old buttons cannot be pressed during the
        // reload that follows a registration.
        content.setVisibility(View.GONE);
        registerTask(new EventTask(this, SchooxUtils.mobileApiUrl + "mobile/events.php?action=get_landing_page&type="
                + mode() + "&eventId=" + eventId, eventType).execute());
    }

    private void showEvent(EventDetails details) {
        progressBar.setVisibility(View.GONE);
        // On null, the previous details are kept and the content stays hidden, since loadEvent hid
        // it before the request.
        if (details == null) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("You have no access to this event"));
            return;
        }
        event = details;
        // Every view is rebuilt from scratch, so a reload after registering does not duplicate
        // rows or buttons.
        content.removeAllViews();
        content.setVisibility(View.VISIBLE);

        // The server's image comes first and the image from the extras is the fallback; no image
        // view is added when both are empty.
        String image = !TextUtils.isEmpty(details.getImage()) ? details.getImage() : eventImage;
        if (!TextUtils.isEmpty(image)) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            content.addView(imageView);
            Picasso.get().load(image).into(imageView);
        }
        if (!TextUtils.isEmpty(details.getTitle())) {
            eventTitle = details.getTitle();
            setToolbarTitle(eventTitle);
        }
        addText(eventTitle, 20);
        if (!TextUtils.isEmpty(details.getUserStatus()))
            addText(details.getUserStatus(), 14);
        if (!TextUtils.isEmpty(details.getDescription())) {
            TextView description = addText("", 14);
            SchooxUtils.setHtmlTextLinked(description, details.getDescription());
        }
        if (details.getInstructorNames() != null && !details.getInstructorNames().isEmpty())
            addText(SchooxUtils.translate("Instructors") + ": " + TextUtils.join(", ", details.getInstructorNames()), 14);
        // The seat count is shown only for registration-based events, whatever its value.
        if (details.getRegistrationBased())
            addText(SchooxUtils.translate("Seats available") + ": " + details.getSeatsAvailable(), 14);

        if (details.getDays() != null) {
            // One line per day with its date, times and optional topic; the day's segments follow
            // it, each indented by two spaces.
            for (EventDetails2 day : details.getDays()) {
                String line = day.getDate() + "  " + day.getFrom() + " - " + day.getTo();
                if (!TextUtils.isEmpty(day.getTopic()))
                    line += "\n" + day.getTopic();
                addText(line, 16);
                if (day.getSessions() != null) {
                    for (EventSession segment : day.getSessions()) {
                        addText("  " + segment.getFrom() + " - " + segment.getTo() + "  " + segment.getTitle(), 14);
                    }
                }
            }
        }
        // Venue and address appear only for in-person events; either may be empty, and when both
        // are set they go on separate lines.
        if (eventType == 0) {
            String venue = details.getVenueTitle();
            if (!TextUtils.isEmpty(details.getAddress()))
                venue = TextUtils.isEmpty(venue) ? details.getAddress() : venue + "\n" + details.getAddress();
            if (!TextUtils.isEmpty(venue)) {
                TextView venueText = addText(venue, 14);
                // The tap opens a URI of the form geo:lat,lng?q=lat,lng built from the loaded
                // coordinates.
                if (details.getShowMaps()) {
                    venueText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl("geo:" + event.getLatitude() + "," + event.getLongitude()
                                    + "?q=" + event.getLatitude() + "," + event.getLongitude());
                        }
                    });
                }
            }
        }

        // Register appears only while all five conditions hold: registration-based, registration
        // open, not yet registered, available, and not ended.
        if (details.getRegistrationBased() && details.isRegistrationAvailable() && !details.isRegistered()
                && details.isAvailable() && !details.hasEnded()) {
            addButton(SchooxUtils.translate("Register"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    register();
                }
            });
        }
        // Join and Start each depend only on their own URL being present, so both buttons can
        // appear together.
        if (!TextUtils.isEmpty(details.getJoinUrl())) {
            addButton(SchooxUtils.translate("Join Event"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(event.getJoinUrl());
                }
            });
        }
        if (!TextUtils.isEmpty(details.getStartUrl())) {
            addButton(SchooxUtils.translate("Start Event"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(event.getStartUrl());
                }
            });
        }
        // Add to calendar is hidden once the event has ended, even when a calendar URL is present.
        if (!TextUtils.isEmpty(details.getICalUrl()) && !details.hasEnded()) {
            addButton(SchooxUtils.translate("Add to calendar"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(event.getICalUrl());
                }
            });
        }
    }

    /**
     * Appends a text row to content with 6dp vertical padding and returns it for further setup,
     * such as a click listener or HTML text.
     */
    private TextView addText(String text, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTypeface(SchooxUtils.typeface);
        int padding = SchooxUtils.dpToPxForContext(this, 6);
        view.setPadding(0, padding, 0, padding);
        content.addView(view);
        return view;
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        content.addView(button);
    }

    /**
     * Hands the URL to whichever app handles it; any failure to start one, such as no handler
     * being found, is logged and the tap does nothing.
     */
    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    private void register() {
        // The progress bar shows during the request, but the content and its buttons stay visible.
        progressBar.setVisibility(View.VISIBLE);
        registerTask(new RegisterTask(this, SchooxUtils.mobileApiUrl + "mobile/events.php?action=register&type="
                + mode() + "&eventId=" + eventId).execute());
    }

    private void onRegistered(StatusMessage status) {
        progressBar.setVisibility(View.GONE);
        // A null status is reported as a network error and nothing is reloaded.
        if (status == null) {
            SchooxUtils.showNetworkError(this);
            return;
        }
        if (!TextUtils.isEmpty(status.getMessage()))
            SchooxUtils.showSnackbar(this, status.getMessage());
        // Only status 1 reloads the card; any other status leaves the page as it is after showing
        // the server's message.
        if (status.getStatus() == 1)
            loadEvent();
    }

    /** Loads the event's landing page and parses it off the main thread. */
    private static class EventTask extends AsyncTask<Void, Void, EventDetails> {
        /**
         * Held weakly, so a pending load does not keep a closed card alive.
         */
        private final WeakReference<Activity_EventCard> activity;
        private final String url;
        private final int type;

        EventTask(Activity_EventCard activity, String url, int type) {
            this.activity = new WeakReference<>(activity);
            this.url = url;
            this.type = type;
        }

        @Override
        protected EventDetails doInBackground(Void... voids) {
            Activity_EventCard a = activity.get();
            if (a == null)
                return null;
            String result = ApiClient.INSTANCE.executeGet(a.getApplicationContext(), url, true);
            // Any trimmed reply starting with "error" gives null; an error key inside a JSON reply
            // is not checked here.
            if (result == null || result.trim().startsWith("error"))
                return null;
            return EventJsonParser.parseEventDetails(result, type);
        }

        @Override
        protected void onPostExecute(EventDetails details) {
            Activity_EventCard a = activity.get();
            if (a != null && !a.isFinishing())
                a.showEvent(details);
        }
    }

    /** Registers the user to the event. */
    private static class RegisterTask extends AsyncTask<Void, Void, StatusMessage> {
        /**
         * Held weakly, like the load task, so a pending registration does not keep a closed card
         * alive.
         */
        private final WeakReference<Activity_EventCard> activity;
        private final String url;

        RegisterTask(Activity_EventCard activity, String url) {
            this.activity = new WeakReference<>(activity);
            this.url = url;
        }

        @Override
        protected StatusMessage doInBackground(Void... voids) {
            Activity_EventCard a = activity.get();
            if (a == null)
                return null;
            // The raw reply goes straight to StatusMessage.fromJson, with no error check in this
            // task.
            return StatusMessage.fromJson(ApiClient.INSTANCE.executeGet(a.getApplicationContext(), url, true));
        }

        @Override
        protected void onPostExecute(StatusMessage status) {
            Activity_EventCard a = activity.get();
            if (a != null && !a.isFinishing())
                a.onRegistered(status);
        }
    }
}
