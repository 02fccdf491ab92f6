/*
 * Holds one page of a member's events and whether more pages follow. parse logs the exception and
 * returns null when the text is not JSON or lacks a "data" object with a boolean "more".
 * EventItem.parseList receives the full response text, not the "data" object.
 */
package core.schoox.dashboard.employees.member.event;

import core.schoox.utils.SchooxUtils;

import java.util.List;

import org.json.JSONObject;

public class EventsResponse
{
    private List<EventItem> events;
    private boolean more;

    public static EventsResponse parse(String json)
    {
        EventsResponse eventsResponse = new EventsResponse();

        try {
            JSONObject jo = new JSONObject(json);
            jo = jo.getJSONObject("data");

            eventsResponse.setEvents(EventItem.parseList(json));
            eventsResponse.setMore(jo.getBoolean("more"));


            return eventsResponse;
        } catch (Exception e)
        {
            SchooxUtils.logError(e);
        }

        return null;
    }

    public List<EventItem> getEvents()
    {
        return events;
    }

    public boolean isMore()
    {
        return more;
    }

    public void setEvents( List<EventItem> events )
    {
        this.events = events;
    }

    public void setMore( boolean more )
    {
        this.more = more;
    }
}
