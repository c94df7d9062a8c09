/*
 * Checks on which thread CoroutinesRoom.execute runs a callable. An in-memory Room database gets a
 * one-thread query executor whose thread is named "room-query". A callable that returns its
 * thread's name goes through execute. The test expects that thread's name when no transaction is
 * open, and the test thread's own name while one is open on the test thread.
 */
package androidx.room;

import static org.junit.Assert.assertEquals;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoroutinesRoomTest {

    @Test
    public void executeRunsOnTheQueryExecutorOrDirectlyInATransaction() throws Exception {
        // allowMainThreadQueries is there so that beginTransaction, called below on the test
        // thread, is not refused by Room's main-thread check.
        TestDb db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TestDb.class)
                .setQueryExecutor(Executors.newSingleThreadExecutor(r -> new Thread(r, "room-query")))
                .allowMainThreadQueries()
                .build();
        Callable<String> threadName = () -> Thread.currentThread().getName();

        // With no transaction open, execute hands the callable to the query executor, so the name
        // comes back as "room-query".
        assertEquals("room-query", run(db, threadName));

        db.beginTransaction();
        try {
            // With a transaction open on this thread, the callable runs right here instead, and
            // its name is this thread's own.
            assertEquals(Thread.currentThread().getName(), run(db, threadName));
        } finally {
            // The transaction is ended before close, in the finally block, so the database is
            // closed whether or not the assertion passes.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * runBlocking holds the calling thread until execute's suspending call returns; the lambda is
     * that suspend block, and the continuation goes in as execute's last argument.
     */
    private static <R> R run(RoomDatabase db, Callable<R> callable) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> CoroutinesRoom.execute(db, false, callable, continuation));
    }

    /** A database with no tables; Room finds its implementation by the name TestDb_Impl. */
    public abstract static class TestDb extends RoomDatabase {
    }
}
