/*
 * Marker interface with no methods; StreamHandler.onListen receives one.
 */
package channel;

public interface EventSink {
}
