/*
 * Shows a member's exams. In a two-pane layout it shows the member dashboard beside a chosen
 * section instead. onCreate restores the member data and section settings from the launch extras
 * or the saved state, then chooses one or two panes by whether the layout has a section container.
 * In two-pane mode, showView fills the section pane, MemberDashboardFragment2 fills the main pane,
 * and later section clicks come back through handleSectionClick to showView. onSaveInstanceState
 * writes the same keys that onCreate reads.
 */
package core.schoox.dashboard.employees.member.exams;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.dashboard.employees.member.MemberDashboardFragment2;
import core.schoox.dashboard.employees.member.MemberSectionList;
import core.schoox.dashboard.employees.member.course.MemberCoursesFragment;
import core.schoox.dashboard.employees.member.curriculum.MemberCurriculaFragment;
import core.schoox.dashboard.employees.member.event.MemberEventsFragment;
import core.schoox.dashboard.employees.member.job_training.MemberJobTrainingFragment;
import core.schoox.dashboard.employees.member.vignette.MemberVignetteFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_MemberDashboardExams extends SchooxActivity implements MemberDashboardFragment2.SectionClickListener {

	/**
	 * Stays -1 when neither the extras nor the saved state supply a memberId.
	 */
	private long memberId = -1;
	private String memberName;
	private String memberSurname;
	private String memberPhoto;
	private int rate;
	private int items;
	private String hours;
	private boolean canMark;
	private boolean canMarkRequired;
	private boolean twoPane;
	/**
	 * The default 3 makes showView pick the exams section.
	 */
	private int viewId = 3;
	/**
	 * Set in onCreate and handed to MemberDashboardFragment2.newInstance.
	 */
	private Activity_MemberDashboardExams activity;
	private boolean isMyDashboard;
	private int defaultFilter;
	private boolean canShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.memberDashboardExamsActivity);

		activity = this;

		// Extras are read only on a fresh start. After re-creation the saved bundle wins, so a
		// section picked in two-pane mode replaces the launch value of viewId. With no extras, the
		// fields keep their defaults: viewId 3, memberId -1, and null, 0 or false for the rest.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				viewId = extras.getInt("viewId", 3);
				memberId = extras.getLong("memberId", -1);
				memberName = extras.getString("memberName");
				memberSurname = extras.getString("memberSurname");
				memberPhoto = extras.getString("memberPhoto");
				rate = extras.getInt("rate");
				items = extras.getInt("items");
				hours = extras.getString("hours");
				canMark = extras.getBoolean("canMark");
				canMarkRequired = extras.getBoolean("canMarkRequired");
				canShow = extras.getBoolean("canShow");
				isMyDashboard = extras.getBoolean("isMyDashboard");
				defaultFilter = extras.getInt("defaultFilter");
			}

		} else {
			viewId = savedInstanceState.getInt("viewId", 3);
			memberId = savedInstanceState.getLong("memberId", -1);
			memberName = savedInstanceState.getString("memberName");
			memberSurname = savedInstanceState.getString("memberSurname");
			memberPhoto = savedInstanceState.getString("memberPhoto");
			rate = savedInstanceState.getInt("rate");
			items = savedInstanceState.getInt("items");
			hours = savedInstanceState.getString("hours");
			canMark = savedInstanceState.getBoolean("canMark");
			canMarkRequired = savedInstanceState.getBoolean("canMarkRequired");
			canShow = savedInstanceState.getBoolean("canShow");
			isMyDashboard = savedInstanceState.getBoolean("isMyDashboard");
			defaultFilter = savedInstanceState.getInt("defaultFilter");
		}

		// The pane mode comes from the inflated layout. A layout that contains a section container
		// means two panes.
		if (findViewById(ViewIds.sectionContainer) != null) {
			twoPane = true;
		}

		if (twoPane) {
			FragmentManager fm = getSupportFragmentManager();
			// The section pane is filled before the dashboard fragment. commitNow applies each
			// transaction at once, so both fragments exist when onCreate returns.
			showView(memberId, memberPhoto, memberName, memberSurname, viewId, hours, items, rate, twoPane, canMark, canMarkRequired, canShow,
					isMyDashboard, defaultFilter);
			MemberDashboardFragment2 memberFragment = MemberDashboardFragment2.newInstance(memberId, memberName, memberSurname, memberPhoto,
					twoPane, 1, activity);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(ViewIds.mainContainer, memberFragment, "details");
			transaction.commitNow();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// In one pane, the exams list takes the main container and showView is not called, so
			// viewId keeps its restored value.
			MemberExamsFragment examFragment = MemberExamsFragment.newInstance(memberId, memberPhoto, memberName, memberSurname, hours, items,
					rate, twoPane, canMark, canMarkRequired, isMyDashboard);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(ViewIds.mainContainer, examFragment, "exam");
			transaction.commitNow();
		}

		if (twoPane) {
			setScreenTitle(SchooxUtils.translate("Members Dashboard"));
		} else {
			setScreenTitle(SchooxUtils.translate("Exams"));
			enableHomeAsUp();
		}
	}

	/**
	 * Also updates viewId, hours, items, rate, permissions and filter so the section that is showing survives
	 * re-creation; types other than 1 to 6 change those fields without replacing the fragment.
	 */
	private void showView(long id, String photo, String name, String surname, int type, String hours, int items, int rate, boolean twoPane,
			boolean canMark, boolean canMarkRequired, boolean canShow, boolean isMyDashboard, int defaultFilter) {

		FragmentManager fm = getSupportFragmentManager();

		viewId = type;
		this.hours = hours;
		this.items = items;
		this.rate = rate;
		this.canMark = canMark;
		this.canMarkRequired = canMarkRequired;
		this.canShow = canShow;
		this.defaultFilter = defaultFilter;

		// Each case replaces whatever the section container holds, so only one section fragment
		// shows at a time. Cases 3 to 5 do not pass canShow or defaultFilter to their fragments.
		switch (type) {
		case 1:
			MemberCoursesFragment courseFragment = MemberCoursesFragment.newInstance(id, photo, name, surname, hours, items, rate, twoPane,
					canMark, canMarkRequired, canShow, false, defaultFilter);
			FragmentTransaction transaction0 = fm.beginTransaction();
			transaction0.replace(ViewIds.sectionContainer, courseFragment, "courses");
			transaction0.commitNow();
			break;
		case 2:
			MemberCurriculaFragment curriculaFragment = MemberCurriculaFragment.createFragment(id, photo, name, surname, hours, items, rate,
					twoPane, canMark, canMarkRequired, canShow, defaultFilter);
			FragmentTransaction transaction1 = fm.beginTransaction();
			transaction1.replace(ViewIds.sectionContainer, curriculaFragment, "curricula");
			transaction1.commitNow();
			break;
		case 3:
			MemberExamsFragment examFragment = MemberExamsFragment.newInstance(id, photo, name, surname, hours, items, rate, twoPane, canMark,
					canMarkRequired, isMyDashboard);
			FragmentTransaction transaction2 = fm.beginTransaction();
			transaction2.replace(ViewIds.sectionContainer, examFragment, "exam");
			transaction2.commitNow();
			break;
		case 4:
			MemberVignetteFragment vignetteFragment = MemberVignetteFragment.newInstance(id, photo, name, surname, hours, items, rate, twoPane,
					canMark, canMarkRequired, isMyDashboard);
			FragmentTransaction transaction3 = fm.beginTransaction();
			transaction3.replace(ViewIds.sectionContainer, vignetteFragment, "vignettes");
			transaction3.commitNow();
			break;
		case 5:
			MemberJobTrainingFragment jobTrainingFragment = MemberJobTrainingFragment.newInstance(id, photo, name, surname, hours, items, rate,
					twoPane, canMark, canMarkRequired, isMyDashboard);
			FragmentTransaction transaction4 = fm.beginTransaction();
			transaction4.replace(ViewIds.sectionContainer, jobTrainingFragment, "job_training");
			transaction4.commitNow();
			break;
		case 6:
			MemberEventsFragment eventFragment = MemberEventsFragment.newInstance(id, photo, name, surname, hours, items, rate, twoPane, canMark,
					canMarkRequired, canShow, isMyDashboard);
			FragmentTransaction transaction5 = fm.beginTransaction();
			transaction5.replace(ViewIds.sectionContainer, eventFragment, "event");
			transaction5.commitNow();
			break;
		}
	}

	/**
	 * Only request code 1 is handled, and only when the first result is granted. The fragment
	 * tagged "details" then downloads its report. In one-pane mode no fragment carries that tag,
	 * so nothing happens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				FragmentManager fm = getSupportFragmentManager();
				if (fm.findFragmentByTag("details") != null) {
					((MemberDashboardFragment2) fm.findFragmentByTag("details")).downloadReport();
				}
			}
		}
	}

	/**
	 * Saves every field that onCreate restores, under the same keys. twoPane is not saved because
	 * onCreate recomputes it from the layout.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("memberId", memberId);
		outState.putString("memberName", memberName);
		outState.putString("memberSurname", memberSurname);
		outState.putString("memberPhoto", memberPhoto);
		outState.putInt("rate", rate);
		outState.putInt("items", items);
		outState.putString("hours", hours);
		outState.putBoolean("canMark", canMark);
		outState.putBoolean("canMarkRequired", canMarkRequired);
		outState.putInt("viewId", viewId);
		outState.putBoolean("canShow", canShow);
		outState.putBoolean("isMyDashboard", isMyDashboard);
		outState.putInt("defaultFilter", defaultFilter);
	}

	/**
	 * The member identity and isMyDashboard stay fixed, while the section supplies the type,
	 * counts, rate, permissions and filter. For example, a section of type 6 swaps in
	 * MemberEventsFragment tagged "event".
	 */
	@Override
	public void handleSectionClick(MemberSectionList section) {
		showView(memberId, memberPhoto, memberName, memberSurname, section.getType(), section.getHours(), section.getItemCount(),
				section.getRate(), twoPane, section.isCanMark(), section.isCanMarkRequired(), section.isCanShow(), isMyDashboard,
				section.getDefaultFilter());
	}

}
