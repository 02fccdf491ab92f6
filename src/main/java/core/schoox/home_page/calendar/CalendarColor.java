/*
 * Turns JSON describing calendar color entries into CalendarColor objects, one at a time through
 * parse or as a whole array through parseList, which hands each element back to parse. Failures
 * never propagate: a bad object becomes null and a bad array becomes an empty list.
 */
package core.schoox.home_page.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarColor implements Serializable {
    private String id;
    private boolean visible;
    private String title;
    private String textColor;
    private String bgColor;

    /**
     * Returns null for null input or for text that is not a JSON object; missing keys leave empty
     * strings and false, because only opt getters are used.
     */
    public static CalendarColor parse(String jsonElem) {
        if (jsonElem == null) return null;

        CalendarColor c = new CalendarColor();
        try {
            JSONObject calendarColor = new JSONObject(jsonElem);
            c.setId(calendarColor.optString("id"));
            c.setTitle(calendarColor.optString("title"));
            c.setVisible(calendarColor.optBoolean("visible"));
            c.setTextColor(calendarColor.optString("color_text"));
            c.setBgColor(calendarColor.optString("color_bg"));
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Elements that parse turns into null are skipped, so the list can be shorter than the array;
     * if the text is not a JSON array, the result is an empty list.
     */
    public static List<CalendarColor> parseList(String calendarColorList) {
        List<CalendarColor> calendarColorsList = new ArrayList<>();
        try {
            JSONArray calendarColors = new JSONArray(calendarColorList);
            for (int i = 0; i < calendarColors.length(); i++) {
                CalendarColor calendarColor = CalendarColor.parse(calendarColors.get(i).toString());
                if (calendarColor != null) calendarColorsList.add(calendarColor);
            }
            return calendarColorsList;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
