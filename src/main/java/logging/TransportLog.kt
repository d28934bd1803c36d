package logging

import android.util.Log

object TransportLog {
    fun tagFor(tag: String) = "TRuntime.$tag"

    fun debug(tag: String, format: String, arg: Any?) {
        Log.d(tagFor(tag), String.format(format, arg))
    }

    fun error(tag: String, message: String, e: Throwable) {
        Log.e(tagFor(tag), message, e)
    }
}
