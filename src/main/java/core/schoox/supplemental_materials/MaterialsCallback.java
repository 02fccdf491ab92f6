/*
 * Receives the raw reply text of the filter and material loads.
 */
package core.schoox.supplemental_materials;

public interface MaterialsCallback {
    void onFiltersLoaded(String result);
    void onMaterialsLoaded(String result);
}
