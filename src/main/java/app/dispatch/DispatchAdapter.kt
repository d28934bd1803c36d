/*
 * Routes several unrelated callback interfaces through one class: the integer kind picks a branch
 * where a method serves more than one behaviour, and the untyped target is cast to whatever object
 * that branch needs. Every method casts target on entry, so an instance built with a target that
 * doesn't suit the method later called fails with a ClassCastException. The behaviours include
 * retrying a token fetch, completing tasks, answering platform-channel replies, building instances
 * reflectively, posting gzip JSON batches over HTTP and committing input-method content. The
 * adapter keeps no state between calls beyond its two constructor values.
 */
package app.dispatch

import android.content.ClipData
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.inputmethod.InputConnection

import arrays.ArrayLists
import bridge.StrongReferenceRelease
import collect.ImmutableSequence
import collect.SequenceList
import compat.ContentInfoSource
import construct.InstanceAllocator
import construct.InstanceFactory
import coroutines.Resumable
import encoders.EncodeFailure
import extractor.StreamMetadata
import extractor.TimestampConverter
import inputcontent.ContentHolder
import installations.InstallationsClient
import json.JsonWriterContext
import keyevent.KeyEventResponse
import lists.ListFactory
import logging.TransportLog
import media.TrackGroup
import messaging.MessageHandler
import messaging.MessageReply
import model.LogResponse
import pigeon.ChannelError
import pigeon.ChannelErrors
import pigeon.InstanceManager
import pigeon.NewInstanceCall
import pigeon.ReleaseCallback
import pigeon.ReleaseHandler
import provider.InstanceProvider
import providers.ProvidedValue
import providers.ProviderContext
import push.IntentTask
import push.RegistrationRpc
import push.WakefulIntents
import receive.ContentBuilder
import receive.ContentReceivers
import receive.LegacyContentBuilder
import reflection.ReflectionHelper
import request.BackendRequest
import results.Outcome
import streams.StreamOpener
import tasks.Task
import tasks.TaskCompleteListener
import tasks.TaskContinuation
import tracks.SelectionParameters
import tracks.TrackInfo
import tracks.TrackInfoFactory
import transport.CctTransport
import util.Numbers
import widget.ContentEditText

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.json.JSONException
import org.json.JSONObject

/**
 * Multi-purpose callback: [kind] selects which behaviour an instance performs and
 * [target] carries the captured object it works on.
 */
