package app.base

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The scope of work that lives as long as the app, and the application context (set by Sdk when the app is attached). */
object AppScope : CoroutineScope
{
    // With a SupervisorJob, a failing child cancels neither its siblings nor the scope. Work
    // starts on the main thread.
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    private lateinit var context: Context

    fun init(context: Context)
    {
        this.context = context
    }

    // Throws while init has not been called, since the lateinit field is still unset.
    fun appContext(): Context = context
}
