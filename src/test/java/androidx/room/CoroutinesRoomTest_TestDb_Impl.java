/*
 * Stands in for TestDb's generated implementation, which Room looks up by this class name. It
 * opens a database with no tables at version 1. On open it keeps the database and starts the
 * invalidation tracker, and nothing is created, upgraded or cleared.
 */
package androidx.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/** What Room's compiler would generate for {@link CoroutinesRoomTest.TestDb}: an open helper over no tables. */
public class CoroutinesRoomTest_TestDb_Impl extends CoroutinesRoomTest.TestDb {

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The helper is built from the configuration that Room's builder made, so the name and
        // open-helper factory are the ones the builder chose.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // The opened database is stored in the base class's mDatabase, and the
                        // invalidation tracker is started on it, before the test runs any query.
                        mDatabase = db;
                        internalInitInvalidationTracker(db);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                })
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker is given no table names, since the database has none.
        return new InvalidationTracker(this);
    }

    /**
     * There are no tables, so clearing has nothing to do.
     */
    @Override
    public void clearAllTables() {
    }
}
