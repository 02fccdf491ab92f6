/*
 * Callbacks told when an id is added to or removed from favorites.
 */
package core.schoox.content_library;

public interface OnFavoriteChangeListener {
    void onIdAdded(long id);

    void onIdRemoved(long id);
}
