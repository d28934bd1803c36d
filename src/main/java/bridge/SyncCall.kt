/*
 * Returns a result, possibly null, directly from call.
 */
package bridge

interface SyncCall {
  fun call(): Any?
}
