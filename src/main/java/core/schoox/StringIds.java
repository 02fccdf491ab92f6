/*
 * Static copies of the R.string ids, each read from R when the class first loads; the fields sort
 * in ASCII order with capitals first, so COURSES and F come before a.
 */
package core.schoox;

/**
 * String resources. Each member names the resource that stands under it in src/main/res.
 */
public final class StringIds {
    public static final int COURSES = R.string.COURSES;
    public static final int F = R.string.F;
    public static final int a = R.string.a;
    public static final int app_name = R.string.app_name;
    /**
     * The names ending in LoginError or ServerError make up the login error set: autoSso,
     * facebook, google, hsCode, password, saml and sso, plus the general loginError,
     * loginServerError, loginUnknownError and reloginServerError.
     */
    public static final int autoSsoLoginError = R.string.autoSsoLoginError;
    public static final int cropError = R.string.cropError;
    public static final int downloadsAvailableOffline = R.string.downloadsAvailableOffline;
    public static final int drawerClose = R.string.drawerClose;
    public static final int drawerOpen = R.string.drawerOpen;
    public static final int facebookLoginError = R.string.facebookLoginError;
    public static final int googleLoginError = R.string.googleLoginError;
    public static final int headerText = R.string.headerText;
    public static final int hsCodeLoginError = R.string.hsCodeLoginError;
    public static final int i = R.string.i;
    public static final int j = R.string.j;
    public static final int loginError = R.string.loginError;
    public static final int loginServerError = R.string.loginServerError;
    public static final int loginUnknownError = R.string.loginUnknownError;
    public static final int noConnectionError = R.string.noConnectionError;
    public static final int notificationChannelName = R.string.notificationChannelName;
    public static final int passwordLoginError = R.string.passwordLoginError;
    public static final int playServicesError = R.string.playServicesError;
    public static final int reloginServerError = R.string.reloginServerError;
    public static final int samlLoginError = R.string.samlLoginError;
    public static final int samlLoginTitle = R.string.samlLoginTitle;
    /**
     * search_hint_suffix and the other underscored names keep the resource's own spelling, as do
     * ulti_support_title and version_label.
     */
    public static final int search_hint_suffix = R.string.search_hint_suffix;
    /**
     * showAddUrlAnim and showTakeVideoAnim are string resources despite the Anim suffix; they sit
     * in R.string, not in R.anim like the entries of AnimationIds.
     */
    public static final int showAddUrlAnim = R.string.showAddUrlAnim;
    public static final int showTakeVideoAnim = R.string.showTakeVideoAnim;
    public static final int ssoLoginError = R.string.ssoLoginError;
    public static final int ulti_support_title = R.string.ulti_support_title;
    public static final int uploadVideoLabel = R.string.uploadVideoLabel;
    public static final int version_label = R.string.version_label;
    public static final int z = R.string.z;
}
