package radio.app.helpers

import android.util.Log

/**
 * Thin wrapper over android.util.Log: the values after the tag are joined with spaces.
 */
object LogHelper {

    fun makeLogTag(cls: Class<*>): String = cls.simpleName

    fun d(tag: String?, vararg values: Any?) { Log.d(tag, join(values)) }

    fun w(tag: String?, vararg values: Any?) { Log.w(tag, join(values)) }

    fun e(tag: String?, vararg values: Any?) { Log.e(tag, join(values)) }

    fun i(tag: String?, vararg values: Any?) { Log.i(tag, join(values)) }

    fun v(tag: String?, vararg values: Any?) { Log.v(tag, join(values)) }

    private fun join(values: Array<out Any?>): String = values.joinToString(" ")
}
