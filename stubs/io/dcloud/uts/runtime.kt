// Stand-in for the app runtime that loads this plug-in (io.dcloud.uts), which its maker does not
// serve: only the members that the plug-in's files call.
package io.dcloud.uts

import android.app.Activity

open class UTSObject

open class UTSJSONObject : UTSObject()

/** A page's callback, called with the value that it receives. */
fun interface UTSCallback {
    fun invoke(value: Any?)
}

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/** An array of its arguments. */
fun <T> _uA(vararg items: T): List<T> = items.toList()

/** A map built from [key, value] pairs. */
open class Map<K, V>(entries: List<List<Any?>>) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
}

/** The runtime's hold on the app: whoever plays the runtime hands it the activity shown now. */
object UTSAndroid {
    var uniActivity: Activity? = null

    @JvmName("uniActivity")
    fun getUniActivity(): Activity? = uniActivity
}
