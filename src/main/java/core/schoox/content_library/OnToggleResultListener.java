/*
 * Receives the parsed result of a favorite toggle request.
 */
package core.schoox.content_library;

import core.schoox.content_library.browse.FavoriteResponse;

public interface OnToggleResultListener {
    void onToggleResult(FavoriteResponse response);
}
