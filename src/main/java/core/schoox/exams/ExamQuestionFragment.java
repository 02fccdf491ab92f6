/*
 * Builds the screen for a fill-in-the-blank question. The question text is cut at each bracketed
 * gap, its words are laid into horizontal rows using a per-row character budget measured from the
 * screen width, and an EditText is placed at each gap. Each gap field's view id is its gap number,
 * and that number is also its index into the selections array of the MultiSelectResponse that the
 * host Activity_ExamView holds as its attempt. onCreateView must call loadAttempt before
 * layoutQuestion, because loadAttempt sets hasAnswers and installs the attempt that layoutQuestion
 * fills from. AnswerTextWatcher then writes every edit back into that array and enables the submit
 * button only while every entry is non-empty.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.Colors;
import core.schoox.Drawables;
import core.schoox.Ids;
import core.schoox.Layouts;
import core.schoox.IntroVideoDialog;
import core.schoox.utils.SchooxUtils;

public class ExamQuestionFragment extends Fragment {
    /**
     * Shared by every instance and set from the display metrics in onCreateView; toPixels reads
     * it, so it must be set before any layout runs.
     */
    static private float density;

    /**
     * Pixels available to one row: the screen width minus a 22dp margin, and another 330dp when
     * the activity shows a side panel.
     */
    private int availableWidth;
    private FillBlankQuestion currentQuestion;
    private boolean hasAnswers;
    /**
     * Characters still free on the current row; a word costs its length plus one for its trailing
     * space, a gap costs 14, and resetLineWidth refills it to maxCharsPerLine.
     */
    private int lineRemaining;
    /**
     * Character budget of one full row, measured on each layoutQuestion call from the sample
     * text's width at 15dp.
     */
    private int maxCharsPerLine;
    /**
     * Holds the question's blank count, which loadAttempt sets and uses to size a fresh selections
     * array.
     */
    private int questionIndex;

    private Activity_ExamView examActivity;
    /**
     * The button's tag carries the question's comment, set in onCreateView; the current time
     * serves as the dialog's fragment tag, so each dialog shown gets its own tag.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            IntroVideoDialog.newInstance((String) v.getTag(), SchooxUtils.translate("video"), true).show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };

    private void appendRow(LinearLayout container, LinearLayout row) {
        container.addView(row);
    }

    /**
     * The text is set before the watcher is attached, so filling a field with a stored answer does
     * not run onTextChanged or change the submit button.
     */
    private void setupAnswerField(EditText editText, String answer) {
        editText.setText(answer);
        editText.addTextChangedListener(new AnswerTextWatcher(editText));
    }

    private void layoutQuestion(LinearLayout linearLayout, FillBlankQuestion fillBlankQuestion, MultiSelectResponse multiSelectResponse) {
        // The lazy pattern removes each bracketed gap together with its contents, so "A [x] B [y]
        // C" gives "A ", " B ", " C": one segment more than there are gaps, with a gap after every
        // segment but the last. String.split drops trailing empty strings, so onCreateView appends
        // two spaces to keep a segment after a gap at the very end.
        String[] segments = fillBlankQuestion.getTextWithBlanks().split("\\[.*?]");
        int blankCount = fillBlankQuestion.getBlankCount();
        for (String segment : segments) {
            segment.equals("");
        }
        // Labels wrap their content horizontally and are 34dp tall; addRule(CENTER_VERTICAL) centers them
        // vertically in the row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toPixels(34));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        linearLayout.setPadding(0, 0, 0, 0);
        Display defaultDisplay = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        this.availableWidth = point.x - SchooxUtils.dpToPxForContext(getActivity(), 22);
        if (getActivity().findViewById(Ids.side_panel) != null) {
            this.availableWidth -= SchooxUtils.dpToPxForContext(getActivity(), 330);
        }
        // The paint comes from a label built exactly like the word labels, so the measured widths
        // match what is drawn.
        Paint paint = createTextLabel().getPaint();
        paint.setTextSize((float) SchooxUtils.dpToPxForContext(getActivity(), 15));
        this.maxCharsPerLine = 1;
        // Count how many characters of the sample text fit into the available width
        while (true) {
            int chars = this.maxCharsPerLine;
            if (chars > 457 || ((float) this.availableWidth) < paint.measureText("xyza89abcd efghijk lmnop1323qrstu456 vwxyz789abcdef ghijklmNOp1323qrStU456 vwxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz132334567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890", 0, chars)) {
                break;
            }
            this.maxCharsPerLine = chars + 1;
        }
        LinearLayout row = createRow();
        row.setOrientation(LinearLayout.HORIZONTAL);
        resetLineWidth();
        TextView label = createTextLabel();
        label.setLayoutParams(layoutParams);
        // Gaps are numbered in text order from 0; the number becomes the field's id, and so its
        // index into the selections array here and in AnswerTextWatcher.
        int blankId = 0;
        for (int segmentIndex = 0; segmentIndex < segments.length; segmentIndex++) {
            // Each line break becomes a separate "###" token; "\r\n" is replaced first so that a
            // CR-LF pair yields one token, not two.
            for (String word : segments[segmentIndex].replace("\r\n", " ### ").replace("\r", " ### ").replace("\n", " ### ").split(" ")) {
                // The marker closes the current row and starts an empty one.
                if (word.equalsIgnoreCase("###")) {
                    appendRow(linearLayout, row);
                    row = createRow();
                    resetLineWidth();
                } else if (fitsRemaining(word)) {
                    TextView wordLabel = createTextLabel();
                    wordLabel.setText(word + " ");
                    wordLabel.setLayoutParams(layoutParams);
                    row.addView(wordLabel);
                    consumeWidth(word);
                } else {
                    appendRow(linearLayout, row);
                    row = createRow();
                    resetLineWidth();
                    if (fitsFullLine(word)) {
                        TextView wordLabel = createTextLabel();
                        wordLabel.setText(word + " ");
                        wordLabel.setLayoutParams(layoutParams);
                        row.addView(wordLabel);
                        consumeWidth(word);
                    } else {
                        // The word is longer than a whole line: split it into hyphenated pieces
                        int pieceCount = ((word.length() - this.lineRemaining) / this.maxCharsPerLine) + 1 + 1;
                        int end = this.lineRemaining;
                        int start = 0;
                        for (int piece = 0; piece < pieceCount; piece++) {
                            TextView pieceLabel = createTextLabel();
                            String suffix;
                            // The piece that reaches the end of the word gets no hyphen and stays
                            // on the row, leaving the budget minus its length.
                            if (end > word.length()) {
                                end = word.length();
                                this.lineRemaining = this.maxCharsPerLine - (end - start);
                                suffix = "";
                            } else {
                                suffix = "-";
                            }
                            pieceLabel.setText(word.subSequence(start, end) + suffix);
                            pieceLabel.setLayoutParams(layoutParams);
                            row.addView(pieceLabel);
                            if (suffix.equals("")) {
                                this.lineRemaining = this.maxCharsPerLine - (end - start);
                            } else {
                                // Each hyphenated piece closes its row; the next piece covers the
                                // following maxCharsPerLine characters on a new row.
                                int nextEnd = this.maxCharsPerLine + end;
                                appendRow(linearLayout, row);
                                row = createRow();
                                start = end;
                                end = nextEnd;
                            }
                        }
                    }
                }
            }
            if (segmentIndex < segments.length - 1) {
                // A gap goes on the current row when at least 14 characters remain there, and
                // otherwise after a row break.
                if (hasRoomForBlank()) {
                    EditText answerField = createAnswerField();
                    answerField.setId(blankId);
                    blankId++;
                    // With an attempt, the selections array is created or grown to blankCount so
                    // that the field's id is a valid index; existing entries keep their places.
                    if (multiSelectResponse != null) {
                        if (multiSelectResponse.getSelections() == null) {
                            multiSelectResponse.setSelections(new String[blankCount]);
                        }
                        if (multiSelectResponse.getSelections().length < blankCount) {
                            String[] grown = new String[blankCount];
                            int oldLength = multiSelectResponse.getSelections().length;
                            for (int index = 0; index < oldLength; index++) {
                                grown[index] = multiSelectResponse.getSelections()[index];
                            }
                            multiSelectResponse.setSelections(grown);
                        }
                        // Any failure reading the stored entry is logged, and the field starts
                        // empty.
                        try {
                            setupAnswerField(answerField, multiSelectResponse.getSelections()[answerField.getId()]);
                        } catch (Exception e) {
                            SchooxUtils.logError(e);
                            setupAnswerField(answerField, "");
                        }
                        // The field's text is written back so that the array entry matches what
                        // the field shows from the start.
                        multiSelectResponse.getSelections()[answerField.getId()] = answerField.getText().toString();
                    } else {
                        // Without an attempt nothing is stored; only the activity's focused gap is
                        // updated.
                        this.examActivity.focusedGapId = answerField.getId();
                    }
                    // Gap fields have a fixed size of 100dp by 34dp and are centered vertically
                    // like the word labels.
                    RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(toPixels(100), toPixels(34));
                    fieldParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    answerField.setLayoutParams(fieldParams);
                    row.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toPixels(34)));
                    row.addView(answerField);
                    TextView spaceLabel = createTextLabel();
                    spaceLabel.setText(" ");
                    spaceLabel.setLayoutParams(layoutParams);
                    row.addView(spaceLabel);
                    // A field plus its trailing space label is charged as 14 characters, the same
                    // amount hasRoomForBlank requires.
                    consumeBlankWidth(true);
                } else {
                    // There is not enough room, so the gap opens a new row, where the full budget
                    // is available.
                    appendRow(linearLayout, row);
                    row = createRow();
                    resetLineWidth();
                    EditText answerField = createAnswerField();
                    answerField.setId(blankId);
                    blankId++;
                    if (multiSelectResponse != null) {
                        if (multiSelectResponse.getSelections() == null) {
                            multiSelectResponse.setSelections(new String[blankCount]);
                        }
                        // Here the array grows only to id + 1, and the new slots are filled with
                        // empty strings; e.g. a 2-entry array with gap id 3 becomes 4 entries,
                        // with slots 2 and 3 set to "".
                        if (multiSelectResponse.getSelections().length < answerField.getId() + 1) {
                            int oldLength = multiSelectResponse.getSelections().length;
                            int needed = answerField.getId() + 1;
                            String[] grown = new String[needed];
                            System.arraycopy(multiSelectResponse.getSelections(), 0, grown, 0, oldLength);
                            multiSelectResponse.setSelections(grown);
                            for (int index = oldLength; index < needed; index++) {
                                multiSelectResponse.getSelections()[index] = "";
                            }
                        }
                        try {
                            setupAnswerField(answerField, multiSelectResponse.getSelections()[answerField.getId()]);
                        } catch (Exception e2) {
                            setupAnswerField(answerField, "");
                        }
                        multiSelectResponse.getSelections()[answerField.getId()] = answerField.getText().toString();
                    } else {
                        this.examActivity.focusedGapId = answerField.getId();
                    }
                    RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(toPixels(100), toPixels(34));
                    fieldParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    answerField.setLayoutParams(fieldParams);
                    row.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toPixels(34)));
                    row.addView(answerField);
                    TextView spaceLabel = createTextLabel();
                    spaceLabel.setText(" ");
                    spaceLabel.setLayoutParams(layoutParams);
                    row.addView(spaceLabel);
                    consumeBlankWidth(true);
                }
            }
        }
        // The last row is added here, because rows are otherwise appended only when they close.
        appendRow(linearLayout, row);
    }

    /**
     * Fields stay editable unless the attempt held stored answers and the exam locks answers.
     */
    private EditText createAnswerField() {
        EditText editText = new EditText(getActivity());
        editText.setPadding(SchooxUtils.dpToPxForContext(getActivity(), 4), 0, SchooxUtils.dpToPxForContext(getActivity(), 4), 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setSingleLine();
        editText.setTextSize(15.0f);
        editText.setCursorVisible(true);
        editText.setTextColor(getResources().getColor(Colors.answer_text));
        editText.setEnabled(!this.hasAnswers || !this.examActivity.getExam().isAnswerLocked());
        editText.setBackgroundResource(Drawables.answer_field_background);
        return editText;
    }

    private LinearLayout createRow() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    private TextView createTextLabel() {
        TextView textView = new TextView(getActivity());
        textView.setLineSpacing(0.0f, 1.6f);
        textView.setSingleLine(true);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(15.0f);
        textView.setTextColor(Color.rgb(39, 39, 39));
        return textView;
    }

    /**
     * Installs the attempt on the activity and sets the submit button's visibility. A missing
     * response, or one whose selections array is empty, starts a fresh attempt with one null slot
     * per gap and a visible submit button.
     */
    private void loadAttempt(FillBlankQuestion fillBlankQuestion) {
        this.questionIndex = fillBlankQuestion.getBlankCount();
        if (fillBlankQuestion.getResponse() == null || ((MultiSelectResponse) fillBlankQuestion.getResponse()).getSelections().length == 0) {
            this.hasAnswers = false;
            this.examActivity.submitButton.setVisibility(View.VISIBLE);
            MultiSelectResponse multiSelectResponse = new MultiSelectResponse();
            multiSelectResponse.setSelections(new String[this.questionIndex]);
            this.examActivity.setAttempt(multiSelectResponse);
            return;
        }
        // Otherwise the result of copy() on the stored response becomes the attempt, and the
        // submit button stays visible only for status 3.
        this.hasAnswers = true;
        QuestionState copy = ((MultiSelectResponse) fillBlankQuestion.getResponse()).copy();
        this.examActivity.setAttempt(copy);
        if (copy.getStatus() != 3) {
            this.examActivity.submitButton.setVisibility(View.INVISIBLE);
        } else {
            this.examActivity.submitButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean fitsRemaining(String word) {
        return word.length() <= this.lineRemaining;
    }

    private boolean hasRoomForBlank() {
        // 14 characters is the budget a gap field takes up on a row.
        return this.lineRemaining >= 14;
    }

    private void consumeWidth(String word) {
        // The extra 1 pays for the space after the word; e.g. with 20 characters left, "hello"
        // leaves 14.
        this.lineRemaining -= word.length() + 1;
    }

    private void consumeBlankWidth(boolean z) {
        this.lineRemaining -= 14;
    }

    private void resetLineWidth() {
        this.lineRemaining = this.maxCharsPerLine;
    }

    private boolean fitsFullLine(String word) {
        return word.length() <= this.maxCharsPerLine;
    }

    /**
     * Truncates toward zero: 34dp at density 2.75 is 93.5, which gives 93 pixels.
     */
    public int toPixels(int dp) {
        return (int) (((float) dp) * density);
    }

    /**
     * Builds the view each time it is created. It fetches the current question from the activity,
     * loads the attempt, fills in the number, text and optional help and video buttons, and lays
     * out the gaps. It then disables submit until AnswerTextWatcher sees every gap filled.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        setRetainInstance(true);
        density = getResources().getDisplayMetrics().density;
        View rootView = layoutInflater.inflate(Layouts.fill_blank_question, viewGroup, false);
        this.examActivity = (Activity_ExamView) getActivity();
        this.currentQuestion = (FillBlankQuestion) this.examActivity.getExam().getQuestions().get(this.examActivity.getCurrentIndex());
        FillBlankQuestion fillBlankQuestion = this.currentQuestion;
        // The two added spaces keep a final segment after a trailing gap; the change is stored on
        // the question object itself.
        fillBlankQuestion.setTextWithBlanks(fillBlankQuestion.getTextWithBlanks() + "  ");
        loadAttempt(this.currentQuestion);
        TextView numberText = (TextView) rootView.findViewById(Ids.question_number);
        numberText.setText(String.valueOf(this.examActivity.getCurrentIndex() + 1));
        TextView questionText = (TextView) rootView.findViewById(Ids.question_text);
        SchooxUtils.setFormattedText(questionText, this.currentQuestion.getText());
        TextView answersLabel = (TextView) rootView.findViewById(Ids.answers_label);
        answersLabel.setText(SchooxUtils.translate("Answers"));
        answersLabel.setTypeface(answersLabel.getTypeface(), Typeface.BOLD);
        ImageView helpButton = (ImageView) rootView.findViewById(Ids.help_button);
        if (this.currentQuestion.getHint() != null) {
            helpButton.setVisibility(View.VISIBLE);
            this.examActivity.setHelpUrl(this.currentQuestion.getHint());
            helpButton.setOnClickListener(this.examActivity.helpListener);
        } else {
            helpButton.setVisibility(View.GONE);
        }
        ImageView videoButton = (ImageView) rootView.findViewById(Ids.video_button);
        if (this.currentQuestion.getComment() != null) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setTag(this.currentQuestion.getComment());
            videoButton.setOnClickListener(this.videoClickListener);
        } else {
            videoButton.setVisibility(View.GONE);
        }
        // The attempt passed in is the one that loadAttempt has just installed on the activity.
        layoutQuestion((LinearLayout) rootView.findViewById(Ids.blanks_container), this.currentQuestion, (MultiSelectResponse) this.examActivity.getAttempt());
        this.examActivity.submitButton.setEnabled(false);
        return rootView;
    }

    /**
     * There is one watcher per gap field, and it identifies its gap by the field's id.
     */
    public class AnswerTextWatcher implements TextWatcher {

        EditText editText;

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        AnswerTextWatcher(EditText editText2) {
            this.editText = editText2;
        }

        /**
         * Marks this gap as focused, recovers the attempt if it is missing, stores the trimmed
         * text at the gap's index, and checks again whether submit can be enabled.
         */
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            ExamQuestionFragment.this.examActivity.focusedGapId = this.editText.getId();
            if (ExamQuestionFragment.this.examActivity.getAttempt() == null || ((MultiSelectResponse) ExamQuestionFragment.this.examActivity.getAttempt()).getSelections() == null) {
                ExamQuestionFragment examQuestionFragment = ExamQuestionFragment.this;
                examQuestionFragment.loadAttempt(examQuestionFragment.currentQuestion);
            }
            ((MultiSelectResponse) ExamQuestionFragment.this.examActivity.getAttempt()).getSelections()[this.editText.getId()] = this.editText.getText().toString().trim();
            int length = ((MultiSelectResponse) ExamQuestionFragment.this.examActivity.getAttempt()).getSelections().length;
            boolean allFilled = true;
            int index = 0;
            // Stops at the first empty entry; e.g. entries "a", "", "c" leave submit disabled,
            // while three non-empty entries enable submit and show it.
            while (true) {
                if (index >= length) {
                    break;
                } else if (((MultiSelectResponse) ExamQuestionFragment.this.examActivity.getAttempt()).getSelections()[index].equals("")) {
                    allFilled = false;
                    break;
                } else {
                    index++;
                }
            }
            if (!allFilled) {
                ExamQuestionFragment.this.examActivity.submitButton.setEnabled(false);
            } else {
                ExamQuestionFragment.this.examActivity.submitButton.setEnabled(true);
                ExamQuestionFragment.this.examActivity.submitButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
