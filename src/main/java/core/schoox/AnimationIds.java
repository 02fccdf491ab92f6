package core.schoox;

/**
 * Animation resources. Each member names the resource that stands under it in src/main/res.
 */
public final class AnimationIds {
    public static final int bounce = R.anim.bounce;
    public static final int enterAnimation = R.anim.enteranimation;
    public static final int exitAnimation = R.anim.exitanimation;
    public static final int slideIn = R.anim.slidein;
    public static final int slideOut = R.anim.slideout;
}
