package core.schoox;

/**
 * Style resource ids; dialogTheme is used by both intro dialogs.
 */
public final class StyleIds {
    public static final int dialogTheme = 2131755014;
    public static final int id0007 = 2131755015;
    public static final int id0168 = 2131755368;
}
