package tasks;

public interface SuccessContinuation {
    Task then(Object result) throws Exception;
}
