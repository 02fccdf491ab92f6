package core.schoox;

/**
 * Layout resources. Each member names the resource that stands under it in src/main/res.
 */
public final class Layouts {
    public static final int choice_question = R.layout.choice_question;
    public static final int choice_question_header = R.layout.choice_question_header;
    public static final int fill_blank_question = R.layout.fill_blank_question;
    public static final int ordering_question = R.layout.ordering_question;
    public static final int ordering_question_header = R.layout.ordering_question_header;
    public static final int uploadItem = R.layout.uploaditem;
    public static final int wallFilterDialog = R.layout.wallfilterdialog;
}
