/*
 * Robolectric tests that drive SessionHolder and related wrappers against shadowed Android
 * services and small in-memory inputs, then check the state left behind. Each test builds its own
 * objects; the shared pieces are the application context and the main-looper shadow, which tests
 * idle so that posted callbacks and asynchronous prepare and seek completions run before the
 * assertions. The tests cover media-player control, wake locks, file and HTTP data sources,
 * program-table parsing, manifest filtering, video event dispatch, sample-index clamping and
 * per-track chunk creation.
 */
package app.runtime

import android.media.AudioAttributes.CONTENT_TYPE_MUSIC
import android.media.AudioAttributes.USAGE_GAME
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.dispatch.DispatchAdapter
import app.dispatch.DispatchTask
import audio.AudioContext
import callback.CallbackHolder
import com.sun.net.httpserver.HttpServer
import common.ByteReader
import common.ValueBox
import datasource.DataSourceStream
import decoder.DecoderCounters
import events.PairedEvent
import extractor.*
import java.io.File
import java.net.InetSocketAddress
import java.util.function.BiConsumer
import media.*
import offline.FilterableManifest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowMediaPlayer.*
import org.robolectric.shadows.util.DataSource
import parsing.Parser
import player.*
import playback.*
import playlist.*
import renderer.VideoRenderer
import source.PeriodId
import stats.IndexedEvent
import tracks.*
import ts.*

@RunWith(RobolectricTestRunner::class)
class MediaTest {
  private val app = RuntimeEnvironment.getApplication()
  // Main-looper shadow; idle() runs whatever was posted to the main thread, which is how prepare,
  // seek and handler callbacks complete inside a test.
  private val looper = shadowOf(Looper.getMainLooper())

