/*
 * Hosts the group create or edit form and passes on its save result. The create flag and group id
 * come from the intent on first start or from the saved bundle after recreation. They pick the
 * toolbar title and are passed to the GroupEditFragment, which is added once. When the fragment
 * reports a saved group through onGroupSaved, the group goes out in a local broadcast whose action
 * depends on the mode, and the activity closes.
 */
package core.schoox.groups;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_EditGroup extends SchooxActivity implements GroupEditFragment.GroupListener {

    GroupCard outGroup = null;
    int step;

    private boolean isCreate;
    private int groupId;

    @Override
    public void onGroupSaved(GroupCard group) {
        // Both branches put the group under the "newGroup" extra; only the action differs:
        // "newGroup" after a create and "refreshGroupCard" after an edit.
        if (isCreate) {
            Intent intent = new Intent("newGroup");
            intent.putExtra("newGroup", group);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else {
            Intent intent = new Intent("refreshGroupCard");
            intent.putExtra("newGroup", group);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // A missing flag means create mode, and a missing id gives 0.
            isCreate = getIntent().getBooleanExtra("isCreate", true);
            groupId = getIntent().getIntExtra("groupId", 0);
        } else {
            isCreate = savedInstanceState.getBoolean("isCreate");
            groupId = savedInstanceState.getInt("groupId");
            outGroup = (GroupCard) savedInstanceState.getSerializable("outGroup");
        }

        setContentView(LayoutIds.activityEditGroup);

        setToolbarTitle(SchooxUtils.translate(isCreate ? "Create New Group" : "Edit Group"));

        // A new fragment is added only on first creation; after recreation the restored one stays.
        if (savedInstanceState == null) {
            GroupEditFragment fragment = GroupEditFragment.newInstance(isCreate, groupId);
            addFragment(ViewIds.editGroupContainer, fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("step", step);
        outState.putSerializable("outGroup", outGroup);
        outState.putBoolean("isCreate", isCreate);
        outState.putInt("groupId", groupId);
    }
}
