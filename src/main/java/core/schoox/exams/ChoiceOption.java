/*
 * One selectable answer of a question: a label, display text, explanation and whether it is
 * correct. The true/false screen uses getText of the first two options as its button captions;
 * everything else is plain storage.
 */
package core.schoox.exams;

public class ChoiceOption extends ExamItem {

    private String label;
    private String text;
    private String explanation;
    private boolean correct;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getLabel() {
        return label;
    }

    public String getText() { return text; }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExplanation() {return explanation;}
}
