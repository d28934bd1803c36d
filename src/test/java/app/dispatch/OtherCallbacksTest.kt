package app.dispatch

import android.content.ClipDescription
import android.net.Uri
import android.view.*
import android.view.inputmethod.InputContentInfo
import android.widget.FrameLayout
import com.google.common.util.concurrent.*
import compat.*
import inputcontent.ContentHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import providers.*
import java.io.*

@RunWith(RobolectricTestRunner::class)
class OtherCallbacksTest {
    class Plain { val v = 7 }
    class Failing { init { error("") } }
    val app = RuntimeEnvironment.getApplication()

    @Test fun create() {
        fun make(t: Any) = DispatchAdapter(t, if (t is Class<*>) 0 else 13).createInstance()
        fun fail(t: Any) = assertThrows(RuntimeException::class.java) { make(t) }
        assertEquals(7, (make(Plain::class.java.getConstructor()) as Plain).v)
        assertEquals(0, (make(Plain::class.java) as Plain).v)
        val e = fail(Failing::class.java.getConstructor())
        assertTrue(e.cause is IllegalStateException && e.message!!.contains("#Failing()"))
    }

    @Test fun commit() {
        val view = widget.ContentEditText(app)
        val uri = Uri.parse("content://a/1")
        val src = PlatformContentInfo(InputContentInfo(uri, ClipDescription("d", arrayOf("image/png"))))
        assertFalse(DispatchAdapter(view, 0).commitContent(ContentHolder(src), 0, null))
        var got: ContentInfo? = null
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, p -> got = p; null }
        assertTrue(DispatchAdapter(view, 0).commitContent(ContentHolder(src), 1, null))
        assertEquals(uri, got!!.clip.getItemAt(0).uri)
        val refused = object : ContentInfoSource by src { override fun requestPermission() = throw SecurityException() }
        assertFalse(DispatchAdapter(view, 0).commitContent(ContentHolder(refused), 1, null))
    }

    @Test fun streams() {
        val f = File.createTempFile("x3f", null).apply { writeText("hi"); deleteOnExit() }
        val out = ByteArrayOutputStream()
        DispatchTask(DispatchAdapter(f, 0).openStream(), out, 25).run()
        assertEquals("hi", out.toString())
    }

    @Test fun providers() {
        val seen = mutableListOf<Any?>()
        lateinit var lazy: LazyProvider
        lazy = LazyProvider { seen += Thread.holdsLock(lazy); seen += it.get() }
        val p = inject.ValueProvider { "v" }
        DispatchTask(lazy, p, 26).run()
        assertEquals(listOf(false, "v"), seen)
        assertThrows(IllegalStateException::class.java) { DispatchTask(lazy, p, 26).run() }
        val set = SetProvider()
        DispatchTask(set, p, 27).run()
        set.values = HashSet<Any>()
        DispatchTask(set, p, 27).run()
        assertEquals(listOf(setOf(p), setOf("v")), listOf(set.pendingProviders, set.values))
    }

    @Test fun futureAndTransition() {
        val f = SettableFuture.create<Any>()
        val b = work.FutureBinder()
        f.addListener(DispatchTask(b, 0, f), MoreExecutors.directExecutor())
        f.set("r")
        assertEquals("r", b.get())
        val element = object : collect.Element {}
        val bound = work.FutureBinder().also { DispatchTask(it, element, 22).run() }
        assertSame(element, bound.get())
        val parent = FrameLayout(app)
        val child = View(app).also { parent.addView(it); parent.startViewTransition(it); parent.removeView(it) }
        DispatchTask(parent, child, 24).run()
        assertNull(child.parent)
    }
}
