package events

import decoder.DecoderCounters
import playback.EventTime

data class PairedEvent(val eventTime: EventTime, val counters: DecoderCounters, val kind: Int)
