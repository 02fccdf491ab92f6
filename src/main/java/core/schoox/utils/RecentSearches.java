package core.schoox.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The purpose of this class is to store the most recent searches made by the user and
 * help implement the search feature.
 */
public class RecentSearches {

    /**
     * Adds a search keyword to the list of recent searches
     */
    public static void addRecentSearch(String keyword) {
        // The list is stored comma-joined, so a keyword containing a comma splits into several
        // entries on the next read.
        List<String> currentRecents = getRecentSearches();
        // Removing the keyword before adding it again moves a repeated search to the end instead
        // of duplicating it.
        currentRecents.remove(keyword);
        currentRecents.add(keyword);
        int size = currentRecents.size();
        // keep the newest entries, which are at the end of the list
        saveRecentSearches(currentRecents.subList(size >= 30 ? size - 30 : 0, size));
    }

    /**
     * Saves a single string to shared preferences.
     *
     * @param keyword search keyword
     */
    public static void saveSearchKeyword(String keyword) {
        Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit().putString("search_keyword", keyword).apply();

    }

    /**
     * Clear recent searches
     */
    public static void clearRecentSearches() {
        saveRecentSearches(new ArrayList<>());
    }

    /**
     * Retrieves all recent searches
     *
     * @return the list of recent searches
     */
    public static List<String> getRecentSearches() {
        String wip = Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).getString("recentSearches", "");
        if (!TextUtils.isEmpty(wip)) {
            // Wrapped in an ArrayList because Arrays.asList has a fixed size and addRecentSearch
            // adds to the list.
            return new ArrayList<>(Arrays.asList(wip.split(",")));
        }
        return new ArrayList<>();
    }

    /**
     * Retrieves a saved search.
     *
     * @return saved search string
     */
    public static String getSearchKeyword() {
        return Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).getString("search_keyword", "");
    }

    /**
     * Removes a saved search.
     */
    public static void clearSearchKeyword() {
        Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit().remove("search_keyword").apply();
    }

    /**
     * Just a private helper method to save to shared preferences
     */
    private static void saveRecentSearches(List<String> currentRecents) {
        Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit().putString("recentSearches", TextUtils.join(",", currentRecents)).apply();
    }
}
