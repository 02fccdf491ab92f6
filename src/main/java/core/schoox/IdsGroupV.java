package core.schoox;

/**
 * Style resources. Each member names the resource that stands under it in src/main/res.
 */
public final class IdsGroupV {
    public static final int a = R.style.a;
    public static final int dialogTheme = R.style.dialogTheme;
}
