/*
 * Shows one curriculum, choosing an enrolled overview fragment or a pre-enrollment detail fragment
 * from the enrolled and available flags read in onCreate, then filling it from paged
 * get_curriculum_card_3 requests. CardLoadTask parses each page into a shared curriculum object
 * and, while the response is flagged enabled, chains loadCardPage with the returned course count
 * as the next offset; the last page goes through applyCardUpdate into whichever fragment exists.
 * Enrolling runs EnrollTask and, on success, restarts this activity in enrolled mode, whose
 * onStart then loads the card. Fragment and action-sheet callbacks mostly turn a selected item
 * into extras for another screen.
 */
package core.schoox.curricula;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.Course;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.QuizSummary;
import core.schoox.course_card.SelectionItem;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.home_page.HomePageFragment;
import core.schoox.polls.Activity_Poll;
import core.schoox.polls.PollInfo;
import core.schoox.supplemental_materials.Activity_Supplemental;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_CurriculumCard extends SchooxActivity implements CurriculumDetailFragment.OnEnrollListener,  CurriculumDetailFragment2.CurriculumCourseListener,
		CurriculumDetailFragment2.OnCustomMenuClickListener, CurriculumActionsSheet.CurriculumActionsListener, CurriculumDetailFragment.OnCustomMenuClickListener{

	/**
	 * Shared curriculum model, created in onCreate from the launch extras and handed to each
	 * CardLoadTask, which parses server pages into it.
	 */
	private Curriculum card;
	private int trainingPlanId;
	private String image;
	private String title;
	private String category;
	private boolean enrolled;
	private boolean available;
	private Activity activity;
	/**
	 * Holds only the latest card request; it is replaced on each page, and cancelled in onStart
	 * before a refresh and in onDestroy.
	 */
	private AsyncTask cardTask;
	private Application_Schoox app;
	private long academyId;
	/**
	 * Either the launch extras or the restored state bundle; it is also passed to the fragments,
	 * so the image key written into it reaches them.
	 */
	private Bundle args;
	/**
	 * Set by onEnrollPressed before EnrollTask runs; the task disables it while the request is in
	 * flight and re-enables it afterwards, so it must be set by then.
	 */
	View enrollButton;
	private CurriculumDetailFragment curriculumFragment;
	private CurriculumDetailFragment2 overviewFragment;
	private Curriculum emptyCard;

	/**
	 * Restarts the screen in enrolled mode: the new instance builds the overview fragment and its
	 * onStart fetches the card, while this instance finishes so back does not return to the
	 * pre-enrollment view. The keys match those read in onCreate.
	 */
	private void reopenAsEnrolled() {
		final Bundle data;
		data = new Bundle();
		data.putInt("id", card.getCurriculumId());
		data.putLong("academyId", academyId);
		data.putString("image", card.getImageUrl());
		data.putString("title", card.getTitle());
		data.putString("category", card.getCategoryName());
		data.putBoolean("enrolled", true);
		data.putBoolean("available", false);
		final Intent intent = new Intent(this, Activity_CurriculumCard.class);
		intent.putExtras(data);
		startActivity(intent);
		finish();
	}

	/**
	 * An intent image wins over the card's image URL. Enrolled mode shows the overview and returns
	 * without fetching, because onStart does that; available mode shows the detail view and
	 * fetches page zero here; with neither flag set no fragment is added and nothing is requested.
	 */
	private void loadCurriculumContent() {
		if (!TextUtils.isEmpty(image)) {
			args.putString("image", image);
		} else if (!TextUtils.isEmpty(card.getImageUrl())) {
			args.putString("image", card.getImageUrl());
		}
		if (enrolled) {
			overviewFragment = CurriculumDetailFragment2.newInstance(args);
			final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.replace(ViewIds.l8, overviewFragment);
			tran.commitNow();
			return;
		}
		if (available) {
			curriculumFragment = CurriculumDetailFragment.newInstance(args);
			final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.replace(ViewIds.l8, curriculumFragment);
			tran.commitNow();

			// Page loading restarts from offset 0 with an empty step list.
			card.setSteps2(new ArrayList<>());
			final String url = SchooxUtils.mobileApiUrl + "mobile/tp.php?action=get_curriculum_card_3&acadId=" + academyId + "&offset=0&tpId=" + trainingPlanId;
			cardTask = new CardLoadTask(card).execute(url);
		}
	}

	/**
	 * Requests one further page for the same plan, using the activity's card object rather than
	 * the finished task's result.
	 */
	private void loadCardPage(final int offset) {
		final String url = SchooxUtils.mobileApiUrl + "mobile/tp.php?action=get_curriculum_card_3&acadId=" + academyId + "&offset=" + offset + "&tpId=" + trainingPlanId;
		cardTask = new CardLoadTask(card).execute(url);
	}

	/**
	 * Asks the home page to refresh through a local broadcast carrying refresh=true; both back and
	 * toolbar up send it before leaving.
	 */
	private void sendRefreshBroadcast() {
		Intent update = new Intent(HomePageFragment.updateHomePageAction);
		update.putExtra("refresh", true);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(update);
	}

	/**
	 * The current step is appended when steps are available and the next step when the plan is
	 * finished. If the server reports enrollable while the screen is not in enrolled mode,
	 * enrolled flips to true and the overview fragment replaces the detail fragment; only a
	 * false-to-true change does this. The update then goes to the overview fragment if one exists,
	 * otherwise to the detail fragment.
	 */
	private void applyCardUpdate(final Curriculum updated) {
		if (updated.isStepsAvailable()) {
			updated.addStep(updated.getCurrentStep());
		}
		if (updated.isFinished()) {
			updated.addStep(updated.getNextStep());
		}
		if (updated.isEnrollable() && enrolled != updated.isEnrollable()) {
			enrolled = updated.isEnrollable();
			loadCurriculumContent();
		}
		if (overviewFragment != null) {
			overviewFragment.setCurriculum(updated);
			return;
		}
		if (curriculumFragment != null) {
			curriculumFragment.setupCurriculum(updated);
		}
	}

	@Override
	public void onCourseCardSelected(final QuizSummary poll) {
		// Blocked only when the user can neither take the poll nor view its stats; a poll that can
		// no longer be taken but shows stats still opens.
		if (!poll.isCanTakePoll() && !poll.canViewStats()) {
			SchooxUtils.showSnackbar(this, SchooxUtils.translate("You have already completed this poll"));
			return;
		}
		// Copies poll fields into a PollInfo for Activity_Poll, with each flag mapped exactly as
		// written below.
		final PollInfo info = new PollInfo();
		info.setTitle(poll.getTitle());
		info.setId(poll.getId());
		info.setDescription(poll.getDescription());
		info.setType(poll.getType());
		info.setStarted(poll.isStarted());
		info.setAnonymous(poll.canViewStats());
		info.setLocked(poll.isOpenEnded());
		info.setParticipantCount(poll.getParticipantCount());
		info.setComplianceVisible(poll.isCanTakePoll());
		final Intent intent = new Intent(this, Activity_Poll.class);
		intent.putExtra("poll", info);
		startActivity(intent);
	}

	@Override
	public void onSessionSelected(final Course item) {
		// Mode 4 is sent when the course shows a rating, otherwise mode 1; the parent key serves
		// as the course id.
		final boolean survey = item.isShowRating();
		final Intent intent = new Intent(activity, Activity_CourseCard.class);
		final Bundle args = new Bundle();
		args.putInt("courseId", item.getParentKey());
		args.putInt("mode", survey ? 4 : 1);
		args.putString("courseTitle", item.getTitle());
		args.putString("imageUrl", item.getImageURL());
		args.putInt("progress", (int) item.getProgress());
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	public void onUnassignCurriculum(final Curriculum item) {
		final Intent intent = new Intent(this, Activity_Assignments.class);
		final Bundle args = new Bundle();
		args.putLong("curriculumId", item.getCurriculumId());
		args.putString("type", "curriculum");
		args.putString("action", "unassign");
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	public void onAssignCurriculum(final Curriculum item) {
		final Intent intent = new Intent(this, Activity_Assignments.class);
		final Bundle args = new Bundle();
		args.putLong("curriculumId", item.getCurriculumId());
		args.putString("type", "curriculum");
		args.putString("action", "assing");
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	public void onSessionAction(final Course item) {
		final Intent intent = new Intent(this, Activity_Supplemental.class);
		intent.putExtra("course_id", item.getParentKey());
		intent.putExtra("curriculum_id", card.getCurriculumId());
		startActivity(intent);
	}

	@Override
	public void onCustomMenuClick() {
		// Builds an actions sheet for the current card; its assign, unassign and announcement
		// callbacks arrive in this activity's methods.
		showLoading(CurriculumActionsSheet.newInstance(card));
	}

	@Override
	public void onBackPressed() {
		sendRefreshBroadcast();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle b) {
		super.onCreate(b);
		activity = this;
		app = (Application_Schoox) getApplication();
		setContentView(LayoutIds.T);
		emptyCard = new Curriculum();
		setToolbarTitle(SchooxUtils.translate("Curricula"));
		// A non-null bundle means the activity is being recreated; it holds the same keys written
		// in onSaveInstanceState, so both sources are read alike.
		if (b == null) {
			args = getIntent().getExtras();
		} else {
			args = b;
		}
		image = args.getString("image", "");
		trainingPlanId = args.getInt("id");
		// Falls back to the application's current academy when no academyId was passed.
		academyId = args.getLong("academyId", app.getAcademy().getId());
		title = args.getString("title", "Please Wait...");
		category = args.getString("category", "");
		enrolled = args.getBoolean("enrolled", false);
		available = args.getBoolean("available", false);
		// Only id, title and category are known before the first fetch; everything else comes from
		// the server.
		card = new Curriculum();
		card.setCurriculumId(trainingPlanId);
		card.setTitle(title);
		card.setCategoryName(category);
		loadCurriculumContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the card load so no page result is delivered after the screen is gone.
		if (cardTask != null) {
			cardTask.cancel(true);
		}
	}

	@Override
	public void onEnrollPressed(final View button) {
		// Logs the enroll tap with the card's title, id and author before the request is sent.
		final Bundle logbook = new Bundle();
		logbook.putString("asset_name", card.getTitle());
		logbook.putLong("asset_id", card.getCurriculumId());
		logbook.putLong("asset_author", card.getAuthorId());
		AnalyticsLogger.logEvent("trainingPlan_enroll", logbook);

		enrollButton = button;
		final String url = SchooxUtils.mobileApiUrl + "mobile/tp.php?acadId=" + academyId + "&tpId=" + card.getCurriculumId() + "&action=enroll_curriculum";
		new EnrollTask().execute(url);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			sendRefreshBroadcast();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Saves exactly the keys onCreate reads, so a recreated screen keeps its mode; the loaded
		// card itself is not saved and is fetched again.
		super.onSaveInstanceState(outState);
		outState.putString("image", image);
		outState.putInt("id", trainingPlanId);
		outState.putLong("academyId", academyId);
		outState.putString("title", title);
		outState.putString("category", category);
		outState.putBoolean("enrolled", enrolled);
		outState.putBoolean("available", available);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the first after onCreate and each return from a screen
		// opened here, so enrolled users get a fresh card. Any running load is cancelled first so
		// two page chains do not feed the same card.
		if (enrolled) {
			if (overviewFragment != null) {
				overviewFragment.showLoading();
			}
			if (cardTask != null) {
				cardTask.cancel(true);
			}
			card.setSteps2(new ArrayList<>());
			final String url = SchooxUtils.mobileApiUrl + "mobile/tp.php?action=get_curriculum_card_3&acadId=" + academyId + "&offset=0&tpId=" + trainingPlanId;
			cardTask = new CardLoadTask(card).execute(url);
		}
	}

	@Override
	public void onSendAnnouncements(final Curriculum item) {
		final Intent intent = new Intent(this, Activity_Assignments.class);
		final Bundle args = new Bundle();
		args.putLong("curriculumId", item.getCurriculumId());
		args.putString("type", "tpAnnouncement");
		args.putString("action", "announcement");
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	public void onCourseSelected(final SelectionItem selection) {
		// Active selections open the bundle screen keyed by master_id, inactive ones the event
		// card keyed by event_id. A count of zero omits type; otherwise type 1 is added and the
		// index forced to 0, while an inactive zero-count selection keeps its own sequence index.
		if (selection.isActive()) {
			if (selection.getCount() == 0) {
				final Bundle args = new Bundle();
				args.putInt("master_id", selection.getId());
				args.putString("bundle_title", selection.getTitle());
				args.putInt("sequencial_index", 0);
				final Intent intet = new Intent(this, Activity_EventBundles.class);
				intet.putExtras(args);
				startActivity(intet);
			} else {
				final Bundle args = new Bundle();
				args.putInt("master_id", selection.getId());
				args.putString("bundle_title", selection.getTitle());
				args.putInt("sequencial_index", 0);
				args.putInt("type", 1);
				final Intent intet = new Intent(this, Activity_EventBundles.class);
				intet.putExtras(args);
				startActivity(intet);
			}

		} else {
			if (selection.getCount() == 0) {
				final Bundle args = new Bundle();
				args.putInt("event_id", selection.getId());
				args.putString("event_title", selection.getTitle());
				args.putInt("sequencial_index", selection.getSequenceIndex());
				final Intent intet = new Intent(this, Activity_EventCard.class);
				intet.putExtras(args);
				startActivity(intet);
			} else {
				final Bundle args = new Bundle();
				args.putInt("event_id", selection.getId());
				args.putString("event_title", selection.getTitle());
				args.putInt("sequencial_index", 0);
				args.putInt("type", 1);
				final Intent intet = new Intent(this, Activity_EventCard.class);
				intet.putExtras(args);
				startActivity(intet);
			}

		}
	}

	private class EnrollTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(final String... params) {
			// Calls the enroll action; a null response is later reported as a network failure.
			return ApiClient.INSTANCE.fetch(Activity_CurriculumCard.this, params[0], true);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Re-enabled before parsing so the user can retry after any failure path.
			enrollButton.setEnabled(true);
			try {
				if (result != null) {
					final JSONObject json = new JSONObject(result);
					// A response without a success key throws here and is reported like a network
					// error.
					if (json.getBoolean("success")) {
						reopenAsEnrolled();
					} else {
						SchooxUtils.showNetworkError(activity);
					}
				} else {
					SchooxUtils.showNetworkError(activity);
				}
			} catch (Exception e) {
				SchooxUtils.showNetworkError(activity);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			enrollButton.setEnabled(false);
		}
	}

	private class CardLoadTask extends AsyncTask<String, Void, Curriculum> {

		private Curriculum card;

		public CardLoadTask(final Curriculum basic) {
			card = basic;
		}

		@Override
		protected Curriculum doInBackground(final String... params) {
			// Runs off the main thread; parsing fills the card passed to the constructor.
			final String result = ApiClient.INSTANCE.fetch(activity, params[0], true);
			return result != null ? app.getParser().parseCurriculumCard(result, card) : null;
		}

		@Override
		protected void onPostExecute(final Curriculum result) {
			try {
				if (result != null) {
					card = result;
					// Completion is logged for each received page whose progress is 100.
					if (result.getProgress() == 100) {
						final Bundle statistics = new Bundle();
						statistics.putString("asset_name", card.getTitle());
						statistics.putLong("asset_id", card.getCurriculumId());
						statistics.putLong("asset_author", card.getAuthorId());
						AnalyticsLogger.logEvent("trainingPlan_complete", statistics);
					}
					// more content remains: request the next page at the returned offset
					if (result.isEnabled()) {
						loadCardPage(result.getCourseCount());
					} else {
						// Only the final page reaches the fragments; earlier pages just advance
						// the offset. For example, a response with enabled set and course count 20
						// requests offset 20, and the first response that comes back without the
						// flag is applied.
						applyCardUpdate(result);
					}
				} else {
					SchooxUtils.showNetworkError(activity);
				}
			} catch (Exception e) {
				// Errors while applying a result are only logged; no message is shown to the user.
				SchooxUtils.logError(e);
			}
		}
	}
}
