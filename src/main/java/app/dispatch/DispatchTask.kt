package app.dispatch

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import apps.AppInstance
import apps.ReplyAdapter
import bridge.ChannelCall
import bridge.IntentHandler
import bridge.SyncCall
import bus.Event
import bus.Subscriber
import callback.CallbackHolder
import channel.MessageSink
import channel.Messenger
import channel.Reply
import util.Preconditions as Checks
import collect.ArrayFixedList
import collect.Element
import collect.FixedList
import collect.FixedMap
import collect.ListBuilder
import com.google.common.util.concurrent.ListenableFuture
import common.ValueBox
import compress.CompressCall
import compress.ResultHelper
import config.CompressConfig
import crash.CrashReporter
import crashplugin.CrashPlugin
import decoder.DecoderCounters
import events.PairedEvent
import exif.ExifReader
import extract.SourceInfo
import fonts.FontCallback
import format.FormatHandler
import inject.ValueProvider
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.concurrent.CountDownLatch
import lists.ListUtil
import media.MalformedMessageException
import media.TrackFormat
import media.VideoSize
import mediautil.MediaUtil
import mediautil.ValueConsumer
import messages.ResultCallback
import org.apache.tika.embedder.ExternalEmbedder
import output.OutputUtil
import pigeon.ChannelError
import playback.ComponentListener
import playback.OutputInfo
import playback.VideoSizeEvent
import plugin.PendingResult
import providers.LazyProvider
import providers.SetProvider
import registry.FormatRegistry
import renderer.VideoRenderer
import result.Empty
import result.Outcome
import source.MediaSink
import source.PeriodId
import stats.IndexedEvent
import stubs.ReplyStub
import tasks.TaskSource
import tasks.Tasks
import text.LineJoiner
import webview.InstanceRegistry
import webview.JsChannel
import work.FutureBinder

/**
 * Runnable that performs one of several deferred actions; [kind] selects the action and
 * [p0] and [p1] hold its two operands.
 */
class DispatchTask : Runnable {

  @JvmField
  val kind: Int

  @JvmField
  val p0: Any?

  @JvmField
  val p1: Any?

  constructor(binder: FutureBinder, unusedKind: Int, future: ListenableFuture<*>) {
    kind = 21
    p0 = binder
    p1 = future
  }

  constructor(p0: Any?, p1: Any?, kind: Int) {
    this.kind = kind
    this.p0 = p0
    this.p1 = p1
  }

  /**
   * The third argument is not stored.
   */
  constructor(p0: Any?, p1: Any?, unused: Any?, kind: Int) {
    this.kind = kind
    this.p0 = p0
    this.p1 = p1
  }

