/*
 * Keeps the offline copy of courses, lectures, lecture progress and lecture downloads in four Room
 * tables, and reads it back. Writes go through insertion adapters, one update adapter and
 * fixed-SQL shared statements. Each write method opens its own transaction, commits it, and ends
 * it in a finally block, so a failing statement leaves no partial change. Reads bind a pooled
 * RoomSQLiteQuery and run it through DBUtil.query. Each row then passes through a private cursor
 * converter that fills a new entity column by column. Every public method first asserts that no
 * suspending transaction is active on the calling thread.
 */
package core.schoox.db.offline;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of OfflineDao for the tables Database_Offline_Impl creates. The entity
 * fields map to the columns as follows:
 * <ul>
 * <li>OfflineCourse ↔ courses: userId→id, courseId→academyId, syncTime→userId, courseCode→imageURL,
 * available→fastForwardAllowed, mandatory→managed; the lectures list is not stored.</li>
 * <li>OfflineLecture ↔ lectures: lectureId→id, userId→courseId, syncTime→userId, fileName→imageURL,
 * contentType→fileType, progress→duration, position→index, duration→time, localPath→fileSize,
 * pageCount→progress, lastPage→pageNumber, attemptCount→page, hasContent→disabled,
 * contentUrl→scormPackageId, registrationId→scormRegistrationId; offlineInfo and syncInfo are
 * filled by the repository from the two other lecture tables.</li>
 * <li>OfflineContent ↔ lectureDownloads: syncTime→userId, downloadStatus→progress,
 * fileName→s3Hash, localPath→filePath, retryCount→transferId; isDownloaded and isSynced are not
 * stored.</li>
 * <li>LectureSync ↔ lectureSync: attemptNumber→state, scormSynced→isScormSynced, the others under
 * their own names.</li>
 * </ul>
 * Parameters are named here by the column they are compared with, as the callers pass them.
 */
public final class OfflineStoreDao implements OfflineDao {
  /**
   * The one database that all adapters, shared statements and queries below are created against
   * and run on; every transaction in this class is begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes one OfflineCourse row into courses with INSERT OR REPLACE, so saving a course again
   * overwrites the stored row instead of failing on a key clash.
   */
  private final EntityInsertionAdapter<OfflineCourse> __insertionAdapterOfOfflineCourse;

  /**
   * Writes LectureSync rows into lectureSync with INSERT OR REPLACE. updateLectures uses it, so a
   * list can both add new progress rows and overwrite existing ones.
   */
  private final EntityInsertionAdapter<LectureSync> __insertionAdapterOfLectureSync;

  /**
   * Writes OfflineContent rows into lectureDownloads with INSERT OR REPLACE. The two booleans of
   * the entity have no column, so they are not written.
   */
  private final EntityInsertionAdapter<OfflineContent> __insertionAdapterOfOfflineContent;

  /**
   * Inserts or replaces lectures rows, one or many. Its bind delegates to bindOfflineLecture so
   * that the column order stays the same as the update adapter's.
   */
  private final EntityInsertionAdapter<OfflineLecture> __insertionAdapterOfOfflineLecture;

  /**
   * Rewrites all 17 columns of an existing lectures row found by id, courseId and userId. A
   * lecture with no matching row changes nothing and is not inserted.
   */
  private final EntityDeletionOrUpdateAdapter<OfflineLecture> __updateAdapterOfOfflineLecture;

