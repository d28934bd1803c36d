// Stand-in for the Flutter engine's background isolate of firebase_messaging: executeDartCallbackInBackgroundIsolate hands a message intent to the registered handler.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import android.util.Log
import bridge.IntentHandler
import java.util.concurrent.CountDownLatch

class FlutterFirebaseMessagingBackgroundService {
  companion object {
    @JvmStatic
    var handler: IntentHandler? = null

    @JvmStatic
    fun executeDartCallbackInBackgroundIsolate(intent: Intent, latch: CountDownLatch) {
      val h = handler
      if (h == null) Log.w("FLTFireBGExecutor", "No background message handler registered") else h.handle(intent)
      latch.countDown()
    }
  }
}
