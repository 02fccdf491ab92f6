/*
 * Screen that hosts a single prerequisites fragment. onCreate reads its settings from the saved
 * state when there is one and from the intent extras otherwise, sets the toolbar title from them,
 * and then puts a new fragment built from the same values into the container. onSaveInstanceState
 * writes those values back under the same keys, so a recreated screen keeps them.
 */
package core.schoox.prerequisites;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_Prerequisites extends SchooxActivity {
	private int mode;
	private int courseId;
	private int academyId;
	private int tpId;
	private int eventId;
	private String eventType;
	private boolean equivalent;
	private boolean managed;

	private void updateTitle() {
		String title;
		// eventType cannot be null here because both reads pass an empty-string default, so
		// equivalent with no event type gives "Equivalent" and with any type gives "Equivalent
		// Events".
		if (equivalent && eventType.equals("")) {
			title = SchooxUtils.translate("Equivalent");
		} else if (equivalent) {
			title = SchooxUtils.translate("Equivalent Events");
		} else {
			title = SchooxUtils.translate("Prerequisites");
		}

		setToolbarTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activityPrerequisites);

		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("mode");
			courseId = savedInstanceState.getInt("courseId");
			academyId = savedInstanceState.getInt("academyId");
			tpId = savedInstanceState.getInt("tpId");
			equivalent = savedInstanceState.getBoolean("isEquivalent", false);
			managed = savedInstanceState.getBoolean("isManaged", false);
			eventId = savedInstanceState.getInt("eventId");
			eventType  = savedInstanceState.getString("eventType", "");
		} else {
			// Requires the launching intent to carry extras; int keys that are absent read as 0.
			mode = getIntent().getExtras().getInt("mode");
			courseId = getIntent().getExtras().getInt("courseId");
			academyId = getIntent().getExtras().getInt("academyId");
			tpId = getIntent().getExtras().getInt("tpId");
			equivalent = getIntent().getExtras().getBoolean("isEquivalent", false);
			managed = getIntent().getExtras().getBoolean("isManaged", false);
			eventId = getIntent().getExtras().getInt("eventId");
			eventType = getIntent().getExtras().getString("eventType", "");
		}

		// Runs after the fields are read because the title depends on equivalent and eventType.
		updateTitle();

		FragmentManager fm = getSupportFragmentManager();
		PrerequisitesFragment prerequisitesFragment = PrerequisitesFragment.newInstance(academyId, courseId, tpId, eventId, eventType, mode, equivalent, managed);

		FragmentTransaction ft = fm.beginTransaction();
		// Replacing rather than adding leaves a recreated screen with one fragment in the
		// container, and commitNow attaches it before onCreate returns.
		ft.replace(ViewIds.fragmentContainer, prerequisitesFragment, "prerequisites");
		ft.commitNow();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("mode", mode);
		outState.putInt("courseId", courseId);
		outState.putInt("academyId", academyId);
		outState.putInt("tpId", tpId);
		outState.putBoolean("isEquivalent", equivalent);
		outState.putBoolean("isManaged", managed);
		outState.putInt("eventId", eventId);
		outState.putString("eventType", eventType);
	}
}
