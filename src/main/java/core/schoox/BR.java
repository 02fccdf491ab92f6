package core.schoox;

/**
 * Data-binding variable ids (what the generated BR class holds); _all stands for every variable.
 */
public final class BR {
    public static final int _all = 0;
    public static final int completedCount = 3;
    public static final int currentIndex = 4;
    public static final int pendingCount = 7;
    public static final int profile = 8;
    public static final int rowState = 10;
    public static final int showEmpty = 12;
    public static final int statsViewModel = 14;
    public static final int totalCount = 15;
    public static final int viewModel = 16;
}
