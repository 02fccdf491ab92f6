/*
 * Shows one of a goal's three material lists (files, links or associated courses), chosen by the
 * edit_type extra, and lets the user add or remove entries when can_edit is set. The lists come
 * from intent extras on first creation or from the saved bundle after recreation, are rendered
 * through GoalEditAdapter, and are changed through GoalCardViewModel requests whose LiveData
 * results, observed in onCreate, are applied back to the local lists. Deletion runs in two steps:
 * a confirm dialog, then a removal request whose id is kept in pendingDeleteId so the result
 * observer can find the entry. File uploads report back through the UploadManager callbacks. Every
 * successful change refreshes the views and sends a reloadGoal local broadcast.
 */
package core.schoox.goalCard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentElementData;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.goalListing.Attachment;
import core.schoox.goalListing.CourseLink;
import core.schoox.goalListing.GoalLink;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EditGoalMaterials extends SchooxActivity implements
		GoalEditAdapter.EditActionListener, AddLinkDialog.AddLinkListener,
		AlertDialogFragment.OnDialogListener, UploadManager.UploadCallback {

	private TextView emptyText;
	private ImageView emptyImage;
	private ProgressBar progressBar;
	private LinearLayout emptyLayout;
	private RecyclerView recyclerView;
	private FloatingActionButton fabAdd;
	private AddLinkDialog linkDialog;
	private GoalCardViewModel viewModel;

	/**
	 * The three lists are read from extras or the saved bundle and can be null when a key is
	 * absent; refreshViewsForType treats null like an empty list.
	 */
	private ArrayList<Attachment> files;
	private ArrayList<GoalLink> links;
	private ArrayList<CourseLink> courses;
	/**
	 * Expected values are "edit_files", "edit_links" or "edit_courses". It picks the title, empty
	 * state, add action and which list a removal result edits; any other value matches no switch
	 * case.
	 */
	private String editType;
	private boolean canEdit;
	private long goalId;
	/**
	 * Kept so that a permission grant answering request code 1 can reopen the same attachment in
	 * onRequestPermissionsResult.
	 */
	private Attachment selectedFile;
	private GoalEditAdapter adapter;
	/**
	 * Id confirmed for deletion, read by the removal observer, and saved under "deleteAttachedId"
	 * across recreation; an empty value makes the observer treat a success response as an error.
	 */
	private String pendingDeleteId = "";

	/**
	 * Sent after each successful add, remove or course update so other listeners can reload; the
	 * goal_id extra is always 0 here.
	 */
	private void sendReloadGoalBroadcast() {
		Intent intent = new Intent("reloadGoal");
		Bundle bundle = new Bundle();
		bundle.putLong("goal_id", 0);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	/**
	 * Must run after any list change, and callers pair it with adapter.setItems. The "Edit …"
	 * title is used only when canEdit is true. An empty or null list shows the empty layout and
	 * hides the recycler; for example, no links gives emptyLayout VISIBLE and recyclerView GONE.
	 */
	private void refreshViewsForType() {
		switch (editType) {
			case "edit_files":
				setToolbarTitle(SchooxUtils.translate(canEdit
						? "Edit Files"
						: "Files"));
				emptyLayout.setVisibility(
						files == null || files.isEmpty() ? View.VISIBLE : View.GONE);
				recyclerView.setVisibility(
						files == null || files.isEmpty() ? View.GONE : View.VISIBLE);
				emptyImage.setImageDrawable(ContextCompat
						.getDrawable(this, DrawableIds.ic_empty_files));
				emptyText.setText(
						SchooxUtils.translate("No files available"));
				break;
			case "edit_links":
				setToolbarTitle(SchooxUtils.translate(canEdit
						? "Edit Links"
						: "Links"));
				emptyLayout.setVisibility(
						links == null || links.isEmpty() ? View.VISIBLE : View.GONE);
				recyclerView.setVisibility(
						links == null || links.isEmpty() ? View.GONE : View.VISIBLE);
				emptyImage.setImageDrawable(ContextCompat
						.getDrawable(this, DrawableIds.ic_empty_links));
				emptyText.setText(
						SchooxUtils.translate("No links available"));
				break;
			case "edit_courses":
				setToolbarTitle(SchooxUtils.translate(canEdit
						? "Edit Associated Courses"
						: "Associated Courses"));
				emptyLayout.setVisibility(
						courses == null || courses.isEmpty() ? View.VISIBLE : View.GONE);
				recyclerView.setVisibility(
						courses == null || courses.isEmpty() ? View.GONE : View.VISIBLE);
				emptyImage.setImageDrawable(ContextCompat
						.getDrawable(this, DrawableIds.ic_empty_courses));
				emptyText.setText(
						SchooxUtils.translate("No courses available"));
				break;
		}
	}

	/**
	 * The download starts only when PermissionHelper returns true; otherwise the grant for request
	 * code 1 retries through selectedFile.
	 */
	private void openFile(Attachment file) {
		selectedFile = file;
		if (PermissionHelper.requestPermission(this, 1)) {
			SchooxUtils.downloadFile(this, file.getFilePath(), file.getFileName(), null, true);
		}
	}

	@SuppressLint("RestrictedApi")
	private void initViews() {
		fabAdd = findViewById(ViewIds.add_button);
		emptyLayout = findViewById(ViewIds.empty_layout);
		emptyImage = findViewById(ViewIds.empty_image);
		emptyText = findViewById(ViewIds.empty_text);
		progressBar = findViewById(ViewIds.progress_bar);
		recyclerView = findViewById(ViewIds.recycler_view);

		fabAdd.setVisibility(canEdit ? View.VISIBLE : View.GONE);

		refreshViewsForType();

		adapter = new GoalEditAdapter(editType, this);
		recyclerView.setAdapter(adapter);
		// A one-column GridLayoutManager, so its orientation is vertical and the divider is drawn
		// between rows.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
				layoutManager.getOrientation());
		dividerItemDecoration.setDrawable(ContextCompat
				.getDrawable(this, DrawableIds.list_divider));
		recyclerView.addItemDecoration(dividerItemDecoration);

		adapter.setItems(files, links, courses);

		fabAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The add button's action depends on the list being edited; each case matches one
				// type used in refreshViewsForType.
				switch (editType) {
					case "edit_files":
						SchooxUtils.logDebug("upload file called");
						// With write storage already granted the picker opens at once; otherwise
						// request code 4 is sent, and a grant opens the picker from
						// onRequestPermissionsResult.
						if (ContextCompat.checkSelfPermission(Activity_EditGoalMaterials.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_GRANTED) {
							SchooxUtils.logDebug("permission granted");
							launchFilePicker();
						} else {
							SchooxUtils.logDebug("permission NOT granted");
							PermissionHelper.requestPermission(Activity_EditGoalMaterials.this,
									4);
						}

						break;
					case "edit_links":
						linkDialog = AddLinkDialog.newInstance();
						linkDialog.show(getSupportFragmentManager(), AddLinkDialog.TAG);
						// Not cancelable, so the dialog stays until the link-added observer
						// dismisses it on success or re-enables it on failure.
						linkDialog.setCancelable(false);
						break;
					case "edit_courses":
						Intent intent = new Intent(Activity_EditGoalMaterials.this,
								Activity_AddCourses.class);
						Bundle bundle = new Bundle();
						bundle.putLong("goal_id", goalId);
						intent.putExtras(bundle);
						// No result is awaited here; course list updates arrive through the
						// receiver registered for "addAttachedCourses".
						intent.putExtra("selected_courses", courses);
						startActivity(intent);
						break;
				}
			}
		});
	}

	private boolean containsLink(String link) {
		for (GoalLink l : links) {
			if (link.equalsIgnoreCase(l.getLink()))
				return true;
		}
		return false;
	}

	private void launchFilePicker() {
		// Offline, an info dialog with id "noNetDialog" is shown and no picker opens; its null
		// data makes onDialogAction ignore its answer.
		if (!SchooxUtils.isOnline()) {
			new AlertDialogFragment.Builder()
					.setId("noNetDialog")
					.setMessage(SchooxUtils
							.translate("You need internet connection"))
					.setOkText(SchooxUtils.translate("OK"))
					.setData(null)
					.build()
					.show(getSupportFragmentManager(), "noNetDialog");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("*/*");
		// setAction replaces ACTION_PICK, so the intent is sent as ACTION_GET_CONTENT with any
		// MIME type; request code 2 is handled in onActivityResult.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onCompleted(ContentElementData t) {
		viewModel.uploadAttachment(goalId,
				t.getImageUrl(),
				t.getDate(),
				t.getImageUrl(),
				String.valueOf(t.getRating()),
				t.getSubtitle(),
				t.getTitle());
	}

	@Override
	public void onLinkSubmitted(String link) {
		if (containsLink(link)) {
			linkDialog.dismiss();
			SchooxUtils.showSnackbar(this,
					SchooxUtils
							.translate("Link already exists"));
			return;
		}
		viewModel.addAttachedLink(link, goalId);
	}

	@Override
	public void onDialogAction(String reference, boolean b, Serializable serializable) {
		if (!b || serializable == null) return;
		switch (reference) {
			case "deleteFile":
				pendingDeleteId = ((Attachment) serializable).getAttachedId();
				break;
			case "deleteLink":
				pendingDeleteId = ((GoalLink) serializable).getAttachedId();
				break;
			case "deleteCourse":
				pendingDeleteId = ((CourseLink) serializable).getCourseId();
				break;
		}
		viewModel.removeAttachment(editType, goalId, pendingDeleteId);
	}

	@Override
	public void onFileClicked(Attachment file) {
		// A file with an empty path is not opened.
		if (file == null || "".equalsIgnoreCase(file.getFilePath()))
			return;
		selectedFile = file;
		openFile(file);
	}

	@Override
	public void onStateChanged(ContentElementData t, TransferState state) {

	}

	@Override
	public void onProgress(ContentElementData t) {
		Attachment newFile = new Attachment();
		newFile.setSelected(true);
		newFile.setOriginal(t.getImageUrl());
		newFile.setAttachedId(String.valueOf(t.getSortOrder()));
		newFile.setIndex(t.getStatus());

		// Replace an entry with the same id, otherwise append the new one
		boolean replaced = false;
		// Example: with files holding an entry of id "3", a progress call with sort order 3
		// replaces it at the same index, while sort order 5 appends a new entry.
		if (!files.isEmpty()) {
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).getAttachedId().equalsIgnoreCase(
						newFile.getAttachedId())) {
					replaced = true;
					files.remove(i);
					files.add(i, newFile);
					break;
				}
			}
			if (!replaced) files.add(newFile);
		} else {
			files.add(newFile);
		}
		refreshViewsForType();
		adapter.setItems(files, links, courses);
	}

	@Override
	public void onCanceled(ContentElementData t) {

	}

	@Override
	public void onCourseClicked(CourseLink course) {
		if (course == null)
			return;
		Intent intent = new Intent(Activity_EditGoalMaterials.this, Activity_CourseCard.class);
		Bundle bundle = new Bundle();
		bundle.putInt("courseId", Integer.parseInt(course.getCourseId()));
		bundle.putString("courseTitle", course.getCourseTitle());
		bundle.putString("imageUrl", course.getUrl());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onFileRemoved(Attachment file) {
		new AlertDialogFragment.Builder()
				.setId("deleteFile")
				.setMessage(SchooxUtils
						.translate("Are you sure? The file will be deleted."))
				.setOkText(SchooxUtils.translate("OK"))
				.setCancelText(SchooxUtils.translate("Cancel"))
				.setData(file)
				.build()
				.show(getSupportFragmentManager(), "deleteFile");
	}

	@Override
	public void onLinkRemoved(GoalLink link) {
		new AlertDialogFragment.Builder()
				.setId("deleteLink")
				.setMessage(SchooxUtils
						.translate("Are you sure? The link will be deleted."))
				.setOkText(SchooxUtils.translate("OK"))
				.setCancelText(SchooxUtils.translate("Cancel"))
				.setData(link)
				.build()
				.show(getSupportFragmentManager(), "deleteLink");
	}

	@Override
	public void onLinkClicked(GoalLink link) {
		if (link == null || "".equalsIgnoreCase(link.getLink())
				|| !URLUtil.isValidUrl(link.getLink())) {
			SchooxUtils.showSnackbar(this, SchooxUtils.translate("Not valid URL"));
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getLink())));
		} catch (Exception ex) {
			SchooxUtils.showSnackbar(this, SchooxUtils.translate("Not valid URL"));
			SchooxUtils.logError(ex);
		}
	}

	@Override
	public void onCourseRemoved(CourseLink course) {
		new AlertDialogFragment.Builder()
				.setId("deleteCourse")
				.setMessage(SchooxUtils
						.translate("Are you sure? The course will be deleted."))
				.setOkText(SchooxUtils.translate("OK"))
				.setCancelText(SchooxUtils.translate("Cancel"))
				.setData(course)
				.build()
				.show(getSupportFragmentManager(), "deleteCourse");
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. A null or empty list is ignored, so
	 * the current courses stay; a non-empty list replaces them entirely.
	 */
	private BroadcastReceiver attachedCoursesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<CourseLink> list = (ArrayList<CourseLink>)
					intent.getSerializableExtra("attached_courses");
			if (list != null && !list.isEmpty()) {
				courses = list;
				refreshViewsForType();
				adapter.setItems(files, links, courses);
				sendReloadGoalBroadcast();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2
				&& resultCode == Activity.RESULT_OK) {
			if (data == null || data.getData() == null) return;
			new MediaFileUtils.FileLoadTask(this, data.getData(), new MediaFileUtils.OnFileLoadedListener() {
				@Override
				public void onFileLoaded(File file) {
					new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							String filename = StringUtils.generateFileName(file.getName());

							String mime = MediaFileUtils.getMimeType(
									Application_Schoox.getInstance().getApplicationContext(),
									data.getData());
                            SchooxUtils.logDebug("mime:" + mime);
							// The MIME type from the URI is checked together with the extension of
							// the generated file name; a rejected pair shows a snackbar and
							// nothing is uploaded.
							if (!MediaFileUtils.isAllowedMimeType(mime, org.apache.commons.io.FilenameUtils.getExtension(filename))) {
								SchooxUtils.showSnackbar(Activity_EditGoalMaterials.this,
										SchooxUtils
												.translate("File type not supported"));
								return;
							}
							// This activity is passed as the callback, so onProgress and
							// onCompleted report this upload back here.
							UploadManager.getInstance().uploadFileWithTag(
									file, filename,
									0, false, false, Activity_EditGoalMaterials.this,
									null, "");
						}
					});
				}
			}).execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving the files screen cancels every upload held by UploadManager, so no callbacks
		// reach a closed screen.
		if (editType.equalsIgnoreCase("edit_files"))
			UploadManager.getInstance().cancelAllUploads();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(LayoutIds.activity_edit_goal_materials);

		viewModel = ViewModelProviders.of(this)
				.get(GoalCardViewModel.class);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				attachedCoursesReceiver, new IntentFilter("addAttachedCourses"));

		// These empty lists are always replaced below by values from the extras or the bundle, and
		// those values may be null.
		files = new ArrayList<>();
		links = new ArrayList<>();
		courses = new ArrayList<>();

		if (savedInstance == null) {
			files = (ArrayList<Attachment>) getIntent()
					.getSerializableExtra("edit_files");
			links = (ArrayList<GoalLink>) getIntent()
					.getSerializableExtra("edit_links");
			courses = (ArrayList<CourseLink>) getIntent()
					.getSerializableExtra("edit_courses");
			// getIntent().getExtras() is used without a null check, so this screen expects to be
			// started with extras.
			editType = getIntent().getExtras()
					.getString("edit_type", "");
			canEdit = getIntent().getExtras()
					.getBoolean("can_edit", false);
			goalId = getIntent().getExtras()
					.getLong("goal_id", 0);
		} else {
			files = (ArrayList<Attachment>) savedInstance
					.getSerializable("edit_files");
			links = (ArrayList<GoalLink>) savedInstance
					.getSerializable("edit_links");
			courses = (ArrayList<CourseLink>) savedInstance
					.getSerializable("edit_courses");
			editType = savedInstance.getString("edit_type", "");
			canEdit = savedInstance.getBoolean("can_edit", false);
			goalId = savedInstance.getLong("goal_id", 0);
			pendingDeleteId = savedInstance.getString("deleteAttachedId", "");
		}

		// After recreation the shown dialog is found again by tag, so the link observer can still
		// dismiss or re-enable it.
		linkDialog = (AddLinkDialog) getSupportFragmentManager()
				.findFragmentByTag(AddLinkDialog.TAG);
		viewModel.getLinkAddedLiveData().observe(this, new Observer<LinkResponse>() {
			@Override
			public void onChanged(LinkResponse response) {
				// With no dialog open the response is ignored. Status 1 appends the returned link
				// and closes the dialog; anything else re-enables the dialog's fetch so the user
				// can retry.
				if (linkDialog == null) return;
				if (response != null && response.getStatus() == 1) {
					links.add(response.getLink());
					refreshViewsForType();
					adapter.setItems(files, links, courses);
					sendReloadGoalBroadcast();
					linkDialog.dismiss();
					linkDialog = null;
				} else {
					linkDialog.setFetchEnabled(true);
					SchooxUtils.showNetworkError(Activity_EditGoalMaterials.this);
				}
			}
		});
		viewModel.getFilesLiveData().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				// An empty or null response counts as a network error.
				if (s == null || "".equalsIgnoreCase(s)) {
					SchooxUtils.showNetworkError(Activity_EditGoalMaterials.this);
					return;
				}
				try {
					// Expects a JSON object with a "src" array. For each parsed attachment, the
					// first pending local entry with the same file name, compared
					// case-insensitively, is replaced in place; for example, pending "a.pdf" at
					// index 0 is swapped for the server's "A.PDF". Server entries with no pending
					// match are not added.
					JSONArray src = new JSONObject(s).getJSONArray("src");
					if (src != null) {
						for (int i = 0; i < src.length(); ++i) {
							Attachment attachment = Attachment
									.fromJson(src.getJSONObject(i));
							if (attachment != null) {
								// Swap the pending local entry for the one returned by the server
								for (int j = 0; j < files.size(); ++j) {
									if (files.get(j).isSelected()
											&& files.get(j).getFileName()
											.equalsIgnoreCase(attachment.getFileName())) {
										files.remove(j);
										files.add(j, attachment);
										refreshViewsForType();
										adapter.setItems(files, links, courses);
										sendReloadGoalBroadcast();
										break;
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					SchooxUtils.logError(ex);
					SchooxUtils.showNetworkError(Activity_EditGoalMaterials.this);
				}
			}
		});
		// Removal result: status 1 with a pending id removes the first matching entry from the
		// list for editType, matching files and links by attached id and courses by course id; any
		// other status logs the message and shows a network error.
		viewModel.getLinkRemovedLiveData().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				if (s == null || "".equalsIgnoreCase(s)) {
					SchooxUtils.showNetworkError(Activity_EditGoalMaterials.this);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(s);
					int status = jsonObject.optInt("status", 0);
					String message = jsonObject.optString("message", "");
					if (status == 1 && !"".equalsIgnoreCase(pendingDeleteId)) {
						switch (editType) {
							case "edit_files":
								for (int i = 0; i < files.size(); ++i) {
									if (pendingDeleteId.equalsIgnoreCase(
											files.get(i).getAttachedId())) {
										files.remove(i);
										break;
									}
								}
								break;
							case "edit_links":
								for (int i = 0; i < links.size(); ++i) {
									if (pendingDeleteId.equalsIgnoreCase(
											links.get(i).getAttachedId())) {
										links.remove(i);
										break;
									}
								}
								break;
							case "edit_courses":
								for (int i = 0; i < courses.size(); ++i) {
									if (pendingDeleteId.equalsIgnoreCase(
											courses.get(i).getCourseId())) {
										courses.remove(i);
										break;
									}
								}
								break;
						}
						refreshViewsForType();
						adapter.setItems(files, links, courses);
						sendReloadGoalBroadcast();
					} else {
						SchooxUtils.logDebug(message);
						SchooxUtils.showNetworkError(Activity_EditGoalMaterials.this);
					}
				} catch (Exception ex) {
					SchooxUtils.logError(ex);
					SchooxUtils.showNetworkError(Activity_EditGoalMaterials.this);
				}
			}
		});

		initViews();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(attachedCoursesReceiver);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (requestCode == 1
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openFile(selectedFile);
		} else if (requestCode == 4
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			launchFilePicker();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("edit_files", files);
		outState.putSerializable("edit_links", links);
		outState.putSerializable("edit_courses", courses);
		outState.putString("edit_type", editType);
		outState.putBoolean("can_edit", canEdit);
		outState.putLong("goal_id", goalId);
		outState.putString("deleteAttachedId", pendingDeleteId);
	}
}
