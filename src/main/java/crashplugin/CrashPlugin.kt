/*
 * sendError completes the callback with an Outcome holding a failed Kotlin Result of the
 * exception.
 */
package crashplugin

import messages.ResultCallback
import result.Outcome

class CrashPlugin {
  companion object {
    fun sendError(callback: ResultCallback, e: Exception) {
      callback.complete(Outcome(Result.failure<Any?>(e)))
    }
  }
}
