/*
 * Answers a call with a value, with an error code, message and details, or as not implemented.
 */
package channel;

public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
