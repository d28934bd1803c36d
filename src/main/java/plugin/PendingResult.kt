package plugin

import channel.Result
import java.util.concurrent.atomic.AtomicBoolean

/** A result that may be answered once; a second answer throws IllegalStateException. */
class PendingResult(private val result: Result) {
  private val answered = AtomicBoolean()

  fun success(value: Any?) {
    check(answered.compareAndSet(false, true)) { "Reply already submitted" }
    result.success(value)
  }
}