  override fun run() {
    when (kind) {
      0 -> {
        val n0 = p0 as CallbackHolder
        val lines = p1 as FixedList<String>
        val handler = n0.target as RtspClient
        val session = handler.sender
        val reqMap: SparseArray<*> = handler.pendingRequests
        // Only a line that matches the status-line pattern is treated as a response; any other
        // first line is handled as a request from the server.
        if (RtspParsing.STATUS_LINE.matcher(lines[0]).matches()) {
          // Response to a request sent earlier
          val matcher = RtspParsing.STATUS_LINE.matcher(lines[0])
          Checks.checkArgument(matcher.matches())
          val code = Integer.parseInt(matcher.group(1)!!)
          val blank = lines.indexOf("")
          // indexOf returns -1 when no empty line ends the header block, so this rejects a message
          // without one. The check sits outside the try below, so the exception leaves run().
          Checks.checkArgument(blank > 0)
          val headerStr = lines.subList(1, blank)
          val parser = HeaderBuilder(0)
          parser.addAll(headerStr)
          val resIn = RtspHeaders(parser)
          val body = LineJoiner(RtspParsing.LINE_SEPARATOR).join(lines.subList(blank + 1, lines.size))
          val sequence = resIn.value("CSeq")!!
          val seqNumValue = Integer.parseInt(sequence)
          val listener = handler.sessionListener
          // A CSeq with no pending request is ignored. Removing the entry before handling means a
          // repeated response with the same CSeq is also ignored.
          val request = reqMap.get(seqNumValue) as PendingRequest?
          if (request != null) {
            reqMap.remove(seqNumValue)
            val methodNum = request.method
            // Only MalformedMessageException and IllegalArgumentException become an RtspFailure.
            // The IllegalStateException from an unknown method or a failed checkState propagates
            // out of run().
            try {
              when (code) {
                200 -> when (methodNum) {
                  1, 3, 7, 8, 9, 11, 12 -> {
                    // nothing to do for these methods
                  }
                  2 -> n0.deliver(ValueBox(resIn, SdpParser.parse(body), 1))
                  4 -> {
                    val allowedMethods = FixedList.copyOf(RtspParsing.parsePublicHeader(resIn.value("Public")))
                    // Sends method 2 only while no keep-alive exists, so this reply does not
                    // re-send it once playback has started.
                    if (handler.keepAlive == null) {
                      // An empty Public header does not block the request. Only a non-empty list
                      // that lacks method 2 is reported as "DESCRIBE not supported.".
                      if (!allowedMethods.isEmpty() && !allowedMethods.contains(2)) {
                        listener.onError("DESCRIBE not supported.", null)
                      } else {
                        session.send(
                          session.buildRequest(
                            2, handler.sessionId,
                            FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                            handler.uri
                          )
                        )
                      }
                    }
                  }
                  5 -> n0.acknowledge()
                  6 -> {
                    val range = resIn.value("Range")
                    val serverTiming = if (range == null) PlaybackRange.DEFAULT else PlaybackRange.parse(range)
                    val rtpInfoList = try {
                      val rtpInfo = resIn.value("RTP-Info")
                      if (rtpInfo == null) {
                        ArrayFixedList.EMPTY
                      } else {
                        RtpInfoParser.parse(handler.uri, rtpInfo)
                      }
                    } catch (e: MalformedMessageException) {
                      ArrayFixedList.EMPTY
                    }
                    val trackTimingList = FixedList.copyOf(rtpInfoList)
                    val state = handler.state
                    // Moving to state 2 is allowed only from state 1 or 2.
                    Checks.checkState(state == 1 || state == 2)
                    handler.state = 2
                    if (handler.keepAlive == null) {
                      // The keep-alive fires at half the session timeout. For example, a timeout
                      // of 60000 ms gives a period of 30000 ms.
                      val keepAlivePeriodMs = handler.sessionTimeoutMs / 2L
                      val req = KeepAliveTask(handler, keepAlivePeriodMs)
                      handler.keepAlive = req
                      // The scheduled flag keeps the same task from being posted twice.
                      if (!req.scheduled) {
                        req.scheduled = true
                        req.handler.postDelayed(req, keepAlivePeriodMs)
                      }
                    }
                    handler.pendingSeekPosition = -9223372036854775807L
                    handler.playbackListener.onPlaybackStarted(MediaUtil.toPlaybackTime(serverTiming.start), trackTimingList)
                  }
                  10 -> {
                    val sessionStr = resIn.value("Session")
                    val transportStr = resIn.value("Transport")
                    if ((sessionStr == null) || (transportStr == null)) {
                      throw MalformedMessageException.create("Missing mandatory session or transport header", null)
                    }

                    val sessionInfo = RtspParsing.parseSessionHeader(sessionStr)
                    // Any state but -1 may move to 1. The session id and timeout are stored before
                    // continueSetup() so the next step can use them.
                    Checks.checkState(handler.state != -1)
                    handler.state = 1
                    handler.sessionId = sessionInfo.id as String?
                    handler.sessionTimeoutMs = sessionInfo.timeoutMs
                    handler.continueSetup()
                  }
                  else -> throw IllegalStateException()
                }
                401 -> {
                  // Authentication is retried at most once and only when credentials are known. A
                  // second 401, or a 401 without credentials, is reported as an error.
                  if (handler.credentials != null && !handler.authRetried) {
                    val headerValues = resIn.multimap.valuesOf(RtspHeaders.normalizeName("WWW-Authenticate"))
                    if (headerValues.isEmpty()) {
                      throw MalformedMessageException.create(
                        "Missing WWW-Authenticate header in a 401 response.",
                        null
                      )
                    }
                    // Takes the first header whose scheme is 2. If none has it, authInfo keeps the
                    // last header parsed.
                    var j = 0
                    while (j < headerValues.size) {
                      val authInfo = RtspParsing.parseAuthenticationHeader(headerValues[j] as String)
                      handler.authInfo = authInfo
                      if (authInfo.scheme == 2) {
                        break
                      }
                      j++
                    }
                    // The flag is set after resending the last request, so a further 401 for that
                    // retry takes the error branch.
                    session.resendLast()
                    handler.authRetried = true
                  } else {
                    RtspClient.dispatchError(handler, RtspFailure("${RtspParsing.methodName(methodNum)} $code"))
                  }
                }
                461 -> {
                  val message = "${RtspParsing.methodName(methodNum)} $code"
                  val transport = request.headers.value("Transport")!!
                  RtspClient.dispatchError(
                    handler,
                    if (methodNum == 10 && !transport.contains("TCP")) TransportFailure(message) else RtspFailure(message)
                  )
                }
                301, 302 -> {
                  // State -1 is never left here. Any other state goes back to 0 before the request
                  // is sent again to the new location.
                  if (handler.state != -1) {
                    handler.state = 0
                  }
                  val location = resIn.value("Location")
                  if (location == null) {
                    listener.onError("Redirection without new location.", null)
                  } else {
                    val previous = handler.uri
                    handler.uri = Uri.parse(location)
                    val credentials = RtspParsing.parseUserInfo(handler.uri)
                    // User info in the new location replaces stored credentials. A bare location
                    // keeps the old ones only on the same host and port.
                    if (credentials != null || handler.uri.host != previous.host || handler.uri.port != previous.port) {
                      handler.credentials = credentials
                    }
                    session.send(
                      session.buildRequest(
                        2, handler.sessionId,
                        FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                        handler.uri
                      )
                    )
                  }
                }
                else -> {
                  RtspClient.dispatchError(handler, RtspFailure("${RtspParsing.methodName(methodNum)} $code"))
                }
              }
            } catch (e: MalformedMessageException) {
              RtspClient.dispatchError(handler, RtspFailure(e))
            } catch (e: IllegalArgumentException) {
              RtspClient.dispatchError(handler, RtspFailure(e))
            }
          }
        } else {
          // Request from the server; it is answered with 405 Method Not Allowed
          val m = RtspParsing.REQUEST_LINE.matcher(lines[0])
          Checks.checkArgument(m.matches())
          RtspParsing.parseMethod(m.group(1)!!)
          Uri.parse(m.group(2)!!)
          val end = lines.indexOf("")
          Checks.checkArgument(end > 0)
          val headerString = lines.subList(1, end)
          val parser = HeaderBuilder(0)
          parser.addAll(headerString)
          val reqInfo = RtspHeaders(parser)
          LineJoiner(RtspParsing.LINE_SEPARATOR).join(lines.subList(end + 1, lines.size))
          val seq = reqInfo.value("CSeq")!!
          val seqNum = Integer.parseInt(seq)
          val owner = session.payload as RtspClient
          // The 405 reply echoes the server's CSeq, which the check below requires to be present.
          val info = HeaderBuilder(seqNum, owner.userAgent, owner.sessionId)
          val noStreaming = RtspMessage(405, RtspHeaders(info), "")
          val t = noStreaming.headers as RtspHeaders
          val status = noStreaming.number
          Checks.checkArgument(t.value("CSeq") != null)
          val resBuilder = ListBuilder(4)
          val statusLine = when (status) {
            200 -> "OK"
            461 -> "Unsupported Transport"
            500 -> "Internal Server Error"
            505 -> "RTSP Version Not Supported"
            301 -> "Move Permanently"
            302 -> "Move Temporarily"
            400 -> "Bad Request"
            401 -> "Unauthorized"
            404 -> "Not Found"
            405 -> "Method Not Allowed"
            454 -> "Session Not Found"
            455 -> "Method Not Valid In This State"
            456 -> "Header Field Not Valid"
            457 -> "Invalid Range"
            else -> throw IllegalArgumentException()
          }
          // Produces a status line such as "RTSP/1.0 405 Method Not Allowed". A status missing
          // from the table throws IllegalArgumentException.
          resBuilder.add("RTSP/1.0 " + status + " " + statusLine)
          val multimap = t.multimap
          val names: Iterator<*> = multimap.map.keys.iterate()
          // Writes one "Name: value" line per value, so a repeated header gives several lines.
          while (names.hasNext()) {
            val key = names.next() as String
            val values = multimap.valuesOf(key)
            var k = 0
            while (k < values.size) {
              resBuilder.add(
                String.format(
                  Locale.US,
                  "%s: %s",
                  key,
                  values[k]
                )
              )
              k++
            }
          }
          // An empty line separates the headers from the body, which is empty here.
          resBuilder.add("")
          val msg = noStreaming.payload as String
          resBuilder.add(msg)
          val res = resBuilder.build()
          owner.channel.write(res)
          // Keeps the next outgoing CSeq above the server's. For example, with session.number 5
          // and server CSeq 7 it becomes 8, and with session.number 9 it stays 9.
          session.number = Math.max(session.number, seqNum + 1)
        }
      }
      1 -> {
        val j = p0 as MessageWriter
        val packet = p1 as ByteArray
        try {
          // Write failures are dropped, so the caller never learns whether the packet went out.
          j.output.write(packet)
        } catch (e: Exception) {
        }
      }
      2 -> {
        val callback = p0 as FontCallback
        val typeface = p1 as Typeface
        callback.onFontLoaded(typeface)
      }
      3 -> {
        val j = p0 as ValueConsumer
        val value = p1
        j.accept(value)
      }
      4 -> {
        val sink = p0 as MediaSink
        val info = p1 as SourceInfo
        sink.consume(info)
      }
      5 -> {
        val c = p0 as CompressCall
        val context = p1 as Context
        val v = c.call
        // Arguments are positional: data, minimum width, minimum height, quality, rotate,
        // supportExif, format, keepExif and proportional.
        val input = v.arguments as List<Any>
        val inputData = input[0] as ByteArray
        val minW = input[1] as Int
        val minH = input[2] as Int
        val quality = input[3] as Int
        val rotate = input[4] as Int
        val supportExif = input[5] as Boolean
        val formatCode = input[6] as Int
        val keepExif = input[7] as Boolean
        val proportional = input[8] as Int
        var rotation = 0
        if (supportExif) {
          // An unreadable EXIF block leaves the rotation at 0.
          try {
            val inputStream = ByteArrayInputStream(inputData)
            val exifReader = ExifReader(inputStream)
            rotation = exifReader.rotationDegrees()
          } catch (e: Exception) {
          }
        }
        var width = minW
        var height = minH
        // A 90 or 270 degree EXIF rotation swaps the target size. For example, 1920x1080 becomes
        // width 1080 and height 1920.
        if (rotation == 90 || rotation == 270) {
          width = minH
          height = minW
        }
        val handler = FormatRegistry.handlers.get(formatCode) as FormatHandler?
        if (handler == null) {
          Log.w("ImageCompress", "No support format.")
          val msg = "No handler for format=$formatCode"
          val code = "unsupported_format"
          // An unknown format code gets the error code "unsupported_format" and no compression is
          // attempted.
          ResultHelper.replyError(c, code, msg)
        } else {
          // The EXIF rotation is added to the requested rotation. For example, 90 plus an EXIF
          // value of 90 gives 180.
          val rotate1 = rotate + rotation
          val outStream = ByteArrayOutputStream()
          try {
            handler.compress(
              context, inputData, outStream,
              width, height, quality, rotate1,
              keepExif, proportional
            )
            val byteArray = outStream.toByteArray()
            c.reply(byteArray)
          } catch (e: Exception) {
            if (CompressConfig.debug) {
              e.printStackTrace()
            }
            // A failure without a message is reported as "compress failed" with the code
            // "unknown".
            val name = e.message ?: "compress failed"
            ResultHelper.replyError(c, "unknown", name)
          } finally {
            outStream.close()
          }
        }
      }
      6 -> {
        val c: Reply? = p0 as Reply?
        if (c == null) return
        val v: Any? = p1
        c.success(v)
      }
      7 -> {
        val j = p0 as IntentHandler
        val v = p1 as Intent
        j.handle(v)
      }
      8 -> {
        val j = p0 as SyncCall
        val v = p1 as TaskSource
        // The TaskSource receives either the call's result or its exception, never both.
        try {
          val value = j.call()
          v.setResult(value)
        } catch (e: Exception) {
          v.setException(e)
        }
      }
      9 -> {
        val n0 = p0 as CallbackHolder
        val b = p1 as VideoSize
        val renderer = n0.target as VideoRenderer
        renderer.eventDispatcher.videoSizeChanged(b)
      }
      10 -> {
        val a = p0 as ValueBox
        val b = p1 as OutputInfo
        val s = a.value as ComponentListener
        OutputUtil.apply(s.player.outputTarget, b)
      }
      11 -> {
        val a = p0 as ValueBox
        val b = p1 as VideoSize
        val s = a.value as ComponentListener
        val player = s.player
        player.videoSize = b
        // The new size is stored before the event goes out, so listeners see it on the player.
        player.listeners.sendEvent(25, VideoSizeEvent(b))
      }
      12 -> {
        val a = p0 as ValueBox
        val format = p1 as TrackFormat
        val s = a.value as ComponentListener
        val player = s.player
        player.currentFormat = format
        val analytics = player.analytics
        analytics.sendEvent(analytics.currentEventTime(), 1017, IndexedEvent(14))
      }
      13 -> {
        val a = p0 as ValueBox
        val report = p1 as DecoderCounters
        synchronized(report) {}
        val s = a.value as ComponentListener
        val player = s.player
        val analytics = player.analytics
        val eventTime = analytics.eventTimeFor(analytics.periodQueue.readingPeriod as PeriodId)
        analytics.sendEvent(eventTime, 1020, PairedEvent(eventTime, report, 16))
        // The format is cleared only after the event has been sent.
        player.currentFormat = null
      }
      14 -> {
        val appId = p0 as String
        val c = p1 as TaskSource
        val emptyTask = Empty.INSTANCE
        try {
          AppInstance.getInstance(appId).delete()
          c.setResult(emptyTask)
        } catch (e: IllegalStateException) {
          c.setResult(emptyTask)
        } catch (e: Exception) {
          c.setException(e)
        }
      }
      15 -> {
        val c = p0 as MessageSink
        val v = p1 as String
        c.post(v)
      }
      16 -> {
        checkUnsentReports()
      }
      17 -> {
        val c = p0 as ResultCallback
        val v = p1 as CrashPlugin
        try {
          val value = CrashReporter.getInstance().core.collectionEnabled
          val task = Outcome(value)
          c.complete(task)
        } catch (e: Exception) {
          CrashPlugin.sendError(c, e)
        }
      }
      18 -> {
        disableCrashlytics()
      }
      19 -> {
        enableCrashlytics()
      }
      20 -> {
        val v = p0 as Intent
        val latch = p1 as CountDownLatch
        FlutterFirebaseMessagingBackgroundService.executeDartCallbackInBackgroundIsolate(v, latch)
      }
      21 -> {
        val d = p0 as FutureBinder
        val future = p1 as ListenableFuture<*>
        d.bindFuture(future)
      }
      22 -> {
        val d = p0 as FutureBinder
        val v = p1 as Element
        d.bindValue(v)
      }
      23 -> {
        val l = p0 as PendingResult
        val v: Any? = p1
        // An IllegalStateException thrown by success() is ignored.
        try { l.success(v) } catch (e: IllegalStateException) { }
      }
      24 -> {
        val a = p0 as ViewGroup
        a.endViewTransition(p1 as View)
      }
      25 -> {
        val a = p0 as InputStream
        val b = p1 as OutputStream
        ExternalEmbedder.copy(a, b)
      }
      26 -> {
        val a = p0 as LazyProvider
        val b = p1 as ValueProvider
        // A second provide() fails because delegate no longer holds NOT_PROVIDED.
        if (a.delegate !== LazyProvider.NOT_PROVIDED) {
          throw IllegalStateException("provide() can be called only once.")
        }
        // The handler is swapped out under the lock but invoked after it is released, so handle()
        // runs without holding a's monitor.
        val localCopy = synchronized(a) {
          val current = a.handler
          a.handler = null
          a.delegate = b
          current
        }
        localCopy.handle(b)
      }
      27 -> {
        val m = p0 as SetProvider
        val b = p1 as ValueProvider
        synchronized(m) {
          // While values is null the provider is queued. Otherwise it is resolved at once with
          // get(). Both happen under m's lock.
          if (m.values == null) {
            m.pendingProviders.add(b)
          } else {
            m.values.add(b.get())
          }
        }
      }
      28 -> {
        val a = p0 as Map.Entry<*, *>
        val b = p1 as Event
        (a.key as Subscriber).onEvent(b)
      }
      else -> {
        val jsChannel = p0 as JsChannel
        val s = p1 as String
        val api = jsChannel.api
        val reply = ReplyStub(10)
        val registrar = api.registrar
        // An unregistered channel gets a missing-instance error and no message is sent.
        if (!(registrar.instanceManager as InstanceRegistry).contains(jsChannel)) {
          ChannelError(
            "missing-instance-error",
            "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
            ""
          )
        } else {
          val messenger = registrar.messenger as Messenger
          val codec = registrar.getCodec()
          ChannelCall(
            messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
            codec, null
          ).send(ListUtil.listOf(jsChannel, s), ReplyAdapter(reply, 15))
        }
      }
    }
  }

