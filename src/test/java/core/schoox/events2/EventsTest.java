/*
 * Robolectric tests that drive a learner's home activity into the events list and check what it
 * shows and how it reacts: opening an event card and registering, searching while a page load is
 * pending, sorting and picking a category, and the card's map, join and calendar actions.
 * openEvents and the inline copy in the search test reach the list through two menu clicks, then
 * poll the fragment manager until the events fragment has a view and its list holds at least two
 * rows. rows and first turn list rows into text for contains checks, and text finds a label by its
 * exact text. The tests read and change the server store directly, to set up an event before it is
 * opened and to confirm that a tap reached the server.
 */
package core.schoox.events2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.groups.Taps;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Flattens every row laid out by AppDriver.rows into one string, with each row's texts joined
     * by "|". One contains check can then cover the whole list, and the string also serves as an
     * assertion message that shows what was on screen.
     */
    static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (View row : AppDriver.rows(list)) b.append(String.join("|", AppDriver.texts(row))).append("\\n");
        return b.toString();
    }

    /**
     * The polling condition needs the fragment's view and not only the fragment, because a
     * fragment can be attached before its view exists. Waiting for at least two rows makes sure
     * the first page has arrived before callers tap rows by title.
     */
    static EventsFragment openEvents(Activity_Home home) {
        AppDriver.clickMenu(home, "Training");
        AppDriver.clickMenu(home, "Events");
        // One-element holder, because a local variable captured by the lambda must be effectively
        // final; if several fragments match, the loop keeps the last one.
        EventsFragment[] events = new EventsFragment[1];
        AppDriver.await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof EventsFragment && f.getView() != null) events[0] = (EventsFragment) f;
            }
            if (events[0] == null) return false;
            RecyclerView list = events[0].getView().findViewById(ViewIds.events_list);
            // The adapter can still be null while the fragment is binding its list, so it is
            // checked before its item count is read.
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        return events[0];
    }

    @Test
    public void opensAnEventAndRegisters() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView list = openEvents(home).getView().findViewById(ViewIds.events_list);
        // an event ahead, not yet registered for
        com.google.gson.JsonObject event = AppDriver.server().store().find("events", "id", 905);
        // The title is read from the store record for id 905, so the tap follows the data rather
        // than a hard-coded label.
        Taps.tapRow(list, event.get("title").getAsString());
        core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class);
        // Waiting for the description ensures the card has loaded the event's details before its
        // registration status is checked.
        AppDriver.awaitText(card, event.get("description").getAsString());
        assertTrue(AppDriver.shows(card, "Not registered"));
        View register = AppDriver.button(card.getWindow().getDecorView(), "Register");
        AppDriver.touch(register);
        // Polls the store until the event's registered array contains 1001, which proves the
        // Register request reached the server before the card's label is checked.
        AppDriver.await(() -> event.getAsJsonArray("registered").toString().contains("1001"));
        AppDriver.awaitText(card, "Registered");
        // "Registered" can also be read inside the old label, so this check rules out "Not
        // registered" still being on screen.
        assertFalse(AppDriver.shows(card, "Not registered"));
    }

    @Test
    public void browsesTheEventsCatalogAndSearchesIt() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Training");
        AppDriver.clickMenu(home, "Events");
        EventsFragment[] events = new EventsFragment[1];
        AppDriver.await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof EventsFragment && f.getView() != null) events[0] = (EventsFragment) f;
            }
            if (events[0] == null) return false;
            RecyclerView list = events[0].getView().findViewById(ViewIds.events_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        RecyclerView list = events[0].getView().findViewById(ViewIds.events_list);
        String all = rows(list);
        assertTrue(all, all.contains("Customer Service Workshop"));
        assertTrue(all, all.contains("Main Store, Room 2"));
        assertTrue(all, all.contains("By Marco Manager"));
        assertTrue(all, all.contains("New Products Webinar"));
        // The first page must not contain this event, which confirms that the list shows only part
        // of the catalog at this point.
        assertFalse(all, all.contains("Second Academy Meetup"));
        // a search that finds nothing says so, also when it is typed while the list's next page is on its way
        android.widget.EditText search = events[0].getView().findViewById(ViewIds.search_field);
        search.setText("Work");
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        // Advances the main looper's clock by one second, so tasks that the search field posts
        // with a delay of up to that long are run.
        looper.idleFor(java.time.Duration.ofSeconds(1));
        // A manual loop with a 20-second wall-clock deadline instead of AppDriver.await. It runs
        // looper tasks one at a time and sleeps 5 ms when the looper is idle, so that background
        // responses can post their results. It stops only when exactly one row containing
        // "Workshop" is shown, and on timeout it fails with the current rows.
        long end = System.currentTimeMillis() + 20000;
        while (!rows(list).contains("Workshop") || list.getAdapter().getItemCount() != 1) { // the found row, not yet laid out
            if (System.currentTimeMillis() > end) throw new AssertionError(rows(list));
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
        View more = events[0].getView().findViewById(ViewIds.loading_more_progress);
        // Holding the store's monitor keeps the next-page request pending. "zzzz" is therefore
        // typed while the load-more spinner is visible, and the list must empty without waiting
        // for that page.
        synchronized (AppDriver.server().store()) { // the stand-in answers no request while this is held
            AppDriver.await(() -> more.getVisibility() == View.VISIBLE); // the list, laid out, asks for its next page
            search.setText("zzzz");
            AppDriver.await(() -> list.getAdapter().getItemCount() == 0);
        }
        // After the lock is released, the pending page can be answered, yet the empty label must
        // still appear with its message.
        android.widget.TextView empty = events[0].getView().findViewById(ViewIds.empty_button);
        AppDriver.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No events to show", empty.getText().toString());
    }

    /** The texts of the list's first row. */
    static java.util.List<String> first(RecyclerView list) {
        // Returns an empty list when the adapter has no items, so a caller's contains check yields
        // false instead of failing on get(0).
        return list.getAdapter().getItemCount() == 0 ? java.util.Collections.emptyList() : AppDriver.texts(AppDriver.rows(list).get(0));
    }

    /** The view under root that shows exactly the text, or null. */
    static View text(View root, String text) {
        // contentEquals compares against any CharSequence, so styled or spanned text in the
        // TextView matches too. The search is depth-first and returns the first match in child
        // order.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = text(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sortsTheEventsAndPicksACategory() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        EventsFragment events = openEvents(home);
        RecyclerView list = events.getView().findViewById(ViewIds.events_list);
        // The default order puts "Bakery Products Tasting" first; waiting for it confirms the list
        // has settled before sorting.
        AppDriver.await(() -> first(list).contains("Bakery Products Tasting"));
        AppDriver.touch(events.getView().findViewById(ViewIds.filter_button));
        AppDriver.frames(); // the sheet rises
        core.schoox.filters.SortingFilterDialog dialog = null;
        // The sorting sheet lives in the events fragment's child fragment manager, not in the
        // activity's.
        for (Fragment f : events.getChildFragmentManager().getFragments()) {
            if (f instanceof core.schoox.filters.SortingFilterDialog) dialog = (core.schoox.filters.SortingFilterDialog) f;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        // Climbs from the "Title (A-Z)" label through its parents until an ancestor holds a
        // descending button, so the button touched is the one on the title row and not one on
        // another sort option's row.
        View title = text(root, "Title (A-Z)");
        while (title.findViewById(ViewIds.sort_desc_button) == null) title = (View) title.getParent();
        AppDriver.touch(title.findViewById(ViewIds.sort_desc_button));
        AppDriver.touch(root.findViewById(ViewIds.submitButton));
        // Title Z-A puts "Payment Terminals Live Q&A" first, where "Bakery Products Tasting" stood
        // before.
        AppDriver.await(() -> first(list).contains("Payment Terminals Live Q&A"));
        assertTrue("chip of the sorting", AppDriver.texts(events.getView().findViewById(ViewIds.selected_filters_list)).contains("Title (Z-A)"));
        // the category panel narrows the list to the picked category, shown as a chip
        AppDriver.touch(home.findViewById(ViewIds.drawerButton));
        AppDriver.frames(); // the category panel slides open
        RecyclerView categories = home.findViewById(ViewIds.categoryList);
        AppDriver.await(() -> AppDriver.texts(categories).contains("Products"));
        assertTrue(AppDriver.texts(categories).contains("Customer Service"));
        Taps.tapRow(categories, "Products");
        AppDriver.frames();
        AppDriver.await(() -> !rows(list).contains("Customer Service Workshop") && rows(list).contains("Bakery Products Tasting"));
        // The descending title sort still applies inside the category: "New Products Webinar"
        // comes before "Bakery Products Tasting" because N sorts after B.
        assertTrue(first(list).contains("New Products Webinar"));
        assertTrue(AppDriver.texts(events.getView().findViewById(ViewIds.selected_filters_list)).contains("Products"));
    }

    @Test
    public void opensAnEventWhoseDescriptionMentionsAnError() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView list = openEvents(home).getView().findViewById(ViewIds.events_list);
        com.google.gson.JsonObject event = AppDriver.server().store().find("events", "id", 905);
        // The store is changed before the tap, so the card loads this description, and the text
        // containing "error" must not turn the card into the no-access message.
        event.addProperty("description", "Bring the error codes your terminal shows");
        Taps.tapRow(list, event.get("title").getAsString());
        core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class);
        AppDriver.awaitText(card, "Bring the error codes your terminal shows");
        assertFalse(AppDriver.shows(card, "You have no access to this event"));
    }

    @Test
    public void joinsAnOnlineEventMapsTheVenueAndAddsToCalendar() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView list = openEvents(home).getView().findViewById(ViewIds.events_list);
        // Shadow of the application, whose getNextStartedActivity returns and removes the oldest
        // intent started since the last read.
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // the workshop and the webinar are over (members attended them: data memberEventRecords), the Q&A lies ahead
        for (String title : new String[]{"Customer Service Workshop", "New Products Webinar", "Payment Terminals Live Q&A"}) {
            Taps.tapRow(list, title);
            core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class);
            AppDriver.awaitText(card, title);
            // The calendar action is expected only on the Q&A card, the one event whose title
            // starts with "Payment"; the title serves as the failure message.
            assertEquals(title, title.startsWith("Payment"), AppDriver.shows(card, "Add to calendar"));
            if (title.startsWith("Customer")) {
                assertFalse("in person: nothing to join", AppDriver.shows(card, "Join Event"));
                // The venue is touched by its two-line text, name then address; this must start a
                // map view intent.
                AppDriver.touch(card.getWindow().getDecorView(), "Main Store, Room 2\n12 Market Street, Springfield");
                android.content.Intent map = app.getNextStartedActivity();
                assertEquals(android.content.Intent.ACTION_VIEW, map.getAction());
                com.google.gson.JsonObject venue = AppDriver.server().store().find("events", "id", 901).getAsJsonObject("coordinates");
                // The geo URI must begin with the latitude and longitude stored for event 901,
                // formatted as the store's JSON numbers print.
                assertTrue(map.getDataString(), map.getDataString().startsWith("geo:" + venue.get("latitude") + "," + venue.get("longitude")));
            } else if (title.startsWith("New")) {
                AppDriver.touch(AppDriver.button(card.getWindow().getDecorView(), "Join Event"));
                // The join link is the server's base URL plus the event's join page, opened by an
                // intent.
                assertEquals(AppDriver.server().baseUrl() + "eventpages/join902.html", app.getNextStartedActivity().getDataString());
            } else {
                AppDriver.touch(AppDriver.button(card.getWindow().getDecorView(), "Add to calendar"));
                String ical = app.getNextStartedActivity().getDataString();
                assertTrue(ical, ical.endsWith("eventpages/event905.ics"));
            }
            // Closing the card returns to the list, so the next iteration can tap the following
            // title and await a new card.
            card.finish();
        }
    }
}
