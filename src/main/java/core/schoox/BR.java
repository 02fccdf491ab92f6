package core.schoox;

/**
 * Data-binding variable ids (what the generated BR class holds); _all stands for every variable.
 */
public final class BR {
    public static final int _all = 0;
    public static final int completedCount = 3;
    public static final int currentIndex = 4;
    public static final int pendingCount = 13;
    public static final int profile = 15;
    public static final int rowState = 17;
    public static final int showEmpty = 19;
    public static final int statsViewModel = 21;
    public static final int totalCount = 22;
    public static final int viewModel = 24;
}
