/*
 * Takes a string message through post.
 */
package channel

interface MessageSink {
  fun post(message: String)
}
