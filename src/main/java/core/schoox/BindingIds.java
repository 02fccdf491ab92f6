package core.schoox;

/**
 * Data-binding variable ids (what the generated BR class holds); _all stands for every variable.
 */
public final class BindingIds {
    public static final int _all = 0;
    public static final int all = 0;
    public static final int completed = 2;
    public static final int currentIndex = 4;
    public static final int event = 5;
    public static final int item = 6;
    public static final int listener = 7;
    public static final int profile = 9;
    public static final int rating = 10;
    public static final int settings = 12;
    public static final int statistics = 14;
    public static final int totalCount = 16;
    public static final int viewModel = 17;
    public static final int vignette = 18;
}
