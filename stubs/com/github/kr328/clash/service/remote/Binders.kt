// Stand-in for the clash engine's callback binders: a callback interface (ClashListener, ProfileProcessing) travels
// as a binder. Each of its methods is a transaction code (by the methods' sorted signatures), its arguments and
// result are Parcel values.
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.reflect.KClass

fun wrap(listener: ClashListener): IBinder = CallbackBinder(listener, ClashListener::class.java)

object ProfileProcessingBinders {
    fun wrap(progress: ProfileProcessing): IBinder = CallbackBinder(progress, ProfileProcessing::class.java)
}

fun <T : Any> IBinder.asInterface(cls: KClass<T>): T {
    val calls = callsOf(cls.java)
    return cls.java.cast(Proxy.newProxyInstance(cls.java.classLoader, arrayOf(cls.java)) { _, method, args ->
        if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *args.orEmpty())
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(cls.java.name)
            args?.forEach { data.writeValue(it) }
            transact(IBinder.FIRST_CALL_TRANSACTION + calls.indexOf(method), data, reply, 0)
            reply.readException()
            reply.readValue(cls.java.classLoader)
        } finally {
            data.recycle()
            reply.recycle()
        }
    })
}

private fun callsOf(cls: Class<*>): List<Method> = cls.methods.sortedBy { it.toString() }

private class CallbackBinder(private val target: Any, private val cls: Class<*>) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val method = callsOf(cls).getOrNull(code - FIRST_CALL_TRANSACTION)
            ?: return super.onTransact(code, data, reply, flags)
        data.enforceInterface(cls.name)
        val result = method.invoke(target, *Array(method.parameterCount) { data.readValue(cls.classLoader) })
        reply?.writeNoException()
        reply?.writeValue(result)
        return true
    }
}
