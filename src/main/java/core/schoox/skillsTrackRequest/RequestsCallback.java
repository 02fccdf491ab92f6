/*
 * Receives the start, cancellation and result of a request-page load; in the tasks here the page
 * is null when loading or parsing fails.
 */
package core.schoox.skillsTrackRequest;

public interface RequestsCallback {

    void onLoadStart();
    void onCancel();

    void onRequestsLoaded(RequestPage requests);
}
