/*
 * Static copies of the R.menu ids, read when the class first loads; a menu resource renamed in
 * src/main/res must be renamed here too, or the build fails.
 */
package core.schoox;

/**
 * Menu resources. Each member names the resource that stands under it in src/main/res.
 */
public final class MenuResources {
    public static final int course_card = R.menu.course_card;
    public static final int course_card_menu = R.menu.course_card_menu;
    public static final int download_report_menu = R.menu.download_report_menu;
    /**
     * The Java name is camel-cased while the resource name, editbadgemenu, is all lower case;
     * exportMenu, memberDashboard and notificationsMenu follow the same pattern.
     */
    public static final int editBadgeMenu = R.menu.editbadgemenu;
    public static final int exportMenu = R.menu.exportmenu;
    public static final int memberDashboard = R.menu.memberdashboard;
    public static final int menu_download = R.menu.menu_download;
    public static final int menu_export = R.menu.menu_export;
    public static final int notificationsMenu = R.menu.notificationsmenu;
    public static final int offline_course_card_menu = R.menu.offline_course_card_menu;
}
