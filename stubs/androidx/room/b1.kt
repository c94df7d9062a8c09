// Stand-in for Room's transaction element (renamed, internal in room-ktx): the coroutine context element that
// carries the dispatcher of the transaction a coroutine runs in.
package androidx.room

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

class b1(private val transactionDispatcher: ContinuationInterceptor) : CoroutineContext.Element {

    companion object b_3 : CoroutineContext.Key<b1>

    override val key: CoroutineContext.Key<b1>
        get() = b_3

    fun a(): CoroutineContext = transactionDispatcher
}
