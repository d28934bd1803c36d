package app.dispatch

import android.content.Intent
import apps.AppInstance
import com.sun.net.httpserver.HttpServer
import coroutines.Resumable
import installations.InstallationsClient
import model.LogBatch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowPowerManager
import push.*
import registration.RegistrationServer
import request.BackendRequest
import result.Empty
import tasks.*
import transport.CctTransport
import java.io.*
import java.net.*
import java.util.concurrent.*
import java.util.zip.*

@RunWith(RobolectricTestRunner::class)
class TransportTest {
    private val done = TaskSource().apply { setResult("r") }.task
    private fun failed(e: Exception) = TaskSource().apply { setException(e) }.task

    @Test fun sendRequest() {
        val requests = ArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            requests += ex.requestHeaders.getFirst("X-Goog-Api-Key") + " " + GZIPInputStream(ex.requestBody).reader().readText()
            var answer = "{\"nextRequestWaitMillis\":3000}".toByteArray()
            if (ex.requestURI.path == "/gzip") {
                answer = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(answer) } }.toByteArray()
                ex.responseHeaders.add("Content-Encoding", "gzip")
            }
            ex.responseHeaders.add("Location", "http://localhost/b")
            ex.sendResponseHeaders(if (ex.requestURI.path == "/moved") 302 else 200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        val events = listOf(mapOf("time" to 5L, "payload" to byteArrayOf(1, 2), "none" to null))
        fun send(path: String, key: String? = null, batch: List<Map<String, Any?>> = events) = DispatchAdapter(CctTransport(5000), 0)
            .sendRequest(BackendRequest(URL("http://127.0.0.1:${server.address.port}$path"), key, LogBatch(batch)))
        send("/gzip", "key").run { assertEquals(200 to 3000L, code to waitMillis) }
        assertEquals(3000L, send("/").waitMillis)
        send("/moved").run { assertEquals(302 to "http://localhost/b", code to location.toString()) }
        assertEquals(400, send("/", batch = listOf(mapOf("value" to Any()))).code)
        server.stop(0)
        assertEquals(500, send("/").code)
        val json = "{\"logEvents\":[{\"time\":5,\"payload\":\"AQI=\"}]}"
        assertEquals(listOf("key $json", "null $json", "null $json"), requests)
    }

    @Test fun retryWithFidReset() {
        val server = RegistrationServer()
        val folder = RuntimeEnvironment.getApplication().filesDir
        RegistrationRpc(InstallationsClient(folder), server, "other").fetchToken()
        val rpc = RegistrationRpc(InstallationsClient(folder), server, "app")
        val usedId = rpc.idProvider.getId()
        val retried = DispatchAdapter(rpc, 0).retryWithFidReset(rpc.fetchToken()) as Task
        val newId = rpc.idProvider.getId()
        assertTrue(newId != usedId && (retried.getResult() as String).startsWith("$newId:"))
        val other = failed(IOException("other"))
        assertSame(other, DispatchAdapter(rpc, 0).retryWithFidReset(other))
        assertSame(retried, DispatchAdapter(rpc, 0).retryWithFidReset(retried))
    }

    @Test fun completeTask() {
        val intent = Intent()
        WakefulIntents.acquire(RuntimeEnvironment.getApplication(), intent)
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        DispatchAdapter(intent, 5).completeTask(done)
        assertFalse(lock.isHeld)
        val intentTask = IntentTask()
        DispatchAdapter(intentTask, 6).completeTask(done)
        assertTrue(intentTask.completion.task.isSuccessful())
        val executor = ScheduledThreadPoolExecutor(1)
        val future = executor.schedule({}, 1, TimeUnit.HOURS)
        DispatchAdapter(future, 7).completeTask(done)
        assertTrue(future.isCancelled)
        executor.shutdown()
        val outcomes = ArrayList<Any?>()
        val boom = IOException()
        listOf(done, failed(boom), TaskSource().task).forEach { DispatchAdapter(Resumable { o -> outcomes += o.value }, 0).completeTask(it) }
        assertEquals("r", outcomes[0])
        assertSame(boom, (outcomes[1] as Result<*>).exceptionOrNull())
        assertEquals("Unknown error", (outcomes[2] as Result<*>).exceptionOrNull()!!.message)
    }

    @Test fun deleteApp() {
        val deleted = ArrayList<String>()
        val failure = Exception()
        AppInstance("known", listOf({ n: String -> deleted += n }))
        AppInstance("failing", listOf({ _: String -> throw failure }))
        val delete = { name: String -> TaskSource().also { DispatchTask(name, it, 14).run() }.task }
        assertSame(Empty.INSTANCE, delete("known").getResult())
        assertEquals(listOf("known"), deleted)
        assertSame(Empty.INSTANCE, delete("known").getResult())
        assertSame(failure, delete("failing").getException())
    }
}
