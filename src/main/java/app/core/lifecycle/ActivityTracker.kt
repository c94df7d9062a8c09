package app.core.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Keeps the app's open activities, and tells its listener true when the first activity starts (the app comes to the
 * foreground) and false when the last one stops.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks
{
    // Holds each activity from its creation to its destruction. Callers read it only through
    // activities().
    private val activities = mutableListOf<Activity>()
    // Activities started minus activities stopped; 0 means the app is in the background.
    private var started = 0
    private var listener: ((Boolean) -> Unit)? = null

    // context is the Application (AppScope.appContext())
    fun init(context: Context)
    {
        // context must be an Application, or the cast throws.
        activities.clear(); started = 0
        (context as Application).registerActivityLifecycleCallbacks(this)
    }

    fun setListener(listener: (Boolean) -> Unit)
    {
        this.listener = listener
    }

    // A copy, so callers may iterate while activities are created or destroyed.
    fun activities(): List<Activity> = activities.toList()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
    {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity)
    {
        // Fires only on the step from 0 to 1; a second activity opened over the first does not
        // fire it.
        if (started++ == 0) listener?.invoke(true)
    }

    override fun onActivityStopped(activity: Activity)
    {
        // A new activity starts before the one it covers stops, so moving between screens never
        // reaches 0.
        if (--started == 0) listener?.invoke(false)
    }

    override fun onActivityDestroyed(activity: Activity)
    {
        activities.remove(activity)
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
