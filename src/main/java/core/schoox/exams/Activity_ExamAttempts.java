/*
 * Lists one user's attempts on one exam and lets staff create, delete, restore and inspect them.
 * loadAttempts shows the progress bar and starts ExamHistoryLoader. Its callback shows either the
 * list or the empty layout and decides whether the add button appears. Create happens in
 * Activity_CreateEditAttempt, and its RESULT_OK triggers a reload. Delete goes through a
 * non-cancelable confirmation dialog that carries the attempt as data. After a create, delete or
 * restore, the local broadcast "update_exam_attempt" is sent, and viewing details fetches the
 * attempt's questions and opens Activity_QuestionResults.
 */
package core.schoox.exams;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ExamAttempts extends SchooxActivity implements AttemptsAdapter.AttemptActionListener, AlertDialogFragment.OnDialogListener {

	/**
	 * myDashboard, examId and userId are passed unchanged to every task and to the adapter;
	 * myDashboard also hides the add button.
	 */
	private boolean myDashboard;
	private int companyId, examId;
	private AttemptsAdapter adapter;
	private RecyclerView attemptsView;
	private LinearLayout emptyLayout;
	private long userId;
	private String passScore, pointsAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activityExamAttempts);
		companyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

		// Fresh launches read intent extras, while recreated ones read the bundle from
		// onSaveInstanceState. myDashboard defaults to false here.
		if (savedInstanceState == null) {
			examId = getIntent().getIntExtra("examId", 0);
			myDashboard = getIntent().getBooleanExtra("myDashboard", false);
			userId = getIntent().getLongExtra("userId", 0);
			passScore = getIntent().getStringExtra("passScore");
			pointsAll = getIntent().getStringExtra("pointsAll");
		} else {
			examId = savedInstanceState.getInt("examId");
			myDashboard = savedInstanceState.getBoolean("myDashboard");
			userId = savedInstanceState.getLong("userId");
			passScore = savedInstanceState.getString("passScore");
			pointsAll = savedInstanceState.getString("pointsAll");
		}

		attemptsView = (RecyclerView)findViewById(ViewIds.attemptsList);
		emptyLayout = (LinearLayout)findViewById(ViewIds.emptyLayout);

		((TextView)findViewById(ViewIds.emptyText)).setText(SchooxUtils.translate("No Attempts available"));

		setToolbarTitle(SchooxUtils.translate("Attempts"));

		// The list is fetched on every creation, including after recreation, since attempts are
		// not kept in saved state.
		loadAttempts();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("examId", examId);
		outState.putBoolean("myDashboard", myDashboard);
		outState.putLong("userId", userId);
		outState.putString("passScore", passScore);
		outState.putString("pointsAll", pointsAll);
	}

	/**
	 * Each successful load builds a new adapter from the returned history. The add button is
	 * configured whether or not the history is empty.
	 */
	private TaskListener<ExamState, Object> loadCallback = new TaskListener<ExamState, Object>() {
		@Override
		public void onTaskSucceeded(AsyncTask task, ExamState state) {
			showProgress(false);
			if(state.getHistory() == null || state.getHistory().isEmpty()) {
				emptyLayout.setVisibility(View.VISIBLE);
				attemptsView.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				attemptsView.setVisibility(View.VISIBLE);

				setupAdapter(state);
			}
			setupCreateButton(state);
		}

		@Override
		public void onTaskFailed(AsyncTask task, Object errorType) {
			showProgress(false);
			// The Snackbar stays until dismissed; tapping its Retry repeats the whole load.
			Snackbar.make(findViewById(ViewIds.attemptsRoot),
					SchooxUtils.translate("Something went wrong"), Snackbar.LENGTH_INDEFINITE)
					.setAction(SchooxUtils.translate("Retry"), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadAttempts();
						}
					}).show();
		}

		@Override
		public void onTaskCancelled(AsyncTask task) {
		}
	};

	private void setupCreateButton(ExamState state) {
		// The add button shows only if the settings allow both editing scores and adding, the exam
		// is not SCORM, and this is not the dashboard view.
		final boolean showButton = state.getSettings().isCanEditScore() && state.getSettings().isCanAdd()
				&& !state.getSettings().isScormExam() && !myDashboard ;
		FloatingActionButton button = (FloatingActionButton) findViewById(ViewIds.addAttemptButton);
		if (showButton) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Activity_ExamAttempts.this, Activity_CreateEditAttempt.class);
					intent.putExtra("action", "create");
					intent.putExtra("examId", examId);
					intent.putExtra("myDashboard", false);
					intent.putExtra("userId", userId);
					// A new attempt starts at full marks. The full score is passed as both points
					// earned and maximum, with status "1" and the passed wording, so the form
					// opens at 100% passed.
					intent.putExtra("pointsGet", state.getSettings().getFullScore());
					intent.putExtra("pointsAll", state.getSettings().getFullScore());
					intent.putExtra("statusValue", "1");
					intent.putExtra("statusText", state.getSettings().getPassedWording());
					intent.putExtra("settings", state.getSettings());
					// Request code 101 is checked in onActivityResult to reload after a successful
					// create.
					startActivityForResult(intent, 101);
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces any previous adapter. The activity is set as listener, so row actions arrive in
	 * onViewDetails, onDeleteAttempt and onRestoreAttempt.
	 */
	private void setupAdapter(ExamState state) {
		adapter = new AttemptsAdapter();
		adapter.setAttempts(state.getHistory());
		adapter.setSettings(state.getSettings());
		adapter.setListener(this);
		adapter.setExamInfo(this, examId, userId, myDashboard);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		attemptsView.setAdapter(adapter);
		attemptsView.setLayoutManager(layoutManager);
	}

	private void loadAttempts() {
		showProgress(true);
		new ExamHistoryLoader(loadCallback, companyId, examId, myDashboard, userId).execute();
	}

	/**
	 * Also ends the progress shown for a delete, and a list emptied by the last deletion switches
	 * to the empty layout. It needs adapter to exist, which holds once a load has shown a
	 * non-empty list.
	 */
	private void showAttempts(ArrayList<ExamAttemptSummary> attempts) {
		showProgress(false);
		if(attempts == null || attempts.isEmpty()) {
			emptyLayout.setVisibility(View.VISIBLE);
			attemptsView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			attemptsView.setVisibility(View.VISIBLE);
			adapter.setAttempts(attempts);
		}
		notifyAttemptsUpdated();
	}

	private void confirmDelete(ExamAttemptSummary attempt) {
		// The attempt is attached as dialog data and returns as parcelData in onDialogAction, so
		// no field is needed to remember it. setCancelable(false) forces a Yes or Cancel choice.
		DialogFragment dialog = new AlertDialogFragment.Builder()
				.setId("dialogDeleteAttempt")
				.setData(attempt)
				.setOkText(SchooxUtils.translate("Yes"))
				.setCancelText(SchooxUtils.translate("Cancel"))
				.setMessage(SchooxUtils.translate("Are you sure?"))
				.build();
		dialog.show(getSupportFragmentManager(), "dialogDeleteAttempt");
		dialog.setCancelable(false);
	}

	private void showDetailsUnavailable() {
		new AlertDialogFragment.Builder().setId("SchooxAlertDialogFragment").
				setMessage(SchooxUtils.translate("Details are not available")).
				setOkText(SchooxUtils.translate("OK")).
				build().
				show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
	}

	private void showCreatedByAdminDialog() {
		new AlertDialogFragment.Builder().setId("dialogCreatedByAdmin")
				.setOkText(SchooxUtils.translate("Ok")).setMessage(SchooxUtils.translate("The report is not available because this exam attempt has been marked as complete by an admin")).build().
				show(getSupportFragmentManager(), "dialogCreatedByAdmin");
	}

	private TaskObserver<String, Object> questionsCallback = new TaskObserver<String, Object>() {
		@Override
		public void onTaskSucceeded(AsyncTask task, String result) {
			// A response containing "message" means no details are available. Otherwise the
			// questions and the byAdmin flag (false when absent) go to Activity_QuestionResults.
			// JSON errors are only logged and task failures are ignored, so in those cases the
			// user sees nothing.
			try {
				JSONObject jObj = new JSONObject(result);
				if(jObj.has("message")) {
					showDetailsUnavailable();
				} else {
					ArrayList<BaseQuestion> questions = ExamParser.parseQuestions(jObj.getJSONArray("questions"));
					boolean byAdmin = jObj.optBoolean("byAdmin", false);
					Intent viewResultsIntent = new Intent(Activity_ExamAttempts.this, Activity_QuestionResults.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("exam", questions);
					bundle.putString("title", SchooxUtils.translate("Results"));
					bundle.putBoolean("byAdmin", byAdmin);
					viewResultsIntent.putExtras(bundle);
					startActivity(viewResultsIntent);
				}
			} catch (JSONException e) {
				SchooxUtils.logError(e);
			}
		}
		@Override
		public void onTaskFailed(AsyncTask task, Object errType) { }
		@Override
		public void onTaskCancelled(AsyncTask task) { }
	};

	private void loadQuestions(ExamAttemptSummary attempt) {
		new ExamAttemptLoader(questionsCallback, examId, userId,
				attempt.getAttemptId()).execute();
	}

	private void showProgress(boolean active) {
		findViewById(ViewIds.progressBar).setVisibility(active ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDialogAction(String tag, boolean actionAccepted, Serializable parcelData) {
		// Declined dialogs do nothing. Tags match the ids given to the builders, and the attempt
		// for delete or edit is cast back from the dialog data.
		if(actionAccepted) {
			switch(tag) {
				case "dialogDeleteAttempt":
					showProgress(true);
					final ExamAttemptSummary attemptToDelete = (ExamAttemptSummary) parcelData;
					new DeleteAttemptTask(deleteCallback, companyId, attemptToDelete.getAttemptId(), examId, myDashboard, userId).
							execute();
					break;
				case "dialogEditedByAdmin":
					final ExamAttemptSummary attemptToEdit = (ExamAttemptSummary) parcelData;
					new ExamAttemptLoader(questionsCallback, examId, userId,
							attemptToEdit.getAttemptId()).execute();
					break;
				case "dialogCreatedByAdmin":
					dismissDialogByTag("dialogCreatedByAdmin");
					break;
			}
		}
	}

	@Override
	public void onViewDetails(ExamAttemptSummary attempt) {
		// Statuses "1" and "-1" count as completed.
		boolean completed = (attempt.getStatus().equalsIgnoreCase("1") || attempt.getStatus().equalsIgnoreCase("-1"));
		if(completed && attempt.isShowDetails() && attempt.getByAdmin() != null) { //Completed and allow view
			// A completed attempt that is not a real attempt gets the admin dialog instead of
			// loading questions.
			if(attempt.isRealAttempt())
				loadQuestions(attempt);
			else
				showCreatedByAdminDialog();
		} else { //otherwise load the results directly
			new ExamAttemptLoader(questionsCallback, examId, userId,
					attempt.getAttemptId()).execute();
		}
	}

	private void removeAttempt(long attemptId) {
		// Matches by the attempt id the delete task returns, not by the row position at the time
		// delete was tapped.
		for(int x = 0; x < adapter.getItemCount(); x++) {
			if(adapter.getAttempt(x).getAttemptId() == attemptId) {
				adapter.removeAttempt(x);
			}
		}
		showAttempts(adapter.getAttempts());
	}

	private TimedTaskCallback deleteCallback = new TimedTaskCallback() {
		@Override
		public void onTaskSucceeded(AsyncTask task, Object result, long attemptId) {
			removeAttempt(attemptId);
			Snackbar.make(findViewById(ViewIds.attemptsRoot),
					SchooxUtils.translate("Attempt deleted"), Snackbar.LENGTH_SHORT).show();
		}
		@Override
		public void onTaskFailed(AsyncTask task, Object errType) {
			// Failure hides the progress bar and leaves the list as it was.
			showProgress(false);
			SchooxUtils.showNetworkError(Activity_ExamAttempts.this);
		}

		@Override
		public void onTaskCancelled(AsyncTask task) {

		}
	};

	@Override
	public void onDeleteAttempt(ExamAttemptSummary attempt) {
		confirmDelete(attempt);
	}

	@Override
	public void onRestoreAttempt(ExamAttemptSummary attempt) {
		showProgress(true);
		new RestoreAttemptTask(updateCallback, companyId, attempt.getAttemptId(),
				examId, myDashboard, userId).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 comes from the add button here, and 102 is also accepted. Any result other than
		// RESULT_OK leaves the list unchanged.
		if(requestCode == 101 || requestCode == 102) {
			if(resultCode == RESULT_OK) {
				notifyAttemptsUpdated();
				loadAttempts();
			}
		}
	}

	/**
	 * Restore success broadcasts and then reloads the whole list rather than changing one row.
	 */
	private TimedTaskListener updateCallback = new TimedTaskListener() {
		@Override
		public void onTaskSucceeded(AsyncTask task, Object result, long attemptId) {
			notifyAttemptsUpdated();
			loadAttempts();
		}

		@Override
		public void onTaskFailed(AsyncTask task, Object errorType) {
			showProgress(false);
			SchooxUtils.showNetworkError(Activity_ExamAttempts.this);
		}

		@Override
		public void onTaskCancelled(AsyncTask task) {
		}
	};

	private void notifyAttemptsUpdated() {
		// Receivers must register for exactly this action string; LocalBroadcastManager delivers
		// it only within the app process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_exam_attempt"));
	}
}
