package core.schoox;

/**
 * Dimension resources. Each member names the resource that stands under it in src/main/res.
 */
public final class DimenIds {
    public static final int containerDimen = R.dimen.containerDimen;
    public static final int elevation = R.dimen.elevation;
    public static final int filtersElevation = R.dimen.filtersElevation;
    public static final int footer_elevation = R.dimen.footer_elevation;
    public static final int header_elevation = R.dimen.header_elevation;
    public static final int jobFrameDimen = R.dimen.jobFrameDimen;
    public static final int search_bar_elevation = R.dimen.search_bar_elevation;
}
