package tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public final class Tasks {
    public static Task forResult(Object value) {
        TaskSource source = new TaskSource();
        source.setResult(value);
        return source.task;
    }

    public static Object await(Task task) throws ExecutionException, InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ((ResultTask) task).addListener(done::countDown);
        done.await();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
