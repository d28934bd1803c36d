package messages

import result.Outcome

fun interface ResultCallback {
  fun complete(outcome: Outcome)
}
