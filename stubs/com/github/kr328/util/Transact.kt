// Stand-in for the clash engine's suspending binder call.
package com.github.kr328.util

import android.os.IBinder
import android.os.Parcel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Makes the binder call on an IO thread; the reply is complete when the caller resumes. */
suspend fun IBinder.awaitTransact(code: Int, data: Parcel, reply: Parcel) {
    resumeLater(Dispatchers.IO.asExecutor()) { transact(code, data, reply, 0) }
}

/**
 * Runs [block] on [executor] and resumes the caller with its result through the caller's dispatcher. It always
 * suspends: callers that drive suspend calls with hand-written Continuations (connect/Export*, Import*) drop a
 * result that is returned at once and go on only when resumed.
 */
suspend fun <T> resumeLater(executor: Executor, block: () -> T): T = suspendCoroutineUninterceptedOrReturn { c ->
    val caller = c.intercepted()
    executor.execute { caller.resumeWith(runCatching(block)) }
    COROUTINE_SUSPENDED
}
