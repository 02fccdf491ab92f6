/*
 * Constant ints that name data-binding variables; a binding's setVariable takes such a number.
 * Where a name also appears in BR, the number is the same: currentIndex 4, profile 15, totalCount
 * 22 and viewModel 24.
 */
package core.schoox;

/**
 * Data-binding variable ids (what the generated BR class holds); _all stands for every variable.
 */
public final class BindingIds {
    public static final int _all = 0;
    /**
     * all has the same value as _all, 0, so either one names every variable.
     */
    public static final int all = 0;
    public static final int completed = 2;
    public static final int currentIndex = 4;
    public static final int event = 5;
    public static final int fragment = 6;
    public static final int goalCard = 7;
    public static final int item = 8;
    public static final int listener = 9;
    public static final int loading = 10;
    public static final int model = 11;
    public static final int onboardingTask = 12;
    public static final int pendingRequest = 14;
    public static final int profile = 15;
    public static final int rating = 16;
    public static final int settings = 18;
    public static final int statistics = 20;
    public static final int totalCount = 22;
    public static final int userId = 23;
    public static final int viewModel = 24;
    public static final int vignette = 25;
}
