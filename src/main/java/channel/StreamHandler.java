/*
 * Told with an EventSink when a stream is listened to, and again when it is cancelled.
 */
package channel;

public interface StreamHandler {
    void onListen(EventSink events);

    void onCancel();
}
