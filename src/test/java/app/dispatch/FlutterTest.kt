package app.dispatch

import android.content.*
import android.content.Intent.*
import android.graphics.*
import android.graphics.Bitmap.CompressFormat.*
import android.media.ExifInterface
import android.media.ExifInterface.*
import android.os.Binder
import android.os.RemoteException
import app.runtime.SessionHolder
import bridge.*
import bus.*
import channel.*
import compress.*
import extract.*
import fonts.*
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.*
import java.util.concurrent.CountDownLatch
import keyevent.*
import mediautil.ValueConsumer
import messaging.MessengerCompat
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import pigeon.*
import plugin.*
import results.*
import sharing.*
import source.MediaSink
import tasks.TaskSource
import webview.*

@RunWith(RobolectricTestRunner::class)
class FlutterTest {
  private val app = RuntimeEnvironment.getApplication()
  private val got = mutableListOf<Any?>()
  private val sink = object : FontCallback, ValueConsumer, MediaSink, Reply, IntentHandler, MessageSink, Subscriber,
    ReplyCallback, Messenger, channel.Result, EventSink {
    override fun onFontLoaded(typeface: Typeface) { got += typeface }
    override fun accept(value: Any?) { got += value }
    override fun consume(info: SourceInfo) { got += info }
    override fun success(reply: Any?) { got += reply }
    override fun handle(intent: Intent) { got += intent }
    override fun post(message: String) { got += message }
    override fun onEvent(event: Event) { got += event }
    override fun reply(reply: Any?) { got += reply }
    override fun send(channel: String, message: ByteArray, reply: Reply?) { got += "$channel ${String(message)}" }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { got += errorCode }
    override fun notImplemented() { got += "notImplemented" }
  }

  private fun holder(context: Context) = SessionHolder(ShareLauncher(context), ShareResultManager())

  private fun share(holder: SessionHolder, method: String, args: Any?) =
    holder.onMethodCall(MethodCall(method, args), MethodResultWrapper(sink))

  @Test fun share() {
    share(holder(app), "share", mapOf("text" to "hi", "subject" to "sub"))
    val send = shadowOf(app).nextStartedActivity.getParcelableExtra(EXTRA_INTENT, Intent::class.java)!!
    assertEquals(listOf(ACTION_SEND, "hi", "sub"), listOf(send.action, send.getStringExtra(EXTRA_TEXT), send.getStringExtra(EXTRA_SUBJECT)))
  }

  @Test fun sharePendingOtherAndFailure() {
    val holder = holder(app)
    share(holder, "share", mapOf("text" to "hi"))
    share(holder, "other", mapOf<String, Any>())
    assertThrows(IllegalArgumentException::class.java) { share(holder, "share", "hi") }
    val broken = object : ContextWrapper(app) {
      override fun startActivity(intent: Intent?) = throw ActivityNotFoundException()
    }
    share(holder(broken), "share", mapOf("text" to "hi"))
    assertEquals(listOf("dev.fluttercommunity.plus/share/unavailable", "notImplemented", "Share failed"), got)
  }

  private fun image(format: Bitmap.CompressFormat, exif: Boolean): ByteArray {
    val file = File.createTempFile("img", ".jpg")
    file.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
    if (exif) ExifInterface(file.path).run { setAttribute(TAG_ORIENTATION, "6"); setAttribute(TAG_MAKE, "Acme"); saveAttributes() }
    return file.readBytes()
  }

  private fun compress(data: ByteArray, rotate: Int, exif: Boolean, format: Int, keep: Boolean): Any? {
    got.clear()
    val args = listOf(data, 100, 50, 90, rotate, exif, format, keep, 1)
    DispatchTask(CompressCall(MethodCall("compressWithList", args), sink), app, 5).run()
    return got.single()
  }

  private fun size(bytes: Any?) = BitmapFactory.decodeByteArray(bytes as ByteArray, 0, bytes.size).run { width to height }

