package core.schoox.skillsRequestAssessment.selectMember;

import android.content.Intent;
import android.os.Bundle;

import core.schoox.skillsRequestAssessment.Activity_RequestAssessment;
import core.schoox.skillsTrackRequest.selectMember.MemberSummary;
import core.schoox.utils.SchooxUtils;

/**
 * Picks the member whose skills assessment is requested: the assess-request member lists of
 * skillsTrackRequest.selectMember ("acadId" extra), with the chosen member going on to
 * Activity_RequestAssessment.
 */
public class Activity_SelectMember extends core.schoox.skillsTrackRequest.selectMember.Activity_SelectMember {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(SchooxUtils.translate("Request Assessment"));
    }

    @Override
    public void onMemberSelected(MemberSummary member) {
        Intent intent = new Intent(this, Activity_RequestAssessment.class);
        intent.putExtra("academyId", getIntent().getLongExtra("acadId", -1));
        intent.putExtra("userId", member.getId());
        intent.putExtra("memberName", member.getName() + " " + member.getSurname());
        startActivity(intent);
    }
}
