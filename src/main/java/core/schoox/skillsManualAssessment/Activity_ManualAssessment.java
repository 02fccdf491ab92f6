/*
 * Shows the assessment screen for one training. It reads the AssessmentDetails passed under the
 * "viewModel" intent extra, places SkillsManualAssessmentFragment in the fragment container, and
 * sets the screen title.
 */
package core.schoox.skillsManualAssessment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_ManualAssessment extends SchooxActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_holder);

        AssessmentDetails viewModel = (AssessmentDetails) getIntent().getExtras().getSerializable("viewModel");


        SkillsManualAssessmentFragment fragment = SkillsManualAssessmentFragment.newInstance(viewModel);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragment_container, fragment);
        transaction.commit();

        // The title is Self Assessment when the training's id equals the signed-in user's id, and
        // Perform Assessment otherwise.
        boolean isMe = viewModel.getTraining().getId() == getCurrentUser().getId();
        if (isMe)
            setScreenTitle(SchooxUtils.translate("Self Assessment"));
        else
            setScreenTitle(SchooxUtils.translate("Perform Assessment"));
    }

}
