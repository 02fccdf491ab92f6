package core.schoox;

/**
 * An activity whose toolbar carries the categories button (id categoriesButton) that the category
 * fragments it hosts (core.schoox.utils.CategoryFragment) show and hide with their content.
 * Activity_Home is none: its own drawer button opens its categories panel, shown per screen by setDrawerLocked.
 */
public interface CategoryHostActivity {
}
