// Stand-in for Room's coroutine dispatcher helpers (renamed, not served under this name): the database's query and
// transaction executors as coroutine dispatchers.
package androidx.room

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object d0 {

    fun a(db: RoomDatabase): CoroutineDispatcher = db.queryExecutor.asCoroutineDispatcher()

    fun b(db: RoomDatabase): CoroutineDispatcher = db.transactionExecutor.asCoroutineDispatcher()
}
