/*
 * Callbacks for loaded content blocks and for a changed block, category and position selection.
 */
package core.schoox.content_library;

import java.util.List;

public interface OnBlocksListener {
    void onBlocksLoaded(List<ContentItem> items);

    void onSelectionChanged(int blockId, int categoryId, int positionId);
}
