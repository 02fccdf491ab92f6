package core.schoox;

/**
 * An activity whose toolbar carries the categories button (id categoriesButton) that the category
 * fragments it hosts (core.schoox.utils.CategoryFragment) show and hide with their content.
 */
public interface CategoryHostActivity {
}
