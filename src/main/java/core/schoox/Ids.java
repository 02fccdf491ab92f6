/*
 * Static copies of the R.id view ids, each read from R when the class first loads, so code can
 * reach views through these names; the fields are kept in alphabetical order.
 */
package core.schoox;

/**
 * View id resources. Each member names the resource that stands under it in src/main/res.
 */
public final class Ids {
    /**
     * The post-filter names come in sets that share a prefix: allPosts, pending, scheduled and
     * userPosts each have Label, Option and Radio, and all but allPosts also have a Row.
     */
    public static final int allPostsLabel = R.id.allPostsLabel;
    public static final int allPostsOption = R.id.allPostsOption;
    public static final int allPostsRadio = R.id.allPostsRadio;
    public static final int answers_label = R.id.answers_label;
    public static final int applyButton = R.id.applyButton;
    public static final int blanks_container = R.id.blanks_container;
    public static final int choices_list = R.id.choices_list;
    /**
     * Each field reads its R.id directly, so removing one of these id resources from src/main/res
     * breaks the build here.
     */
    public static final int dismissArea = R.id.dismissArea;
    public static final int dismissFrame = R.id.dismissFrame;
    public static final int dismissLayout = R.id.dismissLayout;
    public static final int dismissRow = R.id.dismissRow;
    public static final int help_button = R.id.help_button;
    public static final int pendingLabel = R.id.pendingLabel;
    public static final int pendingOption = R.id.pendingOption;
    public static final int pendingRadio = R.id.pendingRadio;
    public static final int pendingRow = R.id.pendingRow;
    /**
     * question_number and question_text keep their underscores because each Java name matches its
     * resource name exactly.
     */
    public static final int question_number = R.id.question_number;
    public static final int question_text = R.id.question_text;
    public static final int scheduledLabel = R.id.scheduledLabel;
    public static final int scheduledOption = R.id.scheduledOption;
    public static final int scheduledRadio = R.id.scheduledRadio;
    public static final int scheduledRow = R.id.scheduledRow;
    public static final int side_panel = R.id.side_panel;
    public static final int uploadAction = R.id.uploadAction;
    public static final int uploadProgress = R.id.uploadProgress;
    public static final int uploadTitle = R.id.uploadTitle;
    public static final int userPostsLabel = R.id.userPostsLabel;
    public static final int userPostsOption = R.id.userPostsOption;
    public static final int userPostsRadio = R.id.userPostsRadio;
    public static final int userPostsRow = R.id.userPostsRow;
    public static final int video_button = R.id.video_button;
}
