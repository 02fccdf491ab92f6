package core.schoox.utils;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usage analytics: events with their parameters, screen views and user properties. Each entry is
 * written to the debug log with the user properties set so far.
 */
public class AnalyticsLogger {

    /** Event logged when an item of the navigation menu is chosen. */
    public static final String menuItemSelectedEvent = "menu_item_selected";
    /** Parameter of menuItemSelectedEvent naming the chosen item. */
    public static final String menuItemKey = "menu_item";

    private static final Map<String, String> userProperties = new LinkedHashMap<>();

    private AnalyticsLogger() {
    }

    /**
     * Logs an event; params may be null.
     */
    public static void logEvent(String event, Bundle params) {
        StringBuilder text = new StringBuilder("Analytics event: ").append(event);
        if (params != null) {
            text.append(" {");
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    text.append(", ");
                }
                text.append(key).append('=').append(params.get(key));
                first = false;
            }
            text.append('}');
        }
        synchronized (userProperties) {
            if (!userProperties.isEmpty()) {
                text.append(" user=").append(userProperties);
            }
        }
        SchooxUtils.logDebug(text.toString());
    }

    /**
     * Logs an event named by its category, with the action and label as parameters.
     */
    public static void logCategoryEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        logEvent(category, params);
    }

    public static void logScreenView(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        logEvent("screen_view", params);
    }

    /**
     * Sets a property sent with every later event; a null value removes it.
     */
    public static void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
    }
}
