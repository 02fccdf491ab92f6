/*
 * Collects style ids as int constants. dialogTheme is the theme both intro dialogs pass to
 * AlertDialog.Builder.
 */
package core.schoox;

public final class StyleIds {
    public static final int dialogTheme = 2131755014;
    public static final int id0007 = 2131755015;
    public static final int id0168 = 2131755368;
    /**
     * From here on, values are read from the generated R.style class instead of written as
     * literals, so they follow the resource build.
     */
    public static final int SchooxSweetDialog = R.style.SchooxSweetDialog;
    public static final int alertDialogTheme = R.style.alertDialogTheme;
    public static final int alert_dialog_theme = R.style.alert_dialog_theme;
    public static final int attachmentsDialogTheme = R.style.attachmentsDialogTheme;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int gamification_dialog = R.style.gamification_dialog;
    public static final int imageViewerTheme = R.style.imageViewerTheme;
    public static final int tabletTheme = R.style.tabletTheme;
}
