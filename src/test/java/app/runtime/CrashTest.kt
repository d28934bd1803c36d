package app.runtime

import android.os.SystemClock
import app.dispatch.DispatchTask
import crash.CrashController
import crash.CrashCore
import crash.CrashReporter
import crashplugin.CrashPlugin
import java.io.File
import java.util.concurrent.Executors
import messages.ResultCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import persistence.FileStore
import providers.Provider
import result.Empty
import server.CrashReportServer
import strategy.DefaultStrategy
import tasks.Tasks
import trace.StackTraceTrimmer
import transport.DefaultScheduling
import transport.TransportRuntime
import transport.Uploader

// Sorted by name, so collectionFlagOrMissingInstanceError runs before any CrashReporter exists.
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class CrashTest {
  @get:Rule val tmp = TemporaryFolder()
  private val server = CrashReportServer()
  private val answers = mutableListOf<Any?>()
  private val callback = ResultCallback { answers += it.value }

  private fun run(kind: Int) = DispatchTask(callback, CrashPlugin(), kind).run()

  private fun controllerWithReports(): CrashController {
    val store = FileStore(tmp.newFolder())
    File(store.reportsDir, "r1").writeText("one")
    File(store.nativeReportsDir, "r2").writeText("two")
    File(store.rootDir, ".ae1").writeText("crash")
    return CrashController(store, server, Executors.newSingleThreadExecutor())
  }

  @Test
  fun collectionFlagOrMissingInstanceError() {
    run(17)
    assertTrue((answers.removeAt(0) as Result<*>).exceptionOrNull() is IllegalStateException)
    CrashReporter(CrashCore(controllerWithReports(), true))
    run(17)
    assertEquals(listOf(true), answers)
  }

  @Test
  fun unsentReportsThenSend() {
    val controller = controllerWithReports()
    CrashReporter(CrashCore(controller, false))
    run(16)
    run(16)
    run(19)
    Tasks.await(controller.reportsHandled.task)
    assertEquals(listOf(true, false, Empty.INSTANCE), answers)
    assertArrayEquals("one".toByteArray(), server.received["r1"])
    assertArrayEquals("two".toByteArray(), server.received["r2"])
    assertTrue(controller.fileStore.reportFiles().isEmpty())
    assertTrue(controller.dataCollectionArbiter.dataCollectionTask.task.isSuccessful)
  }

  @Test
  fun deleteEmptiesCrashFilesAndReports() {
    val controller = controllerWithReports()
    CrashReporter(CrashCore(controller, false))
    run(18)
    Tasks.await(controller.reportsHandled.task)
    assertTrue(server.received.isEmpty())
    assertTrue(controller.fileStore.reportFiles().isEmpty())
    assertEquals(listOf("native-reports", "priority-reports", "reports"), controller.fileStore.rootDir.list()!!.sorted())
  }

  @Test
  fun trimStackTrace() {
    val frames = Array(3000) { StackTraceElement("C", "m$it", "C.java", it) }
    val holder = SessionHolder(arrayOf(StackTraceTrimmer { it.copyOfRange(0, 2000) }), DefaultStrategy(0))
    val short = frames.copyOf(1024)
    assertSame(short, holder.trimStackTrace(short))
    val trimmed = holder.trimStackTrace(frames)
    assertEquals(1024, trimmed.size)
    assertEquals("m511", trimmed[511].methodName)
    assertEquals("m1488", trimmed[512].methodName)
    assertEquals("m1999", trimmed[1023].methodName)
  }

  @Test
  fun transportRuntime() {
    val initializer = Provider { Any() }
    val holder = SessionHolder(Provider { Uploader() }, initializer)
    val first = holder.get() as TransportRuntime
    val second = holder.get() as TransportRuntime
    assertNotSame(first.uploader, second.uploader)
    assertSame(initializer, first.initializerProvider)
    assertSame(DefaultScheduling.INSTANCE, first.scheduling)
    assertTrue(Math.abs(System.currentTimeMillis() - first.eventClock.getTime()) < 5000)
    assertEquals(SystemClock.elapsedRealtime(), first.uptimeClock.time)
  }
}
