/*
 * Receives Events through onEvent.
 */
package bus

interface Subscriber {
  fun onEvent(event: Event)
}
