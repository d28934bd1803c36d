/*
 * Single-method interface resumed with an Outcome.
 */
package coroutines

import results.Outcome

fun interface Resumable {
    fun resume(outcome: Outcome)
}
