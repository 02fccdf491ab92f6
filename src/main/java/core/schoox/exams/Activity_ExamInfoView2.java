/*
 * Shows an exam's info screen. A placeholder LayoutFragment fills the container until
 * ExamInfoLoader, started on every onStart, hands the response string to onExamLoaded. A parsed
 * exam is logged as an analytics event, sets up the outline download button, and replaces the
 * placeholder with ExamDetailsFragment. A null parse result instead shows an unavailable dialog
 * whose OK leaves the screen. The resumed flag, set in onResume and cleared in onPause, keeps that
 * dialog from being shown while the activity is not in the foreground.
 */
package core.schoox.exams;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.Course;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ActivityTracker;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LayoutFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class Activity_ExamInfoView2 extends SchooxActivity implements AlertDialogFragment.OnDialogListener, ExamInfoListener {

	private ExamAttempt exam;
	private Course course;
	private int examId;

	/**
	 * True between onResume and onPause; starts true in onCreate.
	 */
	private boolean resumed;
	private LinearLayout container;
	/**
	 * Lets the click listener pass the activity to PermissionHelper.
	 */
	private Activity_ExamInfoView2 self;
	private String academy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.activityExamInfo);

		container = ((LinearLayout) findViewById(ViewIds.examInfoContainer));
		self = this;
		resumed = true;

		// getExtras() must be non-null on a fresh launch. The academy name is also the toolbar
		// title.
		if(savedInstanceState == null)
			academy = getIntent().getExtras().getString("academy");
		else
			academy = savedInstanceState.getString("academy");
		setToolbarTitle(academy);

		// examId and course are read from the intent, which survives recreation, and a saved
		// course then overrides the one from the intent.
		course = (Course) getIntent().getExtras().getSerializable("course");
		examId = getIntent().getExtras().getInt("examid");
		if (savedInstanceState != null) {
			exam = (ExamAttempt) savedInstanceState.getSerializable("exam");
			course = (Course) savedInstanceState.getSerializable("course");
		}

		LayoutFragment layFrag = new LayoutFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(ViewIds.fragmentContainer, layFrag);
		fragmentTransaction.commit();
	}

	public void onDestroy() {
		super.onDestroy();
		ActivityTracker.clear();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void onPause() {
		super.onPause();
		resumed = false;

	}

	@Override
	public void onDialogAction(String tag, boolean actionAccepted, Serializable parcelData) {
		// OK on the unavailable dialog goes back; other tags and cancel do nothing.
		if ("SchooxAlertDialogFragment".equals(tag) && actionAccepted) {
			onBackPressed();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("exam", exam);
		savedInstanceState.putSerializable("course", course);
		savedInstanceState.putString("academy", academy);
	}

	@Override
	public void onStart() {
		super.onStart();
		LayoutFragment layFrag = new LayoutFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(ViewIds.fragmentContainer, layFrag);
		fragmentTransaction.commit();
		// Because this runs in onStart, returning from another screen refetches the exam and
		// rebuilds the fragment.
		new ExamInfoLoader(examId, this).execute();
	}

	@Override
	public void onExamLoaded(String response) {
		ExamAttempt ex = ExamParser.parseExam(response);
		if(ex == null) {
			// While paused, the dialog is skipped and the placeholder stays.
			if(resumed)
				new AlertDialogFragment.Builder().setId("SchooxAlertDialogFragment")
						.setMessage(SchooxUtils.translate("Unfortunately this exam is not available at this point. Please try again later."))
						.setOkText(SchooxUtils.translate("OK")).build().show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
		}
		else {
			this.exam = ex;

			Bundle params = new Bundle();
			params.putString("asset_name", exam.getExamName());
			params.putLong("asset_id", exam.getExamId());
			AnalyticsLogger.logEvent("exam_viewed", params);

			ImageButton button = (ImageButton)findViewById(ViewIds.downloadButton);
			button.setImageDrawable(SchooxUtils.tintDrawable(
					Application_Schoox.getInstance(), DrawableIds.downloadIcon, SchooxUtils.getTextColor()));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1 passed to PermissionHelper matches case 1 in
					// onRequestPermissionsResult.
					if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED) {
						downloadOutline();
					} else {
						PermissionHelper.requestPermission(self, 1);
					}
				}
			});
			// The outline download is offered only for printable exams.
			if (exam.isPrintable()) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}

			ExamDetailsFragment edf = new ExamDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("exam", exam);
			edf.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(ViewIds.fragmentContainer, edf);
			// commitAllowingStateLoss lets the replacement go through even if the loader returns
			// after state was saved.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// The download runs only when the permission request was granted.
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					downloadOutline();
			}
		}
	}

	private void downloadOutline() {
		Snackbar.make(container,
				SchooxUtils.translate("Download started..."),
				Snackbar.LENGTH_LONG).show();
		// The print URL is used as the outline file URL, saved as exam_<exam id>_outline.pdf.
		SchooxUtils.downloadFile(Application_Schoox.getInstance(), exam.getPrintUrl(),
				"exam_"	+ exam.getExamId() + "_outline", "pdf", true);
	}
}
