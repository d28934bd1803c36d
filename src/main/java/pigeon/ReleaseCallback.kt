package pigeon

import app.dispatch.DispatchAdapter
import bridge.ChannelCall
import bridge.StrongReferenceRelease
import lists.ListUtil

/** Tells Dart that the host let go of an instance; a failed answer is logged by DispatchAdapter kind 20. */
class ReleaseCallback(private val handler: ReleaseHandler) {
  fun released(identifier: Long) {
    val registrar = handler.registrar
    ChannelCall(
      registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
      registrar.getCodec(), null
    ).send(ListUtil.listOf(identifier), DispatchAdapter(StrongReferenceRelease(identifier), 20))
  }
}
