/*
 * start attaches the receiver to LocalBroadcastManager, and stop detaches it. The started flag
 * makes repeats no-ops, and synchronized keeps concurrent calls from doing either twice. onClose
 * runs once for each close broadcast that arrives.
 */
package com.lanratix.ss.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** While started, runs onClose when a close request (a local broadcast of ACTION_CLOSE) arrives. */
class RemoteController(private val context: Context, private val onClose: () -> Unit)
{
    private var started = false

    private val receiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context, intent: Intent)
        {
            // The intent's contents are not read; its arrival alone triggers onClose.
            onClose()
        }
    }

    @Synchronized
    fun start()
    {
        if (started) return
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(ACTION_CLOSE))
        started = true
    }

    @Synchronized
    fun stop()
    {
        if (!started) return
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        started = false
    }

    companion object
    {
        const val ACTION_CLOSE = "com.lanratix.ss.remote.CLOSE"
    }
}
