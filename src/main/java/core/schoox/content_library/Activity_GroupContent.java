package core.schoox.content_library;

import android.os.Bundle;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * A group's content library: the library list for the group's items, optionally opening straight
 * into uploading new content.
 */
public class Activity_GroupContent extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_group_content);
        setToolbarTitle(SchooxUtils.translate("Library"));
        enableHomeButton();

        if (savedInstanceState == null) {
            LibraryPagerFragment fragment = LibraryPagerFragment.newInstance(null, null, "",
                    Application_Schoox.getInstance().getAcademy().getAcademyId(), false);
            // The library reads the group and the upload request from its arguments.
            fragment.getArguments().putInt("groupId", getIntent().getIntExtra("groupId", 0));
            fragment.getArguments().putBoolean("openUpload", getIntent().getBooleanExtra("openUpload", false));
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragmentContainer, fragment)
                    .commit();
        }
    }
}
