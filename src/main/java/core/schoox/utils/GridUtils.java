package core.schoox.utils;

/**
 * Helpers for grid lists.
 */
public class GridUtils {

    private GridUtils() {
    }

    /**
     * Equal spacing between the columns and rows of a grid (see
     * core.schoox.utils.decoration.GridSpacingDecoration).
     */
    public static class GridSpacingDecoration extends core.schoox.utils.decoration.GridSpacingDecoration {

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            super(spanCount, spacing, includeEdge);
        }
    }
}
