// Stand-in for the clash engine's helper that serves a suspending binder call: it runs the call to its end on the
// binder thread, so the reply is complete when onTransact returns; a failure goes into the reply as the exception
// header that the caller's readException rethrows.
package clash.shared.core.util

import android.os.Parcel
import kotlinx.coroutines.runBlocking

object ParcelHelper {
    @Suppress("UNUSED_PARAMETER")
    fun handle(data: Parcel, reply: Parcel, block: suspend (Parcel) -> Unit) {
        try {
            runBlocking { block(reply) }
        } catch (e: Exception) {
            reply.writeException(e)
        }
    }
}
