/*
 * Hosts the career path preview screen. It reads a PreviewArgs object stored under the "state"
 * key, either from the launching intent or from saved state. It hands that object to a new
 * PreviewPathFragment in the fragment container and writes it back on save, so a recreated
 * activity rebuilds the fragment with the same arguments.
 */
package core.schoox.career_path.preview_path;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_PreviewPath extends SchooxActivity {

	private PreviewPathFragment.PreviewArgs pathState;

	private void restoreState(Bundle state) {
		pathState = (PreviewPathFragment.PreviewArgs) state.getSerializable("state");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activityPreviewPath);

		// On first launch the args come from the intent extras; after recreation they come from
		// the bundle written by onSaveInstanceState.
		Bundle bundle = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
		restoreState(bundle);

		PreviewPathFragment fragment = PreviewPathFragment.newInstance(pathState);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(ViewIds.fragmentContainer, fragment);
		transaction.commit();

		// previewMode true gives the title "Preview Path" and false gives "View Path", both passed
		// through translation.
		setScreenTitle(SchooxUtils.translate(pathState.previewMode ? "Preview Path" : "View Path"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("state", pathState);
	}

}