  /**
   * Each SharedSQLiteStatement holds one fixed SQL text without IN lists, so one compiled
   * statement can be acquired, bound, run and released again on every call instead of compiled
   * anew.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearCourses;

  /**
   * Holds the delete of the one courses row whose id and userId match; deleteCourseLectures binds
   * its two arguments in that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCourseLectures;

  /**
   * Holds the delete of all lectures rows with a given courseId and userId, which removes every
   * stored lecture of one course for one user.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCourseDownloads;

  private final SharedSQLiteStatement __preparedStmtOfClearLectures;

  /**
   * Holds the three-key delete of a single lectures row (id, userId, courseId), used by the
   * three-argument deleteDownloads.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloads;

  /**
   * Holds the delete of lectureDownloads rows by lectureId and userId, used by the two-argument
   * deleteDownloads overload; the suffix only keeps the two fields apart.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDownloads_1;

  private final SharedSQLiteStatement __preparedStmtOfClearDownloads;

  /**
   * Holds the update that sets progress and transferId of the lectureDownloads row found by s3Hash
   * and userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadInfo;

  /**
   * Holds the update used by updateDownloadPath, whose transferId result depends on the progress
   * bound as ?1.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadPath;

  /**
   * Holds the update that sets progress and fileSize of a lectureDownloads row found by s3Hash and
   * userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLectureProgress;

  private final SharedSQLiteStatement __preparedStmtOfClearLectureSyncs;

  /**
   * Builds every adapter and shared statement against the same database. Each of them only
   * supplies its SQL text through createQuery and, for the adapters, a bind method, so the query
   * text and the positions used in bind must be changed together.
   */
  public OfflineStoreDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineCourse = new EntityInsertionAdapter<OfflineCourse>(__db) {
      @Override
      public String createQuery() {
        // The seven placeholders map in order to the seven bindings below. Adding a column means
        // changing both this list and bind.
        return "INSERT OR REPLACE INTO `courses` (`id`,`academyId`,`userId`,`title`,`imageURL`,`fastForwardAllowed`,`managed`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineCourse value) {
        // Positions 1 to 3 take the three long keys. Strings that are null are bound as SQL NULL,
        // because bindString does not accept null.
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getCourseId());
        stmt.bindLong(3, value.getSyncTime());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getCourseCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCourseCode());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the course converter
        // reads any nonzero value back as true.
        final int _tmp = value.isAvailable() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1 = value.isMandatory() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    this.__insertionAdapterOfLectureSync = new EntityInsertionAdapter<LectureSync>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `lectureSync` (`state`,`type`,`lectureId`,`courseId`,`userId`,`additionalViewCount`,`progress`,`page`,`totalPages`,`lastAttempt`,`currentTime`,`additionalRealTime`,`extraData`,`isScormSynced`,`registrationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LectureSync value) {
        // Position 1 is the state column, which later filters such as getLecture and
        // deleteLectures compare with their state argument.
        stmt.bindLong(1, value.getAttemptNumber());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getLectureId());
        stmt.bindLong(4, value.getCourseId());
        stmt.bindLong(5, value.getUserId());
        stmt.bindLong(6, value.getAdditionalViewCount());
        // Progress, currentTime and additionalRealTime are written with bindDouble, so fractional
        // values are kept; the converter reads them back with getDouble.
        stmt.bindDouble(7, value.getProgress());
        stmt.bindLong(8, value.getPage());
        stmt.bindLong(9, value.getTotalPages());
        stmt.bindLong(10, value.getLastAttempt());
        stmt.bindDouble(11, value.getCurrentTime());
        stmt.bindDouble(12, value.getAdditionalRealTime());
        if (value.getExtraData() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExtraData());
        }
        // isScormSynced is stored as the int the entity returns, not as a boolean.
        // getLecturesForCourse treats a value of 0 as not yet synced.
        stmt.bindLong(14, value.getScormSynced());
        if (value.getRegistrationId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRegistrationId());
        }
      }
    };
    this.__insertionAdapterOfOfflineContent = new EntityInsertionAdapter<OfflineContent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `lectureDownloads` (`lectureId`,`userId`,`progress`,`s3Hash`,`filePath`,`fileSize`,`transferId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineContent value) {
        // The lectureId and the entity's syncTime become the row's two lookup columns, lectureId
        // and userId, which every lectureDownloads query filters on.
        stmt.bindLong(1, value.getLectureId());
        stmt.bindLong(2, value.getSyncTime());
        stmt.bindLong(3, value.getDownloadStatus());
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocalPath());
        }
        // fileSize and transferId are plain longs with no null branch, so an entity with no value
        // stores 0 unless it sets one.
        stmt.bindLong(6, value.getFileSize());
        stmt.bindLong(7, value.getRetryCount());
      }
    };
    this.__insertionAdapterOfOfflineLecture = new EntityInsertionAdapter<OfflineLecture>(__db) {
      @Override
      public String createQuery() {
        // index is an SQL keyword, which is why this column is quoted with backticks here and in
        // the ORDER BY of getDownloadsByCourse.
        return "INSERT OR REPLACE INTO `lectures` (`scormRegistrationId`,`scormPackageId`,`id`,`courseId`,`userId`,`title`,`type`,`imageURL`,`fileType`,`duration`,`index`,`time`,`fileSize`,`progress`,`pageNumber`,`page`,`disabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLecture value) {
        // Positions 1 to 17 are filled by the shared helper, which matches the column list of this
        // insert.
        bindOfflineLecture(stmt, value);
      }
    };
    this.__updateAdapterOfOfflineLecture = new EntityDeletionOrUpdateAdapter<OfflineLecture>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint clash, for example when changed key
        // columns would collide with another row. Positions 18 to 20 are the WHERE keys.
        return "UPDATE OR ABORT `lectures` SET `scormRegistrationId` = ?,`scormPackageId` = ?,`id` = ?,`courseId` = ?,`userId` = ?,`title` = ?,`type` = ?,`imageURL` = ?,`fileType` = ?,`duration` = ?,`index` = ?,`time` = ?,`fileSize` = ?,`progress` = ?,`pageNumber` = ?,`page` = ?,`disabled` = ? WHERE `id` = ? AND `courseId` = ? AND `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLecture value) {
        // After the 17 SET values, the WHERE keys are bound at 18 to 20. They come from the same
        // getters that fill id, courseId and userId, so an unchanged entity finds its own row.
        bindOfflineLecture(stmt, value);
        stmt.bindLong(18, value.getLectureId());
        stmt.bindLong(19, value.getUserId());
        stmt.bindLong(20, value.getSyncTime());
      }
    };
    this.__preparedStmtOfClearCourses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of courses for all users. It is used with no arguments, so acquire
        // needs nothing bound.
        final String _query = "DELETE FROM courses";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCourseLectures = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches at most the rows of one course for one user. It deletes from courses only, not
        // from lectures.
        final String _query = "DELETE FROM courses WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCourseDownloads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lectures WHERE courseId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearLectures = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties lectureSync for all users; pending progress rows that have not been uploaded are
        // lost too.
        final String _query = "DELETE FROM lectureSync";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDownloads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE order is id, userId, courseId, and deleteDownloads binds its arguments in that
        // same order.
        final String _query = "DELETE FROM lectures WHERE id = ? AND userId = ? AND courseId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDownloads_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lectureDownloads WHERE lectureId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearDownloads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the whole lectures table, for all users and courses.
        final String _query = "DELETE FROM lectures";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null s3Hash compares as unknown in SQL, so no row is updated.
        final String _query = "UPDATE lectureDownloads SET progress = ?, transferId = ? WHERE s3Hash = ? AND userId = ?";
        return _query;
      }
    };
    // With the numbered placeholders ?1, ?2 and ?3, progress is bound once but read twice.
    // Example: progress 45 with transferId 7 keeps 7, while progress 0 or -1 writes 0 into
    // transferId.
    this.__preparedStmtOfUpdateDownloadPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // a transfer that failed or was canceled (status 0 or below) is no longer running: its id is cleared, as a
        // completed one's is, so its row reads failed and a new download starts a new transfer
        final String _query = "UPDATE lectureDownloads SET progress = ?1, transferId = CASE WHEN ?1 > 0 THEN transferId ELSE 0 END WHERE s3Hash = ?2 AND userId = ?3";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLectureProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the size and the progress change here; transferId and filePath keep their stored
        // values.
        final String _query = "UPDATE lectureDownloads SET progress = ?, fileSize = ? WHERE s3Hash = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearLectureSyncs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties lectureDownloads for every user. Files on disk are not touched by this
        // statement.
        final String _query = "DELETE FROM lectureDownloads";
        return _query;
      }
    };
  }

  /**
   * Binds the 17 columns of lectures, in the order of the insert and update statements.
   */
  private static void bindOfflineLecture(SupportSQLiteStatement stmt, OfflineLecture value) {
    // Positions 1 and 2 hold the two SCORM strings, and 3 to 5 the long keys. The order must match
    // both the insert column list and the first 17 SET columns of the update.
    if (value.getRegistrationId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getRegistrationId());
    }
    if (value.getContentUrl() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getContentUrl());
    }
    // getUserId and getSyncTime fill courseId and userId here. getDownloadsByCourse and the other
    // lecture queries compare those columns with the arguments callers pass.
    stmt.bindLong(3, value.getLectureId());
    stmt.bindLong(4, value.getUserId());
    stmt.bindLong(5, value.getSyncTime());
    if (value.getTitle() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getTitle());
    }
    if (value.getType() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getType());
    }
    if (value.getFileName() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getFileName());
    }
    if (value.getContentType() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getContentType());
    }
    // progress and duration are doubles, while position is a long bound into the index column that
    // getDownloadsByCourse sorts on.
    stmt.bindDouble(10, value.getProgress());
    stmt.bindLong(11, value.getPosition());
    stmt.bindDouble(12, value.getDuration());
    if (value.getLocalPath() == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.getLocalPath());
    }
    // pageCount, lastPage and attemptCount become the integer columns progress, pageNumber and
    // page, in that order.
    stmt.bindLong(14, value.getPageCount());
    stmt.bindLong(15, value.getLastPage());
    stmt.bindLong(16, value.getAttemptCount());
    // hasContent becomes 1 or 0 in disabled; the lecture converter reads any nonzero value back as
    // true.
    final int _tmp = value.hasContent() ? 1 : 0;
    stmt.bindLong(17, _tmp);
  }

  @Override
  public void insertCourse(final OfflineCourse OfflineCourse) {
    // Room forbids blocking calls inside a coroutine-driven transaction on this thread. The
    // assertion fails early instead of deadlocking the database.
    __db.assertNotSuspendingTransaction();
    // The transaction is committed only if setTransactionSuccessful is reached. An exception from
    // insert skips it, and endTransaction in finally then rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineCourse.insert(OfflineCourse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLectures(final List<LectureSync> lectures) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any element leaves none of
      // them stored. An empty list commits without writing anything.
      __insertionAdapterOfLectureSync.insert(lectures);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLectureSync(final OfflineContent OfflineContent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The OfflineContent goes into lectureDownloads, with a stored row of the same key replaced.
      __insertionAdapterOfOfflineContent.insert(OfflineContent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDownload(final OfflineLecture OfflineLecture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineLecture.insert(OfflineLecture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDownloads(final List<OfflineLecture> OfflineLectures) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All lectures of the list are inserted or replaced together; the same rollback on failure
      // applies as for a single insert.
      __insertionAdapterOfOfflineLecture.insert(OfflineLectures);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDownload(final OfflineLecture OfflineLecture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's current values and runs the update once. A lecture whose keys
      // match no row leaves the table unchanged.
      __updateAdapterOfOfflineLecture.handle(OfflineLecture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearCourses() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends. The
    // shared statement is then free again only once the delete has committed or rolled back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCourses.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed; here it is ignored, so clearing an
      // empty table is not reported in any way.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release returns the shared statement so the next call can reuse it. It sits in finally, so
      // this also happens when the delete throws.
      __preparedStmtOfClearCourses.release(_stmt);
    }
  }

  @Override
  public void deleteCourseLectures(final long courseId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCourseLectures.acquire();
    // Argument positions follow the WHERE text: courseId is compared with id and userId with
    // userId. Nothing happens if no course matches.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCourseLectures.release(_stmt);
    }
  }

  @Override
  public void deleteCourseDownloads(final long courseId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCourseDownloads.acquire();
    int _argIndex = 1;
    // Binds the course and the user of all lectures rows to remove; a course with no stored
    // lectures deletes nothing.
    _stmt.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCourseDownloads.release(_stmt);
    }
  }

  @Override
  public void clearLectures() {
    __db.assertNotSuspendingTransaction();
    // No arguments are bound because the SQL has no placeholders; every lectureSync row is
    // removed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearLectures.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearLectures.release(_stmt);
    }
  }

  @Override
  public void deleteDownloads(final long lectureId, final long userId, final long courseId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloads.acquire();
    int _argIndex = 1;
    // Binds lectureId, userId and courseId at 1, 2 and 3, the order of the WHERE clause. Swapping
    // the last two arguments at a call site would match other rows.
    _stmt.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, courseId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDownloads.release(_stmt);
    }
  }

  @Override
  public void deleteDownloads(final long lectureId, final long userId) {
    __db.assertNotSuspendingTransaction();
    // The two-argument form works on lectureDownloads, not lectures, and removes the row of that
    // lecture for that user whatever its s3Hash.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDownloads_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDownloads_1.release(_stmt);
    }
  }

  @Override
  public void clearDownloads() {
    __db.assertNotSuspendingTransaction();
    // Removes all lectures rows; courses, lectureSync and lectureDownloads are left as they are.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDownloads.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDownloads.release(_stmt);
    }
  }

  @Override
  public void updateDownloadInfo(final String s3Hash, final int progress, final long userId,
      final int transferId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadInfo.acquire();
    int _argIndex = 1;
    // SET values take positions 1 and 2 and the WHERE keys 3 and 4. The parameter order of this
    // method differs from the binding order, so both must be read together.
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, transferId);
    _argIndex = 3;
    // A null key is bound as NULL, which equals nothing in SQL, so the update quietly changes no
    // row.
    if (s3Hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, s3Hash);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadInfo.release(_stmt);
    }
  }

  @Override
  public void updateDownloadPath(final String s3Hash, final int progress, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadPath.acquire();
    int _argIndex = 1;
    // Only three bindings are made because the numbered ?1 is reused inside the CASE. Binding a
    // fourth value would refer to a placeholder the SQL does not have.
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    if (s3Hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, s3Hash);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadPath.release(_stmt);
    }
  }

  @Override
  public void updateLectureProgress(final String s3Hash, final int progress, final long userId,
      final long fileSize) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLectureProgress.acquire();
    int _argIndex = 1;
    // progress and fileSize are written together. A caller that reports progress before the size
    // is known must still pass some fileSize, since it is overwritten each time.
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fileSize);
    _argIndex = 3;
    if (s3Hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, s3Hash);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLectureProgress.release(_stmt);
    }
  }

  @Override
  public void clearLectureSyncs() {
    __db.assertNotSuspendingTransaction();
    // Empties lectureDownloads for every user on the device, not only the current one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearLectureSyncs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearLectureSyncs.release(_stmt);
    }
  }

  @Override
  public void deleteLectures(final List<Long> lectureIds, final long userId, final int state) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built per call because the IN list needs one placeholder per id. For ids [5, 8,
    // 9] it becomes "... IN (?,?,?) AND userId = ? AND state = ?".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM lectureSync WHERE lectureId IN (");
    // lectureIds must not be null, since size() is called on it. An empty list gives "IN ()",
    // which SQLite treats as matching nothing, so no row is deleted.
    final int _inputSize = lectureIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND state = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // A freshly compiled statement is used here instead of a shared one because the placeholder
    // count changes with the list size. It is therefore not released afterwards.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids are bound from position 1 upward in list order. A null element is bound as NULL and
    // matches no row, while duplicate ids only repeat the same test.
    for (Long _item : lectureIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The trailing keys come straight after the ids. With three ids, userId goes to position 4 and
    // state to position 5.
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2 + _inputSize;
    _stmt.bindLong(_argIndex, state);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public OfflineCourse getCourse(final long id, final long userId) {
    final String _sql = "SELECT * FROM courses WHERE id = ? AND userId = ?";
    // acquire takes a pooled query object sized for two arguments. The count must equal the
    // placeholders, and release in finally hands the object back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments ask for no result sorting and no cancellation signal, so the
    // cursor reflects the table as SQLite returns it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final OfflineCourse _result;
      // Only the first row is read; with no match the method returns null rather than an empty
      // entity.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_coreSchooxDbOfflineOfflineCourse(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every offline course of one user, whatever its academy.
   */
  @Override
  public List<OfflineCourse> getCoursesForAcademy(final long userId) {
    final String _sql = "SELECT * FROM courses WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount presizes the list to the number of rows. An empty result returns an empty list,
      // never null.
      final List<OfflineCourse> _result = new ArrayList<OfflineCourse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineCourse _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineOfflineCourse(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineCourse> getCourses(final long academyId, final long userId) {
    // Filters on both academyId and userId; getCoursesForAcademy above is the userId-only variant.
    final String _sql = "SELECT * FROM courses WHERE academyId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, academyId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineCourse> _result = new ArrayList<OfflineCourse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineCourse _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineOfflineCourse(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LectureSync getLecture(final long lectureId, final long courseId, final long userId,
      final int state) {
    // All four keys must match, so a row stored under another state for the same lecture is not
    // returned. With several matches only the first is used.
    final String _sql = "SELECT * FROM lectureSync WHERE lectureId = ? AND courseId = ? AND userId = ? AND state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final LectureSync _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_coreSchooxDbOfflineLectureSync(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LectureSync> getLecturesByIds(final List<Long> lectureIds, final long courseId,
      final long userId, final int state) {
    // Built like deleteLectures, but as a pooled RoomSQLiteQuery. The three trailing keys follow
    // the ids, so two ids put courseId at 3, userId at 4 and state at 5.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lectureSync WHERE lectureId IN (");
    final int _inputSize = lectureIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND courseId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND state = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The argument count passed to acquire must be the ids plus the three keys; a smaller count
    // would leave the trailing positions out of range.
    final int _argCount = 3 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Null ids bind NULL and match nothing. An empty list gives "IN ()" and an empty result.
    for (Long _item : lectureIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<LectureSync> _result = new ArrayList<LectureSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureSync _item_1;
        _item_1 = __entityCursorConverter_coreSchooxDbOfflineLectureSync(_cursor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The user's progress rows of one state that are due for upload: all types, except SCORM rows
   * whose results have already reached the SCORM engine.
   */
  @Override
  public List<LectureSync> getLecturesForCourse(final long userId, final int state,
      final String syncedType) {
    // When syncedType is null, "type != NULL" is unknown, so only rows with isScormSynced = 0 come
    // back. A row whose type is NULL is likewise returned only when isScormSynced is 0.
    final String _sql = "SELECT * FROM lectureSync WHERE userId = ? AND state = ? AND (type != ? OR isScormSynced = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    _argIndex = 3;
    // The type to exclude is bound as text. Rows of that type with isScormSynced 1 drop out, while
    // all other types are returned whatever their isScormSynced.
    if (syncedType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, syncedType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<LectureSync> _result = new ArrayList<LectureSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureSync _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineLectureSync(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LectureSync> getLecturesForUser(final long userId, final int state) {
    // Returns every progress row of the user in the given state, across all courses and types,
    // with no ordering.
    final String _sql = "SELECT * FROM lectureSync WHERE userId = ? AND state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<LectureSync> _result = new ArrayList<LectureSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureSync _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineLectureSync(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineLecture getDownload(final long lectureId, final long courseId,
      final long userId) {
    // Matches on the lecture, its course and the user. Without a row the result is null, so
    // callers can tell that nothing was saved.
    final String _sql = "SELECT * FROM lectures WHERE id = ? AND courseId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final OfflineLecture _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_coreSchooxDbOfflineOfflineLecture(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineLecture getDownloadByLecture(final long lectureId, final long userId) {
    // Leaves out courseId, so a lecture stored under two courses matches twice. Without ORDER BY,
    // which of the two rows comes first is left to SQLite.
    final String _sql = "SELECT * FROM lectures WHERE id = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final OfflineLecture _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_coreSchooxDbOfflineOfflineLecture(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineLecture> getDownloadsForUser(final long userId) {
    // Every stored lecture of the user across all courses, in no guaranteed order.
    final String _sql = "SELECT * FROM lectures WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineLecture> _result = new ArrayList<OfflineLecture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineLecture _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineOfflineLecture(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineLecture> getDownloadsByIds(final List<Long> lectureIds, final long userId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder per id, then userId. For ids [3, 4] the SQL is "... id IN (?,?) AND userId =
    // ?" with userId at position 3.
    _stringBuilder.append("SELECT * FROM lectures WHERE id IN (");
    final int _inputSize = lectureIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : lectureIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineLecture> _result = new ArrayList<OfflineLecture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineLecture _item_1;
        _item_1 = __entityCursorConverter_coreSchooxDbOfflineOfflineLecture(_cursor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineLecture> getDownloadsByCourse(final long courseId, final long userId) {
    // Sorted by the stored index column, so the list comes back in the lecture order kept per
    // course. Ties between equal index values have no set order.
    final String _sql = "SELECT * FROM lectures WHERE courseId = ? AND userId = ? ORDER BY `index`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineLecture> _result = new ArrayList<OfflineLecture>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineLecture _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineOfflineLecture(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The download record of one file (its S3 key) for one user.
   */
  @Override
  public OfflineContent getLectureSync(final String s3Hash, final long userId) {
    final String _sql = "SELECT * FROM lectureDownloads WHERE s3Hash = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null s3Hash is bound as NULL and never matches, so the method returns null.
    if (s3Hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, s3Hash);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final OfflineContent _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_coreSchooxDbOfflineOfflineContent(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The download records of one lecture, for every user on the device.
   */
  @Override
  public List<OfflineContent> getLectureSyncsForCourse(final long lectureId) {
    // Filters on lectureId alone, so the list may contain one row per user that downloaded the
    // lecture.
    final String _sql = "SELECT * FROM lectureDownloads WHERE lectureId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineContent> _result = new ArrayList<OfflineContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineContent _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineOfflineContent(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineContent> getLectureSyncsByIds(final List<Long> lectureIds,
      final long userId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same building scheme as getDownloadsByIds, applied to lectureDownloads.lectureId with userId
    // bound last.
    _stringBuilder.append("SELECT * FROM lectureDownloads WHERE lectureId IN (");
    final int _inputSize = lectureIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : lectureIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineContent> _result = new ArrayList<OfflineContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineContent _item_1;
        _item_1 = __entityCursorConverter_coreSchooxDbOfflineOfflineContent(_cursor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineContent> getAllLectureSyncs() {
    // acquire is given 0 arguments because the SQL has none; every download row of every user is
    // returned.
    final String _sql = "SELECT * FROM lectureDownloads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineContent> _result = new ArrayList<OfflineContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineContent _item;
        _item = __entityCursorConverter_coreSchooxDbOfflineOfflineContent(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column here is bound and read as a plain long, int, double
   * or string, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private OfflineCourse __entityCursorConverter_coreSchooxDbOfflineOfflineCourse(Cursor cursor) {
    final OfflineCourse _entity;
    // Indices are looked up by column name rather than position, so a change in the order of
    // SELECT * does not break the mapping.
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndex(cursor, "academyId");
    final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndex(cursor, "userId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "title");
    final int _cursorIndexOfCourseCode = CursorUtil.getColumnIndex(cursor, "imageURL");
    final int _cursorIndexOfAvailable = CursorUtil.getColumnIndex(cursor, "fastForwardAllowed");
    final int _cursorIndexOfMandatory = CursorUtil.getColumnIndex(cursor, "managed");
    _entity = new OfflineCourse();
    // getColumnIndex yields -1 for a column missing from the cursor. The setter is then skipped
    // and the field keeps the value the new entity starts with.
    if (_cursorIndexOfUserId != -1) {
      final long _tmpUserId;
      _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
      _entity.setUserId(_tmpUserId);
    }
    if (_cursorIndexOfCourseId != -1) {
      final long _tmpCourseId;
      _tmpCourseId = cursor.getLong(_cursorIndexOfCourseId);
      _entity.setCourseId(_tmpCourseId);
    }
    if (_cursorIndexOfSyncTime != -1) {
      final long _tmpSyncTime;
      _tmpSyncTime = cursor.getLong(_cursorIndexOfSyncTime);
      _entity.setSyncTime(_tmpSyncTime);
    }
    if (_cursorIndexOfTitle != -1) {
      final String _tmpTitle;
      // isNull is checked first so that a stored NULL becomes a Java null rather than whatever
      // getString returns for it.
      if (cursor.isNull(_cursorIndexOfTitle)) {
        _tmpTitle = null;
      } else {
        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      }
      _entity.setTitle(_tmpTitle);
    }
    if (_cursorIndexOfCourseCode != -1) {
      final String _tmpCourseCode;
      if (cursor.isNull(_cursorIndexOfCourseCode)) {
        _tmpCourseCode = null;
      } else {
        _tmpCourseCode = cursor.getString(_cursorIndexOfCourseCode);
      }
      _entity.setCourseCode(_tmpCourseCode);
    }
    if (_cursorIndexOfAvailable != -1) {
      final boolean _tmpAvailable;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfAvailable);
      // Any nonzero stored value counts as true, so 1 written by the adapter reads back as true
      // and 0 as false.
      _tmpAvailable = _tmp != 0;
      _entity.setAvailable(_tmpAvailable);
    }
    if (_cursorIndexOfMandatory != -1) {
      final boolean _tmpMandatory;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfMandatory);
      _tmpMandatory = _tmp_1 != 0;
      _entity.setMandatory(_tmpMandatory);
    }
    return _entity;
  }

  private OfflineLecture __entityCursorConverter_coreSchooxDbOfflineOfflineLecture(Cursor cursor) {
    final OfflineLecture _entity;
    // Column names here match the insert list of the lectures adapter, but the entity getters
    // receive them under the names shown in the class comment.
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndex(cursor, "scormRegistrationId");
    final int _cursorIndexOfContentUrl = CursorUtil.getColumnIndex(cursor, "scormPackageId");
    final int _cursorIndexOfLectureId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "courseId");
    final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndex(cursor, "userId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "title");
    final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(cursor, "imageURL");
    final int _cursorIndexOfContentType = CursorUtil.getColumnIndex(cursor, "fileType");
    final int _cursorIndexOfProgress = CursorUtil.getColumnIndex(cursor, "duration");
    final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(cursor, "index");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(cursor, "time");
    final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndex(cursor, "fileSize");
    final int _cursorIndexOfPageCount = CursorUtil.getColumnIndex(cursor, "progress");
    final int _cursorIndexOfLastPage = CursorUtil.getColumnIndex(cursor, "pageNumber");
    final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndex(cursor, "page");
    final int _cursorIndexOfHasContent = CursorUtil.getColumnIndex(cursor, "disabled");
    // OfflineLecture needs a no-argument constructor, because each found column is applied
    // afterwards through its setter. offlineInfo and syncInfo are never set here.
    _entity = new OfflineLecture();
    if (_cursorIndexOfRegistrationId != -1) {
      final String _tmpRegistrationId;
      if (cursor.isNull(_cursorIndexOfRegistrationId)) {
        _tmpRegistrationId = null;
      } else {
        _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
      }
      _entity.setRegistrationId(_tmpRegistrationId);
    }
    if (_cursorIndexOfContentUrl != -1) {
      final String _tmpContentUrl;
      if (cursor.isNull(_cursorIndexOfContentUrl)) {
        _tmpContentUrl = null;
      } else {
        _tmpContentUrl = cursor.getString(_cursorIndexOfContentUrl);
      }
      _entity.setContentUrl(_tmpContentUrl);
    }
    if (_cursorIndexOfLectureId != -1) {
      final long _tmpLectureId;
      _tmpLectureId = cursor.getLong(_cursorIndexOfLectureId);
      _entity.setLectureId(_tmpLectureId);
    }
    if (_cursorIndexOfUserId != -1) {
      final long _tmpUserId;
      _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
      _entity.setUserId(_tmpUserId);
    }
    if (_cursorIndexOfSyncTime != -1) {
      final long _tmpSyncTime;
      _tmpSyncTime = cursor.getLong(_cursorIndexOfSyncTime);
      _entity.setSyncTime(_tmpSyncTime);
    }
    if (_cursorIndexOfTitle != -1) {
      final String _tmpTitle;
      if (cursor.isNull(_cursorIndexOfTitle)) {
        _tmpTitle = null;
      } else {
        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      }
      _entity.setTitle(_tmpTitle);
    }
    if (_cursorIndexOfType != -1) {
      final String _tmpType;
      if (cursor.isNull(_cursorIndexOfType)) {
        _tmpType = null;
      } else {
        _tmpType = cursor.getString(_cursorIndexOfType);
      }
      _entity.setType(_tmpType);
    }
    if (_cursorIndexOfFileName != -1) {
      final String _tmpFileName;
      if (cursor.isNull(_cursorIndexOfFileName)) {
        _tmpFileName = null;
      } else {
        _tmpFileName = cursor.getString(_cursorIndexOfFileName);
      }
      _entity.setFileName(_tmpFileName);
    }
    if (_cursorIndexOfContentType != -1) {
      final String _tmpContentType;
      if (cursor.isNull(_cursorIndexOfContentType)) {
        _tmpContentType = null;
      } else {
        _tmpContentType = cursor.getString(_cursorIndexOfContentType);
      }
      _entity.setContentType(_tmpContentType);
    }
    // The duration column is read as a double into progress, matching the bindDouble used when
    // writing.
    if (_cursorIndexOfProgress != -1) {
      final double _tmpProgress;
      _tmpProgress = cursor.getDouble(_cursorIndexOfProgress);
      _entity.setProgress(_tmpProgress);
    }
    if (_cursorIndexOfPosition != -1) {
      final int _tmpPosition;
      _tmpPosition = cursor.getInt(_cursorIndexOfPosition);
      _entity.setPosition(_tmpPosition);
    }
    if (_cursorIndexOfDuration != -1) {
      final double _tmpDuration;
      _tmpDuration = cursor.getDouble(_cursorIndexOfDuration);
      _entity.setDuration(_tmpDuration);
    }
    if (_cursorIndexOfLocalPath != -1) {
      final String _tmpLocalPath;
      if (cursor.isNull(_cursorIndexOfLocalPath)) {
        _tmpLocalPath = null;
      } else {
        _tmpLocalPath = cursor.getString(_cursorIndexOfLocalPath);
      }
      _entity.setLocalPath(_tmpLocalPath);
    }
    if (_cursorIndexOfPageCount != -1) {
      final int _tmpPageCount;
      _tmpPageCount = cursor.getInt(_cursorIndexOfPageCount);
      _entity.setPageCount(_tmpPageCount);
    }
    // pageNumber and page are read as longs, while progress is read as an int into pageCount,
    // mirroring the bind types.
    if (_cursorIndexOfLastPage != -1) {
      final long _tmpLastPage;
      _tmpLastPage = cursor.getLong(_cursorIndexOfLastPage);
      _entity.setLastPage(_tmpLastPage);
    }
    if (_cursorIndexOfAttemptCount != -1) {
      final long _tmpAttemptCount;
      _tmpAttemptCount = cursor.getLong(_cursorIndexOfAttemptCount);
      _entity.setAttemptCount(_tmpAttemptCount);
    }
    if (_cursorIndexOfHasContent != -1) {
      final boolean _tmpHasContent;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfHasContent);
      _tmpHasContent = _tmp != 0;
      _entity.setHasContent(_tmpHasContent);
    }
    return _entity;
  }

  private OfflineContent __entityCursorConverter_coreSchooxDbOfflineOfflineContent(Cursor cursor) {
    final OfflineContent _entity;
    // Seven columns map onto OfflineContent; isDownloaded and isSynced are not filled from the
    // cursor.
    final int _cursorIndexOfLectureId = CursorUtil.getColumnIndex(cursor, "lectureId");
    final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndex(cursor, "userId");
    final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndex(cursor, "progress");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(cursor, "s3Hash");
    final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndex(cursor, "filePath");
    final int _cursorIndexOfFileSize = CursorUtil.getColumnIndex(cursor, "fileSize");
    final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndex(cursor, "transferId");
    _entity = new OfflineContent();
    if (_cursorIndexOfLectureId != -1) {
      final long _tmpLectureId;
      _tmpLectureId = cursor.getLong(_cursorIndexOfLectureId);
      _entity.setLectureId(_tmpLectureId);
    }
    if (_cursorIndexOfSyncTime != -1) {
      final long _tmpSyncTime;
      _tmpSyncTime = cursor.getLong(_cursorIndexOfSyncTime);
      _entity.setSyncTime(_tmpSyncTime);
    }
    // The stored progress is read as an int download status. updateDownloadPath writes 0 or below
    // for failed or canceled transfers.
    if (_cursorIndexOfDownloadStatus != -1) {
      final int _tmpDownloadStatus;
      _tmpDownloadStatus = cursor.getInt(_cursorIndexOfDownloadStatus);
      _entity.setDownloadStatus(_tmpDownloadStatus);
    }
    if (_cursorIndexOfFileName != -1) {
      final String _tmpFileName;
      if (cursor.isNull(_cursorIndexOfFileName)) {
        _tmpFileName = null;
      } else {
        _tmpFileName = cursor.getString(_cursorIndexOfFileName);
      }
      _entity.setFileName(_tmpFileName);
    }
    if (_cursorIndexOfLocalPath != -1) {
      final String _tmpLocalPath;
      if (cursor.isNull(_cursorIndexOfLocalPath)) {
        _tmpLocalPath = null;
      } else {
        _tmpLocalPath = cursor.getString(_cursorIndexOfLocalPath);
      }
      _entity.setLocalPath(_tmpLocalPath);
    }
    if (_cursorIndexOfFileSize != -1) {
      final long _tmpFileSize;
      _tmpFileSize = cursor.getLong(_cursorIndexOfFileSize);
      _entity.setFileSize(_tmpFileSize);
    }
    // transferId is read into retryCount; updateDownloadPath sets it to 0 when a transfer ends
    // without success.
    if (_cursorIndexOfRetryCount != -1) {
      final int _tmpRetryCount;
      _tmpRetryCount = cursor.getInt(_cursorIndexOfRetryCount);
      _entity.setRetryCount(_tmpRetryCount);
    }
    return _entity;
  }

  private LectureSync __entityCursorConverter_coreSchooxDbOfflineLectureSync(Cursor cursor) {
    final LectureSync _entity;
    // The state column fills attemptNumber, the same value the lectureSync queries filter on
    // through their state argument.
    final int _cursorIndexOfAttemptNumber = CursorUtil.getColumnIndex(cursor, "state");
    final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
    final int _cursorIndexOfLectureId = CursorUtil.getColumnIndex(cursor, "lectureId");
    final int _cursorIndexOfCourseId = CursorUtil.getColumnIndex(cursor, "courseId");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "userId");
    final int _cursorIndexOfAdditionalViewCount = CursorUtil.getColumnIndex(cursor, "additionalViewCount");
    final int _cursorIndexOfProgress = CursorUtil.getColumnIndex(cursor, "progress");
    final int _cursorIndexOfPage = CursorUtil.getColumnIndex(cursor, "page");
    final int _cursorIndexOfTotalPages = CursorUtil.getColumnIndex(cursor, "totalPages");
    final int _cursorIndexOfLastAttempt = CursorUtil.getColumnIndex(cursor, "lastAttempt");
    final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndex(cursor, "currentTime");
    final int _cursorIndexOfAdditionalRealTime = CursorUtil.getColumnIndex(cursor, "additionalRealTime");
    final int _cursorIndexOfExtraData = CursorUtil.getColumnIndex(cursor, "extraData");
    final int _cursorIndexOfScormSynced = CursorUtil.getColumnIndex(cursor, "isScormSynced");
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndex(cursor, "registrationId");
    _entity = new LectureSync();
    if (_cursorIndexOfAttemptNumber != -1) {
      final int _tmpAttemptNumber;
      _tmpAttemptNumber = cursor.getInt(_cursorIndexOfAttemptNumber);
      _entity.setAttemptNumber(_tmpAttemptNumber);
    }
    if (_cursorIndexOfType != -1) {
      final String _tmpType;
      if (cursor.isNull(_cursorIndexOfType)) {
        _tmpType = null;
      } else {
        _tmpType = cursor.getString(_cursorIndexOfType);
      }
      _entity.setType(_tmpType);
    }
    if (_cursorIndexOfLectureId != -1) {
      final long _tmpLectureId;
      _tmpLectureId = cursor.getLong(_cursorIndexOfLectureId);
      _entity.setLectureId(_tmpLectureId);
    }
    if (_cursorIndexOfCourseId != -1) {
      final long _tmpCourseId;
      _tmpCourseId = cursor.getLong(_cursorIndexOfCourseId);
      _entity.setCourseId(_tmpCourseId);
    }
    if (_cursorIndexOfUserId != -1) {
      final long _tmpUserId;
      _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
      _entity.setUserId(_tmpUserId);
    }
    if (_cursorIndexOfAdditionalViewCount != -1) {
      final long _tmpAdditionalViewCount;
      _tmpAdditionalViewCount = cursor.getLong(_cursorIndexOfAdditionalViewCount);
      _entity.setAdditionalViewCount(_tmpAdditionalViewCount);
    }
    if (_cursorIndexOfProgress != -1) {
      final double _tmpProgress;
      _tmpProgress = cursor.getDouble(_cursorIndexOfProgress);
      _entity.setProgress(_tmpProgress);
    }
    if (_cursorIndexOfPage != -1) {
      final long _tmpPage;
      _tmpPage = cursor.getLong(_cursorIndexOfPage);
      _entity.setPage(_tmpPage);
    }
    if (_cursorIndexOfTotalPages != -1) {
      final long _tmpTotalPages;
      _tmpTotalPages = cursor.getLong(_cursorIndexOfTotalPages);
      _entity.setTotalPages(_tmpTotalPages);
    }
    if (_cursorIndexOfLastAttempt != -1) {
      final long _tmpLastAttempt;
      _tmpLastAttempt = cursor.getLong(_cursorIndexOfLastAttempt);
      _entity.setLastAttempt(_tmpLastAttempt);
    }
    // currentTime and additionalRealTime are doubles, kept fractional as written by bindDouble.
    if (_cursorIndexOfCurrentTime != -1) {
      final double _tmpCurrentTime;
      _tmpCurrentTime = cursor.getDouble(_cursorIndexOfCurrentTime);
      _entity.setCurrentTime(_tmpCurrentTime);
    }
    if (_cursorIndexOfAdditionalRealTime != -1) {
      final double _tmpAdditionalRealTime;
      _tmpAdditionalRealTime = cursor.getDouble(_cursorIndexOfAdditionalRealTime);
      _entity.setAdditionalRealTime(_tmpAdditionalRealTime);
    }
    if (_cursorIndexOfExtraData != -1) {
      final String _tmpExtraData;
      if (cursor.isNull(_cursorIndexOfExtraData)) {
        _tmpExtraData = null;
      } else {
        _tmpExtraData = cursor.getString(_cursorIndexOfExtraData);
      }
      _entity.setExtraData(_tmpExtraData);
    }
    // isScormSynced is kept as an int rather than converted to boolean, so any stored value
    // round-trips unchanged.
    if (_cursorIndexOfScormSynced != -1) {
      final int _tmpScormSynced;
      _tmpScormSynced = cursor.getInt(_cursorIndexOfScormSynced);
      _entity.setScormSynced(_tmpScormSynced);
    }
    if (_cursorIndexOfRegistrationId != -1) {
      final String _tmpRegistrationId;
      if (cursor.isNull(_cursorIndexOfRegistrationId)) {
        _tmpRegistrationId = null;
      } else {
        _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
      }
      _entity.setRegistrationId(_tmpRegistrationId);
    }
    // The entity is returned even if no expected column was found, in which case all its fields
    // keep their starting values.
    return _entity;
  }
}
