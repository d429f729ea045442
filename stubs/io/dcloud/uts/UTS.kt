/*
 * Stand-in for the uni-app x runtime (io.dcloud.uts), which loads this plug-in and is served by no
 * registry. It holds only the members that the plug-in calls.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    /** The running Application, as Android's ActivityThread knows it. */
    fun getAppContext(): Context? =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?

    /** No uni-app page is running here, so callers fall back to the app context. */
    fun getUniActivity(): Activity? = null
}

open class UTSObject

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

open class UTSJSONObject {
    private val values = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    override fun toString(): String = values.toString()
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    for ((key, value) in pairs) obj[key] = value
    return obj
}

open class UTSArray<T> : ArrayList<T>() {
    /**
     * The callback gets only the element, while JS map also passes the index and the array.
     */
    fun <R> map(callbackfn: (T) -> R): UTSArray<R> {
        val result = UTSArray<R>()
        for (item in this) result.add(callbackfn(item))
        return result
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

/** A JS Map, built from [key, value] pairs. */
@Suppress("UNCHECKED_CAST")
open class Map<K, V>(entries: List<List<Any?>>) : LinkedHashMap<K, V>() {
    init {
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }
}

/** JS toString(radix): whole numbers in that radix, anything else as itself. */
fun Any?.toString(radix: Number): String = when (this) {
    is Int, is Long, is Short, is Byte -> java.lang.Long.toString((this as Number).toLong(), radix.toInt())
    else -> this.toString()
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
    fun info(vararg args: Any?) = println(args.joinToString(" "))
    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

/** A JS function handed to the plug-in; fnJS caches the Kotlin wrapper built for it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}
