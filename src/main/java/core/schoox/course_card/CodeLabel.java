package core.schoox.course_card;

/** Represents an object that contains two textual information, code-label pair. E.g. id and displayed name of an object.*/
public class CodeLabel {

    private int code;
    private String label;

    /**
     * The label may be null; it is stored as given.
     */
    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
