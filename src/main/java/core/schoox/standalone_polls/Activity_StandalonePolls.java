/*
 * Hosts the poll list screen by reading a group id and an academy id and handing them to a new
 * StandalonePollsFragment through its arguments. On first launch the ids come from the intent
 * extras; after recreation they come from the saved bundle. onSaveInstanceState writes them back
 * under the same keys that onCreate reads.
 */
package core.schoox.standalone_polls;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_StandalonePolls extends SchooxActivity {
    
    /**
     * Both ids are kept in fields only so that onSaveInstanceState can save them again.
     */
    private int groupId, acadId;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityStandalonePolls);
        setToolbarTitle(SchooxUtils.translate("Group Polls"));
        
        // On a fresh start the intent must carry extras. A missing "groupId" key gives 0 here,
        // while the fragment picks the standalone list only when groupId is -1.
        groupId = savedInstanceState == null
                ? getIntent().getExtras().getInt("groupId", 0)
                : savedInstanceState.getInt("groupId");
        
        acadId = savedInstanceState == null
                ? getIntent().getExtras().getInt("acadId", 0)
                : savedInstanceState.getInt("acadId");
        
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new StandalonePollsFragment();
        Bundle args = new Bundle();
        args.putInt("acadId", acadId);
        args.putInt("groupId", groupId);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        
        // This runs on every onCreate, so after recreation a new fragment with fresh arguments
        // replaces the one the fragment manager restored.
        fragmentTransaction.replace(ViewIds.fragmentContainer, fragment,
                "polls");
        fragmentTransaction.commit();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("groupId", groupId);
        savedInstanceState.putInt("acadId", acadId);
    }
}
