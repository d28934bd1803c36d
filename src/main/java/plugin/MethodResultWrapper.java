package plugin;

import channel.Result;

public final class MethodResultWrapper implements Result {
    private final Result result;

    public MethodResultWrapper(Result result) {
        this.result = result;
    }

    @Override
    public void success(Object value) {
        result.success(value);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        result.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void notImplemented() {
        result.notImplemented();
    }
}
