package core.schoox.db.offline;

import androidx.room.g0;
import androidx.room.q0;
import androidx.room.z;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the schema for version 5: creating tables, checking them against the expected layout, and
 * handing out the DAO.
 */
public final class Database_Offline_Impl extends Database_Offline {
  /**
   * volatile so a DAO published by one thread is seen fully built by the unlocked read below.
   */
  private volatile OfflineDao daoInstance;

  @Override
  public OfflineDao offlineDao() {
    // Fast path without locking. Only the first call, or calls that race with it, take the
    // monitor.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      // Locks on this database instance, so each instance gets exactly one OfflineStoreDao.
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new OfflineStoreDao(this);
        }
        return daoInstance;
      }
    }
  }

  @Override
  protected g0 e() {
    // No shadow tables or views; the five table names below are all that are tracked.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Must list every table created in the create callback. A table left out here is not tracked.
    return new g0(this, shadowTablesMap, viewTables, "academies","courses","lectures","lectureDownloads","lectureSync");
  }

  @Override
  protected b.o.a.h f(z config) {
    // 5 is the schema version this create/validate code describes. It must match the last
    // migration target (4→5).
    final q0 _openCallback = new q0(config, new q0.a_2(5) {
      @Override
      public void a(b.o.a.g _db) {
        // Runs only on a fresh install. Each column list must match what the migrations produce
        // for an upgraded install, or the check in g fails for one of the two paths.
        _db.M("CREATE TABLE IF NOT EXISTS `academies` (`id` INTEGER NOT NULL, `name` TEXT, `logo` TEXT, PRIMARY KEY(`id`))");
        _db.M("CREATE TABLE IF NOT EXISTS `courses` (`id` INTEGER NOT NULL, `academyId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `title` TEXT, `imageURL` TEXT, `fastForwardAllowed` INTEGER NOT NULL, `managed` INTEGER NOT NULL, PRIMARY KEY(`id`, `academyId`, `userId`))");
        _db.M("CREATE INDEX IF NOT EXISTS `index_courses_id` ON `courses` (`id`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_courses_academyId` ON `courses` (`academyId`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_courses_userId` ON `courses` (`userId`)");
        // Includes scormRegistrationId, scormPackageId and disabled, which older installs only
        // gain through migrations 2→3 and 3→4.
        _db.M("CREATE TABLE IF NOT EXISTS `lectures` (`scormRegistrationId` TEXT, `scormPackageId` TEXT, `id` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `imageURL` TEXT, `fileType` TEXT, `duration` REAL NOT NULL, `index` INTEGER NOT NULL, `time` REAL NOT NULL, `fileSize` TEXT, `progress` INTEGER NOT NULL, `pageNumber` INTEGER NOT NULL, `page` INTEGER NOT NULL, `disabled` INTEGER NOT NULL, PRIMARY KEY(`id`, `courseId`, `userId`))");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectures_id` ON `lectures` (`id`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectures_courseId` ON `lectures` (`courseId`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectures_userId` ON `lectures` (`userId`)");
        _db.M("CREATE TABLE IF NOT EXISTS `lectureDownloads` (`lectureId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `s3Hash` TEXT, `filePath` TEXT, `fileSize` INTEGER NOT NULL, `transferId` INTEGER NOT NULL, PRIMARY KEY(`lectureId`, `userId`))");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_lectureId` ON `lectureDownloads` (`lectureId`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_userId` ON `lectureDownloads` (`userId`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_s3Hash` ON `lectureDownloads` (`s3Hash`)");
        // state, extraData, isScormSynced and registrationId here correspond to the columns added
        // by migrations 1→2 and 4→5.
        _db.M("CREATE TABLE IF NOT EXISTS `lectureSync` (`state` INTEGER NOT NULL, `type` TEXT, `lectureId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `additionalViewCount` INTEGER NOT NULL, `progress` REAL NOT NULL, `page` INTEGER NOT NULL, `totalPages` INTEGER NOT NULL, `lastAttempt` INTEGER NOT NULL, `currentTime` REAL NOT NULL, `additionalRealTime` REAL NOT NULL, `extraData` TEXT, `isScormSynced` INTEGER NOT NULL, `registrationId` TEXT, PRIMARY KEY(`lectureId`, `courseId`, `userId`))");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectureSync_lectureId` ON `lectureSync` (`lectureId`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectureSync_courseId` ON `lectureSync` (`courseId`)");
        _db.M("CREATE INDEX IF NOT EXISTS `index_lectureSync_userId` ON `lectureSync` (`userId`)");
        // Fixed row id 42 stores the identity hash. INSERT OR REPLACE keeps a single row on
        // re-creation.
        _db.M("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string is repeated as the first string argument at the end of the callback.
        // Both must change together with any schema change.
        _db.M("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85dbd0f348feab8bcb3a875b033afe3f')");
      }

      @Override
      public void b(b.o.a.g _db) {
        // Drops every table listed in the tracked set; a new table must be added here too.
        _db.M("DROP TABLE IF EXISTS `academies`");
        _db.M("DROP TABLE IF EXISTS `courses`");
        _db.M("DROP TABLE IF EXISTS `lectures`");
        _db.M("DROP TABLE IF EXISTS `lectureDownloads`");
        _db.M("DROP TABLE IF EXISTS `lectureSync`");
        // Registered callbacks are run in list order after the tables are gone. Null means none
        // were registered.
        if (Database_Offline_Impl.this.h_3 != null) {
          final int _size = Database_Offline_Impl.this.h_3.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Offline_Impl.this.h_3.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(b.o.a.g _db) {
        // Passes the create event on to each registered callback, in order.
        if (Database_Offline_Impl.this.h_3 != null) {
          final int _size = Database_Offline_Impl.this.h_3.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Offline_Impl.this.h_3.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.o.a.g _db) {
        // The open database is stored before r runs and before callbacks fire, so code they
        // trigger can already reach it.
        Database_Offline_Impl.this.a = _db;
        Database_Offline_Impl.this.r(_db);
        if (Database_Offline_Impl.this.h_3 != null) {
          final int _size = Database_Offline_Impl.this.h_3.size();
          for (int _i = 0; _i < _size; _i++) {
            Database_Offline_Impl.this.h_3.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(b.o.a.g _db) {
      }

      @Override
      public void f(b.o.a.g _db) {
        // Runs before validation, on the database being opened.
        androidx.room.x0.c_2.a(_db);
      }

      // Compares each table as it exists on disk with the layout expected for version 5. The first
      // mismatch is returned with the expected and found layouts in the message, and later tables
      // are not checked.
      @Override
      protected q0.b_2 g(b.o.a.g _db) {
        final HashMap<String, androidx.room.x0.g.a_2> _columnsAcademies = new HashMap<String, androidx.room.x0.g.a_2>(3);
        // The fourth argument is the column's position in the primary key, with 0 meaning not part
        // of it. academies has only id.
        _columnsAcademies.put("id", new androidx.room.x0.g.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsAcademies.put("name", new androidx.room.x0.g.a_2("name", "TEXT", false, 0, null, 1));
        _columnsAcademies.put("logo", new androidx.room.x0.g.a_2("logo", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.x0.g.b_2> _foreignKeysAcademies = new HashSet<androidx.room.x0.g.b_2>(0);
        final HashSet<androidx.room.x0.g.d_2> _indicesAcademies = new HashSet<androidx.room.x0.g.d_2>(0);
        final androidx.room.x0.g _infoAcademies = new androidx.room.x0.g("academies", _columnsAcademies, _foreignKeysAcademies, _indicesAcademies);
        final androidx.room.x0.g _existingAcademies = androidx.room.x0.g.a(_db, "academies");
        if (! _infoAcademies.equals(_existingAcademies)) {
          return new q0.b_2(false, "academies(core.schoox.db.offline.R_Academy).\n"
                  + " Expected:\n" + _infoAcademies + "\n"
                  + " Found:\n" + _existingAcademies);
        }
        final HashMap<String, androidx.room.x0.g.a_2> _columnsCourses = new HashMap<String, androidx.room.x0.g.a_2>(7);
        // Positions 1 to 3 follow PRIMARY KEY(`id`, `academyId`, `userId`) in the CREATE
        // statement. Reordering one side alone causes a mismatch.
        _columnsCourses.put("id", new androidx.room.x0.g.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsCourses.put("academyId", new androidx.room.x0.g.a_2("academyId", "INTEGER", true, 2, null, 1));
        _columnsCourses.put("userId", new androidx.room.x0.g.a_2("userId", "INTEGER", true, 3, null, 1));
        _columnsCourses.put("title", new androidx.room.x0.g.a_2("title", "TEXT", false, 0, null, 1));
        _columnsCourses.put("imageURL", new androidx.room.x0.g.a_2("imageURL", "TEXT", false, 0, null, 1));
        _columnsCourses.put("fastForwardAllowed", new androidx.room.x0.g.a_2("fastForwardAllowed", "INTEGER", true, 0, null, 1));
        _columnsCourses.put("managed", new androidx.room.x0.g.a_2("managed", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.x0.g.b_2> _foreignKeysCourses = new HashSet<androidx.room.x0.g.b_2>(0);
        final HashSet<androidx.room.x0.g.d_2> _indicesCourses = new HashSet<androidx.room.x0.g.d_2>(3);
        _indicesCourses.add(new androidx.room.x0.g.d_2("index_courses_id", false, Arrays.asList("id")));
        _indicesCourses.add(new androidx.room.x0.g.d_2("index_courses_academyId", false, Arrays.asList("academyId")));
        _indicesCourses.add(new androidx.room.x0.g.d_2("index_courses_userId", false, Arrays.asList("userId")));
        final androidx.room.x0.g _infoCourses = new androidx.room.x0.g("courses", _columnsCourses, _foreignKeysCourses, _indicesCourses);
        final androidx.room.x0.g _existingCourses = androidx.room.x0.g.a(_db, "courses");
        if (! _infoCourses.equals(_existingCourses)) {
          return new q0.b_2(false, "courses(core.schoox.db.offline.R_Course).\n"
                  + " Expected:\n" + _infoCourses + "\n"
                  + " Found:\n" + _existingCourses);
        }
        // 17 columns, same count as the lectures CREATE statement. Adding a column needs the
        // CREATE, this map and a migration.
        final HashMap<String, androidx.room.x0.g.a_2> _columnsLectures = new HashMap<String, androidx.room.x0.g.a_2>(17);
        _columnsLectures.put("scormRegistrationId", new androidx.room.x0.g.a_2("scormRegistrationId", "TEXT", false, 0, null, 1));
        _columnsLectures.put("scormPackageId", new androidx.room.x0.g.a_2("scormPackageId", "TEXT", false, 0, null, 1));
        // Primary key order id, courseId, userId matches the CREATE statement.
        _columnsLectures.put("id", new androidx.room.x0.g.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsLectures.put("courseId", new androidx.room.x0.g.a_2("courseId", "INTEGER", true, 2, null, 1));
        _columnsLectures.put("userId", new androidx.room.x0.g.a_2("userId", "INTEGER", true, 3, null, 1));
        _columnsLectures.put("title", new androidx.room.x0.g.a_2("title", "TEXT", false, 0, null, 1));
        _columnsLectures.put("type", new androidx.room.x0.g.a_2("type", "TEXT", false, 0, null, 1));
        _columnsLectures.put("imageURL", new androidx.room.x0.g.a_2("imageURL", "TEXT", false, 0, null, 1));
        _columnsLectures.put("fileType", new androidx.room.x0.g.a_2("fileType", "TEXT", false, 0, null, 1));
        _columnsLectures.put("duration", new androidx.room.x0.g.a_2("duration", "REAL", true, 0, null, 1));
        _columnsLectures.put("index", new androidx.room.x0.g.a_2("index", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("time", new androidx.room.x0.g.a_2("time", "REAL", true, 0, null, 1));
        _columnsLectures.put("fileSize", new androidx.room.x0.g.a_2("fileSize", "TEXT", false, 0, null, 1));
        _columnsLectures.put("progress", new androidx.room.x0.g.a_2("progress", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("pageNumber", new androidx.room.x0.g.a_2("pageNumber", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("page", new androidx.room.x0.g.a_2("page", "INTEGER", true, 0, null, 1));
        _columnsLectures.put("disabled", new androidx.room.x0.g.a_2("disabled", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.x0.g.b_2> _foreignKeysLectures = new HashSet<androidx.room.x0.g.b_2>(0);
        final HashSet<androidx.room.x0.g.d_2> _indicesLectures = new HashSet<androidx.room.x0.g.d_2>(3);
        _indicesLectures.add(new androidx.room.x0.g.d_2("index_lectures_id", false, Arrays.asList("id")));
        _indicesLectures.add(new androidx.room.x0.g.d_2("index_lectures_courseId", false, Arrays.asList("courseId")));
        _indicesLectures.add(new androidx.room.x0.g.d_2("index_lectures_userId", false, Arrays.asList("userId")));
        final androidx.room.x0.g _infoLectures = new androidx.room.x0.g("lectures", _columnsLectures, _foreignKeysLectures, _indicesLectures);
        final androidx.room.x0.g _existingLectures = androidx.room.x0.g.a(_db, "lectures");
        if (! _infoLectures.equals(_existingLectures)) {
          return new q0.b_2(false, "lectures(core.schoox.db.offline.R_Lecture).\n"
                  + " Expected:\n" + _infoLectures + "\n"
                  + " Found:\n" + _existingLectures);
        }
        final HashMap<String, androidx.room.x0.g.a_2> _columnsLectureDownloads = new HashMap<String, androidx.room.x0.g.a_2>(7);
        // Two-part key (lectureId, userId). courseId is not a column of this table.
        _columnsLectureDownloads.put("lectureId", new androidx.room.x0.g.a_2("lectureId", "INTEGER", true, 1, null, 1));
        _columnsLectureDownloads.put("userId", new androidx.room.x0.g.a_2("userId", "INTEGER", true, 2, null, 1));
        _columnsLectureDownloads.put("progress", new androidx.room.x0.g.a_2("progress", "INTEGER", true, 0, null, 1));
        _columnsLectureDownloads.put("s3Hash", new androidx.room.x0.g.a_2("s3Hash", "TEXT", false, 0, null, 1));
        _columnsLectureDownloads.put("filePath", new androidx.room.x0.g.a_2("filePath", "TEXT", false, 0, null, 1));
        _columnsLectureDownloads.put("fileSize", new androidx.room.x0.g.a_2("fileSize", "INTEGER", true, 0, null, 1));
        _columnsLectureDownloads.put("transferId", new androidx.room.x0.g.a_2("transferId", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.x0.g.b_2> _foreignKeysLectureDownloads = new HashSet<androidx.room.x0.g.b_2>(0);
        final HashSet<androidx.room.x0.g.d_2> _indicesLectureDownloads = new HashSet<androidx.room.x0.g.d_2>(3);
        _indicesLectureDownloads.add(new androidx.room.x0.g.d_2("index_lectureDownloads_lectureId", false, Arrays.asList("lectureId")));
        _indicesLectureDownloads.add(new androidx.room.x0.g.d_2("index_lectureDownloads_userId", false, Arrays.asList("userId")));
        _indicesLectureDownloads.add(new androidx.room.x0.g.d_2("index_lectureDownloads_s3Hash", false, Arrays.asList("s3Hash")));
        final androidx.room.x0.g _infoLectureDownloads = new androidx.room.x0.g("lectureDownloads", _columnsLectureDownloads, _foreignKeysLectureDownloads, _indicesLectureDownloads);
        final androidx.room.x0.g _existingLectureDownloads = androidx.room.x0.g.a(_db, "lectureDownloads");
        if (! _infoLectureDownloads.equals(_existingLectureDownloads)) {
          return new q0.b_2(false, "lectureDownloads(core.schoox.db.offline.R_LectureDownload).\n"
                  + " Expected:\n" + _infoLectureDownloads + "\n"
                  + " Found:\n" + _existingLectureDownloads);
        }
        // 15 columns. The four added by migrations must also appear here, or upgraded installs
        // fail the check.
        final HashMap<String, androidx.room.x0.g.a_2> _columnsLectureSync = new HashMap<String, androidx.room.x0.g.a_2>(15);
        _columnsLectureSync.put("state", new androidx.room.x0.g.a_2("state", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("type", new androidx.room.x0.g.a_2("type", "TEXT", false, 0, null, 1));
        _columnsLectureSync.put("lectureId", new androidx.room.x0.g.a_2("lectureId", "INTEGER", true, 1, null, 1));
        _columnsLectureSync.put("courseId", new androidx.room.x0.g.a_2("courseId", "INTEGER", true, 2, null, 1));
        _columnsLectureSync.put("userId", new androidx.room.x0.g.a_2("userId", "INTEGER", true, 3, null, 1));
        _columnsLectureSync.put("additionalViewCount", new androidx.room.x0.g.a_2("additionalViewCount", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("progress", new androidx.room.x0.g.a_2("progress", "REAL", true, 0, null, 1));
        _columnsLectureSync.put("page", new androidx.room.x0.g.a_2("page", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("totalPages", new androidx.room.x0.g.a_2("totalPages", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("lastAttempt", new androidx.room.x0.g.a_2("lastAttempt", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("currentTime", new androidx.room.x0.g.a_2("currentTime", "REAL", true, 0, null, 1));
        _columnsLectureSync.put("additionalRealTime", new androidx.room.x0.g.a_2("additionalRealTime", "REAL", true, 0, null, 1));
        _columnsLectureSync.put("extraData", new androidx.room.x0.g.a_2("extraData", "TEXT", false, 0, null, 1));
        _columnsLectureSync.put("isScormSynced", new androidx.room.x0.g.a_2("isScormSynced", "INTEGER", true, 0, null, 1));
        _columnsLectureSync.put("registrationId", new androidx.room.x0.g.a_2("registrationId", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.x0.g.b_2> _foreignKeysLectureSync = new HashSet<androidx.room.x0.g.b_2>(0);
        final HashSet<androidx.room.x0.g.d_2> _indicesLectureSync = new HashSet<androidx.room.x0.g.d_2>(3);
        _indicesLectureSync.add(new androidx.room.x0.g.d_2("index_lectureSync_lectureId", false, Arrays.asList("lectureId")));
        _indicesLectureSync.add(new androidx.room.x0.g.d_2("index_lectureSync_courseId", false, Arrays.asList("courseId")));
        _indicesLectureSync.add(new androidx.room.x0.g.d_2("index_lectureSync_userId", false, Arrays.asList("userId")));
        final androidx.room.x0.g _infoLectureSync = new androidx.room.x0.g("lectureSync", _columnsLectureSync, _foreignKeysLectureSync, _indicesLectureSync);
        final androidx.room.x0.g _existingLectureSync = androidx.room.x0.g.a(_db, "lectureSync");
        if (! _infoLectureSync.equals(_existingLectureSync)) {
          return new q0.b_2(false, "lectureSync(core.schoox.db.offline.R_LectureSync).\n"
                  + " Expected:\n" + _infoLectureSync + "\n"
                  + " Found:\n" + _existingLectureSync);
        }
        // Only reached when all five tables match.
        return new q0.b_2(true, null);
      }
    }, "85dbd0f348feab8bcb3a875b033afe3f", "8c9b314826330d630e5911df13ff3f0e");
    // Database name and the callback above come from config and go into the helper that opens the
    // file.
    final b.o.a.h.b_2 _sqliteConfig = b.o.a.h.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final b.o.a.h _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.w0.b_2> h(
      final Map<Class<? extends androidx.room.w0.a_2>, androidx.room.w0.a_2> autoMigrationSpecs) {
    // No automatic migrations. All upgrades go through the manual migrations in Database_Offline.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.w0.a_2>> l() {
    // Empty because there are no automatic migrations.
    final HashSet<Class<? extends androidx.room.w0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.w0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> m() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converters are keyed by the DAO interface, and the list comes from the implementation class.
    _typeConvertersMap.put(OfflineDao.class, OfflineStoreDao.getRequiredConverters());
    return _typeConvertersMap;
  }
}
