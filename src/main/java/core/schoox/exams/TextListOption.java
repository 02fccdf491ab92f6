/*
 * Answer item holding a string list; the getter returns the stored list itself.
 */
package core.schoox.exams;

import java.util.ArrayList;

public class TextListOption extends ExamItem {
    private ArrayList<String> values;

    public void setValues(ArrayList<String> values) {this.values = values;}

    public ArrayList<String> getValues() {
        return values;
    }
}
