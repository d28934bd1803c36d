/*
 * Receives a reply; ChannelCall's implementation expects encoded bytes or null.
 */
package channel

interface Reply {
  fun success(reply: Any?)
}
