/*
 * Shows the lectures of one offline course in a list and opens a downloaded lecture in the viewer
 * or player that matches its content type. A serializable ScreenState carries the screen's inputs
 * and selections; it is read from the fragment arguments or the saved instance state and is
 * written back on save. The fragment observes three LiveData streams from CourseCardViewModel,
 * which carry the lecture list, the ids of active downloads, and sync progress. While resumed, a
 * single-thread scheduler calls requestDownload once per second. Opening any player sets a syncing
 * flag, which onResume passes to the view model and then clears.
 */
package core.schoox.offline.course_card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Academy;
import core.schoox.Activity_Home;
import core.schoox.Course;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.MenuResources;
import core.schoox.ViewIds;
import core.schoox.course_card.image_viewer.Activity_OfflineImageViewer;
import core.schoox.db.offline.OfflineContent;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.pdfPlayer.Activity_PdfPlayer;
import core.schoox.players.Player;
import core.schoox.players.Player_Audio;
import core.schoox.players.Player_ScormOffline;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OfflineCourseCardFragment extends CategoryFragment implements AlertDialogFragment.OnDialogListener {
  /**
   * Serializable, so the whole screen state can travel in a Bundle under the "state" key, both in
   * the arguments built by newInstance and in onSaveInstanceState.
   */
  public static class ScreenState implements Serializable {
    public final Academy user;
    public final Course company;
    public final long courseId;
    public final boolean editable;
    /**
     * Collects the values emitted by CourseCardViewModel.activeCourseId; a lecture whose content
     * file name is in this list is marked not synced when the list refreshes.
     */
    final List<String> downloadedIds;
    /**
     * Keys of lectures the user has selected; the same list object is handed to the adapter's
     * constructor and passed again on each select or deselect.
     */
    final List<String> addedIds;

    /**
     * Set just before a player activity starts and read once in onResume, so it is true only on
     * the first resume after returning from a player.
     */
    private boolean syncing;

    public ScreenState(Academy user, Course company, long courseId, boolean editable) {
      this.user = user;
      this.company = company;
      this.courseId = courseId;
      this.editable = editable;
      this.downloadedIds = new ArrayList<>();
      this.addedIds = new ArrayList<>();
    }

    public boolean getSyncing() {
      return syncing;
    }

    public void setSyncing(boolean syncing) {
      this.syncing = syncing;
    }

    boolean isNotEditable() {
      return !editable;
    }
  }

  private RecyclerView recyclerView;
  private CourseCardAdapter adapter;

  private List<OfflineCourse> courses;
  private CourseCardViewModel viewModel;
  private ScheduledExecutorService scheduler;
  private ScheduledFuture<?> watcherTask;
  private ScreenState state;

  /**
   * Returns true only when the course is neither mandatory nor available and the lecture's page
   * count is not 100; callers store the negated result under "fast_forward".
   */
  private boolean allowFastForward(OfflineCourse course, OfflineLecture lecture) {
    if(course.isMandatory()) return false;
    if(course.isAvailable()) return false;

    return lecture.getPageCount() != 100;
  }

  /**
   * The viewer receives the whole lecture wrapped in an OfflineViewerState rather than separate
   * extras.
   */
  private void openImageLecture(OfflineLecture lecture) {
    state.setSyncing(true);
    Bundle parameters = new Bundle();
    parameters.putSerializable("state", new Activity_OfflineImageViewer.OfflineViewerState(lecture));
    Intent myIntent = new Intent(getContext(), Activity_OfflineImageViewer.class);
    myIntent.putExtras(parameters);
    startActivity(myIntent);
  }

  private void openPdfLecture(OfflineLecture lecture) {
    state.setSyncing(true);
    Bundle parameters = new Bundle();
    parameters.putSerializable("state", new Activity_PdfPlayer.PlayerState(lecture, state.courseId));
    Intent myIntent = new Intent(getContext(), Activity_PdfPlayer.class);
    myIntent.putExtras(parameters);
    startActivity(myIntent);
  }

  /**
   * Passes the lecture as individual Bundle extras; the long lecture id and the lecture's user id
   * are narrowed to int by cast, and "courseid" is filled from lecture.getUserId().
   */
  private void openVideoLecture(OfflineCourse course, OfflineLecture lecture) {
    state.setSyncing(true);
    Bundle parameters = new Bundle();
    parameters.putInt("lecture_id", (int) lecture.getLectureId());
    parameters.putInt("lecture_index", lecture.getPosition());
    parameters.putFloat("lecture_time", (float) lecture.getDuration());
    parameters.putString("lecture_url", lecture.getFileName());
    parameters.putString("lecture_title", lecture.getTitle());
    parameters.putString("path", lecture.getOfflineInfo().getLocalPath());
    parameters.putInt("courseid", (int) lecture.getUserId());
    parameters.putBoolean("fast_forward", !allowFastForward(course, lecture));
    parameters.putBoolean("isOffline", true);
    parameters.putLong("userId", SchooxUtils.getUserId());
    Intent myIntent = new Intent(getContext(), Player.class);
    myIntent.putExtras(parameters);
    startActivity(myIntent);
  }

  /**
   * Builds the adapter and list; must run before any LiveData delivery, because the lessons
   * observer calls adapter.setItems.
   */
  private void setupRecyclerView(View root) {
    final Context context = getContext();

    recyclerView = root.findViewById(ViewIds.offline_recycler_view);

    final CourseCardAdapter.Listener itemListener = new CourseCardAdapter.Listener() {
      @Override
      public void onOpen(OfflineCourse course, OfflineLecture lesson) {
        // Downloads are started only when exactly one course is loaded, and always for
        // courses.get(0) rather than the course passed to the callback.
        if (courses.size() == 1) {
          boolean isOnline = SchooxUtils.isOnline();
          if (!isOnline) {  // If no connectivity show error
            SchooxUtils.showNetworkError(getActivity());
            return;
          }
          // SCORM lectures go through their own download path in the view model; every other
          // content type shares downloadLecture.
          if (lesson.getContentType().equals("scorm")) {
            viewModel.downloadScormLecture(courses.get(0), lesson);
          } else {
            viewModel.downloadLecture(courses.get(0), lesson);
          }
        }
      }

      @Override
      public void onResume(OfflineCourse course, OfflineLecture lesson) {
        viewModel.resetLectureProgress(lesson);
      }

      @Override
      public void onItemClick(OfflineCourse course, OfflineLecture lesson) {
        openLecture(course, lesson);
      }

      @Override
      public void onRetry(OfflineCourse course, OfflineLecture lesson) {
        // The lesson is attached as dialog data so onDialogAction can read it back and remove it
        // when the user confirms; the id must match the tag checked there.
        showDialog(new AlertDialogFragment.Builder()
          .setMessage(SchooxUtils.translate("Lecture won’t be available for offline usage. Continue?"))
          .setCancelText("Cancel")
          .setOkText("OK").setId("SchooxAlertDialogFragment")
          .setData(lesson).build());
      }

      @Override
      public void onSelect(String lecture) {
        // After each change the adapter gets the updated keys and the same course list again, so
        // rows redraw with their new selection state.
        state.addedIds.add(lecture);
        adapter.setSelectedKeys(state.addedIds);
        adapter.setItems(courses);
      }

      @Override
      public void onDeselect(String lecture) {
        state.addedIds.remove(lecture);
        adapter.setSelectedKeys(state.addedIds);
        adapter.setItems(courses);
      }
    };

    // The first argument is true when the state is not editable.
    adapter = new CourseCardAdapter(state.isNotEditable(), state.addedIds, itemListener);
    recyclerView.setAdapter(adapter);

    final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(manager);

    final DividerItemDecoration separator = new DividerItemDecoration(context, manager.getOrientation());
    separator.setDrawable(ContextCompat.getDrawable(context, DrawableIds.list_divider));
    recyclerView.addItemDecoration(separator);

    // With no item animator, the frequent setItems refreshes driven by the one-second watcher
    // redraw rows without change animations.
    recyclerView.setItemAnimator(null);
  }

  /**
   * Does nothing if a task is already scheduled, so a repeated call never creates a second
   * scheduler.
   */
  private void startDbWatcher() {
    if (watcherTask != null) return;
    scheduler = Executors.newScheduledThreadPool(1);
    // Runs immediately and then every 1000 ms on the scheduler's single background thread, asking
    // the view model to request downloads for the current user, company and course.
    watcherTask = scheduler.scheduleAtFixedRate(new Runnable() {
      public void run() {
        SchooxUtils.logDebug("DB Watcher Running");
        // A task run by scheduleAtFixedRate stops repeating once it throws, so every Throwable is
        // caught here to keep the polling alive.
        try {
          viewModel.requestDownload(state.user, state.company, state.courseId);
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
    }, 0, 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
  }

  /**
   * Expects a task started by startDbWatcher in onResume; cancel(true) may interrupt a running
   * poll, and clearing watcherTask lets the next onResume start a fresh scheduler.
   */
  private void stopDbWatcher() {
    watcherTask.cancel(true);
    watcherTask = null;
    scheduler.shutdown();
  }

  /**
   * Dispatch is by content type string; a type with no case below does nothing.
   */
  private void openLecture(final OfflineCourse course, final OfflineLecture lecture) {
    if (lecture.getOfflineInfo().getDownloadStatus() < 100) {
      // File is being downloaded or it has not yet started, skip action
      return;
    }

    var contentType = lecture.getContentType();
    switch (contentType) {
      case "image":
        openImageLecture(lecture);
        break;
      case "pdf":
      case "word":
      case "excel":
      case "ppt":
        openPdfLecture(lecture);
        break;
      case "video":
        openVideoLecture(course, lecture);
        break;
      case "audio":
        openAudioLecture(course, lecture);
        break;
      case "scorm":
        // A lecture without sync info, or whose sync state is anything other than 0, opens
        // straight away; state 0 first asks for confirmation.
        if (lecture.getSyncInfo() == null || lecture.getSyncInfo().getSyncState() != 0) {
          openScormLecture(course, lecture);
        } else {
          // The dialog cannot be dismissed by back or outside touch, so the user must choose OK,
          // which opens the player, or Cancel, which only closes the dialog.
          new AlertDialog.Builder(getContext()).setMessage(SchooxUtils.translate("There is unsubmitted progress for this lecture. Please connect to the internet to sync results. If you continue, the new progress might won’t be recorded. Continue?"))
            .setCancelable(false)
            .setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                openScormLecture(course, lecture);
              }
            })

            .setNegativeButton(SchooxUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
              }
            })
            .show();
        }
        break;
    }

  }

  /**
   * Builds the extras for Player_Audio in the same way as the video path, except that "courseid"
   * comes from the course instead of the lecture.
   */
  private void openAudioLecture(OfflineCourse course, OfflineLecture lecture) {
    state.setSyncing(true);
    Bundle parameters = new Bundle();
    parameters.putInt("lecture_id", (int) lecture.getLectureId());
    parameters.putInt("lecture_index", lecture.getPosition());
    parameters.putFloat("lecture_time", (float) lecture.getDuration());
    parameters.putString("lecture_title", lecture.getTitle());
    parameters.putString("path", lecture.getOfflineInfo().getLocalPath());

    if (lecture.getSyncInfo() != null) {
      lecture.setPageCount(lecture.getPageCount());
    }

    parameters.putBoolean("isOffline", true);
    parameters.putFloat("lecture_time", (float) lecture.getDuration());
    parameters.putBoolean("isAudio", true);
    parameters.putInt("courseid", (int) course.getUserId()); //course id
    parameters.putBoolean("fast_forward", !allowFastForward(course, lecture));
    parameters.putLong("userId", SchooxUtils.getUserId());
    parameters.putBoolean("isAudio", false);
    Intent myIntent = new Intent(getContext(), Player_Audio.class);
    myIntent.putExtras(parameters);
    startActivity(myIntent);
  }

  /**
   * Player_ScormOffline is pointed at an unpacked folder instead of the downloaded archive.
   */
  private void openScormLecture(OfflineCourse course, OfflineLecture lecture) {
    state.setSyncing(true);
    Intent myIntent = new Intent(getContext(), Player_ScormOffline.class);
    Bundle parameters = new Bundle();
    parameters.putLong("courseId", course.getUserId());
    parameters.putLong("lectureId", lecture.getLectureId());
    parameters.putString("registrationId", lecture.getRegistrationId());
    parameters.putString("nolecture", SchooxUtils.translate("Lecture") + " " + Integer.toString(lecture.getPosition()));
    // The folder path is derived from the archive name: for a local path ending in "abc.zip",
    // ".zip" is removed to give "abc", and the result is the app-private "offline-content"
    // directory plus "/abc".
    File file = new File(lecture.getOfflineInfo().getLocalPath());
    // Add offline folder path
    String fileName = file.getName().replace(".zip", "");
    String offlineFolderPath = Application_Schoox.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath();
    String scormLocalPath = offlineFolderPath + "/" + fileName;
    parameters.putString("fileUrl", scormLocalPath);
    parameters.putBoolean("openFromDownloads", true);
    myIntent.putExtras(parameters);
    startActivity(myIntent);
  }

  /**
   * Expects the bundle to hold a ScreenState under "state", as newInstance and onSaveInstanceState
   * both store it.
   */
  private void restoreState(Bundle savedState) {
    state = (ScreenState) savedState.getSerializable("state");
  }

  /**
   * Acts only on a confirmed dialog with the retry tag, casting its data back to the
   * OfflineLecture that onRetry attached.
   */
  @Override
  public void onDialogAction(String dialogTag, boolean confirmed, Serializable serializable) {
    if ("SchooxAlertDialogFragment".equals(dialogTag) && confirmed){
      OfflineLecture lecture =  (OfflineLecture) serializable;
      viewModel.removeLecture(lecture);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved instance state takes priority, so selections and downloaded ids that were saved win
    // over the original arguments.
    final Bundle savedState = savedInstanceState == null ? getArguments() : savedInstanceState;
    restoreState(savedState);

    setHasOptionsMenu(true);

    // The view model is scoped to this fragment.
    viewModel = ViewModelProviders.of(this).get(CourseCardViewModel.class);
    final SchooxActivity activity = getSchooxActivity();
    final Academy academy = Application_Schoox.getInstance().getAcademy();

    // Observed with the fragment as lifecycle owner, so updates arrive only while the fragment is
    // at least started.
    viewModel.lessonsLiveData.observe(this, new Observer<List<OfflineCourse>>() {
      @Override
      public void onChanged(List<OfflineCourse> courseList) {
        // When the list is null or empty and the host is Activity_Home, the courses are refreshed
        // for any academy that is not the default one; the adapter keeps its previous items.
        if (courseList == null || courseList.isEmpty()) {
          if (activity instanceof Activity_Home) {
            if (!academy.isDefaultAcademy()) {
              ((Activity_Home) activity).refreshCourses(academy);
            }
          }
          return;
        }

        // Set synced status if lecture has not been downloaded
        for (var course : courseList) {
          // Every lecture is marked synced unless its content file name appears in downloadedIds.
          for (var lecture : course.getLectures()) {
            OfflineContent offlineContent = lecture.getOfflineInfo();
            offlineContent.setSynced(!state.downloadedIds.contains(offlineContent.getFileName()));
          }
        }

        // Refresh download view
        courses = courseList;
        adapter.setItems(courseList);
      }
    });

    // A static LiveData on the view model class; each emitted value is recorded, so the next
    // lessons update marks the matching content as not synced.
    CourseCardViewModel.activeCourseId.observe(this, new Observer<String>() {
      @Override
      public void onChanged(String lectureId) {
        state.downloadedIds.add(lectureId);
      }
    });

    // State 0 starts a sync, and states 1 and 2 close the "DialogFragment_Offline" progress dialog
    // that state 0 opened, then report the outcome.
    viewModel.stateLiveData.observe(this, new Observer<CourseCardViewModel.DownloadState>() {
      @Override
      public void onChanged(CourseCardViewModel.DownloadState stateUpdate) {
        if (stateUpdate == null) return;
        final var schooxActivity = activity;

        switch (stateUpdate.state) {
          // After a 2000 ms delay the dialog is closed; a wifi-only sync reports that progress was
          // not synced, and mobile-allowed reports that it will sync later, so both snackbars can
          // appear.
          case 2:
            new android.os.Handler().postDelayed(new Runnable() {
              public void run() {
                // If dismissing the dialog throws IllegalStateException, the error is swallowed so
                // the snackbars below still show.
                try {
                  dismissChildDialog("DialogFragment_Offline");
                } catch (IllegalStateException e) {
                  // Do Nothing
                }
                if (stateUpdate.wifiOnly) {
                  SchooxUtils.showSnackbar(schooxActivity, SchooxUtils.translate("Progress has not been synced. Please check your internet connectivity"));
                }

                if (stateUpdate.mobileAllowed) {
                  SchooxUtils.showSnackbar(schooxActivity, SchooxUtils.translate("Your progress will be synced later"));
                }
              }
            }, 2000);
            break;
          case 1:
            new android.os.Handler().postDelayed(new Runnable() {
              public void run() {
                try {
                  dismissChildDialog("DialogFragment_Offline");
                } catch (IllegalStateException e) {
                  // Do Nothing
                }
                // A single success message is shown when either network flag is set.
                if (stateUpdate.wifiOnly || stateUpdate.mobileAllowed) {
                  SchooxUtils.showSnackbar(schooxActivity, SchooxUtils.translate("All progress has been synced successfully"));
                }
              }
            }, 2000);
            break;
          case 0:
            // Only wifi-only updates open the progress dialog and trigger an immediate download
            // request; other updates with state 0 do nothing.
            if (stateUpdate.wifiOnly) {
              // Sync any pending progress right now.
              ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(1, SchooxUtils.translate("Syncing"), SchooxUtils.translate("Sending unsubmitted progress"));
              showDialogWithTag(dialog, "DialogFragment_Offline");
              viewModel.requestDownload(state.user, state.company, state.courseId);
            }

            break;
        }

      }
    });
  }

  /**
   * The state is passed through the fragment arguments under "state", where onCreate reads it when
   * there is no saved instance state.
   */
  public static OfflineCourseCardFragment newInstance(ScreenState state) {
    OfflineCourseCardFragment fragment = new OfflineCourseCardFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable("state", state);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutIds.fragment_offline_course_card, null);
    setupRecyclerView(root);
    return root;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first stops items that the host activity added from showing alongside this menu.
    menu.clear();
    inflater.inflate(MenuResources.offline_course_card_menu, menu);
    menu.findItem(ViewIds.offline_download).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.ic_download, SchooxUtils.getTextColor()));
    menu.findItem(ViewIds.offline_download).getIcon().setTint(SchooxUtils.getTextColor());
    menu.findItem(ViewIds.offline_edit).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.ic_edit, SchooxUtils.getSecondaryColor()));

    // The two actions are shown in turn: download only while editable, edit only while not.
    menu.findItem(ViewIds.offline_download).setVisible(state.editable);
    menu.findItem(ViewIds.offline_edit).setVisible(!state.editable);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    // The download action is consumed without any effect when the screen is not editable or when
    // the list does not hold exactly one course.
    if (itemId == ViewIds.offline_download) {
      if (!state.editable) return true;
      if (courses == null || courses.size() != 1) return true;

      boolean isOnline = SchooxUtils.isOnline();
      if (!isOnline) {  // If no connectivity show error
        SchooxUtils.showNetworkError(getActivity());
      } else {
        viewModel.downloadCourse(courses.get(0));
      }

      return true;
    }
    // Items other than download and edit go to the superclass.
    if (itemId != ViewIds.offline_edit) return super.onOptionsItemSelected(item);

    // The edit action only passes (true, false) to the view model and does not change the editable
    // flag here.
    viewModel.setOptions(true, false);
    return true;

  }

  @Override
  public void onPause() {
    super.onPause();
    // Polling stops whenever the fragment leaves the foreground and restarts in onResume.
    stopDbWatcher();
  }

  @Override
  public void onResume() {
    super.onResume();
    startDbWatcher();
    // The syncing flag is read before it is reset, so the view model learns whether the user is
    // returning from a player.
    viewModel.setOptions(false, state.getSyncing());
    state.setSyncing(false);
  }

  @Override
  public void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    // Saved under the same "state" key that restoreState reads, so the selections and downloaded
    // ids survive recreation.
    out.putSerializable("state", state);
  }
}
