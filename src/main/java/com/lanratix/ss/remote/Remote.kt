/*
 * Turns activity-tracker signals into starting or stopping the remote controller and broadcasts:
 * the listener pushes each boolean into a channel, and one IO coroutine applies them in order.
 */
package com.lanratix.ss.remote

import app.base.AppScope
import app.core.lifecycle.ActivityTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object Remote
{
    val broadcasts = Broadcasts(AppScope.appContext())
    // Closes every open activity when the controller asks for it
    val controller = RemoteController(AppScope.appContext()) {for (activity in ActivityTracker.activities()) activity.finish()}
    // Capacity -1 is conflated, so only the newest signal is kept and quick flips collapse to the
    // latest state.
    private val channel = Channel<Boolean>(-1)

    fun start()
    {
        ActivityTracker.init(AppScope.appContext()); ActivityTracker.setListener { channel.trySend(it) }
        AppScope.launch(Dispatchers.IO) {run()}
    }

    private suspend fun run()
    {
        AppScope.appContext()
        while (true)
        {
            if (channel.receive()) {controller.start(); broadcasts.register()} else {controller.stop(); broadcasts.unregister()}
        }
    }
}
