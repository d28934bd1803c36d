// Stand-in for the task helpers of the host's task library: finished tasks, waiting, logging.
package androidx.datastore.preferences.protobuf;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import tasks.ResultTask;
import tasks.Task;
import tasks.TaskSource;

public final class j0_2 {
    public static Task w(Object value) {
        TaskSource source = new TaskSource();
        source.setResult(value);
        return source.task;
    }

    public static Object a(Task task) throws ExecutionException, InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ((ResultTask) task).addListener(done::countDown);
        done.await();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }

    public static void C(String message) {
        Log.w("j0_2", message);
    }
}