  private fun checkUnsentReports() {
    val taskCompletionSource = p0 as ResultCallback
    val v = p1 as CrashPlugin
    try {
      val databaseConnection = CrashReporter.getInstance()
      val transportManager = databaseConnection.core.controller

      val setupJob =
        if (!transportManager.checkRequested.compareAndSet(false, true)) {
          Log.w("FirebaseCrashlytics", "checkForUnsentReports should only be called once per execution.", null)
          Tasks.forResult(false)
        } else transportManager.unsentReports.task

      val outboxTasks = Tasks.await(setupJob) as Boolean?
      taskCompletionSource.complete(Outcome(outboxTasks))
    } catch (e: Exception) {
      CrashPlugin.sendError(taskCompletionSource, e)
    }
  }

  private fun disableCrashlytics() {
    val c = p0 as ResultCallback
    val v = p1 as CrashPlugin
    try {
      val databaseConnection = CrashReporter.getInstance()
      val transportManager = databaseConnection.core.controller
      // Records the decision not to send reports and completes the callback with an empty result.
      transportManager.sendDecision.trySetResult(false)
      val pendingTask = transportManager.reportsHandled.task
      val value = Empty.INSTANCE
      c.complete(Outcome(value))
    } catch (e: Exception) {
      CrashPlugin.sendError(c, e)
    }
  }

  private fun enableCrashlytics() {
    val c = p0 as ResultCallback
    val v = p1 as CrashPlugin
    try {
      val databaseConnection = CrashReporter.getInstance()
      val transportManager = databaseConnection.core.controller
      // Records the decision to send reports and completes the callback with an empty result.
      transportManager.sendDecision.trySetResult(true)
      val pendingTask = transportManager.reportsHandled.task
      val value = Empty.INSTANCE
      c.complete(Outcome(value))
    } catch (e: Exception) {
      CrashPlugin.sendError(c, e)
    }
  }
}
