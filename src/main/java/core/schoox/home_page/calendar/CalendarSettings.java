/*
 * Reads the calendar home section's settings from JSON: display flags, the first weekday, color
 * entries and an optional show more link. Most values come from the nested "data" object, but
 * "showMore" is read from the top level. On any exception parse logs the error and returns null
 * instead of a partly filled object.
 */
package core.schoox.home_page.calendar;

import core.schoox.home_page.HomeSection;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CalendarSettings extends HomeSection implements Serializable {
    private boolean showEvents;
    private boolean isAdmin;
    private boolean showMaps;
    private List<CalendarColor> colors = new ArrayList<>();
    private int firstDay;
    private boolean hasShowMore;
    private String showMoreTitle;
    private String showMoreUrl;

    public static CalendarSettings parse(String calendarSettings) {
        if (calendarSettings == null) return null;

        CalendarSettings cs = new CalendarSettings();
        try {
            JSONObject json = new JSONObject(calendarSettings);
            // If "data" is absent this is null and the next call throws, so the method logs the
            // error and returns null.
            JSONObject data = json.optJSONObject("data");

            cs.setShowEvents(data.optBoolean("show"));
            cs.setShowMaps(data.optBoolean("showMaps"));
            cs.setAdmin(data.optBoolean("isAdmin"));
            // Read as a string and then parsed, so both "1" and 1 give 1; a missing key gives 0,
            // while non-integer text makes parseInt throw and the whole parse return null.
            cs.setFirstDay(Integer.parseInt(data.optString("firstDay", "0")));

            if (json.optJSONObject("showMore") != null) {
                cs.setShowMoreTitle(json.optJSONObject("showMore").optString("title"));
                cs.setShowMoreUrl(json.optJSONObject("showMore").optString("url"));
            }

            // Depends only on the URL: a title with a missing or empty url still leaves
            // hasShowMore false.
            cs.setHasShowMore(cs.getShowMoreUrl() != null && !cs.getShowMoreUrl().equals(""));

            // Without a "colors" key the field keeps its initial empty list.
            if (data.has("colors")) cs.setColors(CalendarColor.parseList(data.optJSONArray("colors").toString()));

            return cs;
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
        return null;
    }

    public int getFirstDay() {
        return firstDay;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setColors(List<CalendarColor> colors) {
        this.colors = colors;
    }

    public void setFirstDay(int firstDay) {
        this.firstDay = firstDay;
    }

    public void setShowEvents(boolean showEvents) {
        this.showEvents = showEvents;
    }

    public void setShowMaps(boolean showMaps) {
        this.showMaps = showMaps;
    }

    public void setHasShowMore(boolean hasShowMore) {
        this.hasShowMore = hasShowMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}
