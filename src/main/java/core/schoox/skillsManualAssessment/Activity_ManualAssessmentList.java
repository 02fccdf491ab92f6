/*
 * Hosts the list of manual assessments for one member. The AssessmentContext that
 * Activity_SelectMember puts under the "viewModel" extra goes to ManualAssessmentFragment, and the
 * screen title depends on whether the training is the user's own.
 */
package core.schoox.skillsManualAssessment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_ManualAssessmentList  extends SchooxActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_holder);

        // The launching intent must carry extras, since getExtras() is read without a null check
        // before the cast.
        AssessmentContext viewModel = (AssessmentContext) getIntent().getExtras().getSerializable("viewModel");


        ManualAssessmentFragment fragment = ManualAssessmentFragment.newInstance(viewModel);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragment_container, fragment);
        transaction.commit();

        if (viewModel.isOwnTraining())
            setScreenTitle(SchooxUtils.translate("Self Assessment"));
        else
            setScreenTitle(SchooxUtils.translate("Perform Assessment"));
    }

}
