package core.schoox.events2;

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

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (View row : AppDriver.rows(list)) b.append(String.join("|", AppDriver.texts(row))).append("\\n");
        return b.toString();
    }

    static EventsFragment openEvents(Activity_Home home) {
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
        return events[0];
    }

    @Test
    public void messages14and15_opensAnEventAndRegisters() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView list = openEvents(home).getView().findViewById(ViewIds.events_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            if (AppDriver.texts(holder.itemView).contains("Customer Service Workshop")) holder.itemView.performClick();
        }
        core.schoox.events.Activity_EventCard card = AppDriver.next(core.schoox.events.Activity_EventCard.class);
        AppDriver.awaitText(card, "Half-day workshop in the main store.");
        assertTrue(AppDriver.shows(card, "Not registered"));
        View register = AppDriver.button(card.getWindow().getDecorView(), "Register");
        register.performClick();
        AppDriver.await(() -> AppDriver.server().store().find("events", "id", 901).getAsJsonArray("registered").toString().contains("1001"));
        AppDriver.awaitText(card, "Registered");
        assertFalse(AppDriver.shows(card, "Not registered"));
    }

    @Test
    public void messages12_browsesTheEventsCatalog() {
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
        String all = rows(events[0].getView().findViewById(ViewIds.events_list));
        assertTrue(all, all.contains("Customer Service Workshop"));
        assertTrue(all, all.contains("Main Store, Room 2"));
        assertTrue(all, all.contains("By Marco Manager"));
        assertTrue(all, all.contains("New Products Webinar"));
        assertFalse(all, all.contains("Second Academy Meetup"));
    }
}
