/*
 * Callbacks reporting a chosen item with its category and block, a block and category name pair,
 * or a code, tag or name.
 */
package core.schoox.content_library;

public interface ContentActionListener {
    void onItemChosen(String itemCode, int categoryId, ContentItem2 block);
    void onPairChosen(String blockCode, String categoryName);
    void onCodeChosen(String code);
    void onTagChosen(String code);
    void onNameChosen(String name);
}
