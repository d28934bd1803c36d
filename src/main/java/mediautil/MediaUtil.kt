package mediautil

object MediaUtil {
  const val TIME_UNSET = -9223372036854775807L

  /** Milliseconds to microseconds; an unset time stays unset. */
  fun toPlaybackTime(timeMs: Long): Long = if (timeMs == TIME_UNSET) timeMs else timeMs * 1000
}
