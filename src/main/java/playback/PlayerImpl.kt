package playback

import android.os.SystemClock
import java.util.function.BiConsumer
import media.TrackFormat
import media.VideoSize
import mediautil.ValueConsumer
import source.PeriodId

/** The video state of a player, with the listeners and analytics its events go to. */
class PlayerImpl(val outputTarget: ValueConsumer, val listeners: ListenerSet, val analytics: Analytics) {
  var videoSize: VideoSize? = null
  var currentFormat: TrackFormat? = null
}

/** Sends each event, with its id, to every listener in order. */
class ListenerSet(private val listeners: List<BiConsumer<Int, Any>>) {
  fun sendEvent(id: Int, event: Any) = listeners.forEach { it.accept(id, event) }
}

class PeriodQueue {
  var playingPeriod: PeriodId? = null
  var readingPeriod: PeriodId? = null
}

data class EventTime(val realtimeMs: Long, val period: PeriodId?)

/** Stamps events with the time and period they belong to. */
class Analytics(private val listeners: ListenerSet) {
  val periodQueue = PeriodQueue()

  fun currentEventTime() = eventTimeFor(periodQueue.playingPeriod)

  fun eventTimeFor(period: PeriodId?) = EventTime(SystemClock.elapsedRealtime(), period)

  fun sendEvent(eventTime: EventTime, id: Int, event: Any) {
    listeners.sendEvent(id, event)
  }
}
