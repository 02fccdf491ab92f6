/*
 * Receives the raw filter-settings response, or null, after a fetch.
 */
package core.schoox.filters;

public interface FiltersLoadListener {
    void onFiltersLoaded(String result);
}
