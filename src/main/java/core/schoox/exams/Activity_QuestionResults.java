/*
 * Lists an exam's questions with their results and feedback, and opens the details screen for one
 * question when it is picked. The question list, the title and the byAdmin flag come from the
 * intent on first launch and from saved state afterwards, under the keys that onSaveInstanceState
 * writes. byAdmin chooses the empty-state wording and whether the admin note can show. Either the
 * list or the empty layout is shown, depending on whether any questions arrived. Picking a row in
 * ExamQuestionAdapter2 calls back into onAnswerSelected, which starts
 * Activity_QuestionResultDetails.
 */
package core.schoox.exams;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_QuestionResults extends SchooxActivity implements ExamQuestionAdapter2.AnswerListener {

    private ArrayList<BaseQuestion> questions;
    private String title;

    private RecyclerView recyclerView;

    private TextView titleText;
    private TextView noteText;

    private LinearLayout emptyLayout;
    private TextView emptyText;

    private boolean byAdmin;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_question_results);

        if (savedInstanceState == null) {
            questions = (ArrayList<BaseQuestion>) getIntent().getExtras().getSerializable("exam");
            title = getIntent().getExtras().getString("title");
            byAdmin = getIntent().getExtras().getBoolean("byAdmin", false);
        } else {
            questions = (ArrayList<BaseQuestion>) savedInstanceState.getSerializable("exam");
            title = savedInstanceState.getString("title");
            byAdmin = savedInstanceState.getBoolean("byAdmin", false);
        }

        setActivityTitle(title);

        titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setTypeface(SchooxUtils.typeface);

        titleText.setText(SchooxUtils.translate("View Results & Feedback"));

        // If results has been set by an admin we show a note
        noteText = (TextView) findViewById(ViewIds.note_text);
        noteText.setText(SchooxUtils.translate("Please note that the final score is edited by an admin."));

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity itself is the adapter's AnswerListener, so row picks arrive in
        // onAnswerSelected.
        ExamQuestionAdapter2 questionAdapter = new ExamQuestionAdapter2(questions, this);
        recyclerView.setAdapter(questionAdapter);

        emptyLayout = (LinearLayout) findViewById(ViewIds.empty_layout);
        emptyText = (TextView) findViewById(ViewIds.empty_text);
        if(byAdmin) {
            emptyText.setText(SchooxUtils.translate("The report is not available because this exam attempt has been marked as complete by an admin."));
            // The note shows only when the admin-marked attempt still has questions. A null or
            // empty list hides it, so only the empty message remains.
            noteText.setVisibility(questions != null && !questions.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            emptyText.setText(SchooxUtils.translate("This exam has no questions."));
            noteText.setVisibility(View.GONE);
        }
        // Exactly one of the empty layout and the list shows. A null or empty list makes the empty
        // layout visible and removes the list. A non-empty list shows the list and hides the empty
        // layout as INVISIBLE, which still reserves its space.
        emptyLayout.setVisibility(questions != null && !questions.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        recyclerView.setVisibility(questions != null && !questions.isEmpty() ? View.VISIBLE : View.GONE);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button finishes the activity, returning to whichever screen started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putSerializable("exam", questions);
        outState.putString("title", title);
        outState.putBoolean("byAdmin", byAdmin);
    }

    @Override
    public void onAnswerSelected(BaseQuestion question, int position) {
        // The keys question and position match what Activity_QuestionResultDetails reads from its
        // intent extras.
        Bundle extras = new Bundle();
        extras.putSerializable("question", question);

        extras.putInt("position", position);

        Intent intent = new Intent(this, Activity_QuestionResultDetails.class);
        intent.putExtras(extras);
        startActivity(intent);

        SchooxUtils.logDebug(question.toString());
    }
}
