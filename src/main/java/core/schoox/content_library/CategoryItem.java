/*
 * Holds a category's name, id and parent id, and tells whether it counts as top level.
 */
package core.schoox.content_library;

public class CategoryItem {
    private String name;
    private int parentId;
    private int categoryId;

    public CategoryItem() {
    }

    /**
     * Takes categoryId before parentId, the reverse of the field order.
     */
    public CategoryItem(String name, int categoryId, int parentId) {
        super();
        this.name = name;
        this.parentId = parentId;
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    // Top level khi không có parent và categoryId không âm
    public boolean isTopLevel() {
        // Reduces to parentId 0 with categoryId at least 0; for example, parentId 0 and categoryId
        // -1 gives false.
        return parentId == 0 && categoryId == 0 || parentId == 0 && categoryId > 0;
    }
}
