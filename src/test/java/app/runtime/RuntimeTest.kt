/*
 * Robolectric tests for resource caching, object pooling, memory sizing, keyed locks, decoder
 * buckets and decode-stream handling. Each test checks the state an object is left in after a
 * short sequence of calls.
 */
package app.runtime

import android.app.ActivityManager
import android.graphics.Bitmap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import registry.DecoderEntry
import util.ExceptionCatchingStream
import java.io.*

@RunWith(RobolectricTestRunner::class)
class RuntimeTest {
    class Res(val n: Int) : engine.Resource, key.CacheKey {
        var recycled = false
        override fun getSize() = n
        override fun recycle() { recycled = true }
    }

    @Test fun cache() {
        // Resource sizes are 3, 4, 5 and 6 against a limit of 10. Adding 3, 4 and 6 reaches 13, so
        // the size-3 entry is dropped before any cacheHolder is set, and the test expects it not
        // to be recycled.
        val c = ResourceLruCache(10)
        val r = List(4) { Res(it + 3) }
        for (i in listOf(0, 1, 3)) c.put(r[i], r[i])
        c.cacheHolder = engine.Engine()
        // Touching the size-4 entry makes the size-6 entry the least recently used.
        c.get(r[1])
        // Adding size 5 brings the total to 15, so size 6 is evicted and, with cacheHolder now
        // set, recycled. That leaves 4 + 5 = 9.
        c.put(r[2], r[2])
        assertEquals(listOf(false, false, false, true), r.map { it.recycled })
        assertEquals(9L, c.currentSize)
    }

    @Test fun poolAndMultiplier() {
        val e = pooling.PooledEntry().apply { data = 1; target = 2 }
        // Recycling clears data and target to null and queues the entry.
        val pool = ObjectPool(1).apply { recycle(e) }
        assertEquals(listOf(null, null, e), listOf(e.data, e.target, pool.queue.poll()))
        val app = RuntimeEnvironment.getApplication()
        assertEquals(1f, MemorySizeCalculator(app).multiplier, 0f)
        Shadows.shadowOf(app.getSystemService(ActivityManager::class.java)).setIsLowRamDevice(true)
        // A low-RAM device is expected to drop the multiplier from 1 to 0.
        assertEquals(0f, MemorySizeCalculator(app).multiplier, 0f)
    }

    @Test fun locks() {
        val h = SessionHolder(0)
        val order = mutableListOf(1)
        h.acquireLock("k")
        // The second thread blocks on the held key until the main thread releases it, which is why
        // 3 lands after 2.
        val t = Thread { h.acquireLock("k"); order += 3; h.releaseLock("k") }.apply { start() }
        Thread.sleep(50)
        order += 2
        h.releaseLock("k")
        t.join()
        assertEquals(listOf(1, 2, 3), order)
        // Releasing a key that no one holds throws.
        assertThrows(NullPointerException::class.java) { h.releaseLock("k") }
        repeat(11) { h.acquireLock("$it") }
        repeat(11) { h.releaseLock("$it") }
        // Eleven distinct keys are released, but the pool keeps only 10 entries.
        assertEquals(10, (h.secondary as ObjectPool).queue.size)
    }

    @Test fun buckets() {
        val h = SessionHolder(17)
        h.getOrAddList("b").add(DecoderEntry(InputStream::class.java, String::class.java))
        h.getOrAddList("a").add(DecoderEntry(Any::class.java, Integer::class.java))
        h.getOrAddList("b").add(DecoderEntry(ByteArray::class.java, Long::class.javaObjectType))
        h.getOrAddList("a").add(DecoderEntry(Any::class.java, Number::class.java))
        val types = h.collectMatchingTypes(ByteArrayInputStream::class.java, Comparable::class.java)
        // String (from InputStream) and Integer (from Any) match. Long fails because a
        // ByteArrayInputStream is not a ByteArray, and Number is not Comparable. Bucket b's result
        // comes first because that bucket was added first.
        assertEquals(listOf(String::class.java, Integer::class.java), types)
    }

    @Test fun decode() {
        val s = decode.BufferedStream(ByteArrayInputStream(ByteArray(9)), 8)
        SessionHolder(s, null).onObtainBounds()
        // Obtaining bounds is expected to set the stream's mark limit to 8.
        assertEquals(8, s.markLimit)
        val bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val pool = bitmap.BitmapPool()
        SessionHolder(s, ExceptionCatchingStream(s)).onDecodeComplete(bmp, pool)
        assertFalse(bmp.isRecycled)
        val bad = ExceptionCatchingStream(object : InputStream() { override fun read(): Int = throw IOException() }).apply { read() }
        // Once the wrapper has caught an IOException, completion rethrows it and recycles the
        // bitmap.
        assertThrows(IOException::class.java) { SessionHolder(s, bad).onDecodeComplete(bmp, pool) }
        assertTrue(bmp.isRecycled)
    }
}
