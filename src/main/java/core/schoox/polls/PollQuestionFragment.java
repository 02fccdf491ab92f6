/*
 * Shows one poll question, either as a free-text field or as a list of selectable choices, with
 * back and next buttons beneath it. newInstance packs the question and its position into
 * arguments, and onCreate reads them back into the index, total and position flags. onCreateView
 * then builds the header, picks the answer mode from question.isRequired(), and wires the buttons
 * from those flags. Text edits and list selections both pass through onOptionSelected, which
 * recolours the number badge and forwards the answer to the host listener. That listener is found
 * in onAttach and cleared in onDetach.
 */
package core.schoox.polls;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class PollQuestionFragment extends Fragment implements OptionListAdapter.OnOptionSelectedListener {

    private PollQuestion question;
    private int total, index, selectedId;
    private boolean singleQuestion, firstQuestion, lastQuestion;
    private TextView questionNumberText, totalText, headerText;
    private TextView questionText;
    private ScrollView scrollView;
    private OptionListAdapter optionAdapter;
    private PollDetailFragment.PollFragmentListener listener;
    private RecyclerView optionsList;
    private EditText answerInput;

    /**
     * Packs the question, the question count, the zero-based position and the preselected choice
     * id into the arguments that onCreate reads back. A selectedChoice of -1 makes the number
     * badge start as unanswered. The ints are stored as boxed serializable values, which getInt
     * still reads back as ints.
     */
    public static PollQuestionFragment newInstance(PollQuestion question, int selectedChoice, int total, int questionOrder) {
        PollQuestionFragment f = new PollQuestionFragment();
        Bundle b= new Bundle();
        b.putSerializable("question", question);
        b.putSerializable("total", total);
        b.putSerializable("index", questionOrder);
        b.putSerializable("selected_id", selectedChoice);
        f.setArguments(b);
        return f;
    }


    /**
     * Must run after onCreate, because the buttons' visibility, opacity and label all depend on
     * the singleQuestion, firstQuestion and lastQuestion flags derived there.
     */
    private void setupNavButtons(View view) {

        // back-nav button
        LinearLayout previousButton = (LinearLayout) view.findViewById(ViewIds.previousButton);
        previousButton.setVisibility(singleQuestion?View.GONE:View.VISIBLE);
        // On the first question the back button is only dimmed to 0.7 opacity; it stays visible
        // and its click handler still runs.
        previousButton.setAlpha(firstQuestion?0.7f:1f);
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PollDetailFragment.PollFragmentListener parentListener = listener;
                // Requests section index minus two. For the question at index 3 this asks for 1,
                // while the next button on the same question asks for 3.
                parentListener.onSectionSelected(index-1-1);
            }
        });

        // next-nav button
        LinearLayout endNextButton = (LinearLayout) view.findViewById(ViewIds.nextButton);
        TextView endNextText = (TextView) view.findViewById(ViewIds.nextButtonText);
        // A single question or the last question shows End; every other question shows Next.
        endNextText.setText((!lastQuestion && !singleQuestion)?"Next":"End");
        endNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PollDetailFragment.PollFragmentListener parentListener = listener;
                // Only lastQuestion decides the action. A single question has index 0 and total 1,
                // so it is also last, and End resets the poll.
                if (lastQuestion) {
                    parentListener.onPollReset();
                } else {

                    parentListener.onSectionSelected(index);
                }
            }
        });
    }

    /**
     * Switches the answer area to free text: the choice list is hidden and the input is cleared
     * before the watcher is attached, so the clearing does not report an answer.
     */
    private void showTextAnswer() {
        headerText.setText(SchooxUtils.translate("Answer"));
        optionsList.setVisibility(View.GONE);
        answerInput.setVisibility(View.VISIBLE);
        answerInput.setText("");
        answerInput.setHint(SchooxUtils.translate("Type your answer here.."));
        answerInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        answerInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit. Newlines are stripped, and the text is reported against the
            // first choice's id, so a text question needs at least one choice. Deleting everything
            // reports an empty string, which turns the badge back to unanswered.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = answerInput.getText().toString().replaceAll("\n", "");
                onOptionSelected(((PollChoice) question.getChoices().get(0)).getId(), value, true);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        answerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard once the input loses focus. It goes through getActivity,
                // so the fragment must still be attached.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Switches to the choice list. The adapter gets this fragment as its selection listener and
     * selectedId so it can mark the earlier choice.
     */
    private void showOptions() {
        optionsList.setVisibility(View.VISIBLE);
        answerInput.setVisibility(View.GONE);
        headerText.setText(SchooxUtils.translate("Answers"));
        optionsList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        optionsList.setLayoutManager(mLayoutManager);
        // Nested scrolling is off so the enclosing ScrollView scrolls the whole question instead
        // of the list scrolling on its own.
        optionsList.setNestedScrollingEnabled(false);
        optionAdapter = new OptionListAdapter(question.getChoices(), this, selectedId);
        optionsList.setAdapter(optionAdapter);
    }

    /**
     * Shared by the text watcher and the choice list: recolours the number badge, then hands the
     * question id, choice id, position, mode and text to the host. A text answer of "" marks the
     * question unanswered, while any picked choice marks it answered.
     */
    @Override
    public void onOptionSelected(int choiceId, String answer, boolean isText) {
        if (isText) {
            questionNumberText.setBackground(getResources().getDrawable(answer.equals("")?DrawableIds.questionNumberUnanswered:DrawableIds.questionNumberAnswered));
        } else {
            questionNumberText.setBackground(getResources().getDrawable(DrawableIds.questionNumberAnswered));
        }
        PollDetailFragment.PollFragmentListener parentListener = listener;
        parentListener.onStatsRequested(question.getId(), choiceId, index, isText, answer);
    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * The host is taken from the activity first and the parent fragment second; with neither,
     * attaching fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PollDetailFragment.PollFragmentListener) {
            listener = (PollDetailFragment.PollFragmentListener)context;
        }
        else if (getParentFragment() instanceof PollDetailFragment.PollFragmentListener) {
            listener = (PollDetailFragment.PollFragmentListener)getParentFragment();
        }
        else {
            throw new RuntimeException(context.toString() + " must implement FragmentPollListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = (PollQuestion)getArguments().getSerializable("question");
            total = getArguments().getInt("total");
            index = getArguments().getInt("index");
            selectedId = getArguments().getInt("selected_id");
            // The flags come from the zero-based index. With total 5, index 0 is first and index 4
            // is last; total 1 with index 0 makes all three true. Without arguments the fields
            // keep their defaults.
            singleQuestion = (total == 1);
            firstQuestion = (index == 0);
            lastQuestion = (total == index+1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the header, answer area and navigation from the fields set in onCreate, so
        // arguments must have been supplied or question is null here.
        View v = inflater.inflate(LayoutIds.fragmentPollQuestion, null);

        scrollView = (ScrollView) v.findViewById(ViewIds.questionScroll);

        // question header
        TextView questionHeaderText = (TextView) v.findViewById(ViewIds.questionHeader);
        questionHeaderText.setTypeface(SchooxUtils.typeface);
        questionHeaderText.setText(SchooxUtils.translate("Question"));
        questionNumberText = (TextView) v.findViewById(ViewIds.questionNumber);
        questionNumberText.setTypeface(SchooxUtils.typeface);
        // The shown number is one-based: index 2 displays 3 out of total.
        questionNumberText.setText(String.valueOf(index+1));
        TextView outofText = (TextView) v.findViewById(ViewIds.outOfLabel);
        outofText.setTypeface(SchooxUtils.typeface);
        outofText.setText(" " + SchooxUtils.translate("out of") + " ");
        totalText = (TextView) v.findViewById(ViewIds.totalCount);
        totalText.setTypeface(SchooxUtils.typeface);
        totalText.setText(String.valueOf(total));


        questionText = (TextView) v.findViewById(ViewIds.questionText);
        SchooxUtils.setFormattedText(questionText, question.getText());

        headerText = (TextView) v.findViewById(ViewIds.answersHeader);
        headerText.setTypeface(SchooxUtils.typeface);
        optionsList = (RecyclerView) v.findViewById(ViewIds.answersList);
        answerInput = (EditText) v.findViewById(ViewIds.answerInput);
        answerInput.setTypeface(SchooxUtils.typeface);

        // A selectedId of -1 starts the badge as unanswered; any other value starts it as
        // answered.
        questionNumberText.setBackgroundResource(selectedId == -1 ? DrawableIds.questionNumberUnanswered : DrawableIds.questionNumberAnswered);

        // isRequired selects the mode: true gives the free-text input, false gives the choice
        // list.
        if (question.isRequired())
            // display text input view
            showTextAnswer();
        else
            // display options for choosing
            showOptions();
        scrollToTop();
        setupNavButtons(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference. The button and answer callbacks read listener only when they
        // fire, so they must not fire after detach.
        listener = null;
    }
}
