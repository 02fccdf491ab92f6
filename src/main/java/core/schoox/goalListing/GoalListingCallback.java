/*
 * Receives the raw replies of the init and list requests.
 */
package core.schoox.goalListing;

public interface GoalListingCallback {
    void onListLoaded(String result, int offset);
    void onInitLoaded(String result);
}
