/*
 * Shows the result details of one exam question. It reads a BaseQuestion and its list position
 * from the saved state or, on first launch, from the launching intent, then hosts a
 * QuestionFragment built from the current academy id, that question and that position.
 * onSaveInstanceState writes both values back under the same keys, so a recreated activity
 * rebuilds the same fragment.
 */
package core.schoox.exams;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_QuestionResultDetails extends SchooxActivity {

    private Application_Schoox application;

    private BaseQuestion question;
    private int position;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_question_result_details);

        // A non-null savedInstanceState means the activity is being recreated, so the saved copy
        // is used instead of the intent extras. On first launch the intent must carry both keys.
        if (savedInstanceState != null) {
            question = (BaseQuestion) savedInstanceState.getSerializable("question");
            position = savedInstanceState.getInt("position");
        }
        else {
            question = (BaseQuestion) getIntent().getExtras().getSerializable("question");
            position = getIntent().getExtras().getInt("position");
        }

        application = (Application_Schoox) getApplication();

        setActivityTitle(SchooxUtils.translate("Results"));
        setupToolbar();


        FragmentManager fm = getSupportFragmentManager();

        QuestionFragment frag = QuestionFragment.newInstance(
                application.getAcademy().getId(),
                question,
                position
        );

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ViewIds.fragment_container, frag, "questionResultDetails");
        // commitNow applies the replacement synchronously, so the fragment is in place before
        // onCreate returns.
        ft.commitNow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putSerializable("question", question);
        outState.putInt("position", position);
    }

}
