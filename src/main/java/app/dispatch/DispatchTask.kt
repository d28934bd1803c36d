/*
 * Runs one deferred action picked by an integer kind, with two untyped operands that each branch
 * casts to the types it expects. Kind 0 handles an RTSP message already split into lines. A status
 * line is matched to a pending request by CSeq and drives client state, keep-alive scheduling,
 * authentication retry and redirects, while a request from the server is answered with 405. The
 * other kinds hand a value to a callback, compress image bytes, complete task sources, update
 * player state and analytics, bind futures, resolve lazy or set providers, switch crash-report
 * sending, or relay a JavaScript channel message over a platform channel. The kind is fixed at
 * construction, so every run of an instance takes the same branch, and operands of the wrong type
 * fail with ClassCastException.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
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

  /**
   * Selects the branch in run(): values 0 to 28 have their own branches, and any other value falls
   * through to the JavaScript channel branch.
   */
  @JvmField
  val kind: Int

  /**
   * First operand, usually the receiver or callback of the action; kinds 16 to 19 read only this
   * one, as a ResultCallback.
   */
  @JvmField
  val p0: Any?

  @JvmField
  val p1: Any?

  constructor(binder: FutureBinder, unusedKind: Int, future: ListenableFuture<*>) {
    // Kind is always 21 here, whatever the int argument, so run() hands the future to the binder's
    // bindFuture.
    kind = 21
    p0 = binder
    p1 = future
  }

  /**
   * Operands come first and the kind last, so callers pick the branch by the last argument.
   */
  constructor(p0: Any?, p1: Any?, kind: Int) {
    this.kind = kind
    this.p0 = p0
    this.p1 = p1
  }

  constructor(p0: Any?, p1: Any?, unused: Any?, kind: Int) {
    this.kind = kind
    this.p0 = p0
    this.p1 = p1
  }

  override fun run() {
    when (kind) {
      0 -> {
        val holder = p0 as CallbackHolder
        val lines = p1 as FixedList<String>
        // The holder's target must be the RtspClient; its sender and pending-request table serve
        // both the response path and the server-request path.
        val client = holder.target as RtspClient
        val sender = client.sender
        val pendingRequests = client.pendingRequests
        // A first line that matches the status-line pattern means a response, otherwise a request
        // from the server; lines must not be empty, or lines[0] throws.
        if (RtspParsing.STATUS_LINE.matcher(lines[0]).matches()) {
          // Response to a request sent earlier
          val matcher = RtspParsing.STATUS_LINE.matcher(lines[0])
          Checks.checkArgument(matcher.matches())
          val code = Integer.parseInt(matcher.group(1)!!)
          // Headers end at the first empty line, and at least one line must come before it. For
          // ["RTSP/1.0 200 OK", "CSeq: 3", "", "v=0"], blank is 2, the headers are ["CSeq: 3"] and
          // the body is "v=0".
          val blank = lines.indexOf("")
          Checks.checkArgument(blank > 0)
          val headerLines = lines.subList(1, blank)
          val headerBuilder = HeaderBuilder(0)
          headerBuilder.addAll(headerLines)
          val headers = RtspHeaders(headerBuilder)
          val body = LineJoiner(RtspParsing.LINE_SEPARATOR).join(lines.subList(blank + 1, lines.size))
          // CSeq must be present, because !! throws on null; its number is the key into
          // pendingRequests.
          val sequence = headers.value("CSeq")!!
          val cseq = Integer.parseInt(sequence)
          val listener = client.sessionListener
          val request = pendingRequests.get(cseq)
          // A response whose CSeq has no pending request is dropped. A matched request is removed
          // before handling, so a second response with the same CSeq is dropped too.
          if (request != null) {
            pendingRequests.remove(cseq)
            val method = request.method
            try {
              when (code) {
                200 -> when (method) {
                  // For these request codes a 200 response needs no further work here.
                  1, 3, 7, 8, 9, 11, 12 -> {
                    // nothing to do for these methods
                  }
                  // Parses the body as SDP and passes it, with the headers, to the holder in a
                  // ValueBox.
                  2 -> holder.deliver(ValueBox(headers, SdpParser.parse(body), 1))
                  4 -> {
                    // Acts only before a keep-alive task exists. An empty Public list, or one that
                    // contains code 2, leads to sending request 2 with Accept application/sdp; a
                    // non-empty list without 2 is reported as an error.
                    val allowedMethods = FixedList.copyOf(RtspParsing.parsePublicHeader(headers.value("Public")))
                    if (client.keepAlive == null) {
                      if (!allowedMethods.isEmpty() && !allowedMethods.contains(2)) {
                        listener.onError("DESCRIBE not supported.", null)
                      } else {
                        sender.send(
                          sender.buildRequest(
                            2, client.sessionId,
                            FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                            client.uri
                          )
                        )
                      }
                    }
                  }
                  5 -> holder.acknowledge()
                  6 -> {
                    val range = headers.value("Range")
                    // With no Range header the start time comes from PlaybackRange.DEFAULT.
                    val serverTiming = if (range == null) PlaybackRange.DEFAULT else PlaybackRange.parse(range)
                    // A malformed RTP-Info header is treated like a missing one: the track timing
                    // list is empty and the response still succeeds.
                    val rtpInfoList = try {
                      val rtpInfo = headers.value("RTP-Info")
                      if (rtpInfo == null) {
                        ArrayFixedList.EMPTY
                      } else {
                        RtpInfoParser.parse(client.uri, rtpInfo)
                      }
                    } catch (e: MalformedMessageException) {
                      ArrayFixedList.EMPTY
                    }
                    val trackTimingList = FixedList.copyOf(rtpInfoList)
                    val state = client.state
                    // Only state 1 or 2 is accepted here, and the state becomes 2; checkState
                    // throws IllegalStateException, which the catches below do not handle.
                    Checks.checkState(state == 1 || state == 2)
                    client.state = 2
                    if (client.keepAlive == null) {
                      // The keep-alive period is half the session timeout: a 60000 ms timeout
                      // posts the first keep-alive after 30000 ms. The task is created only while
                      // keepAlive is null, and the scheduled flag stops it from being posted
                      // twice.
                      val keepAlivePeriodMs = client.sessionTimeoutMs / 2L
                      val keepAlive = KeepAliveTask(client, keepAlivePeriodMs)
                      client.keepAlive = keepAlive
                      if (!keepAlive.scheduled) {
                        keepAlive.scheduled = true
                        keepAlive.handler.postDelayed(keepAlive, keepAlivePeriodMs)
                      }
                    }
                    // Clears any pending seek, then gives the playback listener the converted
                    // server start time and the per-track timing.
                    client.pendingSeekPosition = MediaUtil.TIME_UNSET
                    client.playbackListener.onPlaybackStarted(MediaUtil.toPlaybackTime(serverTiming.start), trackTimingList)
                  }
                  10 -> {
                    val sessionStr = headers.value("Session")
                    val transportStr = headers.value("Transport")
                    // Session and Transport are both required; a missing one throws
                    // MalformedMessageException, which the catch below turns into an RtspFailure.
                    if ((sessionStr == null) || (transportStr == null)) {
                      throw MalformedMessageException.create("Missing mandatory session or transport header", null)
                    }

                    val sessionInfo = RtspParsing.parseSessionHeader(sessionStr)
                    // State -1 is rejected. Otherwise the client moves to state 1, records the
                    // session id and timeout, and continues setup.
                    Checks.checkState(client.state != -1)
                    client.state = 1
                    client.sessionId = sessionInfo.id
                    client.sessionTimeoutMs = sessionInfo.timeoutMs
                    client.continueSetup()
                  }
                  else -> throw IllegalStateException()
                }
                401 -> {
                  // Authentication is retried once, only when credentials are stored and no retry
                  // has been made yet.
                  if (client.credentials != null && !client.authRetried) {
                    val headerValues = headers.multimap.valuesOf(RtspHeaders.normalizeName("WWW-Authenticate"))
                    if (headerValues.isEmpty()) {
                      throw MalformedMessageException.create(
                        "Missing WWW-Authenticate header in a 401 response.",
                        null
                      )
                    }
                    // Each WWW-Authenticate value is parsed into client.authInfo in turn, stopping
                    // at the first with scheme 2. With three values where only the second has
                    // scheme 2, authInfo ends as the second; with none, the last value stays.
                    var j = 0
                    while (j < headerValues.size) {
                      val authInfo = RtspParsing.parseAuthenticationHeader(headerValues[j])
                      client.authInfo = authInfo
                      if (authInfo.scheme == 2) {
                        break
                      }
                      j++
                    }
                    // Resends the last request, then sets authRetried, so a second 401 takes the
                    // error branch.
                    sender.resendLast()
                    client.authRetried = true
                  } else {
                    RtspClient.dispatchError(client, RtspFailure("${RtspParsing.methodName(method)} $code"))
                  }
                }
                // The Transport header is read from the original request and must be present. A
                // 461 for request code 10 whose transport lacks "TCP" becomes a TransportFailure;
                // anything else becomes an RtspFailure.
                461 -> {
                  val message = "${RtspParsing.methodName(method)} $code"
                  val transport = request.headers.value("Transport")!!
                  RtspClient.dispatchError(
                    client,
                    if (method == 10 && !transport.contains("TCP")) TransportFailure(message) else RtspFailure(message)
                  )
                }
                301, 302 -> {
                  // A redirect returns the state to 0 unless it is -1.
                  if (client.state != -1) {
                    client.state = 0
                  }
                  val location = headers.value("Location")
                  if (location == null) {
                    listener.onError("Redirection without new location.", null)
                  } else {
                    val previous = client.uri
                    client.uri = Uri.parse(location)
                    val credentials = RtspParsing.parseUserInfo(client.uri)
                    // User info in the new location replaces stored credentials. A bare location
                    // keeps the old ones only on the same host and port.
                    if (credentials != null || client.uri.host != previous.host || client.uri.port != previous.port) {
                      client.credentials = credentials
                    }
                    // Repeats request 2 with Accept application/sdp against the new location.
                    sender.send(
                      sender.buildRequest(
                        2, client.sessionId,
                        FixedMap.create(1, arrayOf<Any>("Accept", "application/sdp"), null),
                        client.uri
                      )
                    )
                  }
                }
                else -> {
                  RtspClient.dispatchError(client, RtspFailure("${RtspParsing.methodName(method)} $code"))
                }
              }
            } catch (e: MalformedMessageException) {
              // Parse failures while handling a response reach the client as an RtspFailure
              // instead of escaping run().
              RtspClient.dispatchError(client, RtspFailure(e))
            } catch (e: IllegalArgumentException) {
              RtspClient.dispatchError(client, RtspFailure(e))
            }
          }
        } else {
          // Request from the server; it is answered with 405 Method Not Allowed
          val matcher = RtspParsing.REQUEST_LINE.matcher(lines[0])
          Checks.checkArgument(matcher.matches())
          RtspParsing.parseMethod(matcher.group(1)!!)
          Uri.parse(matcher.group(2)!!)
          val end = lines.indexOf("")
          Checks.checkArgument(end > 0)
          val headerLines = lines.subList(1, end)
          val headerBuilder = HeaderBuilder(0)
          headerBuilder.addAll(headerLines)
          val requestHeaders = RtspHeaders(headerBuilder)
          LineJoiner(RtspParsing.LINE_SEPARATOR).join(lines.subList(end + 1, lines.size))
          val sequence = requestHeaders.value("CSeq")!!
          val cseq = Integer.parseInt(sequence)
          // The reply headers carry the server's CSeq, the client's user agent and the session id,
          // and the reply is always status 405 with an empty body.
          val responseHeaderBuilder = HeaderBuilder(cseq, client.userAgent, client.sessionId)
          val response = RtspMessage(405, RtspHeaders(responseHeaderBuilder), "")
          val responseHeaders = response.headers
          val status = response.status
          Checks.checkArgument(responseHeaders.value("CSeq") != null)
          val responseLines = ListBuilder(4)
          // Reason phrases are looked up by status, and an unlisted status throws; with the fixed
          // 405 the phrase is "Method Not Allowed".
          val reason = when (status) {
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
          // The reply is the status line, one "name: value" line for each header value (a header
          // with two values gives two lines with the same name), an empty line, then the body.
          responseLines.add("RTSP/1.0 " + status + " " + reason)
          val multimap = responseHeaders.multimap
          val names = multimap.map.keys.iterator()
          while (names.hasNext()) {
            val name = names.next()
            val values = multimap.valuesOf(name)
            var k = 0
            while (k < values.size) {
              responseLines.add(
                String.format(
                  Locale.US,
                  "%s: %s",
                  name,
                  values[k]
                )
              )
              k++
            }
          }
          responseLines.add("")
          responseLines.add(response.body)
          client.channel.write(responseLines.build())
          // Keeps the next outgoing CSeq above the server's. For example, with sender.nextCseq 5
          // and server CSeq 7 it becomes 8, and with sender.nextCseq 9 it stays 9.
          sender.nextCseq = Math.max(sender.nextCseq, cseq + 1)
        }
      }
      1 -> {
        // Writes the raw packet to the writer's output; a failed write is caught and not reported.
        val writer = p0 as MessageWriter
        val packet = p1 as ByteArray
        try {
          writer.output.write(packet)
        } catch (e: Exception) {
        }
      }
      2 -> {
        val callback = p0 as FontCallback
        val typeface = p1 as Typeface
        callback.onFontLoaded(typeface)
      }
      3 -> {
        val consumer = p0 as ValueConsumer
        consumer.accept(p1)
      }
      4 -> {
        val sink = p0 as MediaSink
        val info = p1 as SourceInfo
        sink.consume(info)
      }
      5 -> {
        val compressCall = p0 as CompressCall
        val context = p1 as Context
        // Arguments are positional: bytes, minimum width, minimum height, quality, extra rotation,
        // EXIF flag, format code, keep-EXIF flag, proportional mode.
        val arguments = compressCall.call.arguments as List<Any>
        val inputData = arguments[0] as ByteArray
        val minWidth = arguments[1] as Int
        val minHeight = arguments[2] as Int
        val quality = arguments[3] as Int
        val rotate = arguments[4] as Int
        val supportExif = arguments[5] as Boolean
        val formatCode = arguments[6] as Int
        val keepExif = arguments[7] as Boolean
        val proportional = arguments[8] as Int
        var rotation = 0
        // EXIF rotation is read only when supportExif is set; a read failure leaves rotation at 0.
        if (supportExif) {
          try {
            val inputStream = ByteArrayInputStream(inputData)
            val exifReader = ExifReader(inputStream)
            rotation = exifReader.rotationDegrees()
          } catch (e: Exception) {
          }
        }
        var width = minWidth
        var height = minHeight
        // A quarter-turn swaps the target size: minWidth 1920 and minHeight 1080 with EXIF
        // rotation 90 give width 1080 and height 1920.
        if (rotation == 90 || rotation == 270) {
          width = minHeight
          height = minWidth
        }
        // An unregistered format code is answered with the error "unsupported_format" and nothing
        // is compressed.
        val handler = FormatRegistry.handlers.get(formatCode) as FormatHandler?
        if (handler == null) {
          Log.w("ImageCompress", "No support format.")
          ResultHelper.replyError(compressCall, "unsupported_format", "No handler for format=$formatCode")
        } else {
          // Requested and EXIF rotations add up: rotate 90 with EXIF 90 gives 180.
          val totalRotation = rotate + rotation
          val outStream = ByteArrayOutputStream()
          try {
            handler.compress(
              context, inputData, outStream,
              width, height, quality, totalRotation,
              keepExif, proportional
            )
            compressCall.reply(outStream.toByteArray())
          } catch (e: Exception) {
            if (CompressConfig.debug) {
              e.printStackTrace()
            }
            // Failures are answered with the error "unknown" and the exception message, or
            // "compress failed" when it has none.
            ResultHelper.replyError(compressCall, "unknown", e.message ?: "compress failed")
          } finally {
            outStream.close()
          }
        }
      }
      6 -> {
        val reply = p0 as Reply?
        if (reply == null) return
        reply.success(p1)
      }
      7 -> {
        val handler = p0 as IntentHandler
        val intent = p1 as Intent
        handler.handle(intent)
      }
      8 -> {
        val call = p0 as SyncCall
        val source = p1 as TaskSource
        try {
          // The call's return value completes the task source, and any exception fails it instead.
          source.setResult(call.call())
        } catch (e: Exception) {
          source.setException(e)
        }
      }
      9 -> {
        val holder = p0 as CallbackHolder
        val size = p1 as VideoSize
        // The holder's target must be the VideoRenderer, whose event dispatcher gets the new size.
        val renderer = holder.target as VideoRenderer
        renderer.eventDispatcher.videoSizeChanged(size)
      }
      10 -> {
        val box = p0 as ValueBox
        val outputInfo = p1 as OutputInfo
        val listener = box.value as ComponentListener
        OutputUtil.apply(listener.player.outputTarget, outputInfo)
      }
      11 -> {
        val box = p0 as ValueBox
        val size = p1 as VideoSize
        val listener = box.value as ComponentListener
        val player = listener.player
        // Stores the size on the player before notifying its listeners, so listeners read the new
        // value.
        player.videoSize = size
        player.listeners.sendEvent(25, VideoSizeEvent(size))
      }
      12 -> {
        val box = p0 as ValueBox
        val format = p1 as TrackFormat
        val listener = box.value as ComponentListener
        val player = listener.player
        // Records the new format, then logs an analytics event at the current event time.
        player.currentFormat = format
        val analytics = player.analytics
        analytics.sendEvent(analytics.currentEventTime(), 1017, IndexedEvent(14))
      }
      13 -> {
        val box = p0 as ValueBox
        val counters = p1 as DecoderCounters
        synchronized(counters) {}
        val listener = box.value as ComponentListener
        val player = listener.player
        val analytics = player.analytics
        // The event time is taken for the period being read, and the player's current format is
        // cleared after the event is sent.
        val eventTime = analytics.eventTimeFor(analytics.periodQueue.readingPeriod as PeriodId)
        analytics.sendEvent(eventTime, 1020, PairedEvent(eventTime, counters, 16))
        player.currentFormat = null
      }
      14 -> {
        val appId = p0 as String
        val source = p1 as TaskSource
        try {
          // An IllegalStateException from lookup or delete still completes the task with Empty;
          // any other exception fails it.
          AppInstance.getInstance(appId).delete()
          source.setResult(Empty.INSTANCE)
        } catch (e: IllegalStateException) {
          source.setResult(Empty.INSTANCE)
        } catch (e: Exception) {
          source.setException(e)
        }
      }
      15 -> {
        val sink = p0 as MessageSink
        val message = p1 as String
        sink.post(message)
      }
      16 -> {
        checkUnsentReports()
      }
      17 -> {
        val callback = p0 as ResultCallback
        try {
          // Reports whether crash collection is enabled; errors go back through
          // CrashPlugin.sendError.
          callback.complete(Outcome(CrashReporter.getInstance().core.collectionEnabled))
        } catch (e: Exception) {
          CrashPlugin.sendError(callback, e)
        }
      }
      18 -> {
        disableCrashlytics()
      }
      19 -> {
        enableCrashlytics()
      }
      20 -> {
        val intent = p0 as Intent
        val latch = p1 as CountDownLatch
        // Passes the intent and latch on, so the Dart callback runs in the background isolate.
        FlutterFirebaseMessagingBackgroundService.executeDartCallbackInBackgroundIsolate(intent, latch)
      }
      21 -> {
        val binder = p0 as FutureBinder
        val future = p1 as ListenableFuture<*>
        binder.bindFuture(future)
      }
      22 -> {
        val binder = p0 as FutureBinder
        val value = p1 as Element
        binder.bindValue(value)
      }
      23 -> {
        val result = p0 as PendingResult
        // An IllegalStateException from success() is caught and dropped.
        try { result.success(p1) } catch (e: IllegalStateException) { }
      }
      24 -> {
        val parent = p0 as ViewGroup
        // Ends the pending view transition of the child p1 inside parent p0.
        parent.endViewTransition(p1 as View)
      }
      25 -> {
        val input = p0 as InputStream
        val output = p1 as OutputStream
        // Copies the whole input stream to the output stream.
        ExternalEmbedder.copy(input, output)
      }
      26 -> {
        val provider = p0 as LazyProvider
        val valueProvider = p1 as ValueProvider
        // A provider can be resolved only once: after the first call delegate is no longer
        // NOT_PROVIDED, and a second call throws.
        if (provider.delegate !== LazyProvider.NOT_PROVIDED) {
          throw IllegalStateException("provide() can be called only once.")
        }
        // The handler is swapped out under the lock but invoked after it is released, so handle()
        // runs without holding the provider's monitor.
        val handler = synchronized(provider) {
          val current = provider.handler
          provider.handler = null
          provider.delegate = valueProvider
          current
        }
        handler.handle(valueProvider)
      }
      27 -> {
        val provider = p0 as SetProvider
        val valueProvider = p1 as ValueProvider
        synchronized(provider) {
          // While values is null the value provider is queued. Otherwise it is resolved at once
          // with get(). Both happen under the provider's lock.
          if (provider.values == null) {
            provider.pendingProviders.add(valueProvider)
          } else {
            provider.values.add(valueProvider.get())
          }
        }
      }
      28 -> {
        // Only the entry's key, a Subscriber, is used; it gets the event directly.
        val entry = p0 as Map.Entry<*, *>
        val event = p1 as Event
        (entry.key as Subscriber).onEvent(event)
      }
      else -> {
        val jsChannel = p0 as JsChannel
        val message = p1 as String
        // The channel's api supplies the registrar, whose instance registry must hold this channel
        // for the message to be sent.
        val api = jsChannel.api
        val reply = ReplyStub(10)
        val registrar = api.registrar
        if (!(registrar.instanceManager as InstanceRegistry).contains(jsChannel)) {
          ChannelError(
            "missing-instance-error",
            "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
            ""
          )
        } else {
          val messenger = registrar.messenger as Messenger
          val codec = registrar.getCodec()
          // Sends [jsChannel, message] on the pigeon postMessage channel using the registrar's
          // messenger and codec, with the reply wrapped in a ReplyAdapter.
          ChannelCall(
            messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
            codec, null
          ).send(ListUtil.listOf(jsChannel, message), ReplyAdapter(reply, 15))
        }
      }
    }
  }

  /**
   * compareAndSet lets only the first call use the controller's unsent-reports task; later calls
   * log a warning and resolve to false. The result is read with Tasks.await and returned through
   * the callback.
   */
  private fun checkUnsentReports() {
    val callback = p0 as ResultCallback
    try {
      val controller = CrashReporter.getInstance().core.controller

      val unsentReports =
        if (!controller.checkRequested.compareAndSet(false, true)) {
          Log.w("FirebaseCrashlytics", "checkForUnsentReports should only be called once per execution.", null)
          Tasks.forResult(false)
        } else controller.unsentReports.task

      val hasUnsentReports = Tasks.await(unsentReports) as Boolean?
      callback.complete(Outcome(hasUnsentReports))
    } catch (e: Exception) {
      CrashPlugin.sendError(callback, e)
    }
  }

  /**
   * Completes the controller's send decision with false, then answers the callback with Empty; any
   * exception goes to CrashPlugin.sendError.
   */
  private fun disableCrashlytics() {
    val callback = p0 as ResultCallback
    try {
      val controller = CrashReporter.getInstance().core.controller
      controller.sendDecision.trySetResult(false)
      callback.complete(Outcome(Empty.INSTANCE))
    } catch (e: Exception) {
      CrashPlugin.sendError(callback, e)
    }
  }

  /**
   * Completes the send decision with true, the mirror of disableCrashlytics, and answers with
   * Empty or the error.
   */
  private fun enableCrashlytics() {
    val callback = p0 as ResultCallback
    try {
      val controller = CrashReporter.getInstance().core.controller
      controller.sendDecision.trySetResult(true)
      callback.complete(Outcome(Empty.INSTANCE))
    } catch (e: Exception) {
      CrashPlugin.sendError(callback, e)
    }
  }
}
