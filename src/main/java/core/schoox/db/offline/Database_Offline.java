/*
 * Keeps one process-wide handle on the offline SQLite file named database_offline and defines the
 * schema steps that raise an installed file from version 1 to 5. getInstance builds the database
 * once with the four migrations registered, and callers reach the tables through offlineDao, which
 * the concrete subclass supplies.
 */
package core.schoox.db.offline;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class Database_Offline extends RoomDatabase {
    private static volatile Database_Offline instance;

    /**
     * Double-checked locking: the volatile field lets later calls return without locking, and the
     * inner null test stops two threads that both saw null from building two instances. Only the
     * first caller's context matters, and only its application context is used.
     */
    public static Database_Offline getInstance(Context context) {
        if (instance == null) {
            synchronized (Database_Offline.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), Database_Offline.class, "database_offline")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .build();
                }
            }
        }

        return instance;
    }

    /**
     * Each migration catches any Throwable and only prints it, so a failing ALTER does not stop
     * Room from recording the new version. In the two-statement and three-statement steps, a
     * failure also skips the statements after it.
     */
    public static final androidx.room.migration.Migration MIGRATION_1_2 = new androidx.room.migration.Migration(1, 2) {

        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER Table lectureSync ADD COLUMN  `state` INTEGER NOT NULL default 0");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_2_3 = new androidx.room.migration.Migration(2, 3) {

        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            try {
                // Rows already present get disabled = 1, while the columns added in the other
                // steps default to 0 or stay null.
                database.execSQL("ALTER Table lectures ADD COLUMN  `disabled` INTEGER NOT NULL default 1");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_3_4 = new androidx.room.migration.Migration(3, 4) {

        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER Table lectures ADD COLUMN `scormRegistrationId` TEXT");
                database.execSQL("ALTER Table lectures ADD COLUMN `scormPackageId` TEXT");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    public static final androidx.room.migration.Migration MIGRATION_4_5 = new androidx.room.migration.Migration(4, 5) {

        @Override
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER Table lectureSync ADD COLUMN `extraData` TEXT");
                database.execSQL("ALTER Table lectureSync ADD COLUMN `registrationId` TEXT");
                database.execSQL("ALTER Table lectureSync ADD COLUMN `isScormSynced` INTEGER NOT NULL default 0");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    public abstract OfflineDao offlineDao();
}