  @Test fun compress() {
    val jpeg = image(JPEG, true)
    val png = compress(jpeg, 0, true, 1, false) as ByteArray
    assertEquals(0x89.toByte(), png[0])
    assertEquals(100 to 200, size(png))
    assertEquals(50 to 100, size(compress(image(PNG, false), 90, false, 0, false)))
    val kept = compress(jpeg, 0, false, 0, true) as ByteArray
    assertEquals("Acme", ExifInterface(ByteArrayInputStream(kept)).getAttribute(TAG_MAKE))
    assertEquals("unsupported_format", compress(jpeg, 0, false, 2, false))
    ShadowBitmapFactory.setAllowInvalidImageData(false)
    assertEquals("unknown", compress(byteArrayOf(1, 2), 0, true, 0, false))
  }

  @Test fun channelReplies() {
    val key = DispatchAdapter(DispatchAdapter(KeyEventResponse { got += it }, 0), 9)
    listOf("{\"handled\":true}", "{\"handled\":false}", null, "{}").forEach { key.handleReply(it?.let(::JSONObject)) }
    assertEquals(listOf(true, false, false, false), got)
    got.clear()
    val replies = listOf(listOf("code", "message", null), listOf(null), "x")
    replies.forEach(DispatchAdapter(NewInstanceCall(sink), 21)::handleReply)
    assertEquals(listOf("code", "channel-error"), got.map { ((it as kotlin.Result<*>).exceptionOrNull() as ChannelError).errorCode })
    replies.forEach(DispatchAdapter(StrongReferenceRelease(5), 20)::handleReply)
    assertEquals(2, ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").size)
  }

  @Test fun releaseAndJsChannel() {
    val manager = InstanceManager()
    val registrar = ProxyApiRegistrar(sink, manager)
    val channel = JsChannel(JsChannelApi(registrar))
    DispatchTask(channel, "lost", 30).run()
    manager.add(channel, 3)
    DispatchTask(channel, "hi", 30).run()
    val releaser = DispatchAdapter(ReleaseHandler(registrar), 0)
    releaser.onMethodCall(listOf(3L), sink)
    releaser.onMethodCall(listOf(3L), sink)
    val pigeon = "dev.flutter.pigeon.webview_flutter_android."
    assertEquals(listOf("${pigeon}JavaScriptChannel.postMessage [3,\"hi\"]",
      "${pigeon}PigeonInternalInstanceManager.removeStrongReference [3]", listOf(null)), got.take(3))
    assertEquals("IllegalStateException", (got[3] as List<*>)[0])
  }

  @Test fun deliveries() {
    val info = SourceInfo(); val intent = Intent("a"); val event = Event()
    val ok = TaskSource(); val failed = TaskSource(); val pending = PendingResult(sink)
    listOf(DispatchTask(sink, Typeface.DEFAULT, 2), DispatchTask(sink, "value", 3), DispatchTask(sink, info, 4),
      DispatchTask(sink, "reply", 6), DispatchTask(null, "none", 6), DispatchTask(sink, intent, 7),
      DispatchTask(object : SyncCall { override fun call() = "done" }, ok, 8),
      DispatchTask(object : SyncCall { override fun call() = throw IOException() }, failed, 8),
      DispatchTask(sink, "message", 15), DispatchTask(pending, "first", 23), DispatchTask(pending, "second", 23),
      DispatchTask(mapOf(sink to 0).entries.first(), event, 28)).forEach { it.run() }
    assertEquals(listOf(Typeface.DEFAULT, "value", info, "reply", intent, "message", "first", event), got)
    assertEquals("done", ok.task.getResult())
    assertTrue(failed.task.getException() is IOException)
  }

  @Test fun backgroundMessage() {
    FlutterFirebaseMessagingBackgroundService.handler = sink
    val latch = CountDownLatch(1)
    val intent = Intent("m")
    DispatchTask(intent, latch, 20).run()
    assertEquals(listOf(intent, 0L), listOf(got.single(), latch.count))
  }

  @Test fun eventStreamStringsAndMessenger() {
    SessionHolder().run { onListen(sink); assertSame(sink, primary); onCancel(); assertNull(primary) }
    SessionHolder(app, 20).run { assertEquals("Callbacks", getString("app_name")); assertNull(getString("none")) }
    fun binder(descriptor: String) = Binder().apply { attachInterface(null, descriptor) }
    assertTrue(SessionHolder(binder("android.os.IMessenger")).primary is android.os.Messenger)
    assertTrue(SessionHolder(binder("com.google.android.gms.iid.IMessengerCompat")).secondary is MessengerCompat)
    assertThrows(RemoteException::class.java) { SessionHolder(binder("other")) }
  }
}
