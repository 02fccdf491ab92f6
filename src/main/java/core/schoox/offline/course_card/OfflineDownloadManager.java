package core.schoox.offline.course_card;

import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.OfflineRepository;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.TransferManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of lecture downloads, stores their status in the offline database and
 * notifies registered listeners when a tracked lecture has been downloaded completely.
 */
public class OfflineDownloadManager implements TransferManager.TransferCallback {
  /**
   * All callbacks touch these plain ArrayLists with no synchronization, so callers must keep the
   * calls on one thread.
   */
  private List<DownloadListener2> listeners; // tracks interested components
  private List<String> activeKeys; // tracks downloads using lecture key
  private OfflineRepository database;
  private static OfflineDownloadManager instance; // singleton instance
  private String key(String fileName, long lectureId){
    return lectureId + "@" + fileName;
  }

  private OfflineDownloadManager() {
    listeners = new ArrayList<DownloadListener2>();
    activeKeys = new ArrayList<String>();
    database = new OfflineRepository(Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao());
  }

  /*
   * Returns the singleton OfflineDownloadManager instance
   * */
  public static OfflineDownloadManager getInstance() {
    // This lazy initialization is not synchronized.
    if(instance == null) instance = new OfflineDownloadManager();
    return instance;
  }

  /* Add a component as listener. It will be notified when a tracked lecture is downloaded.
   * */
  public void addListener(DownloadListener2 listener) {
    if(!listeners.contains(listener))
    listeners.add(listener);
  }

  /* Track a lecture's download. No action is performed only from method call.
   * */
  public void track(String fileName, long lectureId) {
    if (activeKeys.contains(key(fileName, lectureId)))
      return;
    activeKeys.add(key(fileName, lectureId));
  }

  /* Remove a component as listener. It will no longer be notified about download events.
   * */
  public void removeListener(DownloadListener2 listener) {
      if(listeners.contains(listener)){
          listeners.remove(listener);
      }

  }

  /* Stop tracking lecture.
   * */
  public void untrack(String fileName, long lectureId) {
    if(!activeKeys.contains(key(fileName, lectureId))) return;
    activeKeys.remove(key(fileName, lectureId));
  }

  /* A tracked transfer was canceled: its status is reset to 0 and it is no longer tracked.
   * */
  @Override
  public void onTransferCanceled(String fileName, long id){
    if(!activeKeys.contains(key(fileName, id))) return;
    database.updateStatus(fileName, id, 0);
    untrack(fileName, id);
  }

  /* A transfer has completed: its status is set to 100 and it is no longer tracked.
   * */
  @Override
  public void onTransferCompleted(String fileName, long id){
    // Unlike the cancel and fail callbacks, this one writes status 100 even for transfers that are
    // not tracked.
    database.updateStatus(fileName, id, 100);
    untrack(fileName, id);
  }

  /* Progress of a tracked transfer is stored; listeners are informed once it reaches 100.
   * */
  @Override
  public void onTransferProgress(String fileName, long id, int status, long timeMillis){
    if(!activeKeys.contains(key(fileName, id))) return;
    // Statuses 0 and 1 are not stored here, because 1 is already written by onTransferStarted.
    // Listeners are notified only when the status is exactly 100.
    if(status > 1) database.updateStatusWithTime(fileName, id, status, timeMillis);
    if(status == 100) {
      for(DownloadListener2 o: listeners)
        o.onLectureDownloaded(fileName, id);
    }
  }

  /* A transfer has started and db is updated accordingly.
   * */
  @Override
  public void onTransferStarted(String fileName, long id){
    // Status 1 marks a started transfer and is written whether or not the transfer is tracked.
    database.updateStatus(fileName, id, 1);
  }

  /* A tracked transfer failed: its status is set to -1 and it is no longer tracked.
   * */
  @Override
  public void onTransferFailed(String fileName, long id, Exception error){
    if(!activeKeys.contains(key(fileName, id))) return;
    database.updateStatus(fileName, id, -1);
    untrack(fileName, id);
  }

  @Override
  public void onTransferPaused(String fileName, long id){
  }

  /*
   * Any component interested in lecture downloads must implement this interface.
   * */
  public interface DownloadListener2 {
    /*
     * A lecture has been downloaded completely.
     * */
    public void onLectureDownloaded(String fileName, long lectureId);
  }
}
