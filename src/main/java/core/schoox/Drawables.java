package core.schoox;

/**
 * Drawable resources. Each member names the resource that stands under it in src/main/res.
 */
public final class Drawables {
    public static final int answer_field_background = R.drawable.answer_field_background;
    public static final int deleteIcon = R.drawable.deleteicon;
}
