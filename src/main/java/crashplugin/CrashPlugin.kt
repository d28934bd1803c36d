package crashplugin

import com.bumptech.glide.c_2
import messages.ResultCallback
import result.Outcome

class CrashPlugin {
  companion object {
    fun sendError(callback: ResultCallback, e: Exception) {
      callback.complete(Outcome(c_2.e(e)))
    }
  }
}
