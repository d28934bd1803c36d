/*
 * Receives one reply value; ReplyAdapter passes it Unit when a channel call succeeds.
 */
package app.dispatch

interface ReplyCallback {
  fun reply(reply: Any?)
}
