/*
 * Two-way callback telling a caller an action succeeded or failed.
 */
package core.schoox.utils;

public interface ActionCallback {
    void onSuccess();
    void onFailure();
}
