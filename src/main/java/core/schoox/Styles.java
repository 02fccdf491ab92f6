package core.schoox;

/**
 * Style resources. Each member names the resource that stands under it in src/main/res.
 */
public final class Styles {
    public static final int dialogTheme = R.style.dialogTheme;
}
