/*
 * Listeners sit in a CopyOnWriteArraySet: the delivery loop is not disturbed when listeners are
 * added or removed during it, and a listener added twice is called once. register() and
 * unregister() attach and detach one receiver for all five actions with LocalBroadcastManager. The
 * registered flag makes repeated calls do nothing. Adding listeners does not depend on that: a
 * listener added while unregistered just hears nothing until register() runs.
 */
package com.lanratix.ss.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands the VPN engine's broadcasts (started, stopped, error, profile changed or loaded) on to its listeners while it is
 * registered (Remote registers it while the app is in the foreground).
 */
class Broadcasts(private val context: Context)
{
    interface Listener
    {
        fun onStarted()
        fun onStopped()
        fun onError(error: String)
        fun onProfileChanged()
        fun onProfileLoaded()
    }

    private val listeners = CopyOnWriteArraySet<Listener>()
    private var registered = false

    private val receiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context, intent: Intent)
        {
            // The action is matched once per listener, and an action outside the five calls
            // nothing.
            for (listener in listeners) when (intent.action)
            {
                ACTION_STARTED -> listener.onStarted()
                ACTION_STOPPED -> listener.onStopped()
                // A missing error extra reaches listeners as an empty string.
                ACTION_ERROR -> listener.onError(intent.getStringExtra(EXTRA_ERROR) ?: "")
                ACTION_PROFILE_CHANGED -> listener.onProfileChanged()
                ACTION_PROFILE_LOADED -> listener.onProfileLoaded()
            }
        }
    }

    fun register(listener: Listener)
    {
        listeners.add(listener)
    }

    fun unregister(listener: Listener)
    {
        listeners.remove(listener)
    }

    /**
     * Synchronized, so two threads cannot both see registered as false and register the receiver
     * twice.
     */
    @Synchronized
    fun register()
    {
        if (registered) return
        val filter = IntentFilter()
        for (action in arrayOf(ACTION_STARTED, ACTION_STOPPED, ACTION_ERROR, ACTION_PROFILE_CHANGED, ACTION_PROFILE_LOADED)) filter.addAction(action)
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        registered = true
    }

    @Synchronized
    fun unregister()
    {
        if (!registered) return
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        registered = false
    }

    companion object
    {
        const val ACTION_STARTED = "com.lanratix.ss.remote.STARTED"
        const val ACTION_STOPPED = "com.lanratix.ss.remote.STOPPED"
        const val ACTION_ERROR = "com.lanratix.ss.remote.ERROR"
        const val ACTION_PROFILE_CHANGED = "com.lanratix.ss.remote.PROFILE_CHANGED"
        const val ACTION_PROFILE_LOADED = "com.lanratix.ss.remote.PROFILE_LOADED"
        const val EXTRA_ERROR = "error"
    }
}