class DispatchAdapter(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : TrackInfoFactory, TaskContinuation, TaskCompleteListener, MessageReply, TimestampConverter, StreamOpener, InstanceFactory, InstanceProvider, MessageHandler {

    /**
     * A successful task is returned unchanged. A failure whose message contains the
     * FID_ALREADY_USED: marker deletes the data file of the installation id store and returns the
     * task from a new fetchToken call instead. Any other failure, including one with a null or
     * empty message, is returned as it is. At most one retry happens here, and the new task is
     * handed back without being inspected.
     */
    override fun retryWithFidReset(task: Task): Any? {
        val rpc = target as RegistrationRpc
        var result = task
        if (!result.isSuccessful()) {
            val e = result.getException()
            if (e != null && !TextUtils.isEmpty(e.message) && e.message!!.contains("FID_ALREADY_USED:")) {
                Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!")
                (rpc.idProvider as InstallationsClient).idStore.getDataFile().delete()
                result = rpc.fetchToken()
            }
        }
        return result
    }

    /**
     * Kinds 5, 6 and 7 ignore how the task ended: they complete the wakeful intent, set a null
     * result on the completion, or cancel the scheduled future without interrupting it. Every
     * other kind treats target as a Resumable and resumes it with the task's result or its
     * failure.
     */
    override fun completeTask(task: Task) {
        when (kind) {
            5 -> WakefulIntents.complete((target as Intent))
            6 -> (target as IntentTask).completion.setResult(null)
            7 -> (target as ScheduledFuture<*>).cancel(false)
            else -> {
                val resumable = target as Resumable
                if (task.isSuccessful()) {
                    resumable.resume(Outcome(task.getResult()))
                } else {
                    val exception = task.getException()
                    // A failed task that carries no exception still resumes with a failure, using
                    // a generic "Unknown error", so the waiter always gets a non-null cause.
                    val failure = Result.failure<Any?>(exception ?: Exception("Unknown error"))
                    resumable.resume(Outcome(failure))
                }
            }
        }
    }

    /**
     * Hands back the captured value itself, whatever context is passed in.
     */
    override fun unwrap(asset: ProviderContext): Any? {
        return (target as ProvidedValue)
    }

    /**
     * Opens a new stream on the captured file at each call; the caller owns the stream and must
     * close it.
     */
    override fun openStream(): InputStream {
        return FileInputStream((target as File))
    }

    /**
     * Converts microseconds to a sample index as timeUs * sampleRate / 1,000,000, truncated, then
     * clamped to 0..totalSamples-1. For example, 2,000,000 µs at 44,100 Hz gives 88,200, which
     * becomes 49,999 if there are 50,000 samples. A negative time gives 0.
     */
    override fun toClampedSampleIndex(timeUs: Long): Long {
        val metadata = target as StreamMetadata
        return Numbers.clamp(timeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L)
    }

    /**
     * Builds one TrackInfo per track of the group, in index order, each paired with its own entry
     * support[i]. So support must hold at least group.length entries, or the loop goes out of
     * bounds.
     */
    override fun createTrackChunks(trackId: Int, group: TrackGroup, support: IntArray): SequenceList {
        val parameters = target as SelectionParameters
        val builder = ImmutableSequence.builder()
        for (i in 0 until group.length) {
            builder.add(TrackInfo(trackId, group, i, parameters, support[i]))
        }
        return builder.build()
    }

    override fun handleReply(reply: Any?) {
        when (kind) {
            // The reply is read as a JSON object with a boolean "handled". A null reply, a missing
            // key or bad JSON leaves handled false, and the nested adapter's KeyEventResponse is
            // completed in every case.
            9 -> {
                val responseAdapter = target as DispatchAdapter
                var handled = false
                if (reply != null) {
                    try {
                        handled = (reply as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e)
                    }
                }
                (responseAdapter.target as KeyEventResponse).complete(handled)
            }
            // A list reply with more than one element is read as [code, message, details] and
            // logged as a failure. A reply that isn't a list at all, null included, counts as a
            // connection failure and is logged the same way. Both messages include the identifier.
            20 -> { val identifier = (target as StrongReferenceRelease).identifier
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        Result.failure<Any?>(ChannelError(list[0] as String, list[1] as String, list[2] as String?))
                        Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier)
                    }
                 } else {
                    Result.failure<Any?>(ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.", ""))
                    Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier)
                 }
            }
            // Kinds 21 through 26 and 28 share one pattern and differ only in the type name. A
            // list with more than one element is an error to pass to the callback, and a list of
            // one element or fewer sends nothing. Only the error paths call replyError.
            21 -> { val callback = (target as NewInstanceCall).callback
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "AndroidMessage", callback)
                    }
                 } else {
                    // A reply that isn't a list, null included, is reported as a "channel-error"
                    // with empty details and the name of the pigeon_newInstance channel for this
                    // type.
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", "", "AndroidMessage", callback)
                 }
            }
            22 -> { val callback = (target as NewInstanceCall).callback
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "Certificate", callback)
                    }
                 } else {
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.", "", "Certificate", callback)
                 }
            }
            23 -> { val callback = (target as NewInstanceCall).callback
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "ClientCertRequest", callback)
                    }
                 } else {
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.", "", "ClientCertRequest", callback)
                 }
            }
            24 -> { val callback = (target as NewInstanceCall).callback
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "ConsoleMessage", callback)
                    }
                 } else {
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.", "", "ConsoleMessage", callback)
                 }
            }
            25 -> { val callback = (target as NewInstanceCall).callback
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "CookieManager", callback)
                    }
                 } else {
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.", "", "CookieManager", callback)
                 }
            }
            26 -> { val callback = (target as NewInstanceCall).callback
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "CustomViewCallback", callback)
                    }
                 } else {
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.", "", "CustomViewCallback", callback)
                 }
            }
            28 -> { val callback = (target as NewInstanceCall).callback
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "FileChooserParams", callback)
                    }
                 } else {
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.", "", "FileChooserParams", callback)
                 }
            }
            else -> { val callback = (target as NewInstanceCall).callback
                 // Every kind not matched above, 27 included, lands here and is reported under the
                 // FlutterAssetManager type.
                 if (reply is List<*>) {
                    val list = reply
                    if (list.size > 1) {
                        ChannelErrors.replyError(ChannelError(list[0] as String, list[1] as String, list[2] as String?), "FlutterAssetManager", callback)
                    }
                 } else {
                    ChannelErrors.replyError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.", "", "FlutterAssetManager", callback)
                 }
            }
        }
    }

    /**
     * Kind 13 calls the captured no-argument constructor. Every other kind asks the shared
     * InstanceAllocator for an instance of the captured class. Each failure is rethrown as a
     * RuntimeException whose message names the constructor or type.
     */
    override fun createInstance(): Any? {
        return when (kind) {
            13 -> {
                val constructor = (target as Constructor<*>)
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(constructor) + "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The InvocationTargetException is unwrapped, so the exception thrown inside
                    // the constructor body becomes the reported cause.
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(constructor) + "' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val type = (target as Class<*>)
                try {
                    InstanceAllocator.shared.allocate(type)
                } catch (e: Exception) {
                    // Any exception from the allocator is wrapped, with a message that suggests
                    // registering a creator or adapter, or adding a no-argument constructor.
                    throw RuntimeException(
                        "Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    /**
     * Posts one batch as gzip-compressed JSON and maps the outcome to a BackendResponse of status,
     * optional redirect URL and wait time in milliseconds. Failures while connecting or writing
     * the body are not thrown: they become synthetic statuses, 500 when the host can't be reached
     * and 400 when encoding or writing fails. Failures after the body is sent, such as reading
     * responseCode, propagate as IOException.
     */
    @Throws(IOException::class)
    fun sendRequest(request: BackendRequest): BackendResponse {
        val transport = target as CctTransport
        val url = request.url
        val requestTag = TransportLog.tagFor("CctTransportBackend")
        if (Log.isLoggable(requestTag, Log.INFO)) {
            Log.i(requestTag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // transport.
        connection.connectTimeout = 30000
        connection.readTimeout = transport.readTimeout
        connection.doOutput = true
        // Redirects are not followed here, so 3xx responses reach the status mapping below.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        // This header matches the GZIPOutputStream that wraps the body below. Accept-Encoding lets
        // the server compress its reply, which the 200 branch handles.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested use blocks close the gzip stream before the connection stream, so the
            // gzip trailer is written before the output ends.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOS ->
                    val encoder = transport.encoder
                    val batch = request.body
                    val writer = BufferedWriter(OutputStreamWriter(gzipOS))
                    val config = encoder.settings
                    val jsonContext = JsonWriterContext(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls)
                    jsonContext.add(batch)
                    jsonContext.finish()
                    // The BufferedWriter itself is never closed, so this flush is what pushes its
                    // buffered characters into the gzip stream before that stream closes.
                    jsonContext.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0L)
        } catch (e: EncodeFailure) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0L)
        }

        // Reading responseCode waits for the server's answer, and it can throw IOException, which
        // is not caught here.
        val responseCode = connection.responseCode
        val statusTag = TransportLog.tagFor("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        TransportLog.debug(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )
        // For 301, 302 and 307, the Location header is parsed into the returned URL with zero
        // wait. For 200, the body supplies the wait time. Any other status is returned with zero
        // wait.
        return when (responseCode) {
            // Redirects are reported back with their target instead of being followed.
            302, 301, 307 -> {
                val location = connection.getHeaderField("Location")
                BackendResponse(responseCode, URL(location), 0L)
            }
            200 -> {
                connection.inputStream.use { inputStream ->
                    val responseStream =
                        if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                            GZIPInputStream(inputStream)
                        } else {
                            inputStream
                        }
                    responseStream.use {
                        val reader = BufferedReader(InputStreamReader(it))
                        val waitMillis = LogResponse.parse(reader).waitMillis
                        BackendResponse(responseCode, null, waitMillis)
                    }
                }
            }
            else -> BackendResponse(responseCode, null, 0L)
        }
    }

    /**
     * Turns an input-method content commit into a platform content payload and offers it to the
     * view's receivers. It returns true only when performReceive returns null, and false when the
     * permission request fails or the receivers return a remainder.
     */
    fun commitContent(inputContentInfo: ContentHolder, flags: Int, opts: Bundle?): Boolean {
        val view = (target as ContentEditText)
        val sdkInt = Build.VERSION.SDK_INT
        var extras = opts
        // The read-permission flag asks for a content URI permission, which needs API 25 or later.
        // If the grant fails the commit is refused and returns false.
        if (sdkInt >= 25 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (inputContentInfo.info as ContentInfoSource).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            // The unwrapped platform object travels in the extras under a fixed key, so receivers
            // can reach the original content info.
            val parcelable = (inputContentInfo.info as ContentInfoSource).unwrap() as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val info = inputContentInfo.info as ContentInfoSource
        // The clip holds a single item with the content URI, labelled by the info's description.
        val data = ClipData(info.getDescription(), ClipData.Item(info.getContentUri()))
        val builder: ContentBuilder
        // API 31 and later use the platform-backed builder; older versions use a legacy builder.
        // Both set the input-method source.
        if (sdkInt >= 31) {
            builder = ContentHolder(data, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val legacyBuilder = LegacyContentBuilder()
            builder = legacyBuilder
            legacyBuilder.clip = data
            legacyBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
        }
        // The link URI and extras are set the same way on either builder before the payload is
        // built.
        builder.setLinkUri(info.getLinkUri())
        builder.setExtras(extras)
        return ContentReceivers.performReceive(view, builder.build()) == null
    }

    /**
     * The identifier is read as a Long from the first message element. The instance manager
     * releases it, and on success the reply is a one-element list holding null. The cast on the
     * message happens outside the try, so a malformed message throws rather than being answered.
     */
    override fun onMethodCall(message: Any?, callback: ReplyCallback) {
        val handler = target as ReleaseHandler
        val identifier = (message as List<*>)[0] as Long
        val wrapped = try {
            (handler.registrar.instanceManager as InstanceManager).release(identifier, ReleaseCallback(handler))
            ListFactory.single(null)
        } catch (exception: Throwable) {
            if (exception is ChannelError) {
                // A ChannelError is sent back as its code, message and details, unchanged.
                ArrayLists.asList(arrayOf(exception.errorCode, exception.errorMessage, exception.errorDetails))
            } else {
                // Any other throwable becomes its simple class name, its toString text, and its
                // cause and stack trace joined in one string.
                ArrayLists.asList(arrayOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)))
            }
        }
        // The reply is sent once, whether the release succeeded or failed.
        callback.reply(wrapped)
    }

}