  @Test
  fun playerDrivesMediaPlayer() {
    // Registers durations with the shadow: 5000 ms for "a", and -1 for "live". The test later
    // expects the -1 to surface as a null duration and a live stream.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a"), MediaInfo(5000, 0))
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("live"), MediaInfo(-1, 0))
    val mp = object : MediaPlayer() { // the host's part: params are kept, a non-zero speed plays
      var params = PlaybackParams()
      override fun getPlaybackParams() = params
      override fun setPlaybackParams(p: PlaybackParams) { params = p; if (p.speed > 0f) super.start() }
    }
    val shadow = shadowOf(mp)
    // The wrapped player's rate of 1.5 is expected to reach the MediaPlayer only on start, through
    // setPlaybackParams, which the override above turns into an actual start.
    val player = SessionHolder(WrappedPlayer(PlayerPlugin(app)).apply { rate = 1.5f }, mp)
    player.setSource { it.setDataSource("a") }
    player.prepare()
    // Prepare completes asynchronously in the shadow, so the duration can only be checked after
    // the looper has run.
    looper.idle()
    assertEquals(5000, player.duration)
    player.start()
    assertEquals(1.5f, mp.params.speed)
    assertEquals(State.STARTED, shadow.state)
    player.seekTo(1200)
    looper.idle()
    assertEquals(1200, player.currentPosition)
    player.setVolume(0.2f, 0.4f)
    player.setLooping(true)
    assertTrue(shadow.rightVolume == 0.4f && mp.isLooping)
    player.pause()
    assertEquals(State.PAUSED, shadow.state)
    player.stop()
    assertEquals(State.STOPPED, shadow.state)
    // Changing the audio context is expected to reapply attributes on the same MediaPlayer and to
    // leave a wake lock created.
    player.updateContext(AudioContext(true, USAGE_GAME, CONTENT_TYPE_MUSIC))
    assertEquals(USAGE_GAME, shadow.audioAttributes.usage)
    assertNotNull(ShadowPowerManager.getLatestWakeLock())
    player.setSource { it.setDataSource("live") }
    player.prepare()
    looper.idle()
    assertNull(player.duration)
    assertTrue(player.isLiveStream)
    player.release()
    assertEquals(State.END, shadow.state)
  }

  @Test
  fun wakeLockNeedsPermissionAndFollowsPlayback() {
    val holder = SessionHolder(app, 0)
    // Without the WAKE_LOCK permission, no lock is stored in secondary and a warning is logged
    // instead of an error being raised.
    SessionHolder.updateWakeLock(holder, true, true)
    assertNull(holder.secondary)
    assertTrue(ShadowLog.getLogsForTag("WakeLockManager").any { it.msg.startsWith("WAKE_LOCK permission") })
    shadowOf(app).grantPermissions("android.permission.WAKE_LOCK")
    SessionHolder.updateWakeLock(holder, true, true)
    val lock = ShadowPowerManager.getLatestWakeLock()
    assertTrue(lock.isHeld)
    // Passing false for the last flag releases the same lock object that was acquired above.
    SessionHolder.updateWakeLock(holder, true, false)
    assertFalse(lock.isHeld)
  }

  @Test
  fun dataSourceReadsFilesAndHttp() {
    val file = File.createTempFile("media", "").apply { writeText("disk") }
    // Port 0 lets the OS pick a free port, which is read back from server.address when the URI is
    // built.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/a") { it.sendResponseHeaders(200, 4); it.responseBody.use { out -> out.write("http".toByteArray()) } }
    server.start()
    try {
      // One data source serves both schemes: the file URI and the HTTP URI go through the same
      // open call.
      val source = SessionHolder(app, 7).createDataSource()
      assertEquals("disk", source.open(Uri.fromFile(file)).use { String(it.readBytes()) })
      val uri = Uri.parse("http://127.0.0.1:${server.address.port}/a")
      assertEquals("http", source.open(uri).use { String(it.readBytes()) })
    } finally {
      server.stop(0)
    }
  }

  @Test
  fun programTableAddsReaders() {
    // table 0; program 0 (skipped), 1 on PID 0x100, 2 on PID 0x101
    val section = byteArrayOf(0, -0x50, 0, 0, 1, 0, 0, 0, 0, 0, -0x20, 0x10, 0, 1, -0x1F, 0, 0, 2, -0x1F, 1)
    // Each extractor mode is fed the identical section twice before the counts are checked.
    for (mode in 1..2) {
      val extractor = TsExtractor(mode)
      // Pre-seeds key 0, so the reader count below includes this entry.
      extractor.payloadReaders.put(0, "association reader")
      val reader = SessionHolder(BitArray(), extractor)
      reader.consume(ByteReader(section))
      reader.consume(ByteReader(section))
      assertEquals(2, extractor.remainingTables)
      assertEquals(0x101, (extractor.payloadReaders.get(0x101) as SectionReader).reader.pid)
      // The reader count depends on the mode: mode 1 ends with 2 entries (the seeded key 0 plus
      // one), and mode 2 ends with 3.
      assertEquals(mode + 1, extractor.payloadReaders.size())
    }
    val extractor = TsExtractor(1)
    // A different two-byte input is expected to leave no tables remaining.
    SessionHolder(BitArray(), extractor).consume(ByteReader(byteArrayOf(2, -0x50)))
    assertEquals(0, extractor.remainingTables)
  }

  class Manifest(val streams: List<String>) : FilterableManifest {
    /**
     * Keeps only the streams whose name appears in the key list, in manifest order.
     */
    override fun copy(keys: List<*>) = Manifest(streams.filter { it in keys })
  }

  @Test
  fun parseFiltersManifest() {
    val uri = Uri.fromFile(File.createTempFile("media", "").apply { writeText("audio\nvideo\ntext") })
    val source = SessionHolder(app, 7).createDataSource()
    val inner = Parser { _, stream -> Manifest(stream.reader().readLines()) }
    fun streams(parser: Parser) = (parser.parse(uri, DataSourceStream(source, uri)) as Manifest).streams
    assertEquals(listOf("video"), streams(SessionHolder(inner, listOf("video"))))
    // An empty key list is expected to return the manifest unfiltered rather than empty.
    assertEquals(listOf("audio", "video", "text"), streams(SessionHolder(inner, emptyList<String>())))
    // Wrapping a factory with keys applies the same filtering to the parsers returned by both
    // factory methods.
    val holder = SessionHolder(object : PlaylistParserFactory {
      override fun createDefaultPlaylistParser() = inner
      override fun createPlaylistParser(m: MultivariantPlaylist, p: MediaPlaylist) = inner
    }, listOf("audio", "text"))
    assertEquals(listOf("audio", "text"), streams(holder.createDefaultPlaylistParser()))
    assertEquals(listOf("audio", "text"), streams(holder.createPlaylistParser(MultivariantPlaylist(), MediaPlaylist())))
  }

  @Test
  fun videoEventsReachPlayer() {
    val events = mutableListOf<Pair<Int, Any?>>()
    val record = BiConsumer<Int, Any> { id, e -> events.add(id to e) }
    // Both listener sets share one recorder, so events from the player and from analytics land in
    // a single ordered list, each tagged with its id.
    val player = PlayerImpl({ events.add(0 to it) }, ListenerSet(listOf(record)), Analytics(ListenerSet(listOf(record))))
    val listener = ValueBox(ComponentListener(player), null, 0)
    val handler = Handler(Looper.getMainLooper())
    val size = VideoSize(640, 360)
    // The size travels through the renderer's handler, which is why the looper is idled before the
    // check.
    DispatchTask(CallbackHolder(VideoRenderer(handler, listener)), size, 9).run()
    looper.idle()
    assertSame(size, player.videoSize)
    val info = OutputInfo()
    DispatchTask(listener, info, 10).run()
    val format = TrackFormat()
    DispatchTask(listener, format, 12).run()
    assertSame(format, player.currentFormat)
    // Exactly three events are expected, in this order; the output info arrives tagged 0 through
    // the player's own callback lambda.
    assertEquals(listOf(25 to VideoSizeEvent(size), 0 to info, 1017 to IndexedEvent(14)), events)

    val period = PeriodId()
    player.analytics.periodQueue.readingPeriod = period
    val counters = DecoderCounters()
    val holder = SessionHolder(handler, listener)
    // With a reading period set, posting counters is expected to add a paired event with id 1020
    // that carries that period and the same counters, and to clear the current format.
    holder.postCallback(counters)
    looper.idle()
    val (id, paired) = events.last()
    assertEquals(1020, id)
    assertSame(period, (paired as PairedEvent).eventTime.period)
    assertSame(counters, paired.counters)
    assertNull(player.currentFormat)
    // After clearReferences, a posted callback records nothing, so the list stays at four events.
    holder.clearReferences()
    holder.postCallback(counters)
    looper.idle()
    assertEquals(4, events.size)
  }

  @Test
  fun flacSeekClampsSampleIndex() {
    val seek = DispatchAdapter(StreamMetadata(44100, 100000L), 0)
    // 1.5 s at 44100 Hz gives 1_500_000 × 44100 / 1_000_000 = 66150.
    assertEquals(66150L, seek.toClampedSampleIndex(1_500_000L))
    // 10 s would be sample 441000, which is past the 100000 total, so the index clamps to the last
    // one, 99999.
    assertEquals(99999L, seek.toClampedSampleIndex(10_000_000L))
    // With zero total samples the result is 0 rather than -1.
    assertEquals(0L, DispatchAdapter(StreamMetadata(44100, 0L), 0).toClampedSampleIndex(1_000L))
  }

  @Test
  fun trackChunksOnePerTrack() {
    val params = SelectionParameters()
    val group = TrackGroup(TrackFormat(), TrackFormat())
    // Produces one TrackInfo per track in the group: index i is paired with the i-th value from
    // the array, so track 0 gets 4 and track 1 gets 0.
    val chunks = DispatchAdapter(params, 0).createTrackChunks(3, group, intArrayOf(4, 0))
    assertEquals(listOf(TrackInfo(3, group, 0, params, 4), TrackInfo(3, group, 1, params, 0)), chunks)
  }
}
