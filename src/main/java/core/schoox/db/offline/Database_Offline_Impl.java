/*
 * Implements the offline store on Room: it creates, drops, validates and empties five tables and
 * hands out one shared DAO. When the database is first opened, createOpenHelper's delegate either
 * creates every table in a new file or, after the registered migrations run, checks each table's
 * live shape against the expected columns and indices. onOpen then stores the database handle and
 * starts the invalidation tracker, which watches the same five table names so that observers hear
 * of writes. clearAllTables empties the tables in one transaction and then compacts the file.
 */
package core.schoox.db.offline;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Database_Offline_Impl extends Database_Offline {
  /**
   * Lazily built DAO shared by every caller of this database. It is volatile so that a thread
   * which sees it non-null also sees a fully constructed object.
   */
  private volatile OfflineDao daoInstance;

  @Override
  public OfflineDao offlineDao() {
    // This is the fast path, with no locking. Only while the field is still null does the code
    // lock on this instance and test again, so concurrent first calls produce a single
    // OfflineStoreDao bound to this database.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new OfflineStoreDao(this);
        }
        return daoInstance;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow (FTS) tables and no views are declared, so both maps are empty and the tracker
    // observes only the five listed tables. A table added to the schema but left off this list
    // would not notify observers when it is written.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "academies","courses","lectures","lectureDownloads","lectureSync");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 5 passed to the delegate is the schema version: a file at a lower version is upgraded
    // through the migrations registered in Database_Offline, in order 1→2→3→4→5. The two strings
    // after the delegate are the identity hashes that RoomOpenHelper compares with the value
    // stored in room_master_table to detect a schema mismatch.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // This runs for a brand-new file, and IF NOT EXISTS makes a repeated statement harmless.
        // academies is keyed by id alone, and name and logo are nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `academies` (`id` INTEGER NOT NULL, `name` TEXT, `logo` TEXT, PRIMARY KEY(`id`))");
        // courses uses a three-part key, so the same course id can be stored once per academy and
        // user. Each key column also gets its own single-column index (the three statements
        // below), and the validator expects those indices by name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `courses` (`id` INTEGER NOT NULL, `academyId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `title` TEXT, `imageURL` TEXT, `fastForwardAllowed` INTEGER NOT NULL, `managed` INTEGER NOT NULL, PRIMARY KEY(`id`, `academyId`, `userId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_courses_id` ON `courses` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_courses_academyId` ON `courses` (`academyId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_courses_userId` ON `courses` (`userId`)");
        // On a fresh install, scormRegistrationId, scormPackageId and disabled are part of the
        // initial table, while an upgraded file gets them appended by the migrations. Validation
        // compares columns by name, so both layouts pass. Here disabled is NOT NULL with no
        // default, so an insert that omits it fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lectures` (`scormRegistrationId` TEXT, `scormPackageId` TEXT, `id` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `imageURL` TEXT, `fileType` TEXT, `duration` REAL NOT NULL, `index` INTEGER NOT NULL, `time` REAL NOT NULL, `fileSize` TEXT, `progress` INTEGER NOT NULL, `pageNumber` INTEGER NOT NULL, `page` INTEGER NOT NULL, `disabled` INTEGER NOT NULL, PRIMARY KEY(`id`, `courseId`, `userId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectures_id` ON `lectures` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectures_courseId` ON `lectures` (`courseId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectures_userId` ON `lectures` (`userId`)");
        // lectureDownloads is keyed by lecture and user only, with no course column. Its s3Hash
        // index is non-unique, so several rows may share one hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lectureDownloads` (`lectureId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `s3Hash` TEXT, `filePath` TEXT, `fileSize` INTEGER NOT NULL, `transferId` INTEGER NOT NULL, PRIMARY KEY(`lectureId`, `userId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_lectureId` ON `lectureDownloads` (`lectureId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_userId` ON `lectureDownloads` (`userId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_s3Hash` ON `lectureDownloads` (`s3Hash`)");
        // On new files, state, extraData, isScormSynced and registrationId exist from the start.
        // Upgraded files receive state through MIGRATION_1_2 and the other three through
        // MIGRATION_4_5.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lectureSync` (`state` INTEGER NOT NULL, `type` TEXT, `lectureId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `additionalViewCount` INTEGER NOT NULL, `progress` REAL NOT NULL, `page` INTEGER NOT NULL, `totalPages` INTEGER NOT NULL, `lastAttempt` INTEGER NOT NULL, `currentTime` REAL NOT NULL, `additionalRealTime` REAL NOT NULL, `extraData` TEXT, `isScormSynced` INTEGER NOT NULL, `registrationId` TEXT, PRIMARY KEY(`lectureId`, `courseId`, `userId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureSync_lectureId` ON `lectureSync` (`lectureId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureSync_courseId` ON `lectureSync` (`courseId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureSync_userId` ON `lectureSync` (`userId`)");
        // This records the schema's identity hash in the single row with id 42. INSERT OR REPLACE
        // overwrites any earlier hash, and the stored value must equal the first hash string
        // passed to RoomOpenHelper, or the identity check fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85dbd0f348feab8bcb3a875b033afe3f')");
      }

      // Drops the five data tables but not room_master_table, then tells each registered callback
      // about the destructive step. RoomOpenHelper calls this before createAllTables when it
      // rebuilds the schema instead of migrating.
      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `academies`");
        _db.execSQL("DROP TABLE IF EXISTS `courses`");
        _db.execSQL("DROP TABLE IF EXISTS `lectures`");
        _db.execSQL("DROP TABLE IF EXISTS `lectureDownloads`");
        _db.execSQL("DROP TABLE IF EXISTS `lectureSync`");
        if (Database_Offline_Impl.this.mCallbacks != null) {
          final int _size = Database_Offline_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Offline_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks registered on the builder see the
      // finished tables. mCallbacks may be null when none were added, hence the check.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (Database_Offline_Impl.this.mCallbacks != null) {
          final int _size = Database_Offline_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Offline_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker is initialised before any user
        // callback runs, so a callback that queries or observes tables works against a ready
        // database.
        Database_Offline_Impl.this.mDatabase = _db;
        Database_Offline_Impl.this.internalInitInvalidationTracker(_db);
        if (Database_Offline_Impl.this.mCallbacks != null) {
          final int _size = Database_Offline_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Offline_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers after migrating. None of these five tables is
        // an FTS table.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Called after migrations run. Each table's expected columns and indices are built and
      // compared with what TableInfo.read finds in the file, in the order academies, courses,
      // lectures, lectureDownloads, lectureSync. The first mismatch returns false with an
      // expected/found message, and later tables are not checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAcademies = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        // The Column arguments are name, SQL type, not-null flag, position in the primary key (0
        // when outside it), default value and origin. id has position 1 because it is the only key
        // column of academies.
        _columnsAcademies.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAcademies.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsAcademies.put("logo", new androidx.room.util.TableInfo.Column("logo", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAcademies = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAcademies = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoAcademies = new androidx.room.util.TableInfo("academies", _columnsAcademies, _foreignKeysAcademies, _indicesAcademies);
        final androidx.room.util.TableInfo _existingAcademies = androidx.room.util.TableInfo.read(_db, "academies");
        // TableInfo.equals compares columns, foreign keys and indices, so a missing column, a
        // changed type or nullability, or a renamed index all fail here. RoomOpenHelper then
        // throws with this message, which names the table and its entity class.
        if (! _infoAcademies.equals(_existingAcademies)) {
          return new RoomOpenHelper.ValidationResult(false, "academies(core.schoox.db.offline.R_Academy).\n"
                  + " Expected:\n" + _infoAcademies + "\n"
                  + " Found:\n" + _existingAcademies);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsCourses = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        // Positions 1, 2 and 3 on id, academyId and userId mirror PRIMARY KEY(`id`, `academyId`,
        // `userId`). Reordering the key in the CREATE statement but not here, or here but not
        // there, makes validation fail.
        _columnsCourses.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCourses.put("academyId", new androidx.room.util.TableInfo.Column("academyId", "INTEGER", true, 2, null, 1));
        _columnsCourses.put("userId", new androidx.room.util.TableInfo.Column("userId", "INTEGER", true, 3, null, 1));
        _columnsCourses.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsCourses.put("imageURL", new androidx.room.util.TableInfo.Column("imageURL", "TEXT", false, 0, null, 1));
        _columnsCourses.put("fastForwardAllowed", new androidx.room.util.TableInfo.Column("fastForwardAllowed", "INTEGER", true, 0, null, 1));
        _columnsCourses.put("managed", new androidx.room.util.TableInfo.Column("managed", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysCourses = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        // The indices are non-unique and single-column, matching the three CREATE INDEX
        // statements. The empty foreign-key sets mean the database itself never cascades deletes
        // between these tables.
        final HashSet<androidx.room.util.TableInfo.Index> _indicesCourses = new HashSet<androidx.room.util.TableInfo.Index>(3);
        _indicesCourses.add(new androidx.room.util.TableInfo.Index("index_courses_id", false, Arrays.asList("id")));
        _indicesCourses.add(new androidx.room.util.TableInfo.Index("index_courses_academyId", false, Arrays.asList("academyId")));
        _indicesCourses.add(new androidx.room.util.TableInfo.Index("index_courses_userId", false, Arrays.asList("userId")));
        final androidx.room.util.TableInfo _infoCourses = new androidx.room.util.TableInfo("courses", _columnsCourses, _foreignKeysCourses, _indicesCourses);
        final androidx.room.util.TableInfo _existingCourses = androidx.room.util.TableInfo.read(_db, "courses");
        if (! _infoCourses.equals(_existingCourses)) {
          return new RoomOpenHelper.ValidationResult(false, "courses(core.schoox.db.offline.R_Course).\n"
                  + " Expected:\n" + _infoCourses + "\n"
                  + " Found:\n" + _existingCourses);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLectures = new HashMap<String, androidx.room.util.TableInfo.Column>(17);
        // The two scorm columns are expected as nullable TEXT, which matches MIGRATION_3_4 adding
        // them without NOT NULL.
        _columnsLectures.put("scormRegistrationId", new androidx.room.util.TableInfo.Column("scormRegistrationId", "TEXT", false, 0, null, 1));
        _columnsLectures.put("scormPackageId", new androidx.room.util.TableInfo.Column("scormPackageId", "TEXT", false, 0, null, 1));
        _columnsLectures.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLectures.put("courseId", new androidx.room.util.TableInfo.Column("courseId", "INTEGER", true, 2, null, 1));
        _columnsLectures.put("userId", new androidx.room.util.TableInfo.Column("userId", "INTEGER", true, 3, null, 1));
        _columnsLectures.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsLectures.put("type", new androidx.room.util.TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsLectures.put("imageURL", new androidx.room.util.TableInfo.Column("imageURL", "TEXT", false, 0, null, 1));
        _columnsLectures.put("fileType", new androidx.room.util.TableInfo.Column("fileType", "TEXT", false, 0, null, 1));
        _columnsLectures.put("duration", new androidx.room.util.TableInfo.Column("duration", "REAL", true, 0, null, 1));
        _columnsLectures.put("index", new androidx.room.util.TableInfo.Column("index", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("time", new androidx.room.util.TableInfo.Column("time", "REAL", true, 0, null, 1));
        _columnsLectures.put("fileSize", new androidx.room.util.TableInfo.Column("fileSize", "TEXT", false, 0, null, 1));
        _columnsLectures.put("progress", new androidx.room.util.TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("pageNumber", new androidx.room.util.TableInfo.Column("pageNumber", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("page", new androidx.room.util.TableInfo.Column("page", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("disabled", new androidx.room.util.TableInfo.Column("disabled", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLectures = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLectures = new HashSet<androidx.room.util.TableInfo.Index>(3);
        _indicesLectures.add(new androidx.room.util.TableInfo.Index("index_lectures_id", false, Arrays.asList("id")));
        _indicesLectures.add(new androidx.room.util.TableInfo.Index("index_lectures_courseId", false, Arrays.asList("courseId")));
        _indicesLectures.add(new androidx.room.util.TableInfo.Index("index_lectures_userId", false, Arrays.asList("userId")));
        final androidx.room.util.TableInfo _infoLectures = new androidx.room.util.TableInfo("lectures", _columnsLectures, _foreignKeysLectures, _indicesLectures);
        final androidx.room.util.TableInfo _existingLectures = androidx.room.util.TableInfo.read(_db, "lectures");
        if (! _infoLectures.equals(_existingLectures)) {
          return new RoomOpenHelper.ValidationResult(false, "lectures(core.schoox.db.offline.R_Lecture).\n"
                  + " Expected:\n" + _infoLectures + "\n"
                  + " Found:\n" + _existingLectures);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLectureDownloads = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
        // Key positions are 1 for lectureId and 2 for userId, so this key has two parts where
        // lectures and lectureSync have three.
        _columnsLectureDownloads.put("lectureId", new androidx.room.util.TableInfo.Column("lectureId", "INTEGER", true, 1, null, 1));
        _columnsLectureDownloads.put("userId", new androidx.room.util.TableInfo.Column("userId", "INTEGER", true, 2, null, 1));
        _columnsLectureDownloads.put("progress", new androidx.room.util.TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsLectureDownloads.put("s3Hash", new androidx.room.util.TableInfo.Column("s3Hash", "TEXT", false, 0, null, 1));
        _columnsLectureDownloads.put("filePath", new androidx.room.util.TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        _columnsLectureDownloads.put("fileSize", new androidx.room.util.TableInfo.Column("fileSize", "INTEGER", true, 0, null, 1));
        _columnsLectureDownloads.put("transferId", new androidx.room.util.TableInfo.Column("transferId", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLectureDownloads = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLectureDownloads = new HashSet<androidx.room.util.TableInfo.Index>(3);
        _indicesLectureDownloads.add(new androidx.room.util.TableInfo.Index("index_lectureDownloads_lectureId", false, Arrays.asList("lectureId")));
        _indicesLectureDownloads.add(new androidx.room.util.TableInfo.Index("index_lectureDownloads_userId", false, Arrays.asList("userId")));
        _indicesLectureDownloads.add(new androidx.room.util.TableInfo.Index("index_lectureDownloads_s3Hash", false, Arrays.asList("s3Hash")));
        final androidx.room.util.TableInfo _infoLectureDownloads = new androidx.room.util.TableInfo("lectureDownloads", _columnsLectureDownloads, _foreignKeysLectureDownloads, _indicesLectureDownloads);
        final androidx.room.util.TableInfo _existingLectureDownloads = androidx.room.util.TableInfo.read(_db, "lectureDownloads");
        if (! _infoLectureDownloads.equals(_existingLectureDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "lectureDownloads(core.schoox.db.offline.R_LectureDownload).\n"
                  + " Expected:\n" + _infoLectureDownloads + "\n"
                  + " Found:\n" + _existingLectureDownloads);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLectureSync = new HashMap<String, androidx.room.util.TableInfo.Column>(15);
        // state is checked as a NOT NULL INTEGER outside the key, as both the create statement and
        // MIGRATION_1_2 define it.
        _columnsLectureSync.put("state", new androidx.room.util.TableInfo.Column("state", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("type", new androidx.room.util.TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsLectureSync.put("lectureId", new androidx.room.util.TableInfo.Column("lectureId", "INTEGER", true, 1, null, 1));
        _columnsLectureSync.put("courseId", new androidx.room.util.TableInfo.Column("courseId", "INTEGER", true, 2, null, 1));
        _columnsLectureSync.put("userId", new androidx.room.util.TableInfo.Column("userId", "INTEGER", true, 3, null, 1));
        _columnsLectureSync.put("additionalViewCount", new androidx.room.util.TableInfo.Column("additionalViewCount", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("progress", new androidx.room.util.TableInfo.Column("progress", "REAL", true, 0, null, 1));
        _columnsLectureSync.put("page", new androidx.room.util.TableInfo.Column("page", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("totalPages", new androidx.room.util.TableInfo.Column("totalPages", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("lastAttempt", new androidx.room.util.TableInfo.Column("lastAttempt", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("currentTime", new androidx.room.util.TableInfo.Column("currentTime", "REAL", true, 0, null, 1));
        _columnsLectureSync.put("additionalRealTime", new androidx.room.util.TableInfo.Column("additionalRealTime", "REAL", true, 0, null, 1));
        _columnsLectureSync.put("extraData", new androidx.room.util.TableInfo.Column("extraData", "TEXT", false, 0, null, 1));
        _columnsLectureSync.put("isScormSynced", new androidx.room.util.TableInfo.Column("isScormSynced", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("registrationId", new androidx.room.util.TableInfo.Column("registrationId", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLectureSync = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLectureSync = new HashSet<androidx.room.util.TableInfo.Index>(3);
        _indicesLectureSync.add(new androidx.room.util.TableInfo.Index("index_lectureSync_lectureId", false, Arrays.asList("lectureId")));
        _indicesLectureSync.add(new androidx.room.util.TableInfo.Index("index_lectureSync_courseId", false, Arrays.asList("courseId")));
        _indicesLectureSync.add(new androidx.room.util.TableInfo.Index("index_lectureSync_userId", false, Arrays.asList("userId")));
        final androidx.room.util.TableInfo _infoLectureSync = new androidx.room.util.TableInfo("lectureSync", _columnsLectureSync, _foreignKeysLectureSync, _indicesLectureSync);
        final androidx.room.util.TableInfo _existingLectureSync = androidx.room.util.TableInfo.read(_db, "lectureSync");
        if (! _infoLectureSync.equals(_existingLectureSync)) {
          return new RoomOpenHelper.ValidationResult(false, "lectureSync(core.schoox.db.offline.R_LectureSync).\n"
                  + " Expected:\n" + _infoLectureSync + "\n"
                  + " Found:\n" + _existingLectureSync);
        }
        // Reached only when all five tables match, which lets opening continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "85dbd0f348feab8bcb3a875b033afe3f", "8c9b314826330d630e5911df13ff3f0e");
    // The helper is built from the builder's configuration. config.name carries the file name
    // given to Room.databaseBuilder, and the callback is the RoomOpenHelper above, so every
    // create, upgrade and open passes through the delegate.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the builder allowed main-thread queries,
    // and the builder in Database_Offline does not allow them.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Every table created above is emptied, in one transaction.
      _db.execSQL("DELETE FROM `academies`");
      _db.execSQL("DELETE FROM `courses`");
      _db.execSQL("DELETE FROM `lectures`");
      _db.execSQL("DELETE FROM `lectureDownloads`");
      _db.execSQL("DELETE FROM `lectureSync`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits when setTransactionSuccessful was reached and rolls back otherwise,
      // so a failing DELETE leaves every table as it was.
      super.endTransaction();
      // With write-ahead logging, the deletions may still sit in the log. A FULL checkpoint copies
      // them into the main file before compaction. The cursor is closed at once because only the
      // side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller still holds an outer
      // transaction the freed space is not reclaimed here. Otherwise VACUUM rebuilds the file
      // without the freed pages.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * There are no automatic migrations; every upgrade comes from the four hand-written ones, so
   * this list and the spec set below are both empty.
   */
  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      final Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks this map against the converters supplied on the builder. The DAO's list comes
    // from OfflineStoreDao, so any converter it lists that the builder lacks is reported when the
    // database is built.
    _typeConvertersMap.put(OfflineDao.class, OfflineStoreDao.getRequiredConverters());
    return _typeConvertersMap;
  }
}
