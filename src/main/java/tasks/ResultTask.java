package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Task completed once through its TaskSource; listeners added before completion run when it
 * completes, later ones run at once.
 */
public class ResultTask implements Task {
    private boolean complete;
    private Object result;
    private Exception exception;
    private final List<Runnable> listeners = new ArrayList<>();

    boolean complete(Object result, Exception exception) {
        List<Runnable> waiting;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : waiting) {
            listener.run();
        }
        return true;
    }

    public void addListener(Runnable listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized Object getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /**
     * On success runs the continuation on the executor and completes the returned task as the
     * continuation's task completes; a failure is passed on without running it.
     */
    public ResultTask onSuccessTask(Executor executor, SuccessContinuation continuation) {
        TaskSource next = new TaskSource();
        addListener(() -> executor.execute(() -> {
            if (!isSuccessful()) {
                next.setException(getException());
                return;
            }
            try {
                ResultTask task = (ResultTask) continuation.then(getResult());
                task.addListener(() -> next.task.complete(task.result, task.exception));
            } catch (Exception e) {
                next.setException(e);
            }
        }));
        return next.task;
    }
}
