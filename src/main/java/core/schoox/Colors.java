package core.schoox;

/**
 * Colour resources. Each member names the resource that stands under it in src/main/res.
 */
public final class Colors {
    public static final int alertText = R.color.alertText;
    public static final int answer_text = R.color.answer_text;
    public static final int cancelText = R.color.cancelText;
    public static final int fileSizeText = R.color.fileSizeText;
    public static final int titleText = R.color.titleText;
}
